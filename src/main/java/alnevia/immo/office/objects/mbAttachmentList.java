/*
 * Keeps mbAttachment entries in a Vector and adds only getClassName, which supplies the simple
 * class name plus a dot for log tags.
 */
package alnevia.immo.office.objects;

import java.util.Vector;

import alnevia.immo.office.api.mbApi;

public class mbAttachmentList extends Vector<mbAttachment> {
	public String getClassName() {
		String ret = "";
		try {
			ret = this.getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbAttachmentList.getClassName", e);
		}
		return ret;
	}

}
