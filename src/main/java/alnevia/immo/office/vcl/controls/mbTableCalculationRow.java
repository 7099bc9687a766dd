/*
 * Keeps the running totals for a grid's sum row. It starts with one blank, visible, Double-typed
 * cell per column, adds numbers into chosen columns and stores each total back as text.
 * getTableRow wraps the same cell list in an mbTableRow. valueAdded records whether any addition
 * succeeded.
 */
package alnevia.immo.office.vcl.controls;

import java.util.ArrayList;

import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;

public class mbTableCalculationRow {
    ArrayList<mbTableCell> _cells;
    public boolean valueAdded = false;
    int _numberOfCells;
    mbTableCalculationRow(int numberOfCells){
        _cells = new ArrayList<>();
        this._numberOfCells = numberOfCells;
        fillArrayWithBlanks();
    }

    private void fillArrayWithBlanks(){
        for (int x = 0; x < _numberOfCells; x++){
            mbTableCell dummyCell = new mbTableCell();
            dummyCell.visible = true;
            dummyCell.value = "";
            dummyCell.type = "Double";
            _cells.add(dummyCell);
        }
    }

    public mbTableRow getTableRow(){
        mbTableRow row = new mbTableRow();
        row.cells = _cells;
        return row;
    }

    /**
     * An empty or null cell counts as 0. Otherwise the stored text is parsed, so "2.5" plus 1.5 is
     * written back as "4.0". If the stored text is not numeric, the parse throws and the exception
     * is swallowed, which leaves both the cell and valueAdded unchanged.
     */
    public void addValueToCellWithIndex(double valueToAdd, int index){
        // An index at or past the cell count is ignored without any error.
        if (index < _cells.size()){
            mbTableCell item = _cells.get(index);
            try {
                double value = 0;
                if (item.value != null && !item.value.equalsIgnoreCase(""))
                {
                    value = Double.valueOf(item.value);
                }


                value += valueToAdd;
                valueAdded = true;
                item.value = "" +value;
            }
            catch (Exception e){
                // nicht numerische Werte werden ignoriert
            }
        }
    }
}
