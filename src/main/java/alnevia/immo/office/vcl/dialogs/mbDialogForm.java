/*
 * Builds a dialog that shows a form, loaded from a form definition file, for one table row. It
 * fills the fields from the row's cells, preset init values and a table filter selection, and
 * wires the form's buttons to close, save, delete, take a picture, import pictures and show
 * attachments. The caller first sets the form file, form id, value files, action ("AddTableRow" or
 * "UpdateTableRow") and the row, grid row or fixed header table through the setters, then calls
 * initLayout, which hands all of this to an mbFormBuilder that creates the controls. Saving reads
 * the builder's values back into the row's cells, writes the row into the table value stored in
 * the form value file, records an Insert or Update entry for it in the revision file, refreshes
 * the grid or fixed table and logs a tracking event. Deleting goes through the same two files with
 * a Delete entry, and the action field decides between the insert and update branches of every
 * save and revision step.
 */
package alnevia.immo.office.vcl.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.NEW.ui.form.IMOFixedHeaderTable;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbActivity;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.forms.mbMessageDialog;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbClientJob;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbHighlighter;
import alnevia.immo.office.objects.mbInitValue;
import alnevia.immo.office.objects.mbInitValueList;
import alnevia.immo.office.objects.mbLocationEvent;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbTracking;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.controls.mbGallery;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.controls.mbScrollViewHorizontal;
import alnevia.immo.office.vcl.controls.mbTableGrid;
import alnevia.immo.office.vcl.controls.mbTableGridRow;
import alnevia.immo.office.vcl.mbForm;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

/**
 * Window parameters live in the fields at the end of the class and are filled by setters that skip
 * null input (and, for the two id setters, empty input). Calling a setter with null therefore
 * keeps the earlier value instead of clearing it.
 */
public class mbDialogForm extends mbDialog {

    /**
     * Root view set as content in the constructor; initLayout nests the whole form inside it and
     * sets its padding and minimum width.
     */
    private LinearLayout parentView;
    /**
     * Written as formId into every value list this dialog saves to the form value file or the
     * revision file. Nothing in this class assigns it, so it stays null unless the caller sets it
     * before saving.
     */
    public String mainFormId = null;

    /**
     * @param fixedHeaderTable the fixedHeaderTable to set
     */
    public void setFixedHeaderTable(IMOFixedHeaderTable fixedHeaderTable) {
        // With a fixed header table set, rowToValues lets the table's current filter selection
        // override cell values, and save and delete run the branches that update this table's
        // filter data and refresh it.
        this.fixedHeaderTable = fixedHeaderTable;
    }

    /**
     * Exceptions are logged and swallowed, so the constructor never throws; a failure part-way
     * leaves the later steps, such as setting the content view, undone.
     */
    public mbDialogForm(Context context) {
        super(context);

        try {
            // The builder is bound to the currently active activity and holds the controls,
            // buttons, galleries, form values and lock state for every later method. initLayout,
            // updateGalleries and saveTableRowClick assume it is set.
            this.controller = new mbFormBuilder(mbApp.getActiveView());

            this.parentView = new LinearLayout(this.getContext());
            this.parentView.setBackgroundColor(Color.WHITE);
            this.parentView.setPadding(20, 20, 20, 20);

            // (!) Hack um Dialog auf Phone dynamisch in der Breite anzupassen
            if (mbApi.isPhone()) {
                Window window = getWindow();
                if (window != null) {
                    mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();

                    if (displayMetrics != null) {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // The dialog window is made 98 percent of the reported screen width, e.g.
                        // 1080 px gives round(1058.4) = 1058 px; nothing changes when the window
                        // or the metrics are missing.
                        layoutParams.width = Math.round(displayMetrics.getResolutionWidth() * 0.98f);
                        window.setAttributes(layoutParams);
                        // The soft keyboard is kept hidden when the dialog window first gets
                        // focus, even if a text field is focused.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
            }

            // Only the empty root is shown until initLayout adds the panels.
            this.setContentView(this.parentView);
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "constructor", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Galleries are refreshed each time the dialog regains focus. This re-applies the
        // controller's lock state and reloads their content after another window was in front.
        if (hasFocus) {
            this.updateGalleries();
        }
    }

    /**
     * Returns the runtime simple class name plus a dot, e.g. "mbDialogForm." or a subclass's name,
     * used as prefix for log tags; an empty string if the lookup fails.
     */
    private String getClassName() {
        String className = "";

        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbDialogForm.getClassName", e);
        }

        return className;
    }

    public mbUserDataObject getUser() {
        return mbApp.user;
    }

    public void setHighlighter(ArrayList<mbHighlighter> list) {
        this.highlighters = list;
    }

    /**
     * Precondition: the form file, form id, action and table row must be set first. The form is
     * only built when the file exists, mbApp.getForm returns a form with at least one page and a
     * row is set; otherwise the dialog stays empty without any message.
     */
    public void initLayout() {
        try {
            if (this.parentView != null) {
                mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();

                mbFormBuilder.setControlWidth(this.parentView, ViewGroup.LayoutParams.MATCH_PARENT);

                // The outer panel stacks a header panel, a tab panel and a scroll view in this
                // order, so headers and tabs stay above the scrolling content. The scroll view's
                // layer becomes the content panel that receives the form pages.
                this.panel = this.controller.createPanel(this.parentView, LinearLayout.VERTICAL);
                this.headerPanel = this.controller.createPanel(this.panel, LinearLayout.VERTICAL);
                this.tabPanel = this.controller.createPanel(this.panel, LinearLayout.VERTICAL);

                this.scrollview = this.controller.createScrollView(this.panel);
                this.contentPanel = this.scrollview.layer;
                this.contentPanel.setOrientation(LinearLayout.VERTICAL);
                final Integer screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                final Integer screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                final Integer screenDensity = getContext().getResources().getDisplayMetrics().densityDpi;


                if (mbApi.isTablet()) {
                    // When mbApi.isTablet() is true, the minimum width is the screen width in
                    // pixels capped at 685, then converted with dpToPx. For example, a 1200 px
                    // wide screen gives dpToPx(685) and a 600 px one gives dpToPx(600).
                    int width = getContext().getResources().getDisplayMetrics().widthPixels < 685 ? getContext().getResources().getDisplayMetrics().widthPixels : 685;
                    float density = getContext().getResources().getDisplayMetrics().density;

                    this.panel.setMinimumWidth(mbApi.dpToPx(width, this.getContext()));
                    this.parentView.setMinimumWidth(mbApi.dpToPx(width, this.getContext()));
                }


                // Runs after the tablet step, so when mbApi.isHighDpiTablet() is true the fixed
                // 1370 px minimum replaces the value set above.
                if (mbApi.isHighDpiTablet()) {
                    this.panel.setMinimumWidth(1370);
                    this.parentView.setMinimumWidth(1370);
                }

                if (displayMetrics != null) {
                    if (displayMetrics.getDensity() != null) {
                        // Replaces the constructor's fixed 20 px padding with 20 dp scaled to the
                        // screen density.
                        int padding = mbApi.dpToPx(20, this.getContext());
                        this.parentView.setPadding(padding, padding, padding, padding);
                    }
                }

                mbFormBuilder.setControlWidth(this.panel, ViewGroup.LayoutParams.MATCH_PARENT);
                mbFormBuilder.setControlWidth(this.scrollview.layer, ViewGroup.LayoutParams.MATCH_PARENT);

                if (this.formFile != null && this.formFile.exists()) {
                    mbForm form = mbApp.getForm(this.formFile, this.formId);

                    if (form != null) {
                        if (form.pages != null && form.pages.size() > 0) {
                            if (this.row != null) {

                                // A row being added gets a fresh GUID before its values are built.
                                // The controller's document id and every later save then use the
                                // new id rather than any id the row came with.
                                if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                                    this.row.id = mbUtilis.createGuid();
                                }


                                // defaultFormValues starts as one value per row cell; rowToValues
                                // decides which source wins for each value.
                                mbFormValueList defaultFormValues = this.rowToValues(this.row);
                                String documentId = this.row.id;

                                // InitValueList Werte uebernehmen
                                if (this.initValueList != null && this.initValueList.items != null) {
                                    // Each init value overwrites the form value with the same
                                    // control id or, if none exists, is appended as a new value.
                                    // Null items are skipped, and with duplicate control ids the
                                    // later item wins.
                                    for (int i = 0; i < this.initValueList.items.size(); i++) {
                                        mbInitValue item = this.initValueList.items.get(i);

                                        if (item != null) {
                                            mbFormValue value = defaultFormValues.getValueByControlId(item.subControlId);

                                            if (value != null) {
                                                value.value = item.value;
                                            } else {
                                                value = new mbFormValue();
                                                value.id = item.subControlId;
                                                value.value = item.value;
                                                defaultFormValues.add(value);
                                            }
                                        }
                                    }
                                }


                                // All controller settings must be in place before createPages, and
                                // icons are loaded and refreshed once the pages exist.
                                // addButtonEvents runs last because it walks the buttons the
                                // controller holds after page creation.
                                this.controller.setTopParent(this.contentPanel);
                                this.controller.setHeaderParent(this.headerPanel);
                                this.controller.setTabControlParent(this.tabPanel);
                                this.controller.setForm(form);
                                this.controller.setDocumentId(documentId);
                                this.controller.setFormId(this.formId);
                                this.controller.setFormValues(defaultFormValues);
                                this.controller.createPages();
                                this.controller.loadIcons();
                                this.controller.refreshIcons();
                                this.addButtonEvents();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "initLayout", e);
        }
    }

    /**
     * Each event flag is checked separately, and setOnClickListener replaces any previous
     * listener, so a control with several flags ends up with the listener of the last matching
     * check. While the form is locked, the save, delete, take picture and import handlers are not
     * attached; close and show attachments are wired regardless.
     */
    private void addButtonEvents() {
        try {
            if (this.controller != null) {
                ArrayList<View> buttons = this.controller.getButtons();

                if (buttons != null) {
                    for (int i = 0; i < buttons.size(); i++) {
                        View button = buttons.get(i);

                        if (button != null) {
                            mbFormControl formControl = mbFormBuilder.getControlData(button);

                            if (formControl != null) {
                                // Close buttons get the custom button background and are enabled;
                                // real Button instances also take the control's width, with 200
                                // passed to getWidth.
                                if (formControl.isEventCloseForm()) {
                                    if (button instanceof Button) {
                                        button.setBackgroundResource(R.drawable.custom_button);
                                    }

                                    button.setEnabled(true);

                                    if (button instanceof Button) {
                                        mbFormBuilder.setControlWidth(button, formControl.getWidth(200));
                                    }

                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismiss();
                                        }
                                    });
                                }

                                // Save only gets a listener on an unlocked form; the same lock
                                // rule applies to the delete, take picture and import checks
                                // below.
                                if (formControl.isEventSaveTableRow() && !this.controller.isFormLocked()) {
                                    button.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            saveTableRowClick();
                                        }
                                    });
                                }

                                if (formControl.isEventDeleteTableRow() && !this.controller.isFormLocked()) {
                                    button.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The confirmation swaps the usual button roles: the
                                            // positive button is labelled "Nein" and only closes
                                            // the prompt, while the negative button labelled "Ja"
                                            // performs the delete.
                                            mbMessageDialog messageDialog = new mbMessageDialog(v.getContext());
                                            AlertDialog.Builder alert = messageDialog.getDialog();
                                            alert.setTitle("Eintrag löschen");
                                            alert.setMessage("Soll der Eintrag wirklich gelöscht werden?");

                                            alert.setPositiveButton("Nein", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            alert.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // action is read when "Ja" is pressed. An existing
                                                    // row ("UpdateTableRow") is deleted, a row still
                                                    // being added ("AddTableRow") only produces a
                                                    // message, and any other action does nothing.
                                                    if (mbUtilis.isEqual(action, "UpdateTableRow")) {
                                                        deleteTableRowClick();
                                                    } else if (mbUtilis.isEqual(action, "AddTableRow")) {
                                                        mbApi.messageBox(mbApp.getApplicationName(), "Der Vorgang kann nicht gelöscht werden, da er noch nicht erstellt wurde.");
                                                    }
                                                }
                                            });

                                            alert.show();
                                        }
                                    });
                                }

                                if (formControl.isEventTakePicture() && !this.controller.isFormLocked()) {
                                    // The picture buttons are enabled explicitly before their
                                    // listeners are attached.
                                    button.setEnabled(true);
                                    button.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            takePicture();
                                        }
                                    });
                                }

                                if (formControl.isEventImportPictures() && !this.controller.isFormLocked()) {
                                    button.setEnabled(true);
                                    button.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            importPictures();
                                        }
                                    });
                                }

                                if (formControl.isEventShowAttachments()) {
                                    // Show-attachments buttons are styled and sized like close
                                    // buttons and stay active even when the form is locked.
                                    if (button instanceof Button) {
                                        button.setBackgroundResource(R.drawable.custom_button);
                                    }

                                    button.setEnabled(true);

                                    if (button instanceof Button) {
                                        mbFormBuilder.setControlWidth(button, formControl.getWidth(200));
                                    }

                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showAttachmentsClick(v);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "addButtonEvents", e);
        }
    }

    /**
     * Picture import is delegated to the active activity, together with this dialog's controller,
     * only when that activity is an mbMainActivity; otherwise the click has no effect.
     */
    private void importPictures() {
        final Activity activity = mbApp.getActiveView();

        if (activity instanceof mbMainActivity) {
            ((mbMainActivity) activity).importPictures(this.controller);
        }
    }

    /**
     * Starts the camera on a temp file, and no camera starts when no temp file is available. The
     * result is handled in processCameraPicture, which relies on the camera field still being set.
     */
    private void takePicture() {
        try {
            File pictureFile = mbApi.getTempPictureFile();

            if (pictureFile != null) {
                this.camera = new mbDialogCamera();
                this.camera.setFilename(pictureFile);
                this.camera.setContext(this.getContext());
                this.camera.execute();
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "takePicture", e);
        }
    }

    /**
     * Finishes a capture started by takePicture. The picture is resized and copied into the
     * document's attachment directory, an upload job and a tracking event are written, and the
     * galleries are refreshed.
     */
    public void processCameraPicture() {
        try {
            if (this.camera != null) {
                File pictureFile = this.camera.getPicture();

                // onGetCameraResult(0, 0) decides whether a picture was taken; when it returns
                // false the temp file is deleted and the camera field is kept.
                if (this.camera.onGetCameraResult(0, 0)) {
                    if (pictureFile != null && pictureFile.exists()) {
                        // The temp file is resized to the camera picture width and height before
                        // it is copied into the attachment directory.
                        mbUtilis.resizeBitmap(pictureFile, mbUtilis.CAMERA_PICTURE_WIDTH, mbUtilis.CAMERA_PICTURE_HEIGHT);

                        if (this.controller != null) {
                            File attachmentDirectory = this.controller.getDirectoryDocumentAttachments();

                            if (attachmentDirectory != null) {
                                mbUtilis.createDirectoryIfNotExists(attachmentDirectory);

                                // The copy keeps the temp file's name. Only after a successful
                                // copy are the temp file deleted and the camera cleared, so a
                                // failed copy leaves both in place.
                                File newFile = new File(attachmentDirectory.getAbsolutePath() + "/" + pictureFile.getName());

                                if (mbUtilis.copyFile(pictureFile, newFile)) {
                                    pictureFile.delete();
                                    this.camera = null;

                                    // mbClientJob objekt erstellen
                                    mbUserDataObject user = this.getUser();

                                    if (user != null) {
                                        File jobsFolder = user.getDirectoryJobs();

                                        if (jobsFolder != null) {
                                            String documentId = this.controller.getCurrentDocumentId();
                                            // One GUID is stored both in the UploadFile job and in
                                            // the tracking event as attachment id, linking the
                                            // queued upload to the event.
                                            String attachmentId = mbUtilis.createGuid();

                                            // The job carries the copied file and the controller's
                                            // current document id, and is saved as an XML file
                                            // named after its createDate in the user's jobs
                                            // folder.
                                            mbClientJob job = user.createJob("UploadFile", newFile, null, documentId);
                                            job.attachmentId = attachmentId;
                                            job.saveToFile(new File(jobsFolder.getAbsolutePath() + "/" + job.createDate + ".xml"));

                                            // mbLocationEvent generieren
                                            mbLocationEvent event = new mbLocationEvent();
                                            event.event = mbLocationEvent.EVENT_TAKE_PICTURE;
                                            event.userTokenId = user.getUserToken();
                                            event.file = newFile.getName();
                                            event.attachmentId = attachmentId;
                                            // The event's document id is formValueId, not the
                                            // controller's document id; the design id and control
                                            // id come from the table grid only when one is set.
                                            event.documentId = this.formValueId;

                                            if (this.tableGrid != null && this.tableGrid.formId != null) {
                                                event.formDesignId = this.tableGrid.formId;
                                            }

                                            if (this.tableGrid != null && this.tableGrid.table != null) {
                                                event.formControlId = this.tableGrid.table.id;
                                            }

                                            mbTracking tracking = new mbTracking();
                                            tracking.createTrackingEvent(event, user.getDirectoryTracking());
                                        }
                                    }

                                    // Galleries are refreshed after a successful copy, whether or
                                    // not a user and jobs folder were available for the upload
                                    // job.
                                    ArrayList<mbGallery> galleries = this.controller.getGalleries();

                                    if (galleries != null) {
                                        for (int i = 0; i < galleries.size(); i++) {
                                            mbGallery gallery = galleries.get(i);
                                            gallery.updateAll(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    pictureFile.delete();
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "processCameraPicture", e);
        }
    }

    /**
     * Has no try block, so a missing controller or a failing gallery update reaches the caller.
     * Each gallery is set read-only while the controller reports the form as locked, then fully
     * reloaded.
     */
    public void updateGalleries() {
        ArrayList<mbGallery> galleries = this.controller.getGalleries();

        if (galleries != null) {
            for (int i = 0; i < galleries.size(); i++) {
                mbGallery gallery = galleries.get(i);
                gallery.setReadOnly(this.controller.isFormLocked());

                if (gallery != null) {
                    gallery.updateAll(true);
                }
            }
        }
    }

    /**
     * Builds one form value per cell with its id, type, key and value. A non-empty key replaces
     * the value, and a filter selection entry for the cell id replaces both: value "Berlin" with
     * key "12" gives "12", and a selection of "7" for that cell gives "7". A null row or cell list
     * gives an empty list, and an exception returns the values built so far.
     */
    private mbFormValueList rowToValues(mbTableRow row) {
        mbFormValueList values = new mbFormValueList();

        try {
            if (row != null) {
                if (row.cells != null) {
                    for (int i = 0; i < row.cells.size(); i++) {
                        mbTableCell cell = row.cells.get(i);

                        mbFormValue value = new mbFormValue();
                        value.value = cell.value;
                        value.id = cell.id;
                        value.type = cell.type;
                        value.key = cell.key;

                        if (mbUtilis.hasContent(cell.key)) {
                            value.value = cell.key;
                        }

                        if (this.fixedHeaderTable != null) {
                            HashMap<String, String> selection = this.fixedHeaderTable.filterTableData.getCurrentFilterSelection();

                            if (selection.containsKey(cell.id)) {
                                value.value = selection.get(cell.id);
                            }
                        }

                        values.add(value);
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "rowToValues", e);
        }

        return values;
    }

    /**
     * Only "AddTableRow" and "UpdateTableRow" are compared against in this class; a null argument
     * is ignored, so the previous action stays.
     */
    public void setAction(String action) {
        if (action != null) {
            try {
                this.action = action;
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setAction", e);
            }
        }
    }

    public void setTableRow(mbTableRow row) {
        if (row != null) {
            try {
                this.row = row;
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setTableRow", e);
            }
        }
    }

    /**
     * Also takes the grid from the grid row, so a dialog given a grid row has both gridRow and
     * tableGrid set for save, delete and tracking.
     */
    public void setTableGridRow(mbTableGridRow row) {
        if (row != null) {
            try {
                this.gridRow = row;
                this.setTableGrid(this.gridRow.grid);
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setTableGridRow", e);
            }
        }
    }

    public void setTableGrid(mbTableGrid grid) {
        if (grid != null) {
            try {
                this.tableGrid = grid;
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setTableGrid", e);
            }
        }
    }

    public void setFormFile(File file) {
        if (file != null) {
            try {
                this.formFile = file;
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setFormFile", e);
            }
        }
    }

    /**
     * Target of saveTableRowToDisk and deleteTableRowFromDisk; both write nothing when this file
     * does not exist.
     */
    public void setFormValueFile(File file) {
        if (file != null) {
            try {
                this.formValueFile = file;
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setFormValueFile", e);
            }
        }
    }

    /**
     * Unlike the form value file, the revision file is created by the first mark when it does not
     * exist yet.
     */
    public void setFormValueRevisionFile(File file) {
        if (file != null) {
            try {
                this.formValueRevisionFile = file;
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "setFormValueRevisionFile", e);
            }
        }
    }

    /**
     * Null or empty ids are ignored, so an earlier form id stays.
     */
    public void setFormId(String id) {
        try {
            if (mbUtilis.hasContent(id)) {
                this.formId = id;
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "setFormId", e);
        }
    }

    public void setFormValueId(String id) {
        try {
            if (mbUtilis.hasContent(id)) {
                this.formValueId = id;
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "setFormValueId", e);
        }
    }

    /**
     * Opens the attachments of the grid row's data id through the active mbActivity. A dialog
     * without a grid row does nothing, and an empty id only shows a hint.
     */
    public void showAttachmentsClick(View view) {
        if (view != null) {
            try {
                mbFormControl formControl = mbFormBuilder.getControlData(view);

                if (formControl != null && this.gridRow != null) {
                    String documentId = this.gridRow.data.id;

                    if (mbUtilis.hasContent(documentId)) {
                        if (formControl.isEventShowAttachments()) {
                            final Activity activity = mbApp.getActiveView();

                            if (activity != null && activity instanceof mbActivity) {
                                ((mbActivity) activity).showAttachments(documentId);
                            }
                        }
                    } else {
                        mbApi.showHintMessage("Anhänge: Ungültige Id.");
                    }
                }
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "showAttachmentsClick", e);
            }
        }
    }

    /**
     * The dialog closes after this unless no value was modified or required fields are missing. A
     * null or empty value list closes it without saving anything, and an exception is logged and
     * keeps it open.
     */
    public void saveTableRowClick() {
        try {
            mbApi.logMessage("mbDialogForm." + "Action", this.action);

            boolean canCloseForm = true;

            mbFormValueList values = this.controller.getFormValues();

            if (values != null && values.size() > 0) {
                mbFormValueList modifiedValues = values.getModifiedValues();

                // Without any modified value nothing is saved and the dialog stays open with a
                // message.
                if (modifiedValues.size() > 0) {
                    mbFormValueList missingValues = values.getMissingValues();

                    // A null missing-value list skips saving entirely, yet the dialog still
                    // closes.
                    if (missingValues != null) {
                        if (missingValues.size() == 0) {
                            // The grid and fixed-table branches are independent and each runs when
                            // its target is set; with neither set nothing is written but the
                            // dialog still closes.
                            if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                                if (this.tableGrid != null) {

                                    // The grid's table id becomes the row's tableId. That id is
                                    // the key used to find the table value in both the form value
                                    // file and the revision file.
                                    this.row.tableId = this.tableGrid.table.id;

                                    this.updateTableRowObjects(this.row, values);
                                    this.updateTableGrid();

                                    // Berechnete Zellen aus ihrer Formel neu ermitteln
                                    for (mbTableCell temp : this.row.cells) {
                                        // Each formula cell gets a fresh calculator fed every
                                        // cell's current value under its cell id, and the result
                                        // is normalised by convertDoubleValue. Cells are handled
                                        // in list order, so a formula reading another formula cell
                                        // sees that cell's new value only when that cell comes
                                        // earlier.
                                        if (temp.calcFormula != null && temp.calcFormula.length() > 0) {
                                            MBCalculator mbCalculator = new MBCalculator(temp.calcFormula);
                                            for (mbTableCell mbTableCell : this.row.cells) {
                                                mbCalculator.updateValueOfObjectWithKey(mbTableCell.value, mbTableCell.id);
                                            }

                                            temp.value = convertDoubleValue(mbCalculator.getResultAsString());
                                        }
                                    }


                                    // The row is written to the form value file and marked in the
                                    // revision file before it joins the in-memory table; the grid
                                    // is then refreshed again to show it.
                                    this.saveTableRowToDisk(this.row);
                                    this.markTableRowAsUpdate(this.row);

                                    this.tableGrid.table.rows.add(this.row);
                                    this.updateTableGrid();

                                    // mbLocationEvent erzeugen
                                    this.createTrackingEvent(mbLocationEvent.EVENT_ADD_TABLE_ROW, this.row.id, this.row);
                                }

                                if (this.fixedHeaderTable != null) {
                                    // syncAction is set to "insert" here, but saveTableRowToDisk
                                    // overwrites it with "Insert" whenever it writes an added row.
                                    this.row.syncAction = "insert";
                                    // For a fixed header table the row's tableId is the filter
                                    // table data id.
                                    this.row.tableId = this.fixedHeaderTable.filterTableData.id;

                                    this.updateTableRowObjects(this.row, values);
                                    this.saveTableRowToDisk(this.row);
                                    this.markTableRowAsUpdate(this.row);

                                    this.fixedHeaderTable.filterTableData.addRow(this.row);
                                    this.fixedHeaderTable.refreshTable();

                                    // mbLocationEvent erzeugen
                                    this.createTrackingEvent(mbLocationEvent.EVENT_ADD_TABLE_ROW, this.row.id, this.row);
                                }
                            } else {
                                // On update the fixed table is refreshed before the row is saved,
                                // so it shows the in-memory cell values even if writing fails.
                                if (this.fixedHeaderTable != null) {
                                    this.updateTableRowObjects(this.row, values);
                                    this.fixedHeaderTable.refreshTable();
                                    this.saveTableRowToDisk(this.row);
                                    this.markTableRowAsUpdate(this.row);

                                    // mbLocationEvent erzeugen
                                    this.createTrackingEvent(mbLocationEvent.EVENT_SAVE_TABLE_ROW, this.row.id, this.row);
                                }

                                // For a grid row the changes go into the grid row's data, not the
                                // row field. After the grid refresh, Double cells the form did not
                                // supply are normalised before the row is saved.
                                if (this.gridRow != null) {
                                    mbTableRow row = this.gridRow.data;
                                    this.updateTableRowObjects(row, values);
                                    this.updateTableGrid();
                                    convertDoubleValue(row.cells, values);

                                    this.saveTableRowToDisk(row);
                                    this.markTableRowAsUpdate(row);

                                    // mbLocationEvent erzeugen
                                    this.createTrackingEvent(mbLocationEvent.EVENT_SAVE_TABLE_ROW, row.id, this.row);
                                }
                            }
                        } else {
                            canCloseForm = false;
                            // The captions of all missing required fields are listed in the
                            // message, and the dialog stays open.
                            String fields = missingValues.getCaptionFields();
                            mbApi.messageBox(mbApp.getApplicationName(), "Folgende Pflichtfelder wurden nicht ausgefüllt:\n\n" + fields);
                        }
                    }
                } else {
                    canCloseForm = false;
                    mbApi.messageBox("immo-office", "Es wurden keine Änderungen im Formular vorgenommen. Der Datensatz konnte nicht gespeichert werden!");
                }
            }

            if (canCloseForm) {
                this.dismiss();
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "saveTableRowClick", e);
        }
    }

    /**
     * Turns a number written with comma decimals and point or space grouping into a string with a
     * point and four decimals: "1.234,5" becomes "1234.5" and then "1234.5000". A point is always
     * read as grouping, so "12.5" becomes "125.0000". Empty input returns null, and non-numeric
     * text throws NumberFormatException to the caller.
     */
    public String convertDoubleValue(String value) {
        String result = null;

        if (mbUtilis.hasContent(value)) {
            String val = value.replace(" ", "");
            val = val.replace(".", "");
            val = val.replace(",", ".");

            Double newVal = Double.valueOf(val);
            DecimalFormat df = new DecimalFormat("0.0000");
            // DecimalFormat uses the default locale, which may write a comma as decimal mark; the
            // replace turns it into a point, e.g. "1234,5000" becomes "1234.5000".
            String newValStr = df.format(newVal);
            result = newValStr.replace(",", ".");
        }

        return result;
    }

    /**
     * Throws if cells is null; each cell of type "Double" is looked up by its id in formValues.
     */
    public void convertDoubleValue(ArrayList<mbTableCell> cells, mbFormValueList formValues) {
        for (mbTableCell cell : cells) {
            // Only cells of type "Double" that got no value from the form and still hold text not
            // yet in the "0.0000" point form are normalised. Cells the form supplied keep what
            // updateTableRowObjects wrote.
            if (cell.type != null && cell.type.equalsIgnoreCase("Double")) {
                mbFormValue formValue = formValues.getByControlId(cell.id);

                // For example, "1.234,5" is rewritten to "1234.5000", while "1234.5000" or
                // "-3.2500" already match the pattern and are left as they are.
                if (formValue == null && mbUtilis.hasContent(cell.value) && !cell.value.matches("-?\\d+\\.\\d{4}")) {
                    String val = cell.value.replace(" ", "");
                    val = val.replace(".", "");
                    val = val.replace(",", ".");

                    Double newVal = Double.valueOf(val);
                    DecimalFormat df = new DecimalFormat("0.0000");
                    String newValStr = df.format(newVal);
                    cell.value = newValStr.replace(",", ".");
                }
            }
        }
    }

    /**
     * Writes a tracking event only when the row field has a cell of type "gps" (any case); with
     * several such cells, the last one's id becomes the column id. The event carries the row and
     * table ids of the row field, formValueId as document id and the grid's form id when a grid is
     * set, and goes into the user's tracking directory.
     */
    private void createTrackingEvent(String eventName, String id, mbTableRow row) {
        try {
            String gpsCellId = null;

            for (mbTableCell cell : this.row.cells) {
                if (cell.type != null && cell.type.equalsIgnoreCase("gps")) {
                    gpsCellId = cell.id;
                }
            }

            final mbUserDataObject user = this.getUser();

            if (user != null) {
                if (gpsCellId != null) {
                    mbLocationEvent event = new mbLocationEvent();
                    event.event = eventName;

                    if (this.formValueId != null) {
                        event.documentId = this.formValueId;
                    }


                    event.userTokenId = user.getUserToken();

                    event.rowId = this.row.id;
                    event.columnId = gpsCellId;

                    event.formControlId = this.row.tableId;


                    if (this.tableGrid != null && this.tableGrid.formId != null) {
                        event.formDesignId = this.tableGrid.formId;
                    }

                    mbTracking tracking = new mbTracking();
                    tracking.createTrackingEvent(event, user.getDirectoryTracking());
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "createTrackingEvent", e);
        }
    }

    /**
     * Without a grid nothing is refreshed; update errors are logged, not thrown.
     */
    private void updateTableGrid() {
        try {
            if (this.tableGrid != null) {
                this.tableGrid.update();
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "updateTableGrid", e);
        }
    }

    /**
     * For every cell with a form value of the same id, the value, key and type are copied over.
     * Cells without a matching value keep their content, and form values without a cell are not
     * added to the row.
     */
    private void updateTableRowObjects(mbTableRow row, mbFormValueList values) {
        if (values != null && row != null) {
            try {
                ArrayList<mbTableCell> cells = row.cells;

                if (cells != null) {
                    for (int i = 0; i < cells.size(); i++) {
                        mbTableCell cell = cells.get(i);

                        mbFormValue value = values.getByControlId(cell.id);

                        if (value != null) {
                            cell.value = value.value;
                            cell.key = value.key;
                            cell.type = value.type;
                        }
                    }
                }
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "updateTableRowObjects", e);
            }
        }
    }

    /**
     * Zeile in der Revisionsdatei als eingefuegt bzw. geaendert vermerken
     */
    private boolean markTableRowAsUpdate(mbTableRow row) {
        // Returns whether the revision file was written. With no file, a new list holding just
        // this row is created; with no table value for the row's tableId, one is appended;
        // otherwise the table's entry for the row is updated or added.
        boolean result = false;

        try {
            mbTickCount tick = new mbTickCount();

            if (row != null && this.formValueRevisionFile != null) {
                if (this.formValueRevisionFile.exists()) {
                    mbFormValueList values = mbFormValueList.loadFromFile(this.formValueRevisionFile);

                    if (values != null) {
                        // The revision list holds one "Table" value per table id, whose XML lists
                        // the rows recorded here, each with its syncAction.
                        mbFormValue value = values.getByControlId(row.tableId);

                        if (value != null) {
                            String insertKey = "Insert";
                            String updateKey = "Update";

                            // On an add, updateKey becomes "Insert", so both new and existing
                            // entries get "Insert".
                            if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                                updateKey = insertKey;
                            }

                            mbTable table = mbTable.loadFromString(value.value, this.formValueId);

                            if (table != null) {
                                mbTableRow item = table.getRowById(row.id);

                                if (item != null) {
                                    if (table.rows.indexOf(item) > -1) {
                                        // (!) Syncronisation nicht mehr ueberschreiben...
                                        if (!mbUtilis.isEqual(item.syncAction, insertKey)) {
                                            // An entry already marked "Insert" stays "Insert": a
                                            // row added and then edited before syncing is still
                                            // recorded as an insert. Any other entry takes
                                            // updateKey.
                                            item.syncAction = updateKey;
                                        } else {
                                            item.syncAction = insertKey;
                                        }

                                        item.id = row.id;
                                        // The entry takes the same cell list object as the row,
                                        // not a copy.
                                        item.cells = row.cells;
                                        item.action = row.action;
                                        item.param = row.param;
                                        item.secondParam = row.secondParam;
                                    }
                                } else {
                                    // A row not yet in the revision table is appended with
                                    // updateKey.
                                    item = new mbTableRow();
                                    item.syncAction = updateKey;
                                    item.id = row.id;
                                    item.cells = row.cells;

                                    item.action = row.action;
                                    item.param = row.param;
                                    item.secondParam = row.secondParam;
                                    table.rows.add(item);
                                }

                                value.value = table.toXML();
                                value.type = "Table";

                                // Every save stamps the list with formValueId as node id and
                                // mainFormId as form id.
                                values.nodeId = this.formValueId;
                                values.formId = this.mainFormId;
                                result = values.saveToFile(this.formValueRevisionFile);

                                if (result) {
                                    mbApi.logMessage(this.getClassName() + "markTableRowAsUpdate", "Table-ID: " + row.tableId + "\nTable-Row: " + row.id + "\n" + tick.getTime());
                                }
                            }
                        } else {
                            result = this.createTableRowUpdateCommand(row, values);
                        }
                    }
                } else {
                    mbFormValueList values = new mbFormValueList();
                    result = this.createTableRowUpdateCommand(row, values);
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "markTableRowAsUpdate", e);
        }

        return result;
    }

    /**
     * Appends a new table value holding only this row, marked "Insert" on an add and "Update"
     * otherwise, and saves the whole list to the revision file. values must be non-null, and
     * nothing is written without a revision file; it is called only when values has no entry for
     * the row's table.
     */
    private boolean createTableRowUpdateCommand(mbTableRow row, mbFormValueList values) {
        boolean result = false;

        if (values != null && row != null) {
            try {
                if (this.formValueRevisionFile != null) {
                    String actionKey = "Update";

                    if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                        actionKey = "Insert";
                    }

                    mbTableRow item = new mbTableRow();
                    item.syncAction = actionKey;
                    item.id = row.id;

                    item.param = row.param;
                    item.secondParam = row.secondParam;

                    item.cells = row.cells;

                    values.nodeId = this.formValueId;
                    values.formId = this.mainFormId;
                    values.add(createTableValue(row.tableId, item));
                    result = values.saveToFile(this.formValueRevisionFile);
                }
            } catch (Exception e) {
                mbApi.logException(this.getClassName() + "createTableRowUpdateCommand", e);
            }
        }

        return result;
    }

    /**
     * A "Table" form value for the given table id that holds only the given row.
     */
    private static mbFormValue createTableValue(String tableId, mbTableRow row) {
        // The new table contains just this row, serialised with toXML into a value whose id is the
        // table id.
        mbTable table = new mbTable();
        table.rows.add(row);

        mbFormValue value = new mbFormValue();
        value.id = tableId;
        value.type = "Table";
        value.value = table.toXML();
        return value;
    }

    /**
     * Zeile in die Formularwertedatei schreiben
     */
    private boolean saveTableRowToDisk(mbTableRow row) {
        // Returns true only after the form value file was written, and the file must already exist
        // because it is never created here. On "UpdateTableRow" the stored row with the same id is
        // replaced, and nothing is written if it is not found. On "AddTableRow" the row is
        // appended, marked "Insert"; any other action writes nothing.
        boolean result = false;

        try {
            mbTickCount tick = new mbTickCount();

            if (row != null && this.formValueFile != null) {
                if (this.formValueFile.exists()) {
                    mbFormValueList values = mbFormValueList.loadFromFile(this.formValueFile);

                    if (values != null) {
                        mbFormValue value = values.getByControlId(row.tableId);

                        if (value != null) {
                            mbTable table = mbTable.loadFromString(value.value, this.formValueId);

                            if (table != null) {
                                if (table.rows != null) {
                                    if (mbUtilis.isEqual(this.action, "UpdateTableRow")) {
                                        mbTableRow current = table.getRowById(row.id);

                                        if (current != null) {
                                            int index = table.rows.indexOf(current);

                                            if (index > -1) {
                                                // Removing and re-inserting at the same index keeps
                                                // the row's position, e.g. a row at index 2 stays at
                                                // index 2.
                                                table.rows.remove(current);

                                                table.rows.add(index, row);

                                                value.value = table.toXML();
                                                value.type = "Table";

                                                values.nodeId = this.formValueId;
                                                values.formId = this.mainFormId;
                                                result = values.saveToFile(this.formValueFile);

                                                if (result) {
                                                    mbApi.logMessage(this.getClassName() + "saveTableRowToDisk", "Table-ID: " + row.tableId + "\nTable-Row: " + row.id + "\n" + tick.getTime());
                                                }
                                            }
                                        }
                                    } else if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                                        row.syncAction = "Insert";
                                        table.rows.add(row);

                                        value.value = table.toXML();
                                        value.type = "Table";

                                        values.nodeId = this.formValueId;
                                        values.formId = this.mainFormId;
                                        result = values.saveToFile(this.formValueFile);

                                        if (result) {
                                            mbApi.logMessage(this.getClassName() + "saveTableRowToDisk", "Table-ID: " + row.tableId + "\nTable-Row: " + row.id + "\n" + tick.getTime());
                                        }
                                    }
                                }
                            }
                        } else {
                            // A table id with no stored value yet is only created for an add; an
                            // update against it writes nothing and returns false.
                            if (mbUtilis.isEqual(this.action, "AddTableRow")) {
                                row.syncAction = "Insert";
                                // A table value holding only this row is appended to values and
                                // the list is written to the form value file.
                                values.add(createTableValue(row.tableId, row));

                                values.nodeId = this.formValueId;
                                values.formId = this.mainFormId;
                                result = values.saveToFile(this.formValueFile);

                                if (result) {
                                    mbApi.logMessage(this.getClassName() + "saveTableRowToDisk", "Table-ID: " + row.tableId + "\nTable-Row: " + row.id + "\n" + tick.getTime());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "saveTableRowToDisk", e);
        }

        return result;
    }

    /**
     * Collects text views from the grid row's direct children, descending into nested
     * LinearLayouts. Button is a TextView subclass on Android, so buttons are collected too.
     * Nothing is added without a grid row or with a null result list.
     */
    public void collectAllTextViews(final ArrayList<TextView> result, final View view) {
        try {
            if (this.gridRow != null) {
                for (int i = 0; i < this.gridRow.getChildCount(); i++) {
                    final View parent = this.gridRow.getChildAt(i);

                    if (parent instanceof LinearLayout) {
                        this.collectTextViewsOf(result, (LinearLayout) parent);
                    } else if (parent instanceof TextView) {
                        if (result != null) {
                            result.add((TextView) parent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "collectAllTextViews", e);
        }
    }

    /**
     * Only LinearLayout children are descended into; TextViews inside other containers are
     * skipped, and the rest are added in layout order.
     */
    private void collectTextViewsOf(final ArrayList<TextView> result, final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);

            if (child instanceof LinearLayout) {
                this.collectTextViewsOf(result, (LinearLayout) child);
            } else if (child instanceof TextView) {
                if (result != null) {
                    result.add((TextView) child);
                }
            }
        }
    }

    /**
     * Two independent paths run: a grid row on an unlocked form, and a row field with a fixed
     * header table. Each marks the row as deleted in the revision file before removing it from the
     * form value file. The revision result is ignored; only a successful removal from the form
     * value file closes the dialog.
     */
    public void deleteTableRowClick() {
        try {
            if (this.gridRow != null && !this.controller.isFormLocked()) {
                mbTableRow row = this.gridRow.data;
                mbTableGrid grid = this.gridRow.grid;

                if (grid != null && row != null) {
                    String tableId = row.tableId;
                    String rowId = row.id;

                    if (mbUtilis.hasContent(tableId)) {
                        if (mbUtilis.hasContent(rowId)) {
                            // In debug mode the table and row ids are shown before deleting.
                            if (mbApp.isDebugModeEnabled()) {
                                mbApi.showHintMessage("Tabellenzeile löschen\nTabellen-Id: " + tableId + "\nZeilen-Id: " + rowId);
                            }

                            this.markTableRowAsDeleted(row);

                            // The in-memory row leaves the grid's table and the grid redraws only
                            // after the file was written; a failed write keeps the row visible and
                            // shows an error hint.
                            if (this.deleteTableRowFromDisk(row)) {
                                mbTable table = grid.table;

                                if (table != null && table.rows != null) {
                                    table.rows.remove(row);
                                    grid.update();
                                }

                                this.dismiss();
                            } else {
                                mbApi.showHintMessage("Fehler: Der Vorgang konnte nicht gelöscht werden!");
                            }
                        } else {
                            mbApi.showHintMessage("Fehler: Ungültige Zeilen-Id!");
                        }
                    } else {
                        mbApi.showHintMessage("Fehler: Ungültige Tabellen-Id!");
                    }
                }
            }

            // The fixed-table path has no lock check and no message on failure. syncAction is set
            // to "delete" after the revision entry was attempted, and the dialog closes before the
            // table is refreshed.
            if (this.row != null && this.fixedHeaderTable != null) {
                String tableId = this.row.tableId;
                String rowId = this.row.id;

                if (tableId != null) {
                    this.markTableRowAsDeleted(this.row);
                    this.row.syncAction = "delete";

                    if (this.deleteTableRowFromDisk(this.row)) {
                        this.dismiss();
                        this.fixedHeaderTable.refreshTable();
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "deleteTableRowClick", e);
        }
    }

    /**
     * Zeile aus der Formularwertedatei loeschen
     */
    private boolean deleteTableRowFromDisk(mbTableRow row) {
        // Returns true only when the row's id was found in its table's stored value and the list
        // was saved. A missing file, table value or row returns false, which the grid path in
        // deleteTableRowClick reports as an error.
        boolean result = false;

        try {
            mbTickCount tick = new mbTickCount();

            if (row != null && this.formValueFile != null) {
                if (this.formValueFile.exists()) {
                    mbFormValueList values = mbFormValueList.loadFromFile(this.formValueFile);

                    if (values != null) {
                        mbFormValue value = values.getByControlId(row.tableId);

                        if (value != null) {
                            mbTable table = mbTable.loadFromString(value.value, this.formValueId);

                            if (table != null) {
                                if (table.rows != null) {
                                    mbTableRow current = table.getRowById(row.id);

                                    if (current != null) {
                                        int index = table.rows.indexOf(current);

                                        if (index > -1) {
                                            table.rows.remove(current);

                                            value.value = table.toXML();
                                            value.type = "Table";

                                            values.nodeId = this.formValueId;
                                            values.formId = this.mainFormId;
                                            result = values.saveToFile(this.formValueFile);

                                            if (result) {
                                                mbApi.logMessage(this.getClassName() + "deleteTableRowFromDisk", "Table-ID: " + row.tableId + "\nTable-Row: " + row.id + "\n" + tick.getTime());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "deleteTableRowFromDisk", e);
        }

        return result;
    }

    /**
     * Zeile als geloescht markieren
     */
    private boolean markTableRowAsDeleted(mbTableRow row) {
        // Records a "Delete" entry for the row in the revision file. An existing entry, even one
        // marked "Insert", becomes a bare "Delete" with its cells, params and backgrounds cleared,
        // and a missing entry is appended. A missing file or table value is handled by
        // createTableRowDeleteCommand instead.
        boolean result = false;

        try {
            mbTickCount tick = new mbTickCount();

            if (row != null && this.formValueRevisionFile != null) {
                if (this.formValueRevisionFile.exists()) {
                    mbFormValueList values = mbFormValueList.loadFromFile(this.formValueRevisionFile);

                    if (values != null) {
                        mbFormValue value = values.getByControlId(row.tableId);

                        if (value != null) {
                            mbTable table = mbTable.loadFromString(value.value, this.formValueId);

                            if (table != null) {
                                mbTableRow item = table.getRowById(row.id);

                                if (item != null) {
                                    if (table.rows.indexOf(item) > -1) {
                                        // Overwriting an "Insert" here means a row added and
                                        // deleted before syncing ends up as a "Delete" entry.
                                        item.syncAction = "Delete";
                                        item.id = row.id;
                                        item.action = null;
                                        item.param = null;
                                        item.secondParam = null;
                                        item.background = null;
                                        item.backgroundPressed = null;
                                        item.cells = null;
                                    }
                                } else {
                                    item = new mbTableRow();
                                    item.syncAction = "Delete";
                                    item.id = row.id;
                                    item.cells = null;

                                    table.rows.add(item);
                                }

                                value.value = table.toXML();
                                value.type = "Table";

                                values.nodeId = this.formValueId;
                                values.formId = this.mainFormId;
                                result = values.saveToFile(this.formValueRevisionFile);

                                if (result) {
                                    mbApi.logMessage(this.getClassName() + "markTableRowAsDeleted", "Table-ID: " + row.tableId + "\nTable-Row: " + row.id + "\n" + tick.getTime());
                                }
                            }
                        } else {
                            result = this.createTableRowDeleteCommand(row, values);
                        }
                    }
                } else {
                    mbFormValueList values = new mbFormValueList();
                    result = this.createTableRowDeleteCommand(row, values);
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "markTableRowAsDeleted", e);
        }

        return result;
    }

    /**
     * First queues the attachments of the row field's id for deletion, then appends a table value
     * with a bare "Delete" row and saves the list to the revision file. Attachments are queued
     * only on this path, when the revision file or its value for the table is missing. If the row
     * field is null the call throws, and the exception is logged and false is returned without
     * writing.
     */
    private boolean createTableRowDeleteCommand(mbTableRow row, mbFormValueList values) {
        boolean result = false;

        try {
            AppManager.getInstance().addAttachmentsOfRowToDeletionList(this.row.id);

            if (values != null && row != null) {
                if (this.formValueRevisionFile != null) {
                    mbTableRow item = new mbTableRow();
                    item.syncAction = "Delete";
                    item.id = row.id;
                    item.cells = null;

                    values.nodeId = this.formValueId;
                    values.formId = this.mainFormId;
                    values.add(createTableValue(row.tableId, item));
                    result = values.saveToFile(this.formValueRevisionFile);
                }
            }
        } catch (Exception e) {
            mbApi.logException(this.getClassName() + "createTableRowDeleteCommand", e);
        }

        return result;
    }

    private void updateFixedTable() {
    }

    /**
     * Any received intent refreshes the galleries, whatever its action or extras.
     */
    private class DialogBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            updateGalleries();
        }
    }

    /**
     * Outer vertical container inside parentView, holding the header panel, the tab panel and the
     * scroll view.
     */
    private LinearLayout panel;
    private mbScrollView scrollview;

    /**
     * The scroll view's inner layer, where the builder places the form pages.
     */
    private LinearLayout contentPanel;
    private LinearLayout headerPanel;
    private LinearLayout tabPanel;

    // Return Objekt
    public mbInitValueList initValueList;

    // Fenster Parameter
    private mbTableRow row;
    /**
     * Set through setTableGridRow; save, delete and show attachments then work on its data row and
     * its grid.
     */
    private mbTableGridRow gridRow;

    // Reaktionen auf Formularevents
    public mbFormBuilder controller;


    // Kamera
    public mbDialogCamera camera;

    private DialogBroadcastReceiver dialogBroadcastReceiver;

    // Zugriff auf Zeile
    private mbTableGrid tableGrid;
    /**
     * Set when the row belongs to a fixed header table; its filter data receives added rows, and
     * its filter selection prefills the form.
     */
    private IMOFixedHeaderTable fixedHeaderTable;

    // Formdefinition
    private File formFile;

    // Formularwerte
    private File formValueFile;
    /**
     * Holds the Insert, Update and Delete entries per table; created by the first mark when it
     * does not exist.
     */
    private File formValueRevisionFile;

    // Parameter fuer spaeteres Aktualisieren
    private String action;

    // FormIDs
    private String formId;
    /**
     * Node id stamped on every saved value list, and document id of the tracking events.
     */
    private String formValueId;

    // Seiteneffekte auf der Form gesetzt...
    private ArrayList<mbHighlighter> highlighters;

    private mbScrollViewHorizontal scrollViewHorizontal;
}
