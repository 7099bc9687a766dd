/*
 * TableLayout subclass with only the code and XML constructors, so it behaves as a plain
 * TableLayout.
 */
package alnevia.immo.office.NEW.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class FormPageTable extends TableLayout {

    public FormPageTable(Context context) {
        super(context);
    }

    public FormPageTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
