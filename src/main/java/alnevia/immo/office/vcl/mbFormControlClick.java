/*
 * Holds an onClick XML element read by Simple XML: an event name plus up to three optional string
 * parameters, null when absent.
 */
package alnevia.immo.office.vcl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "onClick")
public class mbFormControlClick {
    @Attribute(required = false)
    public String event;

    @Attribute(required = false)
    public String param;

    @Attribute(required = false)
    public String secondParam;

    @Attribute(required = false)
    public String thirdParam;
}
