/*
 * Plain data holder for one highlighter definition, read and written by Simple XML. The styling
 * values are optional attributes of the highlighter element, and the keywords sit in a nested list
 * in which each keyword is its own w element.
 */
package alnevia.immo.office.objects;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="highlighter")
public class mbHighlighter {

	@Attribute(required = false)
	public String name;
	
	@Attribute(required = false)
	public String date;
	
	@Attribute(required = false)
	public String textSize;
	
	@Attribute(required = false)
	public String textColor;
	
	@Attribute(required = false) 
	public String backgroundColor;
	
	@Attribute(required = false) 
	public String gradientStartColor;
	
	@Attribute(required = false) 
	public String gradientEndColor;
	
	@ElementList (inline=false,entry="w",required=false,data=false)
	public ArrayList<String> keywords = new ArrayList<String>();		
}
