/*
 * A holder for a LinearLayout and a TextView that callers set; getClassName builds a log prefix
 * and falls back to an empty string.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.LinearLayout;
import android.widget.TextView;

import alnevia.immo.office.api.mbApi;

public class mbPanelNotification {

	public LinearLayout layer;
	public TextView label;

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName()+".";
		}
		catch (Exception e) {
			mbApi.logException("mbPanelNotification.getClassName",e );
			result = "";
		}
		return result;
	}
}
