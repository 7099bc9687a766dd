/*
 * Reads an onChange XML element into an event name and up to two optional string parameters, null
 * when absent.
 */
package alnevia.immo.office.vcl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "onChange")
public class mbFormControlOnChange {
    @Attribute(required = false)
    public String event;

    @Attribute(required = false)
    public String param;

    @Attribute(required = false)
    public String secondParam;
}
