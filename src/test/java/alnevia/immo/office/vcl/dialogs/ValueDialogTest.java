/*
 * Tests that each value dialog of a form document writes its result back into the field that
 * opened it, under a German locale. The first test opens a date, time, integer-only number,
 * currency and key/value-list dialog in turn by tapping the field, then presses buttons inside the
 * dialog, accepts it and checks the field's text. The second test repeats the currency entry under
 * a US locale and checks the derived annual rent.
 */
package alnevia.immo.office.vcl.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;

/**
 * The German locale sets the expected formats: comma as decimal separator and dot as thousands
 * separator, as in "9.006,00". The second test overrides this per method.
 */
@Config(qualifiers = "de-rDE")
public class ValueDialogTest extends AppTestBase {

    @Test
    public void calendarTimeNumbersCurrencyAndKeyValueListWriteIntoTheField() throws Exception {
        mbMainActivity main = login();
        // the number of keys takes integers only
        File formFile = new File(userDir(), "forms/f0000000-0000-4000-8000-000000000001.xml");
        // The form XML is rewritten before openDocument, so the form loads with the integer-only
        // flag. If the exact name element is not found, replace changes nothing and the comma
        // check below fails.
        Files.write(formFile.toPath(), read(formFile).replace(
                "<name>AnzahlSchluessel</name>", "<name>AnzahlSchluessel</name><allowIntegerOnly>true</allowIntegerOnly>").getBytes("UTF-8"));
        mbMainActivity form = openDocument(main, DOC);

        EditText date = control(form, EditText.class, "Uebergabedatum");
        mbDialog calendar = open(date);
        calendar.buttonAccept.performClick();
        // Accepting without picking anything gives today's date in the field.
        assertEquals(mbUtilis.getDateWithoutTime(new Date()), date.getText().toString());

        EditText time = control(form, EditText.class, "Uhrzeit");
        mbDialog timeDialog = open(time);
        // The first TimePicker found in the dialog's view tree is the one the dialog shows.
        TimePicker picker = views(timeDialog.getWindow().getDecorView(), TimePicker.class, v -> true).get(0);
        picker.setCurrentHour(14);
        picker.setCurrentMinute(30);
        timeDialog.buttonAccept.performClick();
        assertEquals("14:30", time.getText().toString());
        // opened again, the dialog starts at the field's time
        open(time).buttonAccept.performClick();
        assertEquals("14:30", time.getText().toString());

        EditText count = control(form, EditText.class, "AnzahlSchluessel");
        mbDialog numbers = open(count);
        // With integer-only set, the number pad offers no comma button.
        assertTrue(keys(numbers, ",").isEmpty());
        keys(numbers, "1").get(0).performClick();
        keys(numbers, "2").get(0).performClick();
        numbers.buttonAccept.performClick();
        // Digit buttons append in order: 1 then 2 gives 12.
        assertEquals("12", count.getText().toString());

        EditText rent = enterRent(form);
        assertEquals("750,50 €", rent.getText().toString());
        // the rent's calculations follow the amount
        assertEquals("9.006,00", control(form, EditText.class, "Jahresmiete").getText().toString());

        mbKeyValueBox state = control(form, mbKeyValueBox.class, "Zustand");
        tap(state);
        // The key/value box opens a plain AlertDialog, not an mbDialog, so it is fetched through
        // the Robolectric shadow instead of open().
        RecyclerView list = views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), RecyclerView.class, v -> true).get(0);
        // Measuring and laying out the list makes it bind its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Renovierungsbedürftig", state.getText().toString());
        // The third row (position 2) carries key 3, so the shown text and the stored key are
        // checked separately.
        assertEquals("3", state.keyValue);
    }

    /** On a device in another language, the amount reaches the rent's calculations in full. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void currencyAmountReachesTheCalculationsInAnyLanguage() {
        mbMainActivity form = openDocument(login(), DOC);
        EditText rent = enterRent(form);
        assertEquals("750,50 €", rent.getText().toString());
        // 750.50 × 12 = 9006.00 in US format. A truncated 750 would give 9,000.00 instead.
        assertEquals("9,006.00", control(form, EditText.class, "Jahresmiete").getText().toString());
    }

    /** Types 750,5 into the rent's currency dialog, accepts it and returns the rent field. */
    private static EditText enterRent(mbMainActivity form) {
        EditText rent = control(form, EditText.class, "Kaltmiete");
        mbDialog currency = open(rent);
        // The comma key is pressed even under en-US; the field shows 750,50 € in both locales.
        for (String key : new String[] {"7", "5", "0", ",", "5"}) {
            keys(currency, key).get(0).performClick();
        }
        currency.buttonAccept.performClick();
        return rent;
    }

        /** Taps the field and returns the value dialog it opens. */
    private static mbDialog open(EditText field) {
        Dialog dialog = dialogAfter(() -> tap(field));
        // The test fails here if the tap opened some other kind of dialog, before the cast.
        assertTrue(dialog instanceof mbDialog);
        return (mbDialog) dialog;
    }

    /**
     * Buttons are matched by their exact label, so callers take the first match.
     */
    private static java.util.List<Button> keys(Dialog dialog, String text) {
        return views(dialog.getWindow().getDecorView(), Button.class, v -> text.equals(v.getText().toString()));
    }
}
