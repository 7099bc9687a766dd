/*
 * Creates missing thumbnails for a list of image files on a background daemon thread, then
 * refreshes a gallery view. Callers set the files and the gallery first and then call start. run
 * checks each file and, after the loop, posts gallery.update to the main looper, because Android
 * views must be changed on the UI thread.
 */
package alnevia.immo.office.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import alnevia.immo.office.objects.mbFileList;
import alnevia.immo.office.vcl.controls.mbGallery;

public class mbThumbnailBackgroundCreator implements Runnable {
	private Thread thread;

	private mbFileList list;
	private mbGallery gallery;

	public String getClassName() {
		String sRet = "";

		try {
			sRet = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbThumbnailBackgroundCreator.getClassName", e);
		}

		return sRet;
	}

	public void start() {
		try {

			thread = new Thread(this);
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.setDaemon(true);
			thread.start();

		} catch (Exception e) {
			mbApi.logException(getClassName() + "start", e);
		}

	}

	@Override
	public void run() {
		try {

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					File file = list.get(i);
					// Each thumbnail lives in a thumbnails subfolder next to its source, e.g.
					// /a/b.jpg maps to /a/thumbnails/b.jpg, and thumbnails that already exist are
					// skipped.
					File thumbnailFile = new File(file.getParent()
							+ "/thumbnails/" + file.getName());
					if (!thumbnailFile.exists()) {
						if (mbUtilis.createThumbnail(file, thumbnailFile)) {
							mbApi.logMessage(getClassName() + "run", "Thumbnail created: "
									+ thumbnailFile.getAbsolutePath());
						}
					}
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						gallery.update();
					}
				});
			}

		} catch (Exception e) {
			mbApi.logException(getClassName() + "run", e);
		}

	}

	public void setFiles(mbFileList files) {
		// A null argument is ignored, so an earlier list stays in place.
		if (files != null) {
			this.list = files;
		}
	}

	public void setGalleryView(mbGallery gallery) {
		if (gallery != null) {
			this.gallery = gallery;
		}
	}

}
