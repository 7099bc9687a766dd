/*
 * XML-mapped background of a control: color and image attributes plus optional border and gradient
 * elements. isGradient reports whether a gradient is usable, which requires both its start and end
 * colours to pass mbUtilis.isHtmlColor. An exception during the check is logged and read as false.
 */
package alnevia.immo.office.vcl;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "background")
public class mbFormControlBackground {

    @Attribute(required = false)
    public String color;

    @Attribute(required = false)
    public String image;

    @Element(required = false, data = false)
    public mbFormControlBorder border;

    @Element(required = false, data = false)
    public mbFormControlGradient gradient;

    public boolean isGradient() {

        boolean ret = false;

        try {

            if(this.gradient != null) {

                // A gradient with only one valid colour is treated as no gradient at all.
                if(mbUtilis.isHtmlColor(this.gradient.startColor) &&
                   mbUtilis.isHtmlColor(this.gradient.endColor)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException("mbFormControlBackground.isGradient", ex);
        }

        return ret;
    }
}
