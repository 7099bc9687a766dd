/*
 * Queues three kinds of outbox work by hand: an upload job, a rename job and an attachment
 * deletion. One sync must deliver all three and leave no jobs and no deletion list behind. The
 * files written and the ids set are the ones the service-side assertions look up.
 */
package alnevia.immo.office.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbClientJob;
import alnevia.immo.office.objects.mbUserDataObject;

public class OutboxTest extends AppTestBase {

    /** A photo upload, a rename and a delete queued by the app reach the service at the next sync and leave the outbox. */
    @Test
    public void queuedJobsReachServiceAtNextSync() throws Exception {
        mbMainActivity main = login();
        mbUserDataObject user = mbApp.user;
        File photo = new File(userDir(), "attachments/" + DOC + "/Kamerafoto-test.jpg");
        photo.getParentFile().mkdirs();
        // Five bytes starting with the JPEG start marker. The service copy must also be 5 bytes
        // long.
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
        mbClientJob upload = user.createJob("UploadFile", photo, null, DOC);
        // A fixed attachment id, so the uploaded file can be found at attachments/<id> on the
        // service.
        upload.attachmentId = "e1000000-0000-4000-8000-000000000001";
        // The upload job file is named after the job's createDate. The rename job is saved under a
        // fixed name.
        assertTrue(upload.saveToFile(new File(user.getDirectoryJobs(), upload.createDate + ".xml")));
        mbClientJob rename = user.createJob("RenameFile", "e0000000-0000-4000-8000-000000000002", "Grundriss-neu.png");
        assertTrue(rename.saveToFile(new File(user.getDirectoryJobs(), "rename.xml")));
        // Deletion is not a job file. It goes into the list that getAttachmentsToDeleteTXT points
        // to, which must be gone after the sync.
        AppManager.getInstance().addAttachmentIdForDeletionToList("e0000000-0000-4000-8000-000000000001");

        clickMenuItem(main, R.string.app_sync);
        waitFor(() -> !mbApp.client.isRunning());

        String attachments = read(new File(service.stateDir(), "attachments.xml"));
        assertTrue(attachments, attachments.contains("Kamerafoto-test.jpg"));
        assertTrue(attachments, attachments.contains("Grundriss-neu.png"));
        assertFalse(new File(service.stateDir(), "attachments/e0000000-0000-4000-8000-000000000001").exists());
        assertEquals(5, new File(service.stateDir(), "attachments/e1000000-0000-4000-8000-000000000001").length());
        assertEquals(0, user.getDirectoryJobs().list().length);
        assertFalse(user.getAttachmentsToDeleteTXT().exists());
    }
}
