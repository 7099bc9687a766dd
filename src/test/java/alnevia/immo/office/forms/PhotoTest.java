/*
 * Checks the form's photo controls: taking a camera picture, importing several pictures from a
 * content picker, and paging through pictures in the viewer. The tests answer the intents that the
 * document activity starts for a result with files they write themselves. They then verify the
 * stored attachments in the user folder and the upload jobs queued in the jobs folder. The first
 * test also syncs and checks that the service lists the upload.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.vcl.controls.mbGallery;

public class PhotoTest extends AppTestBase {

    @Test
    public void takePictureInFormStoresScaledJpegThatTheNextSyncUploads() throws Exception {
        cameraReady();
        mbMainActivity doc = openNodes(login(), FOLDER, DOC);
        control(doc, "Foto").performClick();

        // Takes the camera intent the control started. Its output URI names the file the app will
        // read after RESULT_OK.
        Intent camera = startedForResult(doc, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 3200 × 2400 JPEG into the app's temp directory, under the last path segment of
        // the output URI, as if the camera had saved it.
        ImageIO.write(new BufferedImage(3200, 2400, BufferedImage.TYPE_INT_RGB), "jpg", new File(mbApi.getTempDirectory(), output.getLastPathSegment()));
        shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);

        File[] pictures = new File(userDir(), "attachments/" + DOC).listFiles((d, n) -> n.startsWith("Kamerafoto-"));
        assertEquals(1, pictures.length);
        BufferedImage stored = ImageIO.read(pictures[0]);
        // The stored copy is 1600 × 1200, half the size in each dimension, so the 4:3 ratio is
        // kept.
        assertEquals(1600, stored.getWidth());
        assertEquals(1200, stored.getHeight());
        // Before the sync there is a single job, and it names the stored picture.
        String job = read(new File(userDir(), "jobs").listFiles()[0]);
        assertTrue(job, job.contains("UploadFile") && job.contains(pictures[0].getName()));

        sync(doc);
        // After the sync the jobs folder is empty, and the service's attachment list holds the
        // picture name.
        assertEquals(0, new File(userDir(), "jobs").list().length);
        String attachments = read(new File(service.stateDir(), "attachments.xml"));
        assertTrue(attachments, attachments.contains(pictures[0].getName()));
    }

    @Test
    public void importTwoPicturesFromTheGalleryStoresBothWithUploadJobs() throws Exception {
        mbMainActivity doc = openNodes(login(), FOLDER, DOC);
        control(doc, "Import").performClick();

        Intent picker = startedForResult(doc, Intent.ACTION_GET_CONTENT);
        Intent picked = new Intent();
        // Builds one result with two ClipData items. The first creates the ClipData and the second
        // is appended; the widths 800 and 801 keep the two images different.
        for (int i = 0; i < 2; i++) {
            File image = File.createTempFile("picked", ".jpg");
            ImageIO.write(new BufferedImage(800 + i, 600, BufferedImage.TYPE_INT_RGB), "jpg", image);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(image));
            if (i == 0) {
                picked.setClipData(new ClipData("Bilder", new String[] {"image/jpeg"}, item));
            } else {
                picked.getClipData().addItem(item);
            }
        }
        shadowOf(doc).receiveResult(picker, Activity.RESULT_OK, picked);
        // The import finishes asynchronously, so the test waits for the completion toast before
        // looking at files.
        waitFor(() -> "Bilder-Import abgeschlossen!".equals(ShadowToast.getTextOfLatestToast()));

        // Imported pictures are stored with the same "Kamerafoto-" prefix as camera pictures.
        File[] pictures = new File(userDir(), "attachments/" + DOC).listFiles((d, n) -> n.startsWith("Kamerafoto-"));
        assertEquals(2, pictures.length);
        String jobs = readAll(new File(userDir(), "jobs"));
        for (File picture : pictures) {
            assertTrue(jobs, jobs.contains(picture.getName()));
        }
        // Exactly one job per imported picture.
        assertEquals(2, new File(userDir(), "jobs").list().length);
    }

    @Test
    public void photoViewerPagesThroughThePicturesOfTheFolder() {
        mbMainActivity main = login();
        // The sync runs before the document is opened. The viewer is then expected to page through
        // two pictures.
        sync(main);
        mbMainActivity doc = openNodes(main, FOLDER, DOC);
        control(doc, "Senden");
        mbGallery gallery = viewOf(doc, mbGallery.class);
        // Clicking gallery item 0 opens the viewer on the first picture.
        gallery.performItemClick(null, 0, 0);

        mbPhotoViewer viewer = startNext(doc);
        TextView counter = viewer.findViewById(R.id.label_count);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The counter shows the 1-based position over the count, so moving one page right turns "1
        // / 2" into "2 / 2" and the pager index becomes 1.
        assertEquals("1 / 2", counter.getText().toString());
        assertTrue(pager.arrowScroll(View.FOCUS_RIGHT));
        assertEquals("2 / 2", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());
    }
}
