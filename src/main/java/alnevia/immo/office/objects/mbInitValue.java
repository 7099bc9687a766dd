package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One initial value, stored as an XML item element. The main control id is the key that
 * mbInitValueList uses to fill value from saved form data.
 */
@Root(name="item")
public class mbInitValue {

	@Attribute(required=false)
	public String mainControlId;
	
	@Attribute(required=false)
	public String subControlId;
	
	@Attribute(required=false)
	public String value;
	
	/**
	 * Each field is printed on its own line, and the block ends with an extra blank line; null
	 * fields print as null.
	 */
	public String getAttributes()
	{
	  String attributes = "";
	  try
	  {
		  String mainControlId	= "MainControlId: " + this.mainControlId + "\n";
		  String subControlId	= "SubControlId: " + this.subControlId + "\n";
		  String itemValue		= "Value: " + this.value + "\n";
		  
		  attributes = mainControlId + subControlId + itemValue + "\n";
	  }
	  catch(Exception ex){
		  mbApi.logException("mbInitValue.getAttributes",ex);
	  }
	  return attributes;
	}
}
