/*
 * Holds a register of attachment entries, which Simple XML writes as an "attachments" root with
 * inline "item" children. saveAttachmentRegister is the main path: it loads the stored register
 * with loadFromFile, merges an incoming list into it through update (which relies on getByFileId),
 * and writes the result back with saveToFile. The directory field is kept in memory only and is
 * created on disk when set. Most methods catch and log exceptions and return null, -1 or an empty
 * value instead of throwing.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persister;

@Root(name="attachments")
public class mbAttachmentInfoList {
	@Transient
	private File directory;
	
	@ElementList(inline = true, data = false, required = false)
	public Vector<mbAttachmentInfo> files;
	

	public mbAttachmentInfoList() {
		try {
			this.files = new Vector<mbAttachmentInfo>();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "constructor", e);
		}
	}
	
	public String getClassName() {
		String ret = "";
		try {
			ret = this.getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbAttachmentInfoList.getClassName", e);
		}
		return ret;
	}
	
	/**
	 * A null directory is ignored, and the previous one is kept.
	 */
	public void setDirectory(File directory) {
		try {
			if (directory != null) {
				this.directory = directory;
				mbUtilis.createDirectoryIfNotExists(directory);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setDirectory", e);
		}
	}
	
	public File getDirectory() {
		return this.directory;
	}
	
	/**
	 * Returns -1 only when files is null, so a caller testing size() > 0 treats that case like an
	 * empty list.
	 */
	public int size() {
		int ret = -1;
		try {
			if (this.files != null) {
				ret = this.files.size();
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "size", e);
		}
		return ret;
	}
	
	public mbAttachmentInfo get(int index) {
		mbAttachmentInfo ret = null;
		try {
			if (this.files != null) {
				ret = this.files.get(index);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "get", e);
		}
		return ret;
	}
	
	public void add(mbAttachmentInfo item) {
		try {
			if (this.files != null && item != null) {
				this.files.add(item);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "add", e);
		}
	}
	
	/**
	 * Applies each incoming entry in order and skips entries that lack a fileId, nodeId or action.
	 * Insert and Update remove the first entry with the same fileId and append the new one at the
	 * end, so a replaced entry moves: [A(id 1), B(id 2)] plus an Update for id 1 becomes [B, A'].
	 * Delete removes the first match and does nothing if there is none. The incoming objects
	 * themselves are stored in this list.
	 */
	public void update(mbAttachmentInfoList newList) {
		try {
			if (this.files != null && newList != null && newList.files != null) {
				for (int i = 0; i < newList.files.size(); i++) {
					mbAttachmentInfo info = newList.files.get(i);
					if (mbUtilis.hasContent(info.fileId) && mbUtilis.hasContent(info.nodeId) && mbUtilis.hasContent(info.action)) {
						// Insert or Update
						if (mbUtilis.isEqual(info.action, "Insert") || mbUtilis.isEqual(info.action, "Update")) {
							mbAttachmentInfo previous = this.getByFileId(info.fileId);
							if (previous != null) {
								this.files.remove(previous);
								this.files.add(info);
							}
							else {
								this.files.add(info);
							}
						}
						// Delete
						if (mbUtilis.isEqual(info.action, "Delete")) {
							mbAttachmentInfo previous = this.getByFileId(info.fileId);
							if (previous != null) {
								this.files.remove(previous);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "update", e);
		}
	}

	/**
	 * Does a linear search and returns the first entry whose fileId equals the argument, or null
	 * for empty input or no match.
	 */
	public mbAttachmentInfo getByFileId(String fileId) {
		mbAttachmentInfo ret = null;
		try {
			if (this.files != null && mbUtilis.hasContent(fileId)) {
				for (int i = 0; i < this.files.size(); i++) {
					mbAttachmentInfo info = this.files.get(i);
					if (mbUtilis.isEqual(fileId, info.fileId)) {
						ret = info;
						break;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "getByFileId", e);
		}
		return ret;
	}
	
	/**
	 * Compares node ids ignoring case, so "ABC" and "abc" collect the same entries.
	 */
	public Vector<mbAttachmentInfo> getItemsForNodeId(String nodeId) {
		Vector<mbAttachmentInfo> ret = new Vector<mbAttachmentInfo>();
		for (mbAttachmentInfo info : this.files) {
			if (info.nodeId.
					equalsIgnoreCase(nodeId)) {
				ret.add(info);
			}
		}
		return ret;
	}
	
	/**
	 * Joins the parent folder of filePath with each entry's filename and compares the result to
	 * filePath as text. For example, "/data/n1/report.pdf" matches an entry named "report.pdf"
	 * whatever that entry's nodeId is.
	 */
	public mbAttachmentInfo findByAbsoluteFilePath(String filePath) {
		mbAttachmentInfo ret = null;
		try {
			if (this.files != null && mbUtilis.hasContent(filePath)) {
				for (int i = 0; i < this.files.size(); i++) {
					File root = new File(filePath);
					String folder = root.getParent();
					mbAttachmentInfo info = this.files.get(i);
					File file = new File(folder, info.filename);					
					if (mbUtilis.isEqual(filePath, file.getAbsolutePath())) {
						ret = info;
						break;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "getByFileId", e);
		}
		return ret;
	}

	/**
	 * Each entry's block already ends in a newline, so the extra one leaves a blank line between
	 * entries.
	 */
	public String getAttributes() {
		String ret = "";
		try {
			if (this.files != null) {
				StringBuilder builder = new StringBuilder();
				
				for (int i = 0; i < this.files.size(); i++) {
					mbAttachmentInfo info = this.files.get(i);
					String attributes = info.getAttributes();
					if (mbUtilis.hasContent(attributes)) {
						builder.append(attributes);
						builder.append("\n");
					}
				}
				
				ret = builder.toString();
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "getAttributes", e);
		}
		return ret;
	}
	
	public void saveToFile(File file) {
		try {
			if (file != null) {
				Persister persister = new Persister();
				persister.write(this, file);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "saveToFile", e);
		}
	}
	
	/**
	 * Returns null when the file is null, absent or unreadable. Reading is non-strict, so XML
	 * content without a matching field does not cause a failure. A successful load logs the
	 * elapsed time.
	 */
	public static mbAttachmentInfoList loadFromFile(File file) {
		mbAttachmentInfoList ret = null;
		if (file != null) {
			try {
				if (file.exists()) {
					mbTickCount tickCount = new mbTickCount();
					Persister persister = new Persister();
					ret = persister.read(mbAttachmentInfoList.class, file, false);
					if (ret == null) {
						mbApi.logMessage("mbAttachmentInfoList.loadFromFile", "XML not validate." + file.getName());
					}
					else {
						String message = "File: " + file.getName() + "\n" + tickCount.getTime();
						mbApi.logMessage("mbAttachmentInfoList.loadFromFile", message);
					}
				}
			}
			catch (Exception e) {
				mbApi.logException("mbAttachmentInfoList.loadFromFile", e);
			}
		}
		return ret;
	}
	
	/**
	 * A null registerFile, or a null or empty newList, yields a new empty list and writes nothing.
	 * Otherwise a readable stored register is merged with newList and saved; if none can be read,
	 * newList alone is written as the register. Any exception also yields an empty list.
	 */
	public static mbAttachmentInfoList saveAttachmentRegister(File registerFile, mbAttachmentInfoList newList) {
		mbAttachmentInfoList ret = new mbAttachmentInfoList();
		try {
			// Attachments
			if (registerFile != null && newList != null) {
				if (newList.size() > 0) {
					ret = newList;
					
					// register 
					mbAttachmentInfoList oldList = mbAttachmentInfoList.loadFromFile(registerFile);
					if (oldList != null) {
						oldList.update(newList);
						oldList.saveToFile(registerFile);
						ret = oldList;
					}
					else {
						newList.saveToFile(registerFile);
						ret = newList;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException("mbAttachmentInfoList.saveAttachmentRegister", e);
			ret = new mbAttachmentInfoList();
		}
		return ret;
	}
}
