/*
 * Opens documents from the logged-in menu and checks how their values appear: editable, read-only
 * because the document itself is locked, or read-only because a .lock file under form-values/
 * marks it as waiting for the next sync. Other tests create a document from a template and follow
 * it through the menu and the lock file to the service's stored values. They also check that the
 * phone and mail controls start call and send intents. The static helpers search only the form's
 * main panel, and waitForText must be used before find on a freshly opened form.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbMenuItem;

public class DocumentTest extends AppTestBase {

    /** The first TextView of the form's panel that shows the text, or null. */
    static TextView find(mbMainActivity main, String text) {
        return findText(main.findViewById(R.id.main_panel), text);
    }

    /** Runs the main looper, its clock moving on, until the text shows on the screen. */
    static TextView waitForText(mbMainActivity main, String text) {
        waitAsTimePasses(250, () -> find(main, text) != null);
        return find(main, text);
    }

    @Test
    public void openDocumentShowsValuesAndLockedOnesReadOnly() throws Exception {
        mbMainActivity main = login();
        mbMainActivity form = openDocumentAt(main, 0, 0);
        TextView name = waitForText(form, "Erika Mustermann");
        assertTrue(name instanceof EditText && name.isEnabled());
        assertTrue(find(form, "Die Abnahme ist abgeschlossen.") == null);

        mbMainActivity locked = openDocumentAt(main, 0, 1);
        assertFalse(waitForText(locked, "Max Beispiel").isEnabled());
        assertTrue(find(locked, "Die Abnahme ist abgeschlossen.") != null);

        // An empty lock file beside the document's values is enough to reopen the same document
        // read-only with the pending-send notice; its values are unchanged.
        assertTrue(new File(userDir(), "form-values/" + DOC + ".lock").createNewFile());
        mbMainActivity sent = openDocumentAt(main, 0, 0);
        assertFalse(waitForText(sent, "Erika Mustermann").isEnabled());
        assertTrue(find(sent, "Das Formular wird bei der nächsten Synchronisation verschickt, Änderungen sind jetzt nicht möglich.") != null);
    }

    @Test
    public void newDocumentFromTemplateIsCreatedAndReachesTheService() throws Exception {
        mbMainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.menuItemNewDocument);
        mbMainActivity list = startNext(main);
        assertEquals("|Mängelmeldung|", names(list));
        mbMainActivity form = openRow(list, 1);
        // The new form's node id travels in the formValueId extra; the same id later keys the menu
        // item, the lock file and the service's stored values.
        String node = form.getIntent().getStringExtra("formValueId");
        waitForText(form, "Meldung anlegen");
        EditText objekt = (EditText) findControl(form.findViewById(R.id.main_panel), "Objekt");
        assertEquals("", objekt.getText().toString());

        objekt.setText("Lindenweg 7");
        ((EditText) findControl(form.findViewById(R.id.main_panel), "Beschreibung")).setText("Fenster undicht");
        // The create button copies Objekt into the menu item's name and Beschreibung into its
        // description and writes the lock file, so the form is queued for sending.
        find(form, "Meldung anlegen").performClick();
        mbMenuItem item = mbApp.user.menu.getItemByNode(node);
        assertEquals("Lindenweg 7", item.name);
        assertEquals("Fenster undicht", item.description);
        assertTrue(new File(userDir(), "form-values/" + node + ".lock").exists());

        File sent = new File(service.stateDir(), "formvalues/" + node + ".xml");
        // Both conditions are awaited: the service's stored file for the node and an empty jobs
        // folder in the user directory.
        waitFor(() -> sent.exists() && new File(userDir(), "jobs").list().length == 0);
        assertTrue(Files.readString(sent.toPath()).contains("Lindenweg 7"));
    }

    @Test
    public void phoneAndMailButtonsStartTheirIntents() throws Exception {
        mbMainActivity main = login();
        File values = new File(userDir(), "form-values/" + DOC + ".xml");
        // A value element for that field id is spliced in before the closing formvalues tag, and
        // this happens before the document is opened so the form reads the number.
        Files.writeString(values.toPath(), Files.readString(values.toPath()).replace("</formvalues>",
                "<value id=\"d1000000-0000-4000-8000-000000000008\" type=\"String\">0170 / 7654321</value></formvalues>"));
        // The SIM is marked ready before the form opens, giving the telephony state under which a
        // call intent is expected.
        shadowOf(main.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        mbMainActivity form = openDocumentAt(main, 0, 0);
        waitForText(form, "0170 / 7654321");

        findControl(form.findViewById(R.id.main_panel), "Verwaltung").performClick();
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The shown number is reduced to its digits for the tel: URI, for example 0170 / 7654321
        // becomes tel:01707654321.
        assertEquals("tel:01707654321", call.getDataString());

        // Tapping the shown mail address starts ACTION_SEND with that address as the first
        // EXTRA_EMAIL entry.
        find(form, "verwaltung@hausverwaltung.example").performClick();
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("verwaltung@hausverwaltung.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
