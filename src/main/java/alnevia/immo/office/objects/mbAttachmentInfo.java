/*
 * Describes one attachment as an XML "item" element. Simple XML reads and writes its action, node,
 * id and name attributes, while applicationId, filesize and file are marked transient and stay in
 * memory only. getFile maps the entry to a file under a debug folder. isAttachmentFileMissing
 * checks a File already placed in the file field against the expected size. Every method catches
 * its own exceptions, logs them through mbApi and returns its default value.
 */
package alnevia.immo.office.objects;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "item")
public class mbAttachmentInfo {
	@Transient
	public String applicationId;

	@Attribute(name = "action", required = false)
	public String action; // Insert, Update, Delete

	@Attribute(name = "node", required = false)
	public String nodeId;

	@Attribute(name = "id", required = false)
	public String fileId;

	@Attribute(name = "name", required = false)
	public String filename;
	
	@Transient
	public Long filesize;
	
	@Transient
	public File file;

	public mbAttachmentInfo() {
		
	}

	public String getClassName() {
		String ret = "";
		try {
			ret = this.getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbAttachmentInfo.getClassName", e);
		}
		return ret;
	}

	public String getAttributes() {
		String ret = "";
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("Action: " + this.action + "\n");
			builder.append("ApplicationId: " + this.applicationId + "\n");
			builder.append("NodeId: " + this.nodeId + "\n");
			builder.append("FileId: " + this.fileId + "\n");
			builder.append("Filename: " + this.filename + "\n");
			
			if (this.filesize != null) {
				builder.append("Filesize: " + mbUtilis.formatInteger(this.filesize) + "\n");
			}
			else {
				builder.append("Filesize: null\n");
			}
			
			ret = builder.toString();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "getAttributes", e);
		}
		return ret;
	}

	/**
	 * Returns debugFolder/<nodeId in lower case>/<filename>, or null when the folder, nodeId or
	 * filename is missing, or when the canonical path of the result falls outside the folder's
	 * canonical path.
	 */
	public File getFile(File debugFolder) {
		File ret = null;
		try {
			if (debugFolder != null) {
				if (mbUtilis.hasContent(this.nodeId) && mbUtilis.hasContent(this.filename)) {
					File candidate = new File(debugFolder.getAbsolutePath() + "/" + this.nodeId.toLowerCase() + "/" + this.filename);
					String basePath = debugFolder.getCanonicalPath();
					// Adding the separator stops a sibling such as "/data/debug2/x" from passing
					// the prefix test for "/data/debug".
					if (!basePath.endsWith(File.separator)) {
						basePath = basePath + File.separator;
					}
					if (candidate.getCanonicalPath().startsWith(basePath)) {
						ret = candidate;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "getFile", e);
		}
		return ret;
	}

	/**
	 * Returns false when no File is set. Otherwise it returns true if the file is absent, empty,
	 * or differs from filesize; for example, filesize 1024 against a length of 1000 gives true.
	 * With filesize null, only existence and a non-zero length are checked.
	 */
	public boolean isAttachmentFileMissing() {
		boolean ret = false;
		try {
			if (this.file != null) {
				if (this.file.exists() == false) {
					ret = true;
				}
				else if (this.file.length() == 0) {
					ret = true;
				}
				else if (this.filesize != null) {
					if (this.file.length() != this.filesize) {
						ret = true;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "isAttachmentFileMissing", e);
		}
		return ret;
	}
	
	

}
