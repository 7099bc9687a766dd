/*
 * Flat dialog button that, on each layout pass, shares the width of its LinearLayout parent
 * equally among the sibling mbDialogButton instances.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;

public class mbDialogButton extends Button {
	
	public mbDialogButton(Context context) {
		super(context);
		try {
			setBackgroundResource(R.drawable.custom_button_flat);
			setTextColor(Color.BLACK);
			// A plain number is taken as scaled pixels, so 15 follows the user's font scale.
			setTextSize(15);
			setTypeface(Typeface.DEFAULT);
			setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		} catch (Exception err) {
			mbApi.logException(getClassName() + "constructor", err);
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = getClass().getSimpleName() + ".";
		} catch(Exception err) {
			mbApi.logException("mbDialogButton.getClassName", err);
		}
		return result;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		try {
			super.onLayout(changed, left, top, right, bottom);
			ViewParent parent = getParent();
			if (parent != null) {
				if (parent instanceof LinearLayout) {
					LinearLayout layer = (LinearLayout) parent;
					int parentWidth = layer.getMeasuredWidth();
					// Only mbDialogButton children are counted; other views in the same layout get
					// no share.
					if (layer.getChildCount() > 0) {
						int childControlsCount = 0;
						for (int i = 0; i < layer.getChildCount(); i++) {
							if (layer.getChildAt(i) instanceof mbDialogButton) {
								childControlsCount++;
							}
						}
						if (childControlsCount > 0) {
							int width = parentWidth / childControlsCount;
							// Each button gets its share minus one pixel, e.g. a 600 pixel parent
							// with three buttons gives 200 and a width of 199.
							this.setWidth(width - 1);
						}
					}
				}
			} 
		} catch (Exception err) {
			mbApi.logException(getClassName() + "onLayout", err);
		}
	}
	
	
}
