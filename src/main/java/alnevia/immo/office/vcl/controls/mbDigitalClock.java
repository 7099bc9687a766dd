package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.widget.TextClock;

/**
 * Form clock control: a TextView that shows the current time and updates itself, in the device's
 * 12/24-hour setting.
 */
public class mbDigitalClock extends TextClock {

    public mbDigitalClock(Context context) {
        super(context);
    }
}
