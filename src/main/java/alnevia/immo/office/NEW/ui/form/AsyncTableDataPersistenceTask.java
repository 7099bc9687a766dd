/*
 * Runs on a background thread to write queued table rows and modified form values to disk while a
 * non-cancelable progress dialog is shown. If the form asks for it and a connection exists, it
 * then sends the revision file through the activity's exchange client. The constructor sets only
 * the activity and the list, so the caller must fill user, menuObject, formId and formValueId
 * before execution. persistRows is called twice, once in doInBackground and again inside
 * autoSaveFormValues; the second call finds the queue empty unless rows were added in between.
 */
package alnevia.immo.office.NEW.ui.form;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

import alnevia.immo.office.Helper.TablePersistenceManager;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbMenuDataObject;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.mbFormValueList;

public class AsyncTableDataPersistenceTask extends AsyncTask
{
    /**
     * Used for the file paths and the account. If it is null, the exception in saveFormValues is
     * logged and nothing is saved.
     */
    public mbUserDataObject user;
    public mbFormValueList list;
    public mbMenuDataObject menuObject;
    public String formId = null;
    /**
     * Names both the values file and the revision file; without content, no values are written and
     * nothing is sent.
     */
    public String formValueId = null;

    private ProgressDialog dialog;
    private mbMainActivity activity;

    public AsyncTableDataPersistenceTask(mbMainActivity activity, mbFormValueList list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        TablePersistenceManager persistenceManager = TablePersistenceManager.getInstance();
        persistenceManager.persistRows();

        autoSaveFormValues(list);
        return null;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Created on the UI thread before the background work starts, so the activity must still
        // be alive at that point.
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage("Formulardaten werden gespeichert ...");
        dialog.show();
    }
    @Override
    protected void onPostExecute(Object o)
    {
        super.onPostExecute(o);
        // The dialog is only hidden here; dismissDialog releases it and does nothing if
        // onPreExecute never ran.
        dialog.hide();
    }

    public void dismissDialog()
    {
        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns false on every path, and errors appear only in the log.
     */
    public boolean autoSaveFormValues(mbFormValueList values)
    {
        try
        {
            TablePersistenceManager persistenceManager = TablePersistenceManager.getInstance();
            persistenceManager.persistRows();

            if (values != null)
            {
                saveFormValues(values);

                if (mbUtilis.hasContent(formValueId))
                {
                    // Sending depends only on the revision file existing, so a file left by an
                    // earlier save is sent even when this save wrote nothing.
                    File file = getFormValueRevisionFile(formValueId);
                    if (file != null && file.exists())
                    {
                        sendFormDataChanges(menuObject, file);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("autoSaveFormValues", ex);
        }
        return false;
    }

    /**
     * Returns true when both files were written or nothing was modified. It returns false when the
     * user data is invalid, the list or its modified values are null, formValueId is empty, either
     * write fails, or an exception is thrown.
     */
    private boolean saveFormValues(mbFormValueList values)
    {
        boolean saved = false;
        try
        {
            if (user.hasValidData())
            {
                if (values != null)
                {
                    mbFormValueList valuesToSave = values.getModifiedValues();
                    if (valuesToSave != null)
                    {
                        mbApi.logMessage("saveFormValues", "Modified-Values: " + valuesToSave.size());
                        if (valuesToSave.size() > 0)
                        {
                            // The update marking and the form and node ids are set before writing,
                            // so both stored copies carry them.
                            valuesToSave.markAsUpdates();
                            valuesToSave.formId = formId;
                            valuesToSave.nodeId = formValueId;
                            if (mbUtilis.hasContent(formValueId))
                            {
                                File valuesFile = getFormValueFile(formValueId);
                                File revisionFile = getFormValueRevisionFile(formValueId);

                                boolean savedValues = mbFormValueList.saveOrUpdateValues(valuesFile, valuesToSave);
                                // The revision write runs even when the values write failed.
                                boolean savedRevision = mbFormValueList.saveOrUpdateValues(revisionFile, valuesToSave);
                                if (savedValues && savedRevision)
                                {
                                    saved = true;
                                }
                                // Values are marked unmodified only once both files are saved, so
                                // that they are written again next time if either write failed.
                                if (savedValues && savedRevision)
                                {
                                    valuesToSave.markUnModified();
                                }
                            }
                        }
                        else
                        {
                            saved = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("saveFormValues", ex);
        }
        return saved;
    }

    /**
     * Same path rule as in TablePersistenceManager, but it uses this task's user; a null directory
     * throws inside the try, is logged, and gives null.
     */
    private File getFormValueFile(String formValueId)
    {
        File formValueFile = null;
        try
        {
            if (mbUtilis.hasContent(formValueId))
            {
                // Get UserData
                mbUserDataObject userData = user;
                if (userData != null)
                {
                    formValueId = formValueId.toLowerCase(Locale.GERMAN);
                    File folder = userData.getDirectoryFormValues();
                    formValueFile = new File(folder.getAbsolutePath() + "/" + formValueId + ".xml");
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("getFormValueFile", ex);
        }
        return formValueFile;
    }

    /**
     * Revisions-directory variant; a null directory gives null without an exception.
     */
    private File getFormValueRevisionFile(String formValueId)
    {
        File formValueFile = null;
        try
        {
            if (mbUtilis.hasContent(formValueId))
            {
                // Get UserData
                mbUserDataObject userData = user;
                if (userData != null)
                {
                    formValueId = formValueId.toLowerCase(Locale.GERMAN);
                    File folder = userData.getDirectoryFormValueRevisions();
                    if (folder != null)
                    {
                        formValueFile = new File(folder.getAbsolutePath() + "/" + formValueId + ".xml");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("getFormValueRevisionFile", ex);
        }
        return formValueFile;
    }

    /**
     * Sends only when the menu object, its form and a true sendDataOnChange flag are present, the
     * connection state is not NONE, and both the client and the account exist. Any missing link
     * skips sending without a message.
     */
    private void sendFormDataChanges(mbMenuDataObject formObject, File formValueRevisionFile)
    {
        try
        {
            mbUserDataObject userData = user;
            if (formObject != null && userData != null)
            {
                if (formObject.form != null && formObject.form.sendDataOnChange != null)
                {
                    // The flag is a Boolean object, checked for null above so unboxing it here
                    // cannot throw.
                    if (formObject.form.sendDataOnChange)
                    {
                        if (mbApi.getConnectionState() != mbApi.ConnectionState.NONE)
                        {
                            mbExchangeClient client = activity.getClient();
                            if (client != null)
                            {
                                mbAccount account = userData.getAccount();
                                if (account != null)
                                {
                                    mbApi.showHintMessage("Formularänderungen werden versendet!");
                                    client.sendFormData(account.userToken, formValueRevisionFile);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException("sendFormDataChanges", ex);
        }
    }

}
