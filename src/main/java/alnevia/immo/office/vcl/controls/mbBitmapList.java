/*
 * Keeps a list of loaded bitmaps that works as a cache keyed by absolute file path. addBitmap
 * first looks the file up through getByFile and decodes and appends only when no entry matches, so
 * this method loads a path at most once.
 */
package alnevia.immo.office.vcl.controls;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

public class mbBitmapList extends Vector<mbBitmap> {
	
	private String getClassName() {
		String result = "";
		try {
			result = getClass().getSimpleName() + ".";
		} catch(Exception err) {
			mbApi.logException("mbImageList.getClassName", err);
		}
		return result;
	}


	public mbBitmap addBitmap(File fileToAdd) {
		mbBitmap result = null;
		try {
			result = getByFile(fileToAdd);
			if (result == null) {
				result = new mbBitmap();
				// Entries are appended only after a successful load; a missing or undecodable file
				// yields null and leaves the list unchanged.
				if (result.loadFromFile(fileToAdd)) {
					add(result);
				} else {
					result = null;
				}
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "addBitmap", err);
		}
		return result;
	}

	public mbBitmap getByFile(File fileToFind) {
		mbBitmap result = null;
		if (fileToFind != null) {
			try {
				// Linear scan returning the first match; null entries are skipped, and a null file
				// returns null without scanning.
				for(int i = 0; i < size(); i++) {
					mbBitmap bmp = get(i);
					if (bmp != null) {
						String filename = fileToFind.getAbsolutePath();
						if (mbUtilis.isEqual(bmp.getFilename(), filename)) {
							result = bmp;
							break;
						}
					}
				}
			} catch (Exception err) {
				mbApi.logException(getClassName() + "getByFile", err);
			}
		}
		return result;
	}

	
	public boolean exists(File file) {
		boolean result = false;
		try {
			result = getByFile(file) != null;
		} catch (Exception err) {
			mbApi.logException(getClassName() + "exists", err);
		}
		return result;
	}
	
	public String getNames() {
		StringBuilder result = new StringBuilder();
		try {
			for(int i = 0; i < size(); i++) {
				// Writes one path per line, each followed by a newline; a null element throws
				// here, the exception is logged, and the names gathered so far are returned.
				result.append(get(i).getFilename() + "\n");
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "getNames", err);
		}
		return result.toString();
	}
	
}
