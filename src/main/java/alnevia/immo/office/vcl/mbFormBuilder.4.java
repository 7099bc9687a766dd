package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import alnevia.immo.office.NEW.ui.form.IMOFixedHeaderTable;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbToolbar;
import alnevia.immo.office.vcl.controls.mbIconList;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.controls.mbScrollViewHorizontal;
import alnevia.immo.office.vcl.controls.mbTableGrid;
import alnevia.immo.office.vcl.controls.mbTableGridRow;

/**
 * Builds Android views for a form from mbFormControl definitions and reads the entered values back
 * out of them. It keeps the built grids and toolbar buttons in lists so they can be found again
 * later.
 */
public class mbFormBuilder {

    public mbIconList icons;

    private mbForm pForm;
    private Activity activity;
    private boolean showInDialog;
    private String formId;
    private String formValueId;
    private File imageDir;
    private boolean isFormLocked;
    private mbFormControlEvents events;
    private ArrayList<mbTableGrid> grids;

    public ArrayList<IMOFixedHeaderTable> fixedTableHeaders = new ArrayList<>();

    private ArrayList<View> buttonList; //list of all toolbarbuttons

    /**
     * Walks the view tree depth-first and adds one entry per identified control to valueList. It
     * only descends into LinearLayout and ScrollView, so children of any other container type are
     * never visited. Any exception ends the whole walk in the catch below; values added before
     * that point stay in the list.
     */
    public void getFormValues(mbFormValueList valueList, View layer) {
        try {
            if (layer != null && valueList != null) {
                if (layer instanceof LinearLayout || layer instanceof ScrollView) {
                    ViewGroup panel = (ViewGroup) layer;

                    for (int i = 0; i < panel.getChildCount(); i++) {
                        View ctrl = panel.getChildAt(i);

                        // A nested panel is searched recursively before its later siblings, so
                        // values come out in on-screen tree order.
                        if ((ctrl instanceof LinearLayout) || (ctrl instanceof ScrollView)) {
                            getFormValues(valueList, ctrl);
                        } else {
                            mbFormControl control = getControlData(ctrl);

                            if (control != null) {
                                // Views without control data or without an id are layout only and
                                // produce no value.
                                if (mbUtilis.hasContent(control.id)) {
                                    //get the correct datavalue

                                    if (ctrl instanceof EditText) {
                                        EditText textbox = (EditText) ctrl;

                                        String value = textbox.getText().toString();
                                        String type = "String"; //default is StringField

                                        if (value == null) {
                                            value = "";
                                        }
                                        //Currency support
                                        if (mbUtilis.isEqual(control.type, "TextboxCurrency")) {
                                            if (mbUtilis.hasContent(value)) {
                                                // Input is read in German notation: spaces, the euro
                                                // sign and dots are dropped as grouping characters,
                                                // and only a comma marks decimals. "1.234,50 €"
                                                // becomes "1234.50".
                                                String calcValue = value.replace(" ", "");
                                                calcValue = calcValue.replace("€", "");
                                                calcValue = calcValue.replace(".", "");
                                                calcValue = calcValue.replace(",", ".");

                                                // A text that still doesn't parse throws
                                                // NumberFormatException here, which aborts the
                                                // collection of all remaining controls.
                                                Double number = Double.valueOf(calcValue);

                                                // The formatted value always has four decimals, e.g.
                                                // 1234.5 gives "1234.5000". DecimalFormat uses the
                                                // default locale, so the next line turns a comma
                                                // separator back into a dot.
                                                DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                                                value = decimalFormat.format(number);
                                                value = value.replace(",", ".");

                                                mbApi.logMessage("GetFormValues.Currency", value);
                                            }
                                            type = "Currency";
                                        }

                                        //NumericField support
                                        if (mbUtilis.isEqual(control.type, "TextboxNumeric")) {
                                            if (mbUtilis.hasContent(value)) {
                                                String calcValue = value.replace(" ", "");
                                                // Same normalisation as the currency case, without
                                                // removing a currency sign. "12.345,6" gives
                                                // "12345.6000".
                                                calcValue = calcValue.replace(".", "");
                                                calcValue = calcValue.replace(",", ".");

                                                Double number = Double.valueOf(calcValue);

                                                DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                                                value = decimalFormat.format(number);
                                                value = value.replace(",", ".");

                                                mbApi.logMessage("GetFormValues.Numeric", value);
                                            }
                                            type = "Double";
                                        }

                                        //TimeField support
                                        if (mbUtilis.isEqual(control.type, "Time")) {
                                            // Only a five-character "HH:mm" value is expanded,
                                            // e.g. "08:30" becomes "1900-01-01T08:30:00". Any
                                            // other length is stored unchanged.
                                            if (mbUtilis.hasContent(value) && value.length() == 5) {
                                                value = "1900-01-01T" + value + ":00";
                                            }
                                            type = "Time";
                                        }

                                        //DateField support
                                        if (mbUtilis.isEqual(control.type, "Date")) {
                                            //converts the local date string into a date value
                                            if (mbUtilis.hasContent(value)) {
                                                // If the local date text can't be parsed, or the
                                                // converted string is empty, the raw text is kept as
                                                // the value.
                                                Date date = mbUtilis.formDateStringToDate(value);
                                                if (date != null) {
                                                    String tmp = mbUtilis.getMsStringDate(date);
                                                    if (mbUtilis.hasContent(tmp)) {
                                                        value = tmp;
                                                    }
                                                }
                                            }
                                            type = "Date";
                                        }

                                        //add a new value to the list
                                        valueList.addValue(control.id, value, type, control);
                                    }

                                    // mbKeyValueBox is tested first, so that branch is taken even
                                    // if the box also counts as a Spinner.
                                    if (ctrl instanceof Spinner || ctrl instanceof mbKeyValueBox) {
                                        if (ctrl instanceof mbKeyValueBox) {
                                            mbKeyValueBox objectBox = (mbKeyValueBox) ctrl;
                                            mbKeyValue objectValue = objectBox.getSelectedValue();

                                            // No selection adds nothing for this control.
                                            if (objectValue != null) {
                                                // In a dialog the whole key/value object is stored;
                                                // otherwise only its key string is stored.
                                                if (showInDialog) {
                                                    //write the key/value object
                                                    valueList.addValue(control.id, objectValue, "Key", control);
                                                } else {
                                                    //write only the key
                                                    valueList.addValue(control.id, objectValue.pKey, "Key", control);
                                                }
                                            }
                                        } else {
                                            Spinner listbox = (Spinner) ctrl;
                                            // The selected item must be a String or the cast
                                            // throws and stops the walk. With no selection the
                                            // value is null.
                                            String value = (String) listbox.getSelectedItem();
                                            valueList.addValue(control.id, value, "String", control);
                                        }
                                    }

                                    if (ctrl instanceof DatePicker) {
                                        DatePicker picker = (DatePicker) ctrl;
                                        // DatePicker months are zero-based
                                        int month = picker.getMonth() + 1;
                                        int year = picker.getYear();
                                        int day = picker.getDayOfMonth();

                                        //write the datevalue as String
                                        String value = new String(day + "." + month + "." + year);

                                        //add a new value to the list
                                        valueList.addValue(control.id, value, "Date", control);
                                    }

                                    if (ctrl instanceof CheckBox) {
                                        CheckBox cb = (CheckBox) ctrl;
                                        valueList.addValue(control.id, cb.isChecked(), "Boolean", control);
                                    }

                                    if (ctrl instanceof RadioButton) {
                                        RadioButton rbb = (RadioButton) ctrl;
                                        // Every radio button reports under its control id. A
                                        // checked one stores its own control.value and an
                                        // unchecked one stores null, so consumers must tell the
                                        // two apart.
                                        if (rbb.isChecked()) {
                                            valueList.addValue(control.id, control.value, "String", control);
                                        } else {
                                            valueList.addValue(control.id, null, "String", control);
                                        }
                                    }

                                    if (ctrl instanceof RatingBar) {
                                        RatingBar ratingBar = (RatingBar) ctrl;
                                        // The float rating is stored under the "Double" type.
                                        valueList.addValue(control.id, ratingBar.getRating(), "Double", control);
                                    }

                                    if (ctrl instanceof mbPaintbox) {
                                        mbPaintbox paintBox = (mbPaintbox) ctrl;
                                        String sign = "";
                                        // An empty paintbox stores an empty string rather than no
                                        // entry. The encoded image contains CRLF line breaks.
                                        if (paintBox.hasContent()) {
                                            sign = Base64.encodeToString(paintBox.getAsStream(), Base64.CRLF);
                                        }
                                        valueList.addValue(control.id, sign, "Signature", control);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getFormValues", ex);
        }
    }

    /**
     * Returns null when there is no active view. Inflating with a null root means the layout_
     * attributes of the XML root are not applied until the view is added to a parent.
     */
    private View createLayout(int id) {
        View layout = null;

        try {
            //inflate the layout for the active view
            Activity view = mbApp.getActiveView();
            if (view != null) {
                LayoutInflater inflater = LayoutInflater.from(view);
                layout = inflater.inflate(id, null);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "createLayout", ex);
        }

        return layout;
    }

    /**
     * Returns null unless table, border and table.rows are all present. The grid is placed inside
     * a new horizontal scroller under border, so wide tables scroll sideways.
     */
    public mbTableGrid createTable(View border, mbTable table, View.OnClickListener rowClicker) {
        mbTableGrid tableGrid = null;

        if (table != null && border != null) {
            try {
                if (table.rows != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);

                    mbScrollViewHorizontal scroller = createScrollViewHorizontal(border);
                    if (scroller != null && scroller.layer != null) {
                        tableGrid = new mbTableGrid();

                        // The grid's layer is a vertical panel inside the scroller and is
                        // stretched to full width with no padding or margins.
                        tableGrid.layer = createPanel(scroller.layer, LinearLayout.VERTICAL);
                        tableGrid.layer.setPadding(0, 0, 0, 0);
                        tableGrid.layer.setLayoutParams(params);

                        tableGrid.icons = icons;
                        tableGrid.formId = formId;
                        tableGrid.formValueId = formValueId;
                        tableGrid.formValueFile = getFormValueFile(formValueId);
                        tableGrid.formRevisionFile = getFormValueRevisionFile(formValueId);

                        //set the imageFolder
                        tableGrid.setImageDir(imageDir);

                        //set the tabledata object
                        tableGrid.setData(table);

                        //set the rowclick eventhandler
                        tableGrid.setRowClick(rowClicker);

                        //set the highlighters
                        if (pForm != null && pForm.highlighters != null) {
                            tableGrid.setHighlighter(pForm.highlighters);
                        }

                        //contains the mbFormData
                        if (pForm != null && pForm.data != null) {
                            tableGrid.formData = pForm.data;
                        }

                        //render the rows
                        tableGrid.buildGrid();
                    }
                }

            } catch (Exception ex) {
                mbApi.logException(getClassName() + "createTable", ex);
            }
        }

        return tableGrid;
    }

    /**
     * Builds "<form value dir>/<lowercased id>.xml", e.g. "ABC-1" gives "abc-1.xml". Returns null
     * when the id is empty or no user is set.
     */
    public File getFormValueFile(String formValueId) {
        File file = null;
        try {
            if (mbUtilis.hasContent(formValueId)) {
                if (mbApp.user != null) {
                    // A fixed locale keeps the file name stable regardless of the device language.
                    String id = formValueId.toLowerCase(Locale.GERMAN);
                    File folder = mbApp.user.getDirectoryFormValues();
                    file = new File(folder.getAbsolutePath() + "/" + id + ".xml");
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getFormValueFile", ex);
        }

        return file;
    }

    /**
     * Case-insensitive match on the control name; the first match wins. A null name or no match
     * returns null.
     */
    public IMOFixedHeaderTable getFixedTableByName(String name) {
        if (name != null) {
            for (IMOFixedHeaderTable table : fixedTableHeaders) {
                if (table.filterTableData.controlName.equalsIgnoreCase(name)) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first registered grid whose name matches. Grids only become findable here after
     * createTableEx has added them.
     */
    public mbTableGrid getTableByName(String name) {
        mbTableGrid grid = null;

        try {
            if (mbUtilis.hasContent(name) && grids != null) {
                for (int i = 0; i < grids.size(); i++) {
                    mbTableGrid zw = grids.get(i);

                    if (zw != null) {
                        if (mbUtilis.isEqual(zw.name, name)) {
                            grid = zw;
                            break;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getTableByName", ex);
        }

        return grid;
    }

    public mbTableGridRow createTableGridRow(LinearLayout layer, mbTableGrid grid, mbTableRow row) {
        mbTableGridRow newRow = null;

        if (layer != null) {
            try {
                // The new row is added to layer immediately and uses the builder's activity as its
                // context.
                newRow = new mbTableGridRow(activity);

                //set the objects
                newRow.grid = grid;
                newRow.data = row;

                //add the row to the grid
                layer.addView(newRow);

            } catch (Exception ex) {
                mbApi.logException(getClassName() + "createTableGridRow", ex);
            }
        }

        return newRow;
    }


    /* ------------------------------------------------------------------------------------------------------ */
    /* special forms                                                                                          */
    /* ------------------------------------------------------------------------------------------------------ */

    public int getFileIconId(String extension) {
        // Extensions are compared without a leading dot; anything other than pdf, jpg or png keeps
        // the unknown icon.
        int id = R.drawable.icon_unknown;

        try {
            if (mbUtilis.isEqual(extension, "pdf")) {
                id = R.drawable.file_pdf;
            }
            if (mbUtilis.isEqual(extension, "jpg")) {
                id = R.drawable.file_jpg;
            }
            if (mbUtilis.isEqual(extension, "png")) {
                id = R.drawable.file_png;
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getFileIcon", ex);
        }
        return id;
    }

    public mbTableGrid createTableEx(ViewGroup collector, mbFormControl control, View.OnClickListener rowClicker) {
        mbTableGrid grid = null;

        try {
            // control.value is the default table definition; a value saved in the form value file
            // takes precedence over it.
            String xmlText = control.value;

            String valueData = getFormValueByControlId(control.id);
            if (mbUtilis.hasContent(valueData)) {
                //load from formvalue file
                xmlText = valueData;
            }

            if (mbUtilis.hasContent(xmlText)) {
                mbTable table = mbTable.loadFromString(xmlText, formValueId);

                if (table != null) {
                    //set the controlid
                    table.id = control.id;

                    //render the table
                    grid = createTable(collector, table, rowClicker);

                    if (grid != null) {
                        //set the name of the grid
                        grid.name = control.name;

                        //set visibility of table
                        setControlVisibility(grid.layer, control);

                        //add the grid to the internal list
                        if (grids != null) {
                            // Without a grids list the table is still rendered but can't be found
                            // by getTableByName.
                            grids.add(grid);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "createTableEx", ex);
        }

        return grid;
    }

    /* create buttons and toolbars */
    public FlexboxLayout createToolbarFlex(ViewGroup parent, mbFormControl control) {
        // Returns the toolbar even when it has no definition; in that case it is hidden with GONE.
        FlexboxLayout toolbar = null;

        if (parent != null) {
            try {
                toolbar = createFlexPanel(parent, control);

                if (toolbar != null) {

                    //set default to initial value
                    String xmlText = control.value;

                    //get value from form value
                    String valueData = getFormValueByControlId(control.id);
                    if (mbUtilis.hasContent(valueData)) {
                        xmlText = valueData;
                    }

                    //only on mobile without 7 or 8 inch use full width
                    if (mbApi.isPhone()) {
                        // Only phones that are not 7 or 8 inch devices get a full-width toolbar.
                        if (!mbApi.isSevenOrEightInchDevice()) {
                            setControlWidth(toolbar, FlexboxLayout.LayoutParams.MATCH_PARENT);
                        }
                    }

                    //check visibility for control
                    setControlVisibility(toolbar, control);

                    if (mbUtilis.hasContent(xmlText)) {
                        //load the toolbar data object
                        mbToolbar data = mbToolbar.loadFromString(xmlText);

                        if (data != null && data.buttons != null) {
                            //create all buttons
                            for (int i = 0; i < data.buttons.size(); i++) {
                                mbFormControl button = data.buttons.get(i);
                                // events must be set once there are buttons. Otherwise the first
                                // button throws and the catch skips every remaining button.
                                createToolbarButtonExWithFixedImageSize(toolbar, button, events.getButtonClick(), true);
                            }
                        }
                    } else {
                        //hide the toolbar
                        toolbar.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                mbApi.logException(getClassName() + "createToolbar", ex);
            }
        }

        return toolbar;
    }

    public LinearLayout createToolbar(ViewGroup parent, mbFormControl control) {
        LinearLayout toolbar = null;

        if (parent != null) {
            try {
                toolbar = createPanelEx(parent, control);

                if (toolbar != null) {

                    //set default to initial value
                    String xmlText = control.value;

                    //get value from form value
                    String valueData = getFormValueByControlId(control.id);
                    if (mbUtilis.hasContent(valueData)) {
                        xmlText = valueData;
                    }

                    //only on mobile without 7 or 8 inch use full width
                    if (mbApi.isPhone()) {
                        if (!mbApi.isSevenOrEightInchDevice()) {
                            // On small phones the buttons stack vertically at full width instead
                            // of in a row.
                            toolbar.setOrientation(LinearLayout.VERTICAL);
                            setControlWidth(toolbar, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }

                    //check visibility for control
                    setControlVisibility(toolbar, control);

                    if (mbUtilis.hasContent(xmlText)) {
                        //load the toolbar data object
                        mbToolbar data = mbToolbar.loadFromString(xmlText);

                        if (data != null && data.buttons != null) {
                            //create all buttons
                            for (int i = 0; i < data.buttons.size(); i++) {
                                mbFormControl button = data.buttons.get(i);
                                createToolbarButtonEx(toolbar, button, events.getButtonClick(), true);
                            }
                        }
                    } else {
                        //hide the toolbar
                        toolbar.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                mbApi.logException(getClassName() + "createToolbar", ex);
            }
        }

        return toolbar;
    }

    public LinearLayout createToolbarButtonExWithFixedImageSize(ViewGroup parent, mbFormControl control, View.OnClickListener clickHandler, boolean showSeperator) {
        LinearLayout button = null;

        if (parent != null) {
            try {
                //set default values for layout
                if (parent instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) parent;
                    // Centres the buttons vertically when the parent is a LinearLayout; other
                    // parents are left as they are.
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                }

                button = createPanel(parent, LinearLayout.HORIZONTAL);
                if (button != null) {
                    boolean isPhone = mbApi.isPhone();

                    //set clickaction for button
                    button.setClickable(true);
                    button.setOnClickListener(clickHandler);

                    //set internal the definition for the button
                    button.setTag(control);

                    //default paddings
                    button.setPadding(5, 5, 5, 5);

                    //special settings for different screen densities
                    Integer density = mbApi.getDisplayMetrics().getDensity();

                    if (isPhone && density != null) {
                        //different resolutions needs differnt padding
                        if (density == DisplayMetrics.DENSITY_HIGH) {
                            button.setPadding(15, 15, 15, 15);
                        }

                        if (density == DisplayMetrics.DENSITY_XHIGH) {
                            button.setPadding(25, 25, 25, 25);
                        }

                        if (density == DisplayMetrics.DENSITY_XXHIGH) {
                            button.setPadding(30, 30, 30, 30);
                        }

                        if (density == DisplayMetrics.DENSITY_XXXHIGH) {
                            button.setPadding(50, 50, 50, 50);
                        }
                    }

                    //check the visibility for the button
                    setControlVisibility(button, control);

                    //set the backgroudcolor
                    Integer backgroundColor = control.getBackgroundColor();
                    if (backgroundColor != null) {
                        StateListDrawable colorselector = getStateListDrawable(backgroundColor, brightColor(backgroundColor, 25));
                        // The default background resource is cleared before a drawable built from
                        // the configured colour replaces it.
                        button.setBackgroundResource(0);
                        if (colorselector != null) {
                            button.setBackgroundDrawable(colorselector);
                        }
                    } else {
                        button.setBackgroundResource(R.drawable.control_toolbarbutton_selector);
                    }

                    //createImage for button
                    if (control.image != null && mbUtilis.hasContent(control.image)) {
                        ImageView image = createToolbarIconImage(button, 0, Gravity.LEFT, 5);
                        if (icons != null) {
                            // A placeholder icon is shown; icons receives the view keyed by
                            // control.image.
                            image.setImageBitmap(null);
                            image.setImageResource(R.drawable.icon_unknown);

                            //add the iconmanager
                            icons.addIcon(control.image, image);
                        }
                    }

                    //create text for the button
                    TextView textfield = createLabel(button, control.getCaption());

                    textfield.setTextColor(Color.BLACK);
                    textfield.setTypeface(textfield.getTypeface(), Typeface.NORMAL);
                    textfield.setTextSize(15);
                    textfield.setPadding(8, 8, 8, 8);
                    textfield.setGravity(Gravity.CENTER_VERTICAL);

                    // getLayoutParams is null for a view that was never added to a parent, so this
                    // relies on createPanel having attached the button to parent.
                    ViewGroup.LayoutParams params = button.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    button.setLayoutParams(params);

                    //set dimensions for textfield
                    if (isPhone && !mbApi.isSevenOrEightInchDevice()) {
                        //set full size for textfield
                        params = textfield.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        textfield.setLayoutParams(params);
                    }

                    //set the textstyle
                    setTextStyleEx(textfield, control);

                    // Locking greys out and disables the button, but an explicit enabled flag
                    // below is applied afterwards and overrides the lock.
                    if (this.isFormLocked) {
                        textfield.setTextColor(0xFF808080);
                        button.setEnabled(false);
                    }

                    Boolean enabled = control.getEnabled();
                    if (enabled != null) {
                        textfield.setTextColor(Color.BLACK);

                        if (enabled) {
                            textfield.setTextColor(Color.BLACK);
                        } else {
                            textfield.setTextColor(0xFF808080);
                        }
                        button.setEnabled(enabled);
                    }

                    //add the button to the list
                    if (buttonList != null) {
                        buttonList.add(button);
                    }

                    //set dimensions for buttonframe
                    Integer width = control.getWidth(-1);
                    if (width >= -1) {
                        setControlWidth(button, width);
                    }

                    //create a separator between the toolbarbuttons
                    if (showSeperator || isPhone) {
                        TextView sep = createLabel(parent, "");
                        sep.setHeight(30);
                        sep.setWidth(1);
                        sep.setBackgroundColor(0xFFC0C0C0);
                        sep.setPadding(5, 5, 5, 5);

                        //on phone set a white space between buttons
                        if (isPhone && !mbApi.isSevenOrEightInchDevice()) {
                            if (density != null) {
                                if (density == DisplayMetrics.DENSITY_HIGH) {
                                    sep.setHeight(25);
                                }
                                if (density == DisplayMetrics.DENSITY_XHIGH) {
                                    sep.setHeight(35);
                                }
                                if (density == DisplayMetrics.DENSITY_XXHIGH) {
                                    sep.setHeight(50);
                                }
                            }
                            sep.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "createToolbarButtonEx", ex);
            }
        }

        return button;
    }
}
