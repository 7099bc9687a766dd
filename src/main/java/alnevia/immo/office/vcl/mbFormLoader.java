/*
 * Loads a form and its stored values on a worker thread, then builds the form on the UI thread
 * through an mbFormBuilder. Callers set the form file, the value file and the builder before
 * execute. doInBackground fills the form and formValues fields, and createForm later hands them to
 * the builder. A progress dialog covers the work unless the activity already has an info dialog
 * active. createForm picks a page style by device class and checks the form's supportedDevices
 * against the device. It then either builds pages and icons or shows a message instead.
 */
package alnevia.immo.office.vcl;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.mbApp;

public class mbFormLoader extends AsyncTask<Object, Integer, String> {
    private mbMainActivity activity;
    private mbFormBuilder vcl;
    private File formFile;
    private File formValueFile;
    private mbForm form;
    private mbFormValueList formValues;
    private ProgressDialog dialog;
    private String dialogText;

    /**
     * The dialog is created only when no info dialog is active; every later use checks it for
     * null, so without it loading runs with no dialog.
     */
    public mbFormLoader(mbMainActivity activity) {
        try {
            this.activity = activity;
            if (!activity.isDialogInfoActive()) {
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setMessage("Formular wird geladen...");
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }

    private String getClassName() {
        String className = "";

        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbFormLoader.getClassName", e);
        }

        return className;
    }

    @Override
    protected String doInBackground(Object... param) {
        try {
            this.form = mbApp.getForm(this.formFile, this.vcl.getFormId());

            // Values are loaded only when the form was read, so a null form leaves formValues null
            // as well.
            if (null != this.form) {
                //Formularwerte laden
                this.formValues = mbFormValueList.loadFromFile(this.formValueFile);
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "doInBackground", e);
        }

        // Results reach createForm through the form and formValues fields, not through this return
        // value.
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            if (null != this.dialog) {
                // Text set through setDialogText replaces the default loading message only when it
                // has content.
                if (mbUtilis.hasContent(this.dialogText)) {
                    this.dialog.setMessage(this.dialogText);
                }

                this.dialog.show();
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "onPreExecute", e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // createForm is posted 200 ms later on a Handler bound to the thread running
            // onPostExecute, which is the UI thread, so the views are built there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    createForm();
                }
            }, 200L);
        } catch (Exception e) {
            mbApi.logException(getClassName() + "onPostExecute", e);
        }
    }

    /**
     * These are called before execute: doInBackground reads formFile, formValueFile and vcl, and
     * onPreExecute reads dialogText.
     */
    public void setDialogText(String value) {this.dialogText = value;}
    public void setFormFile(File value) {this.formFile = value;}
    public void setFormValueFile(File value) {this.formValueFile = value;}
    public void setFormController(mbFormBuilder value) {this.vcl = value;}

    private void createForm() {
        try {
            if (null != this.vcl) {
                // Existing content is cleared before the style and the new form are applied.
                this.vcl.clearAll();

                // Tablets and seven- or eight-inch devices get the paper style; every other device
                // gets the default style.
                if (mbApi.isTablet()) {
                    this.vcl.setPaperStyle();
                } else if (mbApi.isSevenOrEightInchDevice()) {
                    this.vcl.setPaperStyle();
                } else {
                    this.vcl.setDefaultStyle();
                }

                this.vcl.setForm(this.form);
                this.vcl.setFormValues(this.formValues);

                if (null != this.form) {
                    boolean show = false;

                    // An empty supportedDevices shows the form on every device. For example,
                    // "Tablet" on a seven-inch device shows it, because that size is accepted for
                    // both classes. "Phone" on a device where both isPhone and
                    // isSevenOrEightInchDevice are false leaves show false. Any other non-empty
                    // value also leaves show false.
                    if (mbUtilis.hasContent(this.form.supportedDevices)) {
                        if (mbUtilis.isEqual("Tablet", this.form.supportedDevices) && (mbApi.isTablet() || mbApi.isSevenOrEightInchDevice())) {
                            show = true;
                        }

                        if (mbUtilis.isEqual("Phone", this.form.supportedDevices) && (mbApi.isPhone() || mbApi.isSevenOrEightInchDevice())) {
                            show = true;
                        }
                    } else {
                        show = true;
                    }

                    if (show) {
                        this.vcl.createPages();
                        this.vcl.loadIcons();
                        this.vcl.refreshIcons();
                    } else {
                        // A rejected form is detached from the builder, and a message carrying the
                        // home-click listener is shown in place of pages.
                        this.vcl.setForm(null);
                        this.vcl.setFormValues(null);
                        this.vcl.setDefaultStyle();

                        this.vcl.createShortMessage(
                                "Formular kann nicht angezeigt werden!",
                                "Das Formular kann nicht angezeigt werden, es wurde für eine andere Geräteklasse designt.\n\nFormulare für Tablets sind in der Regel größer und umfangreicher und können auf einem Smartphone nur schwer bearbeitet werden. Um Darstellungsfehler zu vermeiden, wird das Formular nicht angezeigt.",
                                this.vcl.getEvents().getHomeClick());
                    }

                } else {
                    // A null form here means reading it failed in doInBackground.
                    this.vcl.setForm(null);
                    this.vcl.setFormValues(null);
                    this.vcl.setDefaultStyle();
                    this.vcl.createPageNotification("Fehler beim Einlesen des Formulars...", "Das Formular konnte nicht korrekt eingelesen werden, da es Fehler enthält.");
                }
            }

            // Runs after either branch, and even when vcl is null, so the dialog is dismissed
            // unless an earlier step throws.
            activity.updateLayout();

            if (null != this.dialog) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "onPreExecute", e);
        }
    }
}
