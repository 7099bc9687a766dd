/*
 * A list of files with lookups that return null instead of throwing, and filters that return new
 * lists of images or PDFs chosen by file extension. The filters and lookups read the list without
 * changing it, and each catches and logs its own exceptions.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

public class mbFileList extends ArrayList<File>{

    /**
     * Returns the simple class name plus a dot, which is used as the prefix for log tags.
     */
    private String getClassName()
    {
    	String classname = "";
    	
    	try
    	{
    		classname = getClass().getSimpleName() + ".";
    	}
    	catch (Exception ex) {
    		mbApi.logException("mbFileList.getClassName",ex);
    	}

        return classname;
    }
	
	/**
	 * Returns null for a negative index or one at or beyond size(), instead of throwing
	 * IndexOutOfBoundsException.
	 */
	public File getFileAtIndex(int index)
	{
		File file = null;
		
		try
		{
			if( index > -1 )
			{
				if( index < this.size() )
				{
					file = this.get(index);
				}
			}
		}
		catch(Exception ex)
		{
			mbApi.logException(getClassName() + "get",ex);
		}
		return file;
	}
	
	/**
	 * Compares the given name against File.getName(), which is the last path segment only, and
	 * returns the first match. Null entries are skipped. An empty name or no match gives null.
	 */
	public File getByName(String filename)
	{
		File file = null;
		
		try
		{
			if( mbUtilis.hasContent(filename) )
			{
			     for( int i = 0; i < this.size(); i++ )
                 {
                    File candidate = this.get(i);
                    if (candidate != null)
                    {
                        if( mbUtilis.isEqual(filename,candidate.getName())){
                            return candidate;
                        }
                    }
                }
			}
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "getByName",ex);
		}
		return file;
	}
	
	/**
	 * Builds a new list; the original is left as it is. The extension is compared with its leading
	 * dot, for example ".jpg". Entries that have no extension are skipped.
	 */
	public mbFileList getImages()
	{
		mbFileList mbImages = new mbFileList();
		
		try
		{
            for( int i = 0; i < this.size(); i++ )
            {
                File file = this.get(i);

                String fileExtension = mbUtilis.getFileExtension(file);
                if (mbUtilis.hasContent(fileExtension))
                {
	                if( mbUtilis.isEqual(".jpg",fileExtension) || mbUtilis.isEqual(".png",fileExtension) || mbUtilis.isEqual(".gif",fileExtension)) 
	                {
	                	mbImages.add(file);
	                }
                }
            }
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "getImages",ex);
		}
		return mbImages;
	}
	
	/**
	 * Works like getImages, but keeps only entries whose extension equals ".pdf".
	 */
	public mbFileList getPDFs()
	{
		mbFileList mbFiles = new mbFileList();
		
		try
		{
            for( int i = 0; i < this.size(); i++ )
            {
                File file = this.get(i);

                String fileExtension = mbUtilis.getFileExtension(file);
                if (mbUtilis.hasContent(fileExtension))
                {
	                if( mbUtilis.isEqual(".pdf",fileExtension)) 
	                {
	                	mbFiles.add(file);
	                }
                }
            }
		}
		catch (Exception ex) {
			mbApi.logException(getClassName() + "getPDFs",ex);
		}
		return mbFiles;
	}
	
	/**
	 * Writes one absolute path per line. A null entry throws, and the method then returns an empty
	 * string instead of the lines built so far.
	 */
	public String getAttributes()
	{
		String attributes = "";
		
		try
        {
	        StringBuilder sbAttributes = new StringBuilder();
	        
	        for(int i=0;i<this.size();i++)
	        {
	        	sbAttributes.append(this.get(i).getAbsolutePath()+"\n");
	        }

	        attributes = sbAttributes.toString();
        }
        catch (Exception ex) {
        	mbApi.logException(getClassName() + "getAttributes",ex);
        }
        return attributes;
	}
}
