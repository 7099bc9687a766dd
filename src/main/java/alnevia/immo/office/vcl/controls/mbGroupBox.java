/*
 * Bundles a hint label, a layout and an mbCheckbox into one group box.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.LinearLayout;
import android.widget.TextView;

public class mbGroupBox {
	public TextView hint;
	public LinearLayout layer;
	public mbCheckbox cb;
}
