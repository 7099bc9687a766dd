package alnevia.immo.office.objects;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

/**
 * A list of forms that can all be written into one directory.
 */
public class mbFormObjectList extends Vector<mbFormObject>{

	private String getClassName()
    {
    	String classname = "";
    	
    	try
    	{
    		classname = getClass().getSimpleName() + ".";
    	}
    	catch (Exception ex) {
    		mbApi.logException("mbFormObjectList.getClassName",ex);
    	}
    	
    	return classname;
    }
	
	/**
	 * Creates the directory first and then writes every form. It returns true only if the count of
	 * successful writes equals size(), so an empty list gives true and one failed form gives
	 * false. A null element throws, is logged, and the result is false.
	 */
	public boolean writeAll(File tempDir)
    {
		boolean write = false;
            
		try
        {
			if( tempDir != null )
			{
				mbUtilis.createDirectoryIfNotExists(tempDir);
				int ret = 0;
					
	            for( int i = 0; i < this.size(); i++ )
	            {
	            	if( this.get(i).write(tempDir) ){
	            	  ret++;
	            	}
	            }
	            if(ret == this.size()){
	            	write = true;
	            }
			}                
          }
          catch (Exception ex) {
          	mbApi.logException(getClassName() + "write",ex);
          }
          return write;
     }
}
