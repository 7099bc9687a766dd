/*
 * An ArrayAdapter over strings that styles every row the same way. The closed view and the
 * dropdown both use the platform simple_spinner_item layout. setupRow writes the item text,
 * colour, size and padding into its text1 TextView. Padding is chosen once in the constructor from
 * device class and density. Later setTextSize or setTextColor calls affect only rows built
 * afterwards.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbDisplayMetrics;

public class mbSpinnerAdapter extends ArrayAdapter<String> {

	private Context context;
	private List<String> items;
	/**
	 * Padding is in pixels; textSize is passed to TextView.setTextSize, which reads it as sp.
	 */
	private int pl,pr,pb,pt,textColor,textSize;

	public mbSpinnerAdapter(Context context, int resource, int textViewResourceId,List<String> objects ) {
		super(context, resource, textViewResourceId, objects);
		try {
			this.items = objects;
			this.context = context;
			textSize = 15;
			textColor = Color.WHITE;
			pl=10;pt=10;pr=10;pb=10;	
			
			// The density checks below run after this one and win: a high-dpi tablet with XXHIGH
			// density gets 30. Densities not listed keep 10 or 20.
			if (mbApi.isHighDpiTablet()) {
				pl=20;pt=20;pr=20;pb=20;
			}
			
			mbDisplayMetrics dm=mbApi.getDisplayMetrics();
			if (dm != null){
				Integer dns=dm.getDensity();
				if (dns != null){
					if (dns == DisplayMetrics.DENSITY_HIGH) {
						pl=15;pt=15;
						pr=15;pb=15;
					}
					if (dns == DisplayMetrics.DENSITY_XHIGH) {
						pl=20;pt=20;
						pr=20;pb=20;
					}
					if (dns == DisplayMetrics.DENSITY_XXHIGH) {
						pl=30;pt=30;
						pr=30;pb=30;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"constructor", e);
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName()+".";
		}
		catch (Exception e) {
			mbApi.logException("mbSpinnerAdapter.getClassName",e );
			result = "";
		}
		return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null if inflating or setting up the row throws.
		View result = null;
		try {
			if (convertView == null) {
				// Reuses the recycled view when there is one, and inflates a new one only
				// otherwise.
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			setupRow(convertView, position);
			result = convertView;
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getView", e);
		}
		return result;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View result = null;
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			setupRow(convertView, position);
			result = convertView;
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getDropDownView", e);
		}
		return result;
	}
	
	private void setupRow(View parent, int position) {
		try {
			// An index past the end throws in get; this is caught and logged, and the row keeps
			// whatever it showed before.
			if ((items != null) && (position > -1)) {
				String item = items.get(position);
				TextView v = (TextView)parent.findViewById(android.R.id.text1);
				if (v != null) {
					v.setText(item);
					v.setTextColor(textColor);
					v.setTextSize(textSize);
					v.setPadding(pl, pt, pr, pb);
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setupRow", e);
		}
	}
	
	public void setTextSize(int size) {
		// Only 10..71 is accepted; other values are ignored without notice.
		if ((size > 9) && (size < 72)) {
			try {
				textSize = size;
			}
			catch (Exception e) {
				mbApi.logException(getClassName()+"setTextSize", e);
			}
		}
	}
	
	public void setTextColor(String color) {
		try {
			// Strings that isHtmlColor rejects leave the colour unchanged.
			if (mbUtilis.isHtmlColor(color)) {
				textColor = mbUtilis.htmlColorToInteger(color);
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setTextColor", e);
		}
	}
}
