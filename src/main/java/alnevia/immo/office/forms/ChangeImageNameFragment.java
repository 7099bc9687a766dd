/*
 * Shows a dialog that renames an image file on disk and keeps the app's records in step with the
 * new name. The caller must hand over the file with setFile before the view is built, because
 * onCreateView splits its name into a hint and a kept extension, and submit builds the new path
 * from the file's parent directory. A submit with a free name first moves the file. It then either
 * updates the attachments XML and replaces the pending RenameFile job, or edits the pending
 * UploadFile job. Closing goes through dismissDialog, and failures go through
 * createStandardAlertDialog.
 */
package alnevia.immo.office.forms;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.objects.mbClientJob;

import org.apache.commons.io.FileUtils;

public class ChangeImageNameFragment extends DialogFragment {

    /**
     * Weak reference to this same fragment, set in onCreate; the posted Runnable for the
     * name-taken alert reads it to reach createStandardAlertDialog.
     */
    WeakReference<ChangeImageNameFragment> changeNameHandler;

    /**
     * Image to rename; set through setFile and read both when the view is built and on submit.
     */
    private File file;
    /**
     * Suffix of the file name including the dot, kept apart so the user only types the base name.
     */
    private String fileExtension;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        changeNameHandler = new WeakReference<>(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_image_name, container, false);

        final EditText textfield = (EditText) view.findViewById(R.id.newImageName);

        // matches() must fit the whole inserted text. A single typed character is dropped unless
        // it is an ASCII letter, digit, underscore, dot or hyphen, and any inserted text holding a
        // dot is dropped too, which keeps the extension out of the base name.
        textfield.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                //Verbiete Sonderzeichen und Punkte im Dateinamen
                if (charSequence != null && (charSequence.toString().matches("[^\\w.-]") ||
                        charSequence.toString().contains(".")))
                {
                    // An empty replacement discards the inserted characters, while null accepts
                    // them unchanged.
                    return "";
                }

                return null; //nothing to modify
            }
        }});

        Button submitButton = (Button) view.findViewById(R.id.submitNewImageNameButton);
        Button cancelButton = (Button) view.findViewById(R.id.changeImageNameCancelButton);

        if (file!=null){
            //Name ohne Endung als Hinweis, Endung separat merken
            textfield.setHint(file.getName().substring(0,file.getName().lastIndexOf(".")));
            // For "IMG_01.jpg" lastIndexOf gives 6, so the hint becomes "IMG_01" and fileExtension
            // ".jpg"; the typed name is later joined with that extension.
            fileExtension = file.getName().substring(file.getName().lastIndexOf("."),file.getName().length());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Close dialog and do nothing
                dismissDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field leaves the dialog open without any change.
                if (textfield.getText() == null || textfield.getText().toString().equals("")){
                    //Textfeld leer - nichts tun
                }
                else{
                    //Textfeld hatte inhalt

                    //Ist Name schon vergeben
                    File tempFile = new File(file.getParent(), textfield.getText().toString() + fileExtension);

                    // The new path sits in the same directory as the old file; only a name not yet
                    // on disk goes on, otherwise the alert branch runs.
                    if (!tempFile.exists()) {
                        //Änderung
                        File fileAttachmentsXML = mbApp.user.getAttachmentsXML();
                        // When loadFromFile returns null, the empty list used instead makes the
                        // lookup below miss, which sends the rename to the upload-job branch.
                        mbAttachmentInfoList attachments = mbAttachmentInfoList.loadFromFile(fileAttachmentsXML);
                        if (attachments == null) {
                            attachments = new mbAttachmentInfoList();
                        }
                        //Rename / verschiebe image file
                        try {
                            // The move comes first so that a failure jumps to the catch before the
                            // attachments XML or any job is touched.
                            FileUtils.moveFile(file, tempFile);

                            // The lookup uses the old path, which the File object still holds
                            // after the move.
                            mbAttachmentInfo attachment = attachments.findByAbsoluteFilePath(file.getAbsolutePath());
                            // A known attachment gets its filename changed and its rename jobs
                            // replaced; an unknown file is treated as one still waiting for
                            // upload.
                            if (attachment != null) {
                                attachment.filename = tempFile.getName();
                                attachments.saveToFile(fileAttachmentsXML);

                                //Delete eventually existing RenameFile command for this fileId
                                deleteExistingRenameJobsForFileId(attachment.fileId);

                                //Create new RenameFile command
                                File dir = mbApp.user.getDirectoryJobs();

                                // Without a jobs directory the XML keeps the new name but no
                                // RenameFile job is written.
                                if (dir != null) {
                                    //Create new file job
                                    mbClientJob job = mbApp.user.createJob("RenameFile", attachment.fileId, tempFile.getName());
                                    job.saveToFile(new File(dir.getAbsolutePath() + "/" + job.createDate + ".xml"));
                                }
                            }
                            else{
                                //Modify new attachment to upload
                                modifyNewAttachmentJob(file.getAbsolutePath(),tempFile.getAbsolutePath());
                            }

                        } catch (IOException e) {
                            System.out.println("Failed to move file" + e.getLocalizedMessage());
                            e.printStackTrace();
                            createStandardAlertDialog("Änderungen fehlgeschlagen!", "Datei konnte nicht umbenannt werden!", view.getContext()).show();
                            return;
                        }
                        // Closes the dialog after a successful move; a failed one shows an alert and keeps it open.
                        dismissDialog();
                    } else {
                        //Name bereits vergeben
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // The name-taken alert is posted to the main looper and shown from there;
                        // the dialog stays open so another name can be tried.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder messageBox = changeNameHandler.get().createStandardAlertDialog("Änderungen fehlgeschlagen!", "Name bereits vergeben!", ChangeImageNameFragment.this.getView().getContext());

                                messageBox.show();
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    /**
     * Finds the dialog by the tag "changeImageNameDialog", so it only closes when shown under that
     * tag; the keyboard is hidden from this fragment's view before dismiss.
     */
    public void dismissDialog(){
       //Dismiss fragment by tag
        android.app.FragmentManager fm = getFragmentManager();
        Fragment prev = fm.findFragmentByTag("changeImageNameDialog");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            ChangeImageNameFragment.hideKeyboardFrom(ChangeImageNameFragment.this.getView().getContext(), ChangeImageNameFragment.this.getView());
            df.dismiss();
        }
    }

    /**
     * Uses the view's window token to hide the soft keyboard, with no extra flags.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Collects matching job files first and deletes them in a second loop; command and fileId both
     * compare case-insensitively, and job files that load as null are skipped.
     */
    private void deleteExistingRenameJobsForFileId(String fileId) {
        ArrayList<File> currentRenameJobs = new ArrayList<File>();
        File dir = mbApp.user.getDirectoryJobs();
        if (dir == null) {
            return;
        }
        for (int i = 0; i < dir.listFiles().length; i++) {
            //for every file in directory
            File jobFile = dir.listFiles()[i];

            //Pick all rename jobs
            mbClientJob job = mbClientJob.loadFromFile(jobFile);
            if (job != null) {
                if (job.command.equalsIgnoreCase("RenameFile")) {
                    //Check fileid
                    if (job.fileId.equalsIgnoreCase(fileId)) {
                        currentRenameJobs.add(jobFile);
                    }
                }
            }
        }

        //Delete each file at array
        for (File file : currentRenameJobs) {
            file.delete();
        }
    }

    /**
     * Rewrites the path in the first UploadFile job whose path equals the old one, ignoring case,
     * and saves it back to its own job file; with no match nothing changes.
     */
    private void modifyNewAttachmentJob(String oldAbsoluteFilePath, String newAbsoluteFilePath) {
        File dir = mbApp.user.getDirectoryJobs();
        if (dir == null) {
            return;
        }
        for (int i = 0; i < dir.listFiles().length; i++) {
            //for every file in directory
            File jobFile = dir.listFiles()[i];

            //Pick the upload job for the old file path
            mbClientJob job = mbClientJob.loadFromFile(jobFile);
            if (job != null) {
                if (job.command.equalsIgnoreCase("UploadFile")) {
                    if (job.file != null){
                        if (job.file.equalsIgnoreCase(oldAbsoluteFilePath)) {
                            job.file = newAbsoluteFilePath;

                            job.saveToFile(jobFile);

                            // Stops after the first match, so at most one job is rewritten.
                            break;
                        }
                    }
                }
            }
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Returns the builder unshown so callers call show(). The Holo light dialog theme comes from
     * the wrapped context, and errors while dismissing through the OK button are logged through
     * mbApi.logException.
     */
    public AlertDialog.Builder createStandardAlertDialog(String title, String message, Context context) {
        ContextThemeWrapper contextThemeWrapper;
        contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);

        AlertDialog.Builder messageBox = new AlertDialog.Builder(contextThemeWrapper);

        messageBox.setTitle(title);
        messageBox.setMessage(message);
        messageBox.setCancelable(true);

        messageBox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    mbApi.logException(mbApi.getClassName() + "messageBox.onClick", ex);
                }
            }
        });

        return messageBox;
    }
}
