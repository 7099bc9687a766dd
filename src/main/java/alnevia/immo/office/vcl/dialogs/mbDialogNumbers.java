/*
 * Shows an on-screen keypad dialog where the user builds a number key by key, then writes the
 * formatted result into a target EditText. The constructor stores the target and an optional form
 * builder, and on phones it widens the window. initLayout builds the headline, a disabled display
 * box, four rows of keys and an accept/cancel bar. Each key press goes through padClick, which
 * appends digits, adds at most one comma or toggles a leading minus, and caps the text at nine
 * characters. onAcceptClick turns the comma into a dot, parses and reformats the value, marks the
 * target modified, passes the text to the builder's calculators and dismisses.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DecimalFormat;

import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbDialogButtonSeperator;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;

public class mbDialogNumbers extends mbDialog {

    /**
     * Display of the typed value. It is disabled, so only padClick changes its text, and
     * onAcceptClick reads it.
     */
    private EditText textbox;
    /**
     * Receives the accepted value. It stays null when the passed view is not an EditText, and
     * onAcceptClick then returns without closing the dialog.
     */
    private EditText targetTextbox;
    /**
     * Optional. When it is non-null, each of its calculators is updated after a value is accepted.
     */
    private mbFormBuilder builder;

    /**
     * Delegates with a null builder, so accepting a value updates no calculators.
     */
    public mbDialogNumbers(Context context, View targetTextbox){
        this(context, targetTextbox, null);
    }

    public mbDialogNumbers(Context context, View targetTextbox, mbFormBuilder builder){
        super(context);
        try{

            this.targetTextbox = null;
            this.builder = builder;

            // Any view that is not an EditText is ignored and leaves targetTextbox null.
            if(targetTextbox != null)
            {
                if(targetTextbox instanceof EditText)
                    this.targetTextbox = (EditText) targetTextbox;
            }

            if(mbApi.isPhone())
            {
                // Stretch the dialog to nearly the full screen width on phones
                Window d = getWindow();
                // Returning here only skips the phone sizing, because nothing else follows in the
                // constructor.
                if(d == null) return;

                mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
                if(displayMetrics == null) return;

                WindowManager.LayoutParams lp = d.getAttributes();
                // The width is 98% of the screen width, rounded. For example, a 1080-pixel-wide
                // screen gives 1080 * 0.98 = 1058.4, which becomes 1058.
                lp.width = Math.round(displayMetrics.getResolutionWidth() * 0.98f);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                d.setAttributes(lp);
                // Keeps the soft keyboard hidden, because values are entered through the keypad.
                d.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                mbFormBuilder.setControlWidth(parentView, LinearLayout.LayoutParams.MATCH_PARENT);
                mbFormBuilder.setControlHeight(parentView, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    /**
     * Returns the simple class name plus a dot as a log tag prefix, so padClick logs under
     * "mbDialogNumbers.padClick". On failure it returns an empty string, and the tag is just the
     * method name.
     */
    private String getClassName(){

        String name = "";
        try
        {
            name = getClass().getSimpleName() + ".";

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogCurrency.getClassName", ex);
        }

        return name;
    }

    /**
     * Creates textbox, so it must run before any key press or accept. padClick and onAcceptClick
     * both return or fail if textbox is missing.
     */
    @Override
    public void initLayout(){

        try{

            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            mbFormBuilder builder = new mbFormBuilder(mbApp.getActiveView());

            parentView.setPadding(0, 0, 0, 0);

            Integer color = mbUtilis.htmlColorToInteger("#33B5E5");
            panel = builder.createPanel(parentView, LinearLayout.VERTICAL);
            mbFormBuilder.setControlWidth(panel, LinearLayout.LayoutParams.MATCH_PARENT);

            headline = builder.createHeadline(panel, "Wert eingeben");
            headline.line.setBackgroundColor(color);
            headline.caption.setPadding(
                    mbFormBuilder.pixelToDot(20, displayMetrics),
                    mbFormBuilder.pixelToDot(10, displayMetrics),
                    mbFormBuilder.pixelToDot(20, displayMetrics),
                    mbFormBuilder.pixelToDot(0, displayMetrics));
            headline.caption.setTextColor(color);
            headline.caption.setTypeface(Typeface.DEFAULT);
            mbFormBuilder.setControlHeight(headline.line, mbFormBuilder.pixelToDot(2, displayMetrics));

            LinearLayout container = builder.createPanel(panel, LinearLayout.VERTICAL);
            container.setGravity(Gravity.LEFT);
            container.setPadding(
                    mbFormBuilder.pixelToDot(25, displayMetrics),
                    mbFormBuilder.pixelToDot(10, displayMetrics),
                    mbFormBuilder.pixelToDot(25, displayMetrics),
                    mbFormBuilder.pixelToDot(20, displayMetrics));


            textbox = builder.createTextbox(container, "");
            textbox.setHint("Betrag eingeben");
            textbox.setWidth(mbFormBuilder.pixelToDot(250, displayMetrics));
            textbox.setTextColor(Color.BLACK);
            textbox.setTextSize(18);
            // Disabled so the system keyboard cannot edit it; the keypad is the only input.
            textbox.setEnabled(false);

            // Tablets get a 350-wide display box, which replaces the 250 width set above.
            if(mbApi.isTablet())
                textbox.setWidth(mbFormBuilder.pixelToDot(350, displayMetrics));


            /* Add keys to the dialog */
            int padding = getKeyPadPadding();
            // The first row gets the keypad padding on top and a fixed 20 below; the later rows
            // are padded only below.
            LinearLayout row1 = builder.createPanel(container, LinearLayout.HORIZONTAL);
            row1.setPadding(0, padding, 0, mbFormBuilder.pixelToDot(20, displayMetrics));
            // A true margin flag adds a spacer after the key. The last key of each row passes
            // false, so no gap follows it.
            createButton("7", row1, true);
            createButton("8", row1, true);
            createButton("9", row1, false);

            LinearLayout row2 = builder.createPanel(container, LinearLayout.HORIZONTAL);
            row2.setPadding(0, 0, 0, padding);
            createButton("4", row2, true);
            createButton("5", row2, true);
            createButton("6", row2, false);

            LinearLayout row3 = builder.createPanel(container, LinearLayout.HORIZONTAL);
            row3.setPadding(0, 0, 0, padding);
            createButton("1", row3, true);
            createButton("2", row3, true);
            createButton("3", row3, false);

            LinearLayout row4 = builder.createPanel(container, LinearLayout.HORIZONTAL);
            row4.setPadding(0, 0, 0, padding);
            createButton("0", row4, true);

            boolean allowDecimal = true;

            // When the target's control data is integer-only, the comma key is left out and row4
            // holds only "0" and "-". With no control data, decimals stay allowed.
            mbFormControl control = mbFormBuilder.getControlData(targetTextbox);
            if(control != null)
                if(control.getAllowIntegerOnly())
                    allowDecimal = false;

            if(allowDecimal)
                createButton(",", row4, true);

            // This key toggles the sign in padClick rather than typing a minus.
            createButton("-", row4, false);

            /* Create a seperator line for the button bar */
            LinearLayout bar = builder.createPanel(panel, LinearLayout.VERTICAL);
            bar.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
            mbFormBuilder.setControlHeight(bar, 1);

            /* Create button bar */
            LinearLayout buttons = builder.createPanel(panel, LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.LEFT);
            buttons.setPadding(0, 0, 0, 0);

            /* Create buttons */
            buttonAccept = new mbDialogButton(getContext());
            buttonAccept.setText("Bestätigen");
            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses and writes the value; the dialog closes only if that succeeds.
                    onAcceptClick();
                }
            });

            buttonClose = new mbDialogButton(getContext());
            buttonClose.setText("Abbrechen");
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without touching the target field.
                    dismiss();
                }
            });

            mbDialogButtonSeperator seperator = new mbDialogButtonSeperator(getContext());

            buttons.addView(buttonAccept);
            buttons.addView(seperator);
            buttons.addView(buttonClose);

        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "initLayout", ex);
        }
    }

    /**
     * Returns the keypad spacing converted by pixelToDot: 20 on tablets, 15 otherwise. It falls
     * back to a raw 15 when the display metrics are missing or an exception occurs.
     */
    private int getKeyPadPadding()
    {
        int padding = 15;
        try
        {
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            if(displayMetrics == null)
                return padding;

            if(mbApi.isTablet())
                padding = mbFormBuilder.pixelToDot(20, displayMetrics);
            else
                padding = mbFormBuilder.pixelToDot(15, displayMetrics);

        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "getKeyPadPadding", ex);
        }

        return padding;
    }

    /**
     * Adds one square key, 55 or 70 on tablets through pixelToDot, with a state-list background
     * built from a border and a fill colour. The click handler passes the button to padClick,
     * which reads the button text, so name is also the key's value.
     */
    private void createButton(String name, LinearLayout container, boolean margin){
        if(container == null || name == null)
            return;

        try
        {
            Button button = new Button(container.getContext());
            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();

            int size = mbFormBuilder.pixelToDot(55, displayMetrics);
            if(mbApi.isTablet())
                size = mbFormBuilder.pixelToDot(70, displayMetrics);

            int borderColor = mbUtilis.htmlColorToInteger("#E2E2E2");
            int fillColor = mbUtilis.htmlColorToInteger("#33B5E5");
            StateListDrawable drawable = mbFormBuilder.getStateListDrawable(borderColor, fillColor);

            // Set properties
            button.setWidth(size);
            button.setHeight(size);
            button.setText(name);
            button.setTextColor(Color.BLACK);

            // Fugly styling
            button.setBackgroundDrawable(drawable);

            // Set click event
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    padClick(view);
                }
            });

            // Add button to container
            container.addView(button);

            // The spacer's minimum width is the keypad padding, which gives the horizontal gap
            // between keys in the row.
            if(margin)
            {
                LinearLayout spacer = new LinearLayout(container.getContext());
                int padding = getKeyPadPadding();

                // Set properties
                spacer.setBackgroundColor(Color.TRANSPARENT);
                spacer.setMinimumHeight(padding);
                spacer.setMinimumWidth(padding);
                container.addView(spacer);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "createButton", ex);
        }
    }

    /**
     * Applies one key press to textbox, using the pressed button's text as the key.
     */
    private void padClick(View send)
    {

        try
        {
            if(send == null) return;
            if(!(send instanceof Button)) return;

            if(textbox == null)
                return;

            Button button = (Button) send;
            String input = textbox.getText().toString();
            String key = button.getText().toString();

            // The limit is checked before the key is looked at, so at nine characters every key is
            // refused, including "-" and ",". For example, "-12345,67" has nine characters, so
            // pressing "-" to remove the sign is rejected as well.
            if(mbUtilis.hasContent(input))
                if(input.length() >= 9)
                {
                    mbApi.showHintMessage("Die Betragsgrenze wurde erreicht!");
                    return;
                }


            // Digits are appended without checks, so leading zeros such as "007" stay in the
            // display until accept parses them to 7.
            if(mbUtilis.isEqual(key, "0") || mbUtilis.isEqual(key, "1") || mbUtilis.isEqual(key, "2")
                    || mbUtilis.isEqual(key, "3") || mbUtilis.isEqual(key, "4") || mbUtilis.isEqual(key, "5")
                    || mbUtilis.isEqual(key, "6") || mbUtilis.isEqual(key, "7") || mbUtilis.isEqual(key, "8") || mbUtilis.isEqual(key, "9")){

                textbox.setText(input + key);

            }


            // Add decimal seperator if content is given
            if(mbUtilis.isEqual(key, ","))
                if(mbUtilis.hasContent(input))
                {
                    // A comma needs at least one existing character and may appear only once;
                    // otherwise a hint is shown and nothing is added.
                    int pos = input.indexOf(",");
                    if(pos > -1)
                        mbApi.showHintMessage("Ungültige Eingabe!");
                    else
                        textbox.setText(input + key);
                }
                else
                    mbApi.showHintMessage("Ungültige Eingabe!");

            // Add a minus char
            if(mbUtilis.isEqual(key, "-"))
                if(mbUtilis.hasContent(input))
                {
                    // The first character decides the toggle. "-12" becomes "12" in black, and
                    // "12" becomes "-12" in red. On empty input a hint is shown instead.
                    Character c = input.charAt(0);
                    if(c == '-')
                    {
                        textbox.setTextColor(Color.BLACK);
                        textbox.setText(input.substring(1));
                    }
                    else
                    {
                        textbox.setTextColor(mbUtilis.htmlColorToInteger("#C00000"));
                        textbox.setText("-" + input);
                    }
                }
                else
                    mbApi.showHintMessage("Ungültige Eingabe!");

        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "padClick", ex);
        }
    }

    /**
     * Example trace: "1234,5" becomes "1234.5", is parsed to 1234.5, and is formatted with
     * grouping and the default locale's symbols, giving "1.234,5" under a German locale.
     */
    @Override
    public void onAcceptClick(){

        try
        {
            // Without a target, accept does nothing and the dialog stays open.
            if(targetTextbox == null)
                return;

            String value = textbox.getText().toString();
            if(!mbUtilis.hasContent(value))
            {
                mbApi.showHintMessage("Ungültiger Wert!");
                return;
            }

            int pos = value.indexOf(",");

            if(pos > -1)
            {
                // A trailing comma is completed with "00", so "12," becomes "12,00".
                if((value.length()-1) == pos)
                    value += "00";

                // Double.valueOf only accepts a dot as the decimal separator.
                value = value.replace(",", ".");
            }

            Double val = Double.valueOf(value);
            // The pattern keeps at least one integer digit and up to six fraction digits and drops
            // trailing zeros, so "12,00" is shown as "12".
            DecimalFormat decimal = new DecimalFormat("###,##0.######");
            value = decimal.format(val);

            mbFormBuilder.setControlModified(targetTextbox);
            targetTextbox.setText(value);

            if (builder != null) {
                // Each calculator receives the formatted text just written, not the raw keypad
                // input, together with the name of the control stored in the target's tag.
                for (MBCalculator calculator : builder.calculators) {

                    mbFormControl control = (mbFormControl) targetTextbox.getTag();
                    calculator.updateValueOfObjectWithKey(targetTextbox.getText().toString(), control.name);
                }
            }

            // This is reached only if parsing and formatting succeed. Any exception is logged and
            // the dialog stays open.
            dismiss();

        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "onAcceptClick", ex);
        }
    }
}
