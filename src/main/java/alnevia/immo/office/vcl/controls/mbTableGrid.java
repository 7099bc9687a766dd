/*
 * Renders an mbTable into the LinearLayout held in layer, with one horizontal mbTableGridRow per
 * table row. Each cell becomes a label, a checkbox, an icon or an extra filter spinner. Callers
 * set the table, image folder, highlighters, row click listener and layer, then call update or
 * buildGrid. Row 0 acts as the header: its values pick the columns that are summed into an
 * appended grey totals row, and it is drawn only when the table asks for a header. Cell values are
 * collected per column into valueListOfColumn. Tapping a header label sorts the table and rebuilds
 * the grid. Each method catches and logs its own exceptions.
 */
package alnevia.immo.office.vcl.controls;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.Helper.TableFilterListener;
import alnevia.immo.office.Helper.TableFilteringManager;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbHighlighter;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormData;

public class mbTableGrid {
    public String formId;
    public File formRevisionFile;
    public File formValueFile;
    public String formValueId;
    public String name;
    public mbTable table;
    public mbFormData formData;
    private mbFormBuilder vcl;
    public mbIconList icons;
    // Layer, in dem das Grid lebt
    public LinearLayout layer;
    private File imageDir;
    private ArrayList<mbHighlighter> highlighters;
    private Integer rowBackground;
    private Integer rowBackgroundPressed;
    private Integer textColor;
    private Integer textSize;
    private View.OnClickListener tableClick;
    /**
     * Maps a column index written as text ("0", "1", …) to the raw cell values of that column in
     * row order. The header row is left out only when it is shown. update clears this map before
     * each rebuild so values do not pile up.
     */
    public HashMap<String, ArrayList<String>> valueListOfColumn = new HashMap<>();
    /**
     * The column settings are read from the table at the start of every buildGrid. The lookup
     * helpers fall back to defaults when an index is past the end of a list or an entry is null.
     */
    private ArrayList<Integer> columnSizes;
    private ArrayList<Boolean> columnVisibilities;
    private ArrayList<Integer> columnAlignments;
    private boolean showColumnHeader;

    /**
     * Only header labels get this listener, and each one carries its header cell as its tag. Other
     * views, or tags that are not an mbTableCell, are ignored.
     */
    private View.OnClickListener sortClick = new View.OnClickListener() {
        // Sortiert die Tabelle, wenn eine Spaltenüberschrift angetippt wird
        @Override
        public void onClick(View v) {
            try{
                if (v != null && v instanceof TextView){
                    Object objData = ((TextView)v).getTag();
                    if (objData!= null && objData instanceof mbTableCell){
                        mbTableCell cell = (mbTableCell) objData;
                        sort(cell);
                    }
                }
            }catch (Exception ex){
                mbApi.logException(getClassName() + "sortClick", ex);
            }

        }

    };

    /**
     * If the form builder cannot be created, vcl stays null and update then does nothing.
     */
    public mbTableGrid() {
        try {
            vcl = new mbFormBuilder(mbApp.getActiveView());
            showColumnHeader = false;
        }catch (Exception ex){
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    private String getClassName(){
        String result = "";

        try
        {
            result = this.getClass().getSimpleName() + ".";
        }
        catch (Exception ex)
        {
            mbApi.logException("mbTableGrid.getClassName", ex);
        }

        return result;
    }

    /**
     * A null table is ignored, so the previously set table is kept.
     */
    public void setData(mbTable table){
        if (table != null){
            this.table = table;
        }
    }

    public void setImageDir(File imageDir){
        if (imageDir != null){
            this.imageDir = imageDir;
        }
    }

    public void setHighlighter(ArrayList<mbHighlighter> list){
        highlighters = list;
    }

    public void setRowClick(View.OnClickListener click){
        tableClick = click;
    }

    public ArrayList<String> valuesOfColumnWithName(String name){
        return valueListOfColumn.get(name);
    }

    /**
     * The list for a column is created on first use even when the value is null. Null values
     * themselves are not stored, so a column list can exist with fewer entries than there are
     * rows.
     */
    public void addValueToColumnWithName(String name, String value){
        ArrayList<String> listToFill = valueListOfColumn.get(name);

        if (listToFill == null){
            listToFill = new ArrayList<>();
            valueListOfColumn.put(name, listToFill);
        }

        if (value != null){
            listToFill.add(value);
        }
    }

    /**
     * Rebuilds from scratch: old row views and collected column values are cleared first, so a
     * re-sort or data change never shows rows twice. Without both a layer and a form builder
     * nothing happens.
     */
    public void update() {
        try {
            if (layer != null && vcl != null) {
                layer.removeAllViews();
                valueListOfColumn.clear();
                buildGrid();
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "update", ex);
        }
    }

    // Methode, um das GridLayout zu bauen
    public void buildGrid() {
        // All state is re-derived from the current table on every call, so settings changed on the
        // table take effect at the next update.
        try {
            if (this.table != null) {
                // Row background colours have no fallback and stay null when the table codes are
                // missing or invalid. Text colour falls back to opaque grey and text size to 14.
                rowBackground = codeToColor(table.rowBackground, null);
                rowBackgroundPressed = codeToColor(table.rowBackgroundPressed, null);
                textColor = codeToColor(table.textColor, 0xFF808080);
                textSize = getTextSize(table.textSize, 14);
                showColumnHeader = false;

                if (this.table.showColumnHeader != null){
                    showColumnHeader = this.table.showColumnHeader;
                }

                columnSizes = table.getColumnSizes();
                columnVisibilities = table.getColumnVisibilities();
                columnAlignments = table.getColumnAlignments();

                // Rows befüllen
                ArrayList<mbTableRow> rows = this.table.rows;

                if (rows != null) {
                    // The sum column indexes are collected only while row 0 is processed. calcRow
                    // is created as soon as the first one is found, so every later
                    // addValueToCellWithIndex call has a row to write into.
                    ArrayList<Integer> sumColumnsIndexes = new ArrayList<Integer>();
                    mbTableCalculationRow calcRow = null;
                    for (int x = 0; x < rows.size(); x++) {
                        mbTableRow row = rows.get(x);
                        // Each row is stamped with the owning table's id before its view is built.
                        row.tableId = this.table.id;

                        if (row.cells != null) {
                            mbTableGridRow tGridRow = vcl.createTableGridRow(this.layer, this, row);
                            tGridRow.setOrientation(LinearLayout.HORIZONTAL);
                            tGridRow.setGravity(Gravity.CENTER_VERTICAL);
                            tGridRow.setClickable(true);
                            tGridRow.setFocusable(true);
                            tGridRow.setOnClickListener(tableClick);
                            tGridRow.setPadding(0, 0, 0, 1);
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                            rowParams.setMargins(0, 0, 0, 1);
                            tGridRow.setLayoutParams(rowParams);

                            // Farben
                            Integer rowTextColor = null;

                            if (textColor != null){
                                rowTextColor = textColor;
                            }

                            // The colour precedence is the row's own text colour, then the
                            // table's, then the grey default.
                            rowTextColor = codeToColor(row.textColor, rowTextColor);

                            int colIndex = 0;

                            // colIndex counts every cell, visible or not, so sum indexes line up
                            // with cell positions in all rows.
                            for (mbTableCell cell : row.cells) {
                                // Die Kopfzeile legt fest, welche Spalten summiert werden
                                if(this.table.sumColumsAsArray.contains(cell.value) && x == 0) {

                                    // For example, if the table's sum columns list "Betrag" and
                                    // the header's third cell holds "Betrag", index 2 is summed
                                    // for every later row.
                                    sumColumnsIndexes.add(colIndex);
                                    if (calcRow == null)
                                        calcRow = new mbTableCalculationRow(row.cells.size());

                                }

                                // The formula result replaces the cell's value before the sum and
                                // rendering steps below read it, so computed cells can take part
                                // in column sums.
                                if (cell.calcFormula != null && cell.calcFormula.length() > 0){

                                    MBCalculator mbCalculator = new MBCalculator(cell.calcFormula);

                                    for (mbTableCell rowCell : row.cells)
                                    {
                                        if (rowCell.type != null && rowCell.type.equalsIgnoreCase("double"))
                                        {
                                            // Each Double cell in the same row feeds the
                                            // calculator, keyed by its cell id, with its caption
                                            // as the value.
                                            mbCalculator.updateValueOfObjectWithKey(rowCell.getCaption(), rowCell.id);
                                        }
                                    }

                                    cell.value = mbCalculator.getResultAsString();
                                }

                                // Captions are parsed with German number formatting. For example,
                                // "1.234,5" and "10" add up to 1244.5 in the totals row. Empty or
                                // non-numeric captions raise ParseException and are skipped.
                                if (sumColumnsIndexes.contains(colIndex) && x > 0){
                                    NumberFormat df = NumberFormat.getNumberInstance(Locale.GERMANY);

                                    try {
                                        double value = df.parse(cell.getCaption()).doubleValue();
                                        calcRow.addValueToCellWithIndex(value, colIndex);
                                    } catch (ParseException pex) {
                                        // Leere oder nicht numerische Zellen werden nicht summiert
                                    }
                                }

                                colIndex +=1;
                            }

                            // Row 0 still gets a row view and its sum and formula processing even
                            // when the header is hidden. Only its cells are left out.
                            boolean show = showColumnHeader;

                            if (show||x != 0){
                                // Zellen der Zeile erzeugen
                                createRowCells(tGridRow, row, x, rowTextColor);

                                if(x > 1){
                                    // Only rows from index 2 on are registered with the filtering
                                    // manager.
                                    TableFilteringManager.getInstance().addRowViewWithData(tGridRow, row, x);
                                }
                            }
                        }
                    }
                    // Summenzeile anhängen
                    if (calcRow != null && calcRow.valueAdded) {
                       // The totals row appears only if at least one number was actually added. A
                       // table whose sum columns are all empty gets no totals row.
                       mbTableGridRow tGridRow = vcl.createTableGridRow(this.layer, this, calcRow.getTableRow());

                        tGridRow.setOrientation(LinearLayout.HORIZONTAL);
                        tGridRow.setGravity(Gravity.CENTER_VERTICAL);
                        tGridRow.setClickable(true);
                        tGridRow.setFocusable(true);
                        tGridRow.setOnClickListener(tableClick);
                        tGridRow.setPadding(0, 0, 0, 1);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowParams.setMargins(0, 0, 0, 1);
                        tGridRow.setLayoutParams(rowParams);

                        // The last data row's index is passed so that the totals row is treated as
                        // a normal row, never as a header. Its background is set to grey after the
                        // cells are built, which overrides whatever setRowBackground applied.
                        createRowCells(tGridRow, calcRow.getTableRow(), rows.size() - 1, textColor);
                        tGridRow.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
                    }
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "buildGrid", ex);
        }
    }

    // Highlighter anhand eines Schlüsselworts suchen
    private mbHighlighter getHighlighterByKeyword(String keyword){
        // Returns the first highlighter, in list order, that has any keyword equal to the given
        // text. Blank keywords and blank input never match.
        mbHighlighter result = null;

        try
        {
            if (highlighters != null && mbUtilis.hasContent(keyword))
            {
                // The result == null check in the loop condition stops the outer loop once the
                // inner loop has found a match.
                for (int x = 0; x < highlighters.size() && result == null; x++){
                    mbHighlighter item = highlighters.get(x);

                    if (item.keywords != null)
                    {
                        for (int k = 0; k < item.keywords.size(); k++)
                        {
                            String content = item.keywords.get(k);

                            if (mbUtilis.hasContent(content) && mbUtilis.isEqual(keyword, content))
                            {
                                result = item;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "getHighlighterByKeyword", ex);
        }

        return result;
    }

    /**
     * The cells are scanned left to right, and the first cell caption that matches a highlighter
     * keyword decides the highlighter for the whole row.
     */
    private mbHighlighter getHighlighterByRow(mbTableRow row){
        mbHighlighter result = null;

        try
        {
            if (row != null && row.cells != null )
            {
                for (int x = 0; x < row.cells.size(); x++){
                    mbTableCell item = row.cells.get(x);

                    if (item != null){
                       result = getHighlighterByKeyword(item.getCaption());

                        if (result != null)
                            break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "getHighlighterByRow", ex);
        }

        return result;
    }

    // Methode zum erzeugen der Zellen einer bestimmten Reihe
    private void createRowCells(LinearLayout rowview, mbTableRow row, int rowIndex, Integer rowTextColor) {
        // Draws the views for one row. The row background is applied first, then any highlighter
        // colours override it, and then each visible column adds its view to rowview. rowIndex is
        // only used to recognise the header row.
        try {
            if (row.cells != null && rowview != null) {
                boolean highDpiTablet = mbApi.isHighDpiTablet();

                setRowBackground(rowview, row, rowIndex);

                // rowTextColor is unboxed here. Both callers pass a colour that ends in the grey
                // default, so it is non-null.
                int textColor = rowTextColor;

                mbHighlighter highlighter = getHighlighterByRow(row);

                if (highlighter != null)
                {
                    if (highlighter.textColor != null && mbUtilis.isHtmlColor(highlighter.textColor))
                    {
                        textColor = mbUtilis.htmlColorToInteger(highlighter.textColor);
                    }
                    // A highlighter with a background colour that is not a valid HTML colour
                    // changes nothing. Its gradient is not tried, because the gradient branch runs
                    // only when no background colour is set at all.
                    if (highlighter.backgroundColor != null)
                    {
                        if (mbUtilis.isHtmlColor(highlighter.backgroundColor))
                        {
                            Drawable colorDrawable = mbFormBuilder.getStateListDrawable(mbUtilis.htmlColorToInteger(highlighter.backgroundColor), null);
                            rowview.setBackgroundDrawable(colorDrawable);
                        }
                    }
                    else if (highlighter.gradientStartColor != null && highlighter.gradientEndColor != null){
                        Drawable gradient = mbFormBuilder.getGradient(highlighter.gradientStartColor, highlighter.gradientEndColor);
                        rowview.setBackgroundDrawable(gradient);
                    }
                }

                Integer density = mbApi.getDisplayMetrics().getDensity();

                // für alle Zellen dieser Zeile
                for (int x = 0; x < row.cells.size(); x++) {
                    mbTableCell cell = row.cells.get(x);

                    // The values are recorded for every column, including invisible ones.
                    if (!showColumnHeader || (showColumnHeader && rowIndex > 0)) {
                        addValueToColumnWithName("" + x, cell.value);
                    }

                    if (isColumnVisible(x)) {
                        boolean hasIcon = false;
                        int width = getColumnWidth(x);
                        int align = getColumnAlign(x);

                        // Widths are in density-independent units when calculateColumnSize is set.
                        // For example, 100 at density 320 becomes round(100 × 2.0) = 200 pixels.
                        if (table.calculateColumnSize)
                            width = Math.round(width * (density / 160.0f));

                        // Icon
                        if (mbUtilis.hasContent(cell.type) && mbUtilis.isEqual(cell.type, "image")) {
                            ImageView icon = createIcon(cell, rowview, width);

                            if (icon != null)
                                hasIcon = true;
                        }

                        // If createIcon fails to build an image, the cell falls back to a text
                        // label, just like a non-image cell.
                        if (!hasIcon) {
                            // Standard Padding
                            int paddingSides = 10;  // Right/left
                            int paddingTopBottom = 10; // TOP
                            int paddingBottom = 10;
                            int paddingMargin = 5;

                            // Phones at densities 213, 320 and 480 get larger padding. For
                            // example, at 320 the sides are 15, top and bottom are 30 and the
                            // margin is 10. Other densities keep the defaults of 10, 10, 10 and 5.
                            // High-DPI tablets then override all of these with 20, 20, 20 and 10.
                            if (mbApi.isPhone()) {
                                if (density != null) {
                                    // TVDPI
                                    if (density == 213) {
                                        paddingSides = 10;  // Right/left
                                        paddingTopBottom = 20; // TOP
                                        paddingBottom = 20;
                                        paddingMargin = 0;
                                    }

                                    // XHDPI
                                    if (density == 320) {
                                        paddingSides = 15;  // Right/left
                                        paddingTopBottom = 30; // TOP
                                        paddingBottom = 30;
                                        paddingMargin = 10;
                                    }

                                    // XXHDPI
                                    if (density == 480) {
                                        paddingSides = 20;  // Right/left
                                        paddingTopBottom = 40; // TOP
                                        paddingBottom = 40;
                                        paddingMargin = 15;
                                    }
                                }
                            }

                            if (highDpiTablet) {
                                paddingSides = 20;  // Right/left
                                paddingTopBottom = 20; // TOP
                                paddingBottom = 20;
                                paddingMargin = 10;
                            }

                            LinearLayout.LayoutParams ldp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            ldp.setMargins(paddingMargin, paddingMargin, paddingMargin,
                                    paddingMargin);


                            // A filter cell gets a spinner filled from the form data list named by
                            // the cell. Because "filter" is not "Boolean", a text label is still
                            // added after it.
                            if(mbUtilis.isEqual(cell.type, "filter") && cell.filterListName != null){
                                if (this.formData != null)
                                {
                                    ArrayList<String> list = this.formData.getListByName(cell.filterListName);
                                    if (list != null)
                                    {
                                        Spinner combo = this.vcl.createComboBox(rowview, list, null, true);

                                        if(combo != null) {
                                            combo.setPadding(0, 0, 0, 0);
                                            combo.setEnabled(true);
                                            combo.setFocusable(true);
                                            combo.setFocusableInTouchMode(true);

                                            TableFilterListener listener = new TableFilterListener();
                                            combo.setOnItemSelectedListener(listener);

                                            // The listener is told which column it filters, as a
                                            // position among all cells, visible or not.
                                            listener.columnIndex = x;
                                        }
                                    }
                                }
                            }

                            // Checkbox
                            if (mbUtilis.isEqual(cell.type, "Boolean")) {
                                boolean checkState = false;

                                if (cell.value != null) {
                                    if (cell.value.equalsIgnoreCase("true")) {
                                        checkState = true;
                                    }
                                }

                                // Only a case-insensitive "true" checks the box. Any other value,
                                // including null, leaves it unchecked. The row gets a
                                // back-reference to this grid here.
                                mbCheckbox checkbox = this.vcl.createCheckbox(rowview, "", checkState, row, cell);
                                row.tableGrid = this;
                                checkbox.checkbox.setPadding(paddingSides, paddingTopBottom, paddingSides, paddingBottom);
                                checkbox.checkbox.setWidth(width);
                                checkbox.checkbox.setTextSize(textSize);
                                checkbox.checkbox.setLayoutParams(ldp);
                                checkbox.checkbox.setTag(cell);
                                checkbox.checkbox.setLineSpacing(1, 1);

                                // 2 = zentriert
                                if (align == mbTableCell.CELL_ALIGN_CENTER) {
                                    checkbox.checkbox.setGravity(Gravity.CENTER);
                                }

                                // 3 = rechtsbündig
                                if (align == mbTableCell.CELL_ALIGN_RIGHT) {
                                    checkbox.checkbox.setGravity(Gravity.RIGHT);
                                }
                            }
                            // Alle anderen
                            else {
                                // Header cells in a shown header are white and clickable for
                                // sorting. All other labels use the resolved row or highlighter
                                // colour.
                                String str = cell.getCaption();
                                TextView textView = this.vcl.createLabel(rowview, str);

                                textView.setPadding(paddingSides, paddingTopBottom, paddingSides, paddingBottom);
                                textView.setWidth(width);
                                textView.setTextSize(textSize);
                                textView.setLayoutParams(ldp);
                                textView.setTag(cell);
                                textView.setLineSpacing(1, 1);

                                if (align == mbTableCell.CELL_ALIGN_CENTER) {
                                    textView.setGravity(Gravity.CENTER);
                                }

                                if (align == mbTableCell.CELL_ALIGN_RIGHT) {
                                    textView.setGravity(Gravity.RIGHT);
                                }

                                if (rowIndex == 0 && showColumnHeader) {
                                    textView.setTextColor(Color.WHITE);
                                    textView.setOnClickListener(sortClick);
                                    textView.setTag(cell);
                                } else {
                                    textView.setTextColor(textColor);
                                }

                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "createRowCells", ex);
        }
    }

    // Methode, um ein Icon (ImageView) zu erzeugen
    private ImageView createIcon(mbTableCell cell, LinearLayout parent, int width) {
        // Builds a panel 10 pixels wider than the column, holding the file-type icon for the cell
        // value. When an image folder and the shared icon cache are available, it tries the real
        // file instead. Returns null when the panel or image cannot be created.
        ImageView result = null;

        try{
            LinearLayout placeholder = this.vcl.createPanel(parent,
                    LinearLayout.HORIZONTAL);

            if (placeholder != null && cell != null) {
                placeholder.setPadding(0, 0, 0, 0);

                mbFormBuilder.setControlWidth(placeholder, width + 10);

                int imageId = vcl.getFileIconId(cell.value);

                result = this.vcl.createImage(placeholder,
                        imageId, 3, 5);

                if (result != null) {
                    result.setPadding(15, 5, 0, 5);

                    if(mbUtilis.hasContent(cell.value) && mbApp.icons != null && this.imageDir != null){
                        // Bild in der Liste der Bitmaps, die existieren
                        File img = new File(this.imageDir.getAbsolutePath() + "/" + cell.value);
                        // On a cache hit with a decoded bitmap, the generic icon is replaced
                        // immediately. On a miss, the ImageView is handed to the icon list under
                        // the cell value.
                        mbBitmap bitmap = mbApp.icons.addBitmap(img);

                        if (bitmap != null){
                            Bitmap bitmapb = bitmap.getBitmap();

                            if(bitmapb != null){
                                result.setImageBitmap(bitmapb);
                            }
                        }else{
                            if (icons != null)
                                icons.addIcon(cell.value, result);
                        }
                    }
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "createIcon", ex);
        }

        return result;
    }

    // Methode, um Breite einer bestimmten Spalte abzufragen
    private int getColumnWidth(int index) {
        // Returns the configured width for the column, or the cell default when the index is out
        // of range or the entry is null. A null list throws inside the try, is logged, and the
        // default is returned.
        int result = mbTableCell.getDefaultCellWidth();

        try{
            if (columnSizes.size() > index){
                Integer temp = columnSizes.get(index);
                if (temp == null){
                    temp = mbTableCell.getDefaultCellWidth();
                }

                result = temp;
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "getColumnWidth", ex);
        }

        // nix gefunden, Default
        return result;
    }

    /**
     * Follows the same fallback rule as getColumnWidth: an index out of range or a null entry
     * gives left alignment.
     */
    private int getColumnAlign(int index) {
        // 1 = linksbündig
        int result = mbTableCell.CELL_ALIGN_LEFT;

        try{
            if (columnAlignments.size() > index){
                Integer temp = columnAlignments.get(index);

                if (temp == null){
                    temp = mbTableCell.CELL_ALIGN_LEFT;
                }

                result = temp;
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "getColumnAlign", ex);
        }

        return result;
    }

    /**
     * Columns are visible unless their entry is explicitly false.
     */
    private boolean isColumnVisible(int index) {
        boolean result = true;

        try{
            if (columnVisibilities.size() > index){
                Boolean temp = columnVisibilities.get(index);

                if (temp == null)
                    temp = true;

                result = temp;
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "isColumnVisible", ex);
        }

        return result;
    }

    // Background einer Zeile setzen
    private void setRowBackground(LinearLayout parent, mbTableRow row, int rowIndex) {
        try{
            // A shown header row always uses the header selector. No colour codes are consulted
            // for it.
            if (rowIndex == 0 && showColumnHeader) {
                parent.setBackgroundResource(R.drawable.control_table_header_selector);
            } else {
                Integer bColor = null;
                Integer bColorPressed = null;

                if (rowBackground != null){
                    bColor = rowBackground;
                }

                if (rowBackgroundPressed != null){
                    bColorPressed = rowBackgroundPressed;
                }

                // A row's own background codes win over the table-level colours. When no colour
                // results, the default row selector drawable is used. The pressed colour may stay
                // null.
                bColor = codeToColor(row.background, bColor);
                bColorPressed = codeToColor(row.backgroundPressed, bColorPressed);

                if (bColor == null){
                    parent.setBackgroundResource(R.drawable.control_table_row_selector);
                } else {
                    Drawable colorDrawable = mbFormBuilder.getStateListDrawable(bColor, bColorPressed);
                    parent.setBackgroundDrawable(colorDrawable);
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "setRowBackground", ex);
        }
    }

    /**
     * Returns standardColor when the code is null or not a recognised HTML colour, so callers can
     * chain fallbacks.
     */
    private Integer codeToColor(String code, Integer standardColor) {
        Integer result = standardColor;

        try{
            if (code != null) {
                if (mbUtilis.isHtmlColor(code)) {
                    result =  mbUtilis.htmlColorToInteger(code);
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "codeToColor", ex);
        }

        return result;
    }

    /**
     * Only sizes from 10 to 48 are accepted. 7- and 8-inch devices get one point less, so 14
     * becomes 13. Values outside that range, or null, give standardSize unchanged.
     */
    private Integer getTextSize(Integer value, Integer standardSize) {
        Integer result = standardSize;

        try {
            if (value != null) {
                if (value >= 10 && value <= 48) {
                    // Bei 8" und 7" Geräten 1 Punkt kleiner machen
                    if (mbApi.isSevenOrEightInchDevice())
                        value -= 1;

                    result = value;
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "getTextSize", ex);
        }

        return result;
    }

    private void sort(mbTableCell column) {
        try{
            if (this.table != null && this.table.rows != null) {
                // Sorting is skipped for tables with two rows or fewer.
                if (this.table.rows.size() > 2) {
                    boolean hasSorted = this.table.sort(column);

                    if (hasSorted) {
                        String content = column.value;

                        if (!mbUtilis.hasContent(content))
                            content = "undefiniert";

                        // The grid is rebuilt only when the table reports that it actually sorted.
                        // The hint then names the column, or "undefiniert" if the header cell is
                        // blank.
                        update();
                        mbApi.showHintMessage("Sortiert nach: " + content);
                    }
                }
            }
        }catch (Exception ex){
            mbApi.logException(getClassName() + "sort", ex);
        }
    }
}
