/*
 * Click handler for a CheckBox in a table row. It stores the box's state as the text "true" or
 * "false" in the bound cell's value and reports the row to TablePersistenceManager as modified.
 * Other views, or a missing row or cell, change nothing.
 */
package alnevia.immo.office.Helper;

import android.view.View;
import android.widget.CheckBox;

import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;

public class CheckboxInRowOnClickListener implements View.OnClickListener {
    public mbTableRow row;
    public mbTableCell cell;

    @Override
    public void onClick(View v) {
        if(v instanceof CheckBox) {
            CheckBox checkbox = (CheckBox)v;
            if(row != null && cell != null) {
                String newCellValue = "false";
                if(checkbox.isChecked() == true) {
                    newCellValue = "true";
                }
                cell.value = newCellValue;
                TablePersistenceManager.getInstance().addModifiedTableRow(row);
            }
        }
    }
}
