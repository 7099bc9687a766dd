/*
 * A list of application items that logs how many it holds and then each item's attribute dump.
 */
package alnevia.immo.office.objects;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;

public class mbApplicationItemList extends ArrayList<mbApplicationItem>
{
	public mbApplicationItemList()
	{
	}
	
	public void printAttributes()
	{
		try
		{
			// Logs the count first, then one message per item in list order.
			mbApi.logMessage( "mbApplicationItemList.getAllApplications", "Applications: " + this.size() );
			for( int i = 0; i < this.size(); i++ )
				this.get( i ).printAttributes();
		}
		catch( Exception e )
		{
			mbApi.logException( "mbApplicationItemList.printAttributes", e );
		}
	}
}
