/*
 * Exercises form logic that the form XML drives: calculated fields, key formulas, a list filtered
 * by another list, a ShowPanel checkbox and a reset button. The test writes its own detail.csv and
 * splices extra controls into the seeded form file before openDocument reads them. The later steps
 * run in order on the one opened document, and each relies on the values the step before left.
 * Zustand starts at key 2, Detail is filtered by that key, and the reset at the end clears only
 * the controls it names.
 */
package alnevia.immo.office.vcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;

public class FormLogicTest extends AppTestBase {

    /**
     * Id of the seeded form whose XML the test edits; it is also the file name under forms/.
     */
    private static final String FORM = "f0000000-0000-4000-8000-000000000001";

    @Test
    public void calculationsKeyFormulaDependentListShowPanelAndReset() throws Exception {
        mbMainActivity main = login();
        // own input: a list that depends on Zustand, a key built from both, a reset button
        Files.write(new File(userDir(), "objects/detail.csv").toPath(), ("\"PrimaryKey\";\"ForeignKey\";\"Value\";\"LongValue\"\n"
                + "\"11\";\"1\";\"Neu gestrichen\";\"\"\n\"21\";\"2\";\"Dübellöcher\";\"\"\n\"22\";\"2\";\"Kratzer\";\"\"\n").getBytes("UTF-8"));
        // The CSV's ForeignKey column ties each detail to a Zustand key: 11 belongs to key 1,
        // while 21 and 22 belong to key 2.
        File formFile = new File(userDir(), "forms/" + FORM + ".xml");
        // The replacement is anchored on the exact closing markup of the control captioned
        // Gesamtzustand. If that text differs, nothing is inserted and the later lookups of
        // Detail, Code, Kennung and Leeren fail. Code's formula names two lists, and Kennung's
        // names a list and the Mieter text box.
        String form = read(formFile).replace(
                "<caption><text>Gesamtzustand</text></caption></control>",
                "<caption><text>Gesamtzustand</text></caption><onChange event=\"SelectList\" param=\"Detail\"/></control>"
                + "<control><type>KeyValueBox</type><id>d9000000-0000-4000-8000-000000000001</id><name>Detail</name><values>file://detail.csv</values></control>"
                + "<control><type>Textbox</type><id>d9000000-0000-4000-8000-000000000002</id><name>Code</name><keyFormula>[Zustand][Detail]</keyFormula></control>"
                + "<control><type>Textbox</type><id>d9000000-0000-4000-8000-000000000004</id><name>Kennung</name><keyFormula>[Zustand][Mieter]</keyFormula></control>"
                + "<control><type>Button</type><id>d9000000-0000-4000-8000-000000000003</id><name>Leeren</name><caption><text>Leeren</text></caption>"
                + "<onClick event=\"ResetControlValues\" param=\"Mieter, Schluessel\"/></control>");
        // Written back before openDocument, so the changed definition is what the form loads.
        Files.write(formFile.toPath(), form.getBytes("UTF-8"));
        mbMainActivity activity = openDocument(main, DOC);

        // calcFormula: [Kaltmiete]+[Nebenkosten] and ([Kaltmiete]+[Nebenkosten])*12
        control(activity, EditText.class, "Kaltmiete").setText("700,00 €");
        control(activity, EditText.class, "Nebenkosten").setText("200,50 €");
        // The expected texts use the default locale's NumberFormat, so the separators always
        // match. For example, 700 + 200.5 = 900.5 for the sum, and 900.5 × 12 = 10806 for the
        // yearly rent.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        String sum = format.format(900.5);
        // The sum control is found by its text instead of its name: exactly one TextView in the
        // whole window may show 900.5.
        assertEquals(1, views(activity.getWindow().getDecorView(), TextView.class, v -> sum.equals(v.getText().toString())).size());
        assertEquals(format.format(10806), control(activity, EditText.class, "Jahresmiete").getText().toString());

        // dependent list and keyFormula: Zustand "2" offers the two details of 2; choosing "1" leaves one
        mbKeyValueBox detail = control(activity, mbKeyValueBox.class, "Detail");
        // With Zustand at key 2 the list holds 21 and 22, so key 22 sits at index 1.
        assertEquals(1, detail.getItemIndexByKey("22"));
        // Code joins the two keys with a dash: Zustand 2 and Detail 21 give "2-21".
        assertEquals("2-21", control(activity, EditText.class, "Code").getText().toString());
        // a key formula also follows the text boxes it names
        control(activity, EditText.class, "Mieter").setText("Weber");
        assertEquals("2-Weber", control(activity, EditText.class, "Kennung").getText().toString());
        // a search in the list's dialog ends with the choice made there
        tap(detail);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        views(dialog, EditText.class, v -> true).get(0).setText("Krat");
        RecyclerView list = views(dialog, RecyclerView.class, v -> true).get(0);
        // The dialog's RecyclerView is measured and laid out by hand so that it creates view
        // holders; without a layout, findViewHolderForAdapterPosition returns null. After the
        // search "Krat", position 0 is Kratzer.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Kratzer", detail.getText().toString());
        // Index 0 of Zustand is key 1. The list of details is refiltered to item 11 alone, so 22
        // drops out (-1), the text becomes that item's and Code becomes "1-11".
        control(activity, mbKeyValueBox.class, "Zustand").onItemSelect(0);
        assertEquals(-1, detail.getItemIndexByKey("22"));
        assertEquals("Neu gestrichen", detail.getText().toString());
        assertEquals("1-11", control(activity, EditText.class, "Code").getText().toString());
        // ShowPanel: the checkbox shows and hides its panel
        View panel = control(activity, View.class, "Schluesselpanel");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each click toggles the checkbox, and the panel follows it: first GONE, then VISIBLE
        // again.
        control(activity, CheckBox.class, "Schluessel").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        control(activity, CheckBox.class, "Schluessel").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // ResetControlValues clears the named controls
        control(activity, Button.class, "Leeren").performClick();
        assertEquals("", control(activity, EditText.class, "Mieter").getText().toString());
        assertFalse(control(activity, CheckBox.class, "Schluessel").isChecked());
        // Email is not named in the button's parameter, so it keeps its text; this shows the reset
        // is limited to the listed controls.
        assertTrue(control(activity, EditText.class, "Email").getText().length() > 0);
    }
}
