/*
 * Base dialog that sets up a title-less, wrap-content window whose content is a white, padded
 * LinearLayout. Subclasses build their UI into this layout by overriding initLayout and
 * onAcceptClick, which are empty here. The public headline, panel and button fields are left null
 * for subclasses to fill.
 */
package alnevia.immo.office.vcl.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbHeadline;

public class mbDialog extends Dialog {

	public mbHeadline headline;
	public LinearLayout panel;
	public LinearLayout parentView;
	public mbDialogButton buttonAccept;
	public mbDialogButton buttonClose;

	public mbDialog(Context context) {
		super(context);

		try {
			// Window features must be requested before setContentView below, otherwise Android
			// throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touching outside the dialog does not dismiss it, so only the dialog's own buttons or
			// Back can close it.
			this.setCanceledOnTouchOutside(false);

			Window window = this.getWindow();
			if (window != null) {
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				// Both dimensions wrap the content, so the dialog is only as large as what
				// initLayout later adds.
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(layoutParams);
				// Keeps the soft keyboard hidden when the dialog opens.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}

			this.parentView = new LinearLayout(this.getContext());
			this.parentView.setBackgroundColor(0xFFFFFFFF);
			this.parentView.setPadding(40, 20, 40, 20);
			// parentView is the root that subclasses add their panels to. Any layout built before
			// this point would be discarded.
			this.setContentView(this.parentView);
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "constructor", e);
		}
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbDialog.getClassName", e);
		}
		return result;
	}

	public void initLayout() {}

	public void onAcceptClick() {}
}
