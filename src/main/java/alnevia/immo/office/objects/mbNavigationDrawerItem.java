/*
 * Row model for a navigation drawer: display text, icon resource id, click id and a type that is
 * one of the ITEM, HEADER or SEPERATOR codes. Both constructors set the type to item, so headers
 * and separators need type set afterwards.
 */
package alnevia.immo.office.objects;

public class mbNavigationDrawerItem {
    public int type;
    /**
     * The type codes are static but not final, so code elsewhere could reassign them.
     */
    public static int ND_TYPE_ITEM = 100;
    public static int ND_TYPE_HEADER = 200;
    public static int ND_TYPE_SEPERATOR = 300;

    public String text = "";
    public int imageIconId;
    public int clickId;

    public mbNavigationDrawerItem(String itemTitle, int imageIconId, int clickId) {
        this.text = itemTitle;
        this.imageIconId = imageIconId;
        this.clickId = clickId;
        this.type = ND_TYPE_ITEM;
    }

    public mbNavigationDrawerItem() {
        this.type = ND_TYPE_ITEM;
    }
}
