/*
 * Spinner selection handler that filters table rows by one column through TableFilteringManager.
 */
package alnevia.immo.office.Helper;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class TableFilterListener implements AdapterView.OnItemSelectedListener {
    /**
     * Stays -1 until the owner assigns the column this spinner filters.
     */
    public int columnIndex;

    public TableFilterListener() {
        this.columnIndex = -1;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The filter text comes from the parent's first child view, not from the adapter item, and
        // that view's text is turned black.
        if(parent != null && parent.getChildCount() > 0) {
            View firstChild = parent.getChildAt(0);
            if(firstChild != null) {
                String filterValue = null;

                if (firstChild instanceof TextView) {
                    TextView firstChildAsTextView = (TextView) firstChild;
                    firstChildAsTextView.setTextColor(Color.BLACK);
                    filterValue = firstChildAsTextView.getText().toString();
                }

                // Position 0 acts as the no-filter entry and clears this column's filter. Any
                // other position filters by the shown text, which is null if the child is not a
                // TextView.
                if (position > 0) {
                    TableFilteringManager.getInstance().filterRowsBy(filterValue, this.columnIndex);
                } else {
                    TableFilteringManager.getInstance().removeFilterForColumn(this.columnIndex);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
