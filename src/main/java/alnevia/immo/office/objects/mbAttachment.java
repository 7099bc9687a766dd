/*
 * Pairs a file id with the file's raw bytes held in memory, both null until set; getClassName
 * gives a dotted prefix for log tags.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

public class mbAttachment
{
	public String fileId = null;
	public byte[] fileContent = null;
	
	public mbAttachment()
	{
	}
	
	public String getClassName()
	{
		String sReturn = "";
		try
		{
			sReturn = this.getClass().getSimpleName() + ".";
		}
		catch( Exception e )
		{
			mbApi.logException( "mbAttachment.getClassName", e );
		}
		return sReturn;
	}
}
