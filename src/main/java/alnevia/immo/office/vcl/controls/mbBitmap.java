/*
 * Loads an image file into an ARGB_8888 bitmap and shrinks very large images. It keeps the file's
 * absolute path and byte length, so callers such as mbBitmapList can match entries by path.
 * getDrawable wraps the loaded bitmap after marking it with the default density.
 */
package alnevia.immo.office.vcl.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import java.io.File;

import alnevia.immo.office.api.mbApi;

public class mbBitmap {
	private String filename = "";
	private Bitmap bitmap;
	/**
	 * Byte length of the source file, not of the decoded bitmap; stays -1 until a load succeeds.
	 */
	private long size = -1;
	
	public mbBitmap() {} 
	
	private String getClassName() {
		String result = "";
		try {
			result = getClass().getSimpleName() + ".";
		} catch(Exception err) {
			mbApi.logException("mbBitmap.getClassName", err);
		}
		return result;
	}
	
	public boolean loadFromFile(File file) {
		boolean result = false;
		try {
			if (file != null) {
				if (file.exists()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// The field is assigned before the null check, so a failed decode clears any
					// earlier bitmap while filename and size keep their old values.
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					if (bitmap != null) {
						int height = bitmap.getHeight(), width = bitmap.getWidth(); 
						// Scaling happens only when both sides exceed 2000; the width becomes 2000
						// and the height keeps the ratio, e.g. width 4000 and height 3000 give x =
						// 0.5 and 2000 by 1500, while width 3000 and height 1500 stay as decoded.
						if ( height > 2000 && width > 2000 ) {
						    // Calculate ratio
						    float x = 2000 / (float) width;
						    // Calculate new size
						    int newheight = Math.round(height * x);
						    int newwidth = Math.round(width * x);
						    // Scale bitmap
						    bitmap = Bitmap.createScaledBitmap(bitmap, newwidth, newheight, true);
						}
						size = file.length();
						filename = file.getAbsolutePath();
						result = true;
					}
				}
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "loadFromFile", err);
		} 
		return result;
	}

	public String getFilename() 		{ return filename; }
	public Bitmap getBitmap() 			{ return bitmap; }
	
	public BitmapDrawable getDrawable() {
		BitmapDrawable result = null;
		try {
			if (bitmap != null) {
				// The density is set on the held bitmap itself, so it also applies to what
				// getBitmap returns.
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				result = new BitmapDrawable(bitmap);
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "getDrawable", err);
		}
		return result;
	}

	public long getSize() {
		return size;
	} 
	
}
