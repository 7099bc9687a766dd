/*
 * Checks two ways a filled-in form reaches the service: its send button, and auto-save for menu
 * objects flagged sendDataOnChange. In both cases the assertions read the service's
 * formvalues/<DOC>.xml. waitForStart drains started intents until one opens a given activity
 * class.
 */
package alnevia.immo.office.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.forms.mbLoginActivity;
import alnevia.immo.office.forms.mbMainActivity;
import stub.webservice.StubWebService;

public class SendFormTest extends AppTestBase {

    /** The form's SendForm button sends that document at once and returns to the root. */
    @Test
    public void sendFormButtonSendsDocumentAndReturnsToRoot() throws Exception {
        mbMainActivity form = openDocumentByName(login(), "Wohnungsabnahmen", "Musterstr. 5, WE 3");
        ((EditText) findText(form, "Erika Mustermann")).setText("Max Versand");
        findText(form, "Abnahme senden").performClick();

        Intent root = waitForStart(mbLoginActivity.class);
        // The returning intent must carry FLAG_ACTIVITY_CLEAR_TOP. Masking ignores any other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String values = read(new File(service.stateDir(), "formvalues/" + DOC + ".xml"));
        assertTrue(values, values.contains("Max Versand"));
        // Sending at once leaves no queued job behind.
        assertEquals(0, mbApp.user.getDirectoryJobs().list().length);
    }

    /** A document whose menu object has sendDataOnChange sends its revision when auto-saved (here by Home). */
    @Test
    public void changesAreSentOnAutoSave() throws Exception {
        File menu = new File(service.stateDir(), "menu.xml");
        // Only the first sendDataOnChange flag in the service's menu is switched on.
        Files.writeString(menu.toPath(), Files.readString(menu.toPath()).replaceFirst("<sendDataOnChange>false", "<sendDataOnChange>true"));
        service.stop();
        // The shared service field is replaced by a new service on the port from
        // immo.webservice.url, using the same state directory, before the app logs in.
        service = StubWebService.start(URI.create(System.getProperty("immo.webservice.url")).getPort(), service.stateDir());
        mbMainActivity form = openDocumentByName(login(), "Wohnungsabnahmen", "Musterstr. 5, WE 3");
        ((EditText) findText(form, "Erika Mustermann")).setText("Max Sofort");

        clickMenuItem(form, R.string.app_home);
        File revision = new File(userDir(), "form-value-revisions/" + DOC + ".xml");
        // The local revision file disappears once the revision has been sent.
        waitFor(() -> !revision.exists());
        String values = Files.readString(new File(service.stateDir(), "formvalues/" + DOC + ".xml").toPath());
        assertTrue(values, values.contains("Max Sofort"));
    }

    /** Waits until an activity of that class is started and returns its intent. */
    static Intent waitForStart(Class<? extends Activity> type) {
        // A one-element array lets the lambda store its result, since it cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Pulls started intents from the current active view until one matches or none is
            // left. Intents before the match are consumed.
            for (Intent i = shadowOf(mbApp.getActiveView()).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(mbApp.getActiveView()).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
