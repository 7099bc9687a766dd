/*
 * One row of a Userbox list: each constructor sets either an item or a group and leaves the other
 * field null.
 */
package alnevia.immo.office.forms;

import alnevia.immo.office.config.UserboxGroup;
import alnevia.immo.office.config.UserboxItem;

public class UserboxListItem {
    public UserboxItem itemData;
    public UserboxGroup userboxGroup;

    public UserboxListItem(UserboxItem itemData) {
        this.itemData = itemData;
    }

    public UserboxListItem(UserboxGroup userboxGroup) {
        this.userboxGroup = userboxGroup;
    }
}
