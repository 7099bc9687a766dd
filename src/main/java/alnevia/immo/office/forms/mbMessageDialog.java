/*
 * Wraps an AlertDialog.Builder made on a context styled with MyHoloLightDialog, which callers
 * configure and show through getDialog.
 */
package alnevia.immo.office.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;

public class mbMessageDialog {
    private AlertDialog.Builder dialog;

    public mbMessageDialog(Context context) {
        // If building the themed builder throws, the error is logged and getDialog then returns
        // null.
        try {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.MyHoloLightDialog);
            dialog = new AlertDialog.Builder(contextThemeWrapper);
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    private String getClassName() {
        try {
            return this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbMessageDialog.getClassName", ex);
        }
        return "";
    }

    public AlertDialog.Builder getDialog() {
        return this.dialog;
    }
}
