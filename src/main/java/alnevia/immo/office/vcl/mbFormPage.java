/*
 * Describes one page element read by Simple XML: optional id, type, visibility, position, caption
 * and background attributes, plus a list of controls. visible is kept as a String, not a Boolean.
 * The constructor starts controls as an empty Vector, so a page built in code never holds a null
 * list.
 */
package alnevia.immo.office.vcl;

import java.util.Vector;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="page")
public class mbFormPage {
    @Attribute(required = false)
    public String id;

    @Attribute(required = false)
    public String type;

    @Attribute(required = false)
    public String visible;

    @Attribute(required = false)
    public Integer position;

    @Attribute(required = false)
    public String caption;
   
    @Attribute(required = false)
    public String background;

    /**
     * Since inline is not set, the controls are read from a wrapping controls element, unlike the
     * inline lists in mbFormData.
     */
    @ElementList(data=false, required = false)
    public Vector<mbFormControl> controls;

    //Konstanten
    public static final String PAGE_STYLE_DEFAULT = "defaultStyle";
    public static final String PAGE_STYLE_PAPER = "paperStyle";
    public static final String PAGE_STYLE_PAPER_SOFT = "paperStyleSoft";

    public mbFormPage() {
        try {
            controls = new Vector<mbFormControl>();
        } catch (Exception e) {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }

    private String getClassName() {
        String className = "";

        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbFormPage.getClassName", e);
        }

        return className;
    }
}
