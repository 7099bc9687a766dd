/*
 * Holder for a LinearLayout and a HorizontalScrollView reference, set by callers.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class mbScrollViewHorizontal {
	
	public LinearLayout layer;
	public HorizontalScrollView scrollview;

}
