/*
 * Shows a dialog with a paint area where the user draws a signature. On accept it copies the drawn
 * bitmap onto a signature control of the underlying form. Callers construct it, call initLayout
 * with a description, and pass the form's control through setSign. onAcceptClick then copies the
 * bitmap, redraws and marks that control modified before dismissing. Without setSign, accept just
 * closes the dialog.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbDialogButtonSeperator;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbDialogSignature extends mbDialog {

    private TextView label;
    /**
     * The dialog's own drawing surface, created in initLayout and read by onAcceptClick.
     */
    private mbPaintbox signature;
    /**
     * The form control that receives the bitmap. It stays null until setSign is called.
     */
    private mbPaintbox formSignature;

    public mbDialogSignature(Context context){
        super(context);
        try
        {
            formSignature = null;
        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    private String getClassName(){

        String name = "";
        try
        {
            name = getClass().getSimpleName() + ".";

        }catch (Exception ex)
        {
            mbApi.logException("mbDialogSignature.getClassName", ex);
        }

        return name;
    }

    /**
     * Adds to panel, in this order, the button bar, the separator line, the headline, then a
     * container with the paint area and a label. It must run before accept, which reads signature.
     */
    public void initLayout(String description){

        try
        {
            mbApi.logMessage("Dialog.initLayout", "");
            mbFormBuilder builder = new mbFormBuilder(mbApp.getActiveView());

            panel = builder.createPanel(parentView, LinearLayout.VERTICAL);

            parentView.setPadding(0, 0, 0, 0);

            LinearLayout buttons = builder.createPanel(panel, LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.LEFT);
            buttons.setPadding(0, 0, 0, 0);

            /* Create button bar */
            buttonAccept = new mbDialogButton(getContext());
            buttonAccept.setText("Bestätigen");
            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAcceptClick();
                }
            });

            buttonClose = new mbDialogButton(getContext());
            buttonClose.setText("Abbrechen");
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            mbDialogButtonSeperator seperator = new mbDialogButtonSeperator(getContext());

            buttons.addView(buttonAccept);
            buttons.addView(seperator);
            buttons.addView(buttonClose);

            /* Create a seperator line for the button bar */
            LinearLayout bar = builder.createPanel(panel, LinearLayout.VERTICAL);
            bar.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
            mbFormBuilder.setControlHeight(bar, 1);

            Integer color = mbUtilis.htmlColorToInteger("#10AFBC");

            headline = builder.createHeadline(panel, "Unterschrift");
            headline.line.setBackgroundColor(color);
            // These paddings are raw pixel values, not passed through pixelToDot.
            headline.caption.setPadding(20, 15, 20, 10);
            headline.caption.setTextColor(color);
            headline.caption.setTypeface(Typeface.DEFAULT);
            mbFormBuilder.setControlHeight(headline.line, 2);

            LinearLayout container = builder.createPanel(panel, LinearLayout.VERTICAL);
            container.setGravity(Gravity.LEFT);
            container.setPadding(25, 20, 25, 20);

            signature = builder.createSignature(container, description);
            // Turns on drawing so the user can sign in the box.
            signature.setCanPaint(true);

            // The description is passed to the signature box and also shown as a bold label
            // beneath it.
            label = builder.createLabel(container, description);
            label.setTextColor(Color.BLACK);
            label.setTextSize(14);
            label.setTypeface(label.getTypeface(), Typeface.BOLD);
            label.setPadding(0, 20, 0, 20);

        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "initLayout", ex);
        }
    }

    /**
     * Only stores the target control; nothing is copied until onAcceptClick runs.
     */
    public void setSign(mbPaintbox signature){
        formSignature = signature;
    }

    @Override
    public void onAcceptClick(){

        try
        {

            // We have to display the signatur on the real form
            if(formSignature != null)
            {
                // If getBitmap returns null, the form control is left unchanged, but the dialog
                // still closes.
                Bitmap bitmap = signature.getBitmap();
                if(bitmap != null)
                {
                    formSignature.setBitmap(bitmap);
                    // Forces the form control to redraw with the new bitmap.
                    formSignature.invalidate();

                    // Mark form as modified
                    mbFormBuilder.setControlModified(formSignature);
                }
            }

            dismiss();

        }catch (Exception ex)
        {
            mbApi.logException(getClassName() + "onAcceptClick", ex);
        }
    }
}
