/*
 * Starts the system camera so that it saves a photo into a preset file, and later judges the
 * outcome by that file. Callers set the context and target file, then call execute. execute
 * exposes the file through a FileProvider with authority "<package>.provider" and starts the
 * capture activity for a result from the active activity. onGetCameraResult then checks the file's
 * size, and finished drops the file reference.
 */
package alnevia.immo.office.vcl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;

public class mbDialogCamera {

	private File picture = null;
	private Uri pictureUri; // file url to store image
	private Context context;
	/**
	 * Request code passed to startActivityForResult. Result handling has to match against this
	 * value to recognize the camera's return.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 5927;
	public String formId;

	public mbDialogCamera() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbDialogCamera.getClassName", e);
		}
		return result;
	}

	public void setFilename(File filename) {
		try {
			this.picture = filename;
			if (this.picture != null) {
				// Creates the parent directory up front so the file can be created there before
				// the camera starts.
				mbUtilis.createDirectoryIfNotExists(this.picture.getParentFile());
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "setFilename", e);
		}
	}

	public void execute() {
		try {
			if (mbApi.hasCamera()) {
				if(this.picture != null) {
					// setContext must be called before execute: a null context throws here, and
					// the exception is only logged.
					Context applicationContext = this.context.getApplicationContext();
					this.pictureUri = FileProvider.getUriForFile(this.context, applicationContext.getPackageName() + ".provider", this.picture);
					// The target is made to exist and be empty before launching. An existing file
					// is deleted and recreated, so a file still empty afterwards means the camera
					// wrote nothing.
					if (!this.picture.exists()) {
						if (this.picture.createNewFile()) {
							mbApi.logMessage("Create Camera File", "" + this.picture.getAbsolutePath());
						}
					} else {
						this.picture.delete();
						this.picture.createNewFile();
					}
					mbApi.logMessage(this.getClassName() + "callCamera", "File: " + this.picture.getAbsolutePath());
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.pictureUri);
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					Activity activeView = mbApp.getActiveView();
					// With no active activity, nothing is launched, even though the empty file has
					// already been created.
					if (activeView != null) {
						activeView.startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					}
				}
				else {
					mbApi.showHintMessage("Kamera: Kein Dateiname definiert!");
				}
			} else {
				mbApi.messageBox(mbApp.getApplicationName(), "Ihr Gerät besitzt leider keine Kamera.");
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "callCamera", e);
		}
	}

	/**
	 * requestCode and resultCode are not checked; the decision rests on the file alone. Zero
	 * length deletes the file and returns false, a non-empty file returns true, and a missing file
	 * returns false without any message.
	 */
	public boolean onGetCameraResult(int requestCode, int resultCode) {
		boolean result = false;
		try {
			if (this.picture != null) {
				File pic = new File(this.picture.getAbsolutePath());
				if (pic.exists()) {
					if (pic.length() == 0) {
						mbApi.showHintMessage("Bild verworfen");
						pic.delete();
					} else {
						result = true;
						mbApi.showHintMessage("Bild erstellt");
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "onGetCameraResult", e);
		}
		return result;
	}

	public void finished() {
		try {
			// Only the reference is dropped; the photo on disk stays. getPicture returns null
			// afterwards.
			this.picture = null;
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "finished", e);
		}
	}

	public File getPicture() {
		return this.picture;
	}

}
