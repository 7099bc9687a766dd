/*
 * Builds a comment dialog on the AlertDialog.Builder supplied by mbMessageDialog. It holds a
 * three-line comment box with density-dependent padding, a title and an optional icon. Callers set
 * options, title and icon, then call show, which loads the icon file before showing the builder.
 * Afterwards they read getComment and isCommentMandatory. showNotification shows a message box
 * under the stored title. The only button added is a positive one labelled for cancelling, and its
 * handler is empty.
 */
package alnevia.immo.office.vcl.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbMessageDialog;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbSendFormOptions;
import alnevia.immo.office.vcl.controls.mbBitmap;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbDialogSendForm extends mbMessageDialog{

    // Members
    public String title;
    public File icon;
    /**
     * Null until setOptions receives a non-null value. isCommentMandatory reads its
     * CommentMandatory flag.
     */
    public mbSendFormOptions options;

    // Components
    public EditText textbox;

    public mbDialogSendForm(Context context)
    {
        super(context);
        try{

            mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
            LinearLayout parent = new LinearLayout(context);
            mbFormBuilder builder = new mbFormBuilder(mbApp.getActiveView());
            LinearLayout container = builder.createPanel(parent, LinearLayout.VERTICAL);
            container.setGravity(Gravity.LEFT);

            // Padding in raw pixels chosen by screen density: 30 at 240 dpi, 40 at 320, 60 at 480.
            // Any other density, or missing metrics, keeps 20.
            int padding = 20;
            if(displayMetrics != null)
            {
                Integer dpi = displayMetrics.getDensity();
				if (dpi != null){
					if (dpi == 240) padding = 30;
					if (dpi == 320) padding = 40;
					if (dpi == 480) padding = 60;
				}
            }

            container.setPadding(padding, padding, padding, padding);

            // Create and position comment box
            textbox = builder.createTextbox(container, "");
            textbox.setHint("Geben Sie Ihre Bemerkung ein...");
            // A raw pixel width, not converted through pixelToDot.
            textbox.setMinWidth(450);
            textbox.setSingleLine(false);
            textbox.setLines(3);

            mbFormBuilder.setControlWidth(parent, LinearLayout.LayoutParams.MATCH_PARENT);
            mbFormBuilder.setControlWidth(container, LinearLayout.LayoutParams.MATCH_PARENT);
            mbFormBuilder.setControlWidth(textbox, LinearLayout.LayoutParams.MATCH_PARENT);

            // Add layout to dialog
            AlertDialog.Builder dialog = getDialog();
            // The dialog is not cancelable, so the back key or an outside tap does not close it;
            // only the button does.
            dialog.setCancelable(false);
            // Goes through setTitle so the title is also stored for showNotification.
            setTitle("Vorgang durchführen");

            // The empty handler still closes the dialog, because AlertDialog buttons dismiss by
            // default.
            dialog.setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            dialog.setView(parent);

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.constructor", ex);
        }
    }

    /**
     * A null argument is ignored, so any options set earlier stay in place.
     */
    public void setOptions(mbSendFormOptions options){
        if(options == null) return;

        try
        {
            this.options = options;
        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.setOptions", ex);
        }
    }

    public void setTitle(String title){
        try
        {
            AlertDialog.Builder dialog = getDialog();
            if(dialog == null)
                return;

            // An empty or null title is ignored, and the previous title is kept.
            if(mbUtilis.hasContent(title))
            {
                this.title = title;
                dialog.setTitle(title);
            }
        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.setTitle", ex);
        }
    }

    public void setIcon(File icon){
        try
        {
            this.icon = icon;
        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.setIcon", ex);
        }
    }

    /**
     * Returns false when no options are set or their flag is null.
     */
    public boolean isCommentMandatory(){

        boolean mandatory = false;
        try
        {
            if(this.options == null)
                return mandatory;

            if(this.options.CommentMandatory != null)
                mandatory = this.options.CommentMandatory;

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.isCommentMandatory", ex);
        }

        return mandatory;
    }

    /**
     * Returns null only when textbox was never created; otherwise it returns the text, which may
     * be empty.
     */
    public String getComment(){

        String comment = null;
        try{

            if(textbox != null)
                comment = textbox.getText().toString();

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.getComment", ex);
        }

        return comment;
    }

    /**
     * setIcon must be called before this, because the icon is read here. The dialog is shown
     * without an icon if the file is missing, fails to load or yields no drawable.
     */
    public void show(){

        try
        {
            AlertDialog.Builder dialog = getDialog();
            if(dialog == null)
                return;

            if(icon != null)
                if(icon.exists()) {
                    mbBitmap bitmap = new mbBitmap();
                    if (bitmap.loadFromFile(icon)) {
                        BitmapDrawable drawable = bitmap.getDrawable();
                        if (drawable != null)
                            dialog.setIcon(drawable);
                    }
                }

            dialog.show();

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.show", ex);
        }
    }

    public void showNotification(String message){

        try
        {
            mbApi.messageBox(title, message);

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSendForm.showNotification", ex);
        }
    }
}
