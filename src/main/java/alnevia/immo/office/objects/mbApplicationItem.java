/*
 * Plain holder for one application entry, its id, sort position, version and web service address,
 * with a text dump of those values for the log.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

public class mbApplicationItem
{
	public String ApplicationID = "";
	public Integer Sort = 0;
	public String Version = "";
	public String WebserviceUrl = "";
	
	public mbApplicationItem()
	{
	}
	
	/**
	 * Builds one key: value line per field; the defaults are empty strings and zero, so a fresh
	 * item prints those rather than null.
	 */
	public String getAttributes()
    {
		String sReturn = "";
		try
		{
			sReturn += "ApplicationID: " + this.ApplicationID + "\n";
			sReturn += "Sort-ID: " + this.Sort + "\n";
			sReturn += "Version: " + this.Version + "\n";
			sReturn += "Webservice-URL: " + this.WebserviceUrl + "\n";
		}
		catch( Exception e )
		{
			mbApi.logException( "mbApplicationItem.getAttributes", e );
		}
		return sReturn;
	}
	
	public void printAttributes()
	{
		try
		{
			mbApi.logMessage( "mbApplicationItem.printAttributes", getAttributes() );
		}
		catch( Exception e )
		{
			mbApi.logException( "mbApplicationItem.printAttributes", e );
		}
	}
}
