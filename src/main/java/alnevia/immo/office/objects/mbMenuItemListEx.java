/*
 * Wraps an mbMenuItemList together with an mbResultMessage. toMenu flattens several such wrappers
 * into one list, and doesItemWithNodeIdExists checks the wrapped items for a node that is not
 * marked for deletion.
 */
package alnevia.immo.office.objects;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;

public class mbMenuItemListEx {

    public mbResultMessage msg;
    public mbMenuItemList menu;

    public mbMenuItemListEx() {
        // menu starts as an empty list so that add works right after construction; msg starts
        // null.
        this.menu = new mbMenuItemList();
    }

    public String getClassName() {
        String className = "";
        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbMenuItemListEx.getClassName", e);
        }
        return className;
    }

    public void add(mbMenuItem menuItem) {
        try {
            if (this.menu != null && menuItem != null) {
                this.menu.add(menuItem);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "add", e);
        }
    }

    public Boolean doesItemWithNodeIdExists(String nodeId) {

        // The node match ignores case. An item counts only if its syncAction is set and is not
        // "Delete" in any case, so items with no syncAction are also treated as absent. The result
        // is never null.
        Boolean result = false;

        if (this.menu != null) {

            if (this.menu.items != null) {

                for (mbMenuItem menuItemChild : this.menu.items) {

                    if (menuItemChild.node.equalsIgnoreCase(nodeId)) {

                        // exclude MenuItems marked for deletion
                        if (menuItemChild.syncAction != null) {
                            if (!menuItemChild.syncAction.equalsIgnoreCase("Delete")) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }

        }

        return result;
    }

    /**
     * Concatenates the items of each non-null wrapper in list order, with no merging of duplicate
     * nodes; a wrapper whose items vector is null adds nothing.
     */
    public static mbMenuItemList toMenu(ArrayList<mbMenuItemListEx> menuItemsArrayList) {
        mbMenuItemList result = new mbMenuItemList();
        try {
            if (menuItemsArrayList != null) {
                for (int i = 0; i < menuItemsArrayList.size(); i++) {
                    mbMenuItemListEx mi = menuItemsArrayList.get(i);
                    if (mi != null) {
                        // nur Menüs aufnehmen, welche nicht null sind
                        if (mi.menu != null) {
                            if (mi.menu != null) {
                                result.addAll(mi.menu.items);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException("mbMenuItemListEx.getMenuItemsEx", e);
        }
        return result;
    }
}
