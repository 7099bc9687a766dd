/*
 * Wraps an EditText so other objects can watch its edits through java.util.Observable. setTextbox
 * registers the wrapper as the field's TextWatcher, and each text change marks the observable as
 * changed and notifies observers with no argument. The layer, caption and formControl fields are
 * public holders that callers assign.
 */
package alnevia.immo.office.vcl.controls;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Observable;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.vcl.mbFormControl;

public class mbTextbox extends Observable implements TextWatcher {

	public LinearLayout layer;
	public EditText textbox;
	public TextView caption;
	public mbFormControl formControl;

	public mbTextbox() {
	}

	public void setTextbox(EditText textbox) {
		this.textbox = textbox;
		// Observers hear about edits only after this call. Assigning the public textbox field
		// directly skips this registration.
		this.textbox.addTextChangedListener(this);
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbTextbox.getClassName", e);
		}
		return result;
	}

	public void setMaxLength(Integer length) {
		try {
			// A null, zero or negative length leaves the current filters as they are. Otherwise
			// every existing input filter is replaced by this single length filter.
			if (this.textbox != null && length != null && length > 0) {
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(length);
				this.textbox.setFilters(FilterArray);
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "setMaxLength", e);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// setChanged must come first, because notifyObservers does nothing unless the changed flag
		// is set, and it clears the flag afterwards.
		setChanged();
		notifyObservers();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
