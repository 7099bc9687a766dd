/*
 * Fragment that shows an mbTable with a header row that stays fixed above a RecyclerView of rows
 * supplied by FixedHeaderTableAdapter. setFilterTableData and setBuilder must be called before the
 * view is created, because onCreateView builds the header from the table data and hands the
 * builder to the adapter. Filterable columns get a Spinner whose choices come from
 * getFilterListForColumn. Picking an entry adds or removes a filter on the mbTable, refreshes
 * every spinner's list and replaces the adapter so the rows are read again. onClick clears all
 * filters and resets every spinner to its first entry.
 */
package alnevia.immo.office.NEW.ui.form;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import alnevia.immo.office.R;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.vcl.mbFormBuilder;

public class IMOFixedHeaderTable extends Fragment implements View.OnClickListener {

    private LinearLayout tableHeader;
    private TableLayout tableContent;
    private RecyclerView recyclerView;

    private mbFormBuilder builder;

    /**
     * Shared with the adapter, which saves and restores scroll state through layoutManagerState.
     */
    public RecyclerView.LayoutManager recyclerViewLayoutManager;
    public Parcelable layoutManagerState;

    LayoutInflater inflater;

    /**
     * Holds one spinner per filterable header column, in column order.
     */
    private ArrayList<Spinner> spinners = new ArrayList<>();

    private View.OnClickListener onClickListener;

    public mbTable filterTableData;

    /**
     * While true, filterTable ignores every call; it is true only during onCreateView.
     */
    boolean inCreationMode = false;

    /**
     * Adapters of the filter spinners; each one's adapterId is its data column index.
     */
    private ArrayList<HeaderListBaseAdapter> filterHeaderAdapter = new ArrayList<>();

    /**
     * Maps a column index to whether an entry other than "-" is selected there; it is read when a
     * spinner is touched.
     */
    private  HashMap<Integer, Boolean> filterEnabledMap = new HashMap<>();

    public void setBuilder(mbFormBuilder builder) {
        this.builder =builder;
    }

    public void setFilterTableData(mbTable filterTableData) {
        this.filterTableData = filterTableData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inCreationMode = true;
        this.inflater = inflater;

        View v = inflater.inflate(R.layout.fixed_header_table, container, false);
        tableHeader = (LinearLayout) v.findViewById(R.id.tableHeader);
        // The header is built first and uses the inflater stored just above.
        createHeaderRow(tableHeader);

        recyclerView = v.findViewById(R.id.recyclerView);
        // The adapter is attached before the layout manager is set. recyclerViewLayoutManager is
        // assigned only at the end, and the adapter reads it when rows detach or a checkbox
        // changes.
        populateTable(tableContent);
        inCreationMode = false;

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Gap between rows, passed to VerticalSpaceItemDecoration.
        int spaceInPixels = 1;
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(spaceInPixels));

        recyclerView.getLayoutManager().setMeasurementCacheEnabled(true);
        recyclerViewLayoutManager = recyclerView.getLayoutManager();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.out.println("destroy view");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("destroy view");
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the adapter after a configuration change.
        this.refreshTable();
    }

    /**
     * Builds one header cell for each column not listed in invisibleRows. columnIndex counts every
     * column, hidden ones included, so spinner ids and filter calls use data column indexes. For
     * example, with columns 0 to 3 and column 1 hidden, the third visible header has id 3.
     */
    public void createHeaderRow(LinearLayout tableHeader) {

        int columnIndex = 0;
        for (mbTableCell headerCell : filterTableData.getHeaderRow().cells) {

            if (! this.filterTableData.invisibleRows.contains(columnIndex) ) {
                View cell = inflater.inflate(R.layout.default_header_cell, null);
                TextView headerText = cell.findViewById(R.id.headerCellTextView);
                final Spinner headerSpinner = (Spinner) cell.findViewById(R.id.tableFilterList);

                cell.setMinimumWidth(headerCell.getCellWidth());
                headerText.setMaxWidth((int) headerCell.getCellWidth());

                // Only a filter value of "true" (in any case) makes the column filterable; other
                // columns hide their spinner and get a fixed text width.
                if (headerCell.filter != null && headerCell.filter.equalsIgnoreCase("true")) {
                    this.spinners.add(headerSpinner);

                    ArrayList<String> tableColumn = this.filterTableData.getFilterListForColumn(columnIndex);
                    // Passing columnIndex as adapterId makes getItemId return this column for
                    // every entry.
                    HeaderListBaseAdapter adapter = new HeaderListBaseAdapter(tableColumn, columnIndex, headerCell.getCellWidth());
                    filterHeaderAdapter.add(adapter);
                    headerSpinner.setAdapter(adapter);
                    headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            TextView tv = (TextView)view;

                            // l is the item id, which HeaderListBaseAdapter sets to the column
                            // index for every position, so it selects the column to filter.
                            String filterString = tv.getText().toString();
                            filterTable(filterString,(int)l);
                            // "-" means the column has no filter.
                            if (! filterString.equalsIgnoreCase("-")) {
                                IMOFixedHeaderTable.this.filterEnabledMap.put((int)l,true);
                            } else
                            {
                                IMOFixedHeaderTable.this.filterEnabledMap.put((int)l,false);
                            }

                            // After any change, each filterable column's list is fetched again
                            // from filterTableData and replaced in place.
                            for (HeaderListBaseAdapter filterAdapter : IMOFixedHeaderTable.this.filterHeaderAdapter) {
                                filterAdapter.refreshFilter(IMOFixedHeaderTable.this.filterTableData.getFilterListForColumn(filterAdapter.adapterId));
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    headerSpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (v instanceof Spinner) {
                                Spinner spinner = (Spinner)v;
                                // Every position has the column index as its item id, so position
                                // 0 is used only to read it.
                                long itemSpinnerId = spinner.getAdapter().getItemId(0);

                                // If this column has an active filter, touching the spinner first
                                // selects position 0, the same entry onClick uses to clear
                                // filters. Returning false still lets the spinner open.
                                if (IMOFixedHeaderTable.this.filterEnabledMap.get((int)itemSpinnerId)) {
                                    spinner.setSelection(0);
                                }
                            }
                            return false;
                        }
                    });
                } else {
                    headerSpinner.setVisibility(View.GONE);

                    headerText.getLayoutParams().width = headerCell.getCellWidth();
                    headerText.setLayoutParams(headerText.getLayoutParams());

                }
                headerText.setText(headerCell.value);
                tableHeader.addView(cell);
            }
            columnIndex++;
        }
    }

    /**
     * Creates the tableview and populates it with the sorted, filtered data of the filterDataTable
     */
    public void populateTable(TableLayout table) {
        // Creates a new adapter on every call; any scroll state saved by the old adapter is
        // restored when this one attaches.
        FixedHeaderTableAdapter mAdapter = new FixedHeaderTableAdapter(this, this.onClickListener,this.builder);
        recyclerView.setAdapter(mAdapter);
    }

    public void refreshTable() {
        populateTable(tableContent);
    }

    public void filterTable(String filterString,int columnIndex) {
        if (inCreationMode == false) {
            // "-" or a column index of -1 removes the filter at that column; any other string adds
            // a filter for it.
            if ("-".equalsIgnoreCase(filterString) || columnIndex == -1) {
                //Remove filter
                this.filterTableData.removeFilterAtColumn(columnIndex);
            } else {
                //Add filter
                this.filterTableData.addFilter(columnIndex, filterString);
            }

            // The rows are read again by replacing the adapter.
            populateTable(tableContent);
        }
    }
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {

        // Filters are cleared in the data first, then every spinner is set back to position 0.
        this.filterTableData.removeAllFilters();

        for (Spinner spinner : this.spinners) {
            spinner.setSelection(0);
        }
    }

}
