/*
 * A BaseAdapter that shows the rows of an mbTable. Each getView call builds a new horizontal
 * LinearLayout with one TextView per visible cell. Row 0 is drawn as a bold header. Cell width
 * comes from cell.size converted by pixelToDot plus padding on both sides, with 130 used when no
 * size is given.
 */
package alnevia.immo.office.vcl.controls;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbTableAdapter extends BaseAdapter {

	/**
	 * Public so callers can fill rows directly; getCount and getItem read it on each call.
	 */
	public mbTable table;
	
	public mbTableAdapter() {
		try {
				table = new mbTable();
			}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getClassName",e );
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName()+".";
		}
		catch (Exception e) {
			mbApi.logException("mbTableAdapter.getClassName",e );
			result = "";
		}
		return result;
	}
	
	@Override
	public int getCount() {
		int result = 0;
		try {
			if ((table != null) && (table.rows != null)) {
				// 0 when the table or its rows are null.
				result = table.rows.size();
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getCount", e);
		}
		return result;
	}

	@Override
	public Object getItem(int row_index) {
		Object result = null;
		try {
			if ((table != null) && (table.rows != null)) {
				// An out-of-range index throws; it is caught and logged, and null is returned.
				result = table.rows.get(row_index);
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getItem", e);
		}
		return result;
	}

	@Override
	public long getItemId(int paramInt) {
		// The position is used as the id.
		return paramInt;
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup form) {
		// convertView is never reused, so each call creates a new row layout and new TextViews.
		LinearLayout lay = new LinearLayout(form.getContext());
		try {
			int linePix = 10;
			mbDisplayMetrics dm = mbApi.getDisplayMetrics();
			// A minimum row height of 55 and a cell padding of 10, both converted with the current
			// display metrics.
			int height = mbFormBuilder.pixelToDot(55,dm);
			int paddingDP = mbFormBuilder.pixelToDot(linePix,dm);
			 
			lay.setMinimumHeight(height);
			lay.setOrientation(LinearLayout.HORIZONTAL);
			
			ViewGroup.LayoutParams params = lay.getLayoutParams();
			if (params != null) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lay.setLayoutParams(params);
				lay.setPadding(0, 0, 0, 0);
				if (paramInt == 0) {
					form.setBackgroundColor(mbUtilis.htmlColorToInteger("#E2E2E2"));
				}
			}
			
			Object obj = getItem(paramInt);
			if (obj != null) {
				if (obj instanceof mbTableRow) {
					mbTableRow row = (mbTableRow)obj;
					if (row.cells != null) {
						for (int i = 0; i< row.cells.size(); i++) {
							mbTableCell cell = row.cells.get(i);
							if (cell != null) {
								if (cell.isVisible()) {
									TextView row1 = new TextView(lay.getContext());
									lay.addView(row1);
									if (paramInt == 0) {
										// Row 0 is the header and gets bold text.
										row1.setTypeface(row1.getTypeface(), Typeface.BOLD);
									}
									
									// defaults
									row1.setTextColor(Color.BLACK);
									row1.setTextSize(13);
									row1.setPadding(paddingDP, paddingDP, paddingDP, paddingDP);
									
									// set width
									if (cell.size != null) {
										// Adds the left and right padding to the content width.
										// For example, size 100 gives pixelToDot(100) + 2 x
										// pixelToDot(10).
										int lineWidth2 = mbFormBuilder.pixelToDot(cell.size,dm)+2*paddingDP; 
										mbFormBuilder.setControlWidth(row1, lineWidth2);
									}
									else {
										// The default width of 130 has no padding added.
										int lineWidth2 = mbFormBuilder.pixelToDot(130, dm); 
										mbFormBuilder.setControlWidth(row1, lineWidth2);
									}
									
									// set value
									if (mbUtilis.hasContent(cell.value)) {
										if (mbUtilis.hasContent(cell.type)) {
											String value = mbUtilis.getFormattedValue(cell.value, cell.type);
											row1.setText(value);
										}
										else {
											row1.setText(cell.value);
										}
									}
									else {
										row1.setText("");
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getView", e);
		}
		return lay;
	}
}
