/*
 * Holds named string lists read inline from a data XML element, and looks one up by name.
 */
package alnevia.immo.office.vcl;

import java.util.ArrayList;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="data")
public class mbFormData {
    @ElementList(data=false, inline=true, required = false)
    public Vector<mbFormDataValueList> lists = new Vector<mbFormDataValueList>();

    /**
     * Scans the lists in order and returns the values of the first list whose non-empty name
     * matches by mbUtilis.isEqual. It returns null when nothing matches, when lists is null, or
     * when an exception is caught. The result is the stored list itself, so changes to it change
     * this object.
     */
    public ArrayList<String> getListByName(String name) {
        ArrayList<String> items = null;

        try {
            if (null != this.lists) {
                mbFormDataValueList list = null;

                for (int i = 0; i < this.lists.size(); i++) {
                    list = this.lists.get(i);

                    if (mbUtilis.hasContent(list.name) && mbUtilis.isEqual(name,list.name)) {
                        items = list.values;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException("getListByName", e);
        }

        return items;
    }
}
