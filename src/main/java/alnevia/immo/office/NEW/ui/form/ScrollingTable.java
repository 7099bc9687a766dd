/*
 * LinearLayout subclass whose onLayout first runs the standard LinearLayout layout.
 */
package alnevia.immo.office.NEW.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class ScrollingTable extends LinearLayout {

    public ScrollingTable(Context context) {
        super(context);
    }

    public ScrollingTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed,l,t,r,b);

        new LinkedList<>();
    }
}
