/*
 * Edits table rows through popup form dialogs. The rooms in the grid of DOC are added, edited and
 * deleted. A deleted row's photo is dropped, and the next sync sends DeleteAttachment for it. The
 * same three actions are then done on the defect table of DOC3. Each change is checked on screen
 * and in the form-values and form-value-revisions files; the revisions carry syncAction Insert,
 * Update or Delete. The helpers require each popup to be a shown mbDialogForm and find its fields
 * by control name. They idle the main looper after each button click, so the popup's work has run
 * before the next check.
 */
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

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.NEW.ui.form.IMOTableRow;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.vcl.controls.mbTableGridRow;

@Config(qualifiers = "de-rDE")
public class TableRowPopupTest extends AppTestBase {

    @Test
    public void addEditAndDeleteRoomRowsThroughThePopupForm() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // On top of the de-rDE resources, the default Locale is set so that "6,5" is read as a
        // German decimal; it is restored in finally.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            mbMainActivity form = openDocument(login(), DOC);

            // AddTableRow: a new room filled in the popup and saved
            Dialog popup = open(() -> findControl(form, "RaumNeu").performClick());
            // the mandatory name missing: the popup stays open
            field(popup, "Menge").setText("6,5");
            // Only Menge is filled, so the message names the missing Bezeichnung and the popup
            // stays open.
            click(popup, "Speichern");
            assertTrue(latestDialogText(), latestDialogText().contains("Bezeichnung") && popup.isShowing());
            field(popup, "Position").setText("Bad");
            click(popup, "Speichern");
            assertTrue(!popup.isShowing());
            // The list includes the header "Raum" and the sum row's empty first cell; the new room
            // comes before the sum row.
            assertEquals("[Raum, Wohnzimmer, Küche, Bad, ]", rooms(form).toString());
            // The values file keeps Bad after Küche, and the revisions hold an Insert entry
            // followed by Bad.
            assertFiles(DOC, "(?s).*Küche.*Bad.*", "(?s).*syncAction=\"Insert\"[^>]*>.*Bad.*");

            // ShowPopup: the kitchen edited and saved
            popup = open(() -> row(form, "Küche").performClick());
            assertEquals("Küche", field(popup, "Position").getText().toString());
            // nothing changed: the popup stays open
            click(popup, "Speichern");
            assertTrue(latestDialogText(), latestDialogText().contains("keine Änderungen") && popup.isShowing());
            field(popup, "Position").setText("Wohnküche");
            click(popup, "Speichern");
            assertEquals("[Raum, Wohnzimmer, Wohnküche, Bad, ]", rooms(form).toString());
            assertFiles(DOC, "(?s).*Wohnzimmer.*Wohnküche.*Bad.*", "(?s).*syncAction=\"Update\"[^>]*>.*Wohnküche.*");

            // DeleteTableRow: asks first, then removes the living room
            popup = open(() -> row(form, "Wohnzimmer").performClick());
            click(popup, "Loeschen");
            // The negative button of the confirmation performs the delete.
            clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(!popup.isShowing());
            assertEquals("[Raum, Wohnküche, Bad, ]", rooms(form).toString());
            String values = formXml("form-values/", DOC);
            assertTrue(values, !values.contains("Wohnzimmer") && values.contains("Wohnküche"));
            // The deleted row is gone from the values file but appears in the revisions as a
            // Delete.
            assertTrue(formXml("form-value-revisions/", DOC).matches("(?s).*syncAction=\"Delete\".*"));

            // a room saved without an area is listed, and the sum row stays
            popup = open(() -> findControl(form, "RaumNeu").performClick());
            // Only Position is given; the list must still end with the sum row's empty cell.
            field(popup, "Position").setText("Flur");
            click(popup, "Speichern");
            assertEquals("[Raum, Wohnküche, Bad, Flur, ]", rooms(form).toString());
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
        // One byte is enough, since only the file's existence is checked.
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
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        // Deleting the row removes the photo file at once, before any sync.
        assertTrue(!photo.exists());

        // the sync item of the action bar
        clickMenuItem(main, alnevia.immo.office.R.string.app_sync);
        // The sync runs in the background, so the test waits until the client has stopped before
        // reading the log.
        waitFor(() -> !mbApp.client.isRunning());
        String log = requestLog();
        // Log lines are tab-separated: the request name, HTTP status 200 and the result true.
        assertTrue(log, log.contains("\tDeleteAttachment\t200\ttrue"));
        // The service has removed its stored copy of the attachment.
        assertTrue(!new File(service.stateDir(), "attachments/e0000000-0000-4000-8000-000000000001").exists());
    }

    /** The Maengel table page: rows live in the fixed-header table, not in a grid. */
    @Test
    @Config(qualifiers = "de-rDE-w360dp-h740dp")
    public void tablePageAddsEditsAndDeletesDefectRows() throws Exception {
        mbMainActivity form = openDocument(login(), DOC3);
        // The seeded defect rows appear after the form opens, so the test waits until exactly two
        // are shown.
        waitForRows(form, 2);

        Dialog popup = open(() -> findControl(form, "MangelNeu").performClick());
        field(popup, "Position").setText("Fenster EG");
        click(popup, "Speichern");
        waitForRows(form, 3);
        assertEquals("[Leuchte 2. OG, Kellertür, Fenster EG]", defects(form).toString());
        assertFiles(DOC3, "(?s).*Kellertür.*Fenster EG.*", "(?s).*syncAction=\"Insert\"[^>]*>.*Fenster EG.*");

        popup = open(() -> defect(form, "Kellertür").performClick());
        field(popup, "Position").setText("Kellertür Schloss");
        click(popup, "Speichern");
        waitFor(() -> defects(form).contains("Kellertür Schloss"));
        assertFiles(DOC3, "(?s).*Leuchte 2. OG.*Kellertür Schloss.*Fenster EG.*", "(?s).*syncAction=\"Update\"[^>]*>.*Kellertür Schloss.*");

        popup = open(() -> defect(form, "Leuchte 2. OG").performClick());
        click(popup, "Loeschen");
        // The negative button of the latest alert confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForRows(form, 2);
        assertEquals("[Kellertür Schloss, Fenster EG]", defects(form).toString());
        assertTrue(formXml("form-values/", DOC3), !formXml("form-values/", DOC3).contains("Leuchte"));
        assertTrue(formXml("form-value-revisions/", DOC3).matches("(?s).*syncAction=\"Delete\".*"));
    }

    private static List<String> defects(mbMainActivity form) {
        List<String> list = new ArrayList<>();
        // a deleted row keeps its place but shows no cells
        for (IMOTableRow row : views(form.getWindow().getDecorView(), IMOTableRow.class, v -> v.getChildCount() > 0)) {
            list.add(row.tableRowData.cells.get(0).value);
        }
        return list;
    }

    private static IMOTableRow defect(mbMainActivity form, String name) {
        // The first row whose data has this text in its first cell; get(0) throws when no row
        // matches.
        return views(form.getWindow().getDecorView(), IMOTableRow.class, v -> name.equals(v.tableRowData.cells.get(0).value)).get(0);
    }

    private static void waitForRows(mbMainActivity form, int count) {
        // Waits while time passes until the shown count is exactly count.
        waitAsTimePasses(100, () -> defects(form).size() == count);
    }

    private static Dialog open(Runnable click) {
        Dialog dialog = dialogAfter(click);
        // The click must open a form popup that is showing; any other dialog fails with "no
        // popup".
        assertTrue("no popup", dialog instanceof mbDialogForm && dialog.isShowing());
        return dialog;
    }

    private static View named(Dialog dialog, String name) {
        // Looks up the control by name inside the dialog's window, so a missing one fails with its
        // name in the message.
        View view = findControl(dialog.getWindow().getDecorView(), name);
        assertTrue("no " + name, view != null);
        return view;
    }

    private static EditText field(Dialog dialog, String name) {
        return (EditText) named(dialog, name);
    }

    private static void click(Dialog dialog, String name) {
        named(dialog, name).performClick();
        // Idling runs the work the click posted, so messages, saves and closing are done before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first cell of each grid row of the room table, the header and the sum row included. */
    private static List<String> rooms(mbMainActivity form) {
        List<String> list = new ArrayList<>();
        for (mbTableGridRow row : views(form.getWindow().getDecorView(), mbTableGridRow.class, v -> true)) {
            // Reads the first cell's text of every grid row, in the order the rows are found in
            // the window.
            list.add(((android.widget.TextView) row.getChildAt(0)).getText().toString());
        }
        return list;
    }

    private static mbTableGridRow row(mbMainActivity form, String room) {
        // The first grid row whose first cell shows the room; get(0) throws when none does.
        return views(form.getWindow().getDecorView(), mbTableGridRow.class,
                v -> room.equals(((android.widget.TextView) v.getChildAt(0)).getText().toString())).get(0);
    }

    /** The document's values and revisions files match the patterns. */
    private static void assertFiles(String doc, String values, String revisions) {
        // The patterns use (?s) so that . also spans line breaks, and matches must cover the whole
        // file; each file's content is the failure message.
        assertTrue(formXml("form-values/", doc), formXml("form-values/", doc).matches(values));
        assertTrue(formXml("form-value-revisions/", doc), formXml("form-value-revisions/", doc).matches(revisions));
    }
}
