/*
 * A form record holding an id, its XML text and some flags. write and delete work on the same
 * file, tempDir/<lowercased id>.xml, so a form written with one id can later be removed with the
 * same id.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

public class mbFormObject {
	
	public String formId;
	public String formXml;
	public String formName;
	public boolean enable;
	public String action;
	public Date timetoLife;
	
	private String getClassName()
    {
    	String classname = "";
    	
    	try
    	{
    		classname = getClass().getSimpleName() + ".";
    	}
    	catch (Exception ex) {
    		mbApi.logException("mbFormObject.getClassName",ex);
    	}
    	
    	return classname;
    }
	
	public String getAttributes()
    {
        String sAttributes = "";

        try
        {
        	sAttributes += "Action: " + action;
        	sAttributes += "Enable: " + enable;
        	sAttributes += "Form-ID: " + formId;
        	sAttributes += "Form-Name: " + formName;
        }
        catch (Exception ex) {
        	mbApi.logException(getClassName() + "getAttributes",ex);
        }
        return sAttributes;
    }
	
	/**
	 * Returns true only when the id is non-empty, tempDir is non-null, the XML text is non-empty
	 * and saveToFile reports success. When the XML is empty, no file is created and the result is
	 * false.
	 */
	public boolean write(File tempDir)
	{
		boolean written = false;
		
		try
		{
			if( mbUtilis.hasContent(formId) ) 
			{
				if( tempDir != null ) 
				{					
					String sFormId = this.formId.toLowerCase();			
					File file = new File( tempDir.getAbsolutePath() + "/" + sFormId + ".xml" );
					
					if( mbUtilis.hasContent(formXml) ) 
					{
						mbStringList stringList = new mbStringList();
						stringList.add(this.formXml);
						written = stringList.saveToFile(file.getAbsolutePath());												
					}														
				}
			}
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "write",ex);
		}
		return written;
	}
	
	/**
	 * Returns true when the file does not exist, so deleting a form twice still succeeds. When the
	 * file exists, the result is the outcome of File.delete(). A success message is logged only
	 * when an existing file was removed.
	 */
	public boolean delete(File tempDir)
	{
		boolean deleted = false;
		
		try
		{			
			if( mbUtilis.hasContent(formId) ) 
			{				
				if( tempDir != null ) 
				{				
					File file = new File( tempDir.getAbsolutePath() + "/" + formId.toLowerCase() + ".xml" );
					
					if( file.exists() )
					{
						deleted = file.delete();
						if( deleted )
						{
							mbApi.logMessage(getClassName() + "delete","Form deleted: " + file.getName());
						}
					}
					else
					{
						deleted = true;
					}
				}
			}
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "write",ex);
		}
		return deleted;
	}
}
