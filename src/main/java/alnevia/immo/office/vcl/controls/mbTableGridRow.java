/*
 * A horizontal row view that carries the mbTableRow it shows and the grid that built it.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.widget.LinearLayout;

import alnevia.immo.office.objects.mbTableRow;

// Klasse, die eine Tabellenzeile hält

public class mbTableGridRow extends LinearLayout {
	public mbTableRow data;
	public mbTableGrid grid;
	
	public mbTableGridRow(Context context) {
		super(context);
	}
}
