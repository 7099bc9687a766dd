/*
 * Bundles a layout, a caption text and a line view into one headline.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.LinearLayout;
import android.widget.TextView;

public class mbHeadline {
	public LinearLayout layer;
	public TextView caption;
	public TextView line;
}
