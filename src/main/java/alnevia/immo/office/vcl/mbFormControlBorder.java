/*
 * XML-mapped border of a control background with radius, color and size attributes. The two checks
 * accept radius and size only when set and within 0 to 20; for example, a size of 25 or -1 fails
 * isBorderSize.
 */
package alnevia.immo.office.vcl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "border")
public class mbFormControlBorder {

    @Attribute(required = false)
    public Integer radius;

    @Attribute(required = false)
    public String color;

    @Attribute(required = false)
    public Integer size;


    public boolean isRadius() {

        return ((this.radius != null) && (this.radius >-1) && (this.radius<=20));
    }

    public boolean isBorderSize() {

        return ((this.size != null) && (this.size >-1) && (this.size<=20));
    }
}
