/*
 * Thin grey vertical divider for a LinearLayout. On its first layout it stretches itself to the
 * parent's measured height, one pixel wide, through mbFormBuilder.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.view.ViewParent;
import android.widget.LinearLayout;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbDialogButtonSeperator extends LinearLayout {

	private boolean layoutResized;
	
	public mbDialogButtonSeperator(Context context) {
		super(context);
		try {
			layoutResized = false;
			setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
			this.setMinimumWidth(1);
			// 61 is only a floor until the first layout sets the real height.
			this.setMinimumHeight(61);
		} catch (Exception err) {
			mbApi.logException(getClassName() + "constructor", err);
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = getClass().getSimpleName() + ".";
		} catch(Exception err) {
			mbApi.logException("mbDialogButtonSeperator.getClassName", err);
		}
		return result;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		try {
			super.onLayout(changed, left, top, right, bottom);
			if (!layoutResized) {
				ViewParent _parent = getParent();
				if (_parent != null) {
					if (_parent instanceof LinearLayout) {
						LinearLayout parent = (LinearLayout) _parent;
						int parentHeight = parent.getMeasuredHeight();
						mbFormBuilder.setControlHeight(this, parentHeight);
						mbFormBuilder.setControlWidth(this, 1);
					} 
				} 
			}
			// Set even when the parent is not a LinearLayout, so the resize is attempted on the
			// first layout only and later changes to the parent's height are not followed.
			layoutResized = true;
		} catch (Exception err) {
			mbApi.logException(getClassName() + "onLayout", err);
		}
	}

}
