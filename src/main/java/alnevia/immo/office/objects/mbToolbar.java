/*
 * Holds a toolbar as a Toolbar root element whose children are the mbFormControl buttons, with no
 * wrapper element. It is read from a file or an XML string and written to a file with the Simple
 * XML Persister. Loading returns null on empty input, a missing file or a parse error. Saving only
 * logs its errors.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.vcl.mbFormControl;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "Toolbar")
public class mbToolbar {

    /**
     * Inline list: each button is serialized directly under Toolbar. May be null after loading a
     * toolbar with no buttons.
     */
    @ElementList(data=false, inline=true, required=false)
    public Vector<mbFormControl> buttons;


    private String getClassName() {
        String className = "";
        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbToolbar.getClassName", ex);
        }
        return className;
    }

    /**
     * Logs the path first, then parses the file when it exists. The false argument turns off
     * strict mode, so elements and attributes with no matching field are ignored instead of
     * failing the read.
     */
    public static mbToolbar loadFromFile(String filePath) {
        mbToolbar res = null;
        
        try {
            mbApi.logMessage("mbToolbar.loadFromFile", filePath);
            
            if (mbUtilis.hasContent(filePath)) {
                File toolbarFile = new File(filePath);
                if (toolbarFile.exists()) {
                    mbToolbar tmp = new Persister().read(mbToolbar.class, toolbarFile, false);
                    if (tmp != null) {
                        res = tmp;
                    }
                }
            }  
        } catch (Exception ex) {
            mbApi.logException("mbToolbar.loadFromFile", ex);
        }
                
        return res;
    }

    /**
     * Writes this toolbar as XML to the path, replacing an existing file. An empty path writes
     * nothing. Errors are only logged, so the caller gets no result to check.
     */
    public void saveToFile(String filePath) {
        
        try {
            if (mbUtilis.hasContent(filePath)) {
                File toolbarFile = new File(filePath);
                new Persister().write(this, toolbarFile);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "saveToFile", e);
        }

    }
 
    
    
    
    /**
     * Parses the XML text in the same non-strict mode as loadFromFile and returns null for empty
     * text or on a parse error.
     */
    public static mbToolbar loadFromString(String xmlString) {
        mbToolbar res = null;
        
         try {
            if (mbUtilis.hasContent(xmlString)) {
                mbToolbar tmp =  new Persister().read(mbToolbar.class, xmlString, false);
                if (tmp != null) {
                    res = tmp;
                }
            }
        } catch (Exception ex) {
            mbApi.logException("mbToolbar.loadFromString", ex);
        }
        
        return res;
    }

}
