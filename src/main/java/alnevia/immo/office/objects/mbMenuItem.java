package alnevia.immo.office.objects;

import java.io.File;
import java.util.Locale;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "Item")
public class mbMenuItem implements Cloneable
{


    //region DECLARATIONS




    /**
     * ID
     */
    @Transient
    public Long id;


    /**
     * Node Number
     */
    @Attribute(required = false)
    public String node;


    /**
     * NodeParent Number
     */
    @Element(data = false, required = false)
    public String parentNode;


    /**
     * SortOrder
     */
    @Element(data = false, required = false)
    public Long sortOrder;


    /**
     * Name/Title of the menu item.
     */
    @Element(data = false, required = false)
    public String name;


    /**
     * Caption/Title
     */
    @Element(data = false, required = false)
    public String caption;


    /**
     * Full description
     */
    @Element(data = false, required = false)
    public String description;


    /**
     * Count
     */
    @Element(data = false, required = false)
    public Integer counts;


    /**
     * Action definition.
     */
    @Element(data = false, required = false)
    public String action;


    /**
     * Action parameter
     */
    @Element(data = false, required = false)
    public String param;


    /**
     * Menu Object (Xml)
     */
    @Element(data = false, required = false)
    public String menuObject;


    /**
     * Set to TRUE if the menu item is enabled, or FALSE
     */
    @Element(data = false, required = false)
    public Boolean enable;


    /**
     * Set to TRUE if the menu item has child items, or FALSE if this node
     * cannot open another sub node (child).
     */
    @Element(data = false, required = false)
    public Boolean hasChilds;


    /**
     * The sync action.
     */
    @Element(data = false, required = false)
    public String syncAction;


    /**
     * Image file name
     */
    @Element(data = false, required = false)
    public String image;


    /**
     * Application-ID
     */
    @Transient
    public String appId;


    /**
     * Optional; getAttributes prints the mapping lines only when it is set.
     */
    @Element(data = false, required = false)
    public mbMenuItemMapping mapping;


    /**
     * The current control state.
     */
    @Transient
    public ControlState controlState;


    /**
     * Distance from a location.
     */
    @Transient
    public Double distance;


    /**
     * GPS Latitude (decimal)
     */
    @Transient
    public Double latitude;


    /**
     * GPS Longitude (decimal)
     */
    @Transient
    public Double longitude;


    @Transient
    public String type;


    //endregion




    //region CONSTRUCTOR




    public mbMenuItem()
    {
        try
        {
            // Most strings start empty and numbers at zero, while id starts at -1. menuObject,
            // mapping, appId, controlState, distance and type are left null. Loading from XML
            // replaces only the values present in the element.
            id = -1L;
            counts = 0;
            action = "";
            caption = "";
            description = "";
            enable = true;
            // Both enable and hasChilds default to true, so an Item loaded without those elements
            // keeps both true.
            hasChilds = true;
            name = "";
            node = "";
            param = "";
            parentNode = "";
            sortOrder = 0L;
            syncAction = "";
            image = "";
            // Coordinates stay null until set, and getAttributes then prints "null" for them.
            latitude = null;
            longitude = null;
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }




    //endregion




    //region PRIVATE GETTERS





    private String getClassName()
    {
        String result = "";
        try
        {
            result = getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbMenuItem.getClassName", e);
        }
        return result;
    }




    //endregion




    //region PUBLIC GETTERS



    public String getImageName()
    {
        String result = "";
        try
        {
            // Returns the file name without directory and last extension. For example,
            // "icons/house.small.png" gives "house.small" and ".png" gives "". A name without a
            // dot is returned whole, and a null image gives "".
            if (image != null)
            {
                File imageFile = new File(image);

                result = imageFile.getName();
                if (result != null)
                {
                    int pos = result.lastIndexOf(".");
                    if (pos > -1)
                    {
                        result = result.substring(0, pos);
                    } // if (pos>-1) {
                } // if (result != null) {
            } // if (image != null) {

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getImageName", e);
        }
        return result;
    } // public String getImageName() {




    //endregion




    //region PROPERTIES



    /**
     * Returns all attributes and their values.
     *
     * @return
     * The attributes as text, one per line.
     */
    public String getAttributes()
    {
        String result = "";
        try
        {
            // One "Label: value" line per field; null fields print as "null", and blank lines
            // separate groups.
            result = "ID: " + this.id + "\n";

            result += "Action: " + this.action + "\n";

            result += "Param: " + this.param + "\n";

            result += "Node: " + this.node + "\n";

            result += "Parent-Node: " + this.parentNode + "\n";

            result += "MenuObject: \n" + this.menuObject + "\n\n";

            if (this.mapping != null)
            {
                result += "Mapping.Name: " + this.mapping.name + "\n";
                result += "Mapping.Caption: " + this.mapping.caption + "\n";
                result += "Mapping.Description: " + this.mapping.description + "\n\n";
            } // if (this.mapping != null)

            result += "Name: " + this.name + "\n";

            result += "Caption: " + this.caption + "\n";

            result += "Counts: " + this.counts + "\n";

            result += "Description: " + this.description + "\n";

            result += "Enable: " + this.enable + "\n";

            result += "HasChilds: " + this.hasChilds + "\n\n";

            result += "Latitude: " + this.latitude + "\n";

            result += "Longitude: " + this.longitude + "\n\n";

            result += "Sort-Order: " + this.sortOrder + "\n";

            result += "Sync-Action: " + this.syncAction + "\n";

            result += "Image: " + this.image + "\n";

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getAttributes", e);
        }
        return result;
    } // public String getAttributes() {



    /**
     * Prints all attributes to the log output.
     */
    public void printAttributes()
    {
        try
        {
            // Logs the whole getAttributes text as a single message.
            mbApi.logMessage(getClassName() + "printAttributes", getAttributes());
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "printAttributes", e);
        }
    }



    public String getAction()
    {
        return action;
    }



    public void setAction(String action)
    {
        this.action = action;
    }



    public String getCaption()
    {
        return caption;
    }



    public void setCaption(String caption)
    {
        this.caption = caption;
    }



    public Integer getCounts()
    {
        return counts;
    }



    public void setCounts(Integer counts)
    {
        this.counts = counts;
    }



    public String getDescription()
    {
        return description;
    }



    public void setDescription(String description)
    {
        this.description = description;
    }



    public Boolean getEnable()
    {
        return enable;
    }



    public void setEnable(Boolean enable)
    {
        this.enable = enable;
    }



    public Boolean getHasChilds()
    {
        return hasChilds;
    }



    public void setHasChilds(Boolean hasChilds)
    {
        this.hasChilds = hasChilds;
    }



    public Long getId()
    {
        return id;
    }



    public void setId(Long id)
    {
        this.id = id;
    }



    public String getImage()
    {
        return image;
    }



    public void setImage(String image)
    {
        this.image = image;
    }



    public String getName()
    {
        return name;
    }



    public void setName(String name)
    {
        this.name = name;
    }



    public String getNode()
    {
        return node;
    }



    public void setNode(String node)
    {
        // A null node is ignored and the previous value kept; other values are trimmed, e.g. " 12
        // " becomes "12".
        if (node != null)
        {
            this.node = node.trim();
        } // if (node != null) {
    } // public void setNode(String node) {



    public String getParameter()
    {
        return param;
    }



    public void setParameter(String param)
    {
        this.param = param;
    }



    public String getParentNode()
    {
        return parentNode;
    }



    public void setParentNode(String parentNode)
    {
        // Same rule as setNode: null keeps the old value, anything else is trimmed.
        if (parentNode != null)
        {
            this.parentNode = parentNode.trim();
        } // if (parentNode != null) {
    } // public void setParentNode(String parentNode) {



    public Long getSortOrder()
    {
        return sortOrder;
    }



    public void setSortOrder(Long sortOrder)
    {
        this.sortOrder = sortOrder;
    }



    public String getSyncAction()
    {
        return syncAction;
    }



    public void setSyncAction(String syncAction)
    {
        this.syncAction = syncAction;
    }




    //endregion




    //region PUBLIC METHODS



    /**
     * Searches for search words in caption, description and name. A match occurs only if all
     * search strings found. (case insensitive).
     *
     * @param search
     * Search string
     *
     * @return
     * 0 if found, otherwise -1
     */
    public int search(String search)
    {
        // Returns 0 only when every space-separated word occurs in caption, description or name,
        // and the words may hit different fields. Example: "red garden" matches caption "Red
        // House" together with description "with garden". Empty input or any exception gives -1.
        int result = -1;
        try
        {
            if (mbUtilis.hasContent(search) == true)
            {
                // Get all matches:
                mbStringList mtchList = new mbStringList();
                mbStringList mtchCaption = stringSearch(search, caption);
                mbStringList mtchDescription = stringSearch(search, description);
                mbStringList mtchName = stringSearch(search, name);

                if (mtchCaption != null)
                {
                    mtchList.addAll(mtchCaption);
                } // if (mtchCaption != null)

                if (mtchDescription != null)
                {
                    mtchList.addAll(mtchDescription);
                } // if (mtchDescription != null)

                if (mtchName != null)
                {
                    mtchList.addAll(mtchName);
                } // if (mtchName != null)

                // Get split search words:
                String[] searchWords = search.split(" ");
                if (searchWords != null)
                {
                    // Get all matches:
                    int matchCount = 0;
                    for (int s = 0; s < searchWords.length; s++)
                    {
                        // Counts the search words that stringSearch reported as found in at least
                        // one of the three fields; empty pieces, which it skips, count as found.
                        int pos = mtchList.isRowInList(searchWords[s]);
                        if (pos > -1 || mbUtilis.hasContent(searchWords[s]) == false)
                        {
                            matchCount++;
                        } // if (pos > -1)

                    } // for (int s=0;s<searchWords.length;s++)

                    // Check if all found and set initial sort:
                    if (matchCount >= searchWords.length)
                    {
                        result = 0;
                    } // if (matchCount>=searchWords.length)

                } // if (searchWords != null)

            } // if (mbUtilis.hasContent(search) = true)

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "search", e);
        }
        return result;
    } // public int search(String search)



    /**
     * Searches for strings in a source string (case insensitive).
     *
     * @param search
     * Searchstring (splits by spaces)
     * @param source
     * Source-string
     *
     * @return
     * A list with match results.
     */
    private mbStringList stringSearch(String search, String source)
    {
        // Returns the matching words lowercased and trimmed, in search order; the list is empty
        // when either string has no content.
        mbStringList result = new mbStringList();
        try
        {
            if (mbUtilis.hasContent(search) == true)
            {
                if (mbUtilis.hasContent(source) == true)
                {
                    // Get all match-counters:
                    String sourceLower = source.toLowerCase(Locale.GERMAN);

                    // Split search into array:
                    String[] searchWords = search.split(" ");

                    // Loop through array and found matches:
                    for (int i = 0; i < searchWords.length; i++)
                    {
                        // Words come from splitting on single spaces; empty pieces produced by
                        // repeated spaces are skipped here. Both sides are lowercased with
                        // Locale.GERMAN, so case folding does not depend on the device locale.
                        String sW = searchWords[i];
                        if (mbUtilis.hasContent(sW) == true)
                        {
                            sW = sW.toLowerCase(Locale.GERMAN).trim();

                            // A word matches as a substring, e.g. "hous" matches "Household".
                            if (sourceLower.indexOf(sW) > -1)
                            {
                                // Add to match list:
                                result.add(sW);
                            } // if (sourceLower.indexOf(sW)>-1) {

                        } // if (mbUtilis.hasContent(sW) = true) {

                    } // for (int i=0;i<searchWords.length;i++) {

                } // if (mbUtilis.hasContent(source) = true) {

            } // if (mbUtilis.hasContent(search) = true) {

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "stringSearch", e);
        }
        return result;
    } // private mbStringList stringSearch(String search,String source) {



    /**
     * Clones the object.
     *
     * @return
     * The clone or NULL
     */
    public mbMenuItem cloneObject()
    {
        mbMenuItem result = null;
        try
        {
            // Object.clone makes a shallow copy, so the clone shares the mapping object with the
            // original. Implementing Cloneable is what lets this call succeed; any failure returns
            // null.
            return (mbMenuItem) this.clone();
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "cloneObject", e);
        }
        return result;
    } // public mbMenuItem cloneObject() {




    //endregion




}// public class mbMenuItem implements Cloneable
