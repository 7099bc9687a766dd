/*
 * Builds a fresh suggestion adapter from a list of strings and attaches it to the autocomplete
 * field.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;

public class mbTextboxAutoComplete {

	public AutoCompleteTextView textbox;
	private mbTextboxAutoCompleteAdapter adapter;

	public mbTextboxAutoComplete() {
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbTextboxAutocomplete.getClassName", e);
		}
		return result;
	}

	public void setItems(ArrayList<String> items, Context context) {
		try {
			// Without a context nothing happens. Each call creates a new adapter. If textbox is
			// still null, the adapter is stored but never attached, so textbox has to be set
			// before setItems.
			if (context != null) {
				adapter = new mbTextboxAutoCompleteAdapter(context, R.layout.control_autocomplete_item);
				adapter.setItems(items);
				if (textbox != null) {
					this.textbox.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "setItems", e);
		}
	}

}
