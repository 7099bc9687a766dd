package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.controls.mbPanelNotification;
import alnevia.immo.office.vcl.dialogs.mbDialogCurrency;
import alnevia.immo.office.vcl.dialogs.mbDialogNumbers;
import alnevia.immo.office.vcl.dialogs.mbDialogTime;

/**
 * Builds form controls into a parent layout and keeps the state their click handlers need. This
 * includes the checkbox and radio button lists, a map of panels by name, and all created controls.
 */
public class mbFormBuilder {
    private Activity activity;
    private int id_counter;
    private LinearLayout headerParent;
    private String formId;
    private String formValueId;
    private File objectDir;
    private File attachmentDir;
    private File imageDir;
    private File textDir;
    private mbFormValueList pFormValues;
    private mbForm pForm;
    private mbFormControlEvents events;
    private LinearLayout topParent;

    /**
     * Radiobutton Listener
     **/
    private View.OnClickListener radioButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unchecking the group must come before the visibility pass, because
            // radioButtonPanelVisibility reads every button's checked state and would otherwise
            // see two checked buttons in one group.
            unCheckedRadiogroup(v);
            radioButtonPanelVisibility();
        }
    };

    /**
     * Liste(n) mit Radiobuttons und Checkboxen
     **/
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<RadioButton> radioButtons;

    /**
     * Liste(n) mit allen Panels und Steuerelemente
     **/
    public HashMap<String, ViewGroup> allPanels = new HashMap<String, ViewGroup>();
    public ArrayList<mbFormControl> allControls = new ArrayList<mbFormControl>();


    /**
     * Runs only for controls whose click event is "reset control values". The event parameter is a
     * comma-separated list of control names: "a, b,,c" resets a, b and c, because blank entries
     * are dropped and names trimmed. Matching views are searched from topParent by name.
     */
    private void resetControlValues(mbFormControl pControl) {
        try {
            if (pControl != null) {
                if (pControl.isEventResetControlValues()) {
                    String code = pControl.onClick.param;
                    if (mbUtilis.hasContent(code)) {

                        mbStringList list = new mbStringList();
                        String[] row = code.split(",");
                        for (int i = 0; i < row.length; i++) {

                            String control_name = row[i];
                            if (mbUtilis.hasContent(control_name)) {
                                list.add(control_name.trim());
                            }

                        }

                        ArrayList<View> controls = new ArrayList<View>();
                        getControlsByName(controls, list);

                        for (int k = 0; k < controls.size(); k++) {

                            // A view can match more than one branch below, so each applicable
                            // reset is applied. Every matched view is marked modified, even one of
                            // a type that is not reset here.
                            View view = controls.get(k);
                            if (view instanceof mbPaintbox) {
                                mbPaintbox painbox = (mbPaintbox) view;
                                painbox.clear();
                                painbox.invalidate();
                            }

                            if (view instanceof CheckBox) {
                                CheckBox checkbox = (CheckBox) view;
                                checkbox.setChecked(false);
                            }

                            if (view instanceof RatingBar) {
                                RatingBar rating = (RatingBar) view;
                                rating.setRating((float) 0);
                            }

                            if (view instanceof RadioButton) {
                                RadioButton button = (RadioButton) view;
                                button.setChecked(false);
                            }

                            if (view instanceof Spinner) {
                                Spinner spinner = (Spinner) view;
                                SpinnerAdapter adapter = spinner.getAdapter();
                                if (adapter != null) {
                                    if (adapter.getCount() > -1) {
                                        // The first entry is selected, not cleared, so a spinner
                                        // always keeps some selection after a reset.
                                        spinner.setSelection(0);
                                    }
                                }
                            }

                            if (view instanceof mbKeyValueBox) {
                                mbKeyValueBox kv = (mbKeyValueBox) view;
                                kv.onItemSelect(0);
                            }

                            if (view instanceof EditText) {
                                EditText editText = (EditText) view;
                                editText.setText("");
                            }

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
        try {
            if (view != null && controls != null && code != null) {
                if (view instanceof LinearLayout) {
                    for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                        View v = ((LinearLayout) view).getChildAt(i);
                        if (v instanceof LinearLayout) {
                            getControlById(v, controls, code);
                        } else {
                            mbFormControl control =
                                    getControlData((View) v);
                            if (control != null) {
                                if (control.id != null) {
                                    if (mbUtilis.isEqual(control.id,
                                            code)) {
                                        controls.add((View) v);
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

        try {
            // The search always starts at topParent. If topParent is not set, nothing is added.
            getControlsByNameEx(this.topParent, controls, list);

        } catch (Exception e) {
            mbApi.logException(getClassName() + "getControlsByName", e);
        }
    }

    /**
     * Same walk as getControlById but matches on control name, checked against the given list.
     * Views under non-LinearLayout containers are not visited.
     */
    private void getControlsByNameEx(View view, ArrayList<View> controls, mbStringList list) {

        try {
            if (view != null && controls != null && list != null) {
                if (view instanceof LinearLayout) {
                    for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                        View v = ((LinearLayout) view).getChildAt(i);
                        if (v instanceof LinearLayout) {
                            getControlsByNameEx(v, controls, list);
                        } else {
                            mbFormControl control = getControlData((View) v);
                            if (control != null) {
                                if (control.name != null) {
                                    if (list.isRowInList(control.name) > -1) {
                                        controls.add((View) v);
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
     * A null listener is ignored, so the current listener stays. The setters below follow the same
     * rule, so none of these values can be cleared through its setter.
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

    public void setCheckBoxClick(View.OnClickListener listerner) {
        try {
            if (listerner != null) {
                this.checkBoxClick = listerner;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setCheckBoxClick", e);
        }
    }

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
            mbDialogNumbers dialogNumber = new mbDialogNumbers(activity, v, this);
            dialogNumber.initLayout();
            dialogNumber.show();
        } catch (Exception e) {
            mbApi.logException(getClassName() + "showNumberDialog", e);
        }
    }

    private void showTimeDialog(View v) {

        try {

            mbDialogTime dialog = new mbDialogTime(activity, v);
            dialog.initLayout();
            dialog.show();
        } catch (Exception e) {

            mbApi.logException(getClassName() + "showTimeDialog", e);
        }
    }

    public void setTopParent(LinearLayout parent) {
        try {
            if (parent != null) {
                this.topParent = parent;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setTopParent", e);
        }
    }

    public void setHeaderParent(LinearLayout parent) {
        try {
            if (parent != null) {
                this.headerParent = parent;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setHeaderParent", e);
        }
    }

    public void setAttachmentDir(File dir) {
        try {
            if (dir != null) {
                attachmentDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setAttachmentDir", e);
        }
    }

    public void setImageDir(File dir) {
        try {
            if (dir != null) {
                imageDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setImageDir", e);
        }
    }

    public void setObjectDir(File dir) {
        try {
            if (dir != null) {
                objectDir = dir;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setObjectDir", e);
        }
    }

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
     * Resets the id counter, so ids generated for a new form start again at 5001.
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
            this.pFormValues = values;
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setFormValues", e);
        }
    }

    /**
     * Builds a headline and a hint panel on topParent showing the text plus the current form id
     * and record id. Does nothing while topParent is not set.
     */
    public void createPageNotification(String notification, String value) {
        try {
            if (topParent != null) {
                createHeadline(topParent, notification);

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
                // The bold style is derived from the first label's typeface so all three labels
                // share one font family.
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
     * Adds a clickable hint panel to the given layout and returns its panel and label. Returns
     * null when the layout is null or building it fails.
     */
    public mbPanelNotification createNotification(LinearLayout panel, String notification) {
        mbPanelNotification ret = null;
        if (panel != null) {
            try {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15, 10, 15, 0);

                LinearLayout layer = createPanel(panel, 0);
                layer.setClickable(true);
                layer.setLayoutParams(lp);
                layer.setPadding(15, 10, 15, 10);
                layer.setBackgroundResource(R.drawable.control_panel_hint_selector);

                int fontSize = 14;
                // Phones use a slightly smaller font, 13 instead of 14.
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

    public void setPageBackgroundColor(Integer color) {
        /** kein BackgroundImage **/
        try {
            if (topParent != null) {

                // A null colour falls back to 0, which is a fully transparent ARGB value.
                int col = 0;
                if (color != null) {
                    col = color.intValue();
                }
                // The background resource is cleared first so that a frame set by
                // setPageBackgroundResource does not remain under the colour.
                topParent.setBackgroundResource(0);
                topParent.setBackgroundColor(col);
                topParent.setGravity(Gravity.CENTER);
                topParent.setPadding(35, 10, 35, 25);

                // On phones the padding is replaced for three densities only: 240 gives
                // 20/10/20/25, 320 gives 25/10/25/20 and 480 gives 35/15/35/25. All other
                // densities keep 35/10/35/25. Values are in pixels.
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
            // 0 means a transparent background with the default page padding.
            setPageBackgroundColor(0);
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setDefaultStyle", e);
        }
    }

    public void setPaperStyle() {
        try {
            if (topParent != null) {
                setPageBackgroundResource(android.R.drawable.alert_light_frame);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setPaperStyle", e);
        }
    }

    public void setPageBackgroundResource(int res) {
        try {
            if (topParent != null) {
                topParent.setBackgroundResource(res);
                topParent.setGravity(Gravity.CENTER);
                // Padding is uniform: 50 px, or 100 px on a high-dpi tablet.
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
        int x = ++id_counter;
        return x;
    }

    /**
     * Acts only on the panels named by this one checkbox and ignores other checkboxes that name
     * the same panel. Unchecking can therefore hide a panel that another checked box still wants;
     * checkBoxPanelVisibility does take all boxes into account.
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
                                        // The fade-in runs only when showing. Hiding switches
                                        // straight to GONE without animation.
                                        Animation fade = AnimationUtils.loadAnimation(mbApp.getContext(), R.anim.fade_in);
                                        panel.setVisibility(View.VISIBLE);
                                        panel.startAnimation(fade);
                                    } else {
                                        panel.setVisibility(View.GONE);
                                    }

                                } else {
                                    // The message shows the whole parameter string, not just the
                                    // single name that was not found.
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
        return allPanels.get(name);
    }

    /**
     * Radio buttons form a group by sharing the same control id. Members are collected from the
     * view tree under topParent and from the radioButtons list, so a button can appear twice,
     * which is harmless because it is only unchecked. The clicked button is checked last and
     * marked modified.
     */
    private void unCheckedRadiogroup(View view) {
        try {
            if (view != null && view instanceof RadioButton) {

                RadioButton radioButton = (RadioButton) view;
                mbFormControl control = mbFormBuilder.getControlData(radioButton);
                if (control != null) {
                    if (mbUtilis.hasContent(control.id)) {

                        ArrayList<View> controls = new ArrayList<View>();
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
        for (mbFormControl control : allControls) {
            if (control.id.equalsIgnoreCase(id)) {
                list.add(control);
            }
        }

        return list;
    }

    /**
     * Same idea for checkboxes. A panel shown by any checked box is never hidden by a later
     * unchecked one, but an earlier unchecked one may hide it before a checked one shows it again.
     * A panel named only by unchecked boxes ends hidden.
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
                    mbFormControl control = getControlData(cbox);

                    if (control != null && control.isEventShowPanel()) {

                        /** Teste ob Panel-Names definiert wurde **/
                        String code = control.onClick.param;
                        if (code != null && code.length() > 0) {

                            // The split pattern trims whitespace around commas, so "p1 , p2" gives
                            // "p1" and "p2". Whitespace at the very start or end of the whole
                            // string is kept, and names are then matched exactly against
                            // allPanels.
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
     * Recomputes panel visibility from all radio buttons. A panel named by a checked button is
     * shown and recorded, and later buttons naming it are skipped. An unchecked button earlier in
     * the list can still hide it first. Example: A (unchecked) and B (checked) both name "p1", so
     * A hides p1 and B shows it again, and p1 ends up visible.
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
     * Always returns a list. It is empty when topParent is not set or reading fails.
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


}
