/*
 * Exercises the attachment explorer opened from a document's attachments action. One test makes
 * the sync miss a file, then taps its row to download it and taps again to open the photo viewer.
 * The other plays the camera app's part and checks that the picture is scaled, given a thumbnail,
 * queued as an upload job and listed. The row helper finds the explorer's rows by the file name
 * held in their data's param.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.vcl.controls.mbTableGridRow;

public class ExplorerTest extends AppTestBase {

    /**
     * Name of the service's stored attachment file for the png the document lists as
     * Grundriss-WE3.png.
     */
    static final String PNG = "e0000000-0000-4000-8000-000000000002";

    /** The explorer's file rows by name. */
    static mbTableGridRow row(mbExplorerActivity explorer, String name) {
        // Rows without data are skipped; the first row whose param equals the name is returned,
        // and the assertion fails with the name if none matches.
        List<mbTableGridRow> rows = views(explorer.getWindow().getDecorView(), mbTableGridRow.class,
                row -> row.data != null && name.equals(row.data.param));
        assertTrue("no row " + name, !rows.isEmpty());
        return rows.get(0);
    }

    @Test
    public void explorerListsFilesAndFetchesAMissingOneWhenTapped() throws Exception {
        mbMainActivity main = login();
        // The service can't deliver the png during the sync (its stored file is unreadable), so
        // the app knows it but holds only an empty placeholder.
        File stored = new File(service.stateDir(), "attachments/" + PNG);
        byte[] png = Files.readAllBytes(stored.toPath());
        stored.delete();
        stored.mkdir();
        clickAction(main, main.getString(R.string.app_sync));
        // The file swap below must wait until the client has stopped, or the sync could still read
        // the stored file.
        waitFor(() -> !mbApp.client.isRunning());
        // The directory is removed and the original bytes written back only after the sync, so the
        // later tap can fetch the real file.
        stored.delete();
        Files.write(stored.toPath(), png);

        mbMainActivity doc = openNodes(main, FOLDER, DOC);
        control(doc, "Senden");
        clickAction(doc, doc.getString(R.string.app_attachments));
        mbExplorerActivity explorer = startNext(doc);
        File folder = new File(userDir(), "attachments/" + DOC);
        assertTrue(new File(folder, "Kamerafoto-20240123-101500.jpg").length() > 0);
        // A zero-length file means the app knows the attachment but has not downloaded it.
        assertEquals(0, new File(folder, "Grundriss-WE3.png").length());

        row(explorer, "Grundriss-WE3.png").performClick();
        // The tap starts a download; the wait ends when the local file has exactly the original
        // byte count.
        waitFor(() -> new File(folder, "Grundriss-WE3.png").length() == png.length);
        // Idling the main looper lets the download's completion reach the explorer before the
        // request log is checked and the row is tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        String requests = requestLog();
        assertTrue(requests, requests.trim().endsWith("GetAttachment\t200\ttrue"));

        // With the file now present, the same tap opens the photo viewer, passing the file's
        // absolute path as currentFile.
        row(explorer, "Grundriss-WE3.png").performClick();
        Intent viewer = shadowOf(explorer).getNextStartedActivity();
        assertEquals(mbPhotoViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(folder, "Grundriss-WE3.png").getAbsolutePath(), viewer.getStringExtra("currentFile"));
    }

    @Test
    public void explorerCameraActionAttachesAScaledPictureWithUploadJob() throws Exception {
        cameraReady();
        mbMainActivity doc = openNodes(login(), FOLDER, DOC);
        control(doc, "Senden");
        clickAction(doc, doc.getString(R.string.app_attachments));
        mbExplorerActivity explorer = startNext(doc);
        clickAction(explorer, explorer.getString(R.string.app_take_picture));

        // The test acts as the camera app: it writes a 3200 by 2400 JPEG to the temp directory
        // under the output URI's last path segment, then returns RESULT_OK.
        Intent camera = startedForResult(explorer, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(3200, 2400, BufferedImage.TYPE_INT_RGB), "jpg", new File(mbApi.getTempDirectory(), output.getLastPathSegment()));
        shadowOf(explorer).receiveResult(camera, Activity.RESULT_OK, null);

        File picture = new File(userDir(), "attachments/" + DOC + "/" + output.getLastPathSegment());
        // The stored copy is 1600 wide, half the 3200 pixels written, and lands in the document's
        // attachment folder under the same name.
        assertEquals(1600, ImageIO.read(picture).getWidth());
        assertTrue(new File(userDir(), "attachments/" + DOC + "/thumbnails/" + picture.getName()).exists());
        // Only the first file in jobs is read, so the assertion expects the upload job for this
        // picture to be that one.
        String job = read(new File(userDir(), "jobs").listFiles()[0]);
        assertTrue(job, job.contains("UploadFile") && job.contains(picture.getName()));
        // row asserts the new picture is already listed in the explorer.
        row(explorer, picture.getName());
    }
}
