/*
 * Renders the seeded document form and checks it in three ways. First, every control type appears
 * with its seeded value and tabs switch pages. Second, edits are saved on finish to the
 * form-values and form-value-revisions files and shown again on reopening. Third, sending stops on
 * an empty mandatory field; with a comment dialog asked for through the button's second parameter,
 * it then queues one job and creates a lock file. Each test logs in and opens the document anew,
 * and several calls look up controls by name without using the result.
 */
package alnevia.immo.office.vcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbTab;
import alnevia.immo.office.vcl.controls.mbDigitalClock;
import alnevia.immo.office.vcl.controls.mbGallery;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.controls.mbTableGridRow;
import com.google.android.flexbox.FlexboxLayout;

public class FormRenderTest extends AppTestBase {

    @Test
    public void everyControlTypeOfTheSeedFormAppearsAndTabsSwitchPages() {
        mbMainActivity form = openDocument(login(), DOC);
        View root = form.getWindow().getDecorView();
        assertEquals("Erika Mustermann", control(form, EditText.class, "Mieter").getText().toString());
        assertEquals("Auszug", control(form, android.widget.Spinner.class, "Anlass").getSelectedItem());
        assertEquals("Gut", control(form, mbKeyValueBox.class, "Zustand").getText().toString());
        assertEquals("Herr Krause", control(form, android.widget.AutoCompleteTextView.class, "Hausmeister").getText().toString());
        assertTrue(control(form, CheckBox.class, "Schluessel").isChecked());
        assertTrue(control(form, android.widget.RadioButton.class, "Besenrein").isChecked());
        assertEquals("3", control(form, EditText.class, "AnzahlSchluessel").getText().toString());
        // The date text depends on the day and its format, so only its presence is checked.
        assertFalse(control(form, EditText.class, "Uebergabedatum").getText().toString().isEmpty());
        assertEquals("10:15", control(form, EditText.class, "Uhrzeit").getText().toString());
        // A delta of 0 demands a rating of exactly 4.
        assertEquals(4f, control(form, RatingBar.class, "Bewertung").getRating(), 0f);
        // These loops only look each control up by its name and type; no value is checked.
        for (String name : new String[] {"Email", "Telefon", "Tresorcode", "Kaltmiete", "Nebenkosten", "Jahresmiete"}) {
            control(form, EditText.class, name);
        }
        for (String name : new String[] {"MieterWaehlen", "VerwaltungMail", "RaumNeu", "Senden"}) {
            control(form, Button.class, name);
        }
        control(form, View.class, "Verwaltung");
        control(form, View.class, "Anhaenge");
        control(form, View.class, "Schluesselpanel");
        control(form, mbPaintbox.class, "UnterschriftMieter");
        // the group box's checkbox carries the arrow selector
        assertTrue(control(form, CheckBox.class, "Mieterdaten").getButtonDrawable() instanceof StateListDrawable);
        // the flow panel holds its label; the toolbar has its two buttons
        FlexboxLayout flow = control(form, FlexboxLayout.class, "Fotoleiste");
        assertEquals(1, views(flow, TextView.class, v -> "Fotos der Räume".equals(v.getText().toString())).size());
        control(form, View.class, "Foto");
        control(form, View.class, "Import");
        assertEquals(4, views(root, mbTableGridRow.class, v -> true).size()); // three rooms and the sum row
        assertEquals(1, views(root, mbGallery.class, v -> true).size());
        assertEquals(1, views(root, WebView.class, v -> true).size());
        assertEquals(1, views(root, mbDigitalClock.class, v -> true).size());
        // Any ImageView with a drawable passes; this only proves some image was set.
        assertFalse(views(root, android.widget.ImageView.class, v -> v.getDrawable() != null).isEmpty());
        assertFalse(views(root, TextView.class, v -> "Wohnungsabnahme".equals(v.getText().toString())).isEmpty());
        assertFalse(views(root, TextView.class, v -> v.getText().toString().startsWith("Bitte alle Angaben")).isEmpty());

        // The captions are counted inside the first TabHost only, and each must occur exactly once
        // there.
        TabHost tabs = views(root, TabHost.class, v -> true).get(0);
        for (String caption : new String[] {"Allgemein", "Kosten", "Räume", "Abschluss"}) {
            assertEquals(1, views(tabs, TextView.class, v -> caption.equals(v.getText().toString())).size());
        }
        // pageOf climbs to the tab page that holds a control: Mieter's page is shown first, and
        // setCurrentTab(1) swaps it with Kaltmiete's page.
        View page1 = pageOf(control(form, EditText.class, "Mieter"));
        View page2 = pageOf(control(form, EditText.class, "Kaltmiete"));
        assertEquals(View.VISIBLE, page1.getVisibility());
        assertEquals(View.GONE, page2.getVisibility());
        tabs.setCurrentTab(1);
        assertEquals(View.GONE, page1.getVisibility());
        assertEquals(View.VISIBLE, page2.getVisibility());
    }

    @Test
    public void editedValuesAreSavedWithRevisionAndShownAgain() throws Exception {
        mbMainActivity main = login();
        mbMainActivity form = openDocument(main, DOC);
        control(form, EditText.class, "Mieter").setText("Max Beispiel");
        // Schluessel starts checked (see the first test), so one click leaves it unchecked after
        // reopening.
        control(form, CheckBox.class, "Schluessel").performClick();
        // finish triggers the save; the files are read right after it, without waiting.
        form.finish();

        assertTrue(read(new File(userDir(), "form-values/" + DOC + ".xml")).contains("Max Beispiel"));
        String revision = read(new File(userDir(), "form-value-revisions/" + DOC + ".xml"));
        assertTrue(revision.contains("Max Beispiel"));
        assertTrue(revision.contains("d1000000-0000-4000-8000-000000000015"));

        form = openDocument(main, DOC);
        assertEquals("Max Beispiel", control(form, EditText.class, "Mieter").getText().toString());
        assertFalse(control(form, CheckBox.class, "Schluessel").isChecked());
    }

    @Test
    public void sendFormStopsOnMissingMandatoryFieldsThenQueuesJobWithCommentAndLocks() throws Exception {
        mbMainActivity form = openDocument(login(), DOC);
        File jobs = new File(userDir(), "jobs");
        File lock = new File(userDir(), "form-values/" + DOC + ".lock");
        // Clearing Mieter leaves a mandatory field empty; the message names it by its caption,
        // "Name", not by the control name.
        control(form, EditText.class, "Mieter").setText("");
        Button send = control(form, Button.class, "Senden");
        send.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) box.findViewById(R.id.custom_dialog_text)).getText().toString();
        assertTrue(text, text.startsWith("Folgende Pflichtfelder") && text.contains("Name"));
        // A refused send leaves neither a queued job nor a lock file.
        assertEquals(0, count(jobs));
        assertFalse(lock.exists());
        box.dismiss();

        // the button's second parameter asks for a mandatory comment and no direct sync
        ((mbFormControl) send.getTag()).onClick.secondParam = "<SendFormOptions><ShowCommentDialog>true</ShowCommentDialog>"
                + "<CommentMandatory>true</CommentMandatory><StartSynchronize>false</StartSynchronize></SendFormOptions>";
        // The options were set on the button's onClick object just above, so this next click reads
        // them.
        control(form, EditText.class, "Mieter").setText("Max Beispiel");
        send.performClick();
        // Waiting for any dialog other than the dismissed one keeps the old box from being taken
        // for the comment dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != box);
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) views(comment.getWindow().getDecorView(), EditText.class, v -> true).get(0)).setText("Schlüssel fehlt");
        // The comment is confirmed through the dialog's negative button.
        comment.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> count(jobs) == 1);
        String job = read(jobs.listFiles()[0]);
        assertTrue(job, job.contains("SendFormValues") && job.contains("Schlüssel fehlt") && job.contains("Max Beispiel"));
        // The lock file appears only after the successful send, unlike after the refused one.
        assertTrue(lock.exists());
    }

    /** The tab page panel that holds the view (the outermost panel tagged with its tab). */
    private static View pageOf(View view) {
        View page = null;
        // The loop climbs until a parent is not a View, and it does not stop at the first match.
        // Nested tagged panels therefore resolve to the outermost one, and it returns null when no
        // ancestor carries an mbTab.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getTag() instanceof mbTab) {
                page = v;
            }
        }
        return page;
    }

    private static int count(File dir) {
        // File.list returns null when the directory does not exist; this counts as zero, so jobs/
        // need not exist before the first send.
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }
}
