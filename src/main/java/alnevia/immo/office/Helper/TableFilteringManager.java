/*
 * Keeps a single shared registry of table rows, pairing each row's view with its data, and hides
 * or shows those views by comparing one column's cell caption with a filter value. A row that does
 * not match is hidden, and that column is recorded as filtering it. A row that matches, or any row
 * when removeFilterForColumn runs, loses only that column's mark. It becomes visible again only
 * when no other column still filters it, so filters on several columns combine.
 */
package alnevia.immo.office.Helper;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;

public class TableFilteringManager
{
    private static final TableFilteringManager ourInstance = new TableFilteringManager();

    public static TableFilteringManager getInstance()
    {
        return ourInstance;
    }

    private TableFilteringManager()
    {
    }

    /**
     * Keyed by row index; registering the same index again replaces the earlier view and data.
     */
    private HashMap<Integer, TableRow> rowsOfTable = new HashMap<>();

    /**
     * A null view or null data is ignored, so such a row never takes part in filtering.
     */
    public void addRowViewWithData(LinearLayout rowViewToBeHide, mbTableRow rowData, int rowIndex)
    {
        if (rowViewToBeHide != null && rowData != null)
        {
            TableRow rowWithViewAndData = new TableRow();
            rowWithViewAndData.rowView = rowViewToBeHide;
            rowWithViewAndData.tableRow = rowData;
            rowsOfTable.put(rowIndex, rowWithViewAndData);
        }
    }

    public void filterRowsBy(String filterValue, int columnIndex)
    {
        for (TableRow currentRow : rowsOfTable.values())
        {
            // Rows without cells, a column index of -1, or a column beyond the row's cells are
            // skipped and keep their current visibility.
            if (currentRow.tableRow.cells == null || columnIndex == -1 || currentRow.tableRow.cells.size() <= columnIndex)
            {
                continue;
            }

            mbTableCell cell = currentRow.tableRow.cells.get(columnIndex);
            // Null or empty captions never hide a row. The match ignores case, so filter "berlin"
            // keeps a row whose caption is "Berlin".
            if (cell.getCaption() == null || cell.getCaption().equalsIgnoreCase(""))
            {
                continue;
            }

            if (!cell.getCaption().equalsIgnoreCase(filterValue))
            {
                // Hide Row!
                currentRow.rowView.setVisibility(View.GONE);
                currentRow.applyFilterOnColumnWithIndex(columnIndex);
            }
            else
            {
                // Remove filter for Row if one is applied
                currentRow.removeFilterFromColumnWithIndex(columnIndex);
                // A row hidden by another column stays hidden: with filters on columns 1 and 2,
                // matching column 2 removes only mark 2, and mark 1 keeps the row gone.
                if (!currentRow.isFilterApplied())
                {
                    currentRow.rowView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    public void removeFilterForColumn(int columnIndex)
    {
        for (TableRow currentRow : rowsOfTable.values())
        {
            currentRow.removeFilterFromColumnWithIndex(columnIndex);
            if (!currentRow.isFilterApplied())
            {
                currentRow.rowView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Per-row record holding the view, its data and the column indexes whose filters currently
     * hide it; duplicates are never added.
     */
    private class TableRow
    {
        LinearLayout rowView;
        mbTableRow tableRow;

        ArrayList<Integer> appliedFilters = new ArrayList<>();

        public void applyFilterOnColumnWithIndex(int columnIndex)
        {
            if (!appliedFilters.contains(columnIndex))
            {
                appliedFilters.add(columnIndex);
            }
        }
        public void removeFilterFromColumnWithIndex(int columnIndex)
        {
            // Passing an Integer object removes the matching column value rather than the element
            // at that position.
            if (appliedFilters.size() > 0)
                appliedFilters.remove(Integer.valueOf(columnIndex));
        }
        public boolean isFilterApplied()
        {
            return appliedFilters.size() > 0;
        }
    };
}
