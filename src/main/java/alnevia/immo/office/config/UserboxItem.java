/*
 * XML mapping for one user-box entry, with every part optional.
 */
package alnevia.immo.office.config;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class UserboxItem {

    /**
     * Filled from the child element named mobile; it stays null when that element is absent.
     */
    @Element(required = false, name = "mobile")
    public Boolean isActivated;

    @Attribute(required = false)
    public String queueID;

    @Element(required = false, name = "queueName")
    public String queueName;

}
