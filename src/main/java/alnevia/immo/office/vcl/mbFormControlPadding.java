/*
 * Reads a padding XML element into four optional Integer sides; any side missing from the XML
 * stays null rather than zero.
 */
package alnevia.immo.office.vcl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "padding")
public class mbFormControlPadding {
    @Attribute(required = false)
	public Integer top;

    @Attribute(required = false)
    public Integer bottom;

    @Attribute(required = false)
    public Integer left;
    
    @Attribute(required = false)
    public Integer right;
}
