/*
 * Builds the choice list for filtering one column of a table. The list starts with "-", followed
 * by each distinct non-empty cell value in row order, with the first row excluded. It also counts
 * how often each value occurs in a filters map shared by all columns and calls. Counts therefore
 * grow each time a list is generated, and equal values in different columns share one counter.
 */
package alnevia.immo.office.NEW.ui.form;

import java.util.ArrayList;
import java.util.HashMap;

import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;

public class FilterManager
{
    private HashMap<String, IMOFilter> filters = new HashMap<>();
    private ArrayList<mbTableRow> tablesRows;

    public FilterManager(ArrayList<mbTableRow> rows)
    {
        tablesRows = rows;

    }

    public ArrayList<String> getFilterListForColumn(int column)
    {
        return generateFilterForColumn(column);
    }

    private ArrayList<String> generateFilterForColumn(int column)
    {
        // All rows except the header row
        ArrayList<mbTableRow> contentRows = getContentRows();

        // Add default "-" entry meaning no filter
        ArrayList<String> list = new ArrayList<>();
        list.add("-");

        for (mbTableRow currentRow : contentRows)
        {
            // Rows with fewer cells than the column index are skipped.
            if (currentRow.cells.size() > column)
            {
                mbTableCell cell = currentRow.cells.get(column);
                if(cell.value != null && cell.value.length() > 0)
                {
                    if (!filters.containsKey(cell.value))
                    {
                        IMOFilter filter = new IMOFilter(cell.value);
                        // A value's counter starts at 1 on its first sighting.
                        filter.amountOfDataMatchingFilter++;
                        filters.put(cell.value, filter);
                    }
                    else
                    {
                        filters.get(cell.value).amountOfDataMatchingFilter++;
                    }
                    // Each distinct value is added to the list only once.
                    if (!list.contains(cell.value))
                    {
                        list.add(cell.value);
                    }
                }
            }
        }

        return list;
    }

    public ArrayList<mbTableRow> getContentRows()
    {
        // Row 0 is treated as the header: [header, r1, r2] gives a new list [r1, r2]. An empty row
        // list throws here, and a header-only list gives an empty result.
        return new ArrayList<>(tablesRows.subList(1, tablesRows.size()));
    }
}
