/*
 * Reacts to each edit of an EditText. It marks the field modified, checks its content and, when a
 * form builder was supplied, pushes the new text into every calculator of that builder under the
 * control's name. The one-argument constructor leaves the builder null, so only the first two
 * steps run.
 */
package alnevia.immo.office.vcl.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;

public class mbTextWatcher implements TextWatcher {
	private EditText textbox;
	private mbFormBuilder mbFormBuilderInstance;
	
	public mbTextWatcher(EditText editText) {
		textbox = editText;
	}

    public mbTextWatcher(EditText editText, mbFormBuilder mbFormBuilderInstance) {
        textbox = editText;
        this.mbFormBuilderInstance = mbFormBuilderInstance;
    }

    private String getClassName() {
        String result = "";

        try {
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbTextWatcher.getClassName", ex);
        }

        return result;
    }

    @Override
	public void afterTextChanged(Editable s) {
		try
		{
			if (this.textbox != null && this.textbox.getText() != null)
			{
				mbFormBuilder.setControlModified(this.textbox);
				mbFormBuilder.checkTextBoxContent(this.textbox);

                if (mbFormBuilderInstance != null) {
                    for (MBCalculator temp : mbFormBuilderInstance.calculators) {
                        // The tag must be an mbFormControl. Any other tag type throws, which the
                        // catch below logs, and the remaining calculators are not updated.
                        mbFormControl control = (mbFormControl) textbox.getTag();

                        temp.updateValueOfObjectWithKey(textbox.getText().toString(), control.name);
                    }
                }
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "afterTextChanged", ex);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
}
