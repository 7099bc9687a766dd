/*
 * Describes one client job as an XML "job" element: the command is an attribute, and the other
 * fields, including a nested mbFormValueList, are child elements. Callers fill a job through the
 * setters and createDate, then persist it with saveToFile. loadFromFile reads it back. Each method
 * with a body catches and logs its own exceptions instead of throwing.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.vcl.mbFormValueList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "job")
public class mbClientJob {
	/**
	 * These three constants hold command names, but setCommand stores any non-empty string, not
	 * only these.
	 */
	public final static String JOB_UPLOAD_FILE = "UploadFile";
	public final static String JOB_RENAME_FILE = "RenameFile";
	public final static String JOB_SEND_FORM_VALUES = "SendFormValues";
	
	@Attribute(required = false)
	public String command;
	
	@Element(required = false, data=false)
	public String comment;

	@Element(required = false, data=false)
	public String createDate;
	
	@Element(required = false, data=false)
	public String attachmentId;
	
	@Element(required = false, data=false)
	public String userTokenId;
	
	@Element(required = false, data=false)
	public String file;
	
	@Element(required = false, data=false)
	public String secondFile;
	
	@Element(required = false, data=false)
	public String newValue;

	@Element(required = false, data=false)
	public String fileId;
	
	@Element(required = false, data=false)
	public String docId;
	
	@Element(required = false, data=false)
	public String formId;
	
	@Element(required = false, data=false)
	public String appId;
	
	@Element(required = false, data=false)
	public mbFormValueList formValues;
	
	public mbClientJob() {
		
	}
	
	/**
	 * Supplies the "mbClientJob." prefix used in the log tags below.
	 */
	private String getClassName() {
		String ret = "";
		try {
			ret = this.getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbClientJob.getClassName", e);
		}
		return ret;
	}
	
	/**
	 * As in the other string setters, null or empty input leaves the current value unchanged.
	 */
	public void setCommand(String command) {
		try {
			if (mbUtilis.hasContent(command)) {
				this.command = command;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setCommand", e);
		}
	}
	
	/**
	 * Unlike the string setters, this one also stores null, which clears the form values.
	 */
	public void setFormValues(mbFormValueList values) {
		try {
			this.formValues = values;
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setFormValues", e);
		}
	}
	
	/**
	 * Stores the absolute path as text, so a relative File is resolved against the working
	 * directory at the time of the call.
	 */
	public void setFile(File file) {
		try {
			if (file != null) {
				this.file = file.getAbsolutePath();
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setFile", e);
		}
	}
	
	public void setSecondFile(String file) {
		try {
			if (mbUtilis.hasContent(file)) {
				this.secondFile = file;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setSecondFile", e);
		}
	}
	
	public void setComment(String comment) {
		try {
			if (mbUtilis.hasContent(comment)) {
				this.comment = comment;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setComment", e);
		}
	}
	
	public void setDocumentId(String documentId) {
		try {
			if (mbUtilis.hasContent(documentId)) {
				this.docId = documentId;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setDocumentId", e);
		}
	}
	
	public void setFormId(String formId) {
		try {
			if (mbUtilis.hasContent(formId)) {
				this.formId = formId;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setFormId", e);
		}
	}
	
	public void setApplicationId(String appId) {
		try {
			if (mbUtilis.hasContent(appId)) {
				this.appId = appId;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setApplicationId", e);
		}
	}
	
	public void setUserTokenId(String tokenId) {
		try {
			if (mbUtilis.hasContent(tokenId)) {
				this.userTokenId = tokenId;
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "setUserTokenId", e);
		}
	}
	
	/**
	 * Stamps the job with the current time, formatted by mbUtilis.getFolderDateString.
	 */
	public void createDate() {
		try {
			this.createDate = mbUtilis.getFolderDateString(new Date());
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "createDate", e);
		}
	}


	/**
	 * Returns null when the file is null, absent or cannot be parsed. Parsing is non-strict.
	 */
	public static mbClientJob loadFromFile(File file) {
		mbClientJob ret = null;
		try {
			if (file != null) {
				if (file.exists() == true) {
					Persister persister = new Persister();
					ret = persister.read(mbClientJob.class, file, false);
				}
			}
		}
		catch (Exception e) {
			mbApi.logException("mbClientJob.loadFromFile", e);
		}	
		return ret;
	}
	
	/**
	 * Returns true only when the write finished without an exception and the file exists
	 * afterwards. A null file returns false.
	 */
	public boolean saveToFile(File file) {
		boolean ret = false;
		try {
			if (file != null) {
				mbApi.logMessage(this.getClassName() + "saveToFile", file.getAbsolutePath());
				
				Persister persister = new Persister();
				persister.write(this, file);
				
				if (file.exists() == true) {
					ret = true;
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "saveToFile", e);
		}
		return ret;		
	}

}
