package alnevia.immo.office.vcl.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.NEW.ui.form.IMOTableRow;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.vcl.controls.mbTableGridRow;
import alnevia.immo.office.vcl.mbFormControl;

@Config(qualifiers = "de-rDE")
public class TableRowPopupTest extends AppTestBase {

    @Test
    public void addEditAndDeleteRoomRowsThroughThePopupForm() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            mbMainActivity form = openDocument(login(), DOC);

            // AddTableRow: a new room filled in the popup and saved
            Dialog popup = open(() -> findControl(form, "RaumNeu").performClick());
            // the mandatory name missing: the popup stays open
            field(popup, "Menge").setText("6,5");
            click(popup, "Speichern");
            assertTrue(latestDialogText(), latestDialogText().contains("Bezeichnung") && popup.isShowing());
            field(popup, "Position").setText("Bad");
            click(popup, "Speichern");
            assertTrue(!popup.isShowing());
            assertEquals("[Raum, Wohnzimmer, Küche, Bad, ]", rooms(form).toString());
            assertFiles("(?s).*Küche.*Bad.*", "(?s).*syncAction=\"Insert\"[^>]*>.*Bad.*");

            // ShowPopup: the kitchen edited and saved
            popup = open(() -> row(form, "Küche").performClick());
            assertEquals("Küche", field(popup, "Position").getText().toString());
            // nothing changed: the popup stays open
            click(popup, "Speichern");
            assertTrue(latestDialogText(), latestDialogText().contains("keine Änderungen") && popup.isShowing());
            field(popup, "Position").setText("Wohnküche");
            click(popup, "Speichern");
            assertEquals("[Raum, Wohnzimmer, Wohnküche, Bad, ]", rooms(form).toString());
            assertFiles("(?s).*Wohnzimmer.*Wohnküche.*Bad.*", "(?s).*syncAction=\"Update\"[^>]*>.*Wohnküche.*");

            // DeleteTableRow: asks first, then removes the living room
            popup = open(() -> row(form, "Wohnzimmer").performClick());
            click(popup, "Loeschen");
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!popup.isShowing());
            assertEquals("[Raum, Wohnküche, Bad, ]", rooms(form).toString());
            String values = read("form-values/");
            assertTrue(values, !values.contains("Wohnzimmer") && values.contains("Wohnküche"));
            assertTrue(read("form-value-revisions/").matches("(?s).*syncAction=\"Delete\".*"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** A deleted row's photos are dropped and their ids reach the service by DeleteAttachment at the next sync. */
    @Test
    public void deletedRowQueuesItsPhotosForDeleteAttachment() throws Exception {
        mbMainActivity main = login();
        mbMainActivity form = openDocument(main, DOC);
        // a photo of the kitchen row, uploaded earlier under the service's attachment e0…01
        File photo = new File(mbApp.user.getDirectoryAttachments(), "r0000000-0000-4000-8000-000000000002/Foto.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1});
        mbAttachmentInfo info = new mbAttachmentInfo();
        info.fileId = "e0000000-0000-4000-8000-000000000001";
        info.filename = "Foto.jpg";
        info.nodeId = DOC;
        mbAttachmentInfoList list = new mbAttachmentInfoList();
        list.files.add(info);
        list.saveToFile(mbApp.user.getAttachmentsXML());

        Dialog popup = open(() -> row(form, "Küche").performClick());
        click(popup, "Loeschen");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!photo.exists());

        // the sync item of the action bar
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (main.getString(alnevia.immo.office.R.string.app_sync).contentEquals(menu.getItem(i).getTitle())) {
                ((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
            }
        }
        waitFor(() -> !mbApp.client.isRunning());
        String log = new String(Files.readAllBytes(new File(service.stateDir(), "requests.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("\tDeleteAttachment\t200\ttrue"));
        assertTrue(!new File(service.stateDir(), "attachments/e0000000-0000-4000-8000-000000000001").exists());
    }

    /** The Maengel table page: rows live in the fixed-header table, not in a grid. */
    @Test
    @Config(qualifiers = "de-rDE-w360dp-h740dp")
    public void tablePageAddsEditsAndDeletesDefectRows() throws Exception {
        mbMainActivity form = openDocument(login(), DOC3);
        waitForRows(form, 2);

        Dialog popup = open(() -> findControl(form, "MangelNeu").performClick());
        field(popup, "Position").setText("Fenster EG");
        click(popup, "Speichern");
        waitForRows(form, 3);
        assertEquals("[Leuchte 2. OG, Kellertür, Fenster EG]", defects(form).toString());
        assertTrue(read3("form-values/"), read3("form-values/").matches("(?s).*Kellertür.*Fenster EG.*"));
        assertTrue(read3("form-value-revisions/"), read3("form-value-revisions/").matches("(?s).*syncAction=\"Insert\"[^>]*>.*Fenster EG.*"));

        popup = open(() -> defect(form, "Kellertür").performClick());
        field(popup, "Position").setText("Kellertür Schloss");
        click(popup, "Speichern");
        waitFor(() -> defects(form).contains("Kellertür Schloss"));
        assertTrue(read3("form-values/"), read3("form-values/").matches("(?s).*Leuchte 2. OG.*Kellertür Schloss.*Fenster EG.*"));
        assertTrue(read3("form-value-revisions/"), read3("form-value-revisions/").matches("(?s).*syncAction=\"Update\"[^>]*>.*Kellertür Schloss.*"));

        popup = open(() -> defect(form, "Leuchte 2. OG").performClick());
        click(popup, "Loeschen");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForRows(form, 2);
        assertEquals("[Kellertür Schloss, Fenster EG]", defects(form).toString());
        assertTrue(read3("form-values/"), !read3("form-values/").contains("Leuchte"));
        assertTrue(read3("form-value-revisions/").matches("(?s).*syncAction=\"Delete\".*"));
    }

    private static final String DOC3 = "c0000000-0000-4000-8000-000000000003";

    private static List<String> defects(mbMainActivity form) {
        List<String> list = new ArrayList<>();
        // a deleted row keeps its place but shows no cells
        for (IMOTableRow row : views(form.getWindow().getDecorView(), IMOTableRow.class, v -> v.getChildCount() > 0)) {
            list.add(row.tableRowData.cells.get(0).value);
        }
        return list;
    }

    private static IMOTableRow defect(mbMainActivity form, String name) {
        return views(form.getWindow().getDecorView(), IMOTableRow.class, v -> name.equals(v.tableRowData.cells.get(0).value)).get(0);
    }

    private static void waitForRows(mbMainActivity form, int count) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return defects(form).size() == count;
        });
    }

    private static String read3(String dir) {
        try {
            String xml = new String(Files.readAllBytes(new File(userDir(), dir + DOC3 + ".xml").toPath()), "UTF-8");
            return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    private static Dialog open(Runnable click) {
        Dialog before = ShadowDialog.getLatestDialog();
        click.run();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no popup", dialog != before && dialog instanceof mbDialogForm && dialog.isShowing());
        return dialog;
    }

    private static View named(Dialog dialog, String name) {
        List<View> list = views(dialog.getWindow().getDecorView(), View.class,
                v -> v.getTag() instanceof mbFormControl && name.equals(((mbFormControl) v.getTag()).name));
        assertTrue("no " + name, !list.isEmpty());
        return list.get(0);
    }

    private static EditText field(Dialog dialog, String name) {
        return (EditText) named(dialog, name);
    }

    private static void click(Dialog dialog, String name) {
        named(dialog, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first cell of each grid row of the room table, the header and the sum row included. */
    private static List<String> rooms(mbMainActivity form) {
        List<String> list = new ArrayList<>();
        for (mbTableGridRow row : views(form.getWindow().getDecorView(), mbTableGridRow.class, v -> true)) {
            list.add(((android.widget.TextView) row.getChildAt(0)).getText().toString());
        }
        return list;
    }

    private static mbTableGridRow row(mbMainActivity form, String room) {
        return views(form.getWindow().getDecorView(), mbTableGridRow.class,
                v -> room.equals(((android.widget.TextView) v.getChildAt(0)).getText().toString())).get(0);
    }

    private static String read(String dir) throws Exception {
        String xml = new String(Files.readAllBytes(new File(userDir(), dir + DOC + ".xml").toPath()), "UTF-8");
        return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
    }

    private static void assertFiles(String values, String revisions) throws Exception {
        assertTrue(read("form-values/"), read("form-values/").matches(values));
        assertTrue(read("form-value-revisions/"), read("form-value-revisions/").matches(revisions));
    }
}
