/*
 * An app update notice, a title and a message text, saved to and loaded from an AppUpdate XML file
 * with the Simple XML Persister. Saving reports success as a boolean; loading is static and
 * returns null for an empty path, a missing file or a read error.
 */
package alnevia.immo.office.objects;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "AppUpdate")
public class mbAppUpdate
{
    /**
     * Both elements are required: reading a file that lacks either one fails, and writing while
     * either is still null fails too, so saveToFile then returns false.
     */
    @Element
    public String messageTitle = null;

    @Element
    public String messageText = null;

    public mbAppUpdate()
    {
    }


    public void mbUpdate()
    {

    }

    private String getClassName()
    {
        String sReturn = "";
        try
        {
            sReturn = this.getClass().getSimpleName() + ".";
        }
        catch( Exception e )
        {
            mbApi.logException( "mbAppUpdate.getClassName", e );
        }
        return sReturn;
    }

    public boolean saveToFile( File file )
    {
        boolean bReturn = false;
        try
        {
            if( file != null )
            {
                Persister persister = new Persister();
                persister.write( this, file );
                // Reached only after the write completed without an exception.
                bReturn = true;
            }
        }
        catch( Exception e )
        {
            mbApi.logException( getClassName() + "saveToFile", e );
        }
        return bReturn;
    }

    public static mbAppUpdate loadFromFile( String filePath )
    {
        mbAppUpdate mbAppUpdate = null;
        try
        {
            if( mbUtilis.hasContent( filePath ) )
            {
                File file = new File( filePath );
                if( file.exists() )
                {
                    Persister persister = new Persister();
                    // Non-strict read, so unknown elements in the file are ignored.
                    mbAppUpdate = persister.read( mbAppUpdate.class, file, false );
                }
            }
        }
        catch( Exception e )
        {
            mbApi.logException( "mbAppUpdate.loadFromFile", e );
        }
        return mbAppUpdate;
    }
}
