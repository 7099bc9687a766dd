/*
 * Shows a dialog that loads rows from a CSV table file, lets the user filter them by search terms,
 * and writes the tapped row into a form value file. initLayout builds the views and starts a
 * background loader thread. If a location column is given and GPS is on, the rows are loaded after
 * a single location fix, passing that location to loadFromCSV; otherwise they are loaded straight
 * away. Loaders and searches run off the main thread and return their results through Handlers on
 * the main looper, where showLoadedTable sets loadData, which gates searching. Choosing a row
 * saves its values, asks the main activity to refresh its form and dismisses the dialog.
 */
package alnevia.immo.office.vcl.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Locale;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.network.mbExchangeMessage;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbTableAdapter;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormValueList;

/**
 * Extends mbDialog, whose parentView, panel, headline and buttonClose fields are used here. The
 * constructor only sizes the window; the list, search box and loading all come from initLayout, so
 * nothing is shown until it has run.
 */
public class mbDialogDataSet extends mbDialog {

    /**
     * Background loader started by loadDatabaseEx. closeClick interrupts it only while loadData is
     * still false.
     */
    private Thread thread;
    /**
     * Each search creates a new thread here, and the field keeps only the newest one.
     */
    private Thread searchThread;
    /**
     * The full data set currently loaded. Row 0 serves as the header: it sets the column widths in
     * getListViewWidth and is prepended to search results. It starts empty and is replaced only
     * when a loader succeeds.
     */
    public mbTable table;
    /**
     * CSV source for every loader. loadDataBase checks that it exists, while the location paths
     * pass its path to loadFromCSV directly.
     */
    public File tableFile;
    /**
     * Copied into the form values as formId before saving.
     */
    public  String formId;
    /**
     * Copied into the form values as nodeId; writeDataSetToForm does nothing while it is null.
     */
    public  String formValueId;
    /**
     * Rebuilt by every setTableData call. listViewClick reads rows from it, so a position indexes
     * whichever table is bound, full data or search results.
     */
    public mbTableAdapter adapter;
    /**
     * Main value file. The selected row is merged into it when it exists; otherwise the file is
     * created from the row alone.
     */
    public File formValueFile;
    /**
     * Passed to saveOrUpdateValues on every save. The dialog closes only if that call succeeds as
     * well.
     */
    public File formValueRevisionFile;
    private TextView label;
    private ProgressBar indicator;
    private ListView listview;
    private HorizontalScrollView hScrollView;
    private LinearLayout framePanel;
    private EditText textbox;
    private LinearLayout indicatorPanel;


    private OrientationEventListener orientationListener;
    /**
     * Last orientation seen; orientationChanged resizes only when the display reports a different
     * one.
     */
    private mbDisplayMetrics.mbDisplayOrientation currentOrienatation;
    /**
     * Set only in showLoadedTable. Until then searches are ignored and closeClick may interrupt
     * the loader.
     */
    private boolean loadData = false;

    //Location
    public String columnFilterName;
    /**
     * When non-empty and the GPS provider is on, loadDatabaseEx takes the location path instead of
     * loadDataBase.
     */
    public String locationColumnName;
    /**
     * Together with columnFilterName, a non-null term makes loadDataBase load only the matching
     * rows; either one alone has no effect.
     */
    public String filterTermn;
    /**
     * Set by onGetLocation for any non-null fix, whatever its accuracy.
     */
    public Location currentLocation;
    /**
     * Row tapped last; writeDataSetToForm turns it into form values.
     */
    public mbTableRow selectedRow;
    private LinearLayout panelButtons;
    /**
     * Created in getGeoLocation and null if the location path never ran, so each removeUpdates
     * call checks it first.
     */
    public LocationListener locationListener;
    LocationManager locationManager;
    /**
     * onGetLocation hides it when it is set.
     */
    public ProgressDialog locationDialog;
    /**
     * Stays null unless the GPS provider was enabled when initLayout ran.
     */
    private  mbDialogButton gpsSkipButton = null;
    /**
     * Set once a non-null location arrives; onUnknownLocation then skips its first removeUpdates
     * call.
     */
    public boolean locationDetect;
    public int locationTimeout = 30;


    // Constructor -------------------------------------------------------
    public mbDialogDataSet(Context context, String locationColumnName, String columnFilterName, String filterTermn) {
        // The three-argument form sets both filter values; the shorter forms pass null, which
        // makes loadDataBase read the whole CSV. With a null location column the GPS path is also
        // skipped.
        super(context);
        try {
            currentOrienatation = mbApi.getDisplayMetrics().getOrientation();
            table = new mbTable();
            this.locationColumnName = locationColumnName;
            this.columnFilterName = columnFilterName;
            this.filterTermn = filterTermn;
            // Sets the window width now. getDialogWidth later compares this width with the total
            // column width.
            resizeDialogWidth();
        }
        catch (Exception e) {
            // Exceptions are only logged, so the dialog still exists with whatever fields were set
            // before the failure.
            mbApi.logException(getClassName() + "constructor", e);
        }
    }
    public mbDialogDataSet(Context context, String locationColumnName) {
        // Null filter values mean loadDataBase reads every row.
        this(context, locationColumnName, null, null);
    }
    public mbDialogDataSet(Context context) {
        // A null location column keeps loadDatabaseEx off the GPS path.
        this(context, null);
    }


    // Internal Methods --------------------------------------------------
    private void resizeDialogWidth() {
        // Phones get 98% of the screen width and tablets 90%. The checks run one after the other,
        // and if neither holds the window width is left as it is.
        try {
            if( mbApi.isPhone() )
                dialogWidthInPercent(0.98f);
            if( mbApi.isTablet() )
                dialogWidthInPercent(0.9f);
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "resizeDialogWidth", e);
        }
    }
    private  void dialogWidthInPercent(float value){
        try {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            if( displayMetrics != null ) {
                Window window = getWindow();
                if( window != null ) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // For example, a 1080-wide phone gets round(1080 * 0.98) = round(1058.4) =
                    // 1058, and a 1200-wide tablet gets 1080.
                    params.width = Math.round(displayMetrics.getResolutionWidth() * value);
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);
                    // Keeps the soft keyboard hidden when the dialog opens, even though it
                    // contains a text box.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    // The dialog's root panel is stretched to the new window width so its children
                    // fill the resized window.
                    ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    parentView.setLayoutParams(layoutParams);
                }

            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "dialogWidthInPercent", e);
        }
    }
    /**
     * Returns the width last stored in the window attributes, as set by dialogWidthInPercent, or 0
     * when there is no window or no attributes.
     */
    private int getDialogWidth() {
        int width = 0;
        try {
            Window window = getWindow();
            if( window != null ) {
                WindowManager.LayoutParams params = window.getAttributes();
                if( params != null ) {
                    width = params.width;

                    mbApi.logMessage(getClassName() + "getDialogWidth", String.valueOf(width));
                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "getDialogWidth", e);
        }
        return width;
    }
    /**
     * The angle argument is not used. Only the orientation reported by mbApi is compared, so the
     * frequent sensor callbacks resize the window only when that value actually changes.
     */
    public void orientationChanged( int orientation){
        try {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            if( displayMetrics != null ) {
                if( displayMetrics.getOrientation() != currentOrienatation ) {
                    currentOrienatation = displayMetrics.getOrientation();
                    resizeDialogWidth();
                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "orientationChanged", e);
        }
    }
    /**
     * Prefix for log tags, ending in a dot; it falls back to an empty string if the lookup fails.
     */
    private String getClassName(){
        String className = "";
        try {
            className = this.getClass().getSimpleName() + ".";
        }
        catch (Exception e){
            mbApi.logException("mbDialogCalendar.getClassName", e);
        }
        return className;
    }


    // Public Methods ----------------------------------------------------
    public void initLayout() {
        // Meant to run once after construction. It adds views top to bottom into parentView and
        // then starts loading. The order matters: resizeControls and setTableData need listview,
        // label and indicatorPanel to exist, and loadDatabaseEx posts updates to those views.
        try {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            mbFormBuilder vcl = new mbFormBuilder(mbApp.getActiveView());
            LinearLayout screenPanel = parentView;

            Integer formHeadlineColor = mbUtilis.htmlColorToInteger("#10AFBC");

            parentView.setPadding(0, 0, 0, 0);


            // Fills the panel field inherited from mbDialog; every other section is added into it
            // or into framePanel.
            panel = vcl.createPanel(screenPanel, LinearLayout.VERTICAL);
            vcl.setControlWidth(panel, LinearLayout.LayoutParams.MATCH_PARENT);


            // Headline
            headline = vcl.createHeadline(panel, "Eintrag auswählen");
            headline.line.setBackgroundColor(formHeadlineColor);
            headline.caption.setPadding(
                    vcl.pixelToDot(20, displayMetrics)
                    , vcl.pixelToDot(10, displayMetrics)
                    , vcl.pixelToDot(20, displayMetrics)
                    , vcl.pixelToDot(10, displayMetrics));
            headline.caption.setTextColor(formHeadlineColor);

            Typeface face = Typeface.DEFAULT;
            headline.caption.setTypeface(face);

            vcl.setControlHeight(headline.line, vcl.pixelToDot(2, displayMetrics));

            // Frame Panel
            framePanel = vcl.createPanel(panel, LinearLayout.VERTICAL);
            framePanel.setGravity(Gravity.LEFT);
            if( mbApi.isTablet() )
                framePanel.setPadding(vcl.pixelToDot(25, displayMetrics), vcl.pixelToDot(10, displayMetrics), vcl.pixelToDot(25, displayMetrics), vcl.pixelToDot(20, displayMetrics));
            else
                framePanel.setPadding(vcl.pixelToDot(15, displayMetrics), vcl.pixelToDot(10, displayMetrics), vcl.pixelToDot(15, displayMetrics), vcl.pixelToDot(10, displayMetrics));


            // Search starts only from the keyboard action, not on each keystroke.
            textbox = vcl.createTextbox(framePanel, "");
            textbox.setHint("Suche...");
            textbox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            textbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Android passes IME_NULL for an Enter key press, so both the search action
                    // and Enter start a search.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_NULL) {
                        searchInItems();
                        return true;
                    }
                    return false;
                }
            });
            vcl.setControlWidth(textbox, LinearLayout.LayoutParams.MATCH_PARENT);


            // Separator
            LinearLayout separator = vcl.createPanel(framePanel, LinearLayout.HORIZONTAL);
            separator.setPadding(0, 0, 0, vcl.pixelToDot(10, displayMetrics));

            // The spinner and label sit in indicatorPanel, which shows in place of the list while
            // loading and for messages.
            indicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            indicatorPanel = vcl.createPanel(framePanel, LinearLayout.VERTICAL);
            indicatorPanel.addView(indicator);
            indicatorPanel.setPadding(0, vcl.pixelToDot(25, displayMetrics), 0, 0);


            // Label
            label = vcl.createLabel(indicatorPanel, "Label");
            label.setTextColor(Color.BLACK);
            label.setTextSize(15);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, vcl.pixelToDot(15, displayMetrics), 0, 0);


            // HScrollView
            hScrollView = new HorizontalScrollView(getContext());
            hScrollView.setVisibility(View.GONE);
            hScrollView.setMinimumWidth(300);
            hScrollView.setMinimumHeight(200);
            hScrollView.setFillViewport(true);
            framePanel.addView(hScrollView);


            // Listview
            listview = new ListView(getContext());
            listview.setVisibility(View.GONE);
            listview.setMinimumWidth(300);
            listview.setMinimumHeight(200);
            listview.setDivider(new ColorDrawable(mbUtilis.htmlColorToInteger("#E2E2E2")));
            listview.setDividerHeight(1);
            listview.setSelector(R.drawable.listview_selector_dataset);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Passes the adapter position on; listViewClick ignores position 0.
                    listViewClick(i);
                }
            });
            hScrollView.addView(listview);


            // First Divider
            LinearLayout dividerA = vcl.createPanel(panel, LinearLayout.HORIZONTAL);
            dividerA.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
            vcl.setControlHeight(dividerA, 1);

            // Panel Buttons
            panelButtons = vcl.createPanel(panel, LinearLayout.HORIZONTAL);
            vcl.setControlWidth(panelButtons, LinearLayout.LayoutParams.MATCH_PARENT);
            panelButtons.setGravity(Gravity.FILL_VERTICAL);
            panelButtons.setPadding(0, 0, 0, 0);


            // Button Close
            buttonClose = new mbDialogButton(getContext());
            buttonClose.setText("Schließen");
            buttonClose.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            buttonClose.setGravity(Gravity.FILL_VERTICAL);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeClick();
                }
            });

            // Button GPS Skip
            try {
                locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                // The skip button depends only on the GPS provider being on at this moment, not on
                // locationColumnName.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsSkipButton = new mbDialogButton(getContext());
                    gpsSkipButton.setText("Ohne GPS fortfahren");
                    gpsSkipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            skipGPSDetermination();
                        }
                    });
                    panelButtons.addView(gpsSkipButton);
                }
            }
            catch (Exception e) {
            }
            
            panelButtons.addView(buttonClose);

            // At this point table is still empty, so getListViewWidth returns MATCH_PARENT.
            resizeControls();
            // Binds the empty table so an adapter exists before any data arrives.
            setTableData(table);

            // Starts the background load. Its results reach the views only through posts to the
            // main looper.
            loadDatabaseEx();
            
            // Only tablets follow rotation. Phones keep the width set in the constructor. The
            // listener is disabled again in closeClick and before dismiss in writeDataSetToForm.
            if( mbApi.isTablet() ) {
                orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        orientationChanged(orientation);
                    }
                };
                orientationListener.enable();
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "initLayout", e);
        }
    }
    /**
     * Hides the keyboard, then requires at least 3 characters after trimming. For example, "  ab "
     * trims to "ab", length 2, so only the hint is shown, while "Haus" starts a search. Empty
     * input rebinds the full table but still shows the hint with the list hidden.
     */
    public void searchInItems() {
        try {
            if( textbox != null ) {
                keyboardHide(textbox);

                String value = textbox.getText().toString();

                if( mbUtilis.hasContent(value) ) {
                    value = value.trim();
                    if( value.length() >= 3 )
                        searchForResults(value);
                    else
                        showListviewOrMessage(false, "Gib min. 3 Zeichen ein!", false);
                } else {
                    // Rebinding the full table means the next showListviewOrMessage(true, ...)
                    // shows every row again instead of old results.
                    setTableData(table);

                    showListviewOrMessage(false, "Gib min. 3 Zeichen ein!", false);
                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "searchInItems", e);
        }
    }
    private void searchForResults( final String searchText ) {
        try {
            // Does nothing, not even a message, before loadData is set. The text box is disabled
            // so it cannot start a second search until showTableResults enables it again.
            if( mbUtilis.hasContent(searchText) && loadData ) {
                textbox.setEnabled(false);

                showListviewOrMessage(false, "Suche...", true);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            searchForResultsEx( searchText );
                        }
                        catch (Exception e){
                            mbApi.logException(getClassName() + "searchForResults", e);
                        }
                    }
                };
                searchThread = new Thread(runnable);
                // Low priority so the search yields to the UI thread. It is not a daemon, so it
                // keeps running if the dialog closes.
                searchThread.setPriority(Thread.MIN_PRIORITY);
                searchThread.setDaemon(false);
                searchThread.start();
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "searchForResults", e);
        }
    }
    /**
     * Runs on the search thread. It reads the field table and builds a new mbTable of matching
     * rows, and only the posted showTableResults changes what is shown.
     */
    private void searchForResultsEx( String searchText ) {
        try {
            if( loadData ) {
                final mbTable results = new mbTable();

                if( mbUtilis.hasContent(searchText) ) {
                    // Terms are split on single spaces and lower-cased with the German locale. Two
                    // spaces in a row produce an empty term, which stringSearch skips and which
                    // counts as found.
                    String terms[] = searchText.split(" ");
                    for (int i = 0; i < terms.length; i++) {
                        terms[i] = terms[i].trim().toLowerCase(Locale.GERMAN);
                    }

                    if (table != null && table.rows != null) {
                        if (table.rows.size() > 1) {
                            // Row 0 is the header row and is skipped
                            for (int i = 1; i < table.rows.size(); i++) {

                                mbTableRow row = table.rows.get(i);
                                if (row != null && row.cells != null) {

                                    mbStringList stringList = new mbStringList();

                                    for (int j = 0; j < row.cells.size(); j++) {
                                        mbTableCell cell = row.cells.get(j);
                                        if (cell != null && cell.isVisible()) {
                                            if (mbUtilis.isEqual(cell.type, "String")) {

                                                // Results from every visible String-typed cell are
                                                // pooled per row, so different terms may be found in
                                                // different cells of the same row.
                                                mbStringList cellList = mbUtilis.stringSearch(terms, cell.value);
                                                if (cellList != null) {
                                                    stringList.addAll(cellList);
                                                }
                                            }
                                        }
                                    }

                                    // A row matches only if every search term was found in it
                                    int foundCount = 0;
                                    for (int j = 0; j < terms.length; j++) {
                                        // For example, with terms "haus" and "berlin", if
                                        // isRowInList finds only "haus", then foundCount is 1,
                                        // which is below 2, and the row is dropped.
                                        if (stringList.isRowInList(terms[j]) > -1 || mbUtilis.hasContent(terms[j]) == false) {
                                            foundCount++;
                                        }
                                    }
                                    // foundCount cannot exceed terms.length, so this test passes
                                    // only when every term counted.
                                    if (foundCount >= terms.length)
                                        results.rows.add(row);
                                }
                            }
                        }
                    }
                }

                // showTableResults touches views, so it is posted to the main looper. The post
                // also happens when there are no terms, which yields an empty result.
                Handler handler = new Handler(getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showTableResults(results);
                        }
                        catch (Exception e){
                            mbApi.logException(getClassName() + "searchForResultsEx", e);
                        }
                    }
                });
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "searchForResultsEx", e);
        }
    }
    /**
     * The parameter hides the field, so this.table is the full data set. The header from the full
     * data is prepended only when there are hits. For example, 3 hits bind 4 rows, and position 0
     * is the header that listViewClick skips. With no hits, the empty table is bound behind the
     * message.
     */
    private void showTableResults(mbTable table) {
        try {
            textbox.setEnabled(true);

            if( table != null ) {
                if (table.rows.size() > 0) {
                    showListviewOrMessage(true, null, false);

                    if (this.table.rows.size() > 0)
                        table.rows.add(0, this.table.rows.get(0));
                } else {
                    showListviewOrMessage(false, "Keine Ergebnisse gefunden.", false);
                }

                // setTableData sizes the columns from the field table's header, so results keep
                // the same column width as the full data.
                setTableData(table);
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "searchForResultsEx", e);
        }
    }

    /**
     * Uses the view's window token; a null view or a missing input service does nothing.
     */
    public void keyboardHide(View view) {
        if( view != null ) {
            try {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if( inputMethodManager != null )
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            catch (Exception e) {
                mbApi.logException(getClassName() + "keyboardHide", e);
            }
        }
    }
    /**
     * Runs on the main thread after each successful load. It is the only place loadData becomes
     * true, which enables search.
     */
    public void showLoadedTable() {
        try {
            if( table != null ) {
                loadData = true;
                setTableData(table);
                showListviewOrMessage(true, null, false);
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "showLoadedTable", e);
        }
    }
    /**
     * The scroll view, list and indicator panel share one height, so the dialog keeps its height
     * when it switches between the list and a message.
     */
    public void resizeControls() {
        try {
            int listviewHeight = getListViewHeight();
            int listviewWidth = getListViewWidth();

            mbFormBuilder.setControlWidth(label, LinearLayout.LayoutParams.MATCH_PARENT);
            mbFormBuilder.setControlWidth(hScrollView, LinearLayout.LayoutParams.MATCH_PARENT);
            mbFormBuilder.setControlWidth(listview, listviewWidth);
            mbFormBuilder.setControlWidth(indicatorPanel, LinearLayout.LayoutParams.MATCH_PARENT);

            mbFormBuilder.setControlHeight(hScrollView, listviewHeight);
            mbFormBuilder.setControlHeight(listview, listviewHeight);
            mbFormBuilder.setControlHeight(indicatorPanel, listviewHeight);
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "resizeControls", e);
        }
    }
    /**
     * Sums the widths of the visible cells in the field table's header row. A cell with a size
     * adds pixelToDot(size) plus pixelToDot(10) twice; a cell without one adds pixelToDot(130).
     * For example, cells converting to 200 with a border of 10 and one unsized cell converting to
     * 260 give 200 + 20 + 260 = 480. Against a dialog width of 1058 the width stays MATCH_PARENT,
     * and against 400 it becomes 480.
     */
    public int getListViewWidth() {
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        try {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();

            if( table != null && table.rows != null && table.rows.size() > 0 ) {
                mbTableRow row = table.rows.get(0);
                if( row != null && row.cells != null ) {

                    int dotBorder = mbFormBuilder.pixelToDot(10, displayMetrics);
                    int cellsWidth = 0;

                    for( int i = 0; i < row.cells.size(); i++ ) {

                        mbTableCell cell = row.cells.get(i);
                        if( cell != null && cell.isVisible() ) {
                            if( cell.size != null ) {
                                int dotWidth = mbFormBuilder.pixelToDot(cell.size, displayMetrics); dotWidth = dotWidth + (dotBorder * 2);
                                cellsWidth = cellsWidth + dotWidth;
                            }
                            else {
                                int dotWidth = mbFormBuilder.pixelToDot(130, displayMetrics);
                                cellsWidth = cellsWidth + dotWidth;
                            }
                        }
                    }

                    if( cellsWidth > getDialogWidth() )
                        width = cellsWidth;

                    // Ensures a header with no visible cells never yields a width of 0, which
                    // could happen if getDialogWidth returned a negative value.
                    if( cellsWidth == 0 )
                        width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "getListViewWidth", e);
        }
        return width;
    }
    /**
     * The default is 380 converted by pixelToDot. Phones instead use 53% of the screen height, for
     * example round(1920 * 0.53) = round(1017.6) = 1018. If anything throws before the final
     * assignment, the raw 380 is returned.
     */
    public int getListViewHeight(){
        int height = 380;
        try {
            float dotHeight = 380;
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            dotHeight = mbFormBuilder.pixelToDot(380, displayMetrics);
            if( mbApi.isPhone() ){
                float phoneHeight = displayMetrics.getResolutionHeight() * 0.53f;
                dotHeight = Math.round(phoneHeight);
            }
            height = Math.round(dotHeight);
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "getListViewHeight", e);
        }
        return height;
    }
    public void listViewClick( int position ) {
        try {
            if( adapter != null ) {
                // Position 0 is the header row
                if( position > 0 ) {
                    Object item = adapter.getItem(position);
                    // The row comes from the adapter's current table, so taps on search results
                    // select the matching result row, not the row at the same index in the full
                    // data.
                    if (item != null && item instanceof mbTableRow) {
                        mbTableRow row = (mbTableRow) item;
                        // Rows without cells are ignored, and the dialog stays open.
                        if (row.cells != null && row.cells.size() > 0) {
                            selectedRow = row;
                            writeDataSetToForm();
                        }
                    }
                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "listViewClick", e);
        }
    }
    public void writeDataSetToForm() {
        try {
            // Nothing happens unless a row was selected and both formValueFile and formValueId are
            // set. The dialog closes only when both the main save and the revision save succeed.
            // Otherwise it stays open without a message.
            if (selectedRow != null && formValueFile != null && formValueId != null) {
                mbFormValueList values = selectedRow.toFormValues();
                if (values != null) {
                    values.nodeId = formValueId;
                    values.formId = formId;

                    //Check and Save Values in FormSaveFile
                    if (formValueFile.exists()) {
                        mbFormValueList oldValues = mbFormValueList.loadFromFile(formValueFile);
                        if (oldValues != null) {
                            // The new values are marked "Update" before they are merged into the
                            // existing list, and the revision file receives the same marked
                            // values.
                            values.setActionStates("Update");
                            oldValues.update(values);
                            boolean saveSucess = oldValues.saveToFile(formValueFile);

                            boolean saveRevision = mbFormValueList.saveOrUpdateValues(formValueRevisionFile, values);
                            if (saveSucess && saveRevision) {
                                mbApi.logMessage(getClassName() + "writeDataSetToForm", "DataSet updated and write to: " + formValueFile.getAbsolutePath());
                                refreshMainForm();
                                // Stops resize callbacks before the dialog goes away.
                                if( orientationListener != null )
                                    orientationListener.disable();
                                dismiss();
                            }
                        }
                    } else {
                        // Without a prior file, the selected row's values become the whole file.
                        boolean saveSucess = values.saveToFile(formValueFile);

                        boolean saveRevision = mbFormValueList.saveOrUpdateValues(formValueRevisionFile, values);
                        if (saveSucess && saveRevision) {
                            mbApi.logMessage(getClassName() + "writeDataSetToForm", "New DataSet write to: " + formValueFile.getAbsolutePath());

                            refreshMainForm();
                            if( orientationListener != null )
                                orientationListener.disable();
                            dismiss();
                        }
                    }
                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "writeDataSetToForm", e);
        }
    }
    /**
     * Tells the main activity to reload its form so the values just written are shown.
     */
    private void refreshMainForm() {
        try {
            sendMessage(mbExchangeClient.ExChangeState.REFRESH_FORM, "Refresh_Form");
        }
        catch (Exception e) {
            mbApi.logException(getClassName() + "refreshMainForm", e);
        }
    }
    private void sendMessage(mbExchangeClient.ExChangeState state, String msg) {
        // The message is delivered only when the active view is an mbMainActivity with a handler;
        // otherwise it is dropped without any log. It is handled on the thread that owns that
        // handler.
        if( state != null ){
            try {
                mbExchangeMessage exChangeMessage = null;
                Activity activity = mbApp.getActiveView();
                if( activity != null ){
                    Handler handler = null;
                    if( activity instanceof mbMainActivity ) {
                        mbMainActivity mainActivity = (mbMainActivity) activity;
                        handler = mainActivity.getHandler();
                    }

                    if( handler != null ){
                        exChangeMessage = new mbExchangeMessage();
                        exChangeMessage.state = state;
                        exChangeMessage.text = msg;

                        final Message handlerMsg = handler.obtainMessage();
                        handlerMsg.obj = exChangeMessage;
                        handler.sendMessage(handlerMsg);
                    }
                }
            }
            catch (Exception e) {
                mbApi.logException(getClassName() + "sendMessage", e);
            }
        }
    }

    public void setTableData( mbTable mbTable ) {
        try {
            // Each call creates a fresh adapter and re-sizes the controls. A null table, or a call
            // before initLayout has created the list, is ignored.
            if( mbTable != null ) {
                if (listview != null) {

                    adapter = new mbTableAdapter();
                    adapter.table = mbTable;
                    listview.setAdapter(adapter);

                    resizeControls();
                }
            }
        }
        catch (Exception e) {
            mbApi.logException( getClassName() + "setTableData", e );
        }
    }

    private void loadDatabaseEx() {
        try {
            Context applicationContext = mbApp.getContext();

            final boolean gpsEnabled;
            // The path is chosen on the caller's thread. GPS is used only with an application
            // context, a non-empty location column, and the GPS provider on at this moment.
            if( applicationContext != null && locationColumnName != null && locationColumnName.length() > 0 ) {
                locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } else {
                gpsEnabled = false;
            }


            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!gpsEnabled) {
                        // The worker thread cannot touch views, so the loading message is posted
                        // to the main looper.
                        postListviewOrMessage(false, "Daten werden eingelesen ...", true);

                        //Load Data
                        boolean loadCompleted = loadDataBase();

                        //Show Data or Message
                        Handler handler = new Handler(getContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success shows the list and enables search; failure leaves the
                                // indicator panel up with an error and search stays disabled.
                                if (loadCompleted) {
                                    showLoadedTable();
                                } else {
                                    showListviewOrMessage(false, "Die Daten konnten nicht eingelesen werden.", false);
                                }
                            }
                        });
                    } else {
                        postListviewOrMessage(false, "Daten werden eingelesen ...", true);
                        // getGeoLocation runs on this worker thread, but its result comes back
                        // through the listener on the main looper.
                        getGeoLocation();
                    }
                }
            };
            thread = new Thread(runnable);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(false);
            thread.start();
        }
        catch ( Exception e ){
            mbApi.logException(getClassName() + "loadDatabaseEx", e);
        }
    }
    private void clearData(){
        try {
            // Empties the rows in place, keeping the same table object.
            if (table != null && table.rows != null) {
                mbApi.logMessage("mbDialogDataSet.clearData", "Table cleared.");
                table.rows.clear();
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "clearData", e);
        }
    }
    private boolean loadDataBase() {
        boolean complete = false;
        try {
            // Returns false when the file is missing or loadFromCSV returns null. In both cases
            // table keeps its previous content.
            if( tableFile != null && tableFile.exists() ) {

                // Both filter fields must be non-null for a filtered load; if either is missing,
                // every row is read.
                if( filterTermn != null && columnFilterName != null ) {
                    mbTable filterTable = mbTable.loadFromCSV(tableFile.getAbsolutePath(), columnFilterName, filterTermn);
                    if (filterTable != null) {
                        table = filterTable;
                        complete = true;
                    }
                }
                else {
                    mbTable loadTable = mbTable.loadFromCSV( tableFile.getAbsolutePath(), null );
                    if( loadTable != null ) {
                        table = loadTable;
                        complete = true;
                    }

                }
            }
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "loadDataBase", e);
        }
        return complete;
    }
    public void showListviewOrMessage( boolean showListview, String msg, boolean showProgress ) {
        try {
            // Must run on the main thread. The list and the indicator panel are shown one at a
            // time, the spinner is set separately, and a null message keeps the label's previous
            // text.
            if( showListview ){
                indicatorPanel.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                hScrollView.setVisibility(View.VISIBLE);
            }
            else {
                indicatorPanel.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                hScrollView.setVisibility(View.GONE);
            }

            if( showProgress )
                indicator.setVisibility(View.VISIBLE);
            else
                indicator.setVisibility(View.GONE);

            if( msg != null )
                label.setText(msg);
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "showListviewOrMessage", e);
        }
    }


    private void postListviewOrMessage(final boolean showListview, final String msg, final boolean showProgress) {
        // Lets worker threads change the display by running showListviewOrMessage on the main
        // looper.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showListviewOrMessage(showListview, msg, showProgress);
            }
        });
    }

    public void closeClick() {
        try {
            // The loader thread is interrupted only while loading is still in progress. After
            // showLoadedTable has set loadData, closing just disables the listeners and dismisses.
            if( !loadData && thread != null )
                thread.interrupt();

            // Drops any pending single location update so onGetLocation does not run after the
            // dialog is closed.
            if( locationManager != null && locationListener != null )
                locationManager.removeUpdates(locationListener);

            if( orientationListener != null )
                orientationListener.disable();

            dismiss();
        }
        catch (Exception e){
            mbApi.logException(getClassName() + "closeClick", e);
        }
    }

    public void skipGPSDetermination(){
        // Loads the table without location, the same as an unusable fix.
        onUnknownLocation();
    }

    // Location Detection
    private void getGeoLocation() {
        // Runs on the loader thread. It asks for a fine, cost-allowed fix without altitude.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setCostAllowed(true);

        // Posted because this method runs on a worker thread.
        postListviewOrMessage(false, "GPS-Position wird ermittelt ...", true);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onGetLocation( location );
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        Looper.prepare();

        // If neither location permission is granted, no request is made and the GPS message stays
        // up. The skip button, if present, is then the way to load the data.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for one fix only; the callback runs on the main looper, so onGetLocation can update
        // views directly.
        locationManager.requestSingleUpdate(criteria, locationListener, getContext().getMainLooper());
    }
    public void onGetLocation( Location location ) {


        // Runs on the main thread. A null location only changes the message and loads nothing.
        showListviewOrMessage(false, "Daten werden eingelesen...", true);


        if( location != null ) {
            try {
                if( locationDialog != null ){
                    locationDialog.hide();
                }
                currentLocation = location;
                locationDetect = true;
                locationManager.removeUpdates(locationListener);

                // Location accuracy is a radius in meters. For example, a fix accurate to 35 m
                // loads the table with the location passed in, while 250 m loads it without
                // location.
                if( location.getAccuracy() < 200) {
                    // Load Database with Location Search
                    mbTable locationTable = mbTable.loadFromCSV(tableFile.getAbsolutePath(), location, locationColumnName, null, null);
                    if (locationTable != null) {
                        this.table = locationTable;

                        headline.caption.setText("Eintrag auswählen (nach Entfernung sortiert)");
                        showLoadedTable();
                        locationManager.removeUpdates(locationListener);

                        // Once a table is shown, the skip button no longer applies and is removed.
                        if( gpsSkipButton != null )
                            panelButtons.removeView(gpsSkipButton);
                    }
                }
                else {
                    // Load Database without Location
                    mbTable loadTable = mbTable.loadFromCSV(tableFile.getAbsolutePath(), null, locationColumnName, null, null);
                    if( loadTable != null ) {
                        this.table = loadTable;

                        headline.caption.setText("Eintrag auswählen");
                        showLoadedTable();
                        locationManager.removeUpdates(locationListener);

                        if( gpsSkipButton != null )
                            panelButtons.removeView(gpsSkipButton);
                    }
                }

            }
            catch (Exception e) {
                // Any load failure leaves the indicator panel showing the error, and loadData
                // stays as it was.
                mbApi.logException(getClassName() + "onGetLocation", e);

                // Show Error Message Table not load!
                showListviewOrMessage(false, "Die Daten konnten nicht eingelesen werden.", false);
            }
        }
    }
    public void onUnknownLocation(){
        try {
            // The first removal is needed only while no location has arrived yet, because
            // onGetLocation already removed the updates once a fix came in.
            if( !locationDetect && locationListener != null ) {
                locationManager.removeUpdates(locationListener);
            }

            // Loads without location. A null tableFile throws here and ends in the catch, which
            // shows the load error.
            mbTable loadTable = mbTable.loadFromCSV(tableFile.getAbsolutePath(), null, locationColumnName, null, null);
            if( loadTable != null ) {
                this.table = loadTable;

                headline.caption.setText("Eintrag auswählen");
                showLoadedTable();
                if( locationListener != null )
                    locationManager.removeUpdates(locationListener);

                if( gpsSkipButton != null )
                    panelButtons.removeView(gpsSkipButton);
            }

        }
        catch (Exception e){
            mbApi.logException(getClassName() + "onUnknownLocation", e);

            // Show Error Message Table not load!
            showListviewOrMessage(false, "Die Daten konnten nicht eingelesen werden.", false);
        }
    }
}
