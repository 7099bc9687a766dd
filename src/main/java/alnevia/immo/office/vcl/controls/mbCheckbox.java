/*
 * Groups the table row, cell, layout and checkbox that together make up one checkbox control, with
 * no behaviour of its own.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;

public class mbCheckbox {
	public mbTableRow row = null;
	public mbTableCell cell;
	public LinearLayout layer;
	public CheckBox checkbox;
}
