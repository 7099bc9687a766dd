/*
 * Reads optional font style attributes from XML, and each stays null when absent. isColor and
 * getColor pass the raw color string to mbUtilis for validation and for conversion to an int.
 */
package alnevia.immo.office.vcl;

import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;

public class mbFormControlStyle {
	@Attribute(required=false)
	public Boolean bold;
	
	@Attribute(required=false)
	public Integer size;
	
	@Attribute(required=false)
	public Boolean underline;
	
	@Attribute(required=false)
	public String color;
	
	@Attribute(required=false)
	public Boolean italic;

    public int getColor(){return mbUtilis.htmlColorToInteger(color);}
    public boolean isColor(){return mbUtilis.isHtmlColor(color);}
}
