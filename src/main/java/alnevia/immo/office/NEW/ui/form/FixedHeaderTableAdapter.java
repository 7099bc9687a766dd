/*
 * Feeds the filtered rows of an IMOFixedHeaderTable's mbTable into a RecyclerView and builds one
 * cell view per visible column on every bind. Each bind empties the recycled IMOTableRow and
 * inflates fresh cells: a checkbox for "Boolean" cells, an image for "image" cells, and text for
 * all others, each sized from widthsOfColumns. Scroll state is shared with the owning table
 * through its layoutManagerState field. It is saved whenever a row leaves the window and restored
 * when a new adapter attaches, so the position survives refreshTable replacing the adapter.
 * Toggling any checkbox triggers such a rebuild.
 */
package alnevia.immo.office.NEW.ui.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import alnevia.immo.office.Helper.CheckboxInRowOnClickListener;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.controls.mbBitmap;
import alnevia.immo.office.vcl.controls.mbCheckbox;
import alnevia.immo.office.vcl.mbFormBuilder;

public class FixedHeaderTableAdapter extends RecyclerView.Adapter<FixedHeaderTableAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    /**
     * The owning table, which supplies the row data, column widths, hidden columns and the layout
     * manager used for saving state.
     */
    public IMOFixedHeaderTable fitlerTable;

    public Context context;

    public LayoutInflater inflater;

    /**
     * Set on every inflated row view; it is the listener given to the table through
     * setOnClickListener.
     */
    public View.OnClickListener onClickListener;

    public mbFormBuilder builder;

    /**
     * Wraps one row view; its own onClick does nothing, so row clicks reach onClickListener
     * instead.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public IMOTableRow row;

        public ViewHolder(IMOTableRow v) {
            super(v);
            this.row = v;
        }

        @Override
        public void onClick(View view) {
        }
    }

    public FixedHeaderTableAdapter(IMOFixedHeaderTable fitlerTable, View.OnClickListener onClickListener,mbFormBuilder formBuilder) {
        this.fitlerTable = fitlerTable;
        this.onClickListener = onClickListener;
        this.builder = formBuilder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Restores only when a state was saved earlier, for example by a previous adapter before
        // refreshTable replaced it.
        if (this.fitlerTable.layoutManagerState != null) {
            this.fitlerTable.recyclerViewLayoutManager.onRestoreInstanceState(this.fitlerTable.layoutManagerState);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Takes a snapshot of the layout manager each time a row detaches, so the latest scroll
        // position is ready for the next adapter attached to the table.
        this.fitlerTable.layoutManagerState = this.fitlerTable.recyclerViewLayoutManager.onSaveInstanceState();
    }

    @Override
    public FixedHeaderTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is kept in a field because onBindViewHolder inflates cell layouts with it,
        // so a holder must be created before any bind.
        inflater = LayoutInflater.from(parent.getContext());

        // Inflated without a parent, so the root of fixed_header_table_row must be an IMOTableRow
        // or the cast fails.
        IMOTableRow tr = (IMOTableRow)this.inflater.inflate(R.layout.fixed_header_table_row, null);
        tr.setOnClickListener(this.onClickListener);

        FixedHeaderTableAdapter.ViewHolder vh = new FixedHeaderTableAdapter.ViewHolder(tr);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IMOTableRow fixedTableRow = holder.row;

        // Holders are recycled, so the cells of the previously bound row are removed before new
        // ones are added.
        fixedTableRow.removeAllViews();
        // The position indexes the filtered list, which is the same list getItemCount measures.
        mbTableRow feRow = this.fitlerTable.filterTableData.getFilteredContentRows().get(position);
        feRow.builder = builder;
        feRow.tableId = this.fitlerTable.filterTableData.id;

        fixedTableRow.tableRowData = feRow;
        fixedTableRow.fixedHeaderTable = this.fitlerTable;

        // A row whose syncAction is "delete" (in any case) is still counted and bound, but it
        // stays empty and shows no cells.
        if (feRow.syncAction == null || !feRow.syncAction.equalsIgnoreCase("delete")) {

            int columnIndex = 0;
            for (mbTableCell tableCell : feRow.cells) {

                // invisibleRows holds column indexes. A listed column gets no cell, but
                // columnIndex still advances below, so later cells keep matching their
                // widthsOfColumns entries.
                if (! this.fitlerTable.filterTableData.invisibleRows.contains(columnIndex) ) {

                    if (mbUtilis.isEqual(tableCell.type, "Boolean")) {
                        TableCellLinearLayout cellLayout = (TableCellLinearLayout)this.inflater.inflate(R.layout.default_filter_table_cell, null);
                        cellLayout.setMinimumWidth(fitlerTable.filterTableData.widthsOfColumns.get(columnIndex));

                        TextView cellTextView = (TextView) cellLayout.findViewById(R.id.contentCellTextView);
                        cellTextView.setVisibility(View.GONE);

                        //Set checkbox if true or false
                        boolean checkBoxValue = tableCell.value != null && tableCell.value.equalsIgnoreCase("true") ? true : false;

                        // A null value, or any value other than "true" (ignoring case, so "TRUE"
                        // counts), leaves the box unchecked. Clicks go to a
                        // CheckboxInRowOnClickListener that holds the row and the cell, while
                        // check changes call onCheckedChanged here, which rebuilds the table.
                        mbCheckbox checkBox = builder.createCheckbox(cellLayout, "", checkBoxValue, feRow, tableCell, false);
                        checkBox.checkbox.setTag(tableCell);

                        CheckboxInRowOnClickListener linearLayoutOnClickListener = new CheckboxInRowOnClickListener();
                        linearLayoutOnClickListener.row = feRow;
                        linearLayoutOnClickListener.cell = tableCell;
                        checkBox.checkbox.setOnClickListener(linearLayoutOnClickListener);
                        checkBox.checkbox.setOnCheckedChangeListener(this);
                        // The surrounding cell layout does not react to clicks; only the checkbox
                        // does.
                        cellLayout.setOnClickListener(null);

                        fixedTableRow.addView(cellLayout);
                    } else if (mbUtilis.isEqual(tableCell.type, "image")) {

                        TableCellLinearLayout cellLayout = (TableCellLinearLayout)this.inflater.inflate(R.layout.filter_table_cell_image, null);

                        // The same width serves as the cell's minimum width, the image's maximum
                        // width and the image view's width.
                        int width = fitlerTable.filterTableData.widthsOfColumns.get(columnIndex);
                        cellLayout.setMinimumWidth(width);
                        ImageView cellImageView = (ImageView) cellLayout.findViewById(R.id.contentCellImageView);

                        //Create Image

                        createIcon(tableCell,cellImageView,width);
                        // The image is fixed to the column width after createIcon has tried to
                        // load the bitmap.
                        cellImageView.setMaxWidth(width);
                        cellImageView.getLayoutParams().width = width;
                        cellImageView.setLayoutParams(cellImageView.getLayoutParams());

                        fixedTableRow.addView(cellLayout);
                    } else {
                        TableCellLinearLayout cellLayout = (TableCellLinearLayout)this.inflater.inflate(R.layout.default_filter_table_cell, null);

                        int width = fitlerTable.filterTableData.widthsOfColumns.get(columnIndex);

                        TextView cellTextView = (TextView) cellLayout.findViewById(R.id.contentCellTextView);

                        // Text cells size the text view rather than the cell layout, unlike the
                        // other two branches.
                        cellTextView.getLayoutParams().width = width;
                        cellTextView.setLayoutParams(cellTextView.getLayoutParams());

                        //Dann Spalte befüllen
                        if (tableCell.type != null &&tableCell.type.equalsIgnoreCase("Double")) {
                            // "Double" cells are read through getColumnValue instead of
                            // tableCell.value; when that returns null, the text view keeps no
                            // text.
                            Double value = (Double) feRow.getColumnValue(mbUtilis.COLUMN_TYPE_DOUBLE, columnIndex);
                            if (value != null) cellTextView.setText(value.toString());
                        } else {
                            cellTextView.setText(tableCell.value);
                        }
                        fixedTableRow.addView(cellLayout);
                    }

                }
                // Advances for hidden columns too, keeping the index aligned with the data
                // columns.
                columnIndex++;
            }
        }
    }

    /**
     * Loads the image named by the cell value from the user's image directory. If mbApp.icons
     * returns a bitmap, it is shown at once. Otherwise the name and view are registered with
     * builder.icons and loadIcons is called. Nothing is shown for a null cell, an empty value, or
     * missing icons or image directory. Any exception is caught and ignored, which leaves the
     * image view as it was.
     */
    private void createIcon(mbTableCell currentCell, ImageView icon, int width) {
        try {
            mbUserDataObject u = mbApp.user;
            if (currentCell != null) {
                builder.getFileIconId(currentCell.value);

                if (mbUtilis.hasContent(currentCell.value)) {
                    if (mbApp.icons != null && u.getDirectoryImages() != null) {
                        // The path is the directory, then "/", then the cell value; value "a.png"
                        // in /x/img gives /x/img/a.png.
                        File file = new File(u.getDirectoryImages().getAbsolutePath() + "/" + currentCell.value);
                        mbBitmap bmp = mbApp.icons.addBitmap(file);
                        if (bmp != null) {
                            Bitmap bmpIcon = bmp.getBitmap();
                            if (bmpIcon != null) icon.setImageBitmap(bmpIcon);
                        } else {
                            builder.icons.addIcon(currentCell.value, icon);
                            builder.loadIcons();
                        }
                    }
                }
            }
        } catch (Exception e)
        {
        }
    }


    @Override
    public int getItemCount() {
        // Counts every filtered row, including rows marked "delete" that bind empty.
        return this.fitlerTable.filterTableData.getFilteredContentRows().size();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        // Any checkbox change replaces the adapter through refreshTable and then asks for a new
        // layout.
        fitlerTable.refreshTable();
        fitlerTable.recyclerViewLayoutManager.requestLayout();
    }
}
