/*
 * Builds an Android form screen at run time from an mbForm definition and its saved
 * mbFormValueList, and reads the entered values back out later. The caller first sets the parent
 * layouts, directories, form, values and ids, then calls createPages. That method renders a header
 * page, a tab bar and one layer per page, and sends each mbFormControl by its type string to a
 * create…Ex method. Each of those inflates or constructs a widget, tags it with its mbFormControl
 * and adds it to the page or to a panel named as its parent. Lists and maps filled while building
 * drive later behaviour: panel toggling by check boxes and radio buttons, key-value filtering,
 * formula calculators and reset buttons. getFormValues walks the view tree, reads every tagged
 * control and converts currency, numeric, date and time text into stored formats, while ids come
 * from a counter that setForm restarts.
 */
package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import alnevia.immo.office.Helper.ComponentValueWatcher;
import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.NEW.ui.form.IMOFixedHeaderTable;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.ControlState;
import alnevia.immo.office.objects.ProcessStates;
import alnevia.immo.office.objects.mbMenuDataObject;
import alnevia.immo.office.objects.mbTab;
import alnevia.immo.office.vcl.controls.mbBitmap;
import alnevia.immo.office.vcl.controls.mbBitmapList;
import alnevia.immo.office.vcl.controls.mbGallery;
import alnevia.immo.office.vcl.controls.mbIcon;
import alnevia.immo.office.vcl.controls.mbIconList;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbPanelNotification;
import alnevia.immo.office.vcl.controls.mbTabControl;
import alnevia.immo.office.vcl.controls.mbTableGrid;
import alnevia.immo.office.vcl.controls.mbTextbox;
import android.view.LayoutInflater;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import alnevia.immo.office.Helper.FormulaFiller;
import alnevia.immo.office.NEW.ApplicationManager;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.vcl.controls.mbCheckbox;
import alnevia.immo.office.vcl.controls.mbGroupBox;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.controls.mbTextWatcher;
import alnevia.immo.office.vcl.controls.mbTextboxAutoComplete;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import java.util.Arrays;
import java.util.List;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.vcl.dialogs.mbDialogCurrency;
import alnevia.immo.office.vcl.dialogs.mbDialogNumbers;
import alnevia.immo.office.vcl.dialogs.mbDialogTime;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.DatePicker;
import android.widget.ImageView;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbToolbar;
import alnevia.immo.office.vcl.controls.mbScrollViewHorizontal;
import alnevia.immo.office.vcl.controls.mbTableGridRow;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;
import java.util.Calendar;
import alnevia.immo.office.Helper.CheckboxInRowOnClickListener;
import alnevia.immo.office.objects.mbTableCell;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.io.IOException;
import alnevia.immo.office.vcl.controls.mbDigitalClock;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.style.TextAppearanceSpan;
import android.widget.CalendarView;
import java.lang.ref.WeakReference;
import alnevia.immo.office.objects.ClearFocusEditText;
import alnevia.immo.office.objects.mbKeyValueList;
import alnevia.immo.office.vcl.controls.mbHeadline;
import android.widget.AdapterView;
import alnevia.immo.office.vcl.controls.mbSpinnerAdapter;
import android.graphics.Paint;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * One rendering session of a form. createPages replaces most of the lists below on each run.
 * allPanels, allControls and gpsControls are only ever added to. clearAll empties the parent views
 * but leaves these collections as they are.
 */
public class mbFormBuilder {

    /**
     * Activity used to construct widgets and inflate panels; createLayout inflates with mbApp's
     * active activity instead, so both must belong to the same screen.
     */
    private Activity activity;
    /**
     * Dialog mode changes three things: getCurrentDocumentId returns documentId, key-value boxes
     * save their whole entry instead of the key, and no lock notification is built.
     */
    private boolean showInDialog;

    /**
     * Record id used only in dialog mode for the attachment folder.
     */
    private String documentId;
    /**
     * Root layout that receives the header, tab pages and message pages; the name, id and value
     * walks all start here.
     */
    private LinearLayout topParent;

    private File objectDir;
    private File textDir;
    private File imageDir;
    private File attachmentDir;
    /**
     * Definition currently being rendered; setForm installs it and restarts the id counter.
     */
    private mbForm pForm;
    /**
     * Saved values of the open record; getFormValueByControlId reads them and clearAll replaces
     * them with an empty list.
     */
    private mbFormValueList pFormValues;
    
    /**
     * formValueId is the record id: it is passed to table parsing, names value and revision files,
     * and decides isFormOpen.
     */
    private String formId, formValueId;

    /**
     * Container of the TabHost; addTabs hides it again when fewer than two pages end up visible.
     */
    private LinearLayout tabPanel;
    private mbTabControl tabControl;
    /**
     * Receives the read-only notification that createPages adds for locked forms.
     */
    private LinearLayout headerParent;

    /**
     * Collections filled while controls are created; createPages replaces them, so they only
     * describe the last build.
     */
    private ArrayList<mbTableGrid> grids;
    private ArrayList<mbGallery> galleries;
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<RadioButton> radioButtons;
    private ArrayList<View> buttonList;
    /**
     * Same list object as componentValueWatcher.calculators after createPages, so additions
     * through either name are shared.
     */
    public ArrayList<MBCalculator> calculators;

    public static final int DEFAULT_WIDTH = 200;

    /**
     * createPage and createTablePage compare control types against string literals with the same
     * values as these constants.
     */
    public static final String CONTROL_LABEL = "Label";
    public static final String CONTROL_TEXTBOX = "Textbox";
    public static final String CONTROL_TEXTBOX_AUTO_COMPLETE = "TextboxAutocomplete";
    public static final String CONTROL_TEXTBOX_NUMERIC = "TextboxNumeric";
    public static final String CONTROL_TEXTBOX_PASSWORD = "TextboxPassword";
    public static final String CONTROL_TEXTBOX_EMAIL = "TextboxEmail";
    public static final String CONTROL_TEXTBOX_PHONE = "TextboxPhone";
    public static final String CONTROL_TEXTBOX_CURRENCY = "TextboxCurrency";
    public static final String CONTROL_COMBOBOX = "Combobox";
    public static final String CONTROL_CHECKBOX = "Checkbox";
    public static final String CONTROL_RADIOBUTTON = "Radiobutton";
    public static final String CONTROL_GROUPBOX = "Groupbox";
    public static final String CONTROL_BUTTON = "Button";
    public static final String CONTROL_MAIL_BUTTON = "MailButton";
    public static final String CONTROL_PHONE_BUTTON = "PhoneButton";
    public static final String CONTROL_SIGNATURE = "Signature";
    public static final String CONTROL_HEADLINE = "Headline";
    public static final String CONTROL_RATINGBAR = "Ratingbar";
    public static final String CONTROL_KEY_VALUE_BOX = "KeyValueBox";
    public static final String CONTROL_TABLE = "Table";
    public static final String CONTROL_IMAGE = "Image";
    public static final String CONTROL_CLOCK = "Clock";
    public static final String CONTROL_DATE = "Date";
    public static final String CONTROL_TIME = "Time";
    public static final String CONTROL_GPS = "GPS";
    public static final String CONTROL_TOOLBAR = "Toolbar";
    public static final String CONTROL_TOOLBAR_BUTTON = "Toolbarbutton";
    public static final String CONTROL_WEBBROWSER = "Webbrowser";
    public static final String CONTROL_GALLERY = "Gallery";
    public static final String CONTROL_PLACEHOLDER = "Placeholder";
    public static final String CONTROL_PANEL = "Panel";

    /**
     * Spinners built by createComboBoxEx, searched by name in getValueOfComboboxWithName.
     */
    public ArrayList<View> comboboxList;
    /**
     * Text boxes by control name; a second box with the same name replaces the first in the map,
     * while the list keeps both.
     */
    public HashMap<String, mbTextbox> textboxesMap;
    public ArrayList<mbTextbox> textboxes;
    /**
     * Holds only mbKeyValueBox instances; keyValueBoxInit casts every element without a type
     * check.
     */
    public ArrayList<View> keyValueBoxes;
    /**
     * Image views waiting for icons, each registered with an image file name; loadIcons and
     * refreshIcons fill them.
     */
    public mbIconList icons;
    /**
     * Last id handed out by newId; setForm sets it to 5000.
     */
    private int id_counter;

    /**
     * Lock flag read while controls are built; setting it afterwards does not disable controls
     * that already exist.
     */
    private boolean isFormLocked;
    public mbMenuDataObject menuObject;
    /**
     * Source of the shared click and touch listeners; they are fetched while controls are created,
     * so setEvents must come before createPages.
     */
    private mbFormControlEvents events;

    /**
     * Keeps calculators and formula fillers and observes named text boxes; createPages clears its
     * lists before each build.
     */
    public ComponentValueWatcher componentValueWatcher = new ComponentValueWatcher();

    /**
     * Panel name to container, filled by Panel, FlowPanel and Groupbox controls and read by
     * findPanelByName. It is not cleared between builds, and a later panel with the same name
     * replaces the entry.
     */
    public HashMap<String, ViewGroup> allPanels = new HashMap<>();

    /**
     * Only createTablePage adds to this list; findFormControlsById searches it.
     */
    public ArrayList<mbFormControl> allControls = new ArrayList<>();

    /**
     * GPS definitions collected from both page kinds; no view is created for them here.
     */
    public ArrayList<mbFormControl> gpsControls = new ArrayList<>();

    /**
     * All fixed-header tables of table pages; fixedTableHeader points at the one created last.
     */
    public ArrayList<IMOFixedHeaderTable> fixedTableHeaders = new ArrayList<>();
    public IMOFixedHeaderTable fixedTableHeader = null;

    /**
     * Sets up an empty events object and icon list; everything else waits for the setters and
     * createPages.
     */
    public mbFormBuilder(Activity activity) {
        try {
            this.activity = activity;
            showInDialog = false;

            events = new mbFormControlEvents();
            icons = new mbIconList();
        } catch (Exception e) {
            // Failures are reported through mbApi.logException with the method name, the pattern
            // every method below follows.
            mbApi.logException(getClassName() + "constructor", e);
        }
    }

    /**
     * Returns the simple class name followed by a dot, used as the prefix for log tags such as
     * 'mbFormBuilder.createPages'.
     */
    private String getClassName() {
        String pName = "";
        try {
            pName = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbFormBuilder.getClassName", e);
        }
        return pName;
    }

    public ArrayList<mbGallery> getGalleries() {
        return galleries;
    }

    /**
     * Returns the definition set by setForm, or null before that.
     */
    public mbForm getForm() {
        mbForm pTempForm = null;
        try {
            pTempForm = pForm;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getForm", e);
        }
        return pTempForm;
    }

    /**
     * A null panel is ignored and the previous container is kept.
     */
    public void setTabControlParent(LinearLayout panel) {
        try {
            if (panel != null) {
                tabPanel = panel;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setTabControlParent", e);
        }
    }

    /**
     * Creates the TabHost inside tabPanel and routes tab switches to onTabChange; without tabPanel
     * no tab control exists and addTabs does nothing.
     */
    public void createTabControl() {
        try {
            if (tabPanel != null) {
                // createTabHost returns null when the layout lacks the tab host, and no listener
                // is installed then.
                TabHost host = createTabHost(tabPanel);
                if (host != null) {
                    tabControl = new mbTabControl(host);
                    tabControl.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                        @Override
                        public void onTabChanged(String tabId) {
                            try {
                                onTabChange(tabId);
                            } catch (Exception e) {
                                mbApi.logException("mbFormBuilder.onTabChange", e);
                            }
                        }
                    });
                }
            }
        } catch(Exception e) {
            mbApi.logException(getClassName() + "createTabControl", e);
        }
    }

    /**
     * Collects the page layers below topParent, lets the tab control show the one for tabId and
     * hide the rest, then applies that page's background.
     */
    private void onTabChange(String tabId) {
        try {
            if (tabId != null) {
                // Filled by getTabPanel with the page layers found under topParent; their mbTab
                // tags carry the page ids given in createPages.
                ArrayList<LinearLayout> panels = new ArrayList<LinearLayout>();
                tabControl.getTabPanel(panels, topParent);
                tabControl.onTabChange(tabId, panels);
                setPageBackground(tabId);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "onTabChange", e);
        }
    }

    /**
     * Finds the page whose position equals the numeric tab id and applies its background:
     * 'defaultStyle', two framed drawables, or an HTML color. Pages without a background keep the
     * current one.
     */
    private void setPageBackground(String tabId) {
        try {
            if ((pForm != null) && (pForm.pages != null)) {
                mbFormPage p = null;
                for (int i = 0; i < pForm.pages.size(); i++) {
                    p = pForm.pages.get(i);
                    if ((p != null) && (p.position != null)) {
                        // Tab ids are page index plus one; a non-numeric id matches no page.
                        if (mbUtilis.isNumber(tabId)) {
                            int id = Integer.valueOf(tabId);
                            // position is compared by value with the parsed id, so a page must
                            // declare the same position as its tab number to get its background.
                            if ((p.position) == (id)) {
                                // Hintergrund darf nur gesetzt werden wenn einer definiert ist
                                if (mbUtilis.hasContent(p.background)) {
                                    // The two named styles map to platform frame drawables with
                                    // padding, see setPageBackgroundResource.
                                    if (mbUtilis.isEqual(p.background, "defaultStyle")) {
                                        setDefaultStyle();
                                    } else if (mbUtilis.isEqual(p.background, "paperStyle")) {
                                        setPageBackgroundResource(android.R.drawable.alert_light_frame);
                                    } else if (mbUtilis.isEqual(p.background, "paperStyleSoft")) {
                                        setPageBackgroundResource(android.R.drawable.dialog_holo_light_frame);
                                    } else if (mbUtilis.isHtmlColor(p.background)) {
                                        // htmlColorToInteger may give null, which
                                        // setPageBackgroundColor treats as 0 (transparent).
                                        Integer c = mbUtilis.htmlColorToInteger(p.background);
                                        setPageBackgroundColor(c);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setPageBackground", e);
        }
    }

    /**
     * Adds one tab per visible page and shows the tab bar only when at least two tabs result.
     */
    private void addTabs(mbForm form) {
        try {
            if (form != null) {
                if (tabControl != null) {
                    Vector<mbFormPage> pages = form.pages;
                    if (pages != null) {

                        // With more than one page defined the tab bar is shown and set up before
                        // tabs are added.
                        if (pages.size() > 1) {
                            tabPanel.setVisibility(View.VISIBLE);
                            tabControl.setVisibility(View.VISIBLE);
                            tabControl.setup();
                        }

                        // count tracks the tabs added, which decides whether the bar stays
                        // visible.
                        int count = 0;
                        String tabId = "";
                        ControlState controlState = null;
                        boolean addNew = false;

                        for (int i = 0; i < pages.size(); i++) {
                            mbFormPage p = pages.get(i);
                            if (p != null) {

                                addNew = false;

                                // A stored ControlState for the page id and form guid overrides
                                // the page's visible attribute in either direction.
                                controlState = ProcessStates.getInstance().getControlStateForControl(p.id, form.guid);
                                // A state that exists but is not visible skips the page; only a
                                // missing state falls back to the definition.
                                if ((controlState != null) && (controlState.isVisible)) {
                                    addNew = true;
                                } else if (controlState == null) {
                                    // Wenn angegeben ist, dass die Seite nicht angezeigt werden soll,
                                    // darf sie nicht angezeigt werden. Sonst sind alle Tabs sichtbar.
                                    // true ist deshalb erlaubt, damit der Designer nicht das komplette
                                    // Formular neu bauen muss.
                                    if ((p.visible == null) || (p.visible.equalsIgnoreCase("true"))) {
                                        addNew = true;
                                    }
                                }

                                if (addNew) {
                                    count += 1;
                                    // The tab id is the page position plus one even when earlier
                                    // pages were skipped, so it matches the page id createPages
                                    // gives each layer, e.g. skipping page 2 of 3 leaves tabs '1'
                                    // and '3'.
                                    tabId = String.valueOf(i + 1);
                                    tabControl.addTab(p.caption, tabId);
                                }
                            }
                        }

                        // Colors the selected tab once all tabs are in place.
                        tabControl.setSelectedTabBackground();
                        // A single visible page needs no tab bar; the container is hidden even if
                        // it was shown above.
                        if (count < 2) {
                            tabPanel.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            mbApi.logException(getClassName() + "addTabs", e);
        }
    }

    /**
     * Dialog mode must be set before createPages because it decides whether the lock notification
     * is built.
     */
    public void isDialog(boolean blnIsDialog) {
        try {
            showInDialog = blnIsDialog;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "isDialog", e);
        }
    }

    public void setDocumentId(String docId) {
        try {
            documentId = docId;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setDocumentId", e);
        }
    }

    public void setFormId(String formId) {
        try {
            this.formId = formId;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setFormId", e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public void setFormValueId(String formId) {
        try {
            this.formValueId = formId;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setFormValueId", e);
        }
    }

    public String getFormValueId() {
        return formValueId;
    }

    /**
     * Returns the saved value for a control id, or null when the id is empty, no values are set,
     * or no entry matches. Callers distinguish null from an empty string: several treat only
     * non-null or non-empty as 'saved'.
     */
    public String getFormValueByControlId(String id) {
        String value = null;
        try {
            if ((mbUtilis.hasContent(id)) && (pFormValues != null)) {
                mbFormValue v = pFormValues.getValueByControlId(id);
                if (v != null) {
                    value = v.value;
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getFormValueByControlId", e);
        }
        return value;
    }

    /**
     * A record counts as open when a form value id is set.
     */
    public boolean isFormOpen() {
        boolean blnResult = false;
        try {
            blnResult = mbUtilis.hasContent(getFormValueId());
        } catch (Exception e) {
            mbApi.logException(getClassName() + "isFormOpen", e);
        }
        return blnResult;
    }

    /**
     * Set the lock before createPages; createPages also locks the form itself when the menu object
     * reports read-only.
     */
    public void setFormLocked(boolean blnLocked) {
        try {
            isFormLocked = blnLocked;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setFormLocked", e);
        }
    }

    public void setMenuDataObject(mbMenuDataObject menuObject) {
        try {
            this.menuObject = menuObject;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setMenuDataObject", e);
        }
    }

    /**
     * Builds the whole form into topParent. The order is: reset lists, show the lock notice,
     * render the header page, create tabs, render every page into its own layer, link text boxes
     * to key-value boxes, apply panel visibility for check boxes and radio buttons, select initial
     * key-value entries, then log the elapsed time. Nothing is built when no form is set.
     */
    public void createPages() {
        try {
            // Started first so the log message at the end covers the whole build.
            mbTickCount duration = new mbTickCount();

            // Fresh lists per build, so lookups such as getTableByName and getButtons see only
            // controls of this build.
            grids = new ArrayList<mbTableGrid>();
            fixedTableHeaders = new ArrayList<>();
            galleries = new ArrayList<mbGallery>();
            checkBoxes = new ArrayList<CheckBox>();
            radioButtons = new ArrayList<RadioButton>();
            buttonList = new ArrayList<View>();
            keyValueBoxes = new ArrayList<View>();
            icons = new mbIconList();
            // Aliases the watcher's list so calculators added through either reference are the
            // same.
            calculators = componentValueWatcher.calculators;
            textboxes = new ArrayList<mbTextbox>();
            textboxesMap = new HashMap<>();
            comboboxList = new ArrayList<View>();

            // Calculators and formula fillers from an earlier build are dropped before new
            // controls register theirs.
            componentValueWatcher.formulaFillers.clear();
            componentValueWatcher.calculators.clear();

            if (pForm != null) {

                if (!showInDialog){
                    // The menu object can only switch the lock on; a lock already set is never
                    // cleared here.
                    if ((menuObject != null) && (!isFormLocked)) {
                        setFormLocked(menuObject.isFormReadOnly());
                    }
                    if (isFormLocked) {
                        // Default lock message, replaced by the menu object's message when it has
                        // content.
                        String strMessage = "Das Formular wird bei der nächsten Synchronisation verschickt, Änderungen sind jetzt nicht möglich.";
                        if (menuObject != null) {
                            String tmp = menuObject.getFormMessage();
                            if (mbUtilis.hasContent(tmp)) {
                                strMessage = tmp;
                            }
                        }
                        // The notice goes into headerParent; createNotification returns null when
                        // headerParent is unset, and then no click handler is added.
                        mbPanelNotification notification = createNotification(headerParent, strMessage);
                        if (notification != null) {
                            notification.layer.setClickable(true);
                            // Tapping the notice fades it out and removes it from the layout.
                            notification.layer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (v != null) {
                                            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
                                            v.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        mbApi.logException("mbPanelNotification.hide", e);
                                    }
                                }
                            });
                        }
                    }
                }

                // The header page is rendered into topParent before the tabs, so it stays above
                // every page; a null header still adds an empty scroll view.
                this.createPage(pForm.header, topParent);

                // The tab control must exist before addTabs, which returns early without it.
                createTabControl();
                addTabs(pForm);

                Vector<mbFormPage> pages = pForm.pages;
                if (pages != null) {
                    if (pages.size() > 0) {
                        for (int i = 0; i < pages.size(); i++) {
                            // Each layer is tagged with an mbTab whose page id is the index plus
                            // one, the same id addTabs gives the tabs.
                            mbTab tab = new mbTab();
                            tab.setPageId(String.valueOf(i + 1));

                            // Vertical layer per page inside topParent; tab switching shows and
                            // hides these.
                            LinearLayout tabLayer = createPanel(topParent, 1);
                            tabLayer.setTag(tab);
                            // The id is needed because createTablePage adds a fragment into this
                            // container by id.
                            tabLayer.setId(newId());
                            tabLayer.setPadding(0, 0, 0, 0);
                            // Page layers always take the full width of topParent.
                            setControlWidth(tabLayer, LinearLayout.LayoutParams.FILL_PARENT);

                            // WICHTIG: sonst werden alle Pages angezeigt!
                            if (i != 0) {
                                tabLayer.setVisibility(View.GONE);
                            }

                            mbFormPage p = pages.get(i);

                            // Pages of type 'table' get a fixed-header table fragment instead of
                            // the widget scroll view.
                            if ((p.type != null) && (p.type.equalsIgnoreCase("table"))) {
                                this.createTablePage(p, tabLayer);
                            } else {
                                createPage(p, tabLayer);
                            }
                        }
                    }
                }

                // After all pages exist, every text box whose onChange param names a key-value box
                // pushes its current text into that box. This sets the initial filter from saved
                // text before any user input.
                for (mbTextbox t : textboxes) {
                    if (t.formControl != null) {
                        if (t.formControl.onChange != null) {
                            if (t.formControl.onChange.param != null) {
                                String keyValueName = t.formControl.onChange.param;
                                // Matches by control name, ignoring case, against the definition
                                // tagged on each key-value box.
                                for (View v : keyValueBoxes) {
                                    if (v instanceof mbKeyValueBox) {
                                        mbKeyValueBox kvb = (mbKeyValueBox) v;
                                        Object data = kvb.getTag();
                                        if (data != null) {
                                            if (data instanceof mbFormControl) {
                                                if (((mbFormControl) data).name.equalsIgnoreCase(keyValueName)) {
                                                    // Es wurden also in ein Textfeld Daten eingegeben und auf diesen
                                                    // Textfeldinhalt muss eine KeyValuebox reagieren
                                                    kvb.filterSelectionListBy(t.textbox.getText().toString());
                                                    // Also updates formula fillers and dependent boxes;
                                                    // see selectListOnKeyValueBox.
                                                    selectListOnKeyValueBox(kvb, t.textbox.getText().toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Initial panel visibility is computed once all check boxes, radio buttons and
                // panels exist, since a panel may appear after the control that toggles it.
                checkBoxPanelVisibility();
                radioButtonPanelVisibility();

                // Bei KV Boxen den ersten Eintrag setzen
                keyValueBoxInit();

                // Logs the form id and the elapsed time measured since the start of the build.
                mbApi.logMessage(getClassName() + "createPages", "Form: " + formId + "\n" + duration.getTime());
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createPages", e);
        }
    }

    /**
     * Selects each key-value box's stored key, or its first entry when it has none, then hides
     * boxes whose definitions are invisible. Selection runs before hiding, so hidden boxes still
     * get a value.
     */
    private void keyValueBoxInit() {
        try {
            int i = 0;
            mbKeyValueBox kvb = null;
            if (keyValueBoxes != null) {
                // Standardwerte ausgeben
                for (i = 0; i < keyValueBoxes.size(); i++) {
                    kvb = (mbKeyValueBox) keyValueBoxes.get(i);
                    if (kvb != null) {
                        // keyValue holds the key set from the saved form value in
                        // createKeyValueBoxEx.
                        if (mbUtilis.hasContent(kvb.keyValue)) {
                            // A stored key that is not in the list leaves the box without a
                            // selection.
                            int intPosition = kvb.getItemIndexByKey(kvb.keyValue);
                            if (intPosition > -1) {
                                kvb.onItemSelect(intPosition);
                            }
                        } else {
                            // Boxes without a stored key start on entry 0.
                            kvb.onItemSelect(0);
                        }
                    }
                }
                // Am Ende unsichtbare Boxen ausblenden

                mbFormControl formControl = null;

                // Second pass so that hiding does not interfere with selection in the first.
                for (i = 0; i < keyValueBoxes.size(); i++) {
                    kvb = (mbKeyValueBox) keyValueBoxes.get(i);
                    if(kvb != null) {
                        if(kvb.layer != null) {
                            formControl = getControlData(kvb);

                            if(formControl != null) {

                                // The box and its caption panel are both hidden, removing caption
                                // and field together.
                                if(!formControl.isVisible()) {
                                    kvb.setVisibility(View.GONE);

                                    // mainPanel is a weak reference, so the caption panel is only
                                    // hidden when it still exists.
                                    if(kvb.mainPanel.get() != null){
                                        kvb.mainPanel.get().setVisibility(View.GONE);
                                    }
                                }

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "keyValueBoxInit", e);
        }
    }

    /**
     * Loads icon bitmaps for the registered image views on a worker thread and waits for it to
     * finish, so the caller blocks until mbUtilis.getIcons returns.
     */
    public boolean loadIcons() {
        boolean blnResult = false;
        try {
            Runnable imageLoader = new Runnable() {
                @Override
                public void run() {
                    mbUtilis.getIcons(icons, imageDir);
                }
            };
            // join makes the call synchronous; an interruption while waiting is caught and logged.
            Thread imageThread = new Thread(imageLoader);
            imageThread.start();
            imageThread.join();

        } catch (Exception e) {
            mbApi.logException(getClassName() + "loadIcons", e);
        }
        return blnResult;
    }

    /**
     * Sets the bitmap of every registered icon view from the shared mbApp.icons cache, creating
     * the cache on first use. imageDir must be set before this runs.
     */
    public void refreshIcons() {
        try {
            if(mbApp.icons == null) { mbApp.icons = new mbBitmapList(); }
            if(icons != null) {
                for(int i=0; i < icons.size(); i++){
                    mbIcon ic = icons.get(i);
                    // Icon files are looked up directly by name inside imageDir.
                    File imageFile = new File(imageDir.getAbsolutePath() + "/" + ic.name);
                    // addBitmap returns the cached or newly loaded bitmap holder; a null result or
                    // bitmap leaves the placeholder in place.
                    mbBitmap b = mbApp.icons.addBitmap(imageFile);
                    if(b != null){
                        Bitmap bm = b.getBitmap();
                        if(bm != null){
                            ic.image.setImageBitmap(bm);
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "refreshIcons", e);
        }
    }

    /**
     * Reset buttons read their own definition from the view tag and clear the controls it lists.
     */
    private View.OnClickListener resetControlValuesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v != null) {
                    mbFormControl formControl = getControlData(v);
                    if (formControl != null) {
                        resetControlValues(formControl);
                    }
                }
            } catch (Exception e) {
                mbApi.logException(getClassName() + "resetControlValuesClick", e);
            }
        }
    };

    /**
     * Listener that shows a read-only hint.
     */
    private View.OnClickListener readOnlyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mbApi.showHintMessage("Das Formular ist schreibgeschützt und kann nicht bearbeitet werden.");
            } catch (Exception e) {
                mbApi.logException(getClassName() + "readOnlyClick", e);
            }
        }
    };

    /**
     * Opens the currency dialog when the finger lifts; returning false keeps normal touch
     * handling, such as focus, working.
     */
    private View.OnTouchListener currencyTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showCurrencyDialog(v);
                }
            } catch (Exception e) {
                mbApi.logException("Currency.onTouch", e);
            }
            return false;
        }
    };

    /**
     * Same pattern for numeric boxes, opening the number dialog.
     */
    private View.OnTouchListener numberTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showNumberDialog(v);
                }
            } catch (Exception e) {
                mbApi.logException("Number.onTouch", e);
            }
            return false;
        }
    };

    /**
     * Same pattern for time boxes, opening the time dialog.
     */
    private View.OnTouchListener timeTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showTimeDialog(v);
                }
            } catch (Exception e) {
                mbApi.logException("Time.onTouch", e);
            }
            return false;
        }
    };

    /**
     * Shows or hides the panels this check box names, then marks it modified; setCheckBoxClick can
     * replace it before building.
     */
    private View.OnClickListener checkBoxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showPanelOverCheckBox(v);
                setControlModified(v);
            } catch (Exception e) {
                mbApi.logException(getClassName() + "checkBoxClick", e);
            }
        }
    };

    /**
     * Enforces single choice among radio buttons sharing an id and then recomputes panel
     * visibility for all radio buttons.
     */
    private View.OnClickListener radioButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unCheckedRadiogroup(v);
            radioButtonPanelVisibility();
        }
    };

    // ---- from mbFormBuilder.2.java ----
	public void createTablePage(mbFormPage mMBPage, LinearLayout layout) {
		// Builds a page of type 'table'. It collects panels and toolbar buttons from the page's
		// controls, loads the data of its Table control and places an IMOFixedHeaderTable fragment
		// into the page layer. Only the table variable of the last Table control that parses
		// survives the loop, so at most one fragment is added per page.
		if (mMBPage == null) {
			return;
		}
		if (layout == null) {
			return;
		}
		try {
			mbTable table = null;
			LinearLayout buttonClearFilter = null;
			if (mMBPage.controls != null) {
				ArrayList<ViewGroup> panels = new ArrayList<ViewGroup>();
				for (int i = 0; i < mMBPage.controls.size(); i++) {
					mbFormControl data = mMBPage.controls.get(i);
					// Only controls with an id go into allControls, which findFormControlsById
					// searches; pages built through createPage do not add to it.
					if (data.id != null) {
						allControls.add(data);
					}
					ViewGroup group = null;
					// The parent lookup uses allPanels, so a panel must have been created earlier,
					// on this or an earlier page; here the result only places toolbar buttons.
					if (mbUtilis.hasContent(data.parent)) {
						group = findPanelByName(data.parent);
					}
					// GPS controls are collected as on ordinary pages, with no view created.
					if (mbUtilis.isEqual("GPS", data.type)) {
						gpsControls.add(data);
					}
					// Panels on a table page are always attached to the page layer, not to a
					// parent panel, and are registered by name so that later controls can target
					// them.
					if (mbUtilis.isEqual("Panel", data.type)) {
						if (mbUtilis.hasContent(data.name)) {
							LinearLayout panel = createPanelEx(layout, data);
							if (panel != null) {
								panels.add(panel);
								if (data.name != null) {
									allPanels.put(data.name, panel);
								}
							}
						} else {
							// An unnamed panel cannot be registered and is only logged with its
							// index and page caption.
							mbApi.logMessage(getClassName() + "createPage", "Panel without a name detected!" + "\n" + "Index: " + i + "\n" + "Page: "
									+ mMBPage.caption);
						}
					}
					if (mbUtilis.isEqual("Toolbarbutton", data.type)) {
						LinearLayout button = null;
						if (group != null) {
							// Toolbar buttons go into the named parent when found, otherwise into
							// the page layer, with the shared button click from events.
							button = createToolbarButtonEx(group, data, events.getButtonClick(), false);
						} else {
							button = createToolbarButtonEx(layout, data, events.getButtonClick(), false);
						}
						if (button != null) {
							// The clear-filter button is wired to the fixed table once that exists
							// below; if several buttons carry the event, the last one wins.
							if (data.isEventClearFilters()) {
								buttonClearFilter = button;
							}
							if (data.isEventResetControlValues()) {
								// A reset button replaces the shared click listener set by
								// createToolbarButtonEx.
								button.setOnClickListener(resetControlValuesClick);
							}
							if (isFormLocked) {
								// A locked form disables the button panel after
								// createToolbarButtonEx has applied the definition's enabled flag.
								button.setEnabled(false);
							}
						}
					}
					if (mbUtilis.isEqual("Table", data.type)) {
						String mValue = data.value;
						// A non-empty saved value replaces the design-time XML in the control
						// value.
						String valueFromForm = getFormValueByControlId(data.id);
						if (mbUtilis.hasContent(valueFromForm)) {
							mValue = valueFromForm;
						}
						if (mbUtilis.hasContent(mValue)) {
							// formValueId is passed to the parser along with the XML; a null
							// result leaves any earlier table in place.
							table = mbTable.loadFromString(mValue, formValueId);
							if (table != null) {
								// The control id and name are copied so getFixedTableByName can
								// find the table by name later.
								table.id = data.id;
								table.controlName = data.name;
							}
						}
					}
				}
			}
			// The fragment receives the table data, this builder and the table row click from
			// events.
			if (table != null) {
				LayoutInflater.from(activity);
				IMOFixedHeaderTable fixedTable = new IMOFixedHeaderTable();
				fixedTable.setFilterTableData(table);
				fixedTable.setBuilder(this);
				fixedTable.setOnClickListener(events.getTableClick());
				// fixedTableHeader always points at the newest table; fixedTableHeaders keeps all
				// of them for lookup.
				fixedTableHeader = fixedTable;
				fixedTableHeaders.add(fixedTable);
				// With retain instance off, the fragment is recreated together with its activity
				// instead of being kept across configuration changes.
				fixedTable.setRetainInstance(false);
				if (buttonClearFilter != null) {
					// The fixed table itself is the click listener, so a tap on the clear-filter
					// button goes straight to it.
					buttonClearFilter.setOnClickListener(fixedTable);
				}
				// The fragment goes into the container whose id is layout's id, which is why
				// createPages gives each page layer an id from newId. A FragmentTransaction commit
				// is carried out later on the main thread, so the table appears after this method
				// returns.
				activity.getFragmentManager().beginTransaction().add(layout.getId(), fixedTable, "FixedHeader").commit();
			}
		} catch (Exception e) {
			System.out.println("");
		}
	}

	/**
	 * Renders an ordinary page. A new scroll view is added to layout, and each control is created
	 * in list order, either under the scroll view's content layer or under a previously registered
	 * panel named in its parent field. A control whose type matches no branch produces no view.
	 * After the loop, every collected text box with a name is registered with
	 * componentValueWatcher.
	 */
	public void createPage(mbFormPage pMBPage, LinearLayout layout) {
		try {
			// The scroll view is created even for a null page, so layout always receives a child.
			mbScrollView pageScrollView = createPageScrollView(layout);
			if (pMBPage != null) {
				if (pMBPage.controls != null) {
					mbFormControl control;
					ViewGroup parent;
					LinearLayout createPanelEx;
					ArrayList<ViewGroup> vList = new ArrayList<ViewGroup>();
					for (int i = 0; i < pMBPage.controls.size(); i++) {
						// Default parent for every control, reset on each pass so that a missing
						// named parent never carries over from the previous control.
						parent = pageScrollView.layer;
						control = pMBPage.controls.get(i);
						if (control != null) {
							// Modified flags from an earlier build are cleared first; a
							// ControlState or the create methods below may set them again.
							control.setNotModified();
							if ((control.id != null)&&(pForm.guid != null)) {
								// A stored ControlState for this control and form guid rewrites
								// the definition before the view is built, so the widget reflects
								// the process state rather than the design.
								ControlState cState = ProcessStates.getInstance().getControlStateForControl(control.id, pForm.guid);
								if (cState != null) {
									cState.modifyStateOfControl(control);
								}
							}
							if (mbUtilis.hasContent(control.type)) {
								if (mbUtilis.hasContent(control.parent)) {
									// Panels must appear before their children in the control
									// list, because allPanels is filled while controls are
									// created.
									ViewGroup _p = findPanelByName(control.parent);
									if (_p != null) {
										parent = _p;
									} else {
										// An unknown parent is logged and the control falls back
										// to the page's content layer.
										mbApi.logMessage(getClassName() + "createPage", "Panel with name '" + control.parent + "' was not found." + "\n"
												+ "Control-Name: '" + control.name);
									}
								}
								if (mbUtilis.isEqual("GPS", control.type)) {
									// GPS controls create no view; they are only collected.
									gpsControls.add(control);
								}
								if (mbUtilis.isEqual("Panel", control.type)) {
									// allPanels is keyed by name, so an unnamed panel is logged
									// and not created.
									if (mbUtilis.hasContent(control.name)) {
										createPanelEx = createPanelEx(parent, control);
										if (createPanelEx != null) {
											vList.add(createPanelEx);
											if (control != null) {
												if (control.name != null) {
													allPanels.put(control.name, createPanelEx);
												}
											}
										}
									} else {
										mbApi.logMessage(getClassName() + "createPage", "Panel without a name detected!" + "\n" + "Index: "
												+ i + "\n" + "Page: " + pMBPage.caption);
									}
								}
								// FlowPanel creates a FlexboxLayout, registered like a panel so
								// that children can name it as their parent.
								if (mbUtilis.isEqual("FlowPanel", control.type)) {
									if (mbUtilis.hasContent(control.name)) {
										FlexboxLayout flpCreateFlexPanel = createFlexPanel(parent, control);
										if (flpCreateFlexPanel != null) {
											vList.add(flpCreateFlexPanel);
											if (control.name != null) {
												allPanels.put(control.name, flpCreateFlexPanel);
											}
										}
									} else {
										mbApi.logMessage(getClassName() + "createPage", "Panel without a name detected!" + "\n" + "Index: "
												+ i + "\n" + "Page: " + pMBPage.caption);
									}
								}
								if (mbUtilis.isEqual("Label", control.type)) {
									TextView label = createLabelEx(parent, control);
									if (control.calcFormula != null && control.calcFormula.length() > 0) {
										// A Label with a calculation formula becomes the output of
										// an MBCalculator kept by componentValueWatcher.
										componentValueWatcher.calculators.add(new MBCalculator(control.calcFormula, label));

									}
								}
								if (mbUtilis.isEqual("Placeholder", control.type)) {
									createPlaceHolderEx(parent, control);
								}
								if (mbUtilis.isEqual("Headline", control.type)) {
									createHeadlineEx(parent, control);
								}
								if (mbUtilis.isEqual("Checkbox", control.type)) {
									// The check box keeps the enabled state from its definition
									// unless the form is locked.
									mbCheckbox checkbox = createCheckboxEx(parent, control);
									if(checkbox != null)
									{
										if(checkbox.checkbox != null)
										{
											if(isFormLocked)
											{
												checkbox.checkbox.setEnabled(false);
											}
										}
									}
								}
								if (mbUtilis.isEqual("Groupbox", control.type)) {
									// A groupbox is a vertical panel headed by a check box; its
									// panel is registered under the control's name so controls
									// naming it as parent are placed inside.
									mbGroupBox groupbox = createGroupBoxEx(parent, control);
									if (groupbox != null) {
										if (groupbox.layer != null) {
											vList.add(groupbox.layer);
										}
										if (control.name != null) {
											allPanels.put(control.name, groupbox.layer);
										}
									}
								}
								if (mbUtilis.isEqual("Radiobutton", control.type)) {
									RadioButton radioButton = createRadioButtonEx(parent, control);
									if (radioButton != null) {
										// Each radio button gets radioButtonClick as it is now, so
										// setRadioButtonClick must be called before createPages to
										// take effect.
										radioButton.setOnClickListener(radioButtonClick);
										if (isFormLocked) {
											radioButton.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("Combobox", control.type)) {
									Spinner combobox = createComboBoxEx(parent, control);
									if (combobox != null) {
										if (isFormLocked) {
											combobox.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("KeyValueBox", control.type)) {
									// Key-value boxes are collected in keyValueBoxes inside
									// createKeyValueBoxEx; here only the lock is applied.
									mbKeyValueBox keyValueBox = createKeyValueBoxEx(parent, control);
									if (keyValueBox != null) {
										if (isFormLocked) {
											keyValueBox.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("TextboxAutocomplete", control.type)) {
									mbTextboxAutoComplete textboxWrapper = createTextboxAutoCompleteEx(parent, control);
									if (textboxWrapper != null) {
										AutoCompleteTextView textbox = textboxWrapper.textbox;
										if (textbox != null) {
											if (isFormLocked) {
												textbox.setEnabled(false);
											}
											// This watcher is constructed with the text box only,
											// unlike the one for plain text boxes, which also gets
											// the builder.
											textbox.addTextChangedListener(new mbTextWatcher(textbox));
										}
									}
								}
								if (mbUtilis.isEqual("Image", control.type)) {
									createImageEx(parent, control);
								}
								if (mbUtilis.isEqual("Gallery", control.type)) {
									createGalleryEx(parent, control);
								}
								if (mbUtilis.isEqual("Webbrowser", control.type)) {
									createWebBrowserEx(parent, control);
								}

								if (mbUtilis.isEqual("Clock", control.type)) {
									createClockEx(parent, control);
								}

								if (mbUtilis.isEqual("Date", control.type)) {
									// Date fields are text boxes without a key listener that open
									// a picker through the date touch listener from events.
									mbTextbox textboxWrapper = createDateBoxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.textbox.setOnTouchListener(events.getDateTouch());
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
									}
								}
								if (mbUtilis.isEqual("Time", control.type)) {
									// Time fields reuse the date box builder but open this
									// builder's time dialog on touch.
									mbTextbox textboxWrapper = createDateBoxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.textbox.setOnTouchListener(timeTouch);
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
									}
								}
								// Currency boxes accept no keyboard input: the key listener is
								// removed and the value comes from the currency dialog opened when
								// a touch ends.
								if (mbUtilis.isEqual("TextboxCurrency", control.type)) {
									mbTextbox textboxWrapper = createTextboxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.formControl = control;
											// The tag is the definition again, so the dialog and
											// getFormValues can recognise the type.
											textboxWrapper.textbox.setTag(control);
											textboxWrapper.textbox.setLines(1);
											textboxWrapper.textbox.setHint(control.getHint());
											textboxWrapper.textbox.setKeyListener(null);
											textboxWrapper.textbox.setOnTouchListener(currencyTouch);
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
										// Currency and numeric boxes are added to the lists even
										// when their EditText is missing.
										textboxes.add(textboxWrapper);
										textboxesMap.put(control.name, textboxWrapper);
									}
								}
								// Numeric boxes work like currency boxes but open the number
								// dialog.
								if (mbUtilis.isEqual("TextboxNumeric", control.type)) {
									mbTextbox textboxWrapper = createTextboxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.formControl = control;
											textboxWrapper.textbox.setTag(control);
											textboxWrapper.textbox.setLines(1);
											textboxWrapper.textbox.setHint(control.getHint());
											textboxWrapper.textbox.setKeyListener(null);
											textboxWrapper.textbox.setOnTouchListener(numberTouch);
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
										textboxes.add(textboxWrapper);
										textboxesMap.put(control.name, textboxWrapper);
									}
								}
								// Plain, email, password and phone boxes keep keyboard input. A
								// calculation formula makes the box the output of an MBCalculator;
								// a key formula adds a FormulaFiller that selectListOnKeyValueBox
								// updates.
								if (mbUtilis.isEqual("Textbox", control.type) || mbUtilis.isEqual("TextboxEmail", control.type)
										|| mbUtilis.isEqual("TextboxPassword", control.type) || mbUtilis.isEqual("TextboxPhone", control.type)) {
									mbTextbox textboxWrapper = createTextboxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.formControl = control;
											if (control.calcFormula != null && control.calcFormula.length() > 0) {
												componentValueWatcher.calculators.add(new MBCalculator(control.calcFormula, textboxWrapper));

											}
											if (control.keyFormula != null && control.keyFormula.length() > 0) {
												componentValueWatcher.formulaFillers.add(new FormulaFiller(control.keyFormula, textboxWrapper));

											}
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
											// Only boxes that have an EditText are listed here,
											// unlike the currency and numeric branches.
											textboxes.add(textboxWrapper);
											textboxesMap.put(control.name, textboxWrapper);
											textboxWrapper.textbox.addTextChangedListener(new mbTextWatcher(textboxWrapper.textbox, this));
										}
									}
								}
								if (mbUtilis.isEqual("Ratingbar", control.type)) {
									RatingBar ratingBar = createRatingBarEx(parent, control);
									if (ratingBar != null) {
										if (isFormLocked) {
											ratingBar.setEnabled(false);
										}
										// Only changes made by the user mark the rating modified,
										// so values set in code, such as by setControlValue, leave
										// the flag alone.
										ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
											@Override
											public void onRatingChanged(RatingBar Bar, float rating, boolean fromUser) {
												if (fromUser) {
													setControlModified(Bar);
												}
											}
										});
									}
								}
								if (mbUtilis.isEqual("Signature", control.type)) {
									mbPaintbox createSignatureEx = createSignatureEx(parent, control);
									if (createSignatureEx != null) {
										if (isFormLocked) {
											createSignatureEx.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("Table", control.type)) {
									// The grid is registered with ApplicationManager under the
									// control name even when createTableEx returned null.
									mbTableGrid table = createTableEx(parent, control, events.getTableClick());
									ApplicationManager.getInstance().addTableData(table, control.name);
								}
								if (mbUtilis.isEqual("Toolbar", control.type)) {
									// Toolbar controls hold their buttons as XML and become a flex
									// toolbar.
									createToolbarFlex(parent, control);
								}
								if (mbUtilis.isEqual("Toolbarbutton", control.type)) {
									// Unlike on table pages, clear-filter buttons get no special
									// wiring here; only the reset event replaces the click
									// handler.
									LinearLayout toolbarButton = createToolbarButtonEx(parent, control, events.getButtonClick(), false);
									if (toolbarButton != null) {
										if (control.isEventResetControlValues()) {
											toolbarButton.setOnClickListener(resetControlValuesClick);
										}
										if (isFormLocked) {
											toolbarButton.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("Button", control.type)) {
									Button button = createButtonEx(parent, control);
									if (button != null) {
										if (buttonList != null) {
											// Buttons are remembered for getButtons.
											buttonList.add(button);
										}
										if (control.isEventResetControlValues()) {
											// The reset event takes the place of the shared button
											// click; the two are never both attached.
											button.setOnClickListener(resetControlValuesClick);
										} else {
											button.setOnClickListener(events.getButtonClick());
										}
										if (isFormLocked) {
											button.setEnabled(false);
											// A locked form shows buttons with the disabled
											// background, which replaces any gradient from
											// createButtonEx, and reapplies the definition width
											// (default 200).
											button.setBackgroundResource(R.drawable.custom_button_disabled);
											setControlWidth(button, control.getWidth(200));
										}
									}
								}
								if (mbUtilis.isEqual("PhoneButton", control.type)) {
									// The number comes from the control value and is replaced by a
									// non-empty saved value.
									String TEL_number = control.value;
									String valueFromForm = getFormValueByControlId(control.id);
									if (mbUtilis.hasContent(valueFromForm)) {
										TEL_number = valueFromForm;
										// A saved number rewrites this definition in place:
										// editable, caption set to the number, phone icon, and a
										// click event 'CallPhoneNumber' with the number as
										// parameter. Later builds in this session start from this
										// modified definition.
										control.readonly = false;
										control.caption = new mbFormControlCaption();
										control.caption.text = valueFromForm;
										control.image = "user_mobilephone.png";
										control.onClick = new mbFormControlClick();
										control.onClick.event = "CallPhoneNumber";
										control.onClick.param = TEL_number;
									}
									LinearLayout button = createToolbarButtonEx(parent, control, events.getButtonClick(), false);
									if (button != null) {
										if (buttonList != null) {
											buttonList.add(button);
										}
										// No number from either source hides the button.
										if (!mbUtilis.hasContent(TEL_number)) {
											button.setVisibility(View.GONE);
										} else {
											if (mbApi.isPhone()) {
												// On phones an unset width (-1) is applied again as
												// match parent.
												if (Integer.valueOf(control.getWidth(-1)) == -1) {
													setControlWidth(button, -1);
												}
											}
										}
									}
								}
								if (mbUtilis.isEqual("MailButton", control.type)) {
									// Mail buttons show the address as their text and open mail
									// with it; with no address from the value or the saved value
									// they are hidden.
									Button button = createButtonEx(parent, control);
									if (button != null) {
										if (buttonList != null) {
											buttonList.add(button);
										}
										String MailString = control.value;
										String valueFromForm = getFormValueByControlId(control.id);
										if (mbUtilis.hasContent(valueFromForm)) {
											MailString = valueFromForm;
										}
										if (mbUtilis.hasContent(MailString)) {
											// The click event is built here, so the definition's
											// own onClick is replaced.
											control.onClick = new mbFormControlClick();
											control.onClick.event = "OpenMail";
											control.onClick.param = MailString;
											button.setOnClickListener(events.getButtonClick());
											button.setText(MailString);
											if (mbApi.isPhone()) {
												if (Integer.valueOf(control.getWidth(-1)) == -1) {
													// On phones an unset width stretches the button to
													// the parent's width.
													ViewGroup.LayoutParams params = button.getLayoutParams();
													params.width = ViewGroup.LayoutParams.FILL_PARENT;
													button.setLayoutParams(params);
												}
											}
										} else {
											button.setVisibility(View.GONE);
										}

									}
								}
							}
						}
					}
				}
				// The loop variable shadows the textboxes field. The field holds the boxes of
				// every page built so far in this createPages run, so each call visits all of
				// them, and each box's tag must be an mbFormControl for the cast.
				for (mbTextbox textboxes : textboxes) {
					mbFormControl tag = (mbFormControl) textboxes.textbox.getTag();
					if (tag.name != null) {
						textboxes.addObserver(componentValueWatcher);
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createPage", e);
		}
	}

    // ---- from mbFormBuilder.3.java ----
    private void resetControlValues(mbFormControl pControl) {
        // Resets the controls listed in the button's onClick.param, a comma-separated list of
        // control names: 'street, zip,city' gives street, zip and city after trimming. Each view
        // found is cleared by type and then marked modified so the empty values count as changes.
        try {
            if (pControl != null) {
                if (pControl.isEventResetControlValues()) {
                    String code = pControl.onClick.param;
                    if (mbUtilis.hasContent(code)) {

                        mbStringList list = new mbStringList();
                        // Empty entries between commas are skipped before trimming.
                        String[] row = code.split(",");
                        for (int i = 0; i < row.length; i++) {

                            String control_name = row[i];
                            if (mbUtilis.hasContent(control_name)) {
                                list.add(control_name.trim());
                            }

                        }

                        ArrayList<View> controls = new ArrayList<View>();
                        // Matching is by control name across the whole form below topParent, not
                        // just the current page.
                        getControlsByName(controls, list);

                        for (int k = 0; k < controls.size(); k++) {

                            View view = controls.get(k);
                            // Signature boxes are cleared and redrawn.
                            if (view instanceof mbPaintbox) {
                                mbPaintbox painbox = (mbPaintbox) view;
                                painbox.clear();
                                painbox.invalidate();
                            }

                            // Check boxes are unchecked; radio buttons are handled separately
                            // below.
                            if (view instanceof CheckBox) {
                                CheckBox checkbox = (CheckBox) view;
                                checkbox.setChecked(false);
                            }

                            if (view instanceof RatingBar) {
                                RatingBar rating = (RatingBar) view;
                                // Ratings go back to zero stars.
                                rating.setRating((float) 0);
                            }

                            if (view instanceof RadioButton) {
                                RadioButton button = (RadioButton) view;
                                button.setChecked(false);
                            }

                            // Spinners go back to their first item.
                            if (view instanceof Spinner) {
                                Spinner spinner = (Spinner) view;
                                SpinnerAdapter adapter = spinner.getAdapter();
                                if (adapter != null) {
                                    if (adapter.getCount() > -1) {
                                        spinner.setSelection(0);
                                    }
                                }
                            }

                            // Key-value boxes select entry 0, as keyValueBoxInit does for boxes
                            // without a stored key.
                            if (view instanceof mbKeyValueBox) {
                                mbKeyValueBox kv = (mbKeyValueBox) view;
                                kv.onItemSelect(0);
                            }

                            // EditText covers plain, numeric, currency, date, time and
                            // autocomplete boxes; all are emptied.
                            if (view instanceof EditText) {
                                EditText editText = (EditText) view;
                                editText.setText("");
                            }

                            // Every matched view is marked modified, including one that no type
                            // branch changed.
                            setControlModified(view);

                        }

                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "resetControlValues", e);
        }
    }

    /**
     * Methode durchsucht das View-Objekt nach allen vorhandenen Panels.
     **/
    public void getAllPanel(ArrayList<ViewGroup> controls, View view) {

        // Recursively collects tagged LinearLayout and FlexboxLayout children into controls.
        // Untagged layouts are still searched, so nested panels are found. Recursion only
        // continues through LinearLayout and ScrollView, so a FlexboxLayout is collected but its
        // children are not searched.
        try {
            if (view != null && controls != null) {
                if ((view instanceof LinearLayout) || (view instanceof ScrollView)) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                        View v = ((ViewGroup) view).getChildAt(i);
                        if (v instanceof LinearLayout || v instanceof FlexboxLayout) {

                            mbFormControl control = getControlData(v);
                            if (control != null) {
                                controls.add((ViewGroup) v);
                            }

                            getAllPanel(controls, v);
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getAllPanel", e);
        }
    }

    /**
     * Methode durchsucht das View-Objekt nach allen Objekten mit der ID
     **/
    public void getControlById(View view, ArrayList<View> controls, String code) {
        // Collects every non-LinearLayout descendant whose mbFormControl id equals code under
        // mbUtilis.isEqual. Only LinearLayout nodes are descended into; any other container,
        // ScrollView included, is tested as a leaf.
        try {
            if (view != null && controls != null && code != null) {
                if (view instanceof LinearLayout) {
                    for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                        View v = ((LinearLayout) view).getChildAt(i);
                        if (v instanceof LinearLayout) {
                            getControlById(v, controls, code);
                        } else {
                            mbFormControl control =
                                    getControlData(v);
                            if (control != null) {
                                if (control.id != null) {
                                    if (mbUtilis.isEqual(control.id,
                                            code)) {
                                        controls.add(v);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getControlById", e);
        }
    }

    /**
     * Methode durchsucht das View-Objekt nach allen Objekten in der Liste.
     **/
    public void getControlsByName(ArrayList<View> controls, mbStringList list) {

        // Starts at topParent, so only views attached under it are found.
        try {
            getControlsByNameEx(this.topParent, controls, list);

        } catch (Exception e) {
            mbApi.logException(getClassName() + "getControlsByName", e);
        }
    }

    /**
     * Same walk as getControlById but matches on control name, checked against the given list.
     * Only LinearLayouts and the pages' scroll views are walked into.
     */
    private void getControlsByNameEx(View view, ArrayList<View> controls, mbStringList list) {

        try {
            if (view != null && controls != null && list != null) {
                if (view instanceof LinearLayout || view instanceof ScrollView) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View v = ((ViewGroup) view).getChildAt(i);
                        if (v instanceof LinearLayout || v instanceof ScrollView) {
                            getControlsByNameEx(v, controls, list);
                        } else {
                            mbFormControl control = getControlData(v);
                            if (control != null) {
                                if (control.name != null) {
                                    // isRowInList gives the position of the name in the list, and
                                    // any position from 0 upward counts as a match.
                                    if (list.isRowInList(control.name) > -1) {
                                        controls.add(v);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getControlsByName", e);
        }
    }

    /**
     * Replaces the listener for radio buttons created afterwards; null is ignored and existing
     * buttons keep the old one.
     */
    public void setRadioButtonClick(View.OnClickListener listerner) {
        try {
            if (listerner != null) {
                this.radioButtonClick = listerner;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setRadioButtonClick", e);
        }
    }

    /**
     * Replaces the listener for show-panel check boxes created afterwards; other check boxes
     * always use their own modified-only listener.
     */
    public void setCheckBoxClick(View.OnClickListener listerner) {
        try {
            if (listerner != null) {
                this.checkBoxClick = listerner;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setCheckBoxClick", e);
        }
    }

    /**
     * Null keeps the current events object; the listeners are read while controls are built.
     */
    public void setEvents(mbFormControlEvents e) {
        try {
            if (e != null) {
                events = e;
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setEvents", ex);
        }
    }

    public mbFormControlEvents getEvents() {
        return events;
    }

    private void showCurrencyDialog(final View v) {
        try {
            // The currency dialog gets the touched text box and this builder.
            mbDialogCurrency currencyDialog = new mbDialogCurrency(activity, v);
            currencyDialog.setFormBuilder(this);
            currencyDialog.initLayout();
            currencyDialog.show();
        } catch (Exception e) {
            mbApi.logException(getClassName() + "showCurrencyDialog", e);
        }
    }

    private void showNumberDialog(View v) {
        try {
            // The number dialog receives the builder through its constructor rather than a setter.
            mbDialogNumbers dialogNumber = new mbDialogNumbers(activity, v, this);
            dialogNumber.initLayout();
            dialogNumber.show();
        } catch (Exception e) {
            mbApi.logException(getClassName() + "showNumberDialog", e);
        }
    }

    private void showTimeDialog(View v) {

        try {

            // The time dialog gets only the touched view.
            mbDialogTime dialog = new mbDialogTime(activity, v);
            dialog.initLayout();
            dialog.show();
        } catch (Exception e) {

            mbApi.logException(getClassName() + "showTimeDialog", e);
        }
    }

    /**
     * Null is ignored; the parent must be set before createPages and before any walk over the
     * form.
     */
    public void setTopParent(LinearLayout parent) {
        try {
            if (parent != null) {
                this.topParent = parent;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setTopParent", e);
        }
    }

    /**
     * Null is ignored; needed only for the lock notification.
     */
    public void setHeaderParent(LinearLayout parent) {
        try {
            if (parent != null) {
                this.headerParent = parent;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setHeaderParent", e);
        }
    }

    /**
     * Null keeps the previous folder. Galleries are only built when an attachment folder is set.
     */
    public void setAttachmentDir(File dir) {
        try {
            if (dir != null) {
                attachmentDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setAttachmentDir", e);
        }
    }

    /**
     * Null keeps the previous folder; images, icons and refreshIcons read from it.
     */
    public void setImageDir(File dir) {
        try {
            if (dir != null) {
                imageDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setImageDir", e);
        }
    }

    /**
     * Null keeps the previous folder; key-value list files are loaded from it.
     */
    public void setObjectDir(File dir) {
        try {
            if (dir != null) {
                objectDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setObjectDir", e);
        }
    }

    /**
     * Null keeps the previous folder; file references in labels and web views are resolved inside
     * it.
     */
    public void setTextDir(File dir) {
        try {
            if (dir != null) {
                textDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setTextDir", e);
        }
    }

    public File getImageDir() {
        return imageDir;
    }

    /**
     * Installs a new definition and restarts the id counter at 5000, so the first newId afterwards
     * returns 5001.
     */
    public void setForm(mbForm pForm) {
        try {
            id_counter = 5000;
            this.pForm = pForm;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setForm", e);
        }
    }

    public void setFormValues(mbFormValueList values) {
        try {
            // The list is kept by reference; saved values are read from it while controls are
            // built.
            this.pFormValues = values;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setFormValues", e);
        }
    }

    /**
     * Appends a headline and a hint panel to topParent holding the message and the current form
     * and record ids in bold.
     */
    public void createPageNotification(String notification, String value) {
        try {
            if (topParent != null) {
                createHeadline(topParent, notification);

                // Horizontal panel with the hint background; the labels below go into it.
                LinearLayout panel = createPanel(topParent, 1);
                panel.setBackgroundResource(R.drawable.control_panel_hint_selector);
                panel.setPadding(15, 10, 15, 10);

                TextView label = createLabel(panel, value);
                label.setTextColor(Color.BLACK);
                label.setTextSize(16);
                label.setPadding(0, 0, 0, 15);

                TextView formLabel = createLabel(panel, "Formular: " + formId);
                formLabel.setTextColor(Color.BLACK);
                formLabel.setTextSize(14);
                formLabel.setTypeface(label.getTypeface(), Typeface.BOLD);
                formLabel.setPadding(0, 0, 0, 0);

                TextView recordLabel = createLabel(panel, "Datensatz: " + formValueId);
                recordLabel.setTextColor(Color.BLACK);
                recordLabel.setTextSize(14);
                recordLabel.setTypeface(label.getTypeface(), Typeface.BOLD);
                recordLabel.setPadding(0, 0, 0, 0);

            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createPageNotification", e);
        }
    }

    /**
     * Builds a clickable hint panel with margins and a bold label inside panel, and returns both
     * views. Returns null when panel is null or building fails; views added before the failure
     * stay in panel.
     */
    public mbPanelNotification createNotification(LinearLayout panel, String notification) {
        mbPanelNotification ret = null;
        if (panel != null) {
            try {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are 15 left and right and 10 at the top, so the notice is inset from the
                // header edges.
                lp.setMargins(15, 10, 15, 0);

                LinearLayout layer = createPanel(panel, 0);
                layer.setClickable(true);
                layer.setLayoutParams(lp);
                layer.setPadding(15, 10, 15, 10);
                layer.setBackgroundResource(R.drawable.control_panel_hint_selector);

                int fontSize = 14;
                // Phones use a 13 instead of a 14 font size.
                if (mbApi.isPhone()) {
                    fontSize = 13;
                }

                TextView label = createLabel(layer, notification);
                label.setTextColor(Color.BLACK);
                label.setTextSize(fontSize);
                label.setTypeface(label.getTypeface(), Typeface.BOLD);
                label.setPadding(0, 0, 0, 0);
                label.setLineSpacing(1f, 1f);

                ret = new mbPanelNotification();
                ret.layer = layer;
                ret.label = label;

            } catch (Exception e) {
                mbApi.logException(getClassName() + "createNotification", e);
            }
        }
        return ret;

    }

    /**
     * Gives topParent a flat background color, removing any resource background first so the color
     * shows. A null color becomes 0, which is fully transparent in Android's ARGB ints. Padding is
     * 35/10/35/25; phones at density 240, 320 or 480 get their own values and other densities keep
     * the default.
     */
    public void setPageBackgroundColor(Integer color) {
        /** kein BackgroundImage **/
        try {
            if (topParent != null) {

                int col = 0;
                if (color != null) {
                    col = color.intValue();
                }
                // Removing the background resource first stops an earlier frame drawable from
                // showing under the color.
                topParent.setBackgroundResource(0);
                topParent.setBackgroundColor(col);
                topParent.setGravity(Gravity.CENTER);
                topParent.setPadding(35, 10, 35, 25);

                if (mbApi.isPhone()) {
                    mbDisplayMetrics metric = mbApi.getDisplayMetrics();
                    if (metric != null) {
                        Integer dpi = metric.getDensity();
                        if (dpi != null) {

                            //240
                            if (dpi.intValue() == 240) {
                                topParent.setPadding(20, 10, 20, 25);
                            }

                            //320
                            if (dpi.intValue() == 320) {
                                topParent.setPadding(25, 10, 25, 20);
                            }

                            //480
                            if (dpi.intValue() == 480) {
                                topParent.setPadding(35, 15, 35, 25);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setPageBackgroundColor", e);
        }
    }

    public void setDefaultStyle() {
        try {
            // Default style is a transparent background with the color padding.
            setPageBackgroundColor(0);
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setDefaultStyle", e);
        }
    }

    public void setPaperStyle() {
        try {
            if (topParent != null) {
                // Same frame drawable the 'paperStyle' page background uses.
                setPageBackgroundResource(android.R.drawable.alert_light_frame);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setPaperStyle", e);
        }
    }

    /**
     * Uses a drawable frame as background with equal padding on all sides: 50, or 100 on a
     * high-DPI tablet.
     */
    public void setPageBackgroundResource(int res) {
        try {
            if (topParent != null) {
                topParent.setBackgroundResource(res);
                topParent.setGravity(Gravity.CENTER);
                int padding = 50;
                if (mbApi.isHighDpiTablet()) {
                    padding = 100;
                }
                topParent.setPadding(padding, padding, padding, padding);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setPageBackgroundResource", e);
        }
    }

    /**
     * Methode gibt eine fortlaufende ID zurück
     */
    private int newId() {
        // Pre-increment: the counter holds the last id handed out, so ids are never repeated until
        // setForm restarts the counter.
        int x = ++id_counter;
        return x;
    }

    /**
     * Click handler for show-panel check boxes. Each name in onClick.param, split on commas with
     * surrounding whitespace removed, is looked up in allPanels and shown with a fade-in when the
     * box is checked, or hidden when unchecked. Unlike checkBoxPanelVisibility, other check boxes
     * naming the same panel are ignored.
     */
    private void showPanelOverCheckBox(View view) {

        try {

            if (view != null && view instanceof CheckBox) {

                /** Checkbox wurde angeklickt **/
                CheckBox cbox = (CheckBox) view;

                /** Control-Daten auslesen **/
                mbFormControl control = getControlData(cbox);

                /** Null - Check **/
                if (control != null && control.isEventShowPanel()) {

                    /** Teste ob Panel-Names definiert wurde **/
                    mbFormControlClick event = control.onClick;
                    // Nothing happens when the definition names no panels.
                    if (mbUtilis.hasContent(event.param)) {

                        /** Panel-Names auslesen **/
                        String code = event.param;
                        if (code != null && code.length() > 0) {

                            /** Array mit Panelnamen **/
                            String[] panels = code.split("\\s*,\\s*");
                            List<String> panelNames = Arrays.asList(panels);
                            for (String name : panelNames) {
                                /** Panel mit name in Control-Hierarchie suchen **/
                                ViewGroup panel = findPanelByName(name);

                                /** Null - Check **/
                                if (panel != null) {

                                    /** Die ausgelöste Aktion hängt von der Checked Eigenschaft ab **/
                                    if (cbox.isChecked()) {
                                        // The fade runs after the panel is made visible so the
                                        // animation is drawn.
                                        Animation fade = AnimationUtils.loadAnimation(mbApp.getContext(), R.anim.fade_in);
                                        panel.setVisibility(View.VISIBLE);
                                        panel.startAnimation(fade);
                                    } else {
                                        panel.setVisibility(View.GONE);
                                    }

                                } else {
                                    // The hint quotes the whole parameter, not only the name that
                                    // was missing.
                                    mbApi.showHintMessage("Panel '" + event.param + "' konnte nicht gefunden werden.");
                                }

                            }

                        }

                    }

                }

            }

        } catch (Exception e) {
            mbApi.logException(getClassName() + "showPanelOverCheckBox", e);
        }

    }

    /**
     * Methode findet ein Panel mit dem Namen in der Liste mit allen Panels.
     *
     * @param name - Panelname
     * @return ViewGroup
     */
    public ViewGroup findPanelByName(String name) {
        // Exact-key lookup in allPanels; unknown names give null, and so does a null name unless a
        // panel was put under null.
        return allPanels.get(name);
    }

    /**
     * Makes radio buttons that share an mbFormControl id act as one group. All views under
     * topParent with that id and all buttons in radioButtons whose id is equal ignoring case are
     * unchecked, then the clicked one is checked and marked modified. A button without an id is
     * unchecked and a hint is shown instead.
     */
    private void unCheckedRadiogroup(View view) {
        try {
            if (view != null && view instanceof RadioButton) {

                RadioButton radioButton = (RadioButton) view;
                mbFormControl control = mbFormBuilder.getControlData(radioButton);
                if (control != null) {
                    if (mbUtilis.hasContent(control.id)) {

                        ArrayList<View> controls = new ArrayList<View>();
                        // The tree walk only descends through LinearLayouts, so radioButtons is
                        // scanned as well to reach buttons the walk misses; a button found twice
                        // is just unchecked twice.
                        getControlById(topParent, controls, control.id);

                        for (RadioButton item : radioButtons) {
                            if (item.getTag() != null && item.getTag() instanceof mbFormControl) {
                                mbFormControl currControl = (mbFormControl) item.getTag();
                                if (currControl.id != null) {
                                    if (currControl.id.equalsIgnoreCase(control.id)) {
                                        controls.add(item);
                                    }
                                }
                            }
                        }

                        // Radiobuttons de-selektieren
                        for (int i = 0; i < controls.size(); i++) {
                            View v = controls.get(i);
                            if (v instanceof RadioButton) {
                                RadioButton button = (RadioButton) v;
                                button.setChecked(false);
                            }
                        }

                        // Radiobutton angeklicktes Radiobutton setzen und modified-flag setzen
                        radioButton.setChecked(true);
                        setControlModified(radioButton);

                    } else {
                        radioButton.setChecked(false);
                        mbApi.showHintMessage("Fehler: Das Feld besitzt keine ID!");
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "unCheckedRadioGroup", e);
        }
    }

    /**
     * Methode findet Felder anhand der ID
     *
     * @param id ID der Felder
     * @return Liste mit den gefundenen Objekten
     */
    public ArrayList<mbFormControl> findFormControlsById(String id) {

        // Rückgabeliste
        ArrayList<mbFormControl> list = new ArrayList<mbFormControl>();
        // Case-insensitive id match over allControls, which only table pages fill; returns an
        // empty list when nothing matches.
        for (mbFormControl control : allControls) {
            if (control.id.equalsIgnoreCase(id)) {
                list.add(control);
            }
        }

        return list;
    }

    /**
     * Applies the initial visibility of panels toggled by check boxes. A panel named by several
     * check boxes ends visible when any of them is checked. A checked box shows it and records the
     * name; an unchecked box hides it only if no checked box has recorded it yet. Example:
     * unchecked A then checked B, both naming 'details': A hides it, B shows it again.
     */
    private void checkBoxPanelVisibility() {

        try {
            if (checkBoxes != null) {

                /** Methode findet alle vorhandenen Panels **/
                ArrayList<ViewGroup> allPanels = new ArrayList<ViewGroup>();
                getAllPanel(allPanels, topParent);

                /** Map mit angezeigten Panels **/
                HashMap<String, Boolean> showPanelByName = new HashMap<String, Boolean>();

                /** Alle Checkbox-Objekte in der ArrayList durchgehen **/
                for (int n = 0; n < checkBoxes.size(); n++) {

                    /** Objekt holen **/
                    CheckBox cbox = checkBoxes.get(n);
                    // Only check boxes with the show-panel event take part; others were never
                    // added to checkBoxes.
                    mbFormControl control = getControlData(cbox);

                    if (control != null && control.isEventShowPanel()) {

                        /** Teste ob Panel-Names definiert wurde **/
                        String code = control.onClick.param;
                        if (code != null && code.length() > 0) {

                            // Names are split on commas with surrounding whitespace removed, as in
                            // showPanelOverCheckBox.
                            String[] items = code.split("\\s*,\\s*");
                            List<String> panelNames = Arrays.asList(items);
                            for (String name : panelNames) {

                                /** Panel mit name in Control-Hierarchie suchen **/
                                ViewGroup panel = findPanelByName(name);

                                /** Panel muss angezeigt werden **/
                                if (panel != null) {
                                    if (cbox.isChecked()) {

                                        panel.setVisibility(View.VISIBLE);
                                        showPanelByName.put(name, true);

                                    } else {

                                        // A panel already shown by a checked box is left visible.
                                        if (!showPanelByName.containsKey(name)) {
                                            panel.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            }

                        }

                    }

                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "checkBoxPanelVisibility", e);
        }
    }

    /**
     * Same rule for radio buttons, computed after building and after every radio click: a panel is
     * visible when at least one checked button names it. panelNames records panels already shown
     * so that later unchecked buttons cannot hide them again.
     */
    private void radioButtonPanelVisibility() {

        ArrayList<String> panelNames = new ArrayList<String>();

        try {
            if (radioButtons != null) {

                /** Methode findet alle vorhandenen Panels **/
                ArrayList<ViewGroup> allPanels = new ArrayList<ViewGroup>();
                getAllPanel(allPanels, topParent);

                /** Alle Radiobutton-Objekte in der ArrayList durchgehen **/
                for (int i = 0; i < radioButtons.size(); i++) {

                    /** Objekt holen **/
                    RadioButton button = radioButtons.get(i);
                    mbFormControl control = getControlData(button);

                    if (control != null && control.isEventShowPanel()) {

                        /** Teste ob Panel-Names definiert wurde **/
                        String panel_title = control.onClick.param;
                        if (panel_title != null && panel_title.length() > 0) {

                            String[] items = panel_title.split("\\s*,\\s*");
                            List<String> panel_items = Arrays.asList(items);
                            for (String panel_item : panel_items) {

                                /** Ein Panel darf nur einmal auftauchen **/
                                if (panelNames.contains(panel_item)) {
                                    continue;
                                }

                                /** Panel mit name in Control-Hierarchie suchen **/
                                ViewGroup panel = findPanelByName(panel_item);

                                /** Panel muss angezeigt werden **/
                                if (panel != null) {
                                    // An unchecked button earlier in the list hides the panel, but
                                    // a later checked one shows it again.
                                    if (button.isChecked()) {
                                        panel.setVisibility(View.VISIBLE);
                                        panelNames.add(panel_item);
                                    } else {
                                        panel.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "radioButtonPanelVisibility", e);
        }
    }


    /**
     * Returns a new list filled by walking topParent; it stays empty when topParent is unset.
     */
    public mbFormValueList getFormValues() {

        mbFormValueList list = new mbFormValueList();
        try {
            if (topParent != null) {

                getFormValues(list, topParent);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getFormValues", e);
        }

        return list;
    }

    // ---- from mbFormBuilder.4.java ----
    public void getFormValues(mbFormValueList valueList, View layer) {
        // Recursive collector. LinearLayout and ScrollView containers are descended into; every
        // other child with a tagged definition that has an id adds one entry whose value and type
        // string depend on the view class. Other containers, FlexboxLayout included, are treated
        // as leaves and their children are not read. An exception ends the loop of the container
        // where it occurred, while the caller's level continues.
        try {
            if (layer != null && valueList != null) {
                if (layer instanceof LinearLayout || layer instanceof ScrollView) {
                    ViewGroup panel = (ViewGroup) layer;

                    for (int i = 0; i < panel.getChildCount(); i++) {
                        View ctrl = panel.getChildAt(i);

                        if ((ctrl instanceof LinearLayout) || (ctrl instanceof ScrollView)) {
                            getFormValues(valueList, ctrl);
                        } else {
                            mbFormControl control = getControlData(ctrl);

                            if (control != null) {
                                if (mbUtilis.hasContent(control.id)) {
                                    //get the correct datavalue

                                    if (ctrl instanceof EditText) {
                                        EditText textbox = (EditText) ctrl;

                                        String value = textbox.getText().toString();
                                        // Text boxes default to type 'String'; the branches below
                                        // change the value and type by control type.
                                        String type = "String"; //default is StringField

                                        if (value == null) {
                                            value = "";
                                        }
                                        //Currency support
                                        if (mbUtilis.isEqual(control.type, "TextboxCurrency")) {
                                            if (mbUtilis.hasContent(value)) {
                                                String calcValue = value.replace(" ", "");
                                                calcValue = calcValue.replace("€", "");
                                                calcValue = calcValue.replace(".", "");
                                                calcValue = calcValue.replace(",", ".");

                                                // Text that is still not a number throws here and
                                                // ends this container's loop in the catch below.
                                                Double number = Double.valueOf(calcValue);

                                                DecimalFormat decimalFormat = new DecimalFormat("0.0000");
                                                value = decimalFormat.format(number);
                                                // DecimalFormat uses the default locale's decimal
                                                // mark, so a comma it produces is turned back into a
                                                // dot.
                                                value = value.replace(",", ".");

                                                mbApi.logMessage("GetFormValues.Currency", value);
                                            }
                                            type = "Currency";
                                        }

                                        //NumericField support
                                        if (mbUtilis.isEqual(control.type, "TextboxNumeric")) {
                                            if (mbUtilis.hasContent(value)) {
                                                String calcValue = value.replace(" ", "");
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
                                            // A five-character time such as '14:30' becomes the
                                            // fixed date prefix followed by '14:30:00'; text of
                                            // any other length is stored as typed.
                                            if (mbUtilis.hasContent(value) && value.length() == 5) {
                                                value = "1900-01-01T" + value + ":00";
                                            }
                                            type = "Time";
                                        }

                                        //DateField support
                                        if (mbUtilis.isEqual(control.type, "Date")) {
                                            //converts the local date string into a date value
                                            if (mbUtilis.hasContent(value)) {
                                                // Local date text is parsed back to a Date and
                                                // written out by getMsStringDate; if either step
                                                // yields nothing, the text is kept as entered.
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

                                    if (ctrl instanceof Spinner || ctrl instanceof mbKeyValueBox) {
                                        // Key-value boxes write their selected entry: the whole
                                        // mbKeyValue in dialog mode, otherwise only its key. No
                                        // selection adds nothing.
                                        if (ctrl instanceof mbKeyValueBox) {
                                            mbKeyValueBox objectBox = (mbKeyValueBox) ctrl;
                                            mbKeyValue objectValue = objectBox.getSelectedValue();

                                            if (objectValue != null) {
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
                                            // The cast relies on a string adapter, which
                                            // createComboBox builds from an ArrayList of strings.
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
                                        // Check boxes store a Boolean rather than text.
                                        valueList.addValue(control.id, cb.isChecked(), "Boolean", control);
                                    }

                                    if (ctrl instanceof RadioButton) {
                                        RadioButton rbb = (RadioButton) ctrl;
                                        // Every radio button of a group adds an entry under the
                                        // shared id: the checked one with its own value, the
                                        // others with null.
                                        if (rbb.isChecked()) {
                                            valueList.addValue(control.id, control.value, "String", control);
                                        } else {
                                            valueList.addValue(control.id, null, "String", control);
                                        }
                                    }

                                    if (ctrl instanceof RatingBar) {
                                        RatingBar ratingBar = (RatingBar) ctrl;
                                        // The rating is stored as a float with type 'Double'.
                                        valueList.addValue(control.id, ratingBar.getRating(), "Double", control);
                                    }

                                    if (ctrl instanceof mbPaintbox) {
                                        mbPaintbox paintBox = (mbPaintbox) ctrl;
                                        String sign = "";
                                        // A signature is stored as Base64 of the paint box stream
                                        // with CRLF line breaks; an empty paint box stores an
                                        // empty string.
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
     * Inflates a layout resource using mbApp's active activity and no parent. With a null root,
     * the root element's layout attributes produce no LayoutParams, so callers set sizes
     * themselves. Returns null when there is no active activity or inflation fails.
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
     * Renders table data inside border: a horizontal scroll view holding a vertical panel becomes
     * the grid layer. The grid gets icons, ids, value and revision files, image folder, data, row
     * click, the form's highlighters and form data; buildGrid runs last so it sees them all.
     * Returns null when the table has no rows or the scroll view could not be built.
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

                        tableGrid.layer = createPanel(scroller.layer, LinearLayout.VERTICAL);
                        tableGrid.layer.setPadding(0, 0, 0, 0);
                        tableGrid.layer.setLayoutParams(params);

                        tableGrid.icons = icons;
                        tableGrid.formId = formId;
                        tableGrid.formValueId = formValueId;
                        // Both files are derived from the current record id; they are null when no
                        // record or user is set.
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
     * Path of a record's saved values file. The id is lowercased with German locale rules and
     * becomes '<id>.xml' in the user's form value folder, e.g. 'AB12' gives 'ab12.xml'. Returns
     * null when the id is empty or no user is set.
     */
    public File getFormValueFile(String formValueId) {
        File file = null;
        try {
            if (mbUtilis.hasContent(formValueId)) {
                if (mbApp.user != null) {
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
     * First fixed-header table whose control name equals name ignoring case; null when none
     * matches.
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
     * Linear search of grids by the name createTableEx assigned. The first match wins, and the
     * result is null when nothing matches or before createPages.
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

    /**
     * Creates a row view for grid, binds it to row and appends it to layer. Returns null only when
     * layer is null; an exception after construction still returns the row.
     */
    public mbTableGridRow createTableGridRow(LinearLayout layer, mbTableGrid grid, mbTableRow row) {
        mbTableGridRow newRow = null;

        if (layer != null) {
            try {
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
        // Maps a file extension to a drawable. Only pdf, jpg and png are known, and everything
        // else gives the unknown icon.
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

    /**
     * Builds a grid for a Table control from the saved value or, when that is empty, the XML in
     * the control value. The parsed table gets the control id; a rendered grid gets the control
     * name, visibility and a place in grids so getTableByName can find it.
     */
    public mbTableGrid createTableEx(ViewGroup collector, mbFormControl control, View.OnClickListener rowClicker) {
        mbTableGrid grid = null;

        try {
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
        // Builds a FlexboxLayout toolbar whose buttons come from toolbar XML, with the saved value
        // taking precedence over the control value. Without any XML the toolbar is hidden;
        // otherwise each button definition becomes a toolbar button followed by a separator.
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
                        // Phones outside the 7 to 8 inch class stretch the toolbar to full width.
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
                                // Buttons get the shared button click and always a separator.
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

    /**
     * LinearLayout variant with the same XML sources and hiding rule. On phones outside the 7 to 8
     * inch class it is turned vertical and stretched to full width, and its buttons come from
     * createToolbarButtonEx.
     */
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

    /**
     * Creates one toolbar button as a horizontal panel tagged with its definition. It sets phone
     * padding by density, a pressed-state background from the control color or the default
     * selector, and an optional icon registered with icons for later loading. It then adds the
     * caption label, lock and enabled handling, the width, and optionally a separator added to
     * parent after the button.
     */
    public LinearLayout createToolbarButtonExWithFixedImageSize(ViewGroup parent, mbFormControl control, View.OnClickListener clickHandler, boolean showSeperator) {
        LinearLayout button = null;

        if (parent != null) {
            try {
                //set default values for layout
                if (parent instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) parent;
                    // Centers all children of a LinearLayout parent vertically so icons and labels
                    // line up.
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                }

                button = createPanel(parent, LinearLayout.HORIZONTAL);
                if (button != null) {
                    boolean isPhone = mbApi.isPhone();

                    //set clickaction for button
                    button.setClickable(true);
                    // The click handler reads the button definition from the tag set next.
                    button.setOnClickListener(clickHandler);

                    //set internal the definition for the button
                    button.setTag(control);

                    //default paddings
                    button.setPadding(5, 5, 5, 5);

                    //special settings for different screen densities
                    Integer density = mbApi.getDisplayMetrics().getDensity();

                    // On phones padding grows with density: 15 at high, 25 at extra-high, 30 at
                    // xx-high and 50 at xxx-high. Other densities and non-phones keep 5.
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
                        // The pressed color is the background brightened by 25 per channel:
                        // 0xFF336699 gives rgb(76, 127, 178).
                        StateListDrawable colorselector = getStateListDrawable(backgroundColor, brightColor(backgroundColor, 25));
                        button.setBackgroundResource(0);
                        if (colorselector != null) {
                            button.setBackgroundDrawable(colorselector);
                        }
                    } else {
                        button.setBackgroundResource(R.drawable.control_toolbarbutton_selector);
                    }

                    //createImage for button
                    if (control.image != null && mbUtilis.hasContent(control.image)) {
                        // The icon starts as the unknown placeholder; icons.addIcon keeps the view
                        // with the image name so loadIcons and refreshIcons can set the bitmap
                        // later.
                        ImageView image = createToolbarIconImage(button, 0, Gravity.LEFT, 5);
                        if (icons != null) {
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

                    // The button's layout params become wrap content in both directions; the width
                    // is set again further down.
                    ViewGroup.LayoutParams params = button.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    button.setLayoutParams(params);

                    //set dimensions for textfield
                    if (isPhone && !mbApi.isSevenOrEightInchDevice()) {
                        //set full size for textfield
                        params = textfield.getLayoutParams();
                        // On phones outside the 7 to 8 inch class the label fills the button
                        // height.
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        textfield.setLayoutParams(params);
                    }

                    //set the textstyle
                    setTextStyleEx(textfield, control);

                    // The lock greys the text and disables the button, but a non-null enabled flag
                    // from the definition is applied after it and decides the final state.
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
                    // Width defaults to -1 (match parent). The >= -1 test lets explicit sizes and
                    // match parent through, while -2 (wrap content) and other negatives keep the
                    // wrap content set above.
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

    // ---- from mbFormBuilder.5.java ----
    public LinearLayout createToolbarButtonEx(ViewGroup parent, mbFormControl cc, View.OnClickListener l, boolean spaceAfter)
    {
        // Builds a toolbar button the same way as createToolbarButtonExWithFixedImageSize, except
        // that the icon comes from createImage and the width defaults to match parent. Table and
        // ordinary pages replace the click listener afterwards for reset buttons.
        LinearLayout buttonPanel = null;
        try
        {
            if (parent != null)
            {
                if (parent instanceof LinearLayout)
                {
                    ((LinearLayout) parent).setGravity(Gravity.CENTER_VERTICAL);
                }
                buttonPanel = createPanel(parent, LinearLayout.HORIZONTAL);
                if (buttonPanel != null)
                {
                    boolean isPhone = mbApi.isPhone();

                    buttonPanel.setClickable(true);
                    // The panel itself takes the click; the handler reads the definition from the
                    // tag.
                    buttonPanel.setOnClickListener(l);
                    buttonPanel.setTag(cc);
                    buttonPanel.setPadding(5, 5, 5, 5);

                    Integer dpi = mbApi.getDisplayMetrics().getDensity();
                    if (isPhone && dpi != null)
                    {
                        if (dpi == DisplayMetrics.DENSITY_HIGH)
                            buttonPanel.setPadding(15, 15, 15, 15);
                        if (dpi == DisplayMetrics.DENSITY_XHIGH)
                            buttonPanel.setPadding(25, 25, 25, 25);
                        if (dpi == DisplayMetrics.DENSITY_XXHIGH)
                            buttonPanel.setPadding(30, 30, 30, 30);

                        // 640 is the value of DisplayMetrics.DENSITY_XXXHIGH.
                        if (dpi == 640)
                            buttonPanel.setPadding(50, 50, 50, 50);
                    }

                    setControlVisibility(buttonPanel, cc);

                    Integer color = cc.getBackgroundColor();
                    if (color != null)
                    {
                        int step = 25;
                        // Despite its name, color_darker is 25 brighter per channel, and a channel
                        // that would pass 255 keeps its value.
                        Integer color_darker = brightColor(color, step);
                        StateListDrawable d = getStateListDrawable(color, color_darker);
                        buttonPanel.setBackgroundResource(0);
                        if (d != null)
                        {
                            buttonPanel.setBackgroundDrawable(d);
                        }
                    }
                    else
                        buttonPanel.setBackgroundResource(R.drawable.control_toolbarbutton_selector);

                    // The placeholder icon is swapped for the real image once icons are loaded.
                    if (cc.image != null)
                    {
                        if (mbUtilis.hasContent(cc.image))
                        {
                            ImageView img = createImage(buttonPanel, 0, Gravity.LEFT, 5);
                            if (icons != null)
                            {
                                img.setImageBitmap(null);
                                img.setImageResource(R.drawable.icon_unknown);
                                icons.addIcon(cc.image, img);
                            }
                        }
                    }

                    TextView textView = createLabel(buttonPanel, cc.getCaption());
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(textView.getTypeface(), 0);
                    textView.setTextSize(15);
                    textView.setPadding(8, 8, 8, 8);
                    textView.setGravity(Gravity.CENTER_VERTICAL);

                    ViewGroup.LayoutParams p_panel = buttonPanel.getLayoutParams();
                    p_panel.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    p_panel.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    buttonPanel.setLayoutParams(p_panel);

                    if (isPhone && !mbApi.isSevenOrEightInchDevice())
                    {
                        ViewGroup.LayoutParams p_textView = textView.getLayoutParams();
                        p_textView.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        textView.setLayoutParams(p_textView);
                    }

                    setTextStyleEx(textView, cc);

                    // The lock greys the text; a non-null enabled flag below decides the final
                    // state.
                    if (isFormLocked)
                    {
                        textView.setTextColor(0xFF808080);
                        buttonPanel.setEnabled(false);
                    }

                    Boolean enabled = cc.getEnabled();
                    if (enabled != null)
                    {
                        textView.setTextColor(Color.BLACK);
                        if (enabled)
                            textView.setTextColor(android.graphics.Color.BLACK);
                        else
                            textView.setTextColor(0xFF808080);
                        buttonPanel.setEnabled(enabled);
                    }

                    if (buttonList != null)
                        buttonList.add(buttonPanel);

                    // Explicit widths and match parent are applied; wrap content keeps the params
                    // set above.
                    Integer width = cc.getWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    if (width >= LinearLayout.LayoutParams.MATCH_PARENT)
                        setControlWidth(buttonPanel, width);

                    // Phones always get a separator; on phones outside the 7 to 8 inch class it
                    // becomes a transparent spacer.
                    if (spaceAfter || isPhone)
                    {
                        TextView lblSpace = createLabel(parent, "");
                        lblSpace.setHeight(30);
                        lblSpace.setWidth(1);
                        lblSpace.setBackgroundColor(0xFFC0C0C0);
                        lblSpace.setPadding(5, 5, 5, 5);
                        if (isPhone && !mbApi.isSevenOrEightInchDevice())
                        {
                            if (dpi != null)
                            {
                                if (dpi == DisplayMetrics.DENSITY_HIGH)
                                    lblSpace.setHeight(25);
                                if (dpi == DisplayMetrics.DENSITY_XHIGH)
                                    lblSpace.setHeight(35);
                                if (dpi == DisplayMetrics.DENSITY_XXHIGH)
                                    lblSpace.setHeight(50);
                            }
                            lblSpace.setBackgroundColor(0);
                        }
                    }
                }
                
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createToolbarButtonEx", e);
        }
        return buttonPanel;
    }

    /**
     * Inflates the tab host layout, gives the TabHost a new id and adds it to parent when parent
     * is a LinearLayout. Returns null when parent is null or the tab host is missing.
     */
    public TabHost createTabHost(View parent)
    {
        TabHost th = null;
        try
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_tabhost);
                th = (android.widget.TabHost) v.findViewById(R.id.tabcontrol);
                if (th != null)
                {
                    th.setId(newId());
                    if (parent instanceof LinearLayout)
                        ((LinearLayout) parent).addView(th);
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createTabHost", e);
        }
        return th;
    }

    /**
     * Inflates the page scroll layout and returns both the ScrollView and its content layer, each
     * with a new id. The content layer copies parent's tag, which for pages is the mbTab from
     * createPages. The returned holder is never null, but its fields stay null when parent is
     * null.
     */
    public mbScrollView createPageScrollView(View parent)
    {
        mbScrollView result = new mbScrollView();
        try
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.pages_scrollview);
                result.scrollview = (android.widget.ScrollView) v.findViewById(R.id.pageScrollView);
                result.scrollview.setId(newId());
                result.layer = (LinearLayout) v.findViewById(R.id.contentOfScrollView);
                result.layer.setId(newId());
                result.layer.setTag(parent.getTag());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createScrollView", e);
        }
        return result;
    }

    /**
     * Same construction without copying the tag, using the generic scroll view layout.
     */
    public mbScrollView createScrollView(View parent)
    {
        mbScrollView result = new mbScrollView();
        try 
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_scrollview);
                result.scrollview = (android.widget.ScrollView) v.findViewById(R.id.control_scrollview);
                result.scrollview.setId(newId());
                result.layer = (LinearLayout) v.findViewById(R.id.control_scrollview_layer);
                result.layer.setId(newId());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
                
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createScrollView", e);
        }
        return result;
    }

    /**
     * Horizontal variant used by createTable so wide grids can scroll sideways.
     */
    public mbScrollViewHorizontal createScrollViewHorizontal(View parent)
    {
        mbScrollViewHorizontal result = new mbScrollViewHorizontal();
        try 
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_scrollview_horizontal);
                result.scrollview = (android.widget.HorizontalScrollView) v.findViewById(R.id.control_scrollview_horizontal);
                result.scrollview.setId(newId());
                result.layer = (LinearLayout) v.findViewById(R.id.control_scrollview_layer);
                result.layer.setId(newId());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
                
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createScrollViewHorizontal", e);
        }
        return result;
    }

    /**
     * Inflates the standard linear panel, sets its orientation (0 horizontal, 1 vertical) and a
     * new id, and adds the inflated root to a LinearLayout, RelativeLayout or FlexboxLayout
     * parent. The returned view is the inner panel found by id, which may sit inside that root.
     */
    public LinearLayout createPanel(View parent, int orientation)
    {
        LinearLayout panel = null;
        try
        {
            if (parent != null)
            {
                LayoutInflater vi = LayoutInflater.from(activity);
                View v = vi.inflate(R.layout.form_linear_panel, null);
                panel = (LinearLayout) v.findViewById(R.id.standardLinearLayout);
                panel.setOrientation(orientation);
                panel.setId(newId());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
                if (parent instanceof RelativeLayout)
                    ((RelativeLayout) parent).addView(v);
                if (parent instanceof FlexboxLayout)
                    ((FlexboxLayout) parent).addView(v);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createPanel", e);
        }
        return panel;
    }

    /**
     * Inflates the flow panel layout, adds the FlexboxLayout itself to a LinearLayout or
     * RelativeLayout parent and tags it with its definition. No id is assigned and nothing is
     * caught here, so failures reach the caller's catch.
     */
    public FlexboxLayout createFlexPanel(View parent, mbFormControl cc)
    {
        FlexboxLayout flexPanel = null;

        View v = createLayout(R.layout.new_form_flowpanel);
        flexPanel = (FlexboxLayout) v.findViewById(R.id.formControlFlowPanel);
        if (parent instanceof LinearLayout)
            ((LinearLayout) parent).addView(flexPanel);
        if (parent instanceof RelativeLayout)
            ((RelativeLayout) parent).addView(flexPanel);
        flexPanel.setTag(cc);
        return flexPanel;
    }

    /**
     * Creates a panel from a definition: orientation ('vertical', otherwise horizontal),
     * background, visibility, alignment, width (wrap content by default), height only when set,
     * and padding.
     */
    public LinearLayout createPanelEx(View parent, mbFormControl cc)
    {
        LinearLayout panel = null;
        try
        {
            int orientation = 0;
            if (cc.orientation != null && mbUtilis.isEqual(cc.orientation, "vertical"))
                orientation = 1;

            panel = createPanel(parent, orientation);
            if (panel != null)
            {
                panel.setTag(cc);

                setLayerBackground(panel, cc);
                setControlVisibility(panel, cc);

                int imageGravity = cc.getAlign();
                // A non-left alignment makes the panel fill its parent both ways and applies the
                // same gravity to the panel and its children.
                if (imageGravity != Gravity.LEFT)
                {
                    LinearLayout.LayoutParams lp_panel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp_panel.gravity = imageGravity;
                    panel.setLayoutParams(lp_panel);
                    panel.setGravity(imageGravity);
                }

                setControlWidth(panel, cc.getWidth(-2));
                if (cc.height != null)
                    setControlHeight(panel, cc.getHeight(-2));

                setControlPadding(panel, cc.padding);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createPanelEx", e);
        }
        return panel;
    }

    /**
     * Paints a panel background from the definition. A gradient runs top to bottom, with an
     * optional corner radius and a border drawn only for sizes 1 to 20 with a valid color. A plain
     * color with a border becomes a one-color GradientDrawable with stroke and radius; without a
     * border the color is set directly.
     */
    private void setLayerBackground(LinearLayout layer, mbFormControl cc)
    {
        try
        {
            if (layer != null && cc.background != null)
            {
                if (cc.background.isGradient())
                {
                    mbFormControlGradient g = cc.background.gradient;
                    int startColor = mbUtilis.htmlColorToInteger(g.startColor);
                    int endColor = mbUtilis.htmlColorToInteger(g.endColor);

                    GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{startColor, endColor});

                    mbFormControlBorder b = cc.background.border;
                    if (b != null)
                    {
                        if (b.isRadius())
                            shape.setCornerRadius(b.radius);

                        if (b.color != null)
                        {
                            if (b.size != null)
                            {
                                // Borders outside 1 to 20 pixels are ignored for gradients.
                                if (b.size > 0 && b.size <= 20)
                                {
                                    if (mbUtilis.isHtmlColor(b.color))
                                        shape.setStroke(b.size, mbUtilis.htmlColorToInteger(b.color));
                                }
                            }
                        }
                    }

                    layer.setBackgroundDrawable(shape);
                }
                else
                {
                    String bgColor = cc.background.color;
                    if (mbUtilis.hasContent(bgColor))
                    {
                        mbFormControlBorder b = cc.background.border;
                        if (b != null)
                        {
                            // Without a valid border size or color the stroke is 0 wide and 0
                            // colored; an invalid background color gives transparent 0.
                            int size = 0;
                            int color = 0;
                            int stroke = 0;

                            if (b.isBorderSize())
                                size = b.size;

                            if (mbUtilis.isHtmlColor(bgColor))
                                color = mbUtilis.htmlColorToInteger(bgColor);

                            if (mbUtilis.isHtmlColor(b.color))
                                stroke = mbUtilis.htmlColorToInteger(b.color);

                            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{color, color});
                            shape.setStroke(size, stroke);
                            if (b.isRadius())
                                shape.setCornerRadius(b.radius);
                            layer.setBackgroundDrawable(shape);
                        }
                        else
                        {
                            if (mbUtilis.isHtmlColor(bgColor))
                                layer.setBackgroundColor(mbUtilis.htmlColorToInteger(bgColor));
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "setLayerBackground", e);
        }
    }

    /**
     * Inflates a radio button with text and checked state; the native theme gives it the native
     * button drawable.
     */
    public android.widget.RadioButton createRadioButton(ViewGroup layer, String content, boolean checked)
    {
        RadioButton rbutton = null;
        try
        {
            if (layer != null)
            {
                View v = createLayout(R.layout.control_radiobutton);
                if (v != null)
                {
                    rbutton = (RadioButton) v.findViewById(R.id.control_radiobutton);
                    rbutton.setText(content);
                    rbutton.setChecked(checked);
                    rbutton.setVisibility(View.VISIBLE);
                    rbutton.setId(newId());

                    if (isNativeTheme())
                        rbutton.setButtonDrawable(R.drawable.native_hl_radiobutton);

                    layer.addView(v);
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createRadioButton", e);
        }
        return rbutton;
    }

    /**
     * Builds a radio button that is checked only when the saved value equals this button's own
     * value, so buttons sharing an id with different values form one choice. Every button is
     * collected in radioButtons for grouping and panel visibility.
     */
    public android.widget.RadioButton createRadioButtonEx(ViewGroup parent, mbFormControl cc)
    {
        RadioButton rbutton = null;
        try
        {
            boolean isChecked = false;

            String text = cc.getCaption();
            rbutton = createRadioButton(parent, text, isChecked);
            if (rbutton != null)
            {
                // Added before the tag is set; unCheckedRadiogroup and the visibility pass read
                // the tag later.
                radioButtons.add(rbutton);

                if (cc.value != null)
                {
                    String buffer = getFormValueByControlId(cc.id);
                    if (buffer != null)
                    {
                        if (mbUtilis.isEqual(buffer, cc.value))
                            isChecked = true;
                    }

                }

                rbutton.setTag(cc);
                rbutton.setChecked(isChecked);
                rbutton.setEnabled(cc.getEnabled());

                rbutton.setWidth(cc.getWidth(LinearLayout.LayoutParams.WRAP_CONTENT));

                setTextStyleEx(rbutton, cc);
                setControlVisibility(rbutton, cc);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createRadioButtonEx", e);
        }
        return rbutton;
    }

    /**
     * Creates a check box inside its own vertical panel. For table cells the row and cell are
     * stored and, when requested, a CheckboxInRowOnClickListener bound to them is attached.
     */
    public mbCheckbox createCheckbox(ViewGroup parent, String content, boolean checked, mbTableRow row, mbTableCell cell, boolean setOnClickListener)
    {
        mbCheckbox mbCb = new mbCheckbox();
        try 
        {
            if (parent != null)
            {
                mbCb.layer = createPanel(parent, LinearLayout.VERTICAL);
                mbCb.layer.setId(newId());

                mbCb.checkbox = new CheckBox(activity);
                mbCb.checkbox.setText(content);
                mbCb.checkbox.setChecked(checked);
                mbCb.checkbox.setVisibility(View.VISIBLE);
                mbCb.checkbox.setId(newId());

                mbCb.checkbox.setTextColor(Color.BLACK);

                mbCb.row = row;
                mbCb.cell = cell;

                if (row != null)
                {
                    if (setOnClickListener)
                    {
                        CheckboxInRowOnClickListener click = new CheckboxInRowOnClickListener();
                        click.row = row;
                        click.cell = cell;
                        mbCb.checkbox.setOnClickListener(click);
                    }
                }

                // Native theme check boxes use the native drawable, all others the builder's
                // selector.
                if (isNativeTheme())
                    mbCb.checkbox.setButtonDrawable(R.drawable.native_hl_checkbox);
                else
                    mbCb.checkbox.setButtonDrawable(R.drawable.control_checkbox_selector);

                mbCb.layer.addView(mbCb.checkbox);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createCheckbox", e);
        }
        return mbCb;
    }

    public mbCheckbox createCheckbox(ViewGroup parent, String content, boolean checked, mbTableRow row, mbTableCell cell)
    {
        return createCheckbox(parent, content, checked, row, cell, true);
    }

    public mbCheckbox createCheckbox(ViewGroup parent, String content, boolean checked)
    {
        return createCheckbox(parent, content, checked, null, null);
    }

    /**
     * Builds a form check box with its tag, enabled flag, optional width, saved or default value,
     * visibility, alignment, background and text style. Show-panel check boxes are collected in
     * checkBoxes and get checkBoxClick; all others only mark themselves modified when clicked.
     */
    public mbCheckbox createCheckboxEx(ViewGroup parent, mbFormControl cc)
    {
        mbCheckbox mbCb = null;
        try 
        {
            boolean isChecked = false;
            String text = cc.getCaption();
            mbCb = createCheckbox(parent, text, isChecked);
            if (mbCb != null && mbCb.checkbox != null)
            {
                mbCb.checkbox.setTag(cc);
                if (cc.value != null)
                {
                    // A default of 'true' marks the control modified before any user action.
                    if (cc.value.equalsIgnoreCase("true"))
                       cc.setModified();
                }
                
                mbCb.checkbox.setEnabled(cc.getEnabled());

                // -10 marks "no width given"
                int width = cc.getWidth(-10);
                if (width != -10)
                     setControlWidth(mbCb.checkbox, width);
                
                mbCb.checkbox.setLineSpacing(1, 1.2f);
                
                // The saved value, or the default when nothing is saved, is applied: 'true' or '1'
                // checks the box and 'false' or '0' unchecks it.
                setControlValue(mbCb.checkbox, cc);
                // Visibility is applied to the panel so that a hidden check box leaves no gap.
                setControlVisibility(mbCb.layer, cc);

                if (cc.align != null)
                {
                    int align = cc.getAlign();
                    mbCb.checkbox.setGravity(align);
                }

                setLayerBackground(mbCb.layer, cc);
                setTextStyleEx(mbCb.checkbox, cc);
                
                // Padding goes to the panel only when the type matches 'CheckBox' under
                // mbUtilis.isEqual.
                if (mbUtilis.isEqual(cc.type, "CheckBox"))
                    setControlPadding(mbCb.layer, cc.padding);
                
                
                if (cc.isEventShowPanel()) 
                {
                    if (checkBoxes != null)
                        checkBoxes.add(mbCb.checkbox);
                    mbCb.checkbox.setOnClickListener(checkBoxClick);
                    
                } 
                else 
                {
                    mbCb.checkbox.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            setControlModified(v);
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createCheckboxEx", e);
        }
        return mbCb;
    }

    /**
     * A groupbox uses one definition for a vertical panel and a check box inside it, forcing the
     * orientation field of the definition to 'vertical'. The check box shows an arrow drawable,
     * white by default or grey when image is 'arrow_gray', and its text becomes 'hint - caption'
     * when both exist.
     */
    public mbGroupBox createGroupBoxEx(ViewGroup parent, mbFormControl cc)
    {
        mbGroupBox group = new mbGroupBox();
        try 
        {
            if (parent != null)
            {
                cc.orientation = "vertical";
                group.layer = createPanelEx(parent, cc);
                group.cb = createCheckboxEx(group.layer, cc);

                if (group.cb != null)
                {
                    int layoutId = R.layout.control_checkbox_selector_arrow_white;

                    if (mbUtilis.hasContent(cc.image))
                    {
                        if (mbUtilis.isEqual(cc.image, "arrow_white"))
                            layoutId = R.layout.control_checkbox_selector_arrow_white;
                        if (mbUtilis.isEqual(cc.image, "arrow_gray"))
                            layoutId = R.layout.control_checkbox_selector_arrow_gray;
                    }

                    if (group.cb.checkbox != null)
                    {
                        if (mbUtilis.hasContent(cc.hint) && mbUtilis.hasContent(cc.getCaption()))
                        {
                            String title = cc.hint + " - " + cc.getCaption();
                            group.cb.checkbox.setText(title);
                        }
                        group.cb.checkbox.setButtonDrawable(layoutId);
                    }
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createGroupBoxEx", e);
        }
        return group;
    }


    /**
     * Inflated time picker set to the current hour and minute in 24-hour mode; the picker, not its
     * inflated root, is added to parent.
     */
    public TimePicker createTimePicker(LinearLayout parent)
    {
        TimePicker picker = null;
        try
        {
            if (parent != null)
            {
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                View v = createLayout(R.layout.control_timepicker);
                if (v != null)
                {
                    picker = (TimePicker) v.findViewById(R.id.control_timepicker);
                    picker.setVisibility(View.VISIBLE);
                    picker.setId(newId());
                    picker.setIs24HourView(true);

                    picker.setCurrentHour(hour);
                    picker.setCurrentMinute(minute);

                    parent.addView(picker);
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createTimePicker", e);
        }
        return picker;
    }

    /**
     * Inflated track bar with a new id; the inflated root is added to parent.
     */
    public android.widget.SeekBar createTrackbar(LinearLayout parent)
    {
        android.widget.SeekBar track = null;
        try 
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_trackbar);
                track = (SeekBar) v.findViewById(R.id.control_trackbar);
                track.setVisibility(View.VISIBLE);
                track.setId(newId());

                parent.addView(v);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createTrackbar", e);
        }
        return track;
    }
    
    /**
     * Creates a signature paint box in the active activity and wraps it in a horizontal panel
     * tagged with the paint box. That tag is not an mbFormControl, so getControlData on the panel
     * returns null and the tree walks descend into it.
     */
    public mbPaintbox createSignature(ViewGroup parent, String caption)
    {
        mbPaintbox pb = null;
        try
        {
            pb = new mbPaintbox(mbApp.getActiveView(), null);
            pb.setId(newId());
            pb.setCaption(caption);
            
            LinearLayout layer = createPanel(parent, LinearLayout.HORIZONTAL);
            layer.addView(pb);            
            
            layer.setTag(pb);
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createSignature", e);
        }
        return pb;
    }

    // ---- from mbFormBuilder.6.java ----
	private static File resolveInDirectory(File dir, String name) throws IOException {
		// Resolves name inside dir and returns null when the canonical result lies outside it. The
		// trailing separator stops a sibling folder with the same prefix from matching: with dir
		// /data/text, '../text2/a.txt' resolves to /data/text2/a.txt, which does not start with
		// '/data/text/'.
		File file = new File(dir.getAbsolutePath() + "/" + name);
		String base = dir.getCanonicalFile().getPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalFile().getPath().startsWith(base))
			return null;
		return file;
	}

	/**
	 * Creates the paint box, then a caption label below it in parent, applies visibility and loads
	 * a saved signature from the form value, which may be null.
	 */
	public mbPaintbox createSignatureEx(ViewGroup parent, mbFormControl control) {
		mbPaintbox result = null;
		try {
			result = createSignature(parent, control.getCaption());
			if (result != null) {
				result.setTag(control);
				TextView lb = createCaption(parent, control);
				// Extra top and bottom padding separates the caption from the drawing area.
				if (lb != null)
					lb.setPadding(0, 15, 0, 25);
				setControlVisibility(result, control);
				String formValue = getFormValueByControlId(control.id);
				result.loadFromString(formValue);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createSignatureEx", ex);
		}
		return result;
	}

	/**
	 * Plain label with the builder defaults: size 17, grey text, right and bottom padding, and
	 * anti-aliased, subpixel, linear text. A null parent gives null.
	 */
	public TextView createLabel(ViewGroup parent, String text) {
		TextView result = null;
		if (parent != null) {
			try {
				result = new TextView(activity);
				result.setText(text);
				result.setId(newId());
				result.setTextSize(17);
				result.setTextColor(0xFF606060);
				result.setLineSpacing(1, 1);
				result.setPadding(0, 0, 15, 25);
				TextPaint paint = result.getPaint();
				paint.setAntiAlias(true);
				paint.setDither(false);
				paint.setHinting(0);
				paint.setFakeBoldText(false);
				paint.setFilterBitmap(false);
				paint.setSubpixelText(true);
				paint.setLinearText(true);
				paint.setStrokeWidth(1);
				parent.addView(result);
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createLabel", ex);
			}
		}
		return result;
	}

	public TextView createLabelEx(ViewGroup parent, mbFormControl control) {
		TextView result = null;
		try {
			result = createLabel(parent, "");
			if (result != null) {
				String caption = control.getCaption();
				if (control.value != null) {
					caption = control.value;
				}
				if (mbUtilis.hasContent(control.id)) {
					String formValue = getFormValueByControlId(control.id);
					if (formValue != null)
						caption = formValue;
				}
				setControlVisibility(result, control);

				// Read File...
				if (mbUtilis.hasContent(caption) && caption.startsWith("file://")) {
					if (textDir != null) {
						String fn = caption.substring(7, caption.length());
						File f = resolveInDirectory(textDir, fn);
						if (f != null && f.exists()) {
							mbStringList sl = new mbStringList();
							if (sl.loadFromFile(f.getAbsolutePath())) {
								caption = sl.getText();
							}
						} else {
							caption = "Die Textdatei konnte nicht gefunden werden.\nDateiname: " + fn + "\n";
						}
					}
				}
				int alignment = control.getAlign();
				if (alignment != Gravity.LEFT) {
					result.setGravity(alignment);
				}
				// The font below is applied after the caption style, so its settings win where
				// both are given.
				setTextStyleEx(result, control);
				if (control.font != null)
					setTextStyle(result, control.font);
				// Damit Linebreak richtig angezeigt werden
				if (mbUtilis.hasContent(caption)) {
					// The search text is the four characters backslash, n, backslash, r, not
					// control characters.
					caption = caption.replace("\\n\\r", "\n");
				}
				result.setText(caption);
				// -10 marks an absent width.
				int width = control.getWidth(-10);
				if (width != -10)
					setControlWidth(result, width);
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createLabelEx", ex);
		}
		return result;
	}

	/**
	 * Placeholder: a label from createLabelEx is overwritten first by the caption and then by the
	 * value (saved value first), each with ${...} variables replaced, so the value wins when both
	 * exist.
	 */
	public TextView createPlaceHolderEx(ViewGroup parent, mbFormControl control) {
		TextView result = null;
		try {
			result = createLabelEx(parent, control);
			if (result != null) {
				int alignment = control.getAlign();
				if (alignment != Gravity.LEFT)
					result.setGravity(alignment);
				String caption = control.getCaption();
				if (mbUtilis.hasContent(caption)) {
					result.setText(replaceVariables(caption));
				}
				String value = control.value;
				String formValue = getFormValueByControlId(control.id);
				if (formValue != null)
					value = formValue;
				if (mbUtilis.hasContent(value)) {
					result.setText(replaceVariables(value));
				}
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createPlaceHolderEx", ex);
		}
		return result;
	}

	/**
	 * Replaces date, time and version tokens with values for the moment of the call, e.g.
	 * '${time}' becomes the current hour and minute as HH:mm. '${day}' does not match inside
	 * '${day:name}' because the literal texts differ after 'day'.
	 */
	private String replaceVariables(String text) {
		String result = text;
		try {
			if (mbUtilis.hasContent(text)) {
				Date now = new Date();
				result = result.replace("${app:version}", mbApp.getApplicationVersion());
				result = result.replace("${date}", mbUtilis.getDateWithoutTime(now));
				result = result.replace("${day}", mbUtilis.formatDate(now, "dd"));
				result = result.replace("${day:name}", mbUtilis.formatDate(now, "EEEE"));
				result = result.replace("${month}", mbUtilis.formatDate(now, "MM"));
				result = result.replace("${month:name}", mbUtilis.formatDate(now, "MMMM"));
				result = result.replace("${time}", mbUtilis.formatDate(now, "HH:mm"));
				result = result.replace("${year}", mbUtilis.formatDate(now, "yyyy"));
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "replaceVariables", ex);
		}
		return result;
	}

	/**
	 * Clock widget in the app context with a new id, added to parent.
	 */
	public mbDigitalClock createClock(ViewGroup parent) {
		mbDigitalClock result = null;
		if (parent != null) {
			try {
				result = new mbDigitalClock(mbApp.getContext());
				result.setId(newId());
				parent.addView(result);
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createClock", ex);
			}
		}
		return result;
	}

	/**
	 * Clock for a definition: a non-left alignment is set as layout gravity within a wrap-content
	 * box, then visibility, style and padding.
	 */
	public mbDigitalClock createClockEx(ViewGroup parent, mbFormControl control) {
		mbDigitalClock result = null;
		try {
			result = createClock(parent);
			if (result != null) {
				int alignment = control.getAlign();
				if (alignment != Gravity.LEFT) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = alignment;
					result.setLayoutParams(lp);
				}
				setControlVisibility(result, control);
				setTextStyleEx(result, control);
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createClockEx", ex);
		}
		return result;
	}

	/**
	 * Inflated rating bar with num stars and whole-star steps; the inflated root is added to
	 * layout.
	 */
	public RatingBar createRatingBar(LinearLayout layout, int num) {
		RatingBar result = null;
		if (layout != null) {
			try {
				View xml = createLayout(R.layout.control_ratingbar);
				result = (RatingBar) xml.findViewById(R.id.control_ratingbar);
				result.setNumStars(num);
				result.setStepSize(1);
				result.setId(newId());
				layout.addView(xml);
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createRatingBar", ex);
			}
		}
		return result;
	}

	/**
	 * Rating bar inside a caption panel with the star count from the definition. A saved value is
	 * applied only when it is a number from 0 to 10.
	 */
	public RatingBar createRatingBarEx(ViewGroup parent, mbFormControl control) {
		RatingBar result = null;
		try {
			LinearLayout l = createCaptionPanel(parent, control);
			result = createRatingBar(l, control.getStars());
			if (result != null) {
				result.setTag(control);
				result.setEnabled(control.getEnabled());
				setControlValue(result, control);
				setControlVisibility(result, control);
				setLayerBackground(l, control);
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createRatingBarEx", ex);
		}
		return result;
	}

	/**
	 * Inflated toolbar icon view with gravity and padding; resource 0 leaves it empty for the icon
	 * loader.
	 */
	public ImageView createToolbarIconImage(ViewGroup parent, int resId, int gravity, int padding) {
		ImageView result = null;
		if (parent != null) {
			try {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = gravity;
				View xml = createLayout(R.layout.control_image_toolbar);
				xml.setLayoutParams(lp);
				result = (ImageView) xml.findViewById(R.id.control_image_toolbar);
				if (result != null) {
					if (resId != 0) {
						result.setImageResource(resId);
					}
					result.setPadding(padding, padding, padding, padding);
					result.setId(newId());
					parent.addView(xml);
				}
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createImage", ex);
			}
		}
		return result;
	}

	/**
	 * Inflated image view; the layout params are set on both the root and the image so gravity
	 * applies to either.
	 */
	public ImageView createImage(ViewGroup parent, int resId, int gravity, int padding) {
		ImageView result = null;
		if (parent != null) {
			try {
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				l.gravity = gravity;
				View xml = createLayout(R.layout.control_image);
				xml.setLayoutParams(l);
				result = (ImageView) xml.findViewById(R.id.control_image);
				if (result != null) {
					if (resId != 0) {
						result.setImageResource(resId);
					}
					result.setPadding(padding, padding, padding, padding);
					result.setLayoutParams(l);
					result.setId(newId());
					parent.addView(xml);
				}
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createImage", ex);
			}
		}
		return result;
	}

	/**
	 * Builds an image view that starts with the unknown placeholder and a click reporting no
	 * image. Sources are applied in order, each overwriting the earlier and removing the
	 * placeholder click: a decoded bitmap in location.picture, a bundled drawable chosen from a
	 * fixed set of resource names, a Base64 image in the image field, and a file inside imageDir.
	 */
	public ImageView createImageEx(ViewGroup parent, mbFormControl control) {
		ImageView result = null;
		try {
			int align = control.getAlign();
			int icon = R.drawable.icon_unknown;
			result = createImage(parent, icon, align, 0);
			if (result != null) {
				result.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (v != null) {
								mbApi.showHintMessage("Kein Bild zugewiesen!");
							}
						} catch (Exception ex) {
							mbApi.logException(getClassName() + "createImageEx.onClick", ex);
						}
					}
				});
				if (control.location != null) {
					if (control.location.picture != null) {
						result.setImageBitmap(control.location.picture);
						result.setOnClickListener(null);
					}
				}
				setControlVisibility(result, control);
				// Local image?
				if (control.location != null) {
					String resourceName = control.location.resourceName;
					if (mbUtilis.hasContent(resourceName)) {
						// Resource names outside the fixed set keep the placeholder drawable.
						int resId = icon;
						if (mbUtilis.isEqual(resourceName, "logo_altoba")) {
							resId = R.drawable.logo_altoba;
						}
						if (mbUtilis.isEqual(resourceName, "logo_gewoba")) {
							resId = R.drawable.logo_gewoba;
						}
						if (mbUtilis.isEqual(resourceName, "logo_immo_it")) {
							resId = R.drawable.logo_immo_it;
						}
						if (mbUtilis.isEqual(resourceName, "logo_welsavel")) {
							resId = R.drawable.logo_welsavel;
						}
						result.setImageResource(resId);
						result.setOnClickListener(null);
					}
				}
				// Images in Formular coded Base 64 in Bitmap sichern
				if (control.image != null && control.image.length() > 50) {
					byte[] arr = Base64.decode(control.image, Base64.CRLF);

					if (arr != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
						if (bitmap != null) {
							// High-DPI tablets double the bitmap size.
							if (mbApi.isHighDpiTablet()) {
								bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2,
										bitmap.getHeight() * 2, false);
							} else if (mbApi.isPhone()) {
								// Bitmap scale for Phone
								mbDisplayMetrics metric = mbApi.getDisplayMetrics();
								if (metric != null) {
									Integer dens = metric.getDensity();
									if (dens != null) {
										float origH = bitmap.getHeight();
										float origW = bitmap.getWidth();
										// The factor is an int division widened to float, so
										// density 480 gives 3, 320 gives 2 and 240 gives 1.
										float scale_x = dens.intValue() / 160;
										float scale_y = scale_x;
										int newWidth = Math.round(origW * scale_x);
										int newHeight = Math.round(origH * scale_y);
										bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
									}
								}
							}
							control.image = null;
							if (control.location == null) {
								control.location = new mbFormImageLocation();
							}
							control.location.picture = bitmap;
							result.setImageBitmap(bitmap);
							result.setOnClickListener(null);
						}
					}
				}
				if (control.location != null) {
					if (mbUtilis.hasContent(control.location.file)) {
						mbApi.logMessage("mbFormBuilder.createImage", "Load local image File");
						if (imageDir != null) {
							// The file must resolve inside imageDir; otherwise it is logged as not
							// found.
							File file = resolveInDirectory(imageDir, control.location.file);
							if (file != null && file.exists()) {
								Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
								if (bm != null) {
									result.setImageBitmap(bm);
									result.setOnClickListener(null);
								}
							} else {
								mbApi.logMessage(getClassName() + "createImageEx",
										"Image not found: " + (file != null ? file.getAbsolutePath() : control.location.file));
							}
						} else {
							mbApi.logMessage("mbFormBuilder.createImage", "ImageDir not set!");
						}
					}
				}
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createImageEx", ex);
		}
		return result;
	}

	/**
	 * Record id for attachments: the form value id, or documentId when the builder shows a dialog.
	 */
	public String getCurrentDocumentId() {
		String result = null;
		try {
			result = formValueId;
			if (showInDialog) {
				result = documentId;
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "getCurrentDocumentId", ex);
		}
		return result;
	}

	/**
	 * Folder '<attachmentDir>/<lowercased id>/', lowercased with the default locale, unlike the
	 * German locale in getFormValueFile. Null without attachmentDir or id.
	 */
	public File getDirectoryDocumentAttachments() {
		File result = null;
		try {
			if (attachmentDir != null) {
				String id = getCurrentDocumentId();
				if (mbUtilis.hasContent(id)) {
					id = id.toLowerCase();
					result = new File(attachmentDir.getAbsolutePath() + "/" + id + "/");
				}
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "getDirectoryDocumentAttachments", ex);
		}
		return result;
	}

	public View createWebBrowserEx(ViewGroup parent, mbFormControl control) {
		View result = null;
		try {
			WebView wv = new WebView(activity);
			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			WebSettings settings = wv.getSettings();
			if (settings != null) {
				settings.setAllowFileAccess(true);
				settings.setSupportZoom(false);
				settings.enableSmoothTransition();
				settings.setDefaultTextEncodingName("utf-8");
				settings.setSaveFormData(true);
				settings.setJavaScriptEnabled(true);
				settings.setLoadsImagesAutomatically(true);
			}
			setControlVisibility(wv, control);
			String value = control.value;
			if (mbUtilis.hasContent(control.id)) {
				String formValue = getFormValueByControlId(control.id);
				if (formValue != null) {
					value = formValue;
				}
			}
			if (mbUtilis.hasContent(value)) {
				if (value.startsWith("http://") || value.startsWith("https://")) {
					wv.loadUrl(value);
				} else if (value.startsWith("file://")) {
					// With no textDir set the view stays empty.
					if (textDir != null) {
						String fn = value.substring(7, value.length());
						File textFile = resolveInDirectory(textDir, fn);
						if (textFile != null && textFile.exists()) {
							mbStringList sl = new mbStringList();
							if (sl.loadFromFile(textFile.getAbsolutePath())) {
								wv.loadData(sl.getText(), "text/html; charset=UTF-8", null);
							} else {
								wv.loadData("Die Datei konnte nicht eingelesen werden.<br>Dateiname: "
										+ textFile.getName(), "text/html; charset=UTF-8", null);
							}
						} else {
							wv.loadData(
									"Die Datei konnte nicht gefunden werden.<br>Dateiname: " + new File(fn).getName(),
									"text/html; charset=UTF-8", null);
						}
					}
				} else {
					wv.loadData(value, "text/html; charset=UTF-8", null);
				}
			}
			parent.addView(wv);
			result = wv;
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createWebBrowserEx", ex);
		}
		return result;
	}

	/**
	 * Gallery of the record's attachment folder, built only when attachmentDir is set. It starts
	 * on a light grey background, then applies the same background rules as setLayerBackground.
	 * The gallery goes into galleries for getGalleries, while the method's return value stays
	 * null.
	 */
	public View createGalleryEx(ViewGroup parent, mbFormControl control) {
		View result = null;
		try {
			if (attachmentDir != null) {
				mbGallery gallery = new mbGallery(activity);
				// This local shadows the field and holds the per-record subfolder.
				File attachmentDir = getDirectoryDocumentAttachments();
				if (attachmentDir != null)
					gallery.setDirectory(attachmentDir);
				gallery.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						mbUtilis.getThumbnailHeight()));
				gallery.setSelected(true);
				gallery.setSelection(1);
				gallery.setBackgroundColor(mbUtilis.htmlColorToInteger("#DDDDDD"));
				gallery.setActivity(activity);
				setControlVisibility(gallery, control);
				if (control.background != null) {
					if (control.background.isGradient()) {
						mbFormControlGradient g = control.background.gradient;
						int colorTop = mbUtilis.htmlColorToInteger(g.startColor);
						int colorBottom = mbUtilis.htmlColorToInteger(g.endColor);
						GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { colorTop, colorBottom });
						mbFormControlBorder bd = control.background.border;
						if (bd != null) {
							if (bd.isRadius()) {
								draw.setCornerRadius(bd.radius.intValue());
							}
							if (bd.color != null && bd.size != null && bd.size > 0 && bd.size <= 20) {
								if (mbUtilis.isHtmlColor(bd.color))
									draw.setStroke(bd.size, mbUtilis.htmlColorToInteger(bd.color));
							}
						}
						gallery.setBackgroundDrawable(draw);
					} else {
						String color = control.background.color;
						if (mbUtilis.hasContent(color)) {
							mbFormControlBorder bd = control.background.border;
							if (bd != null) {
								int borderSize = bd.isBorderSize() ? bd.size : 0;
								int colorBackground = 0;
								if (mbUtilis.isHtmlColor(color))
									colorBackground = mbUtilis.htmlColorToInteger(color);
								int colorBorder = mbUtilis.isHtmlColor(bd.color)
										? mbUtilis.htmlColorToInteger(bd.color) : 0;
								GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
										new int[] { colorBackground, colorBackground });
								draw.setStroke(borderSize, colorBorder);

								if (bd.isRadius()) {
									draw.setCornerRadius(bd.radius.intValue());
								}
								gallery.setBackgroundDrawable(draw);
							} else {
								if (mbUtilis.isHtmlColor(color))
									gallery.setBackgroundColor(mbUtilis.htmlColorToInteger(color));
							}
						}
					}
				}
				if (control.readonly != null)
					gallery.setReadOnly(control.readonly);
				parent.addView(gallery);
				this.galleries.add(gallery);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createGalleryEx", ex);
		}
		return result;
	}

	/**
	 * Inflated button with a placeholder click that shows a hint until a caller assigns a real
	 * listener.
	 */
	public Button createButton(ViewGroup parent, String label) {
		Button result = null;
		try {
			View xml = createLayout(R.layout.control_button);
			if (xml != null) {
				result = (Button) xml.findViewById(R.id.control_button);
				if (result != null) {
					result.setText(label);
					result.setId(newId());
					result.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mbApi.showHintMessage("Kein Ereignis definiert!");
						}
					});
					parent.addView(xml);
				}
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createButton", ex);
		}
		return result;
	}

    // ---- from mbFormBuilder.7.java ----
	public Button createButtonEx(ViewGroup aViewGroup, mbFormControl mbformControl) {
		// Form button whose caption defaults to 'Unbenannt' when empty, followed by tag,
		// visibility, optional gradient, font, width and padding. The gradient needs two valid
		// colors; the pressed state swaps them, and corners default to radius 6 unless the border
		// gives one.
		Button btn = null;
		
		try {		
			String captionText = mbformControl.getCaption();
			if (!mbUtilis.hasContent(captionText)) {
				captionText = "Unbenannt";
			}			
			
			btn = createButton(aViewGroup, captionText);
			if (btn != null) {
				btn.setTag(mbformControl);				
				setControlVisibility(btn, mbformControl);
				
				/**
				 * Individuelles Design
				 */
				if (mbformControl.background != null) {
					mbFormControlGradient gradient = mbformControl.background.gradient;
					mbFormControlBorder border = mbformControl.background.border;
					
					if (gradient != null) {
						if (mbUtilis.isHtmlColor(gradient.startColor) && mbUtilis.isHtmlColor(gradient.endColor)) {
							int startColorValue = mbUtilis.htmlColorToInteger(gradient.startColor);
							int endColorValue = mbUtilis.htmlColorToInteger(gradient.endColor);

							StateListDrawable stateListDrawable = new StateListDrawable();						
							GradientDrawable gradientDrawableNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColorValue, endColorValue});
							GradientDrawable gradientDrawablePressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{endColorValue, startColorValue});

							int borderRadius = 6;

							if (border != null) {
								if (border.isRadius()) {
	                                borderRadius = border.radius;
	                            }

								/**
								 * Hat die Button einen Rahmen?
								 */
								if (border.isBorderSize() && mbUtilis.isHtmlColor(border.color)) {
									int borderColorValue = mbUtilis.htmlColorToInteger(border.color);

									gradientDrawableNormal.setStroke(border.size, borderColorValue);
									gradientDrawablePressed.setStroke(border.size, borderColorValue);
								}
							}
            
							gradientDrawableNormal.setCornerRadius(borderRadius);
							gradientDrawablePressed.setCornerRadius(borderRadius);
								
							// A negative state means 'not pressed'; StateListDrawable uses the
							// first entry that matches, so the two entries never overlap.
							stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, gradientDrawableNormal);
							stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
								
							btn.setBackgroundDrawable(stateListDrawable);													
						}
					}
				}
				
				/**
				 * Schriftart
				 */
				if (mbformControl.font != null) {
					setTextStyle(btn, mbformControl.font);
				}
				
				/**
				 * Abmessungen
				 */
				int iWidth = mbformControl.getWidth(-10);
				if (iWidth != -10) {
					btn.setWidth(iWidth);
				}
				
				setControlPadding(btn, mbformControl.padding);
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createButtonEx", e);
		}
		
		return btn;
	}
	
	/**
	 * Inflates a headline, optionally the variant with a delete button, and sets its bottom
	 * padding to 20 scaled by density, 60 at density 480. An empty caption is hidden, and the
	 * caption and line views are kept in the returned holder.
	 */
	public mbHeadline createHeadline(ViewGroup aViewGroup, String s1, boolean isDeleteButton) {
		mbHeadline headline = null;
		
		if (aViewGroup != null) {
			try {
				headline = new mbHeadline();
				
				View view = null;
				
				if (isDeleteButton) {
					view = createLayout(R.layout.control_headline_with_delete_button);
				} else {
					view = createLayout(R.layout.control_headline);
				}
				
				// The root is tagged with Integer 0, so getControlData finds no definition on it.
				view.setTag(0);
				
				headline.layer = (LinearLayout) view.findViewById(R.id.control_headline_panel);
				if (headline.layer != null) {
					mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
					
					if (metrics != null) {
						headline.layer.setPadding(headline.layer.getPaddingLeft(), headline.layer.getPaddingTop(), headline.layer.getPaddingRight(), pixelToDot(20, metrics));
					}
				}
				
				headline.caption = (TextView) view.findViewById(R.id.control_headline_caption);
				if (headline.caption != null) {
					headline.caption.setText(s1);				
					headline.caption.setId(newId());
					
					if (!mbUtilis.hasContent(s1)) {
						headline.caption.setVisibility(View.GONE);
					}
				}
								
				headline.line = (TextView) view.findViewById(R.id.control_group_line);				
				aViewGroup.addView(view);			
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createHeadline", e);
			}
		}
		
		return headline;		
	}
	
	public mbHeadline createHeadline(ViewGroup aViewGroup, String s) {
		return this.createHeadline(aViewGroup, s, false);
	}
	
	/**
	 * Headline for a definition: visibility and padding on the panel, caption style, the saved
	 * value replacing the caption, font, and the line colored or resized from the border.
	 */
	public mbHeadline createHeadlineEx(ViewGroup viewGroup, mbFormControl mbformControl) {
		mbHeadline headline = null;
		
		try {
			String captionText = mbformControl.getCaption();
			
			headline = this.createHeadline(viewGroup, captionText);
			
			if (headline != null) {
				setControlVisibility(headline.layer, mbformControl);
				setControlPadding(headline.layer, mbformControl.padding);
				
				if (headline.caption != null) {
					setTextStyleEx(headline.caption, mbformControl);
					
					String captionValue = getFormValueByControlId(mbformControl.id);
					
					if (mbUtilis.hasContent(captionValue)) {
						captionText = captionValue;
					}
					
					headline.caption.setText(captionText);
				}
								
				if (mbformControl.font != null) {
					setTextStyle(headline.caption, mbformControl.font);
				}
				
				if (headline.line != null) {
					headline.line.setId(newId());
					
					if (mbformControl.background != null) {
						/**
						 * Hier wird das Panel als Hintergrund eingefärbt.
						 */
						if (headline.layer != null) {
							// The background color tints the whole headline panel, not just the
							// line.
							if (mbUtilis.isHtmlColor(mbformControl.background.color)) {								
								int colorValue = mbUtilis.htmlColorToInteger(mbformControl.background.color);
								
								headline.layer.setBackgroundColor(colorValue);
							} 
						}
						
						mbFormControlBorder border = mbformControl.background.border;
						
						if (border != null) {
							if (border.size != null) {
								// A border size of 0 hides the line; sizes 0 to 20 set its height
								// in pixels.
								if (border.size == 0) {
									headline.line.setVisibility(View.GONE);
								}
								
								if (border.size >= 0 && border.size <= 20) {
									setControlHeight(headline.line, border.size);
								}
							}
							
							if (border.color != null) {
								if (mbUtilis.isHtmlColor(border.color)) {									
									int colorValue = mbUtilis.htmlColorToInteger(border.color);
									
									headline.line.setBackgroundColor(colorValue);
								}
							}
						}
					}
				}
			}		
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createHeadlineEx", e);
		}
			
		return headline;
	}
	
	/**
	 * Inflates a text box whose view is cast to ClearFocusEditText, with fixed width 200, a new id
	 * and a visible cursor; the inflated root is added to the parent.
	 */
	public EditText createTextbox(LinearLayout aViewGroup, String s1) {
		EditText editText = null;
		
		if (aViewGroup != null) {
			try {
				View view = createLayout(R.layout.control_textbox);
				if (view != null) {					
					editText = (ClearFocusEditText) view.findViewById(R.id.control_textbox);
					
					if (editText != null) {				
						editText.setText(s1);
						editText.setWidth(200);
						editText.setId(newId());
						editText.setCursorVisible(true);
						
						if (isNativeTheme()) {
							editText.setBackgroundResource(R.drawable.native_hl_textbox);
						}
								
						aViewGroup.addView(view);
					}
				}
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createTextbox", e);
			}
		}
		
		return editText;			
	}
	
	/**
	 * Only hides: a visible definition leaves the view's current visibility as it is.
	 */
	public void setControlVisibility(View view, mbFormControl mbformControl) {
		try {
			if (mbformControl != null) {
				if (!mbformControl.isVisible()) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setControlVisibility", e);
		}
	}
	
	/**
	 * Builds a captioned text box: caption panel, then the EditText with read-only state, font,
	 * visibility, background, tag, hint, width (200 by default), line count and type-specific
	 * input, then the saved or default value. An explicit maxLength replaces the 11, 65 or 20
	 * limits for numeric, email and phone boxes.
	 */
	public mbTextbox createTextboxEx(ViewGroup group, mbFormControl mbformControl) {
		mbTextbox textbox = new mbTextbox();
		
		try {	
			textbox.layer = createCaptionPanel(group, mbformControl);		
			if (textbox.layer != null) {
				int textboxWidth = mbformControl.getWidth(-10, group.getContext());
				// Only -1 (match parent) is applied to the caption panel; other widths apply to
				// the EditText below.
				if (textboxWidth == -1){
					setControlWidth(textbox.layer, textboxWidth);
				}
				
				textbox.setTextbox(createTextbox(textbox.layer, ""));				
				if (textbox.textbox != null) {
					if (mbformControl.getReadOnly()) {
						this.textboxDisable(textbox);
					}
					
					/**
					 * Schriftart
					 */
					if (mbformControl.font != null) {
						setTextStyle(textbox.textbox, mbformControl.font);
					}
													
					setControlVisibility(textbox.layer, mbformControl);
					setLayerBackground(textbox.layer, mbformControl);
					
					textbox.textbox.setTag(mbformControl);
					textbox.textbox.setHint(mbformControl.getHint());					
					// Starts with no-suggestions input; the type branches below replace it.
					textbox.textbox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					
					/**
					 * Breite - Dauerhaft
					 */
					int labelWidth = mbformControl.getWidth(200, group.getContext());
					setControlWidth(textbox.textbox, labelWidth);
					
					int textboxLines = mbformControl.getLines();
					textbox.textbox.setLines(textboxLines);
					
					// More than one line allows wrapping up to that count; otherwise the box stays
					// single-line.
					if (textboxLines > 1) {
						textbox.textbox.setMaxLines(textboxLines);
						textbox.textbox.setSingleLine(false);
					} else {
						textbox.textbox.setSingleLine(true);
					}
															
					// Numeric boxes accept digits and minus, plus the comma unless integers only
					// are allowed; the key listener replaces the input type's own filtering.
					if (mbUtilis.isEqual("TextboxNumeric", mbformControl.type)) {
						textbox.setMaxLength(11);
						textbox.textbox.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
						
						/**
						 * Native Tastatur
						 */
						if (mbformControl != null) {
							if (mbformControl.getAllowIntegerOnly()) { 
								textbox.textbox.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
							} else {
								textbox.textbox.setKeyListener(DigitsKeyListener.getInstance("0123456789,-"));
							}
						} else {
							textbox.textbox.setKeyListener(DigitsKeyListener.getInstance("0123456789,-"));
						}
					}
					
					/**
					 * Besondere Optionen.
					 */
					if (mbUtilis.isEqual("TextboxPassword", mbformControl.type)) {
						// Password input hides characters; the typeface is set again because
						// password input switches to a monospace font.
						textbox.textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						textbox.textbox.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
						textbox.textbox.setTextSize(16);
					}
					
					if (mbUtilis.isEqual("TextboxEmail", mbformControl.type)) {
						textbox.textbox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						textbox.setMaxLength(65);
					}
					
					if (mbUtilis.isEqual("TextboxPhone", mbformControl.type)) {
						textbox.textbox.setInputType(InputType.TYPE_CLASS_PHONE);
						textbox.setMaxLength(20);
					}
					
					/**
					 * Max Länge
					 */
					if (mbformControl.maxLength != null) {
						textbox.setMaxLength(mbformControl.maxLength);
					}
										
					/**
					 * Wert
					 */
					setControlValue(textbox.textbox, mbformControl);
				}
			}			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createTextboxEx", e);
		}
		
		return textbox;
	}
	
	/**
	 * True only when the form's theme is 'native'; widgets then use the native drawables.
	 */
	public boolean isNativeTheme() {
		boolean isNativeTheme = false;
		
		try {
			if (pForm != null) {
				String theme = pForm.theme;
				
				if (mbUtilis.hasContent(theme)) {
					if (mbUtilis.isEqual("native", theme)) {
						isNativeTheme = true;
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "isNativeTheme", e);
		}
		
		return isNativeTheme;
	}
		
	/**
	 * Panel holding a caption label followed by the control. Orientation comes from the
	 * definition, and the base padding 0/0/15/15 is overridden side by side by the control's
	 * padding.
	 */
	private LinearLayout createCaptionPanel(View view, mbFormControl mbformControl) {
		LinearLayout layout = null;
		
		try {
			layout = createPanel(view, mbformControl.getCaptionOrientation());
			if (layout != null) {
				layout.setPadding(0, 0, 15, 15);
				
				setControlPadding(layout, mbformControl.padding);
				
				createCaption(layout, mbformControl);
			}			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createCaptionPanel", e);
		}
		
		return layout;
	}
	
	/**
	 * Caption label, created only for a non-empty caption. Mandatory captions are prefixed '* ',
	 * others ' '. The first character gets the mandatory style and the rest the caption style:
	 * mandatory 'Name' gives '* Name' with the asterisk styled. A caption style in the definition
	 * replaces the spans with plain text and applies that style.
	 */
	private TextView createCaption(ViewGroup group, mbFormControl mbformControl) {
		TextView textView = null;
	
		try {
			String captionText = mbformControl.getCaption();
			
			if (mbUtilis.hasContent(captionText)) {
				textView = createLabel(group, captionText);
				
				if (textView != null) {
					textView.setPadding(0, 0, 0, 6);
					
					// -10 marks an absent caption width.
					int iLabelWidth = mbformControl.getCaptionWidth(-10);
					if (iLabelWidth != -10) {
						textView.setWidth(iLabelWidth);
					}
					
					SpannableString spannable;
					
					if (mbformControl.getMandatory()) {
						captionText = "* " + captionText;
						spannable = new SpannableString(captionText);
					} else {
						captionText = " " + captionText;
						spannable = new SpannableString(captionText);
					}

					// Angegebenen Ressource-Stil zuweisen
					
					spannable.setSpan(new TextAppearanceSpan(mbApp.getActiveView(), R.style.FormControlCaptionMandatory), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new TextAppearanceSpan(mbApp.getActiveView(), R.style.FormControlCaption), 1, captionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					textView.setText(spannable);
					
					if (mbformControl.caption != null) {
						if (mbformControl.caption.style != null) {
							textView.setText(captionText);
								
							setTextStyleEx(textView, mbformControl);							
						}						
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createCaption", e);
		}
		
		return textView;
	}
	
	/**
	 * Date and time box whose start text is the saved value, else the control value. For Date,
	 * text starting with '${now}' is evaluated by MBCalculator, shown as a date (today if the
	 * result is no Date) and marks the control modified; other text is cut to its date. For Time,
	 * exactly '${now}' gives the current time; other text is cut to its time part.
	 */
	public mbTextbox createDateBoxEx(ViewGroup aViewGroup, mbFormControl mbformControl) {
		mbTextbox mbTextBox = new mbTextbox();
	
		try {
			String captionText = "";
			
			if (mbUtilis.hasContent(mbformControl.value)) {
				captionText = mbformControl.value;
			}
						
			String captionValue = getFormValueByControlId(mbformControl.id);
			if (mbUtilis.hasContent(captionValue)) {
				captionText = captionValue;
			}
			
			if (mbUtilis.hasContent(mbformControl.type)) {
				if (mbUtilis.isEqual(mbformControl.type, "Date")) {
					if (captionText != null && captionText.length() > 0 && captionText.startsWith("${now}")) {
						MBCalculator calculater = new MBCalculator(captionText);
						
						if (calculater.getCalculationResult() != null && calculater.getCalculationResult() instanceof Date) {
							captionText = mbUtilis.getDateWithoutTime((Date) calculater.getCalculationResult());
						} else {
							captionText = mbUtilis.getDateWithoutTime(new Date());
						}	
						
						mbformControl.setModified();
					} else {
						captionText = mbUtilis.dateTimeToDate(captionText);
					}
				} else {
					if (mbUtilis.isEqual(mbformControl.type, "Time")) {
						if (mbUtilis.isEqual(captionText, "${now}")) {
							captionText = mbUtilis.getTimeOnly(new Date());
							mbformControl.setModified();
						} else {
							captionText = mbUtilis.dateTimeToTime(captionText);
						}
					}
				}
			}
			
			// The modified flag is saved before createTextboxEx and restored after it, so only the
			// ${now} handling above decides it.
			Boolean bModify = mbformControl.modify;
			mbTextBox = createTextboxEx(aViewGroup, mbformControl);
								
			if (mbTextBox != null && mbTextBox.textbox != null) {
				mbTextBox.textbox.setTag(mbformControl);
				mbTextBox.textbox.setLines(1);
				mbTextBox.textbox.setHint(mbformControl.getHint());
				mbTextBox.textbox.setKeyListener(null);
								
				if (mbUtilis.hasContent(captionText)) {
					// This text replaces what setControlValue wrote inside createTextboxEx.
					mbTextBox.textbox.setText(captionText);
				}
				
				mbformControl.modify = bModify;
			}				
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createDateBoxEx", e);
		}
		
		return mbTextBox;	
	}
	
	/**
	 * Inflated calendar with a new id; the inflated root is added to the layout.
	 */
	public CalendarView createCalendar(LinearLayout aLayout) {
		CalendarView calendarView = null;
		
		if (aLayout != null) {
			try {
				View controlView = createLayout(R.layout.control_calendar);
				
				calendarView = (CalendarView) controlView.findViewById(R.id.calendar_view);
				calendarView.setHapticFeedbackEnabled(true);
				calendarView.setHorizontalFadingEdgeEnabled(true);
				calendarView.setMotionEventSplittingEnabled(true);
				calendarView.setId(newId());
				
				aLayout.addView(controlView);
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createCalendar", e);
			}		
		}
		
		return calendarView;
	}
	
	/**
	 * Creates a key-value box with native or default background, id, focusability and width 200;
	 * createKeyValueBoxEx applies the font afterwards.
	 */
	public mbKeyValueBox createKeyValueBox(LinearLayout aLayout, mbFormControlStyle mbformControlStyle, mbFormControl mbformControl) {
		mbKeyValueBox keyValueBox = null;
			
		if (aLayout != null) {
			try {
				keyValueBox = new mbKeyValueBox(activity, null, this, mbformControl.getAutocompleteCount());
				
				if (isNativeTheme()) {
					keyValueBox.setBackgroundResource(R.drawable.native_hl_spinner);
				} else {
					keyValueBox.setBackgroundResource(R.drawable.custom_edit);
				}
				
				mbKeyValue keyValue = new mbKeyValue();
				keyValue.value = "Liste enthält keine Einträge.";
				keyValue.longValue = keyValue.value;
				
				mbKeyValueList keyValueList = new mbKeyValueList();
				keyValueList.add(keyValue);
				
				keyValueBox.setId(newId());
				keyValueBox.setFocusable(true);
				keyValueBox.setFocusableInTouchMode(true);
				
				setControlWidth(keyValueBox, 200);
				
				aLayout.addView(keyValueBox);
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createKeyValueBox", e);
			}
			
		}
		
		return keyValueBox;
	}	
	
	public mbKeyValueBox createKeyValueBoxEx(ViewGroup group, mbFormControl mbformControl) {
		mbKeyValueBox keyValueBox = null;
		
		try {
			LinearLayout controlPanel = createCaptionPanel(group, mbformControl);
			
			keyValueBox = this.createKeyValueBox(controlPanel, mbformControl.font, mbformControl);
			if (keyValueBox != null) {
				// mainPanel is a weak reference to the caption panel; keyValueBoxInit hides it
				// when the control is invisible.
				keyValueBox.mainPanel = new WeakReference<>(controlPanel);
				keyValueBox.layer = controlPanel;
				
				if (keyValueBoxes != null) {
					keyValueBoxes.add(keyValueBox);
				}
				
				keyValueBox.setTag(mbformControl);
				keyValueBox.setPadding(0, 0, 0, 0);			
				
				keyValueBox.setEnabled(mbformControl.getEnabled());
				keyValueBox.setFocusable(true);
				keyValueBox.setFocusableInTouchMode(true);
				
				String fileName = mbformControl.values.substring(7, mbformControl.values.length());
				
				File file = new File(this.objectDir.getAbsoluteFile() + "/" + fileName);
				
				keyValueBox.setOnTouchListener(new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							// The dialog opens on touch down; returning false keeps the default
							// touch handling.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (v instanceof mbKeyValueBox) {
									((mbKeyValueBox) v).showDialog();
								}
							}
						} catch (Exception e) {
							mbApi.logException("Currency.onTouch", e);		
						}
						
						return false;
					}
				});
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Height is 45 scaled by density and width 200 before setControlWidth applies the
				// definition width.
				lp.height = this.getComboBoxHeight();
				lp.width = 200;
				lp.setMargins(0, 0, 0, 0);
								
				keyValueBox.setLayoutParams(lp);
				
				setControlWidth(keyValueBox, mbformControl.getWidth(200));
					
				if (mbUtilis.hasContent(mbformControl.values)) {											
					if (mbformControl.values.startsWith("file://")) { 
						fileName = mbformControl.values.substring(7, mbformControl.values.length());
						
						mbApi.logMessage("KeyValueList.loadFromFile", fileName);
						
						if (objectDir != null) {
							file = new File(this.objectDir.getAbsoluteFile() + "/" + fileName);
							
							// The saved key is applied only after a successful load, since it must
							// match a loaded entry.
							if (keyValueBox.loadFromFile(file)) {
								String keyValue = getFormValueByControlId(mbformControl.id);
								if (mbUtilis.hasContent(keyValue)) {
									keyValueBox.setKeyValue(keyValue);
								}
							}
						}
					} else {
						if (mbformControl.values.startsWith("table://")) {
							/**
							 * Format: table://<Tabelle>#PK:<Spalte>;FK:<Spalte>;VAL:<Spalte>
							 */
							
							String connectionString = mbformControl.values.substring(8);
							String[] arrCon = connectionString.split("#");
							
							if (arrCon.length == 2) {
								String tableName = arrCon[0];
							
								String[] arrValues = arrCon[1].split(";");
								
								ArrayList<String> fkValueList = null;
								ArrayList<String> pkValueList = null;
								ArrayList<String> keyValueList = null;
								
								for(String value : arrValues) {
									if (value.startsWith("PK:")) {
										String columnNamePK = value.substring(3);
										pkValueList = ApplicationManager.getInstance().valuesOfColumnWithName(columnNamePK, tableName);
									} else {
										if (value.startsWith("FK:")) {
											String columnNameFK = value.substring(3);
											fkValueList = ApplicationManager.getInstance().valuesOfColumnWithName(columnNameFK, tableName);
										} else {
											if (value.startsWith("VAL:")) {
												String columnNameVAL = value.substring(4);
												keyValueList = ApplicationManager.getInstance().valuesOfColumnWithName(columnNameVAL, tableName);
											}
										}
									}
								}
								
								// getShouldAddDashValue is passed to the list builder; on success
								// the saved key is restored.
								if (keyValueBox.generateValuesFromList(keyValueList, pkValueList, fkValueList, mbformControl.getShouldAddDashValue())) {
									String keyValue = getFormValueByControlId(mbformControl.id);
									if (mbUtilis.hasContent(keyValue)) {
										keyValueBox.setKeyValue(keyValue);
									}
								}							
							}
						}
					}
				}
				
				setLayerBackground(controlPanel, mbformControl);
				
				if (mbformControl.font != null) {
					setTextStyle(keyValueBox, mbformControl.font);
				}
			}			
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createKeyValueBoxEx", ex);
		}
		
		return keyValueBox;
	}	

    // ---- from mbFormBuilder.8.java ----
    public void selectListOnKeyValueBox(mbKeyValueBox keyValueBox, String newOtherBox) {
        // Reacts to a changed value in a key-value box or text box. It marks the source modified
        // and feeds the new value to every FormulaFiller under the source's name. It then
        // refilters key-value boxes listed in a filler target's onChange param whose selected
        // foreign key differs from the filler's value. For a source with a 'SelectList' onChange,
        // each listed box is filtered by the new value, and a name not found shows a message box.
        try {
            if (keyValueBox != null && newOtherBox != null) {
                mbFormControl formControl = getControlData(keyValueBox);
                if (formControl != null) {
                    formControl.setModified();
                    // Im Abhängigkeitsbaum suchen:
                    for (FormulaFiller formulaFiller : componentValueWatcher.formulaFillers) {
                        formulaFiller.updateValue(newOtherBox, formControl.name);
                        if (formulaFiller.targetComponent.formControl.onChange != null) {
                            mbFormControlOnChange onChange = formulaFiller.targetComponent.formControl.onChange;
                            // The target's onChange param is a comma-separated list of key-value
                            // box names.
                            String[] splitData = onChange.param.split(",");
                            for (String ctrlName : splitData) {
                                View v = getControlByName(keyValueBoxes,ctrlName);
                                if (v instanceof mbKeyValueBox) {
                                    mbKeyValue selected = ((mbKeyValueBox) v).getSelectedValue();
                                    // A box is refiltered only when nothing is selected or its
                                    // selected foreign key differs, which avoids resetting a box
                                    // that already matches.
                                    if (selected == null || !selected.fKey.equalsIgnoreCase(formulaFiller.getCurrentValue())) {
                                        formulaFiller.getCurrentValue();
                                        ((mbKeyValueBox) v).filterSelectionListBy(formulaFiller.getCurrentValue());
                                        mbFormControl targetControl = getControlData((mbKeyValueBox) v);
                                        if (targetControl!=null) targetControl.setModified();
                                    }
                                }
                            }
                        }
                    }
                    // Auswahl filtern
                    if (formControl.onChange != null) {
                        if (mbUtilis.isEqual("SelectList", formControl.onChange.event)) {
                            String param = formControl.onChange.param;
                            if (mbUtilis.hasContent(param)) {
                                String[] names = param.split(",");
                                if (names != null) {
                                    for (String name : names) {
                                        // Empty names between commas are skipped before trimming.
                                        if (!mbUtilis.hasContent(name)) continue;
                                        name = name.trim();
                                        View v = getControlByName(keyValueBoxes, name);
                                        if (v != null) {
                                            if (v instanceof mbKeyValueBox) {
                                                ((mbKeyValueBox) v).filterSelectionListBy(newOtherBox);
                                                formControl = getControlData((mbKeyValueBox) v);
                                                if (formControl!=null) formControl.setModified();
                                            }
                                        } else {
                                            mbApi.messageBox(mbApp.getApplicationName(), "Fehler: Das Auswahlfeld mit der Bezeichnung: '" + name + "' konnte nicht gefunden werden.");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "selectListOnKeyValueBox", e);
        }
    }

    /**
     * Definition of the first view in all whose control name matches name.
     */
    public mbFormControl getControlDataByName(ArrayList<View> all, String name) {
        mbFormControl result = null;
        try {
            if (all != null && mbUtilis.hasContent(name)) {
                for (int i = 0; i < all.size(); i++) {
                    View vChild = all.get(i);
                    if (vChild != null) {
                        mbFormControl matchData = getControlData(vChild);
                        if (matchData != null) {
                            if (mbUtilis.isEqual(name, matchData.name)) {
                                result = matchData;
                                return matchData;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getControlByName", e);
        }
        return result;
    }

    /**
     * Same search returning the view itself; null when nothing matches.
     */
    public View getControlByName(ArrayList<View> all, String name) {
        View result = null;
        try {
            if (all != null && mbUtilis.hasContent(name)) {
                for (int i = 0; i < all.size(); i++) {
                    View vChild = all.get(i);
                    if (vChild != null) {
                        mbFormControl matchData = getControlData(vChild);
                        if (matchData != null) {
                            if (mbUtilis.isEqual(name, matchData.name)) {
                                result = vChild;
                                return vChild;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getControlByName", e);
        }
        return result;
    }

    public Spinner createComboBox(LinearLayout layout, ArrayList<String> values, mbFormControlStyle style) {
        return createComboBox(layout, values, style, false);
    }

    /**
     * Spinner over values using mbSpinnerAdapter, with an optional text size from style; both
     * width branches set 200. The selection listener keeps the shown item text black.
     */
    public Spinner createComboBox(LinearLayout layout, ArrayList<String> values, mbFormControlStyle style, boolean isFontSetable) {
        Spinner result = null;
        if (layout == null) return result;
        try {
            mbSpinnerAdapter adapter = new mbSpinnerAdapter(activity, R.layout.spinner, android.R.id.text1, values);
            if (style != null && style.size != null) {
                adapter.setTextSize(style.size);
            }
            result = new Spinner(activity);
            if (isNativeTheme()) {
                result.setBackgroundResource(R.drawable.native_hl_spinner);
            } else {
                result.setBackgroundResource(R.drawable.custom_edit);
            }
            result.setAdapter(adapter);
            result.setId(newId());
            result.setFocusable(true);
            result.setFocusableInTouchMode(true);

            if (isFontSetable) {
                setControlWidth(result, 200);
            } else {
                setControlWidth(result, 200);
            }
            result.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The spinner's first child is the view of the selected item.
                        if (adapterView != null && adapterView.getChildCount() > 0) {
                            View item = adapterView.getChildAt(0);
                            if (item != null && item instanceof TextView) {
                                ((TextView) item).setTextColor(Color.BLACK);
                            }
                        }
                    } catch (Exception e) {
                        mbApi.logException("Spinner.onItemSelected", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            layout.addView(result);
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createComboBox", e);
        }
        return result;
    }

    /**
     * Combobox whose entries come from the form data list named by values. The placeholder 'Keine
     * Liste zugewiesen' is used when no list is assigned or found, and 'Liste ohne Einträge' when
     * it is empty. A saved value selects its entry if listed; without one the control is marked
     * modified and its default value, if listed, is selected.
     */
    public Spinner createComboBoxEx(ViewGroup parent, mbFormControl form) {
        Spinner result = null;
        try {
            ArrayList<String> dataList = new ArrayList<String>();
            dataList.add("Keine Liste zugewiesen");
            if (mbUtilis.hasContent(form.values) && pForm != null) {
                if (pForm.data != null) {
                    dataList = pForm.data.getListByName(form.values);
                }
            }
            if (dataList == null) {
                dataList = new ArrayList<String>();
                dataList.add("Keine Liste zugewiesen");
            } else if (dataList.size() <= 0) {
                dataList.add("Liste ohne Einträge");
            }
            LinearLayout layout = createCaptionPanel(parent, form);
            result = createComboBox(layout, dataList, form.font);
            if (result != null) {
                comboboxList.add(result);
                result.setTag(form);
                result.setPadding(0, 0, 0, 0);
                result.setEnabled(form.getEnabled());
                result.setFocusable(true);
                result.setFocusableInTouchMode(true);
                result.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        try {
                            // A touch on an unfocused spinner focuses and opens it; every touch
                            // marks it modified, and returning false keeps the normal handling.
                            if (view != null && (view instanceof Spinner)) {
                                if (!view.hasFocus()) {
                                    view.requestFocus();
                                    view.performClick();
                                }
                                setControlModified(view);
                            }
                        } catch (Exception e) {
                            mbApi.logException("Spinner.onTouch", e);
                        }
                        return false;
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.height = getComboBoxHeight();
                params.width = 200;
                params.setMargins(0, 0, 0, 0);
                result.setLayoutParams(params);
                setLayerBackground(layout, form);
                if (form.font != null) setTextStyle(result, form.font);
                setControlVisibility(layout, form);
                setControlWidth(result, form.getWidth(200));
                String value = getFormValueByControlId(form.id);
                int indexOf = -1;
                if (value != null) {
                    if (dataList != null) {
                        indexOf = dataList.indexOf(value);
                        if (indexOf > -1) {
                            result.setSelection(indexOf);
                        }
                    }
                } else {
                    form.setModified();
                    if (form.value != null) {
                        if (dataList != null) {
                            indexOf = dataList.indexOf(form.value);
                            if (indexOf > -1) {
                                result.setSelection(indexOf);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createComboBoxEx", e);
        }
        return result;
    }

    /**
     * Autocomplete box over the named form data list (empty when missing), with combobox height,
     * enabled and read-only handling, width, hint, background and value.
     */
    public mbTextboxAutoComplete createTextboxAutoCompleteEx(ViewGroup parent, mbFormControl form) {
        mbTextboxAutoComplete result = null;
        try {
            ArrayList<String> dataList = new ArrayList<String>();
            if (mbUtilis.hasContent(form.values) && pForm != null) {
                if (pForm.data != null) {
                    dataList = pForm.data.getListByName(form.values);
                }
            }
            if (dataList == null) dataList = new ArrayList<String>();
            LinearLayout layout = createCaptionPanel(parent, form);
            result = createTextboxAutoComplete(layout, dataList);
            if (result != null) {
                if (result.textbox != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.height = getComboBoxHeight();
                    params.width = 200;
                    params.setMargins(0, 0, 0, 0);
                    result.textbox.setTag(form);
                    result.textbox.setEnabled(form.getEnabled());
                    result.textbox.setLayoutParams(params);
                    if (form.font != null) setTextStyle(result.textbox, form.font);
                    Boolean readOnly = form.getReadOnly();
                    if (readOnly) {
                        result.textbox.setEnabled(false);
                        result.textbox.setTextColor(-8355712);
                    }
                    int anyWidth = form.getWidth(200);
                    setControlWidth(result.textbox, anyWidth);
                    String hint = form.getHint();
                    if (mbUtilis.hasContent(hint)) result.textbox.setHint(hint);
                    setLayerBackground(layout, form);
                    setControlValue(result.textbox, form);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createTextboxAutoCompleteEx", e);
        }
        return result;
    }

    /**
     * Writes the saved value, or the default when nothing is saved, into a text box, check box or
     * rating bar. Controls without an id get an empty string, and check boxes then fall back to
     * the default. Currency and numeric text is reformatted for display.
     */
    private void setControlValue(View control, mbFormControl form) {
        if (control == null || form == null) return;
        try {
            String defaultValue = "";
            // Wert zuweisen
            if (mbUtilis.hasContent(form.id)) {
                String value = getFormValueByControlId(form.id);
                if (value != null) {
                    defaultValue = value;
                } else {
                    if (form.value != null) {
                        defaultValue = form.value;
                    }
                }
            }
            if (defaultValue != null) {
                if (control instanceof EditText) {
                    // A stored currency value '1234.5000' splits at the dot into '1234' and
                    // '5000'. Four decimals are cut to two, giving the integer from
                    // mbUtilis.formatInteger, ',50' and ' €'. Values without a dot are shown as
                    // stored.
                    if (mbUtilis.isEqual("TextboxCurrency", form.type)) {
                        int len = defaultValue.indexOf(".");
                        if (len > -1) {
                            String left = defaultValue.substring(0, len);
                            String decimal = defaultValue.substring(len + 1, defaultValue.length());
                            if (decimal.length() == 4) {
                                decimal = decimal.substring(0, 2);
                            }
                            defaultValue = mbUtilis.formatInteger(Integer.valueOf(left)) + "," + decimal + " €";
                        }
                    }
                    // A stored numeric value with a dot is shown with grouping and up to six
                    // decimals using the default locale's marks; under a German locale 1234.5
                    // shows as '1.234,5'.
                    if (mbUtilis.isEqual("TextboxNumeric", form.type)) {
                        int len = defaultValue.indexOf(".");
                        if (len > -1) {
                            Double value = Double.valueOf(defaultValue);
                            DecimalFormat decimalFormat = new DecimalFormat("###,##0.######");
                            defaultValue = decimalFormat.format(value);
                        }
                    }
                    ((EditText) control).setText(defaultValue);
                } else if (control instanceof CheckBox) {
                    // An empty saved value falls back to the default, so a saved empty string does
                    // not uncheck a box checked by default.
                    if (!mbUtilis.hasContent(defaultValue)) {
                        defaultValue = form.value;
                    }
                    CheckBox checkBox = (CheckBox) control;
                    if (mbUtilis.isEqual(defaultValue,"true") || mbUtilis.isEqual(defaultValue,"1")) {
                        checkBox.setChecked(true);
                    }
                    if (mbUtilis.isEqual(defaultValue,"false") || mbUtilis.isEqual(defaultValue,"0")) {
                        checkBox.setChecked(false);
                    }
                } else if (control instanceof RatingBar) {
                    RatingBar ratingBar = (RatingBar) control;
                    // Only numbers from 0 to 10 are applied; any other value leaves the bar as it
                    // is.
                    if (mbUtilis.isNumber(defaultValue)) {
                        Float fValue = Float.valueOf(defaultValue);
                        if (fValue>=0 && fValue<=10) {
                            ratingBar.setRating(fValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setControlValue", e);
        }
    }

    /**
     * Inflated autocomplete box with a one-character threshold, a single line, no suggestions, the
     * given items and width 200; the text box itself is added to layout.
     */
    public mbTextboxAutoComplete createTextboxAutoComplete(LinearLayout layout, ArrayList<String> values) {
        mbTextboxAutoComplete result = null;
        if (layout == null) return result;
        try {
            result = new mbTextboxAutoComplete();
            View view = createLayout(R.layout.control_textbox_autocomplete);
            if (view != null) {
                result.textbox = (AutoCompleteTextView) view.findViewById(R.id.control_textbox_autocomplete);
                if (result.textbox != null) {
                    result.textbox.setId(newId());
                    result.textbox.setCursorVisible(true);
                    result.textbox.setFocusable(true);
                    result.textbox.setFocusableInTouchMode(true);
                    result.textbox.setTextColor(Color.BLACK);
                    result.textbox.setPadding(10, 0, 10, 0);
                    result.textbox.setTextSize(16);
                    result.textbox.setThreshold(1);
                    result.textbox.setSingleLine();
                    result.textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    result.setItems(values, activity);
                    setControlWidth(result.textbox, 200);
                    if (isNativeTheme()) {
                        result.textbox.setBackgroundResource(R.drawable.native_hl_textbox);
                    } else {
                        result.textbox.setBackgroundResource(R.drawable.custom_edit);
                    }
                    layout.addView(result.textbox);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createTextboxAutoComplete", e);
        }
        return result;
    }

    /**
     * Message page under topParent: headline, label and a centered button whose click is
     * clickListener.
     */
    public void createShortMessage(String title, String message, View.OnClickListener clickListener) {
        try {
            if (topParent != null) {
                if (topParent != null) {
                    createHeadline(topParent, title);
                    createLabel(topParent, message);
                    LinearLayout bottomPanel = createPanel(topParent, 0);
                    bottomPanel.setGravity(Gravity.CENTER);
                    setControlWidth(bottomPanel, ViewGroup.LayoutParams.MATCH_PARENT);
                    Button button = createButton(bottomPanel, "Zurück zur Startseite");
                    button.setOnClickListener(clickListener);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createShortMessage", e);
        }
    }

    /**
     * Fixed start page under topParent: a teaser image followed by static descriptive labels and
     * colored headlines.
     */
    public void createDefaultPage() {
        try {
            if (topParent != null) {
                if (topParent != null) {
                    ImageView teaser = new ImageView(topParent.getContext());
                    teaser.setImageResource(R.drawable.welsavel_teaser);
                    teaser.setAdjustViewBounds(true);
                    topParent.addView(teaser);
                    TextView teaserLabel = createLabel(topParent, "Optimieren Sie Ihre Prozesse! Durch das einzigartige Prozessportal immo-office der Musterfirma, haben " +
                            "Sie die Möglichkeit, Ihre Unternehmensprozesse transparent, individuell und vorgangsbezogen abzubilden. Wichtig für Sie: Über etablierte Schnittstellen ist " +
                            "immo-office an Ihre wohnungswirtschaftliche Software angeschlossen, aber ERP-System unabhängig!");
                    teaserLabel.setPadding(0, 30, 15, 0);
                    createLabel(topParent, "Damit sind Sie auch für die Zukunft gut gewappnet. immo-office verfügt über bidirektionale Schnittstellen zu folgenden ERP-Systemen: " +
                            "immotion der GAP mbH, GES, wodis Sigma und Blue Eagle der Aareon AG, wowi c/s und wowinex der Haufe-Lexware Real Estate AG, RELion der mse-Gruppe, " +
                            "varyhome der varys GmbH, SAP der SAP AG und DKB@win der DKB IT-Services GmbH.");
                    mbHeadline headline = createHeadline(topParent, "immo-office Instandhaltung");
                    headline.caption.setTextColor(mbUtilis.htmlColorToInteger("#F8BE1E"));
                    createLabel(topParent, "Mobile Auftrags- und Rechnungsbearbeitung mit smarter Handwerkeranbindung. Digital und von überall alles im Blick.");
                    headline = createHeadline(topParent, "immo-office Mieterwechsel");
                    headline.caption.setTextColor(mbUtilis.htmlColorToInteger("#0E3545"));
                    createLabel(topParent, "Schnell und unkompliziert Wohnungsübergaben, -vorabnahmen und -endabnahmen abwickeln. Inklusive Fotodokumentation und das mobil und clever.");
                    headline = createHeadline(topParent, "immo-office Verkehrssicherung");
                    headline.caption.setTextColor(mbUtilis.htmlColorToInteger("#BED01E"));
                    createLabel(topParent, "Kommen Sie Ihren gesetzlich verpflichteten Überprüfungen in den Wohnanlagen nach. Papierlos und mobil, mit Überblick und alles synchronisiert.");
                    headline = createHeadline(topParent, "immo-office Kundenmanagement");
                    headline.caption.setTextColor(mbUtilis.htmlColorToInteger("#10AFBC"));
                    createLabel(topParent, "Anfragen, Beschwerden und Reparaturen barrierefrei bearbeiten. Schneller und professioneller Kundenservice smart und mobil.");
                    headline = createHeadline(topParent, "Nutzung mobiler Endgeräte");
                    headline.caption.setTextColor(mbUtilis.htmlColorToInteger("#000000"));
                    createLabel(topParent, "Nutzen Sie mobile Endgeräte wie ein Tablet oder ein Smartphone (unter Android oder iOS), um die Vorgänge dort zu bearbeiten, wo die Arbeit " +
                            "anfällt. Die Einsatzbereiche sind vielfältig: Mieterwechsel, Überwachung von Verkehrssicherungspflichten, Bestandserfassungen oder mobile Auftragsschreibung " +
                            "und Vorgangserfassung.");
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createDefaultPage", e);
        }
    }

    /**
     * Combobox height: 45 at the default density 160, otherwise 45 / 160 * density rounded, e.g.
     * 320 gives 90 and 240 gives 68 (67.5 rounded up).
     */
    private int getComboBoxHeight() {
        int result = 45;
        try {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            if (displayMetrics != null) {
                Integer density = displayMetrics.getDensity();
                if (density != null && density != 160) {
                    result = Math.round((float) result / DisplayMetrics.DENSITY_DEFAULT * density);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getComboBoxHeight", e);
        }
        return result;
    }

    /**
     * Applies each non-negative side of padding over the view's current padding, then doubles all
     * four sides on high-DPI tablets, including kept ones. Example: current 0/0/15/15 with left 10
     * gives 10/0/15/15, or 20/0/30/30 on such a tablet.
     */
    private void setControlPadding(View view, mbFormControlPadding padding) {
        if (view == null) return;
        if (padding == null) return;
        try {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            if (padding.left != null && padding.left >= 0) paddingLeft = padding.left;
            if (padding.right != null && padding.right >= 0) paddingRight = padding.right;
            if (padding.bottom != null && padding.bottom >= 0) paddingBottom = padding.bottom;
            if (padding.top != null && padding.top >= 0) paddingTop = padding.top;
            if (mbApi.isHighDpiTablet()) {
                paddingLeft = paddingLeft * 2;
                paddingRight = paddingRight * 2;
                paddingBottom = paddingBottom * 2;
                paddingTop = paddingTop * 2;
            }
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setControlPadding", e);
        }
    }

    // ---- from mbFormBuilder.9.java ----
    public static void setControlModified(View view) {
        // Marks the view's definition modified; in debug mode the change is also logged and shown
        // as a hint. Views without a definition tag are ignored.
        if (view != null) {
            try {
                mbFormControl fc = getControlData(view);
                if (fc != null) {
                    fc.setModified();
                    if (mbApp.isDebugModeEnabled()) {
                        String msg = "Modified Value" + "\n" + "Type: " + fc.type + "\n" + "Name: " + fc.name + "\n" + "Caption: " + fc.getCaption() + "\n" + "Id: " + fc.id;
                        mbApi.logMessage("mbFormBuilder.setControlModified", msg);
                        mbApi.showHintMessage(msg);
                    }
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.setControlModified", ex);
            }
        }
    }

    /**
     * Disables a text box and removes its click listener, and uses the disabled background unless
     * the native theme is active. The text turns grey, or takes the definition's font color when
     * that is a valid HTML color.
     */
    public void textboxDisable(final mbTextbox mbTextbox) {
        if (mbTextbox != null) {
            try {
                EditText tb = mbTextbox.textbox;
                mbFormControl fc = getControlData(tb);

                int color = Color.GRAY;
                if (fc != null) {
                    if (fc.font != null) {
                        if (mbUtilis.isHtmlColor(fc.font.color)) {
                            color = mbUtilis.htmlColorToInteger(fc.font.color);
                        }
                    }
                }
                tb.setEnabled(false);
                tb.setOnClickListener(null);
                if (!isNativeTheme()) {
                    tb.setBackgroundResource(R.drawable.custom_edit_disable);
                }
                tb.setTextColor(color);
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "textboxDisable", ex);
            }
        }
    }

    /**
     * Applies the caption style of the definition, when present, to view.
     */
    public void setTextStyleEx(View view, mbFormControl formControl) {
        try {
            if (formControl.caption != null) {
                if (formControl.caption.style != null) {
                    setTextStyle(view, formControl.caption.style);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setTextStyleEx", ex);
        }
    }

    /**
     * Applies size (10 to 100 only), color, underline, bold and italic to TextView subclasses;
     * other views are ignored. Setting italic after bold replaces bold, so the last check sets
     * bold italic when both are true.
     */
    public void setTextStyle(View view, mbFormControlStyle style) {
        try {
            if (style != null) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;

                    if (style.size != null) {
                        if (style.size >= 10 && style.size <= 100) {
                            textView.setTextSize(style.size);
                        }
                    }

                    if (mbUtilis.hasContent(style.color)) {
                        if (style.isColor()) {
                            int color = style.getColor();
                            textView.setTextColor(color);
                        }
                    }

                    if (style.underline != null) {
                        if (style.underline) {
                            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        }
                    }

                    if (style.bold != null) {
                        if (style.bold) {
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        }
                    }

                    if (style.italic != null) {
                        if (style.italic) {
                            textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                        }
                    }

                    if (style.italic != null && style.bold != null) {
                        if (style.italic && style.bold) {
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setTextStyle", ex);
        }
    }

    /**
     * Sets the height in the existing layout params; views without params are left unchanged.
     */
    public static void setControlHeight(View view, int height) {
        if (view != null) {
            try {

                ViewGroup.LayoutParams lpLinear = view.getLayoutParams();
                if (lpLinear != null) {
                    lpLinear.height = height;
                    view.setLayoutParams(lpLinear);
                }

            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.setControlHeight", ex);
            }
        }
    }

    /**
     * Sets the width in the existing params. A non-negative width also becomes the minimum width;
     * -1 (match parent) and -2 (wrap content) do not.
     */
    public static void setControlWidth(View view, int width) {
        if (view != null) {
            try {
                ViewGroup.LayoutParams lpLinear = view.getLayoutParams();
                if (lpLinear != null) {
                    lpLinear.width = width;
                    view.setLayoutParams(lpLinear);
                    if (width > -1) {
                        view.setMinimumWidth(width);
                    }
                }

            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.setControlWidth", ex);
            }
        }
    }

    /**
     * Depth-first search for a TextView that is not a ViewGroup; with useFirstTextView true the
     * first one is returned, with false no view is returned.
     */
    public static TextView getTextView(ViewGroup parent, boolean useFirstTextView) {
        TextView textview = null;
        if (parent != null) {
            try {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof ViewGroup) {
                        textview = getTextView((ViewGroup) v, useFirstTextView);
                        if (textview != null) {
                            break;
                        }
                    } else {
                        if (v instanceof TextView) {
                            // only returned when the first text view is requested
                            TextView found = (TextView) v;
                            if (useFirstTextView) {
                                return found;
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.getTextView", ex);
            }
        }
        return textview;
    }

    /**
     * Recursively makes every EditText bold, visible and colored. useFirstEdit only stops the loop
     * at the level where an edit was found, so other branches continue.
     */
    public static void setEditTextColor(ViewGroup parent, int textColor, int textSizePixel, boolean useFirstEdit) {
        if (parent != null) {
            try {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof ViewGroup) {
                        setEditTextColor((ViewGroup) v, textColor, textSizePixel, useFirstEdit);
                    } else {
                        if (v instanceof EditText) {
                            EditText editText = (EditText) v;
                            editText.setTextColor(textColor);
                            editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                            editText.setTextSize(textSizePixel);
                            editText.setVisibility(View.VISIBLE);
                            editText.invalidate();
                            if (useFirstEdit) {
                                break;
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.setEditTextColor", ex);
            }
        }
    }

    /**
     * First panel in the list whose definition name matches; null when none does.
     */
    public ViewGroup getPanelByName(ArrayList<ViewGroup> panels, String name) {
        ViewGroup panel = null;
        if (panels != null) {
            try {
                if (mbUtilis.hasContent(name)) {
                    for (int i = 0; i < panels.size(); i++) {
                        ViewGroup pnl = panels.get(i);
                        mbFormControl formcontrol = getControlData(pnl);
                        if (formcontrol != null) {
                            if (mbUtilis.hasContent(formcontrol.name)) {
                                if (mbUtilis.isEqual(name, formcontrol.name)) {
                                    panel = pnl;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "getPanelByName", ex);
            }
        }
        return panel;
    }

    /**
     * Recursively empties the three parent containers and replaces the saved values with an empty
     * list; the builder's lists and maps are not reset.
     */
    public void clearAll() {
        try {
            clearViewEx(topParent);
            clearViewEx(headerParent);
            clearViewEx(tabPanel);
            pFormValues = new mbFormValueList();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "clearAll", ex);
        }
    }

    public boolean isFormLocked() {
        return isFormLocked;
    }

    /**
     * Detaches background callbacks and removes children recursively. AdapterView subclasses are
     * skipped because they reject removeAllViews with an exception.
     */
    public static void clearViewEx(View parent) {
        if (parent != null) {
            try {
                if (parent.getBackground() != null) {
                    parent.getBackground().setCallback(null);
                }
                parent.destroyDrawingCache();
                if (parent instanceof ViewGroup && !(parent instanceof android.widget.AdapterView)) {
                    ViewGroup group = (ViewGroup) parent;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        clearViewEx(group.getChildAt(i));
                    }
                    group.removeAllViews();
                    group.destroyDrawingCache();
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.clearViewEx", ex);
            }
        }
    }

    /**
     * Logs the class names of the view tree, containers and leaves alike, skipping AdapterView
     * children.
     */
    public static void printViews(View parent) {
        if (parent != null) {
            try {
                if (parent instanceof ViewGroup && !(parent instanceof android.widget.AdapterView)) {
                    ViewGroup group = (ViewGroup) parent;
                    mbApi.logMessage("mbFormBuilder.printViews", group.getClass().getSimpleName());
                    for (int i = 0; i < group.getChildCount(); i++) {
                        printViews(group.getChildAt(i));
                    }
                } else {
                    mbApi.logMessage("View", parent.getClass().getSimpleName());
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.printViews", ex);
            }
        }
    }

    /**
     * Collects views whose class is exactly className; subclasses do not match.
     */
    public static void getControlsByClass(View parent, ArrayList<View> list, Class<?> className) {
        if (parent != null && list != null && className != null) {
            try {
                if (parent.getClass() == className) {
                    list.add(parent);
                }
                if (parent instanceof ViewGroup && !(parent instanceof android.widget.AdapterView)) {
                    ViewGroup group = (ViewGroup) parent;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View view = group.getChildAt(i);
                        getControlsByClass(view, list, className);
                    }
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.getControlsByClass", ex);
            }
        }
    }

    /**
     * Clears any error, then checks non-empty email boxes with commons-validator's EmailValidator.
     * Numeric boxes are checked after removing separators, so '1.234,5' is tested as '12345'.
     * Currency and phone boxes get no check.
     */
    public static void checkTextBoxContent(EditText editText) {
        if (editText != null) {
            try {
                editText.setError(null);
                String content = editText.getText().toString();
                if (mbUtilis.hasContent(content)) {
                    mbFormControl fc = getControlData(editText);
                    if (fc != null) {
                        if (mbUtilis.hasContent(fc.type)) {
                            if (!mbUtilis.isEqual("TextboxCurrency", fc.type)) {
                                if (mbUtilis.isEqual("TextboxEmail", fc.type)) {
                                    EmailValidator ev = EmailValidator.getInstance();
                                    if (ev != null) {
                                        if (!ev.isValid(content)) {
                                            editText.setError("Ungültige Emailadresse");
                                        }
                                    }
                                } else if (mbUtilis.isEqual("TextboxNumeric", fc.type)) {
                                    content = content.replace(",", "").replace(".", "");
                                    if (!mbUtilis.isNumber(content)) {
                                        editText.setError("Ungültiger Wert!");
                                    }
                                } else if (mbUtilis.isEqual("TextboxPhone", fc.type)) {
                                    // phone numbers are not checked
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                mbApi.logException("checkTextBoxContent", ex);
            }
        }
    }

    /**
     * Each method in the builder reads a control's definition this way; any other tag type gives
     * null.
     */
    public static mbFormControl getControlData(View view) {
        mbFormControl data = null;
        if (view != null) {
            try {
                Object obj = view.getTag();
                if (obj != null) {
                    if (obj instanceof mbFormControl) {
                        data = (mbFormControl) obj;
                    }
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.getControlData", ex);
            }
        }
        return data;
    }

    /**
     * Copy of the buttons from the last build without null entries; the internal list is not
     * exposed.
     */
    public ArrayList<View> getButtons() {
        ArrayList<View> list = new ArrayList<>();
        try {
            if (buttonList != null) {
                for (int i = 0; i < buttonList.size(); i++) {
                    View v = buttonList.get(i);
                    if (v != null) {
                        list.add(v);
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getButtons", ex);
        }
        return list;
    }

    /**
     * Two-state background: solid colorNormal when not pressed, and solid colorPressed when
     * pressed, or colorNormal brightened by 15 when colorPressed is null. A null colorNormal gives
     * null.
     */
    public static StateListDrawable getStateListDrawable(Integer colorNormal, Integer colorPressed) {
        StateListDrawable stateListDrawable = null;
        if (colorNormal != null) {
            try {
                GradientDrawable gradientNormal;
                GradientDrawable gradientPressed;
                gradientNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorNormal.intValue(), colorNormal.intValue()});
                int bright;
                if (colorPressed != null) {
                    bright = colorPressed.intValue();
                } else {
                    bright = brightColor(colorNormal.intValue(), 15);
                }
                gradientPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{bright, bright});
                stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, gradientNormal);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientPressed);
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.getStateListDrawable", ex);
            }
        }
        return stateListDrawable;
    }


    /**
     * Adds bright to each RGB channel, leaving a channel unchanged when the sum would pass 255.
     * Alpha is dropped because Color.rgb makes the result opaque. Example: rgb(100, 240, 10) with
     * 25 gives rgb(125, 240, 35).
     */
    public static int brightColor(int colorToBright, int bright) {
        try {
            int red = android.graphics.Color.red(colorToBright);
            int green = android.graphics.Color.green(colorToBright);
            int blue = android.graphics.Color.blue(colorToBright);
            red = red + bright <= 255 ? red + bright : red;
            green = green + bright <= 255 ? green + bright : green;
            blue = blue + bright <= 255 ? blue + bright : blue;
            return android.graphics.Color.rgb(red, green, blue);
        } catch (Exception ex) {
            mbApi.logException("mbFormBuilder.brightColor", ex);
        }
        return colorToBright;
    }

    /**
     * Gradient state list from two HTML colors: top to bottom col1 to col2, reversed when pressed.
     * Null unless both colors are valid.
     */
    public static StateListDrawable getGradient(String sCol1, String sCol2) {
        StateListDrawable stateListDrawable = null;
        try {
            if (mbUtilis.isHtmlColor(sCol1)) {
                if (mbUtilis.isHtmlColor(sCol2)) {
                    int col1 = mbUtilis.htmlColorToInteger(sCol1);
                    int col2 = mbUtilis.htmlColorToInteger(sCol2);
                    stateListDrawable = new StateListDrawable();

                    GradientDrawable gradientNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{col1, col2});

                    GradientDrawable gradientPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{col2, col1});
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, gradientNormal);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientPressed);
                }
            }
        } catch (Exception ex) {
            mbApi.logException("mbFormBuilder.getGradient", ex);
        }
        return stateListDrawable;
    }

    /**
     * Scales a size by density / 160, e.g. 20 at density 480 gives 60; unchanged when metrics or
     * density are missing.
     */
    public static int pixelToDot(int sizePixel, mbDisplayMetrics displayMetrics) {
        if (displayMetrics != null) {
            try {
                Integer xdpi = displayMetrics.getDensity();
                if (xdpi != null) {
                    sizePixel = Math.round(((float) xdpi.intValue() / (float) 160) * sizePixel);
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.pixelToDot", ex);
            }
        }
        return sizePixel;
    }

    /**
     * Map lookup of a text box by control name; null for unknown or null names.
     */
    public mbTextbox getTextboxWithName(String name) {
        mbTextbox textbox = null;
        if (name != null) {
            try {
                if (textboxesMap != null) {
                    mbTextbox found = textboxesMap.get(name);
                    if (found != null) {
                        textbox = found;
                    }
                }
            } catch (Exception ex) {
            }
        }
        return textbox;
    }

    /**
     * Key of the selected entry of the named key-value box. Any exception, including no selection,
     * is caught and gives null.
     */
    public String getValueOfKeyValueListWithName(String name) {
        try {
            View control = this.getControlByName(keyValueBoxes, name);
            if (control != null) {
                if (control instanceof mbKeyValueBox) {
                    mbKeyValueBox keyBox = (mbKeyValueBox) control;
                    return keyBox.getSelectedValue().pKey;
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Selected item text of the named combobox, or null when it is not found.
     */
    public String getValueOfComboboxWithName(String name) {
        try {
            View control = this.getControlByName(comboboxList, name);
            if (control != null) {
                if (control instanceof Spinner) {
                    Spinner spinner = (Spinner) control;
                    return (String) spinner.getSelectedItem();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }


    /**
     * Revision file '<id>.xml' in the user's revision folder, with the id lowercased under German
     * rules; null without id, user or folder.
     */
    public File getFormValueRevisionFile(String propertyName) {
        File fFormRevisionTemplate = null;
        try {
            if (mbUtilis.hasContent(propertyName)) {
                if (mbApp.user != null) {
                    String revisionFileName = propertyName.toLowerCase(Locale.GERMAN);
                    File dirFormRevisions = mbApp.user.getDirectoryFormValueRevisions();
                    if (dirFormRevisions != null) {
                        fFormRevisionTemplate = new File(dirFormRevisions.getAbsolutePath() + "/" + revisionFileName + ".xml");
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getFormValueRevisionFile", ex);
        }
        return fFormRevisionTemplate;
    }
}
