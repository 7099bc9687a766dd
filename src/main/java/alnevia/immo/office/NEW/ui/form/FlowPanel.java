/*
 * GridView subclass that only adds the standard constructors, so it can be created in code or
 * declared in layout XML.
 */
package alnevia.immo.office.NEW.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FlowPanel extends GridView {

    public FlowPanel(Context context) {
        super(context);
    }

    public FlowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }
}
