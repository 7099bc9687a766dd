package alnevia.immo.office.objects;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Contains a group of menu items.
 *
 */
public class mbMenuItemGroup
{


    //region DECLARATIONS


    /**
     * Caption of the group layout (menu items)
     */
    @Attribute(required = false)
    public String caption;


    /**
     * Application id
     */
    @Attribute(required = false)
    public String applicationId;


    /**
     * List of menu items.
     */
    @ElementList(data = false, entry = "Item", inline = true, required = false)
    public ArrayList<mbMenuItem> items;


    //endregion



}
