package alnevia.immo.office.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.forms.mbLoginActivity;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbMenuItem;
import stub.webservice.StubWebService;

public class SendFormTest extends AppTestBase {

    public static final String NODE = "c0000000-0000-4000-8000-000000000001";

    /** J12: the form's SendForm button sends that document at once and returns to the root. */
    @Test
    public void sendFormButtonSendsDocumentAndReturnsToRoot() throws Exception {
        mbMainActivity form = openDocument(login(), "Wohnungsabnahmen", "Musterstr. 5, WE 3");
        ((EditText) findView(form, "Erika Mustermann")).setText("Max Versand");
        findView(form, "Abnahme senden").performClick();

        Intent root = waitForStart(mbLoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String values = new String(Files.readAllBytes(new File(service.stateDir(), "formvalues/" + NODE + ".xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(values, values.contains("Max Versand"));
        assertEquals(0, mbApp.user.getDirectoryJobs().list().length);
    }

    /** J13: a document whose menu object has sendDataOnChange sends its revision when auto-saved (here by Home). */
    @Test
    public void changesAreSentOnAutoSave() throws Exception {
        File menu = new File(service.stateDir(), "menu.xml");
        Files.writeString(menu.toPath(), Files.readString(menu.toPath()).replaceFirst("<sendDataOnChange>false", "<sendDataOnChange>true"));
        service.stop();
        service = StubWebService.start(URI.create(System.getProperty("immo.webservice.url")).getPort(), service.stateDir());
        mbMainActivity form = openDocument(login(), "Wohnungsabnahmen", "Musterstr. 5, WE 3");
        ((EditText) findView(form, "Erika Mustermann")).setText("Max Sofort");

        SyncTest.clickMenuItem(form, R.string.app_home);
        File revision = new File(userDir(), "form-value-revisions/" + NODE + ".xml");
        waitFor(() -> !revision.exists());
        String values = Files.readString(new File(service.stateDir(), "formvalues/" + NODE + ".xml").toPath());
        assertTrue(values, values.contains("Max Sofort"));
    }

    /** Opens a document from the main screen as a user does: the sub-menu, then the document's row. */
    public static mbMainActivity openDocument(mbMainActivity main, String menu, String document) {
        mbMainActivity list = startNext(click(main, menu));
        mbMainActivity form = startNext(click(list, document));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the form loader posts its views delayed
            return findView(form, "Allgemein") != null;
        });
        return form;
    }

    private static Activity click(mbMainActivity activity, String caption) {
        ListView view = activity.findViewById(R.id.listView);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (caption.equals(((mbMenuItem) view.getAdapter().getItem(i)).name)) {
                view.performItemClick(null, i, i);
                return activity;
            }
        }
        throw new AssertionError("no row " + caption);
    }

    /** The first view below the activity's content whose text is that. */
    public static View findView(Activity activity, String text) {
        return findView(activity.getWindow().getDecorView(), text);
    }

    private static View findView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until an activity of that class is started and returns its intent. */
    static Intent waitForStart(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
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
