/*
 * Reads a gradient XML element into optional start and end color strings, left unparsed here.
 */
package alnevia.immo.office.vcl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "gradient")
public class mbFormControlGradient {
    @Attribute(required = false)
    public String startColor;
    @Attribute(required = false)
    public String endColor;
}
