package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;

public class DocumentTest extends AppTestBase {

    static final String DOC_OPEN = "c0000000-0000-4000-8000-000000000001";

    /** Every TextView (EditTexts and Buttons included) below the view. */
    static List<TextView> textViews(View view, List<TextView> result) {
        if (view instanceof TextView) {
            result.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), result);
            }
        }
        return result;
    }

    static TextView find(mbMainActivity main, String text) {
        for (TextView view : textViews(main.findViewById(R.id.main_panel), new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The view of the form control with that name (its tag holds the control). */
    static View control(View view, String name) {
        mbFormControl control = mbFormBuilder.getControlData(view);
        if (control != null && name.equals(control.name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = control(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, until the text shows on the screen. */
    static TextView waitForText(mbMainActivity main, String text) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return find(main, text) != null;
        });
        return find(main, text);
    }

    /** From the main screen: the folder, then its row; returns the window that shows the form. */
    static mbMainActivity openDocument(mbMainActivity main, int folder, int row) {
        MenuNavigationTest.clickRow(main, folder);
        mbMainActivity list = startNext(main);
        MenuNavigationTest.clickRow(list, row);
        mbMainActivity form = startNext(list);
        assertEquals("ShowFormInNewWindow", form.getIntent().getStringExtra("action"));
        return form;
    }

    @Test
    public void openDocumentShowsValuesAndLockedOnesReadOnly() throws Exception {
        mbMainActivity main = login();
        mbMainActivity form = openDocument(main, 0, 0);
        TextView name = waitForText(form, "Erika Mustermann");
        assertTrue(name instanceof EditText && name.isEnabled());
        assertTrue(find(form, "Die Abnahme ist abgeschlossen.") == null);

        mbMainActivity locked = openDocument(main, 0, 1);
        assertFalse(waitForText(locked, "Max Beispiel").isEnabled());
        assertTrue(find(locked, "Die Abnahme ist abgeschlossen.") != null);

        assertTrue(new File(userDir(), "form-values/" + DOC_OPEN + ".lock").createNewFile());
        mbMainActivity sent = openDocument(main, 0, 0);
        assertFalse(waitForText(sent, "Erika Mustermann").isEnabled());
        assertTrue(find(sent, "Das Formular wird bei der nächsten Synchronisation verschickt, Änderungen sind jetzt nicht möglich.") != null);
    }

    @Test
    public void newDocumentFromTemplateIsCreatedAndReachesTheService() throws Exception {
        mbMainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.menuItemNewDocument);
        mbMainActivity list = startNext(main);
        assertEquals("|Mängelmeldung|", MenuNavigationTest.names(list));
        MenuNavigationTest.clickRow(list, 1);
        mbMainActivity form = startNext(list);
        String node = form.getIntent().getStringExtra("formValueId");
        waitForText(form, "Meldung anlegen");
        EditText objekt = (EditText) control(form.findViewById(R.id.main_panel), "Objekt");
        assertEquals("", objekt.getText().toString());

        objekt.setText("Lindenweg 7");
        ((EditText) control(form.findViewById(R.id.main_panel), "Beschreibung")).setText("Fenster undicht");
        find(form, "Meldung anlegen").performClick();
        mbMenuItem item = mbApp.user.menu.getItemByNode(node);
        assertEquals("Lindenweg 7", item.name);
        assertEquals("Fenster undicht", item.description);
        assertTrue(new File(userDir(), "form-values/" + node + ".lock").exists());

        File sent = new File(service.stateDir(), "formvalues/" + node + ".xml");
        waitFor(() -> sent.exists() && new File(userDir(), "jobs").list().length == 0);
        assertTrue(Files.readString(sent.toPath()).contains("Lindenweg 7"));
    }

    @Test
    public void phoneAndMailButtonsStartTheirIntents() throws Exception {
        mbMainActivity main = login();
        File values = new File(userDir(), "form-values/" + DOC_OPEN + ".xml");
        Files.writeString(values.toPath(), Files.readString(values.toPath()).replace("</formvalues>",
                "<value id=\"d1000000-0000-4000-8000-000000000008\" type=\"String\">0170 / 7654321</value></formvalues>"));
        shadowOf(main.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        mbMainActivity form = openDocument(main, 0, 0);
        waitForText(form, "0170 / 7654321");

        control(form.findViewById(R.id.main_panel), "Verwaltung").performClick();
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01707654321", call.getDataString());

        find(form, "verwaltung@hausverwaltung.example").performClick();
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("verwaltung@hausverwaltung.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
