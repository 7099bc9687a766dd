/*
 * Form definition mapped to and from XML by the Simple XML framework. The annotated fields hold
 * the form's attributes, header page, pages, highlighters and data. size and modifiedDate are
 * transient and are set from the file by mbFormCache.addForm. loadFromFile reads a form from disk
 * and fills in a default theme, and saveToFile writes the object back. Both methods catch and log
 * every exception, so callers get null or a skipped write instead of an error.
 */
package alnevia.immo.office.vcl;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbHighlighter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persister;

@Root(name = "form")
public class mbForm {

    @Attribute(required = false)
    public String name;

    @Attribute(required = false)
    public String description;

    @Attribute(required = false)
    public String createDate;

    @Attribute(required = false)
    public String version;

    /**
     * A Boolean wrapper, so a missing cache attribute stays null instead of becoming false.
     */
    @Attribute(required = false)
    public Boolean cache;

    @Attribute(required = false)
    public String supportedDevices;

    @Attribute(required = false)
    public String guid;

    @Attribute(required = false)
    public String theme;

    @Element(required = false, data = false, name = "header")
    public mbFormPage header;

    @ElementList(required = false, data = false)
    public Vector<mbFormPage> pages;

    @ElementList(required = false, inline = false, data = false)
    public ArrayList<mbHighlighter> highlighters;

    @Element(required = false, data = false)
    public mbFormData data;

    /**
     * Transient fields are neither read from nor written to the XML; they carry the source file's
     * length and last-modified time.
     */
    @Transient
    public Long size;

    @Transient
    public long modifiedDate;

    /**
     * Builds the log-tag prefix from the runtime simple class name plus a dot, or returns an empty
     * string if that lookup throws.
     */
    private String getClassName() {

        String ret = "";

        try {

            ret = this.getClass().getSimpleName() + ".";

        } catch (Exception ex) {

            mbApi.logException("mbForm.getClassName", ex);
        }

        return ret;
    }

    public void saveToFile(final String filename) {

        try {

            // A null or empty filename skips the write without any log entry.
            if (mbUtilis.hasContent(filename)) {

                File result = new File(filename);
                Persister serializer = new Persister();
                serializer.write(this, result);
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "saveToFile", ex);
        }
    }


    /**
     * Returns null when the file is null or missing, or when parsing throws. On success, a form
     * without a theme gets "native", and the elapsed load time from mbTickCount is logged.
     */
    public static mbForm loadFromFile(final File file) {

        mbForm ret = null;

        try {

            if(file != null) {

                if(file.exists()) {

                    mbTickCount tick = new mbTickCount();
                    Persister serializer = new Persister();
                    // Passing false turns off strict mode, so XML elements and attributes without
                    // a matching field are ignored instead of failing the read.
                    ret = serializer.read(mbForm.class, file, false);


                    if(ret != null) {

                        // Only a missing theme is defaulted; an empty theme string read from the
                        // XML is kept.
                        if(ret.theme == null) {

                            ret.theme = "native";
                        }

                        mbApi.logMessage("mbForm.loadFromFile", "File: " + file.getName() + "\n" + tick.getTime());

                    } else {

                        mbApi.logMessage("mbForm.loadFromFile::validate", "XML not validate." + file.getName());
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException("mbForm.loadFromFile", ex);
        }

        return ret;
    }
}
