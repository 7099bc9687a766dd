/*
 * XML-mapped caption of a control, holding the text, orientation, width and style that
 * mbFormControl's caption getters read. It also has a helper that returns the runtime class name
 * plus a trailing dot for log tags, or an empty string if that lookup fails.
 */
package alnevia.immo.office.vcl;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Element;

@Element(name = "control")
public class mbFormControlCaption {

    @Element(required = false, data = false)
    public String text;

    @Element(required = false, data = false)
    public String orientation;

    @Element(required = false, data = false)
    public Integer width;

    @Element(required = false, data = false)
    public mbFormControlStyle style;


    private String getClassName() {

        String ret = "";

        try {

            ret = this.getClass().getSimpleName() + ".";

        } catch (Exception ex) {

            mbApi.logException("mbFormControlCaption.getClassName", ex);
        }

        return ret;
    }
}
