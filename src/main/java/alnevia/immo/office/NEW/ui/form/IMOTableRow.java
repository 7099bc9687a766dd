/*
 * Table row view that carries its mbTableRow data and its owning table, both set by
 * FixedHeaderTableAdapter on each bind.
 */
package alnevia.immo.office.NEW.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

import alnevia.immo.office.objects.mbTableRow;

public class IMOTableRow extends TableRow {
    public mbTableRow tableRowData = null;
    public IMOFixedHeaderTable fixedHeaderTable = null;

    public IMOTableRow(Context context) {
        super(context);
    }
    public IMOTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
