/*
 * XML mapping for one user-box group, with optional applicationId and caption attributes plus its
 * items.
 */
package alnevia.immo.office.config;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class UserboxGroup {

    @Attribute(required = false)
    public String            applicationId;
    @Attribute(required = false)
    public String            caption;

    /**
     * Inline, so each Item element sits directly inside the group element with no wrapper.
     */
    @ElementList(required = false, inline = true, entry = "Item")
    public ArrayList<UserboxItem> userboxItems;
}
