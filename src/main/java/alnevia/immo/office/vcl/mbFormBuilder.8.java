package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import alnevia.immo.office.Helper.ComponentValueWatcher;
import alnevia.immo.office.Helper.FormulaFiller;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbSpinnerAdapter;
import alnevia.immo.office.vcl.controls.mbTextboxAutoComplete;

public class mbFormBuilder {

    public ComponentValueWatcher componentValueWatcher = new ComponentValueWatcher();
    public ArrayList<View> comboboxList;
    public ArrayList<View> keyValueBoxes;
    private Activity activity;
    private LinearLayout topParent;
    private mbForm pForm; // Formular (benötigt, um Datenquellen an Controls zu binden)

    /**
     * Reacts to a new value in a key-value box. First every formula filler receives the value and
     * narrows the boxes named in its target's onChange parameter. After that, a "SelectList" event
     * on the source control filters its own named boxes by the new value. Every box that is
     * filtered is marked modified.
     */
    public void selectListOnKeyValueBox(mbKeyValueBox keyValueBox, String newOtherBox) {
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
                            // Names are used exactly as split, so spaces after commas stay part of
                            // the name.
                            String[] splitData = onChange.param.split(",");
                            for (String ctrlName : splitData) {
                                View v = getControlByName(keyValueBoxes,ctrlName);
                                if (v instanceof mbKeyValueBox) {
                                    mbKeyValue selected = ((mbKeyValueBox) v).getSelectedValue();
                                    // Filtering only happens when nothing is selected or the
                                    // selected key differs, ignoring case, from the filler's
                                    // current value. This keeps a matching selection in place.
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
                                        if (!mbUtilis.hasContent(name)) continue;
                                        name = name.trim();
                                        View v = getControlByName(keyValueBoxes, name);
                                        if (v != null) {
                                            if (v instanceof mbKeyValueBox) {
                                                ((mbKeyValueBox) v).filterSelectionListBy(newOtherBox);
                                                // Reassigning formControl does not affect the loop,
                                                // because param and names were taken from the source
                                                // control before it started.
                                                formControl = getControlData((mbKeyValueBox) v);
                                                if (formControl!=null) formControl.setModified();
                                            }
                                        } else {
                                            // Each unknown name produces its own message box; the
                                            // remaining names are still processed.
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
     * Returns the control data of the first view whose name matches. Returns null for a null list,
     * an empty name, or no match; exceptions are logged and also give null.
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
     * Same lookup as getControlDataByName, but returns the view itself.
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
     * Returns null without creating anything when layout is null. Otherwise the spinner is added
     * to layout before it is returned.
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
                        // The spinner shows its current selection as its first child. That text is
                        // set to black on every selection so it stays readable on either
                        // background.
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
     * Builds a captioned spinner bound to the list named in form.values. A placeholder entry is
     * shown when no list is assigned or found, and a different one when the list is empty.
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
                // comboboxList must be set before this call. Otherwise the add throws, and the
                // spinner stays in the layout without tag, listeners or selection.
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
                            // The first touch on an unfocused spinner takes focus and opens it.
                            // Every touch marks the control modified. Returning false lets the
                            // spinner's own touch handling continue.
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
                // The height is scaled by getComboBoxHeight so it follows screen density.
                params.height = getComboBoxHeight();
                params.width = 200;
                params.setMargins(0, 0, 0, 0);
                result.setLayoutParams(params);
                setLayerBackground(layout, form);
                if (form.font != null) setTextStyle(result, form.font);
                setControlVisibility(layout, form);
                setControlWidth(result, form.getWidth(200));
                // A stored value takes precedence over the default. If it is not in the list, the
                // spinner stays at position 0.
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
                    // With no stored value, the control is marked modified so the default
                    // selection counts as a change.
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

    public mbTextboxAutoComplete createTextboxAutoCompleteEx(ViewGroup parent, mbFormControl form) {
        mbTextboxAutoComplete result = null;
        try {
            ArrayList<String> dataList = new ArrayList<String>();
            if (mbUtilis.hasContent(form.values) && pForm != null) {
                if (pForm.data != null) {
                    dataList = pForm.data.getListByName(form.values);
                }
            }
            // A null list becomes an empty one; unlike the combo box, no placeholder entry is
            // added.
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
                    // Read-only fields are disabled and shown in a fixed text colour.
                    if (readOnly) {
                        result.textbox.setEnabled(false);
                        result.textbox.setTextColor(-8355712);
                    }
                    // The width comes from the form, with 200 used by getWidth as the fallback.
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
                    if (mbUtilis.isEqual("TextboxCurrency", form.type)) {
                        // Currency values with a dot are split into integer and fraction parts.
                        // For example, "1234.5000" has a four-digit fraction, which is cut to
                        // "50", giving the formatted 1234 plus ",50 €". Other fraction lengths are
                        // kept as they are, so "12.5" ends in ",5 €". Values without a dot are not
                        // changed.
                        int len = defaultValue.indexOf(".");
                        if (len > -1) {
                            String left = defaultValue.substring(0, len);
                            String decimal = defaultValue.substring(len + 1, defaultValue.length());
                            if (decimal.length() == 4) {
                                decimal = decimal.substring(0, 2);
                            }
                            // If the part before the dot is not a valid int (empty, non-digit, or
                            // beyond int range), Integer.valueOf throws. The outer catch then logs
                            // it, and no text is set at all.
                            defaultValue = mbUtilis.formatInteger(Integer.valueOf(left)) + "," + decimal + " €";
                        }
                    }
                    if (mbUtilis.isEqual("TextboxNumeric", form.type)) {
                        int len = defaultValue.indexOf(".");
                        if (len > -1) {
                            Double value = Double.valueOf(defaultValue);
                            // Numbers are only reformatted when they contain a dot. The pattern
                            // groups thousands and keeps up to six fraction digits, dropping
                            // trailing zeros. Separators follow the default locale, so "1234.50"
                            // becomes "1.234,5" under German settings.
                            DecimalFormat decimalFormat = new DecimalFormat("###,##0.######");
                            defaultValue = decimalFormat.format(value);
                        }
                    }
                    ((EditText) control).setText(defaultValue);
                } else if (control instanceof CheckBox) {
                    // An empty stored value falls back to form.value. Only "true"/"1" and
                    // "false"/"0" change the checked state; any other value leaves the box as it
                    // is.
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
                    if (mbUtilis.isNumber(defaultValue)) {
                        Float fValue = Float.valueOf(defaultValue);
                        // Ratings outside 0 to 10 are ignored and leave the bar unchanged.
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
     * Returns null only when layout is null. If the inflated layout lacks the textbox, the result
     * is returned with a null textbox and nothing is added.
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
                    // A fresh id keeps multiple inflations of the same layout resource from
                    // sharing one id.
                    result.textbox.setId(newId());
                    result.textbox.setCursorVisible(true);
                    result.textbox.setFocusable(true);
                    result.textbox.setFocusableInTouchMode(true);
                    result.textbox.setTextColor(Color.BLACK);
                    result.textbox.setPadding(10, 0, 10, 0);
                    result.textbox.setTextSize(16);
                    // Suggestions appear after the first typed character.
                    result.textbox.setThreshold(1);
                    result.textbox.setSingleLine();
                    // The keyboard's own suggestions are turned off, so only the list's
                    // completions are offered.
                    result.textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    result.setItems(values, activity);
                    setControlWidth(result.textbox, 200);
                    if (isNativeTheme()) {
                        result.textbox.setBackgroundResource(R.drawable.native_hl_textbox);
                    } else {
                        result.textbox.setBackgroundResource(R.drawable.custom_edit);
                    }
                    // Only the textbox is added to the layout, not the inflated container.
                    layout.addView(result.textbox);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "createTextboxAutoComplete", e);
        }
        return result;
    }

    /**
     * Adds a headline, a message, and a centered button to topParent. It does nothing when
     * topParent is null.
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
     * Fills topParent with a teaser image, fixed text blocks and coloured headlines. It does
     * nothing when topParent is null.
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

    private int getComboBoxHeight() {
        int result = 45;
        try {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            if (displayMetrics != null) {
                Integer density = displayMetrics.getDensity();
                // If the density is missing or already 160, the height stays at 45.
                if (density != null && density != 160) {
                    // Scales a 45 px height at the 160 dpi baseline to the device density. The
                    // float cast keeps the fraction before rounding: 240 dpi gives 45 / 160 * 240
                    // = 67.5, which rounds to 68, and 320 dpi gives 90.
                    result = Math.round((float) result / DisplayMetrics.DENSITY_DEFAULT * density);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getComboBoxHeight", e);
        }
        return result;
    }

    private void setControlPadding(View view, mbFormControlPadding padding) {
        if (view == null) return;
        if (padding == null) return;
        try {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            // Negative or missing padding values keep the view's current padding on that side.
            if (padding.left != null && padding.left >= 0) paddingLeft = padding.left;
            if (padding.right != null && padding.right >= 0) paddingRight = padding.right;
            if (padding.bottom != null && padding.bottom >= 0) paddingBottom = padding.bottom;
            if (padding.top != null && padding.top >= 0) paddingTop = padding.top;
            // On high-dpi tablets all four sides are doubled, including sides kept from the view's
            // existing padding; a left padding of 8 becomes 16.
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
}
