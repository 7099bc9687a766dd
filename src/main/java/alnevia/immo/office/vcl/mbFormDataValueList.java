/*
 * Represents one named list element whose inline value entries become strings; name is required
 * when read, while values may be absent.
 */
package alnevia.immo.office.vcl;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="list")
public class mbFormDataValueList {
    @Attribute(required=true)
    public String name = "";

    @ElementList(data=false, entry="value", inline=true, required = false)
    public ArrayList<String> values = new ArrayList<String>();
}
