/*
 * Holder for a LinearLayout and a vertical ScrollView reference.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.LinearLayout;
import android.widget.ScrollView;

public class mbScrollView {
	
	public LinearLayout layer;
	public ScrollView scrollview;

}
