/*
 * Checks the gallery control of a synced document. Thumbnails are made for its two pictures.
 * Deleting a picture after confirmation removes the file and records its attachment id in
 * attachmentsToDelete.txt. Renaming refuses an immediate submit but otherwise moves the file and
 * queues a RenameFile job. A final sync must bring both the rename and the deletion into the
 * service's attachments.xml. The item helper builds a new item view from the adapter on each
 * lookup, so no view from before a change is reused.
 */
package alnevia.immo.office.vcl.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.forms.ChangeImageNameFragment;
import alnevia.immo.office.forms.mbMainActivity;

public class GalleryTest extends AppTestBase {

    /** The gallery's item view for the picture with the given name. */
    static View item(mbGallery gallery, String name) {
        // The adapter's items are Files and are matched by their bare file name. getView with a
        // null convertView builds a fresh view, and a missing name fails like an assertion.
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            if (((File) gallery.getAdapter().getItem(i)).getName().equals(name)) {
                return gallery.getAdapter().getView(i, null, gallery);
            }
        }
        throw new AssertionError("no picture " + name);
    }

    @Test
    public void galleryShowsThumbnailsDeletesAndRenamesPictures() throws Exception {
        mbMainActivity main = login();
        sync(main);
        mbMainActivity doc = openNodes(main, FOLDER, DOC);
        control(doc, "Senden");
        mbGallery gallery = viewOf(doc, mbGallery.class);
        File folder = new File(userDir(), "attachments/" + DOC);
        // Thumbnails appear in the thumbnails folder after the document opens, so the test polls
        // until both exist and only then reads the adapter.
        waitFor(() -> new File(folder, "thumbnails").list() != null && new File(folder, "thumbnails").list().length == 2);
        assertEquals(2, gallery.getAdapter().getCount());
        ImageView thumbnail = item(gallery, "Grundriss-WE3.png").findViewById(R.id.imageView);
        // A thumbnail not created from the R.drawable.gallery placeholder shows that the picture
        // itself was loaded.
        assertNotEquals(R.drawable.gallery, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        // delete, confirmed with "Ja"
        item(gallery, "Kamerafoto-20240123-101500.jpg").findViewById(R.id.imageDeleteButton).performClick();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(folder, "Kamerafoto-20240123-101500.jpg").exists());
        assertEquals(1, gallery.getAdapter().getCount());
        // The deleted picture's service id must be the file's only content, which is why the text
        // is trimmed and compared whole.
        assertEquals("e0000000-0000-4000-8000-000000000001",
                read(new File(userDir(), "attachments/attachmentsToDelete.txt")).trim());

        // rename: an empty name is refused, a new one moves the file and queues RenameFile
        item(gallery, "Grundriss-WE3.png").findViewById(R.id.renameImageButton).performClick();
        ChangeImageNameFragment rename = (ChangeImageNameFragment) dialogFragment(doc, "changeImageNameDialog");
        View dialog = rename.getView();
        // Submitting without typing a name must neither move the file nor close the fragment.
        dialog.findViewById(R.id.submitNewImageNameButton).performClick();
        assertTrue(new File(folder, "Grundriss-WE3.png").exists());
        assertTrue(rename.isAdded());
        ((EditText) dialog.findViewById(R.id.newImageName)).setText("Grundriss-EG");
        dialog.findViewById(R.id.submitNewImageNameButton).performClick();
        // Idling the main looper runs the posted rename work before the files are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new File(folder, "Grundriss-EG.png").exists());
        assertFalse(new File(folder, "Grundriss-WE3.png").exists());
        String jobs = readAll(new File(userDir(), "jobs"));
        assertTrue(jobs, jobs.contains("RenameFile") && jobs.contains("e0000000-0000-4000-8000-000000000002") && jobs.contains("Grundriss-EG.png"));

        // the next sync sends both
        sync(doc);
        // The service marks a deleted attachment with deleted="true" instead of dropping its
        // entry.
        String served = read(new File(service.stateDir(), "attachments.xml"));
        assertTrue(served, served.contains("name=\"Grundriss-EG.png\"") && served.contains("deleted=\"true\""));
    }
}
