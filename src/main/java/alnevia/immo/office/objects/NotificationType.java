/*
 * One notification type read from XML: name and caption come from attributes and the activated
 * flag from a child element, all optional.
 */
package alnevia.immo.office.objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@SuppressWarnings("unused")
public class NotificationType
{
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String caption;
    @Element(required = false, name = "activated")
    public Boolean isActivated;
}
