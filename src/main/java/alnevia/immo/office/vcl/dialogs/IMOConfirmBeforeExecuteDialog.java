/*
 * Declares a DialogFragment subclass that adds no fields or methods of its own.
 */
package alnevia.immo.office.vcl.dialogs;

import android.app.DialogFragment;

public class IMOConfirmBeforeExecuteDialog extends DialogFragment {
}
