/*
 * Keeps a flat list of menu items that is written to and read from XML as a "Menu" element, and
 * answers tree queries over it. Items point to their parent through parentNode and are found by
 * node, so children, subtrees, groups and search hits all come from scanning the whole vector.
 * Almost every method catches its own exceptions, logs them through mbApi and returns a default
 * (null, an empty list, false or -1) instead of throwing. compareAndUpdate merges a sync delta
 * into a stored list by each item's syncAction. The distance methods fill each item's distance
 * from a location so that sortByDistance can order the items.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbDatabaseManager;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Serialized as the XML root element "Menu"; the Persister in saveToFile and loadFromFile reads
 * and writes instances of this class.
 */
@Root(name = "Menu")
public class mbMenuItemList implements Cloneable {

    /**
     * Inline, so each mbMenuItem element sits directly under Menu with no wrapping element;
     * required = false lets a Menu with no items be read.
     */
    @ElementList(inline = true, required = false, data = false)
    public Vector<mbMenuItem> items;


    //region Constructur

    public mbMenuItemList() {
        try {
            // The vector starts empty, but every method still checks items for null because the
            // field is public and can be replaced.
            this.items = new Vector<>();
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "constructor", e);
        }

    }

    /**
     * Returns the simple class name plus a trailing dot, used as the prefix of log tags such as
     * "mbMenuItemList.get".
     */
    private String getClassName() {
        String className = "";
        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbMenuItemList.getClassName", e);
        }
        return className;
    }

    //endregion Constructur


    public mbMenuItem get(int i) {

        // An out-of-range index throws inside the try, is logged, and leaves the result null, so
        // callers get null instead of an exception.
        mbMenuItem result = null;
        try {
            if (this.items != null) {
                result = this.items.get(i);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "get", e);
        }
        return result;
    }

    public void add(mbMenuItem item) {

        try {
            // A null item is ignored here, but addAll adds whatever the collection holds, so loops
            // over get can still meet null elements.
            if (this.items != null && item != null) {
                this.items.add(item);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "add", e);
        }
    }

    public void clear() {

        try {
            if (this.items != null) {
                this.items.clear();
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "clear", e);
        }
    }

    public void addAll(Collection<? extends mbMenuItem> collectionMenuItem) {

        try {
            if (this.items != null && collectionMenuItem != null) {
                this.items.addAll(collectionMenuItem);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "addAll", e);
        }
    }

    public boolean remove(mbMenuItem item) {

        // Vector.remove(Object) drops only the first element equal to item; false means item was
        // null or not found.
        boolean result = false;
        try {
            if (this.items != null && item != null) {
                result = this.items.remove(item);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "remove", e);
        }
        return result;
    }

    public void insertElementAt(mbMenuItem item, int index) {
        try {
            // An index outside 0..size throws, is logged, and the item is not inserted.
            if (this.items != null && item != null) {
                this.items.insertElementAt(item, index);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "insertElementAt", e);
        }
    }

    public int size() {

        // Returns -1 when items is null, so every loop of the form i < this.size() runs zero times
        // instead of failing.
        int result = -1;
        try {
            if (this.items != null) {
                result = this.items.size();
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "size", e);
        }
        return result;
    }


    public mbStringList getNodeList() {

        // Collects the node of each item in list order; a null element throws, is logged, and the
        // list built so far is returned.
        mbStringList result = new mbStringList();
        try {
            for (int i = 0; i < this.size(); i++) {
                result.add(this.get(i).node);
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getNodeList", e);
        }
        return result;
    }

    /**
     * Copies the item references into a new ArrayList. Only this method is synchronized, so it
     * excludes concurrent calls to itself, not changes made through other methods.
     */
    public synchronized ArrayList<mbMenuItem> getAsArray() {

        ArrayList<mbMenuItem> resultList = new ArrayList<>();
        try {
            for (int i = 0; i < this.size(); i++) {
                resultList.add(this.get(i));
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getAsArray", e);
        }

        return resultList;
    }

    public mbMenuItemList cloneObject() {
        // Each non-null item is copied through mbMenuItem.cloneObject into a fresh list, so
        // changes to the copy's items don't reach this list; null elements are skipped.
        mbMenuItemList result = new mbMenuItemList();
        try {
            for (int i = 0; i < this.size(); i++) {
                mbMenuItem menuItem = this.get(i);
                if (menuItem != null) {
                    result.add(menuItem.cloneObject());
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "cloneObject", e);
        }
        return result;
    }

    public mbStringList getIconNames() {

        // get distinct menuitem-icons from menuitems
        mbStringList result = new mbStringList();
        try {
            for (int i = 0; i < this.size(); i++) {

                String icon = this.get(i).image;
                if (icon != null) {
                    // Keeps an icon only if it is longer than 3 characters and not "default";
                    // isRowInList returns -1 when it is absent, which drops duplicates. For images
                    // "abc", "home", "home", "default" the result is ["home"].
                    if (icon.length() > 3 && !mbUtilis.isEqual(icon, "default")) {
                        if (result.isRowInList(icon) == -1) {
                            result.add(icon);
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getIconNames", e);
        }
        return result;
    }

    /**
     * Returns the nodes of items whose action is "ShowForm", in list order, skipping items with an
     * empty node.
     */
    public mbStringList getFormValueNodes() {

        mbStringList result = new mbStringList();
        try {
            for (int i = 0; i < this.size(); i++) {

                mbMenuItem menuItem = this.get(i);

                // Values via einem Formular erfassen
                if (mbUtilis.hasContent(menuItem.action) && mbUtilis.isEqual(menuItem.action, "ShowForm")) {
                    if (mbUtilis.hasContent(menuItem.node)) {
                        result.add(menuItem.node);
                    }
                }

            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getFormNames", e);
        }
        return result;
    }

    public boolean removeByNode(String node) {

        // delete
        boolean result = false;
        try {

            // Only the first item with this node is removed, and the node has to pass the GUID
            // check in getItemByNode. The result is true once an item was found, whatever remove
            // returns.
            mbMenuItem item = this.getItemByNode(node);
            if (item != null) {
                if (this.items != null) {
                    this.remove(item);
                    result = true;
                }
            }

        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "removeByNode", e);
        }
        return result;
    }

    public mbMenuItem getItemByNode(String node) {

        mbMenuItem result = null;
        try {
            // Only strings accepted by mbUtilis.isGUID are searched for; any other node returns
            // null without a scan. The first match wins.
            if (mbUtilis.isGUID(node)) {

                for (int i = 0; i < this.size(); i++) {
                    mbMenuItem menuItem = this.get(i);
                    if (mbUtilis.isEqual(node, menuItem.node)) {
                        result = menuItem;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getItemByNode", e);
        }
        return result;
    }

    public mbMenuDataObject getMenuDataObject(String mdoNode) {
        mbMenuDataObject result = null;
        try {
            // Returns null when mdoNode is empty, no item has it, or the item has no menuObject;
            // otherwise it parses the stored string with mbMenuDataObject.loadFromString.
            if (mbUtilis.hasContent(mdoNode)) {

                mbMenuItem menuItem = getItemByNode(mdoNode);
                if (menuItem != null) {

                    if (mbUtilis.hasContent(menuItem.menuObject)) {
                        result = mbMenuDataObject.loadFromString(menuItem.menuObject);
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getMenuDataObject", e);
        }
        return result;
    }

    public ArrayList<mbMenuItem> getItemsByNode(String node) {

        // gibt alle Kind-Knoten zurück
        ArrayList<mbMenuItem> result = new ArrayList<>();
        // Children are gathered into a temporary mbMenuItemList so that its sort by sortOrder can
        // be reused before the result is copied out as an ArrayList.
        mbMenuItemList outList = new mbMenuItemList();
        try {

            if (node != null) {

                String hs = mbApp.getHomeString();

                for (int i = 0; i < this.size(); i++) {
                    mbMenuItem menuItem = this.get(i);
                    // For the home node, top-level items are those whose parentNode is an empty
                    // string; an item whose parentNode is null is not counted as top-level. Any
                    // other node matches items whose parentNode equals it.
                    if (mbUtilis.isEqual(node, hs)) {
                        if (menuItem.parentNode != null && menuItem.parentNode.length() == 0) {
                            outList.add(menuItem);
                        }
                    } else {
                        if (mbUtilis.isEqual(menuItem.parentNode, node)) {
                            outList.add(menuItem);
                        }
                    }

                }
            }

            // Runs even when node is null, on the empty list, so the result is then an empty
            // ArrayList.
            outList.sort();
            result = outList.getAsArray();

        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getMenuItems", e);
        }
        return result;
    }


    // region Distance

    public void calculateDistance(mbGeoLocation currentLocation) {

        // Sets distance only on items that have both coordinates, and only when the location
        // reports a position. Other items keep their previous distance, so clearDistance
        // beforehand keeps stale values out.
        try {
            if (currentLocation != null) {
                for (int i = 0; i < this.size(); i++) {
                    mbMenuItem menuItem = this.get(i);
                    if (menuItem != null) {
                        if (menuItem.longitude != null && menuItem.latitude != null) {
                            if (currentLocation.isPosition()) {
                                menuItem.distance = mbUtilis.distanceBetweenToPoints(currentLocation.latitude, currentLocation.longitude, menuItem.latitude, menuItem.longitude);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "calculateDistance", e);
        }
    }

    public void clearDistance() {
        try {
            for (int i = 0; i < this.size(); i++) {
                mbMenuItem menuItem = this.get(i);
                if (menuItem != null) {
                    // Setting distance to null puts the item after all measured items in
                    // sortByDistance.
                    menuItem.distance = null;
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "clearDistance", e);
        }
    }

    public void sortByDistance() {

        try {
            if (this.items != null) {

                // Sorts ascending by distance: items without a distance go after all measured
                // ones, and null items go last. For distances 2.5, null, 0.8 the order becomes
                // 0.8, 2.5, null. Collections.sort is stable, so ties keep their order.
                Collections.sort(this.items, new Comparator<mbMenuItem>() {
                    @Override
                    public int compare(mbMenuItem menuItem1, mbMenuItem menuItem2) {
                        if (menuItem1 != null && menuItem2 != null) {
                            Double d1 = menuItem1.distance;
                            Double d2 = menuItem2.distance;
                            if (d1 != null && d2 != null) {
                                return d1.compareTo(d2);
                            }
                            // Reached only when at least one distance is null, so the reference
                            // comparison is 0 only when both are null.
                            return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
                        }
                        return menuItem1 == menuItem2 ? 0 : (menuItem1 == null ? 1 : -1);
                    }
                });
            }

        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "sortByDistance", e);
        }
    }


    // endregion Distance


    public void sort() {
        // sort by sortOrder
        try {
            if (this.items != null) {
                // Sorts ascending by sortOrder with the same null rules as sortByDistance. For
                // sortOrder 3, null, 1 the order becomes 1, 3, null.
                Collections.sort(this.items, new Comparator<mbMenuItem>() {
                    @Override
                    public int compare(mbMenuItem menuItem1, mbMenuItem menuItem2) {
                        if (menuItem1 != null && menuItem2 != null) {
                            Long no1 = menuItem1.sortOrder;
                            Long no2 = menuItem2.sortOrder;
                            if (no1 != null && no2 != null) {
                                return no1.compareTo(no2);
                            }
                            // Reached only when at least one sortOrder is null; both null counts
                            // as equal, and a single null sorts after the number.
                            return no1 == no2 ? 0 : (no1 == null ? 1 : -1);
                        }
                        return menuItem1 == menuItem2 ? 0 : (menuItem1 == null ? 1 : -1);
                    }
                });
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "sort", e);
        }
    }


    public mbMenuItemList getMenuFromNode(String node, boolean onlyChilds) {

        // An empty node gives an empty list. onlyChilds decides whether the "ShowMenu" submenu
        // items themselves are included or only what lies below them.
        mbMenuItemList result = new mbMenuItemList();
        try {

            if (mbUtilis.hasContent(node)) {
                this.getMenuFromNodeRecursive(node, result, onlyChilds);
            }

        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getMenuFromNode", e);
        }
        return result;
    }

    /**
     * Walks the tree depth-first in sortOrder. Each "ShowMenu" child is a submenu: it is added
     * when onlyChilds is false, then its own children are visited before the next sibling. Every
     * other child is added as a leaf.
     */
    private void getMenuFromNodeRecursive(String node, mbMenuItemList menuItemList, boolean onlyChilds) {
        // get all MenuItems down the tree from a MenuItem Node ID

        try {
            if (mbUtilis.hasContent(node)) {
                if (menuItemList != null) {

                    ArrayList<mbMenuItem> menuItems = this.getItemsByNode(node);
                    if (menuItems != null) {
                        for (int i = 0; i < menuItems.size(); i++) {

                            mbMenuItem menuItem = menuItems.get(i);
                            if (menuItem != null) {
                                if (mbUtilis.isEqual(menuItem.action, "ShowMenu")) {

                                    if (!onlyChilds) {
                                        menuItemList.add(menuItem);
                                    }

                                    getMenuFromNodeRecursive(menuItem.node, menuItemList, onlyChilds);

                                } else {

                                    menuItemList.add(menuItem);

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getMenuFromNodeRecursive", e);
        }
    }


    public ArrayList<mbMenuItem> search(String searchText) {

        // search in MenuItems
        ArrayList<mbMenuItem> result = new ArrayList<>();
        try {

            if (mbUtilis.hasContent(searchText)) {

                for (int i = 0; i < this.size(); i++) {

                    mbMenuItem menuItem = this.get(i);
                    if (menuItem != null) {
                        if (menuItem.search(searchText) > -1) {
                            if (!menuItem.hasChilds) {
                                result.add(menuItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "search", e);
        }
        return result;
    }

    public mbMenuItemList getSearchableItems() {

        mbMenuItemList result = new mbMenuItemList();
        try {

            // Takes every item whose param is "DokListe" and adds its direct children, each group
            // sorted by sortOrder, to one flat list.
            mbMenuItemList mL = getDocumentItems();

            for (int i = 0; i < mL.size(); i++) {

                mbMenuItem dItem = mL.get(i);
                ArrayList<mbMenuItem> dList = getItemsByNode(dItem.node);
                if (dList != null) {

                    for (int ii = 0; ii < dList.size(); ii++) {

                        mbMenuItem mItem = dList.get(ii);
                        result.add(mItem);
                    }
                }
            }

        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getSearchableItems", e);
        }
        return result;
    }

    public mbMenuItemList getDocumentItems() {

        mbMenuItemList result = new mbMenuItemList();
        try {
            // The document lists are the items whose param equals "DokListe".
            result = getGroupItems("DokListe");
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getDocumentItems", e);
        }
        return result;
    }

    public mbMenuItemList getGroupItems(String groupName) {

        // Returns items whose param equals groupName, in list order; an empty groupName gives an
        // empty list.
        mbMenuItemList result = new mbMenuItemList();
        try {

            if (mbUtilis.hasContent(groupName)) {

                for (int i = 0; i < this.size(); i++) {

                    mbMenuItem item = this.get(i);
                    if (item != null) {
                        if (mbUtilis.isEqual(item.param, groupName)) {
                            result.add(item);
                        }
                    }
                }

            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "getGroupItems", e);
        }
        return result;
    }

    public static mbMenuItemList compareAndUpdate(mbMenuItemList oldMenuItems, mbMenuItemList menuItems) {
        // Without a database, a Delete removes the item and its attachment folder but leaves its
        // stored form state alone.
        return compareAndUpdate(oldMenuItems, menuItems, null);
    }

    /**
     * If the old list is null or empty, the new list is returned as it is (or an empty list if it
     * is also null). Otherwise the old list is changed in place and returned. Insert replaces any
     * item with the same node or appends, Delete removes it, and Update replaces it or appends.
     * Other syncAction values are ignored.
     */
    public static mbMenuItemList compareAndUpdate(mbMenuItemList oldMenuItems, mbMenuItemList menuItems, mbDatabaseManager db) {

        mbMenuItemList result = new mbMenuItemList();
        if (oldMenuItems != null) {

            try {

                mbApi.logMessage("mbMenuItemList.compareAndUpdate", "Old-Menuitems: " + oldMenuItems.size());
                if (oldMenuItems.size() > 0) {

                    // result is the same object as oldMenuItems, so every change below shows up in
                    // both the caller's list and the returned one.
                    result = oldMenuItems;

                    if (menuItems != null && menuItems.size() > 0) {

                        // MenuItem löschen, updaten oder hinzufügen
                        for (int i = 0; i < menuItems.size(); i++) {

                            mbMenuItem menuItem = menuItems.get(i);
                            if (mbUtilis.hasContent(menuItem.syncAction)) {
                                // veraltete Items in oldMenuItems löschen
                                mbMenuItem oldMenuItem = oldMenuItems.getItemByNode(menuItem.node);

                                // Insert Menuitem no matter if exists or not
                                if (mbUtilis.isEqual(menuItem.syncAction, "Insert")) {
                                    if (oldMenuItem != null) {
                                        // Removing then adding moves the replaced item to the end
                                        // of the list; callers that need menu order have to sort
                                        // afterwards.
                                        oldMenuItems.remove(oldMenuItem);
                                    }
                                    oldMenuItems.add(menuItem);
                                }

                                // Delete
                                if (mbUtilis.isEqual(menuItem.syncAction, "Delete")) {

                                    if (oldMenuItem != null) {
                                        // Cleanup runs only when the removal actually happened.
                                        if (oldMenuItems.remove(oldMenuItem)) {

                                            if (db != null) {
                                                // delete data
                                                db.deleteFormStateWithNodeId(oldMenuItem.node);
                                            }

                                            if (oldMenuItem.node != null) {
                                                // Deletes the attachment folder named after the node
                                                // inside the current user's attachments directory.
                                                File directory = mbApp.user.getDirectoryAttachments();
                                                File subfolderfiles = new File(directory.getAbsolutePath(), oldMenuItem.node);
                                                mbUtilis.deleteFolder(subfolderfiles);
                                            }
                                        }
                                    }
                                }

                                // Update
                                if (mbUtilis.isEqual(menuItem.syncAction, "Update")) {

                                    if (oldMenuItem != null) {
                                        if (oldMenuItems.remove(oldMenuItem)) {
                                            oldMenuItems.add(menuItem);
                                        }
                                    } else {
                                        oldMenuItems.add(menuItem);
                                    }
                                }

                            } else {
                                // An item with no syncAction is logged with its attributes and
                                // skipped; the rest of the delta is still applied.
                                mbApi.logMessage("mbMenuItemList.compareAndUpdate", "Error: MenuItem.'syncAction' is undefined.\n\n" + menuItem.getAttributes());
                            }
                        }


                    }

                } else {
                    // Alte MenuItem-Liste ist leer
                    if (menuItems != null) {
                        result = menuItems;

                    }
                }

            } catch (Exception e) {
                // An exception part way through the loop leaves the old list partly updated, and
                // that list is still returned.
                mbApi.logException("mbMenuItemList.compareAndUpdate", e);
            }


        } else {
            // Wenn keine Alten Menuitem vorhanden sind
            if (menuItems != null) {
                result = menuItems;
            }
        }

        return result;
    }

    public boolean saveToFile(File xmlFile) {

        boolean result = false;

        if (xmlFile != null) {

            try {

                File parentDirectory = xmlFile.getParentFile();
                // Creates the parent directory first so that the Persister can write the file;
                // true is returned only after the write completed.
                mbUtilis.createDirectoryIfNotExists(parentDirectory);

                Persister p = new Persister();
                p.write(this, xmlFile);
                result = true;

            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "saveToFile", e);
            }
        }

        return result;
    }

    /**
     * Returns null when the file is null or missing or cannot be parsed. Reading with strict set
     * to false lets XML elements and attributes that have no matching field pass without error.
     * The load time from mbTickCount is logged.
     */
    public static mbMenuItemList loadFromFile(File xmlFile) {

        mbMenuItemList result = null;
        try {

            mbTickCount tc = new mbTickCount();

            if (xmlFile != null) {
                if (xmlFile.exists()) {

                    Persister p = new Persister();

                    mbMenuItemList menuItemList = null;
                    menuItemList = p.read(mbMenuItemList.class, xmlFile, false);
                    if (menuItemList != null) {
                        result = menuItemList;
                        mbApi.logMessage("mbMenuItemList.loadFromFile", "File: " + xmlFile.getName() + "\n" + tc.getTime());
                    }
                }
            }


        } catch (Exception e) {
            mbApi.logException("mbMenuItemList.loadFromFile", e);
        }
        return result;
    }

}
