/*
 * Lets the user pick one or more images from a gallery picker, then on a background thread decodes
 * each one, downsizes large images toward the camera picture dimensions, saves each as a JPEG in
 * the attachments directory passed in the launching intent, and writes an UploadFile job for it
 * into the current user's jobs folder. onCreate reads the extras and launches the picker at once,
 * and onActivityResult hands the returned Intent to processImportedPictures and then finishes. The
 * ProcessImportedPictures task may still be running after the activity has finished. Once it has
 * attempted every picture, it sends a local PICTURES_IMPORTED broadcast so listening forms can
 * refresh.
 */
package alnevia.immo.office.forms;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbClientJob;
import alnevia.immo.office.objects.mbUserDataObject;

public class ImportPicturesActivity extends Activity {

    /**
     * Document id stored on each created upload job; it stays null when the launching intent has
     * no CURRENT_DOCUMENT_ID extra.
     */
    private String currentDocId = null;
    /**
     * Target folder for saved pictures; when it is null nothing is saved or queued, but the import
     * broadcast is still sent.
     */
    private File attachmentsDirectory = null;

    // Activities able to handle the picture picker intent
    List<ResolveInfo> resInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is transparent so only the picker is visible, since this activity sets no
        // layout of its own.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images as ClipData, which
        // processImportedPictures checks before it falls back to the single data Uri.
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        galleryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        galleryIntent.setType("image/*");
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.currentDocId = (String) extras.get("CURRENT_DOCUMENT_ID");
            // The directory must arrive as a serialized File extra; any other type in this slot
            // makes the cast throw ClassCastException.
            this.attachmentsDirectory = (File) extras.get("ATTACHMENTS_DIRECTORY");
        }

        resInfoList = getPackageManager().queryIntentActivities(galleryIntent, 0);


        // onActivityResult matches this request code; a result with any other code is ignored
        // apart from finishing the activity.
        startActivityForResult(galleryIntent, 7894546);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7894546) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    processImportedPictures(data);
                }
            }
        }
        // Runs for cancel, error and empty data too, so the activity is always closed once the
        // picker returns.
        finish();
    }

    private void processImportedPictures(Intent data) {
        Toast.makeText(getApplicationContext(), "Bilder werden importiert ...", Toast.LENGTH_SHORT).show();

        // A new single-thread executor is made for each import; shutdown only blocks new
        // submissions, so the task already queued still runs to the end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // When ClipData is present, even with a single item, the list path is used; otherwise the
        // lone Uri from getData() is imported.
        ClipData clipData = data.getClipData();

        // Multiple images were selected!
        if ( clipData != null ) {
            executor.submit(new Thread(new ProcessImportedPictures(clipData, this, this.attachmentsDirectory, this.currentDocId)));
        }
        else {
            // One image was selected
            Uri selectedImage = data.getData();
            executor.submit(new Thread(new ProcessImportedPictures(selectedImage, this, this.attachmentsDirectory, this.currentDocId)));
        }
        executor.shutdown();
    }

    /**
     * Background task that holds either a ClipData list or a single Uri, with the other left null.
     * run imports each picture through decodeUri and processPicture, then broadcasts.
     */
    private class ProcessImportedPictures implements Runnable
    {
        Uri selectedImage;
        ClipData listOfPics;
        ImportPicturesActivity mainActivity;
        File attachmentDir;
        String currentDocId;

        public ProcessImportedPictures(Uri selectedImage, ImportPicturesActivity mainActivity, File attachmentDir, String currentDocId) {
            this.selectedImage = selectedImage;
            this.mainActivity = mainActivity;
            this.listOfPics = null;
            this.attachmentDir = attachmentDir;
            this.currentDocId = currentDocId;
        }

        public ProcessImportedPictures(ClipData listOfPics, ImportPicturesActivity mainActivity, File attachmentDir, String currentDocId) {
            this.selectedImage = null;
            this.mainActivity = mainActivity;
            this.listOfPics = listOfPics;
            this.attachmentDir = attachmentDir;
            this.currentDocId = currentDocId;
        }


        @Override
        public void run() {

            // Each item is decoded and saved on its own; an exception for one picture is caught
            // and the loop continues with the next item.
            if ( listOfPics != null && listOfPics.getItemCount() > 0 ) {
                for (int i = 0; i < listOfPics.getItemCount(); i++) {
                    try { processPicture(decodeUri(listOfPics.getItemAt(i).getUri())); } catch(Exception e) {}
                }
            }

            if ( selectedImage != null ) {
                try {
                    processPicture(decodeUri(selectedImage));
                }
                catch(Exception e) {
                }
            }



            // Send broadcast message so listening forms can update their lists
            Intent intent = new Intent("PICTURES_IMPORTED");
            // Sent after every attempt, whether or not any picture was saved, using the activity
            // captured at construction as the context.
            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);

        }

        private void processPicture(Bitmap bitmap) {

            // Needs a target folder, a decoded bitmap and a folder that exists or can be created;
            // if any of these is missing, the picture is dropped without notice.
            if (this.attachmentDir != null && bitmap != null && (attachmentDir.exists() || attachmentDir.mkdirs())) {

                Date createDate = new Date();
                String filename = "Kamerafoto-" + mbUtilis.getCameraDateString(createDate) + ".jpg";

                File applicationRoot = new File(attachmentDir.getAbsolutePath());
                File mediaStorage = new File(applicationRoot, filename);
                int additionToFilename = 1;
                // Pictures saved within the same timestamp would clash, so a counter suffix is
                // tried until a free name turns up. For example, if Kamerafoto-<date>.jpg and
                // Kamerafoto-<date>-1.jpg both exist, the loop ends on Kamerafoto-<date>-2.jpg.
                while (mediaStorage.exists() == true) {
                    filename = mediaStorage.getName();
                    mediaStorage = new File(applicationRoot, filename);
                    filename = "Kamerafoto-" + mbUtilis.getCameraDateString(createDate) + "-" + additionToFilename + ".jpg";
                    mediaStorage = new File(applicationRoot, filename);
                    additionToFilename++;
                }

                // A job is written only after the JPEG is on disk; with no logged-in user or no
                // jobs folder, the picture stays saved but is never queued.
                if (mbUtilis.saveBitmap(bitmap, mediaStorage)) {
                    // Create job
                    mbUserDataObject user = mbApp.user;
                    if (user != null) {
                        File jobsFolder = user.getDirectoryJobs();
                        if (jobsFolder != null) {
                            String none = null;
                            String docId = this.currentDocId;
                            // Each job gets a new GUID as its attachment id.
                            String attachmentId = mbUtilis.createGuid();
                            mbClientJob job = user.createJob("UploadFile", mediaStorage, none, docId);
                            job.attachmentId = attachmentId;
                            // The job is stored as XML in the user's jobs folder, named from
                            // job.createDate.
                            job.saveToFile(new File(jobsFolder.getAbsolutePath()+"/"+job.createDate+".xml"));

                        }
                    }
                }
            }
        }

        /**
         * Decodes the full image through the content resolver, closing the stream even when
         * decoding throws, and returns null if the data cannot be decoded. A large image is then
         * scaled into a box of CAMERA_PICTURE_WIDTH by CAMERA_PICTURE_HEIGHT for landscape, with
         * the two swapped for portrait or square images. When the aspect ratios differ, the target
         * height becomes round(targetWidth / originalAspectRatio).
         */
        private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

            // Decode full image
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = false;

            Bitmap bitmap;
            // openInputStream throws FileNotFoundException for a Uri it cannot open; run catches
            // this for each picture.
            InputStream in = getContentResolver().openInputStream(selectedImage);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, o2);
            } finally {
                if (in != null) {
                    try { in.close(); } catch (IOException e) {}
                }
            }

            if (bitmap != null) {

                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int targetWidth = mbUtilis.CAMERA_PICTURE_WIDTH;
                int targetHeight = mbUtilis.CAMERA_PICTURE_HEIGHT;

                if (originalWidth > 0 && originalHeight > 0) {

                    // For example, a 3000x4000 portrait photo takes the else branch and gets
                    // targetWidth = CAMERA_PICTURE_HEIGHT and targetHeight = CAMERA_PICTURE_WIDTH.
                    if (originalWidth > originalHeight) {
                        targetWidth = mbUtilis.CAMERA_PICTURE_WIDTH;
                        targetHeight = mbUtilis.CAMERA_PICTURE_HEIGHT;
                    } else {
                        targetWidth = mbUtilis.CAMERA_PICTURE_HEIGHT;
                        targetHeight = mbUtilis.CAMERA_PICTURE_WIDTH;
                    }

                    // An image no wider than the target width is returned at its decoded size.
                    if (originalWidth > targetWidth) {

                        float originalAspectRatio = mbUtilis.getAspectRatio(originalWidth, originalHeight);
                        float targetAspectRatio = mbUtilis.getAspectRatio(targetWidth, targetHeight);

                        if (originalAspectRatio != targetAspectRatio) {

                            float inverseAspectRatio = 1 / originalAspectRatio;
                            targetHeight = Math.round(inverseAspectRatio * targetWidth);
                            float resizedAspectRatio = mbUtilis.getAspectRatio(targetWidth, targetHeight);
                        }

                        // This test always uses the landscape constants, even when the target box
                        // was swapped for a portrait image.
                        if (originalWidth > mbUtilis.CAMERA_PICTURE_WIDTH || originalHeight > mbUtilis.CAMERA_PICTURE_HEIGHT) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                        }
                    }
                }
            }

            return bitmap;
        }

    }

    /**
     * Same decode-and-downscale steps as ProcessImportedPictures.decodeUri, but it runs on the
     * activity and passes the opened stream straight to BitmapFactory.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode full image
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);

        if(bitmap != null) {

            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int targetWidth = mbUtilis.CAMERA_PICTURE_WIDTH;
            int targetHeight = mbUtilis.CAMERA_PICTURE_HEIGHT;

            if (originalWidth > 0 && originalHeight > 0) {

                if (originalWidth > originalHeight) {
                    targetWidth = mbUtilis.CAMERA_PICTURE_WIDTH;
                    targetHeight = mbUtilis.CAMERA_PICTURE_HEIGHT;
                } else {
                    targetWidth = mbUtilis.CAMERA_PICTURE_HEIGHT;
                    targetHeight = mbUtilis.CAMERA_PICTURE_WIDTH;
                }

                if (originalWidth > targetWidth) {

                    float originalAspectRatio = mbUtilis.getAspectRatio(originalWidth, originalHeight);
                    float targetAspectRatio = mbUtilis.getAspectRatio(targetWidth, targetHeight);

                    if (originalAspectRatio != targetAspectRatio) {

                        float inverseAspectRatio = 1 / originalAspectRatio;
                        targetHeight = Math.round(inverseAspectRatio * targetWidth);
                        float resizedAspectRatio = mbUtilis.getAspectRatio(targetWidth, targetHeight);
                    }

                    if(originalWidth > mbUtilis.CAMERA_PICTURE_WIDTH || originalHeight > mbUtilis.CAMERA_PICTURE_HEIGHT) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Saves one bitmap under a timestamped Kamerafoto name in the attachments directory and queues
     * an UploadFile job for it. It uses the same folder, user and jobs-folder checks as
     * ProcessImportedPictures.processPicture.
     */
    private void processImportedPictures(Bitmap bitmap) throws FileNotFoundException  {

        if(bitmap != null && this.attachmentsDirectory != null && (attachmentsDirectory.exists() || attachmentsDirectory.mkdirs())) {

            Date createDate = new Date();
            String filename = "Kamerafoto-" + mbUtilis.getCameraDateString(createDate) + ".jpg";

            File applicationRoot = new File(attachmentsDirectory.getAbsolutePath());
            File mediaStorage = new File(applicationRoot, filename);
            while (mediaStorage.exists() == true) {
                filename = mediaStorage.getName();
                filename = "Kamerafoto-" + mbUtilis.getCameraDateString(createDate) + "-1.jpg";
                mediaStorage = new File(applicationRoot, filename);
            }


            if (mbUtilis.saveBitmap(bitmap, mediaStorage)) {
                // Create job
                mbUserDataObject user = mbApp.user;
                if (user != null) {
                    File jobsFolder = user.getDirectoryJobs();
                    if (jobsFolder != null) {
                        String none = null;
                        String docId = currentDocId;
                        String attachmentId = mbUtilis.createGuid();
                        mbClientJob job = user.createJob("UploadFile", mediaStorage, none, docId);
                        job.attachmentId = attachmentId;
                        job.saveToFile(new File(jobsFolder.getAbsolutePath()+"/"+job.createDate+".xml"));

                    }
                }
            }
        }
    }
}
