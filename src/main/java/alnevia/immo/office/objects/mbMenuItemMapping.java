/*
 * Holds a name, description and linked caption name, each read from an optional XML attribute.
 */
package alnevia.immo.office.objects;

import org.simpleframework.xml.Attribute;

public class mbMenuItemMapping {

	@Attribute (required = false)
	public String name;
	@Attribute (required = false)
	public String description;
	@Attribute (required = false)
	public String caption; // linked caption name
}
