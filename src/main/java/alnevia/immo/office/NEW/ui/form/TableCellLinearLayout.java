/*
 * LinearLayout subclass used as the root of table cell layouts; FixedHeaderTableAdapter casts
 * inflated cell layouts to it, so those layouts must use it as their root.
 */
package alnevia.immo.office.NEW.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TableCellLinearLayout extends LinearLayout {

    public TableCellLinearLayout(Context context) {
        super(context);
    }

    public TableCellLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableCellLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }
}
