/*
 * A text field that drops its focus when the back key reaches it before the input method, so
 * closing the soft keyboard also leaves the field unfocused.
 */
package alnevia.immo.office.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ClearFocusEditText extends EditText
{
    public ClearFocusEditText(Context context) {
        super(context);
    }

    public ClearFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearFocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back key closing the keyboard also drops the focus
        if (keyCode == KeyEvent.KEYCODE_BACK) clearFocus();
        // The event is still passed to the superclass, so clearing focus does not consume the back
        // key.
        return super.onKeyPreIme(keyCode, event);
    }
}
