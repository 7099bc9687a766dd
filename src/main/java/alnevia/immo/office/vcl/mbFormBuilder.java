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

/**
 * Builds the form view from pForm into topParent: the header first, then a tab bar, then one panel
 * per page. While it builds, it collects the created controls into the lists below so that later
 * passes can link and initialise them.
 */
public class mbFormBuilder {

    private Activity activity;
    private boolean showInDialog;

    private String documentId;
    private LinearLayout topParent;

    private File objectDir;
    private File textDir;
    private File imageDir;
    private File attachmentDir;
    private mbForm pForm;
    private mbFormValueList pFormValues;
    
    private String formId, formValueId;

    private LinearLayout tabPanel;
    private mbTabControl tabControl;
    private LinearLayout headerParent;

    private ArrayList<mbTableGrid> grids;
    private ArrayList<mbGallery> galleries;
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<RadioButton> radioButtons;
    private ArrayList<View> buttonList;
    public ArrayList<MBCalculator> calculators;

    public static final int DEFAULT_WIDTH = 200;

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

    public ArrayList<View> comboboxList;
    public HashMap<String, mbTextbox> textboxesMap;
    public ArrayList<mbTextbox> textboxes;
    public ArrayList<View> keyValueBoxes;
    public mbIconList icons;
    private int id_counter;

    private boolean isFormLocked;
    public mbMenuDataObject menuObject;
    private mbFormControlEvents events;

    public ComponentValueWatcher componentValueWatcher = new ComponentValueWatcher();

    public HashMap<String, ViewGroup> allPanels = new HashMap<>();

    public ArrayList<mbFormControl> allControls = new ArrayList<>();

    public ArrayList<mbFormControl> gpsControls = new ArrayList<>();

    public ArrayList<IMOFixedHeaderTable> fixedTableHeaders = new ArrayList<>();
    public IMOFixedHeaderTable fixedTableHeader = null;

    public mbFormBuilder(Activity activity) {
        try {
            this.activity = activity;
            showInDialog = false;

            events = new mbFormControlEvents();
            icons = new mbIconList();
        } catch (Exception e) {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }

    /**
     * Returns the runtime simple name plus a dot, used as the prefix for log tags, e.g.
     * "mbFormBuilder.createPages". A subclass logs under its own name.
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
     * A null panel is ignored, so any panel set earlier stays in use. Without a panel,
     * createTabControl creates nothing and addTabs does nothing.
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

    public void createTabControl() {
        try {
            if (tabPanel != null) {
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
     * Page panels are gathered again from topParent on every change, so the tab control always
     * sees the panels that exist at that moment.
     */
    private void onTabChange(String tabId) {
        try {
            if (tabId != null) {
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
     * The background is applied to the page whose position equals the numeric tab id. A tab id
     * that is not a number changes nothing. The loop does not stop at the first match, so if
     * several pages share a position, the last one with a background wins.
     */
    private void setPageBackground(String tabId) {
        try {
            if ((pForm != null) && (pForm.pages != null)) {
                mbFormPage p = null;
                for (int i = 0; i < pForm.pages.size(); i++) {
                    p = pForm.pages.get(i);
                    if ((p != null) && (p.position != null)) {
                        if (mbUtilis.isNumber(tabId)) {
                            int id = Integer.valueOf(tabId);
                            if ((p.position) == (id)) {
                                // Hintergrund darf nur gesetzt werden wenn einer definiert ist
                                if (mbUtilis.hasContent(p.background)) {
                                    // Only these three style names or an HTML colour are
                                    // understood. Any other value leaves the current background as
                                    // it is.
                                    if (mbUtilis.isEqual(p.background, "defaultStyle")) {
                                        setDefaultStyle();
                                    } else if (mbUtilis.isEqual(p.background, "paperStyle")) {
                                        setPageBackgroundResource(android.R.drawable.alert_light_frame);
                                    } else if (mbUtilis.isEqual(p.background, "paperStyleSoft")) {
                                        setPageBackgroundResource(android.R.drawable.dialog_holo_light_frame);
                                    } else if (mbUtilis.isHtmlColor(p.background)) {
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
     * The tab id is the page index plus one, not the running count of added tabs. Hidden pages
     * therefore leave gaps: with pages 1 and 3 visible, the ids are "1" and "3". These ids must
     * match the page ids that createPages gives to the page panels.
     */
    private void addTabs(mbForm form) {
        try {
            if (form != null) {
                if (tabControl != null) {
                    Vector<mbFormPage> pages = form.pages;
                    if (pages != null) {

                        // The tab bar is shown up front whenever there is more than one page. It
                        // is hidden again below if fewer than two pages end up visible. For
                        // example, 3 pages with 2 of them hidden give count 1, and the bar is
                        // gone.
                        if (pages.size() > 1) {
                            tabPanel.setVisibility(View.VISIBLE);
                            tabControl.setVisibility(View.VISIBLE);
                            tabControl.setup();
                        }

                        int count = 0;
                        String tabId = "";
                        ControlState controlState = null;
                        boolean addNew = false;

                        for (int i = 0; i < pages.size(); i++) {
                            mbFormPage p = pages.get(i);
                            if (p != null) {

                                addNew = false;

                                // A stored control state overrides the page's own visible
                                // attribute. If a state exists but is not visible, the page is
                                // hidden whatever the attribute says.
                                controlState = ProcessStates.getInstance().getControlStateForControl(p.id, form.guid);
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
                                    tabId = String.valueOf(i + 1);
                                    tabControl.addTab(p.caption, tabId);
                                }
                            }
                        }

                        tabControl.setSelectedTabBackground();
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

    /**
     * Stores the id of the loaded value set. isFormOpen treats a non-empty id as an open form.
     */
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
     * Returns null when the id is empty, no values are loaded, or no value belongs to that
     * control.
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

    public boolean isFormOpen() {
        boolean blnResult = false;
        try {
            blnResult = mbUtilis.hasContent(getFormValueId());
        } catch (Exception e) {
            mbApi.logException(getClassName() + "isFormOpen", e);
        }
        return blnResult;
    }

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
     * Every collection is recreated and the watcher lists are cleared, so a second call starts
     * from empty lists rather than adding to the old ones. The icon list is replaced too, so
     * loadIcons has to run after this.
     */
    public void createPages() {
        try {
            mbTickCount duration = new mbTickCount();

            grids = new ArrayList<mbTableGrid>();
            galleries = new ArrayList<mbGallery>();
            checkBoxes = new ArrayList<CheckBox>();
            radioButtons = new ArrayList<RadioButton>();
            buttonList = new ArrayList<View>();
            keyValueBoxes = new ArrayList<View>();
            icons = new mbIconList();
            calculators = new ArrayList<MBCalculator>();
            textboxes = new ArrayList<mbTextbox>();
            textboxesMap = new HashMap<>();
            comboboxList = new ArrayList<View>();

            componentValueWatcher.formulaFillers.clear();
            componentValueWatcher.calculators.clear();

            if (pForm != null) {

                // The lock is taken from the menu only when it is not already set. Here the menu
                // can switch the lock on but never off. Dialogs skip the lock and the notification
                // entirely.
                if (!showInDialog){
                    if ((menuObject != null) && (!isFormLocked)) {
                        setFormLocked(menuObject.isFormReadOnly());
                    }
                    if (isFormLocked) {
                        // Fallback text, used when the menu object gives no message of its own.
                        String strMessage = "Das Formular wird bei der nächsten Synchronisation verschickt, Änderungen sind jetzt nicht möglich.";
                        if (menuObject != null) {
                            String tmp = menuObject.getFormMessage();
                            if (mbUtilis.hasContent(tmp)) {
                                strMessage = tmp;
                            }
                        }
                        mbPanelNotification notification = createNotification(headerParent, strMessage);
                        if (notification != null) {
                            // Tapping the notice fades it out and removes it from the layout.
                            notification.layer.setClickable(true);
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

                // The header is built before the tab control and the page panels are created.
                this.createPage(pForm.header, topParent);

                createTabControl();
                addTabs(pForm);

                Vector<mbFormPage> pages = pForm.pages;
                if (pages != null) {
                    if (pages.size() > 0) {
                        for (int i = 0; i < pages.size(); i++) {
                            mbTab tab = new mbTab();
                            // Page id i + 1 matches the tab id used in addTabs, which is how a tab
                            // finds its panel.
                            tab.setPageId(String.valueOf(i + 1));

                            LinearLayout tabLayer = createPanel(topParent, 1);
                            tabLayer.setTag(tab);
                            tabLayer.setId(newId());
                            tabLayer.setPadding(0, 0, 0, 0);
                            setControlWidth(tabLayer, LinearLayout.LayoutParams.FILL_PARENT);

                            // WICHTIG: sonst werden alle Pages angezeigt!
                            if (i != 0) {
                                tabLayer.setVisibility(View.GONE);
                            }

                            mbFormPage p = pages.get(i);

                            // A page type of "table", in any case, gets the table layout. Every
                            // other type, including none, gets the normal layout.
                            if ((p.type != null) && (p.type.equalsIgnoreCase("table"))) {
                                this.createTablePage(p, tabLayer);
                            } else {
                                createPage(p, tabLayer);
                            }
                        }
                    }
                }

                // This runs only after all pages exist, because the key-value boxes are created
                // while the pages are built. Each textbox whose onChange parameter names a
                // key-value box filters every box with that name (case-insensitive) by the text it
                // currently holds.
                for (mbTextbox t : textboxes) {
                    if (t.formControl != null) {
                        if (t.formControl.onChange != null) {
                            if (t.formControl.onChange.param != null) {
                                String keyValueName = t.formControl.onChange.param;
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

                // Panel visibility depends on the state of every checkbox and radio button, so it
                // is worked out once all of them exist.
                checkBoxPanelVisibility();
                radioButtonPanelVisibility();

                // Bei KV Boxen den ersten Eintrag setzen
                keyValueBoxInit();

                mbApi.logMessage(getClassName() + "createPages", "Form: " + formId + "\n" + duration.getTime());
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createPages", e);
        }
    }

    /**
     * First pass: a box with a preset key selects that key's item. If the key is not found,
     * nothing is selected. A box without a preset selects item 0. Every entry is cast to
     * mbKeyValueBox; any other view throws, and the init stops at that entry.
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
                        if (mbUtilis.hasContent(kvb.keyValue)) {
                            int intPosition = kvb.getItemIndexByKey(kvb.keyValue);
                            if (intPosition > -1) {
                                kvb.onItemSelect(intPosition);
                            }
                        } else {
                            kvb.onItemSelect(0);
                        }
                    }
                }
                // Am Ende unsichtbare Boxen ausblenden

                mbFormControl formControl = null;

                // Hiding comes after selection, so boxes that will be hidden still get their
                // default value. Boxes without a layer or without control data stay as they are.
                for (i = 0; i < keyValueBoxes.size(); i++) {
                    kvb = (mbKeyValueBox) keyValueBoxes.get(i);
                    if(kvb != null) {
                        if(kvb.layer != null) {
                            formControl = getControlData(kvb);

                            if(formControl != null) {

                                if(!formControl.isVisible()) {
                                    kvb.setVisibility(View.GONE);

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
     * The loader thread is joined at once, so the caller blocks until all icons are read from
     * imageDir. The result is false in every case.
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
            Thread imageThread = new Thread(imageLoader);
            imageThread.start();
            imageThread.join();

        } catch (Exception e) {
            mbApi.logException(getClassName() + "loadIcons", e);
        }
        return blnResult;
    }

    /**
     * Bitmaps go through the shared list in mbApp, which is created on first use. Each file path
     * is imageDir plus "/" plus the icon name. An icon whose bitmap cannot be obtained keeps its
     * current image.
     */
    public void refreshIcons() {
        try {
            if(mbApp.icons == null) { mbApp.icons = new mbBitmapList(); }
            if(icons != null) {
                for(int i=0; i < icons.size(); i++){
                    mbIcon ic = icons.get(i);
                    File imageFile = new File(imageDir.getAbsolutePath() + "/" + ic.name);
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
     * Resets the values of the control whose data sits on the clicked view. Views without control
     * data are ignored.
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
     * The dialog opens only when the finger is lifted. Returning false leaves the touch to the
     * view's own handling.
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
     * The dependent panel is updated before the control is marked as modified.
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
     * The other buttons of the group are unchecked first, so the visibility pass sees only the new
     * selection.
     */
    private View.OnClickListener radioButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unCheckedRadiogroup(v);
            radioButtonPanelVisibility();
        }
    };
}
