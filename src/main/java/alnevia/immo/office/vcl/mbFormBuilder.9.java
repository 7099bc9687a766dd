package alnevia.immo.office.vcl;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbTextbox;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Builds and queries form views. Each control's mbFormControl is stored in its view tag, and most
 * methods log and swallow exceptions, returning null or leaving the view unchanged.
 */
public class mbFormBuilder {

    public ArrayList<View> comboboxList;
    public ArrayList<View> keyValueBoxes;
    public HashMap<String, mbTextbox> textboxesMap;

    private mbFormValueList pFormValues;
    private ArrayList<View> buttonList;
    private boolean isFormLocked;
    private LinearLayout topParent, headerParent, tabPanel;

    public static void setControlModified(View view) {
        if (view != null) {
            try {
                mbFormControl fc = getControlData(view);
                if (fc != null) {
                    fc.setModified();
                    // In debug mode every modification is both logged and shown as a hint.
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

    public void textboxDisable(final mbTextbox mbTextbox) {
        if (mbTextbox != null) {
            try {
                EditText tb = mbTextbox.textbox;
                mbFormControl fc = getControlData(tb);

                // Gray is used unless the control's font carries a valid HTML color.
                int color = Color.GRAY;
                if (fc != null) {
                    if (fc.font != null) {
                        if (mbUtilis.isHtmlColor(fc.font.color)) {
                            color = mbUtilis.htmlColorToInteger(fc.font.color);
                        }
                    }
                }
                tb.setEnabled(false);
                // The click listener is removed so the disabled box no longer reacts to taps.
                tb.setOnClickListener(null);
                // The custom disabled background is applied only outside the native theme, so
                // native styling keeps its own disabled look.
                if (!isNativeTheme()) {
                    tb.setBackgroundResource(R.drawable.custom_edit_disable);
                }
                tb.setTextColor(color);
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "textboxDisable", ex);
            }
        }
    }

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

    public void setTextStyle(View view, mbFormControlStyle style) {
        try {
            if (style != null) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;

                    if (style.size != null) {
                        // Sizes outside 10 to 100 are ignored and the current size is kept.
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
                            // When both flags are set, the italic call above may replace the bold
                            // style, so this step sets BOLD_ITALIC explicitly as the final style.
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setTextStyle", ex);
        }
    }

    public static void setControlHeight(View view, int height) {
        if (view != null) {
            try {

                ViewGroup.LayoutParams lpLinear = view.getLayoutParams();
                if (lpLinear != null) {
                    // Without layout params, which a view may lack before it is added to a parent,
                    // nothing is changed.
                    lpLinear.height = height;
                    view.setLayoutParams(lpLinear);
                }

            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.setControlHeight", ex);
            }
        }
    }

    public static void setControlWidth(View view, int width) {
        if (view != null) {
            try {
                ViewGroup.LayoutParams lpLinear = view.getLayoutParams();
                if (lpLinear != null) {
                    lpLinear.width = width;
                    view.setLayoutParams(lpLinear);
                    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not real widths, so the minimum
                    // width is set only for concrete sizes, including 0.
                    if (width > -1) {
                        view.setMinimumWidth(width);
                    }
                }

            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.setControlWidth", ex);
            }
        }
    }

    public static TextView getTextView(ViewGroup parent, boolean useFirstTextView) {
        TextView textview = null;
        if (parent != null) {
            try {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof ViewGroup) {
                        // The first text view found in a nested group ends the search.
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
                            // setTextSize reads this value in scaled pixels.
                            editText.setTextSize(textSizePixel);
                            editText.setVisibility(View.VISIBLE);
                            editText.invalidate();
                            // This break only ends the loop of the group being scanned. EditTexts
                            // inside nested groups, reached by the recursion above, are each
                            // styled regardless of the flag.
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
                                // The first panel whose control name matches is returned. Panels
                                // without control data are skipped, and an empty name returns
                                // null.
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

    public void clearAll() {
        try {
            // Views are cleared before the value list is replaced by a fresh, empty one.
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

    public static void clearViewEx(View parent) {
        if (parent != null) {
            try {
                if (parent.getBackground() != null) {
                    parent.getBackground().setCallback(null);
                }
                parent.destroyDrawingCache();
                // AdapterView children are left alone because AdapterView rejects removeAllViews.
                // Children are cleared before the group empties itself, so nested backgrounds and
                // caches are released too.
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

    public static void getControlsByClass(View parent, ArrayList<View> list, Class<?> className) {
        if (parent != null && list != null && className != null) {
            try {
                // The class must match exactly, so subclasses are not collected. The parent itself
                // can match, and results are appended to the caller's list.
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

    public static void checkTextBoxContent(EditText editText) {
        if (editText != null) {
            try {
                // The previous error is cleared first, so empty content, currency boxes and phone
                // boxes always end up without an error.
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
                                    // Both separators are removed before the check, so "1.234,56"
                                    // is tested as "123456". The position of the decimal mark is
                                    // never checked.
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
     * Only the view tag is read. A missing tag or a tag of any other type gives null.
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

    public ArrayList<View> getButtons() {
        ArrayList<View> list = new ArrayList<>();
        try {
            if (buttonList != null) {
                // A new list is returned without null entries, so changing it leaves buttonList
                // untouched.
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

    public static StateListDrawable getStateListDrawable(Integer colorNormal, Integer colorPressed) {
        StateListDrawable stateListDrawable = null;
        // A null normal color gives a null drawable.
        if (colorNormal != null) {
            try {
                GradientDrawable gradientNormal;
                GradientDrawable gradientPressed;
                // Using the same color at both ends gives a solid fill.
                gradientNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorNormal.intValue(), colorNormal.intValue()});
                int bright;
                if (colorPressed != null) {
                    bright = colorPressed.intValue();
                } else {
                    // With no pressed color given, the pressed state uses the normal color
                    // brightened by 15 per channel.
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


    public static int brightColor(int colorToBright, int bright) {
        try {
            int red = android.graphics.Color.red(colorToBright);
            int green = android.graphics.Color.green(colorToBright);
            int blue = android.graphics.Color.blue(colorToBright);
            // Each channel is raised only if the result stays at or below 255; otherwise it keeps
            // its old value rather than being capped. Example with bright 15: red 250 stays 250
            // (265 would overflow), green 100 becomes 115. Color.rgb always yields an opaque
            // color, so any alpha in the input is dropped.
            red = red + bright <= 255 ? red + bright : red;
            green = green + bright <= 255 ? green + bright : green;
            blue = blue + bright <= 255 ? blue + bright : blue;
            return android.graphics.Color.rgb(red, green, blue);
        } catch (Exception ex) {
            mbApi.logException("mbFormBuilder.brightColor", ex);
        }
        return colorToBright;
    }

    public static StateListDrawable getGradient(String sCol1, String sCol2) {
        StateListDrawable stateListDrawable = null;
        try {
            if (mbUtilis.isHtmlColor(sCol1)) {
                if (mbUtilis.isHtmlColor(sCol2)) {
                    int col1 = mbUtilis.htmlColorToInteger(sCol1);
                    int col2 = mbUtilis.htmlColorToInteger(sCol2);
                    stateListDrawable = new StateListDrawable();

                    GradientDrawable gradientNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{col1, col2});

                    // The pressed state reverses the gradient. If either string is not an HTML
                    // color, null is returned.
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

    public static int pixelToDot(int sizePixel, mbDisplayMetrics displayMetrics) {
        if (displayMetrics != null) {
            try {
                Integer xdpi = displayMetrics.getDensity();
                if (xdpi != null) {
                    // The factor is density divided by 160. Example: density 480 and size 10 give
                    // 30. With no density, the size comes back unchanged.
                    sizePixel = Math.round(((float) xdpi.intValue() / (float) 160) * sizePixel);
                }
            } catch (Exception ex) {
                mbApi.logException("mbFormBuilder.pixelToDot", ex);
            }
        }
        return sizePixel;
    }

    public mbTextbox getTextboxWithName(String name) {
        mbTextbox textbox = null;
        if (name != null) {
            try {
                if (textboxesMap != null) {
                    // A null name, a missing map or no match gives null, and exceptions are
                    // dropped without logging.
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

    public String getValueOfKeyValueListWithName(String name) {
        try {
            View control = this.getControlByName(keyValueBoxes, name);
            if (control != null) {
                if (control instanceof mbKeyValueBox) {
                    mbKeyValueBox keyBox = (mbKeyValueBox) control;
                    // The key of the selected entry is returned, not its display value. Any
                    // exception while reading it gives null.
                    return keyBox.getSelectedValue().pKey;
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public String getValueOfComboboxWithName(String name) {
        try {
            View control = this.getControlByName(comboboxList, name);
            if (control != null) {
                if (control instanceof Spinner) {
                    Spinner spinner = (Spinner) control;
                    // A selected item that is not a String throws here, and that exception, like
                    // any other, gives null.
                    return (String) spinner.getSelectedItem();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }


    public File getFormValueRevisionFile(String propertyName) {
        File fFormRevisionTemplate = null;
        try {
            if (mbUtilis.hasContent(propertyName)) {
                if (mbApp.user != null) {
                    // Lower-casing with a fixed locale keeps the file name the same whatever the
                    // device locale is. Example: "Objekt" maps to "<dir>/objekt.xml".
                    String revisionFileName = propertyName.toLowerCase(Locale.GERMAN);
                    File dirFormRevisions = mbApp.user.getDirectoryFormValueRevisions();
                    if (dirFormRevisions != null) {
                        // Null is returned when there is no user, the name is empty or there is no
                        // revision directory.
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
