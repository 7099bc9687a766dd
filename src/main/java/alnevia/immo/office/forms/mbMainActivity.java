/*
 * Drives the app's main screen. It lists the user's menu tree, opens form documents into one
 * shared form builder (vcl) and turns button, table and date events from those forms into saves,
 * popups, data-set pickers, picture imports and send jobs. Deeper menu levels, favorites, last
 * nodes, location results, new-document templates and, on phones, forms themselves open in new
 * instances of this same activity; each reads its intent extras in initMenu and
 * initShowFormInNewWindow and reports back through onActivityResult. Form input is autosaved to
 * per-document XML files before navigation. Sending writes a job file and can write a lock file
 * that makes the document read-only. Sync states arrive as mbExchangeMessage objects through
 * EventHandler, and background SOAP runnables call back through the AsyncSoapServiceHandler
 * methods.
 */
package alnevia.immo.office.forms;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.Helper.TablePersistenceManager;
import alnevia.immo.office.NEW.ApplicationManager;
import alnevia.immo.office.NEW.ui.form.AsyncTableDataPersistenceTask;
import alnevia.immo.office.NEW.ui.form.IMOFixedHeaderTable;
import alnevia.immo.office.NEW.ui.form.IMOTableRow;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.config.UserboxGroup;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.asyncSoapService.AsyncSoapServiceHandler;
import alnevia.immo.office.network.asyncSoapService.GetConfigAsyncSoapService;
import alnevia.immo.office.network.asyncSoapService.SendJobsAsyncSoapService;
import alnevia.immo.office.network.asyncSoapService.SendSingleNodeAsyncThread;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.network.mbExchangeMessage;
import alnevia.immo.office.objects.UserSettings;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbAccountList;
import alnevia.immo.office.objects.mbAppUpdate;
import alnevia.immo.office.objects.mbApplicationItem;
import alnevia.immo.office.objects.mbApplicationItemList;
import alnevia.immo.office.objects.mbClientJob;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbGeoLocation;
import alnevia.immo.office.objects.mbInitValueList;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbKeyValueList;
import alnevia.immo.office.objects.mbLocationEvent;
import alnevia.immo.office.objects.mbMenuDataObject;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.objects.mbMenuItemList;
import alnevia.immo.office.objects.mbNavigationDrawerItem;
import alnevia.immo.office.objects.mbResultMessage;
import alnevia.immo.office.objects.mbSendFormOptions;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbTracking;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.controls.mbGallery;
import alnevia.immo.office.vcl.controls.mbListViewAdapter;
import alnevia.immo.office.vcl.controls.mbListview;
import alnevia.immo.office.vcl.controls.mbNavigationDrawerAdapter;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.controls.mbTableGrid;
import alnevia.immo.office.vcl.controls.mbTableGridRow;
import alnevia.immo.office.vcl.controls.mbTextbox;
import alnevia.immo.office.vcl.dialogs.mbDialogCalendar;
import alnevia.immo.office.vcl.dialogs.mbDialogCamera;
import alnevia.immo.office.vcl.dialogs.mbDialogDataSet;
import alnevia.immo.office.vcl.dialogs.mbDialogForm;
import alnevia.immo.office.vcl.dialogs.mbDialogSendForm;
import alnevia.immo.office.vcl.mbForm;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;
import alnevia.immo.office.vcl.mbFormControlEvents;
import alnevia.immo.office.vcl.mbFormLoader;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

/**
 * Implements AsyncSoapServiceHandler so the background SOAP runnables started here (config fetch,
 * single-node send, job send) can report to onSuccess, onFailure and syncOperationDone.
 */
public class mbMainActivity extends mbActivity implements AsyncSoapServiceHandler{
	/**
	 * The context-menu titles double as identifiers: both entries are added with the same item id,
	 * so onContextItemSelected tells them apart by comparing the selected title with these
	 * strings.
	 */
	private static final String CONTEXT_SHOW = "Anzeigen";
	private static final String CONTEXT_DETAILS = "Details";

	/**
	 * Click ids stored in mbNavigationDrawerItem.clickId when the drawer is built and compared in
	 * navigationDrawerItemListener. Each value must stay distinct, because the listener tests them
	 * one after another with separate ifs. They are public static but not final, so code elsewhere
	 * could reassign them.
	 */
	public static int NV_PRESSED_HOME = 1000;
	public static int NV_PRESSED_NEW_DOCUMENT = 1100;
	public static int NV_PRESSED_LOCATION = 1200;
	public static int NV_PRESSED_INFO = 1300;
	public static int NV_PRESSED_SYNC = 1400;
	public static int NV_PRESSED_LOGOUT = 1500;
	public static int NV_PRESSED_LOG = 1600;
	public static int NV_PRESSED_SEARCH = 1700;
	public static int NV_PRESSED_FAVORITES = 1800;
	public static int NV_PRESSED_APP_UPDATE = 1900;
	public static int NV_PRESSED_CHANGE_PASSWORD = 2000;
	public static int NV_PRESSED_CHANGE_NOTIFICATION_USER_SETTINGS = 2166;

	private ScrollView scrollview;
	/**
	 * Root panel of the layout; onDestroy clears the views built into it.
	 */
	private LinearLayout mainPanel;
	private LinearLayout formHeader;
	private LinearLayout formBorder;
	/**
	 * Container the form builder renders the open document into; scaleLayout sets its width,
	 * initPanel its padding.
	 */
	private LinearLayout formContent;

	/**
	 * Form builder that renders the open document into formContent, formHeader and tabPanel. It is
	 * created once in initForm and reused for every form loaded in this instance, so its form id,
	 * value id and lock flag describe the document loaded last.
	 */
	private mbFormBuilder vcl;
	/**
	 * Loader created anew in createForm for each form; it runs asynchronously through execute and
	 * fills vcl from the form design file and the value file.
	 */
	private mbFormLoader formLoader;

	/**
	 * Popup form for adding or editing table rows, kept so onActivityResult can hand it camera
	 * results and refreshGalleryData can update its galleries while it is showing.
	 */
	private mbDialogForm formDialog;

	/**
	 * Menu node this instance shows, taken from the "node" intent extra and empty for the root
	 * instance. The location search stores it as its restriction, and the last-nodes and favorites
	 * buttons compare it to avoid reopening the list already shown.
	 */
	private String menuNode;
	/**
	 * Node of the entry last opened from the list or passed in as the "node" extra.
	 */
	private String selectedNode;
	/**
	 * Root node for searches started in this instance; set only from the "node" extra in initMenu,
	 * so an empty value means the whole menu is searched.
	 */
	private String searchNode;

	private mbDialogCalendar calendarDialog;

	private LinearLayout contentPanel;
	/**
	 * Wrapper around the layout's ListView; it holds the mbMenuItem objects shown and is sized and
	 * hidden by scaleLayout.
	 */
	private mbListview listview;
	private LinearLayout titlePanel;
	private TextView titleLabel;
	/**
	 * Shows the last sync date; registered with AppManager so it is refreshed after syncs.
	 */
	private TextView lastSyncDateLabel;

	/**
	 * Search bar that is hidden by default; while it is visible, back and finish close the search
	 * instead of the screen.
	 */
	private LinearLayout searchPanel;
	private EditText searchEdit;
	private Button searchButton;

	/**
	 * Tab strip handed to vcl as the tab control parent; it starts hidden.
	 */
	private LinearLayout tabPanel;

	private DrawerLayout navigationDrawer;
	private ListView navigationDrawerList;
	private mbNavigationDrawerAdapter navigationDrawerAdapter;

	/**
	 * Action-bar items created in onCreateOptionsMenu. They are null until the options menu
	 * exists, which is why initToolbarButtons, visibleMenuItem and showProgressbar check each for
	 * null first.
	 */
	private MenuItem buttonAttachments;
	private MenuItem buttonDocumentsAtLocation;
	private MenuItem buttonExit;
	private MenuItem buttonFavorite;
	private MenuItem buttonHome;
	private MenuItem buttonLastNodes;
	private MenuItem buttonNewDocument;
	private MenuItem buttonSearch;
	private MenuItem buttonSync;

	/**
	 * Handler created in onCreate and handed out through getHandler; messages carrying an
	 * mbExchangeMessage are forwarded to processExchangeClientMessages.
	 */
	public EventHandler handler;

	/**
	 * Pending capture started by takePicture. While it is set, onActivityResult calls
	 * processCameraPicture, which clears it after a successful copy.
	 */
	private mbDialogCamera camera;

	/**
	 * Options and button view of the send in progress, stored so the comment-dialog and
	 * confirmation callbacks can call createAndSendFormValues after onSendForm has returned.
	 */
	private mbSendFormOptions onSendFormOptions;
	private View onSendFormView;

	/**
	 * Single progress dialog reused by showDialogInfo and dismissed by syncOperationDone when a
	 * background send reports back.
	 */
	public ProgressDialog dialog;
	private mbDialogSendForm sendFormDialog;

	/**
	 * Builder of the form that asked for a picture import, set by importPictures(formBuilder) when
	 * a popup form starts it. processImportedPictures falls back to vcl while it is null and
	 * resets it after submitting the task.
	 */
	private mbFormBuilder importPicturesFormBuilder;
	/**
	 * Menu entry of the last "CreateDocument" click. After a create-document send,
	 * createAndSendFormValues passes it to createNewDocument again so a fresh blank document of
	 * the same kind opens.
	 */
	private mbMenuItem cachedNewDocumentItem;

	/**
	 * Location lookup state for callDocumentsAtMyLocation. locationDetect turns true once a fix
	 * arrives, which makes the delayed onUnknownLocation call do nothing.
	 */
	public Location currentLocation;
	public LocationManager locationManager;
	public LocationListener locationListener;
	public ProgressDialog locationDialog;
	public boolean locationDetect;

	/**
	 * Seconds to wait for a GPS fix before onUnknownLocation gives up; it is multiplied by 1000
	 * for postDelayed, so 30 means 30000 ms.
	 */
	public int locationTimeout = 30;

	/**
	 * Weak self-reference that the password-warning dialog's button listener calls through.
	 */
	WeakReference<mbMainActivity> _weakMainActivity;

	/**
	 * Background task started in createForm that persists the open form's values before another
	 * form replaces it.
	 */
	AsyncTableDataPersistenceTask tableDataTask = null;

	/**
	 * Handles drawer taps. Only rows of type ND_TYPE_ITEM react, so the header with the user name
	 * is inert. The drawer is closed before the chosen action runs.
	 */
	private AdapterView.OnItemClickListener navigationDrawerItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				// Adapter items are the mbNavigationDrawerItem objects built in
				// initNavigationDrawer; the header is the first of them.
				mbNavigationDrawerItem item = (mbNavigationDrawerItem)navigationDrawerList.getAdapter().getItem(position);
				if((item != null) && (item.type == mbNavigationDrawerItem.ND_TYPE_ITEM)){
					if(navigationDrawer != null){
						navigationDrawer.closeDrawers();
					}
					// Separate ifs rather than a switch; because the click ids are distinct, at
					// most one branch runs per tap.
					if(item.clickId == NV_PRESSED_HOME){
						callHomeEx();
					}
					if(item.clickId == NV_PRESSED_NEW_DOCUMENT){
						callCreateNewDocuments();
					}
					if(item.clickId == NV_PRESSED_FAVORITES){
						callFavorites();
					}
					if(item.clickId == NV_PRESSED_SEARCH){
						callSearch();
					}
					if(item.clickId == NV_PRESSED_SYNC){
						callSyncData();
					}
					if(item.clickId == NV_PRESSED_INFO){
						callInfo();
					}
					if(item.clickId == NV_PRESSED_LOCATION){
						callDocumentsAtMyLocation();
					}
					if(item.clickId == NV_PRESSED_LOGOUT){
						callLogoutDialog();
					}
					if(item.clickId == NV_PRESSED_LOG){
						callLogging();
					}
					if(item.clickId == NV_PRESSED_APP_UPDATE){
						callAppUpdate();
					}
					if(item.clickId == NV_PRESSED_CHANGE_PASSWORD){
						// A password change needs the server, so an unknown or missing connection
						// shows an alert instead of the dialog.
						mbApi.ConnectionState connectionState = mbApi.getConnectionState();
						if(connectionState != mbApi.ConnectionState.UNKNOWN && connectionState != mbApi.ConnectionState.NONE){
							callChangePasswordDialog(false);
						}
						else{
							showInternetConnectionForPasswordChangeNeededAlert();
						}
					}
					if(item.clickId == NV_PRESSED_CHANGE_NOTIFICATION_USER_SETTINGS){
						callChangeNotificationUserSettingsDialog();
					}
				}
			}
			catch(Exception e){
				mbApi.logException(getClassName() + "NavigationDrawer.OnItemClick", e);
			}
		}
	};

	private View.OnClickListener searchButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			searchClick(view);
		}
	};

	/**
	 * Forwards list taps to onListViewItemClick; the adapter holds the mbMenuItem objects passed
	 * to listview.setMenu, and a failed cast is only logged.
	 */
	private AdapterView.OnItemClickListener ListviewItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				mbMenuItem item = (mbMenuItem)listview.getAdapter().getItem(position);
				onListViewItemClick(item);
			}
			catch(Exception e){
				mbApi.logException(getClassName() + "ListView.OnItemClick", e);
			}
		}
	};

	/**
	 * Shared click handler for every button of the main form and of popup forms, which receive it
	 * through getControlEvents. The control metadata is read back from the view, and each event
	 * flag is tested on its own, so a control flagged for several events runs all of them in this
	 * order.
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view != null){
				mbFormControl control = mbFormBuilder.getControlData(view);
				if((control != null) && (control.isEvent())){
					mbUserDataObject user = getUser_2();
					// Send and create buttons share onSendForm; createAndSendFormValues later
					// tells them apart with isEventCreateDocument to choose Insert or Update.
					if(control.isEventSendForm()){
						onSendForm(view);
					}
					if(control.isEventCreateDocument()){
						onSendForm(view);
					}
					if(control.isEventSelectDataSet() && (vcl != null)){
						// A document is read-only when its .lock file exists in the form values
						// directory or the builder marks it locked; no data set may be picked
						// then.
						if(!isLockedForm(vcl.getFormValueId()) && !vcl.isFormLocked()){
							// The first parameter names the linked table file, relative to the
							// user's objects directory.
							String param = control.onClick.param;
							if(mbUtilis.hasContent(param)){
								if(user != null){
									File objectsDirectory = user.getDirectoryObjects();
									File tableFile = new File(objectsDirectory + "/" + param);
									if(tableFile.exists()){
										// A second parameter (a search string) takes precedence
										// over a third; only one of them is used.
										if(control.getSelectedDataSetSecondOnClickParam() != null){
											selectDataSet(tableFile, control.getSelectedDataSetSecondOnClickParam());
										}
										else if(control.getSelectedDataSetThirdOnClickParam() != null){
											String thirdParam = control.getSelectedDataSetThirdOnClickParam();
											try{
												// The third parameter has the form
												// "keyField:returnField". For "A:B" the picker reads
												// its key from the control named A and returns field
												// B. Any other number of parts, or an exception
												// while splitting, opens the picker without a key.
												String[] parts = thirdParam.split(":");
												if(parts.length == 2){
													selectDataSet(tableFile, parts[1], parts[0]);
												}
												else{
													selectDataSet(tableFile, null);
												}
											}
											catch(Exception e){
												selectDataSet(tableFile, null);
											}
										}
										else{
											selectDataSet(tableFile, null);
										}
									}
									else{
										mbApi.messageBox(mbApp.getApplicationName(), "Die Tabelle mit dem Namen: '" + tableFile.getName() + "' konnte nicht gefunden werden.");
									}
								}
							}
							else{
								mbApi.messageBox(mbApp.getApplicationName(), "SelectDataSet erwartet im zweiten Parameter den Dateinamen zur verlinkten Tabelle.");
							}
						}
						else{
							mbApi.messageBox(mbApp.getApplicationName(), "Das Dokument ist schreibgeschützt.");
						}
					}
					if(control.isEventShowForm()){
						// Passing null as the window flag lets showForm open a new window on
						// phones and load in place on tablets.
						showForm(control.onClick.param, control.onClick.secondParam, null, null);
					}
					if(control.isEventOpenAttachment()){
						String param = control.onClick.param;
						if(mbUtilis.hasContent(param)){
							if(user != null){
								File attachmentsDirectory = user.getDirectoryAttachments();
								// The attachment path is the user's attachments directory joined
								// with the parameter; when there is no user nothing opens.
								File file = new File(attachmentsDirectory.getAbsolutePath() + "/" + param);
								openFile(file);
							}
						}
						else{
							mbApi.showHintMessage("Undefinierter Dateipfad.");
						}
					}
					if(control.isEventTakePicture()){
						takePicture(control);
					}
					if(control.isEventImportPictures()){
						importPictures();
					}
					if(control.isEventAddTableRow()){
						callAddTableRow(control);
					}
					if(control.isEventCallPhoneNumber()){
						callPhoneNumber(control.onClick.param);
					}
					if(control.isEventOpenMail()){
						openMail(control.onClick.param, control.onClick.secondParam, "");
					}
				}
			}
		}
	};

	/**
	 * Click handler for table rows. It supports the older mbTableGridRow view and IMOTableRow from
	 * the fixed-header table, which carry their row data in different fields, and both branches
	 * offer the same events.
	 */
	private View.OnClickListener tableClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view != null){
				if(view instanceof mbTableGridRow){
					mbTableGridRow gridRow = (mbTableGridRow)view;
					mbTableRow rowData = gridRow.data;
					if(rowData.isEvent()){
						if(rowData.isEventOpenAttachment() && mbUtilis.hasContent(rowData.param)){
							mbUserDataObject user = getUser_2();
							if(user != null){
								File attachmentsDirectory = user.getDirectoryAttachments();
								File file = new File(attachmentsDirectory.getAbsolutePath() + "/" + rowData.param);
								openFile(file);
							}
						}
						if(rowData.isEventShowForm()){
							showForm(rowData.param, rowData.secondParam, null, null);
						}
						if(rowData.isEventShowPopup()){
							// Opens the row's popup form in update mode; the grid row view is
							// passed so the dialog can refresh that row.
							showPopupForm(null, gridRow, gridRow.data, "UpdateTableRow", null);
						}
						if(rowData.isEventCallPhoneNumber()){
							callPhoneNumber(rowData.param);
						}
						if(rowData.isEventOpenMail()){
							openMail(rowData.param, rowData.secondParam, "");
						}
					}
				}
				else if(view instanceof IMOTableRow){
					IMOTableRow tableRow = (IMOTableRow)view;
					mbTableRow rowData = tableRow.tableRowData;
					IMOFixedHeaderTable fixedHeaderTable = tableRow.fixedHeaderTable;
					if((rowData != null) && (rowData.isEvent())){
						if(rowData.isEventOpenAttachment() && mbUtilis.hasContent(rowData.param)){
							mbUserDataObject user = getUser_2();
							if(user != null){
								File attachmentsDirectory = user.getDirectoryAttachments();
								File file = new File(attachmentsDirectory.getAbsolutePath() + "/" + rowData.param);
								openFile(file);
							}
						}
						if(rowData.isEventShowForm()){
							showForm(rowData.param, rowData.secondParam, null, null);
						}
						if(rowData.isEventShowPopup()){
							// For fixed-header tables the popup receives the table instead of a
							// grid row, through the six-argument overload.
							showPopupForm(null, null, fixedHeaderTable, rowData, "UpdateTableRow", null);
						}
						if(rowData.isEventCallPhoneNumber()){
							callPhoneNumber(rowData.param);
						}
						if(rowData.isEventOpenMail()){
							openMail(rowData.param, rowData.secondParam, "");
						}
					}
				}
			}
		}
	};

	private View.OnClickListener homeClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			callHomeEx();
		}
	};

	/**
	 * Creates one non-cancelable progress dialog on first use and reuses it, so repeated calls
	 * only change the message; dismissDialogInfo hides it again.
	 */
	public void showDialogInfo(String message){
		if(this.dialog == null){
			this.dialog = new ProgressDialog(this);
			this.dialog.setCancelable(false);
		}
		this.dialog.setMessage(message);
		this.dialog.show();
	}

	/**
	 * True only while the dialog exists and is showing, so it is false before the first
	 * showDialogInfo call.
	 */
	public boolean isDialogInfoActive()
	{
	  boolean result = false;
	  if(this.dialog != null) result = this.dialog.isShowing();
	  return result;
	}

	public void dismissDialogInfo(){
		if(this.dialog != null)this.dialog.dismiss();
	}

	/**
	 * Setup order matters. checkData loads the user before checkUserAccount and the UI steps read
	 * it. initComponents sets the content view every later findViewById needs. initListview must
	 * precede initForm because initForm's scaleLayout uses the list. initForm creates vcl before
	 * initShowFormInNewWindow loads a form into it. An exception skips the remaining steps and is
	 * only logged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// Created before the other setup steps, so getHandler returns it during the rest of
			// the activity's life.
			handler = new EventHandler(this);
			onInitWindow(this);
			hideNotification();
			checkData();
			checkUserAccount();
			// The root instance keeps empty node fields; initMenu overwrites them when the intent
			// carries a "node" extra.
			this.menuNode = "";
			this.selectedNode = "";
			initComponents();
			initListview();
			initPanel();
			initSearchPanel();
			initForm();
			initMenu();
			initShowFormInNewWindow();
			this.initNavigationDrawer();
			_weakMainActivity = new WeakReference<mbMainActivity>(this);
			getScreenInchSize();
			// Requests storage, location and camera permissions together under request code 100.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
							,Manifest.permission.WRITE_EXTERNAL_STORAGE
						,Manifest.permission.ACCESS_FINE_LOCATION
						,Manifest.permission.ACCESS_COARSE_LOCATION
						,Manifest.permission.CAMERA},
					100);
		}catch(Exception e){
			mbApi.logException(getClassName() + "onCreate", e);
		}
	}

  /**
   * Password expiry is checked each time the activity becomes visible, not only when it is
   * created.
   */
  @Override protected void onStart(){
    super.onStart();
    this.displayNeededChangePasswordMessages();
  }

  /**
   * Handles two cases. A password already past its expiration date starts a background config
   * refresh, whose callbacks (onSuccess and onFailure) open the forced change dialog. A password
   * still valid shows a warning dialog once the configured warning period has begun and AppManager
   * allows the message.
   */
  private void displayNeededChangePasswordMessages(){
    if(this.getUser_2().backendConfiguration.password != null) {
      if(this.getUser_2().backendConfiguration.password.getExpirationDate() != null){
        // A compareTo result below zero means the expiration date lies before now.
        if(this.getUser_2().backendConfiguration.password.getExpirationDate().compareTo(new Date()) < 0) {
          GetConfigAsyncSoapService getConfigAsyncSoapService = new GetConfigAsyncSoapService(getClient());
          getConfigAsyncSoapService.setHandler(this);
          // The network call runs on its own thread, and this activity receives its result as the
          // handler.
          new Thread(getConfigAsyncSoapService).start();
        } else if(this.getUser_2().backendConfiguration.password.getExpirationNotification() > 0) {
          int daysWarn = this.getUser_2().backendConfiguration.password.getExpirationNotification();
          Date warnDate = this.getUser_2().backendConfiguration.password.getExpirationDate();
          Calendar warnCalendar = Calendar.getInstance();
          warnCalendar.setTime(warnDate);
          // Subtracts the warning days through the lenient calendar: expiry on the 10th with 14
          // warning days sets day -4, which rolls back to the 27th when the previous month has 31
          // days.
          warnCalendar.set(Calendar.DAY_OF_MONTH, warnCalendar.get(Calendar.DAY_OF_MONTH) - daysWarn);
          // A result below 1 means the warning date is today or earlier, so the warning period has
          // begun.
          if(warnCalendar.compareTo(Calendar.getInstance()) < 1 && AppManager.getInstance().shouldShowPasswordWarnMessage()) {
            DateFormat dateFormat = DateFormat.getDateInstance();
            AlertDialog.Builder builder = new mbMessageDialog(this).getDialog();
            String dateString = dateFormat.format(warnDate);
            builder.setTitle("Passwort ändern!");
            builder.setMessage("Ihr Passwort läuft am " + dateString + " ab.");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });
            builder.setPositiveButton("Jetzt ändern!", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                mbApi.ConnectionState connectionState = mbApi.getConnectionState();
                if (connectionState != mbApi.ConnectionState.UNKNOWN && connectionState != mbApi.ConnectionState.NONE) {
                  // The listener reaches the activity through the weak reference rather than the
                  // enclosing instance.
                  _weakMainActivity.get().callChangePasswordDialog(false);
                } else {
                  _weakMainActivity.get().showInternetConnectionForPasswordChangeNeededAlert();
                }
              }
            });
            builder.show();
          }
        }
      }
    }
	}

	/**
	 * Shows an update prompt when an update descriptor file exists for the user; a title or text
	 * with content from that file replaces the built-in wording.
	 */
	private void onCheckAppUpdate(){
		try
		{
			mbUserDataObject user = this.getUser_2();
			if(user!=null)
			{
				File appUpdateFile = user.getAppUpdateFile();
				if(appUpdateFile.exists())
				{
					mbAppUpdate appUpdate = mbAppUpdate.loadFromFile(appUpdateFile.getAbsolutePath());
					if(appUpdate!=null)
					{
						String messageText = "Es ist ein Update für die immo-office App verfügbar. Bitte aktualisieren Sie Ihre Anwendung.";
						String messageTitle = "App-Update verfügbar!";
						if(mbUtilis.hasContent(appUpdate.messageText)) messageText = appUpdate.messageText;
						if(mbUtilis.hasContent(appUpdate.messageTitle)) messageTitle = appUpdate.messageTitle;
            AlertDialog.Builder builder = new mbMessageDialog(this).getDialog();
						if(builder!=null)
						{
              LinearLayout layout =  new LinearLayout(builder.getContext());
              ImageView image = new ImageView(builder.getContext());
              image.setImageResource(R.drawable.app_update);
              layout.setPadding(25, 30, 30, 25);
              layout.setGravity(Gravity.CENTER);
              layout.addView(image);
              builder.setCancelable(false);
              builder.setTitle(messageTitle);
              builder.setMessage(messageText);
              builder.setView(layout);
							// Both buttons delete the descriptor file, so the prompt does not come
							// back until a new file appears. "Jetzt installieren" is wired to the
							// negative button and "Abbrechen" to the positive one, which only
							// affects their placement.
							builder.setNegativeButton("Jetzt installieren", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
                    deleteAppUpdateFile();
										callAppUpdate();
									}
									catch (Exception e) {
										mbApi.logException("onClick",e);
									}
								}
							});
							builder.setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
                    deleteAppUpdateFile();
									}
									catch (Exception e) {
										mbApi.logException("onClick",e);
									}
								}
							});
							builder.show();
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "onCheckAppUpdate", e);
		}
	}
  /**
   * Returns true only when the file existed and was deleted; a missing user or file gives false.
   */
  private boolean deleteAppUpdateFile(){
    boolean result = false;
    try {
      mbUserDataObject user = this.getUser_2();
      if(user != null){
        File appUpdateFile = user.getAppUpdateFile();
        if(appUpdateFile != null) result = appUpdateFile.delete();
      }
    }catch (Exception e){
      mbApi.logException(this.getClassName() + "deleteAppUpdateFile", e);
    }
    return result;
  }

  /**
   * Exposes the EventHandler as a plain Handler for code that posts exchange messages to this
   * activity.
   */
  public Handler getHandler(){
  	Handler result = this.handler;
  	return result;
  }

	/**
	 * Produces the log-tag prefix "SimpleName.", for example "mbMainActivity.", to which each
	 * caller appends its method name.
	 */
	private String getClassName(){
		String result = "";
		try {
			Class<?> clazz = this.getClass();
			result = clazz.getSimpleName()+".";
		}
		catch (Exception e) {
			mbApi.logException("mbMainActivity.getClassName",e);
		}
		return result;
	}

	/**
	 * Closes this instance at once when the stored account list has no login id; finish(true)
	 * skips the exit question. A null account list leaves the activity open.
	 */
	private void checkUserAccount(){
		try{
			mbAccountList accountList = this.getAccounts();
			if(accountList!=null){
				String loginId = accountList.getUserLoginID();
				if(!mbUtilis.hasContent(loginId)){
					mbApi.showHintMessage("Fehler: Kein aktives Benutzerkonto gefunden.");
            this.finish(true);
				}
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName() + "checkUserAccount", e);
		}
	}

	/**
	 * Re-initialises the application when no user object exists, then loads data. It runs at
	 * creation, after every activity result and before new documents are created.
	 */
	private void checkData(){
		try{
			mbUserDataObject user = this.getUser_2();
			if(user==null){
				mbApp.initApplication();
			}
			loadData();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "checkData", e);
		}
	}

	/**
	 * Reads menu data from the database only while the user has no menu, so repeated calls after
	 * the first do not reload it. The backend configuration, however, is reloaded on every call.
	 */
	private void loadData(){
		try{
			mbUserDataObject user = this.getUser_2();
			mbAccountList accounts = this.getAccounts();
			if((user != null) && (accounts!=null)){
        if(!user.hasMenu()){
					String loginID = accounts.getUserLoginID();
					if(mbUtilis.hasContent(loginID)){
						mbApi.logMessage(this.getClassName() + "loadData","Login-ID: " + loginID);
						user.loadFromDatabase(loginID);
						user.createDirectories();
						accounts.loadFromFile(accounts.getUserAccountsFile().getAbsolutePath());
					}
				}
				user.loadBackendConfiguration();
			}
			if(mbApp.icons != null)
			{
				mbApi.logMessage(this.getClassName() + "loadData","Icons: " + mbApp.icons.size());
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "loadData", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Runs whenever a child instance, the camera or the picker returns: this instance
			// becomes current again, and the sync bar, data and list are refreshed.
			mbApp.setCurrentActivity(this);
			finishedWindowAnimation();
			this.showUpdateBar();
			checkData();
			if(this.listview != null){
				this.listview.update();
			}

			// Request code 343 comes from importPictures; a cancelled picker or a null intent is
			// ignored.
			if (requestCode == ProcessImportedPictures.REQUEST_IMPORT_PICTURES) {
				if (resultCode == RESULT_OK) {
					if (null != data) {
						this.processImportedPictures(data);
					}
				}
			}

			// Camera results go to the popup form if it started the capture and to this activity
			// if it did; both checks run independently.
			if((this.formDialog != null) && (this.formDialog.camera != null)){
				this.formDialog.processCameraPicture();
			}
			if(this.camera != null){
				this.processCameraPicture();
			}
			// Prüfen, ob der Benutzer noch angemeldet ist...
			File loginFile = this.getAccounts().getUserLoginFile();
			// A missing login file means a logout happened in another instance; finishing here too
			// lets the close pass up the stack of instances, since each parent sees the same check
			// in its own onActivityResult.
			if((loginFile != null) && (!loginFile.exists())){
				this.finish(true);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onActivityResult", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		try{
			// Rescales the list and the form width after rotation or other configuration changes
			// the activity handles itself.
			super.onConfigurationChanged(newConfig);
			this.scaleLayout();
			this.showUpdateBar();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onConfigurationChanged", e);
		}
	}

	@Override
	public void onDestroy(){
		try{
			super.onDestroy();
      // Unregisters the sync-date label from AppManager so later updates no longer reach this
      // destroyed view.
      AppManager.getInstance().removeUpdatableLastSyncDateViews(this.lastSyncDateLabel);
			if(this.listview!=null) listview.freeResources();
			mbFormBuilder.clearViewEx(mainPanel);
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "onDestroy", e);
		}
	}

	@Override
	protected void onResume()
	{
		try{
      super.onResume();
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "onResume", e);
		}
	}

	@Override
	protected void onStop()
	{
			try{
      	super.onStop();
			}
			catch(Exception e){
				mbApi.logException(this.getClassName()+ "onStop", e);
			}
	}

	@Override
	public void onAttachedToWindow()
	{
		try {
			super.onAttachedToWindow();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onAttachedToWindow", e);
		}
	}

	@Override
	protected void onPause(){
		try{
			super.onPause();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onPause", e);
		}
	}

	/**
	 * finishDirect true closes without asking; false asks only in the launcher instance. A visible
	 * search bar takes the call and closes the search instead. Form values are autosaved before
	 * any close.
	 */
	public void finish(boolean finishDirect){
		try
		{
			if(this.searchPanel!=null){
				int visibility = searchPanel.getVisibility();
				if(visibility == View.VISIBLE){
					this.callSearch();
					return;
				}
			}
			this.autoSaveFormValues();
			finishedWindowAnimation();
			Intent intent = this.getIntent();
			// Only the instance started from the launcher carries CATEGORY_LAUNCHER; instances
			// opened with newForm or showFormInNewWindow close without a question.
			boolean isMainActivity = intent.hasCategory(Intent.CATEGORY_LAUNCHER);
			if((isMainActivity)&&(!finishDirect)){
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,R.style.MyHoloLightDialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
				builder.setCancelable(true);
				builder.setMessage("Anwendung verlassen?");
				// "Ja" is the negative button and closes directly; "Nein" only lets the dialog
				// dismiss.
				builder.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish(true);
					}
				});
				builder.setPositiveButton("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				// Pressing back while the question is shown confirms the exit. The listener
				// returns true for every key, so the dialog consumes all keys.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							finish(true);
							dialog.dismiss();
						}
						return true;
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else{
				super.finish();
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "finish", e);
		}
	}

	@Override
	public void finish(){
		this.finish(false);
	}

	@Override
	public void onBackPressed(){
		// Back first closes an open search; otherwise the default handling calls finish(), which
		// autosaves and may ask before closing.
		try{
			if(this.searchPanel!=null){
				int visibility = searchPanel.getVisibility();
				if(visibility == View.VISIBLE){
					this.callSearch();
					return;
				}
			}
			super.onBackPressed();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onBackPressed", e);
		}
	}

	/**
	 * Sets the layout and prepares the title bar. The bar stays visible unless the backend
	 * configuration sets ShowTitleBar to false; a missing setting leaves it visible.
	 */
	private void initComponents(){
		try{
			this.setContentView(R.layout.form_main);
			this.titlePanel = (LinearLayout)findViewById(R.id.topicPanel);
			this.titleLabel = (TextView)findViewById(R.id.topic);
			this.titleLabel.setText("Titelleiste");
			this.titlePanel.setVisibility(View.VISIBLE);
			this.titlePanel.setBackgroundResource(R.drawable.titlebar_background);
			this.titleLabel.setTextColor(mbUtilis.htmlColorToInteger("#FFFFFF"));
      this.lastSyncDateLabel = (TextView)findViewById(R.id.lastSyncDate);
      this.lastSyncDateLabel.setText(AppManager.getInstance().getLastSyncDateAsString());
      // Registered so AppManager can refresh this label after syncs; onDestroy removes it again.
      AppManager.getInstance().addUpdatableLastSyncDateViews(this.lastSyncDateLabel);
			if(mbApi.isTablet() == true){
				this.titleLabel.setTextSize(16);
				this.titleLabel.setTypeface(null, Typeface.NORMAL);
			}
			mbUserDataObject user = this.getUser_2();
			if((user!=null)&&(this.titlePanel!=null)){
				if(user.backendConfiguration != null){
					if(user.backendConfiguration.ShowTitleBar != null){
						if(user.backendConfiguration.ShowTitleBar.booleanValue() == true){
							this.titlePanel.setVisibility(View.VISIBLE);
						}
						else{
							this.titlePanel.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "initComponents", e);
		}
	}

	/**
	 * Builds the drawer entries in a fixed order: a header with the user name, the standard
	 * actions, then optional entries for logging (debug mode only), password change (password
	 * config present) and notifications (at least one notification item), with logout last.
	 */
	private void initNavigationDrawer(){
		try{
			mbUserDataObject user = this.getUser_2();
			String header = "Benutzername";
			if(user!=null){
				if(user.account != null){
					header = user.account.userName;
				}
				else{
					header = "Benutzername";
				}
			}
			this.navigationDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);
			this.navigationDrawerList = (ListView)findViewById(R.id.left_drawer);
			/* set a custom shadow that overlays the main content when the drawer opens */
			this.navigationDrawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			// The header uses click id 0 and type ND_TYPE_HEADER, so the click listener ignores
			// it.
			mbNavigationDrawerItem headerObject = new mbNavigationDrawerItem(header,R.drawable.ic_button_default,0);
			headerObject.type = mbNavigationDrawerItem.ND_TYPE_HEADER;
			ArrayList<mbNavigationDrawerItem> navigationDrawerItems = new ArrayList<mbNavigationDrawerItem>();
			navigationDrawerItems.add(headerObject);
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_home),R.drawable.appbar_home_gray,mbMainActivity.NV_PRESSED_HOME));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_new_document),R.drawable.appbar_new_document_gray,mbMainActivity.NV_PRESSED_NEW_DOCUMENT));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_documents_at_my_location),R.drawable.appbar_location_gray,mbMainActivity.NV_PRESSED_LOCATION));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_search),R.drawable.appbar_search_gray,mbMainActivity.NV_PRESSED_SEARCH));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_sync),R.drawable.appbar_sync_gray,mbMainActivity.NV_PRESSED_SYNC));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_favorites),R.drawable.appbar_favorite_gray,mbMainActivity.NV_PRESSED_FAVORITES));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_about),R.drawable.appbar_info_gray,mbMainActivity.NV_PRESSED_INFO));
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_update),R.drawable.ic_button_default,mbMainActivity.NV_PRESSED_APP_UPDATE));
			if(mbApp.isDebugModeEnabled()){
				navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_logging),R.drawable.ic_button_default,mbMainActivity.NV_PRESSED_LOG));
			}
			if(mbApp.user.backendConfiguration.password != null){
				navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_change_password),R.drawable.ic_button_default,mbMainActivity.NV_PRESSED_CHANGE_PASSWORD));
			}
      UserSettings userSettings = mbApp.user.backendConfiguration.userSettings;
      if(userSettings != null){
        if(userSettings.notificationItem != null){
          if(userSettings.notificationItem.size() > 0)
            navigationDrawerItems.add(new mbNavigationDrawerItem("Mitteilungen",R.drawable.ic_button_default,mbMainActivity.NV_PRESSED_CHANGE_NOTIFICATION_USER_SETTINGS));
        }
      }
			navigationDrawerItems.add(new mbNavigationDrawerItem(this.getString(R.string.app_logout),R.drawable.ic_button_default,mbMainActivity.NV_PRESSED_LOGOUT));
			this.navigationDrawerAdapter = new mbNavigationDrawerAdapter(this,navigationDrawerItems);
			this.navigationDrawerList.setAdapter(this.navigationDrawerAdapter);
			this.navigationDrawerList.setOnItemClickListener(this.navigationDrawerItemListener);
			this.navigationDrawerList.setDividerHeight(1);
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "initNavigationDrawer", e);
		}
	}

	/**
	 * Looks up the layout panels and sets the content padding by device class: 30/10 by default,
	 * doubled on high-DPI tablets. The phone branch runs last, so phones end with zero padding on
	 * both panels.
	 */
	private void initPanel(){
		try{
			this.mainPanel = (LinearLayout)findViewById(R.id.main_panel);
			this.contentPanel = (LinearLayout)findViewById(R.id.contentView);
			this.formBorder = (LinearLayout)findViewById(R.id.form_border);
			this.formHeader = (LinearLayout)findViewById(R.id.form_header);
			this.formContent = (LinearLayout)findViewById(R.id.form_content);
			this.formContent.setPadding(30, 10, 30, 30);
			if(mbApi.isHighDpiTablet()){
				this.formContent.setPadding(60, 20, 60, 60);
			}
			// Entfernen des Rahmens für Phones...
			if(mbApi.isPhone()){
				this.formContent.setPadding(0, 0, 0, 0);
				this.contentPanel.setPadding(0, 0, 0, 0);
			}
			this.tabPanel = (LinearLayout)findViewById(R.id.tabPanel);
			this.tabPanel.setPadding(15, 8, 15, 8);
			this.tabPanel.setVisibility(View.GONE);
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "initPanel", e);
		}
	}

	/**
	 * Prepares the hidden search bar. The button starts at 100 px and is set to 200 at density 320
	 * or 300 at density 480; scaleSearchPanel recalculates these widths later.
	 */
	private void initSearchPanel(){
		try
		{
			this.searchPanel = (LinearLayout)findViewById(R.id.searchPanel);
			this.searchPanel.setVisibility(View.GONE);
			this.searchPanel.setBackgroundColor(Color.WHITE);
			this.searchButton = (Button)findViewById(R.id.searchButton);
			this.searchButton.setOnClickListener(this.searchButtonClick);
			this.searchButton.setWidth(100);
			this.searchButton.setTextColor(Color.BLACK);
			mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
			if(displayMetrics!=null)
			{
				if(displayMetrics.getDensity() != null)
				{
					if(displayMetrics.getDensity().intValue() == 320)
					{
						this.searchButton.setWidth(200);
					}
					if(displayMetrics.getDensity().intValue() == 480)
					{
						this.searchButton.setWidth(300);
					}
				}
			}
			this.searchEdit = (EditText)findViewById(R.id.searchEdit);
			this.searchEdit.setHint("Ihr Suchbegriff");
			this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			this.searchEdit.setTextColor(Color.BLACK);
			this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// IME_NULL is what the enter key of a hardware keyboard delivers, so both it
					// and the soft keyboard's search action start a search.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH)||(actionId == EditorInfo.IME_NULL)){
						searchClick(view);
						return true;
					}
					return false;
				}
			});
			this.searchEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Returns false so the edit field still gets the touch after taking focus.
					view.requestFocusFromTouch();
					return false;
				}
			});
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "initSearchPanel", e);
		}
	}

	/**
	 * Recalculates the button width by density (120 by default, 180 at 320, 270 at 480, 80 on
	 * phones at 160 or lower) and gives the edit field the remaining width less 40 px. Example: a
	 * 1080 px wide portrait screen at density 480 gives a 270 px button and 1080 - 310 = 770 px
	 * for the edit field.
	 */
	private void scaleSearchPanel(){
		try
		{
			mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
			if(displayMetrics!=null)
			{
				int displayResolutionWidth = displayMetrics.getResolutionWidth();
				int buttonWidth;
				if(displayMetrics.getDensity().intValue() == 320)
				{
					buttonWidth = 180;
				}
				else
				{
					buttonWidth = 120;
				}
				if(displayMetrics.getDensity().intValue() == 480)
				{
					buttonWidth = 270;
				}
				if(mbApi.isPhone())
				{
					if(displayMetrics.getDensity().intValue() <= 160)
					{
						buttonWidth = 80;
					}
					if(displayMetrics.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.PORTRAIT)
					{
						mbFormBuilder.setControlWidth(this.searchEdit, displayResolutionWidth - (buttonWidth + 40));
					}
				}
				if(mbApi.isTablet())
				{
					if(displayMetrics.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.PORTRAIT)
					{
						mbFormBuilder.setControlWidth(this.searchEdit, displayResolutionWidth - (buttonWidth + 40));
					}
					else
					{
						// In tablet landscape the list shares the screen, so the edit width is
						// based on the list's width instead of the screen width.
						mbFormBuilder.setControlWidth(this.searchEdit, this.listview.getWidth() - (buttonWidth + 40));
					}
				}
				this.searchButton.setWidth(buttonWidth);
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+"scaleSearchPanel", e);
		}
	}

	/**
	 * Searches only leaf entries below the current menu node, or the whole menu on Home. The term
	 * must have at least two characters after trimming; blank or one-character input does nothing.
	 */
	private void searchClick(View view){
		try
		{
			mbUserDataObject user = this.getUser_2();
			if((user==null) || (user.hasMenu() == false)) return;
			String searchValue = this.searchEdit.getText().toString();
			if(mbUtilis.hasContent(searchValue)){
				searchValue = searchValue.trim();
				// Two characters is the minimum; for example " a " trims to "a" and is ignored.
				if(searchValue.length() > 1){
					this.keyboardHide(this.searchEdit);
					mbMenuItemList items = user.getMenu();
					if(items != null){
						ArrayList<mbMenuItem> searchItems = new ArrayList<mbMenuItem>();
						// Works on a new list, so restricting and filtering never reorder or
						// shrink the user's menu list.
						searchItems.addAll(items.items);
						// Restricts the search to the subtree below the current menu node; Home
						// (no menu node) searches the whole menu, as showMenu does.
						if(mbUtilis.hasContent(this.menuNode)) searchItems = this.getAllTreeItemsOfParentNode(this.menuNode, searchItems);
						searchItems = this.searchInList(searchItems, searchValue);
						if(searchItems != null){
							this.setSearchResultList(this.menuNode,searchItems,searchValue);
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "searchClick", e);
		}
	}

	/**
	 * Collects every descendant of parentNodeStr depth first: each direct child is added, followed
	 * by its own subtree. Parent ids are compared ignoring case. The parent links must form a
	 * tree, because each match recurses into its own node.
	 */
	private ArrayList<mbMenuItem> getAllTreeItemsOfParentNode(String parentNodeStr, ArrayList<mbMenuItem> menuItems){
		ArrayList<mbMenuItem> result = new ArrayList<mbMenuItem>();
		if((parentNodeStr != null) && (menuItems != null)){
			for (mbMenuItem menuItem : menuItems){
				if (menuItem.parentNode.equalsIgnoreCase(parentNodeStr)) {
					result.add(menuItem);
					ArrayList<mbMenuItem> children = getAllTreeItemsOfParentNode(menuItem.node, menuItems);
					result.addAll(children);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps entries whose search returns a position of 0 or more and that have no children, so
	 * folders never appear among the results. An empty search string gives an empty list.
	 */
	public ArrayList<mbMenuItem> searchInList(ArrayList<mbMenuItem> itemList, String searchString){
		ArrayList<mbMenuItem> result = new ArrayList<mbMenuItem>();
		try{
      if(mbUtilis.hasContent(searchString)){
        for(int idx=0;idx<itemList.size();idx++){
          mbMenuItem item = itemList.get(idx);
          if(item!=null){
            int position = item.search(searchString);
            if((position > -1)&&(!item.hasChilds)){
              result.add(item);
            }
          }
        }
      }
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "search", e);
		}
		return result;
	}

	/**
	 * Wraps the layout's ListView, hooks up the click handler, applies its scale and registers it
	 * for the long-press context menu.
	 */
	private void initListview(){
		try{
			ListView listViewObject = (ListView)this.findViewById(R.id.listView);
			if(listViewObject!=null){
				this.listview = new mbListview(listViewObject);
				this.listview.setOnItemClickListener(this.ListviewItemListener);
				this.listview.setVisibility(View.VISIBLE);
				this.listview.scale();
				this.registerForContextMenu(listViewObject);
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "initListview", e);
		}
	}

	/**
	 * Dispatches on the entry's action. ShowMenu opens a new instance for that node when it has
	 * children; CreateDocument starts a new document; ShowForm opens an existing document; any
	 * other action shows a hint.
	 */
	public void onListViewItemClick(mbMenuItem item){
		if(item!=null){
			try
			{
				String node;
				String param;
				mbUserDataObject user = this.getUser_2();
				if(mbUtilis.isEqual(item.action, "ShowMenu")){
					node = item.node;
					selectedNode = item.node;
					ArrayList<mbMenuItem> items = user.menu.getItemsByNode(node);
					if(items.size()>0){
						// newForm starts a new instance of this activity, whose initMenu then
						// shows the children of this node.
						newForm(node,null,null);
					}
					else{
						this.onNoSubmenu(node);
					}
				}
				else{
					mbApi.logMessage("MenuItem.prinAttributes", item.getAttributes());
					if(mbUtilis.isEqual(item.action, "CreateDocument")){
						// Remembered so that, after a create-document send, another blank document
						// of the same kind can open.
						this.cachedNewDocumentItem = item;
						createNewDocument(item);
					}
					else if(mbUtilis.isEqual(item.action, "ShowForm")){
						param = item.param;
						// Both the form design and the document's value file must exist locally;
						// either one missing is reported as an unfinished sync.
						File formFile = this.getFormFile(param);
						if((formFile) != null && (formFile.exists())){
							File formValueFile = this.getFormValueFile(item.node);
							if((formValueFile!=null) && (formValueFile.exists())){
								this.showForm(item.param, item.node,null, null);
							}
							else{
								this.showSyncNotCompleteMessage();
							}
						}
						else{
							this.showSyncNotCompleteMessage();
						}
					}
					else{
						this.onNoMenuAction();
					}
				}
			}
			catch(Exception e){
				mbApi.logException(this.getClassName()+ "onListViewItemClick", e);
			}
		}
	}

	private void showSyncNotCompleteMessage(){
		mbApi.messageBox(mbApp.getApplicationName(),"Synchronisation des ausgewählten Vorgangs noch nicht abgeschlossen. Versuchen Sie es in wenigen Augenblicken erneut.");
	}

	/**
	 * Creates a document node named by a fresh lowercase GUID, stores a placeholder menu entry for
	 * it as "<guid>.mi" in the items folder, and opens the form only when that file was saved.
	 * createOrUpdateMenuItem reads the file back when the document is first sent.
	 */
	public void createNewDocument(mbMenuItem dataItem){
		if(dataItem != null){
			try{
				dataItem.printAttributes();
				String guid = mbUtilis.createGuid();
				String formNode = guid;
				String param = dataItem.param;
				File formFile = this.getFormFile(param);
				if(formFile != null){
					if(formFile.exists()){
						// Lowercased with German locale rules so the node matches the lowercased
						// value file names built by getFormValueFile.
						formNode = formNode.toLowerCase(Locale.GERMAN);
						// Nothing happens when the template entry has no node.
						if(mbUtilis.hasContent(dataItem.node)){
							mbMenuItem item = new mbMenuItem();
							item.node = formNode;
							item.parentNode = dataItem.parentNode;
							item.name = "Keine Angabe";
							item.caption = "Keine Angabe";
							item.description = "Keine Angabe";
							// The mapping's texts become the initial name, caption and
							// description; "Keine Angabe" stays for any that are empty.
							// replaceMenuItemPlaceholders fills their placeholders when the
							// document is sent.
							item.mapping = dataItem.mapping;
							if(dataItem.mapping != null){
								if(mbUtilis.hasContent(dataItem.mapping.name)){
									item.name = dataItem.mapping.name;
								}
								if(mbUtilis.hasContent(dataItem.mapping.description)){
									item.description = dataItem.mapping.description;
								}
								if(mbUtilis.hasContent(dataItem.mapping.caption)){
									item.caption = dataItem.mapping.caption;
								}
							}
							item.action = "ShowForm";
							item.param = dataItem.param;
							item.menuObject = dataItem.menuObject;
							item.latitude = dataItem.latitude;
							item.longitude = dataItem.longitude;
							item.hasChilds = false;
							item.image = dataItem.image;
							// Clears table values cached by ApplicationManager before the new
							// document opens.
							ApplicationManager.getInstance().cleanUpTableValues();
							mbUserDataObject user = this.getUser_2();
							if(user != null){
								File itemsFolder = user.getDirectoryItems();
								File itemFile = new File(itemsFolder.getAbsolutePath() + "/" + formNode + ".mi");
								mbUtilis.createDirectoryIfNotExists(itemsFolder);
								mbMenuItemList menuItems = new mbMenuItemList();
								menuItems.add(item);
								if(menuItems.saveToFile(itemFile)){
									this.showForm(param, formNode,null, null);
								}
							}
						}
					}
					else{
						mbApi.messageBox(mbApp.getApplicationName(),"Fehler: Die Formular-Vorlage konnte nicht gefunden werden.");
					}
				}
			}
			catch (Exception e) {
				mbApi.logException(this.getClassName()+ "createNewDocument", e);
			}
		}
	}

	/**
	 * Long-press menu with "Anzeigen" and, in debug mode only, "Details". Both use the view id as
	 * item id, so the choice is recognised by title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo){
		try{
			super.onCreateContextMenu(menu, view, menuInfo);
			menu.setHeaderTitle("");
			menu.add(Menu.NONE, view.getId(), Menu.NONE, CONTEXT_SHOW);
			if(mbApp.isDebugModeEnabled()){
				menu.add(Menu.NONE, view.getId(), Menu.NONE, CONTEXT_DETAILS);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onCreateContextMenu", e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		try{
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The context-menu info id is used as the adapter position to fetch the pressed entry.
			mbMenuItem menuItem = (mbMenuItem)this.listview.getAdapter().getItem((int)menuInfo.id);
			if(menuItem != null){
				String title = item.getTitle().toString();
				if(mbUtilis.isEqual(title,CONTEXT_SHOW)){
					onListViewItemClick(menuItem);
				}
				if(mbUtilis.isEqual(title,CONTEXT_DETAILS)){
					if(mbApp.isDebugModeEnabled()){
						mbApi.messageBox(mbApp.getApplicationName(),menuItem.getAttributes());
					}
				}
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "onContextItemSelected", e);
		}
		// Returns true on every path, so the selection counts as handled even after an exception.
		return true;
	}

	/**
	 * An instance started by newForm carries a "node" extra and shows that node, which also
	 * becomes its search root; the root instance shows Home.
	 */
	private void initMenu(){
		try
		{
			Intent intent = this.getIntent();
			if(intent.hasExtra("node")){
				this.selectedNode = intent.getStringExtra("node");
				this.searchNode = intent.getStringExtra("node");
				this.menuNode = intent.getStringExtra("node");
				this.showMenu(this.menuNode);
			}
			else{
				this.callHome();
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "initMenu", e);
		}
	}

	/**
	 * Chooses the list for a node: search results, location-sorted documents, new-document
	 * templates, favorites, last opened nodes, the children of the only application on Home, the
	 * first application when the node is unknown, or the node's children. Nothing is shown while
	 * the user has no applications.
	 */
	public void showMenu(String node){
		try{
			mbUserDataObject user = this.getUser_2();
			if(user != null){
				mbMenuItemList menu = user.getMenu();
				mbApplicationItemList applications = user.getApplications();
				if((applications != null) && (menu!=null)){
					int numOfApplications = applications.size();
					if(numOfApplications > 0){
						ArrayList<mbMenuItem> menuItems = null;
						// The search node string arrives here when an instance is opened for
						// searching; its first parameter holds the term.
						if(mbUtilis.isEqual(node, mbApp.getSearchString())){
							// Suche über ein bestimmtes Startmenü durchführen, falls nicht von Home aufgestartet wurde...
							if(mbUtilis.hasContent(this.searchNode)){
								// Restricts the search to the subtree of the node this instance
								// was opened for.
								mbMenuItemList rootNodeMenu = menu.getMenuFromNode(this.searchNode,true);
								if(rootNodeMenu != null){
									menuItems = rootNodeMenu.search(this.getFirstParam());
								}
							}
							else{
								menuItems =  menu.search(this.getFirstParam());
							}
						}
						else if(mbUtilis.isEqual(node, mbApp.getDocumentsAtMyLocationString())){
							// Only searchable entries are ranked; the first parameter is the XML
							// built by newFormWithLocation.
							mbMenuItemList searchableItems = menu.getSearchableItems();
							if(searchableItems != null){
								String param = this.getFirstParam();
								if(mbUtilis.hasContent(param)){
									mbGeoLocation geoLocation = mbGeoLocation.loadFromString(param);
									// Distances are computed and sorted on the result of
									// cloneObject rather than on the stored searchable list.
									mbMenuItemList clonedItems = searchableItems.cloneObject();
									// Wurde der Standort-Button aus einem eingeschränkten Startmenü aufgerufen?
									if(mbUtilis.hasContent(geoLocation.nodeId)){
										mbMenuItemList rootNodeMenu = clonedItems.getMenuFromNode(geoLocation.nodeId,true);
										if(rootNodeMenu!=null){
											rootNodeMenu.calculateDistance(geoLocation);
											rootNodeMenu.sortByDistance();
                      menuItems = rootNodeMenu.getAsArray();
										}
									}
									else{
										clonedItems.calculateDistance(geoLocation);
										clonedItems.sortByDistance();
                    menuItems = clonedItems.getAsArray();
									}
									// An empty list instead of null makes setMenu report the empty
									// result instead of doing nothing.
									if(menuItems == null)menuItems = new ArrayList<mbMenuItem>();
								}
							}
						}
						else if(mbUtilis.isEqual(node, mbApp.getNewDocumentsString()))
						{
							if(user.backendConfiguration != null){
								mbMenuItemList newDocumentsMenu = user.backendConfiguration.getNewDocumentMenu();
								if(newDocumentsMenu != null){
									mbExchangeClient client = this.getClient();
									if(client != null){
										// Asks the client to load the template icons into the
										// images directory before the list is shown.
										client.loadIcons(newDocumentsMenu.getIconNames(),user.getDirectoryImages());
									}
                  menuItems = newDocumentsMenu.getAsArray();
								}
							}
						}
						else if(mbUtilis.isEqual(node, mbApp.getFavoriteString())){
              menuItems = user.favorites.getAsArray();
						}
						else if(mbUtilis.isEqual(node, "lastNodes")){
							menuItems = user.getLastOpenedNodes().getAsArray();
						}
						else if(mbUtilis.isEqual(node, mbApp.getHomeString()) && (numOfApplications == 1)){
							mbApplicationItem applicationItem = applications.get(0);
							menuItems = menu.getItemsByNode(applicationItem.ApplicationID);
							node = applicationItem.ApplicationID;
						}
						else if(menu.getItemByNode(node) == null){
							// A node not found in the menu falls back to the first application.
							mbApplicationItem applicationItem = applications.get(0);
							menuItems = menu.getItemsByNode(applicationItem.ApplicationID);
							node = applicationItem.ApplicationID;
						}
						else{
							menuItems = menu.getItemsByNode(node);
						}
						this.setMenu(node, menuItems);
					}
					mbApi.logMessage(this.getClassName()+"ShowMenu", "Node: "+node);
				}
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "ShowMenu", e);
		}
	}

	/**
	 * Returns the "firstparam" extra, or "" when it is absent; the key spelling matches the one
	 * newForm writes.
	 */
	private String getFirstParam(){
		String result = "";
		try{
			Intent intent = this.getIntent();
			if(intent.hasExtra("firstparam")){
				result  = intent.getStringExtra("firstparam");
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"getFirstParam", e);
		}
		return result;
	}

	private String getSecondParam(){
		String result = "";
		try{
			Intent intent = this.getIntent();
			if(intent.hasExtra("secondParam")){
				result  = intent.getStringExtra("secondParam");
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"getSecondParam", e);
		}
		return result;
	}

	// Prüfen, ob das Formular gesperrt ist...
	private boolean isLockedForm(String formValueId){
		// A document is locked exactly when "<formValueId>.lock" exists in the form values
		// directory; createAndSendFormValues writes that file when SetFormReadOnly is set. An
		// empty id yields no file and false.
		boolean result = false;
		try{
			File lockedFile = this.getFormLockedFile(formValueId);
			if(lockedFile != null){
				result = lockedFile.exists();
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "isLockedForm", e);
		}
		return result;
	}

	/**
	 * Returns null for an empty id or when the path cannot be built.
	 */
	private File getFormLockedFile(String formValueId){
		File file = null;
		try {
			if(mbUtilis.hasContent(formValueId)){
				File directory = this.getUser_2().getDirectoryFormValues();
				file = new File(directory.getAbsolutePath() + "/" + formValueId + ".lock");
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "getFormLockedFile", e);
		}
		return file;
	}

	/**
	 * Shows search results. The style is always CONTENT, and the node title is replaced by "Suche
	 * nach '<term>'" whenever a term is given.
	 */
	private void setSearchResultList(String node, ArrayList<mbMenuItem> menuItems, String searchValue){
		if(menuItems != null){
			mbUserDataObject user = this.getUser_2();
			mbListViewAdapter.MenuStyle menuStyle= mbListViewAdapter.MenuStyle.CONTENT;
			this.listview.setMenu(menuItems,user.getDirectoryImages());
			this.listview.setStyle(menuStyle);
			this.listview.setSelection(0);
			this.titleLabel.setText(this.getPageTitle(node));
			if(searchValue != null){
				this.titleLabel.setText("Suche nach '" + searchValue + "'");
			}
		}
	}

	/**
	 * Fills the list for a node. An empty list shows a node-specific empty state instead: the
	 * search title, a favorites or last-nodes hint, a sync prompt on Home, or the missing-submenu
	 * hint. A null list changes nothing.
	 */
	private void setMenu(String node, ArrayList<mbMenuItem> menuItems){
		if(menuItems != null){
			try
			{
				if(menuItems.size() > 0){
					mbUserDataObject user = this.getUser_2();
					mbListViewAdapter.MenuStyle menuStyle= this.getMenuStyle(node);
					this.listview.setMenu(menuItems,user.getDirectoryImages());
					this.listview.setStyle(menuStyle);
					this.listview.setSelection(0);
					this.titleLabel.setText(this.getPageTitle(node));
					// A search instance shows its term from the intent instead of a node name.
					if(mbUtilis.isEqual(node, mbApp.getSearchString())){
						this.titleLabel.setText("Suche nach '" + this.getFirstParam() + "'");
					}
				}
				else{
					if(mbUtilis.isEqual(node, mbApp.getSearchString())){
						this.titleLabel.setText("Suche nach '" + this.getFirstParam() + "'");
					}
					else if(mbUtilis.isEqual(node, mbApp.getFavoriteString())){
						this.titleLabel.setText(this.getPageTitle(node));
						mbApi.showHintMessage("Keine Einträge vorhanden.");
					}
					else if(mbUtilis.isEqual(node, "lastNodes")){
						this.titleLabel.setText(this.getString(R.string.app_last_nodes));
						mbApi.showHintMessage("Keine Einträge vorhanden.");
					}
					else if(mbUtilis.isEqual(node, mbApp.getHomeString())){
						this.onNoMenuItems();
					}
					else{
						this.onNoSubmenu(node);
					}
				}
			}
			catch (Exception e) {
				mbApi.logException(this.getClassName()+ "setMenu", e);
			}
		}
	}

	/**
	 * NAVBAR by default. Special lists use CONTENT, and for a normal node its entry's param
	 * decides: "Status" gives BUBBLE, "DokListe" CONTENT and "NAVBAR" NAVBAR.
	 */
	private mbListViewAdapter.MenuStyle getMenuStyle(String node){
		mbListViewAdapter.MenuStyle result = mbListViewAdapter.MenuStyle.NAVBAR;
		try
		{
			if(mbUtilis.isEqual(node, mbApp.getFavoriteString()) || mbUtilis.isEqual(node, mbApp.getDocumentsAtMyLocationString()) || mbUtilis.isEqual(node, mbApp.getSearchString()) || mbUtilis.isEqual(node, "lastNodes")){
				result = mbListViewAdapter.MenuStyle.CONTENT;
			}
			else{
				mbUserDataObject user = this.getUser_2();
				mbMenuItem item = user.menu.getItemByNode(node);
				if(item != null){
					if(item.param != null){
						if(mbUtilis.isEqual(item.param, "NAVBAR")){
							result = mbListViewAdapter.MenuStyle.NAVBAR;
						}
						if(mbUtilis.isEqual(item.param, "Status")){
							result = mbListViewAdapter.MenuStyle.BUBBLE;
						}
						if(mbUtilis.isEqual(item.param, "DokListe")){
							result = mbListViewAdapter.MenuStyle.CONTENT;
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "getMenuStyle", e);
		}
		return result;
	}

	private void onNoSubmenu(String node){
		try{
			mbApi.showHintMessage(this.getString(R.string.menu_not_found));
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onNoSubmenu", e);
		}
	}

	private void onNoMenuAction(){
		try{
			mbApi.showHintMessage("Keine Menü-Aktion hinterlegt.");
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onNoMenuAction", e);
		}
	}

	/**
	 * Suggests a sync only when none is running, so an empty Home stays quiet while the first sync
	 * is still loading data.
	 */
	private void onNoMenuItems(){
		try{
			mbExchangeClient client = this.getClient();
			if(client!=null){
				if(!client.isRunning()){
					mbApi.messageBox(mbApp.getApplicationName(),"Es sind keine Daten vorhanden, bitte Synchronisation über Kontextmenü durchführen.");
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "onNoMenuItems", e);
		}
	}

	/**
	 * Maps a form id to "<forms dir>/<id>.xml" with the id lowercased under German locale rules,
	 * so "FormA" becomes "forma.xml". Returns null for an empty id or when there is no user.
	 */
	private File getFormFile(String formId){
		File file = null;
		try
		{
			if(mbUtilis.hasContent(formId)){
				mbUserDataObject user = this.getUser_2();
				if(user != null){
					formId = formId.toLowerCase(Locale.GERMAN);
					File directory = user.getDirectoryForms();
					file = new File(directory.getAbsolutePath() + "/" + formId + ".xml");
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "getFormFile", e);
		}
		return file;
	}

	/**
	 * Same naming in the form values directory, which holds each document's saved input.
	 */
	private File getFormValueFile(String formValueId){
		File file = null;
		try
		{
			if(mbUtilis.hasContent(formValueId)){
				mbUserDataObject user = this.getUser_2();
				if(user != null){
					formValueId = formValueId.toLowerCase(Locale.GERMAN);
					File directory = user.getDirectoryFormValues();
					file = new File(directory.getAbsolutePath() + "/" + formValueId + ".xml");
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "getFormValueFile", e);
		}
		return file;
	}

	/**
	 * Same file name in the revisions directory, which collects changes for sendFormDataChanges;
	 * null when that directory is not available.
	 */
	private File getFormValueRevisionFile(String formValueId){
		File file = null;
		try{
			if(mbUtilis.hasContent(formValueId)){
				mbUserDataObject user = this.getUser_2();
				if(user != null){
					formValueId = formValueId.toLowerCase(Locale.GERMAN);
					File directory = user.getDirectoryFormValueRevisions();
					if(directory != null){
						file = new File(directory.getAbsolutePath() + "/" + formValueId + ".xml");
					}
				}
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "getFormValueRevisionFile", e);
		}
		return file;
	}

	private void setFormContentWidth(int width){
		try{
			mbFormBuilder.setControlWidth(this.formContent, width);
		}
		catch(Exception e){
			mbApi.logException(this.getClassName() + "setFormContentWidth", e);
		}
	}

	/**
	 * Creates vcl with the user's directories, the three layout parents and the shared event
	 * handlers, then shows the start page and sizes the layout. Without a user, vcl stays null.
	 */
	private void initForm(){
		try {
			mbUserDataObject user = this.getUser_2();
			if(user != null){
				this.vcl = new mbFormBuilder(this);
				this.vcl.setObjectDir(user.getDirectoryObjects());
				this.vcl.setTextDir(user.getDirectoryObjects());
				this.vcl.setImageDir(user.getDirectoryImages());
				this.vcl.setAttachmentDir(user.getDirectoryAttachments());
				this.vcl.setTopParent(this.formContent);
				this.vcl.setHeaderParent(this.formHeader);
				this.vcl.setTabControlParent(this.tabPanel);
				this.vcl.setEvents(this.getControlEvents());
			}
			this.onLoadStartPage();
			this.scaleLayout();
		}
		catch(Exception e) {
			mbApi.logException(this.getClassName()+ "initForm", e);
		}
	}

	/**
	 * A new holder per call, but it carries this activity's listener fields, so forms in popup
	 * dialogs report their clicks to the same handlers as the main form.
	 */
	public mbFormControlEvents getControlEvents(){
		mbFormControlEvents controlEvents = new mbFormControlEvents();
		try
		{
			controlEvents.setHomeClick(this.homeClick);
			controlEvents.setButtonClick(this.buttonClick);
			controlEvents.setTableClick(this.tableClick);
			controlEvents.setDateTouch(this.dateTouch);
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "getControlEvents", e);
		}
		return controlEvents;
	}

	// Öffnet den Kalender-Dialog, wenn ein Datumsfeld losgelassen wird
	private View.OnTouchListener dateTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
				// Reacts only when the finger is lifted; returning false lets the view still
				// process the touch.
				if (event.getAction() == MotionEvent.ACTION_UP){
					showCalendarDialog(v);
				}
			}
			catch (Exception e) {
				mbApi.logException("Date.onTouch", e);
			}
			return false;
		}
	};

	/**
	 * Starts a capture into a temporary file. The picture is handled later in onActivityResult
	 * through processCameraPicture while camera is set.
	 */
	private void takePicture(mbFormControl formControl){
		try{
			File cameraFile = mbApi.getTempPictureFile();
			if(cameraFile != null){
				this.camera = new mbDialogCamera();
				this.camera.setContext(this);
				this.camera.setFilename(cameraFile);
				this.camera.execute();
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "takePicture", e);
		}
	}

	// Verarbeitet die aus der Galerie ausgewählten Bilder im Hintergrund
	private void processImportedPictures(Intent data){
		Toast.makeText(getApplicationContext(), "Bilder werden importiert ...", Toast.LENGTH_SHORT).show();
		// A single-thread executor runs the import off the main thread; shutdown after submit lets
		// the queued task finish and then ends the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Pictures go to the document of the builder that started the import (a popup form) or, by
		// default, the main form. The task reads that builder's directory and document id in its
		// constructor, so the field can be reset right after submitting.
		if(this.importPicturesFormBuilder == null) this.importPicturesFormBuilder = this.vcl;
		ClipData clipData = data.getClipData();
		// A multiple selection arrives as ClipData; a single pick only sets the intent's data URI.
		if(clipData != null){
			ProcessImportedPictures task = new ProcessImportedPictures(this.importPicturesFormBuilder, clipData, this);
			executor.submit(new Thread(task));
		}
		else{
			Uri selectedImage = data.getData();
			ProcessImportedPictures task = new ProcessImportedPictures(this.importPicturesFormBuilder, selectedImage, this);
			executor.submit(new Thread(task));
		}
		executor.shutdown();
		this.importPicturesFormBuilder = null;
	}

	/**
	 * Imports picked images for one document: each is decoded, scaled down, saved as a
	 * "Kamerafoto-..." JPEG in the document's attachment folder and queued as an UploadFile job.
	 * Afterwards the galleries are refreshed on the main thread.
	 */
	private class ProcessImportedPictures implements Runnable {

		mbFormBuilder formBuilder;
		Uri selectedImage;
		mbMainActivity mainActivity;
    ClipData listOfPics;
		File attachmentDir;
		String currentDocId;

    /**
     * Request code used by importPictures and checked in onActivityResult.
     */
    public final static int REQUEST_IMPORT_PICTURES = 343;

		public ProcessImportedPictures(mbFormBuilder formBuilder, Uri selectedImage, mbMainActivity mainActivity){
			this.formBuilder = formBuilder;
			this.selectedImage = selectedImage;
			this.mainActivity = mainActivity;
			listOfPics = null;
			if(formBuilder != null){
				this.attachmentDir = formBuilder.getDirectoryDocumentAttachments();
				this.currentDocId = this.formBuilder.getCurrentDocumentId();
			}
		}
    public ProcessImportedPictures(mbFormBuilder formBuilder, ClipData listOfPics, mbMainActivity mainActivity){
      this.formBuilder = formBuilder;
      this.selectedImage = null;
      this.mainActivity = mainActivity;
			this.listOfPics = listOfPics;
      if(formBuilder != null){
        this.attachmentDir = formBuilder.getDirectoryDocumentAttachments();
        this.currentDocId = this.formBuilder.getCurrentDocumentId();
      }
    }

		@Override
		public void run() {
			// Errors are caught per picture, so one unreadable image does not stop the rest of the
			// selection.
			if(this.listOfPics != null && this.listOfPics.getItemCount() > 0) {
				for(int idx = 0; idx < this.listOfPics.getItemCount(); idx++) {
					ClipData.Item item = this.listOfPics.getItemAt(idx);
					Uri selectedImage = item.getUri();
					try	{
						this.processPicture(decodeUri(selectedImage));
					} catch (Exception e) {
						mbApi.logException("ProcessImportedPictures.run", e);
					}
				}
			}
			if(this.selectedImage != null)	{
				try	{
					this.processPicture(decodeUri(selectedImage));
				} catch (Exception e) {
					mbApi.logException("ProcessImportedPictures.run", e);
				}
			}

			// Runs even when pictures failed, so the galleries are refreshed and the completion
			// toast is shown in either case.
			this.mainActivity.refreshGalleryData();
		}

		/**
		 * Nothing is saved without a bitmap or a target folder, or when the folder cannot be
		 * created.
		 */
		private void processPicture(Bitmap bitmap){
			if((bitmap != null) && (attachmentDir != null)){
				boolean pathExists = true;
				if(!attachmentDir.exists()) pathExists = attachmentDir.mkdirs();
				if(pathExists == true){
					Date date = new Date();
					String fileName = "Kamerafoto-" + mbUtilis.getCameraDateString(date) + ".jpg";
					File path = new File (attachmentDir.getAbsolutePath());
					File file = new File(path,fileName);
					// Finds a free name by appending a counter: if "Kamerafoto-<date>.jpg" and
					// "Kamerafoto-<date>-1.jpg" both exist, the picture becomes
					// "Kamerafoto-<date>-2.jpg".
					int duplicateCount = 1;
					while(file.exists()){
						new File(path, fileName);
						fileName = "Kamerafoto-" + mbUtilis.getCameraDateString(date) + "-" + duplicateCount + ".jpg";
						file = new File(path, fileName);
						duplicateCount++;
					}
					if(mbUtilis.saveBitmap(bitmap, file)){
						mbUserDataObject user = mbApp.user;
						if(user != null){
							File jobsDirectory = user.getDirectoryJobs();
							if(jobsDirectory != null){
								String documentId = currentDocId;
								String attachmentId = mbUtilis.createGuid();
								// The job ties the saved file to the captured document id. Its own
								// file is named after the job's creation date, and a new
								// attachment id is stored with it.
								mbClientJob newJob = user.createJob("UploadFile",file,null,documentId);
								newJob.attachmentId = attachmentId;
								File jobFile = new File(jobsDirectory.getAbsolutePath()+ "/" + newJob.createDate + ".xml");
								newJob.saveToFile(jobFile);
							}
						}
					}
				}
			}
		}

		/**
		 * Decodes the whole image and then fits it to the camera size limits: landscape images use
		 * the width and height constants as they are, portrait or square ones the swapped pair.
		 */
		private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;

			// The stream comes from the content resolver and is closed in finally whether or not
			// decoding worked.
			InputStream in = getContentResolver().openInputStream(selectedImage);
			Bitmap b;
			try{
				b = BitmapFactory.decodeStream(in, null, o);
			}
			finally{
				if(in != null){
					try{
						in.close();
					}
					catch(IOException e){
						mbApi.logException("ProcessImportedPictures.decodeUri", e);
					}
				}
			}
			if(b != null){
				int height =  b.getHeight();
				int width =  b.getWidth();
				if((height > 0) && (width > 0)){
					int targetWidth = mbUtilis.CAMERA_PICTURE_WIDTH;
					int targetHeight = mbUtilis.CAMERA_PICTURE_HEIGHT;
					if(!(width > height)){
						targetWidth = mbUtilis.CAMERA_PICTURE_HEIGHT;
						targetHeight = mbUtilis.CAMERA_PICTURE_WIDTH;
					}
					// Scaling is considered only when the image is wider than the target; the
					// target height is then recomputed from the source ratio so the picture keeps
					// its proportions.
					if(width > targetWidth){
						// Seitenverhältnis beibehalten
						float ratio = mbUtilis.getAspectRatio(width,height);
						float newRatio = mbUtilis.getAspectRatio(targetWidth,targetHeight);
						if(ratio != newRatio){
							targetHeight = Math.round( (1/ratio) * targetWidth);
							mbUtilis.getAspectRatio(targetWidth,targetHeight);
						}
						// Even then the bitmap is resized only when one side exceeds the camera
						// limits.
						if((width > mbUtilis.CAMERA_PICTURE_WIDTH) || (height > mbUtilis.CAMERA_PICTURE_HEIGHT)){
							b = Bitmap.createScaledBitmap(b, targetWidth, targetHeight, true);
						}
					}
				}
				return b;
			}
			return null;
		}

	}

	/**
	 * Called from the import thread. The gallery list is read there, but the gallery updates, the
	 * popup refresh and the toast are posted to the main looper because they touch views.
	 */
	public void refreshGalleryData(){
		ArrayList<mbGallery> galleries = vcl.getGalleries();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(galleries != null) {
					for (int idx = 0; idx < galleries.size(); idx++) {
						mbGallery gallery = galleries.get(idx);
						if(gallery != null) gallery.updateAll(true);
					}
				}
				if(formDialog != null) {
					if (formDialog.isShowing()) formDialog.updateGalleries();
				}
				Toast.makeText(getApplicationContext(), "Bilder-Import abgeschlossen!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Decodes and scales with the same size rule as ProcessImportedPictures.decodeUri.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
	{
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = false;

		Bitmap b = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
		if(b != null)
		{
			int height =  b.getHeight();
			int width =  b.getWidth();
			if((height > 0) && (width > 0))
			{
				int targetWidth = mbUtilis.CAMERA_PICTURE_WIDTH;
				int targetHeight = mbUtilis.CAMERA_PICTURE_HEIGHT;
				if(!(width > height))
				{
					targetWidth = mbUtilis.CAMERA_PICTURE_HEIGHT;
					targetHeight = mbUtilis.CAMERA_PICTURE_WIDTH;
				}
				if(width > targetWidth)
				{
					// Seitenverhältnis beibehalten
					float ratio = mbUtilis.getAspectRatio(width,height);
					float newRatio = mbUtilis.getAspectRatio(targetWidth,targetHeight);
					if(ratio != newRatio)
					{
						targetHeight = Math.round( (1/ratio) * targetWidth);
						mbUtilis.getAspectRatio(targetWidth,targetHeight);
					}
					if((width > mbUtilis.CAMERA_PICTURE_WIDTH) || (height > mbUtilis.CAMERA_PICTURE_HEIGHT))
					{
						b = Bitmap.createScaledBitmap(b, targetWidth, targetHeight, true);
					}
				}
			}
			return b;
		}
		return null;
	}

  /**
   * Opens the system picker for local images with multiple selection allowed; the result returns
   * through onActivityResult with request code 343. A non-null builder sends the import to that
   * form instead of the main form.
   */
  public void importPictures(mbFormBuilder formBuilder){
	  if(formBuilder != null) this.importPicturesFormBuilder = formBuilder;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setType("image/*");
    startActivityForResult(intent, ProcessImportedPictures.REQUEST_IMPORT_PICTURES);
  }

  public void importPictures(){
    this.importPictures(null);
  }

	/**
	 * Saves a bitmap to the main form's attachment folder under a "Kamerafoto-" name and queues an
	 * UploadFile job for the current document.
	 */
	private void processImportedPictures(Bitmap bitmap) throws FileNotFoundException {
		File attachmentDir = this.vcl.getDirectoryDocumentAttachments();
		if((bitmap != null) && (attachmentDir != null)){
			boolean pathExists = true;
			if(!attachmentDir.exists()) pathExists = attachmentDir.mkdirs();
			if(pathExists == true){
				Date date = new Date();
				String fileName = "Kamerafoto-" + mbUtilis.getCameraDateString(date) + ".jpg";
				File path = new File (attachmentDir.getAbsolutePath());
				File file = new File(path,fileName);
				while(file.exists()){
					new File(path, fileName);
					fileName = "Kamerafoto-" + mbUtilis.getCameraDateString(date) + "-1.jpg";
					file = new File(path, fileName);
				}
				if(mbUtilis.saveBitmap(bitmap, file)){
					mbUserDataObject user = mbApp.user;
					if(user != null){
						File jobsDirectory = user.getDirectoryJobs();
						if(jobsDirectory != null){
							String documentId = this.vcl.getCurrentDocumentId();
							String attachmentId = mbUtilis.createGuid();
							mbClientJob newJob = user.createJob("UploadFile",file,null,documentId);
							newJob.attachmentId = attachmentId;
							File jobFile = new File(jobsDirectory.getAbsolutePath()+ "/" + newJob.createDate + ".xml");
							newJob.saveToFile(jobFile);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a finished capture. The temporary picture is resized, copied into the document's
	 * attachment folder and deleted; then an UploadFile job and a take-picture tracking event are
	 * written and the galleries refreshed. If the camera reports failure, the temporary file is
	 * deleted instead.
	 */
	public void processCameraPicture(){
		try {
			if(this.camera != null){
				File newFile = this.camera.getPicture();
				boolean scaleSuccess = this.camera.onGetCameraResult(0, 0);
				if(scaleSuccess == true) {
					if((newFile != null) && (newFile.exists())) {
						mbUtilis.resizeBitmap(newFile, mbUtilis.CAMERA_PICTURE_WIDTH, mbUtilis.CAMERA_PICTURE_HEIGHT);
						if (this.vcl != null) {
							File formAttachments = this.vcl.getDirectoryDocumentAttachments();
							if (formAttachments != null) {
								// Images-Folder erstellen, falls nicht vorhanden
								mbUtilis.createDirectoryIfNotExists(formAttachments);
								File imageFile = new File(formAttachments.getAbsolutePath() + "/" + newFile.getName());
								// Kopieren und Original löschen
								if (mbUtilis.copyFile(newFile, imageFile)) {
									newFile.delete();
                  // Cleared only after a successful copy, so a later onActivityResult does not
                  // process the same capture again.
                  this.camera = null;
									mbUserDataObject user = this.getUser_2();
									if (user != null) {
										// Job erzeugen und in Jobs-Folder abspeichern...
										File jobsDirectory = user.getDirectoryJobs();
										if (jobsDirectory != null) {
											String documentId = this.vcl.getCurrentDocumentId();
											String attachmentId = mbUtilis.createGuid();
											mbClientJob newJob = user.createJob("UploadFile", imageFile, null, documentId);
                      newJob.attachmentId = attachmentId;
											File jobFile = new File(jobsDirectory.getAbsolutePath() + "/" + newJob.createDate + ".xml");
											newJob.saveToFile(jobFile);
											// Tracking-Event erzeugen...
											mbLocationEvent locationEvent = new mbLocationEvent();
											locationEvent.event = mbLocationEvent.EVENT_TAKE_PICTURE;
											locationEvent.documentId = documentId;
											locationEvent.userTokenId = user.getUserToken();
											locationEvent.file = imageFile.getName();
                      // The job and the tracking event share this attachment id, which links the
                      // event to the upload.
                      locationEvent.attachmentId = attachmentId;
											if(this.vcl != null){
												if(this.vcl.getFormId() != null){
													locationEvent.formDesignId = this.vcl.getFormId();
												}
											}
											locationEvent.formControlId = null;
											mbTracking tracking = new mbTracking();
											tracking.createTrackingEvent(locationEvent, user.getDirectoryTracking());
										}
									}
									// Galerien aktualisieren...
									ArrayList<mbGallery> galleries = this.vcl.getGalleries();
									if(galleries != null){
										for(int idx=0;idx<galleries.size();idx++){
											mbGallery gallery = galleries.get(idx);
											if(gallery != null){
                        gallery.updateAll(true);
											}
										}
									}
								}
							}
						}
					}
				}else{
					newFile.delete();
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "processCameraPicture", e);
		}
	}

	/**
	 * Opens a popup to add a row to a table of the current form. Its parameters are the table
	 * name, a table string that must describe exactly one row template, and an optional init value
	 * list. The form is autosaved first so the init values can be read from the saved value file.
	 */
	public void callAddTableRow(mbFormControl control){
		try{
			if((control != null) && (control.onClick != null)){
				// Daten des aufgerufenen Formulars sichern.
				this.autoSaveFormValues();
				String tableName = control.onClick.param;
				String firstParam = control.onClick.secondParam;
				String secondParam = control.onClick.thirdParam;
				if(mbUtilis.hasContent(tableName)){
					if(mbUtilis.hasContent(firstParam)){
						mbTable params = mbTable.loadFromString(firstParam,this.vcl.getFormValueId());
						// Anything other than exactly one template row silently does nothing.
						if((params!=null) && (params.rows!=null) && (params.rows.size() == 1)){
							mbTableRow row = params.rows.get(0);
							if(row!=null){
								if(vcl!= null){
									// A grid of that name is preferred; otherwise the builder's
									// fixed-header table is used, and with neither an error is
									// shown.
									mbTableGrid grid =  vcl.getTableByName(tableName);
									IMOFixedHeaderTable fixedHeaderTable = vcl.fixedTableHeader;
									if(grid!=null){
										mbInitValueList initList = mbInitValueList.loadFromString(secondParam);
										// Liste mit den Werten des aktuellen Formulars füllen
										if(initList != null){
											// Fills the init list from the current document's
											// saved values, which the autosave above has just
											// written.
											initList.loadFormValues(this.getFormValueFile(this.vcl.getFormValueId()));
										}
										this.showPopupForm(grid, null, row,"AddTableRow",initList);
									}
									else if(fixedHeaderTable != null) {
										mbInitValueList initList = mbInitValueList.loadFromString(secondParam);
										// Liste mit den Werten des aktuellen Formulars füllen
										if(initList != null){
											initList.loadFormValues(this.getFormValueFile(this.vcl.getFormValueId()));
										}
										this.showPopupForm(null, null, fixedHeaderTable, row, "AddTableRow", initList);
									}
									else{
										mbApi.messageBox(mbApp.getApplicationName(), "Fehler: Ein Tabellenobjekt mit der Bezeichnung: '" +tableName + "' konnte nicht gefunden werden.");
									}
								}
							}
						}
					}
					else{
						mbApi.messageBox(mbApp.getApplicationName(), "Fehler: Das Objekt zum Erzeugen eines neuen Datensatzes ist undefiniert. Im zweiten Parameter wird ein Tabellen-Objekt erwartet.");
					}
				}
				else{
					mbApi.messageBox(mbApp.getApplicationName(), "Fehler: Der Tabellenname fehlt im ersten Parameter.");
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "callAddTableRow", e);
		}
	}

	/**
	 * Opens a form design for a document node; both must be given. "${current_document_id}" stands
	 * for the document now open. Tablets always load in place; phones open a new window unless
	 * showInNewWindow is false.
	 */
	private void showForm(String formName, String node, String dialogText, Boolean showInNewWindow){
		try{
			if((mbUtilis.hasContent(formName)) && (mbUtilis.hasContent(node))){
				if(mbUtilis.isEqual(node, "${current_document_id}")){
					node = this.vcl.getFormValueId();
				}
				boolean showInNewWindowLocal = true;
				// A null flag keeps the default of a new window.
				if(showInNewWindow != null) showInNewWindowLocal = showInNewWindow.booleanValue();
        File targetFormFile= getFormFile(formName);
        if(targetFormFile.exists()) {
          if (mbApi.isTablet() == true) {
            // Marks the node in the list before the form loads in place.
            this.listview.setSelectedNode(node);
            this.createForm(formName, node, dialogText);
          } else {
            if (showInNewWindowLocal == true) {
              showFormInNewWindow(formName, node, dialogText);
            } else {
              this.listview.setSelectedNode(node);
              this.createForm(formName, node, dialogText);
            }
          }
        }else{
          mbApi.showHintMessage("Fehler: Das Formular konnte nicht gefunden werden.\nPfad: " + targetFormFile.getAbsolutePath());
        }
			}
			else{
				mbApi.showHintMessage("Fehler: Ungültige Formularparameter!");
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "showForm", e);
		}
	}

	/**
	 * Starts a new instance of this activity in form mode; the form name travels under the
	 * "nodeId" extra, which initShowFormInNewWindow reads back. The result returns with request
	 * code 1.
	 */
	private void showFormInNewWindow(String formName, String formNode, String dialogText){
		try
		{
				Intent intent = new Intent(this,mbMainActivity.class);
				intent.putExtra("action", "ShowFormInNewWindow");
				intent.putExtra("nodeId", formName);
				intent.putExtra("formValueId", formNode);
				intent.putExtra("dialogText", dialogText);
				this.startActivityForResult(intent,1);
				this.startWindowAnimation();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "showFormInNewWindow", e);
		}
	}

	/**
	 * In form mode the list is hidden and the requested form is loaded. Only instances without an
	 * "action" extra check whether an automatic sync is due.
	 */
	private void initShowFormInNewWindow(){
		try
		{
			Intent intent = this.getIntent();
			if(intent != null){
				if(intent.hasExtra("action")){
					String actionName = intent.getStringExtra("action");
					if(mbUtilis.isEqual(actionName,"ShowFormInNewWindow")){
						this.listview.setVisibility(View.GONE);
						String formName  = intent.getStringExtra("nodeId");
						String formValueId  = intent.getStringExtra("formValueId");
						String dialogText  = intent.getStringExtra("dialogText");
						this.listview.setSelectedNode(formValueId);
						this.createForm(formName,formValueId,dialogText);
					}
				}
        else{
          checkForSynchronisation();
        }
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "initShowFormInNewWindow", e);
		}
	}

  /**
   * Starts a sync when none is running, the connection is neither NONE nor CELL2G, and either the
   * auto-sync marker file exists (it is deleted, so it triggers once) or SyncTime minutes have
   * passed since the last sync.
   */
  private void checkForSynchronisation(){
    try
    {
      mbExchangeClient client = this.getClient();
      if(client != null){
        if(!client.isRunning()){
          mbApi.ConnectionState connectionType = mbApi.getConnectionState();
          if((connectionType != mbApi.ConnectionState.NONE) && (connectionType != mbApi.ConnectionState.CELL2G)){
            mbUserDataObject user = this.getUser_2();
            if(user != null){
              File autoSyncFile = user.getAutoSyncFile();
              if(autoSyncFile.exists()){
                autoSyncFile.delete();
                callSyncData();
              }
              else{
                // Synchronisieren, wenn die letzte Synchronisation länger als SyncTime Minuten zurückliegt
                mbAccount account = user.account;
                if(account != null){
                  if(account.lastSync != null){
                    Date currentDate = new Date();
                    if(user.backendConfiguration != null){
                      if(user.backendConfiguration.SyncTime != null){
                        // Minutes to milliseconds in long arithmetic: SyncTime 15 gives 900000, so
                        // a sync starts once the current time exceeds lastSync + 900000.
                        Long serviceTime = user.backendConfiguration.SyncTime * 60000L;
                        Long syncDate = account.lastSync + serviceTime;
                        if(currentDate.getTime() > syncDate){
                          callSyncData();
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      mbApi.logException(this.getClassName() + "checkForSynchronisation", e);
    }
  }

	/**
	 * Overload for the grid table, without a fixed-header table.
	 */
	private void showPopupForm(mbTableGrid tableGrid, mbTableGridRow tableGridRow, mbTableRow tableData, String action,mbInitValueList initValueList){
		this.showPopupForm(tableGrid,tableGridRow,null,tableData,action,initValueList);
	}

	/**
	 * Opens the popup form named by the row's param over the current document. The dialog writes
	 * to the same value and revision files as the main form, inherits its lock state, highlighters
	 * and event handlers, and receives the table and the action ("AddTableRow" or
	 * "UpdateTableRow").
	 */
	private void showPopupForm(mbTableGrid tableGrid, mbTableGridRow tableGridRow, IMOFixedHeaderTable fixedHeaderTable, mbTableRow tableData, String action,mbInitValueList initValueList){
		try
		{
			mbUserDataObject user = this.getUser_2();
			if((user!=null)&&(tableData!=null)){
				String formName = tableData.param;
				String formNode = this.vcl.getFormValueId();
				if(mbUtilis.hasContent(formName)){
					File formFile = this.getFormFile(formName);
					if(formFile.exists()){
						File formValueFile = this.getFormValueFile(formNode);
						File formValueRevisionFile = this.getFormValueRevisionFile(formNode);
						// The dialog is built over mbApp's active view, so this instance is
						// registered as current first.
						mbApp.setCurrentActivity(this);
						this.formDialog = new mbDialogForm(mbApp.getActiveView());
            if(this.formDialog.controller != null){
                this.formDialog.initValueList = initValueList;
                this.formDialog.controller.setObjectDir(user.getDirectoryObjects());
                this.formDialog.controller.setTextDir(user.getDirectoryObjects());
                this.formDialog.controller.setImageDir(user.getDirectoryImages());
                this.formDialog.controller.setAttachmentDir(user.getDirectoryAttachments());
                this.formDialog.controller.setFormLocked(this.vcl.isFormLocked());
                this.formDialog.controller.setEvents(this.getControlEvents());
                this.formDialog.controller.isDialog(true);
            }
						mbForm form = this.vcl.getForm();
						if(form != null){
							this.formDialog.setHighlighter(form.highlighters);
						}
						if(tableGrid != null){
							this.formDialog.setTableGrid(tableGrid);
						}
						if(fixedHeaderTable != null){
							this.formDialog.setFixedHeaderTable(fixedHeaderTable);
						}
						this.formDialog.setAction(action);
						this.formDialog.setTableRow(tableData);
						this.formDialog.setTableGridRow(tableGridRow);
						this.formDialog.setFormId(formName);
						// The dialog also learns the main form's id, separate from the popup's own
						// form id.
						this.formDialog.mainFormId = this.vcl.getFormId();
						this.formDialog.setFormValueId(formNode);
						this.formDialog.setFormValueFile(formValueFile);
						this.formDialog.setFormValueRevisionFile(formValueRevisionFile);
						this.formDialog.setFormFile(formFile);
						this.formDialog.initLayout();
						this.formDialog.show();
					} else{
						mbApi.showHintMessage("Fehler: Das Formular konnte nicht gefunden werden.\n\nPfad: " + formFile.getName());
					}
				}
				else{
					mbApi.showHintMessage("Fehler: Ungültige Formularparameter!");
				}
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+ "showPopupForm", e);
		}
	}

	/**
	 * Switches the shared builder to another form. With saveCurrent, the values of an open,
	 * unlocked form are first persisted by a background task. The new node is recorded among the
	 * last opened nodes and loaded asynchronously by mbFormLoader.
	 */
	private void createForm(String formName, String formNode, String dialogText, Boolean saveCurrent){
		try{
			if (saveCurrent && vcl.isFormOpen() && (vcl.isFormLocked() == false)) {
          mbFormValueList activeValueList = vcl.getFormValues();
          this.tableDataTask = new AsyncTableDataPersistenceTask(this, activeValueList);
          this.tableDataTask.user = this.getUser_2();
          this.tableDataTask.formValueId = vcl.getFormValueId();
          this.tableDataTask.formId = vcl.getFormId();
          this.tableDataTask.menuObject = vcl.menuObject;
          this.tableDataTask.execute(new Object[1]);
			}
			if(mbUtilis.hasContent(formName) == true){
				File formFile= this.getFormFile(formName);
				if((formFile != null) && (formFile.exists() == true)){
          // Add node to the last edited nodes
          AppManager.getInstance().addOpenedNode(formNode);
					this.titleLabel.setText(this.getPageTitle(formNode));
					File formValueFile= this.getFormValueFile(formNode);
					this.vcl.setFormId(formName);
					this.vcl.setFormValueId(formNode);
					// The lock state comes from the .lock file, so sent documents reopen
					// read-only.
					this.vcl.setFormLocked(this.isLockedForm(formNode));
					this.vcl.setMenuDataObject(this.getMenuDataObject(formNode));
					this.formLoader = new mbFormLoader(this);
					this.formLoader.setDialogText(dialogText);
					this.formLoader.setFormController(this.vcl);
					this.formLoader.setFormFile(formFile);
					this.formLoader.setFormValueFile(formValueFile);
					this.formLoader.execute(new Object[1]);
					// A node without a menu name gets the title "Formular".
					if((this.titleLabel.getText() != null) && (this.titleLabel.getText().toString().length() == 0)){
						this.titleLabel.setText("Formular");
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "createForm", e);
		}
	}

	/**
	 * Default variant: the open form is saved before switching.
	 */
	private void createForm(String formName, String formNode, String dialogText){
		this.createForm(formName, formNode, dialogText, true);
	}

	private mbMenuDataObject getMenuDataObject(String node){
		mbMenuDataObject result = null;
		try
		{
			mbUserDataObject user = this.getUser_2();
			if(user != null){
				mbMenuItemList menu = user.getMenu();
				if(menu != null){
					result = menu.getMenuDataObject(node);
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "getMenuDataObject", e);
		}
		return result;
	}

	public void updateLayout(){
		try{
			this.initToolbarButtons();
			this.scaleLayout();
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "updateLayout", e);
		}
	}

	/**
	 * On tablets only, loads the backend's StartPage form into vcl with an empty value id; a
	 * missing start page or form file falls back to the default page. Returns the start page id,
	 * or "" when none is set.
	 */
	private String onLoadStartPage()
	{
		String result = "";
		try
		{
			mbUserDataObject user = this.getUser_2();
			if((user!=null)&& (mbApi.isTablet())){
				if(user.backendConfiguration != null){
	  			if(mbUtilis.hasContent(user.backendConfiguration.StartPage)){
		  			result = user.backendConfiguration.StartPage;
		  		}
		  		else{
		  			result = "";
		  		}
		  	}
		  	else{
		  		result = "";
		  	}
				File formFile = this.getFormFile(result);
				boolean loaded  = false;
				if((formFile != null)&&(formFile.exists())){
					mbForm form = mbApp.getForm(formFile, result);
					if((form != null)&&(vcl!=null)){
						// The empty value id marks that no document is open, which makes
						// scaleLayout keep the list visible.
						this.vcl.setFormValueId("");
						this.vcl.setForm(form);
						this.vcl.setFormId(result);
						this.vcl.createPages();
						loaded = true;
					}
				}
				if(loaded == false){
					this.loadDefaultPage();
				}
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+ "onLoadStartPage", e);
		}
		return result;
	}

	/**
	 * Builds vcl's default page and gives the main panel a white background.
	 */
	private void loadDefaultPage(){
		try
		{
				if(vcl != null){
					this.vcl.createDefaultPage();
				}
				this.setMainPanelBackground();
		    this.mainPanel.setBackgroundColor(mbUtilis.htmlColorToInteger("#FFFFFF"));
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "loadDefaultPage", e);
		}
	}

	private void selectDataSet(File file, String searchString){
		this.selectDataSet(file, searchString,null,null);
	}

	private void selectDataSet(File file, String returnField, String keyField){
		this.selectDataSet(file, null, returnField, keyField);
	}

	/**
	 * Opens the data-set picker for a table file. When key and return fields are both given, the
	 * key is read from a textbox of that name, else from a key-value list, else from a combobox.
	 */
	private void selectDataSet(File file, String searchString, String returnField, String keyField){
		try {
			if((file != null) && (file.exists() == true)){
				// Schlüsselwert aus Textbox, KeyValueList oder Combobox abfragen
				String key = null;
				if((keyField != null) && (returnField != null)){
					mbTextbox textbox = this.vcl.getTextboxWithName(keyField);
					if(textbox != null){
						key = textbox.textbox.getText().toString();
					}
					else{
						key = this.vcl.getValueOfKeyValueListWithName(keyField);
						// "-" counts as no selection, so a list or combobox showing "-" yields a
						// null key.
						if((key == null)||(key.equalsIgnoreCase("-"))){
							key = this.vcl.getValueOfComboboxWithName(keyField);
							if((key == null)||(key.equalsIgnoreCase("-"))){
								key = null;
							}
						}
					}
				}
				mbDialogDataSet dialog = new mbDialogDataSet(this, searchString, returnField, key);
				dialog.tableFile = file;
				dialog.formId = this.vcl.getFormId();
				dialog.formValueId =  this.vcl.getFormValueId();
				// The dialog writes the chosen values into the same value and revision files as
				// the main form.
				dialog.formValueFile = this.getFormValueFile(dialog.formValueId);
				dialog.formValueRevisionFile = this.getFormValueRevisionFile(dialog.formValueId);
				dialog.initLayout();
				dialog.show();
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName()+ "selectDataSet", e);
		}
	}

	/**
	 * Handles send and create buttons. Options start with defaults, a button's second parameter
	 * replaces them as a whole, and null fields are set back to the defaults. The values must save
	 * and every mandatory field and radio group must be filled unless shouldIgnoreMandatoryItems
	 * is set; then the send runs after a comment dialog, after a confirmation or directly.
	 */
	private void onSendForm(View v){
    try{
    	if(this.vcl != null){
    		mbSendFormOptions options = new mbSendFormOptions();
    		options.CommentMandatory = false;
    		options.ShowCommentDialog = false;
    		options.SetFormReadOnly = true;
    		options.StartSynchronize = true;
    		options.ConfirmBeforeExecute = false;
    		options.ConfirmBeforeExecuteText = null;
            mbFormControl button = mbFormBuilder.getControlData(v);
            if(button!=null){
            	if(button.onClick != null){
              	String param2 = button.onClick.secondParam;
              	if(mbUtilis.hasContent(param2)){
              		// The whole options object is replaced, so settings the parameter leaves out
              		// come back as null and are defaulted below.
              		options = mbSendFormOptions.loadFromString(param2);
              	}
                }
                }
            // Restores the defaults for anything the parameter left null: no mandatory comment, no
            // comment dialog, read-only after sending, sync right away, no confirmation.
            if(options.CommentMandatory == null) options.CommentMandatory = false;
            if(options.ShowCommentDialog == null) options.ShowCommentDialog = false;
            if(options.SetFormReadOnly == null) options.SetFormReadOnly = true;
            if(options.StartSynchronize == null) options.StartSynchronize = true;
						if(options.shouldIgnoreMandatoryItems == null){
							options.shouldIgnoreMandatoryItems = false;
						}
            if(options.ConfirmBeforeExecute == null) options.ConfirmBeforeExecute = false;
            mbFormValueList activeValues = this.vcl.getFormValues();
            if(activeValues != null){
                mbApi.logMessage(this.getClassName()+"onSendForm", "Form-Values: " + activeValues.size());
                // Saving first lets createAndSendFormValues reload the current input from the
                // value file.
                if(this.saveFormValues(activeValues)){
                    mbFormValueList missingFields = activeValues.getMissingValuesIgnoringRadioButtons();
										ArrayList<String> missingRadioButtonsList = activeValues.getMissingRadioButtonValues();
										// Radio groups are checked separately from other fields;
										// their names are listed after the field captions.
										if(((missingFields.size() == 0) && (missingRadioButtonsList.size() == 0)) || (options.shouldIgnoreMandatoryItems)){
                        // Create-Button?
                        if(button.isEventCreateDocument()){
                            this.createOrUpdateMenuItem(activeValues);
                        }
                      // Show comment dialog?
                      if((options.ShowCommentDialog)&&(!options.ConfirmBeforeExecute)){
                            File iconFile = null;
                            if(mbUtilis.hasContent(button.image)){
                                mbUserDataObject user = this.getUser_2();
                                if(user != null){
                                    File directory = user.getDirectoryImages();
                                    if(directory != null){
                                        iconFile = new File(directory.getAbsolutePath() + "/" + button.image);
                                    }
                                }
                            }
                            this.sendFormDialog = new mbDialogSendForm(this);
                            sendFormDialog.setOptions(options);
                            sendFormDialog.setTitle(button.getCaption());
                            sendFormDialog.setIcon(iconFile);
                            // Kept in fields because the OK callback runs after this method has
                            // returned.
                            this.onSendFormOptions = options;
                            this.onSendFormView = v;
                            this.sendFormDialog.getDialog().setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        if(sendFormDialog != null){
                                            String comment = "";
                                            boolean ok = true;
                                            boolean commentMandatory = sendFormDialog.isCommentMandatory();
                                            comment = sendFormDialog.getComment();
                                            // With a mandatory comment, OK without text shows a
                                            // notice and sends nothing.
                                            if(commentMandatory){
                                                if(!mbUtilis.hasContent(comment)){
                                                    sendFormDialog.showNotification("Der Vorgang kann nur mit Eingabe Ihrer Bemerkung ausgeführt werden.");
                                                    ok = false;
                                                }else{
                                                    sendFormDialog.options.comment = comment;
                                                    ok = true;
                                                }
                                            }else{
                                                // Bemerkung auf jeden Fall übernehmen, falls vorhanden...
                                                sendFormDialog.options.comment = comment;
                                                ok = true;
                                            }
                                            if(ok){
                                                createAndSendFormValues(onSendFormView,onSendFormOptions);
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        mbApi.logException(getClassName()+ "sendFormDialog.OK",e);
                                    }
                                }
                            });
                            sendFormDialog.show();
                        }else if(options.ConfirmBeforeExecute){
                          // The confirmation uses the button's context; "OK" is the negative
                          // button and sends, "Abbrechen" only dismisses.
                          ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(v.getContext(),R.style.MyHoloLightDialog);
                          AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                          if(options.ConfirmBeforeExecuteText != null){
                            builder.setMessage(options.ConfirmBeforeExecuteText);
                          }
                          onSendFormOptions = options;
                          onSendFormView =  v;
                          builder.setCancelable(true);
                          builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              createAndSendFormValues(onSendFormView,onSendFormOptions);
														}
													});
													builder.setPositiveButton("Abbrechen", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
                            }
                          });
                          builder.create().show();
                        }else{
                            createAndSendFormValues(v,options);
                        }
                    }else{
                        // Lists the missing captions, then one "- name" line for each radio group
                        // without a value.
                        String missingFieldsList = missingFields.getCaptionFields();
												if(missingRadioButtonsList.size() > 0){
                        	for(String fieldName : missingRadioButtonsList){
                          	missingFieldsList += "- " + fieldName + "\n";
												  }
												}
                        mbApi.messageBox(mbApp.getApplicationName(), "Folgende Pflichtfelder wurden nicht ausgefüllt:\n\n" + missingFieldsList);
                    }
                }else{
                    mbApi.messageBox(mbApp.getApplicationName(), "Fehler: Das Formular konnte nicht gespeichert werden.");
                }
            }
        }
      }
      catch(Exception e){
          mbApi.logException(this.getClassName()+ "onSendForm", e);
      }
	}

  /**
   * Queues the current document for sending. It reloads the saved values, sets the Insert or
   * Update action, adds the button event and comment, saves a SendFormValues job named by its
   * creation time, optionally writes the lock file, records GPS tracking events and reloads the
   * form read-only. Existing documents are then sent at once; created documents trigger a send of
   * all jobs and a new blank document.
   */
  private void createAndSendFormValues(View v, mbSendFormOptions options){
  	try
  	{
  		mbUserDataObject user = this.getUser_2();
      if(user != null){
          File jobDir = user.getDirectoryJobs();
          String formNode = this.vcl.getFormValueId();
          String formId = this.vcl.getFormId();
          File formValueFile = this.getFormValueFile(formNode);
          File formValueLockFile = this.getFormLockedFile(formNode);
          mbClientJob clientJob = user.createJob("SendFormValues",formValueFile,formId,formNode);
          if(clientJob != null){
              // Works on the values just saved to the file rather than on the builder's values in
              // memory.
              mbFormValueList valueList = mbFormValueList.loadFromFile(formValueFile);
              if(valueList != null){
                  // Änderung der Dokumentaktion, falls nötig...
                  mbFormControl button = mbFormBuilder.getControlData(v);
                  if(button != null){
                      // Create buttons mark every value for insertion, send buttons for update;
                      // the list-level syncAction is set to match.
                      if(button.isEventCreateDocument()){
                          valueList.setActionStates("Insert");
                          valueList.syncAction = "Insert";
                      }
                      if(button.isEventSendForm()){
                          valueList.setActionStates("Update");
                          valueList.syncAction = "Update";
                      }
                  }
                  // Records which send button was pressed, as an "Event" value carrying the
                  // button's parameter.
                  mbFormValue onSendClickValue = this.getOnSendClickValue(v);
                  if(onSendClickValue != null){
                      valueList.add(onSendClickValue);
                  }
                  // Add comment...
                  if(mbUtilis.hasContent(options.comment)){
                      // A non-empty comment is added as an "EventComment" value with its own GUID
                      // id.
                      mbFormValue commentValue = new mbFormValue();
                      commentValue.id = mbUtilis.createGuid();
                      commentValue.value = options.comment;
                      commentValue.type = "EventComment";
                      valueList.add(commentValue);
                  }
                  // The lock file path is stored on the job as its second file.
                  clientJob.setSecondFile(formValueLockFile.getAbsolutePath());
                  clientJob.setFormValues(valueList);
                  boolean startSync = true;
                  // A null StartSynchronize still means sync now.
                  if(options.StartSynchronize != null) startSync = options.StartSynchronize.booleanValue();
                  File jobFile = new File(jobDir.getAbsolutePath()+ "/" + clientJob.createDate + ".xml");
                  // The lock file is written only after the job file was saved, so a failed save
                  // leaves the document editable.
                  if(clientJob.saveToFile(jobFile)){
                      // Lock-Datei erzeugen, das Formular ist danach schreibgeschützt
                      if(options.SetFormReadOnly){
                        mbStringList idList = new mbStringList();
                        idList.saveToFile(formValueLockFile.getAbsolutePath());
                      }
											ArrayList<mbFormControl> formControls = this.vcl.gpsControls;
											// One send tracking event per GPS control of the form,
											// each tagged with the pressed button's id when it has
											// one.
											for(mbFormControl gpsControl:formControls){
              			mbLocationEvent locationEvent = new mbLocationEvent();
              			locationEvent.event = mbLocationEvent.EVENT_SEND_FORM;
              			locationEvent.documentId = formNode;
              			locationEvent.userTokenId = user.getUserToken();
              			locationEvent.formControlId = gpsControl.id;
              			locationEvent.formDesignId = this.vcl.getFormId();
              			if(button != null){
              				if(button.id != null){
                        		locationEvent.buttonFormControlId = button.id;
                        	}
                        }
                        // Tracking-Event erzeugen...
                        mbTracking tracking = new mbTracking();
                        tracking.createTrackingEvent(locationEvent, user.getDirectoryTracking(),true);
											}
                      // Mark current form as send form (read only...)
                      vcl.setFormLocked(options.SetFormReadOnly);
                      // Aktualisierung des zuletzt ausgeführten Formulars, um den 'Versende Status' anzuzeigen.
                      this.showForm(this.vcl.getFormId(), this.vcl.getFormValueId(),"Das Formular wird für den Versand vorbereitet...", false);
                      // An immediate single-node send only for updates, with sync requested and
                      // some connection; its result arrives in syncOperationDone.
                      if((startSync) && (!button.isEventCreateDocument()) && (mbApi.getConnectionState() != mbApi.ConnectionState.NONE)){
												this.showDialogInfo("Vorgang wird gesendet ...");
												SendSingleNodeAsyncThread sendSingleNodeAsyncSoapService = new SendSingleNodeAsyncThread(new mbExchangeClient(),formNode, user.applications.get(0));
												sendSingleNodeAsyncSoapService.setHandler(this);
												new Thread(sendSingleNodeAsyncSoapService).start();
										}
                  }
                  // A create send pushes all queued jobs in the background and then opens a fresh
                  // document from the remembered template entry.
                  if(button.isEventCreateDocument() && startSync){
                  		SendJobsAsyncSoapService sendJobsAsyncSoapService = new SendJobsAsyncSoapService(this.getClient());
                  		sendJobsAsyncSoapService.setHandler(this);
                  		new Thread(sendJobsAsyncSoapService).start();
                  		showProgressbar(true);
                      if (this.cachedNewDocumentItem != null) {
                      this.createNewDocument(this.cachedNewDocumentItem);
                      this.scrollview.fullScroll(ScrollView.FOCUS_UP);
                      }
                  }
              }
          }
      }
  	}
  	catch (Exception e)
  	{
  		mbApi.logException(this.getClassName() + "createAndSendFormValues", e);
  	}
  }

	/**
	 * For a document already in the menu, its entry's texts are rebuilt from the form values in
	 * memory. For a new document, the placeholder entry saved by createNewDocument is marked
	 * Insert, filled in, stored to the user database and its .mi file deleted.
	 */
	private void createOrUpdateMenuItem(mbFormValueList formValues){
		try
		{
			if(formValues != null){
				mbUserDataObject user = this.getUser_2();
				if(user != null){
					String formValueId = this.vcl.getFormValueId();
					File itemsDirectory = user.getDirectoryItems();
					File tmpMenuItemFile = new File(itemsDirectory.getAbsolutePath() + "/" + formValueId + ".mi");
					mbMenuItemList menu = user.getMenu();
					if(menu != null){
						mbMenuItem menuItem = menu.getItemByNode(formValueId);
						if(menuItem != null){
							// UPDATE-MenuItem
							this.replaceMenuItemPlaceholders(menuItem, formValues);
						}
						else{
							// CREATE-MenuItem
							if(tmpMenuItemFile.exists()){
								// The first entry of the placeholder file is the one
								// createNewDocument wrote.
								mbMenuItemList tmpMenuItemList = mbMenuItemList.loadFromFile(tmpMenuItemFile);
								if((tmpMenuItemList != null) && (tmpMenuItemList.items != null) && (tmpMenuItemList.items.size() > 0)){
									mbMenuItem tmpMenuItem = tmpMenuItemList.items.get(0);
									if(tmpMenuItem != null){
										String loginId = user.getUserToken();
										if(mbUtilis.hasContent(loginId)){
											// Auftrag für das Erzeugen des neuen Dokuments setzen...
											tmpMenuItem.syncAction = "Insert";
											this.replaceMenuItemPlaceholders(tmpMenuItem, formValues);
											mbMenuItemList newMenuItemList = new mbMenuItemList();
											newMenuItemList.items.add(tmpMenuItem);
											// Reloads the user data for the login token before the
											// new entry is stored.
											user.loadFromDatabase(loginId);
											user.storeToDatabase(newMenuItemList,false);
											// Tmp-File löschen
											tmpMenuItemFile.delete();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "createOrUpdateMenuItem", e);
		}
	}

	// Ersetzt ${ControlName}-Platzhalter in Name, Caption und Beschreibung durch die Formularwerte
	private void replaceMenuItemPlaceholders(mbMenuItem menuItem, mbFormValueList formValues){
		// Starts again from the mapping templates, so repeated sends fill the texts afresh instead
		// of working on earlier results. Example: the name template "Order ${Number}" with control
		// Number holding "42" becomes "Order 42"; a null value replaces its placeholder with "".
		try{
			if((menuItem != null) && (formValues != null)){
				if(menuItem.mapping != null){
					if(menuItem.mapping.caption != null)menuItem.caption = menuItem.mapping.caption;
					if(menuItem.mapping.name != null)menuItem.name = menuItem.mapping.name;
					if(menuItem.mapping.description != null)menuItem.description = menuItem.mapping.description;
					mbKeyValueList replaceList = new mbKeyValueList();
					for(int idx=0;idx<formValues.size();idx++){
						mbFormValue formValue = formValues.get(idx);
						if((formValue != null) && (formValue.control != null)){
							String controlName = formValue.control.name;
							if(mbUtilis.hasContent(controlName)){
								controlName = "${" + controlName + "}";
								mbKeyValue keyValue = new mbKeyValue();
								keyValue.value = formValue.value;
								keyValue.pKey = controlName;
								// Null values become "" so their placeholders are removed instead
								// of left in the text.
								if(keyValue.value == null){
									keyValue.value = "";
								}
								replaceList.add(keyValue);
							}
						}
					}
					for(int idx = 0; idx<replaceList.size();idx++){
						mbKeyValue replaceValue = replaceList.get(idx);
						if(mbUtilis.hasContent(menuItem.name)){
							menuItem.name = mbUtilis.stringReplace(menuItem.name, replaceValue.pKey, replaceValue.value);
						}
						if(mbUtilis.hasContent(menuItem.caption)){
							menuItem.caption = mbUtilis.stringReplace(menuItem.caption, replaceValue.pKey, replaceValue.value);
						}
						if(mbUtilis.hasContent(menuItem.description)){
							menuItem.description = mbUtilis.stringReplace(menuItem.description, replaceValue.pKey, replaceValue.value);
						}
					}
					// Replace placeholders like ${date} or ${datetime}
					menuItem.caption = this.replacePlaceHolders(menuItem.caption);
					menuItem.name = this.replacePlaceHolders(menuItem.name);
					menuItem.description = this.replacePlaceHolders(menuItem.description);
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+ "replaceMenuItemPlaceholders", e);
		}
	}

	/**
	 * Replaces ${date} with today's date, ${datetime} with date and time, and the two characters
	 * backslash and n with a real line break. Null or empty input is returned unchanged.
	 */
	private String replacePlaceHolders(String chars){
		String result = chars;
		try
		{
			if(mbUtilis.hasContent(chars)){
				Date now = new Date();
				result = mbUtilis.stringReplace(chars, "${date}", mbUtilis.getDateWithoutTime(now));
				result = mbUtilis.stringReplace(result, "${datetime}", mbUtilis.getDateString(now));
				result = mbUtilis.stringReplace(result, "\\n", "\n");
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+ "replacePlaceHolders", e);
		}
		return result;
	}

	/**
	 * Returns an "Event" value whose id is the button's control id and whose value is its first
	 * parameter, only for send buttons that have both; otherwise null.
	 */
	private mbFormValue getOnSendClickValue(View	view){
		mbFormValue result = null;
		if(view != null){
			try {
				mbFormControl control = mbFormBuilder.getControlData(view);
				if(control != null){
					if((control.isEventSendForm()) && (mbUtilis.hasContent(control.id)) && (mbUtilis.hasContent(control.onClick.param))){
						result = new mbFormValue();
						result.id = control.id;
						result.value = control.onClick.param;
						result.type = "Event";
					}
				}
			}
			catch (Exception e) {
				mbApi.logException(this.getClassName()+ "getOnSendClickValue", e);
			}
		}
		return result;
	}

	/**
	 * Saves the changed values of an open, unlocked form after persisting table rows, and sends
	 * the revision file when it exists and the form sends data on change. Called before each
	 * navigation; it returns false on every path.
	 */
	public boolean autoSaveFormValues(){
		try{
			if(this.vcl != null){
        // Table rows are persisted even when the form is locked or closed.
        TablePersistenceManager.getInstance().persistRows();
				if((this.vcl.isFormOpen()==true) && (this.vcl.isFormLocked()==false)){
					mbFormValueList activeValues = this.vcl.getFormValues();
					if(activeValues!=null){
						this.saveFormValues(activeValues);
						String formValueId = this.vcl.getFormValueId();
						if(mbUtilis.hasContent(formValueId)){
							File formValueRevisionFile = this.getFormValueRevisionFile(formValueId);
							if((formValueRevisionFile != null) && (formValueRevisionFile.exists())){
								this.sendFormDataChanges(this.vcl.menuObject,formValueRevisionFile);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName() + "autoSaveFormValues", e);
		}
		return false;
	}

	/**
	 * Writes only modified values, to both the value file and the revision file. Returns true when
	 * both writes succeed or nothing was modified, and false for invalid user data or a failed
	 * write.
	 */
	private boolean saveFormValues(mbFormValueList activeValues){
		boolean result = false;
		try{
      mbUserDataObject user = this.getUser_2();
      if(user.hasValidData() == true){
          if((activeValues != null) && (this.vcl != null)){
              mbFormValueList modifiedValues = activeValues.getModifiedValues();
              if(modifiedValues != null){
                  mbApi.logMessage(this.getClassName()+"saveFormValues", "Modified-Values: " + modifiedValues.size());
                  if(modifiedValues.size() > 0){
                      modifiedValues.markAsUpdates();
                      modifiedValues.formId = this.vcl.getFormId();
                      modifiedValues.nodeId = this.vcl.getFormValueId();
                      String formValueId = this.vcl.getFormValueId();
                      if(mbUtilis.hasContent(formValueId)){
                          // Änderungen speichern...
                          File formValueFile = this.getFormValueFile(formValueId);
                          File formValueFileReceivedChanges = this.getFormValueRevisionFile(formValueId);
                          // Both files get the same changes; the revision file collects what is
                          // still to be sent.
                          boolean firstSaveResult = mbFormValueList.saveOrUpdateValues(formValueFile,modifiedValues);
                          boolean secondSaveResult = mbFormValueList.saveOrUpdateValues(formValueFileReceivedChanges,modifiedValues);
                          if(firstSaveResult && secondSaveResult){
                              result = true;
                          }
                          // Werte gespeichert, deshalb wieder auf UnModified setzen.
                          if(firstSaveResult){
                              modifiedValues.markUnModified();
                          }
                      }
                   }else{
                      result = true;
                   }
              }
          }
      }
  }
  catch (Exception e){
  	mbApi.logException(this.getClassName() + "saveFormValues", e);
  }
  return result;
	}

	/**
	 * Sends the revision file right away when the document's form has sendDataOnChange set and
	 * there is a connection; a null flag counts as off.
	 */
	private void sendFormDataChanges(mbMenuDataObject menuDataObject, File changesFile){
		try{
			mbUserDataObject user = this.getUser_2();
			if((menuDataObject != null) && (user != null)){
				if((menuDataObject.form != null) && (menuDataObject.form.sendDataOnChange != null)){
					if((menuDataObject.form.sendDataOnChange == true) && (mbApi.getConnectionState() != mbApi.ConnectionState.NONE)){
						mbExchangeClient client = this.getClient();
						if(client != null){
							mbAccount account = user.getAccount();
							if(account != null){
								mbApi.showHintMessage("Formularänderungen werden versendet!");
								client.sendFormData(account.userToken, changesFile);
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName() + "sendFormDataChanges", e);
		}
	}

  private void showCalendarDialog(View view){
  	try{
  		this.calendarDialog = new mbDialogCalendar(this,view);
  		this.calendarDialog.initLayout();
  		this.calendarDialog.show();
  	}
  	catch(Exception e){
  		mbApi.logException(this.getClassName() + "showCalendarDialog", e);
  	}
  }

  /**
   * Sizes the form area. In portrait the list is hidden and the form takes the screen width; in
   * landscape it takes the width less 5 px and the list's width. Example: 1920 px with a 600 px
   * list gives 1315.
   */
  private void scaleLayout(){
  	try{
  		this.listview.scale();
  		mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
  		if(displayMetrics.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.PORTRAIT){
  			this.listview.setVisibility(View.GONE);
  			this.setFormContentWidth(displayMetrics.getResolutionWidth().intValue());
  		}
  		else{
  			this.listview.setVisibility(View.VISIBLE);
  			this.setFormContentWidth(displayMetrics.getResolutionWidth().intValue() - 5 - this.listview.getWidth());
  		}
  		// The form width never drops below 750 px here.
  		if(this.formContent.getLayoutParams().width < 750){
  			this.setFormContentWidth(750);
  		}

			// Bei Smartphone immer volle Breite verwenden...
			if(mbApi.isPhone() && !mbApi.isSevenOrEightInchDevice()){
				// Phones other than 7 and 8 inch devices use -1, the MATCH_PARENT value, so the
				// form fills the width.
				this.setFormContentWidth(-1);
			}
  		String id = "";
  		if(this.vcl != null){
  			id = this.vcl.getFormValueId();
  		}
  		// With no document open the list is shown again, even in portrait.
  		if(!mbUtilis.hasContent(id)){
  			this.listview.setVisibility(View.VISIBLE);
  		}
  		this.scaleSearchPanel();
			this.setMainPanelBackground();
  	}
  	catch(Exception e){
  		mbApi.logException(this.getClassName() + "scaleLayout", e);
  	}
  }

	// Fortschrittsanzeige einblenden, solange synchronisiert wird...
	private void showUpdateBar(){
		try{
			// Mirrors the exchange client's running state in the sync button.
			mbExchangeClient client = this.getClient();
			if(client != null){
				this.showProgressbar(client.isRunning());
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName() + "showUpdateBar", e);
		}
	}

	/**
	 * Shows a spinner instead of the sync icon by swapping the item's action view; the null check
	 * covers the time before the options menu exists.
	 */
	private void showProgressbar(boolean visible){
		try{
			if(this.buttonSync != null){
				if(visible){
					this.buttonSync.setActionView(R.layout.control_progressbar);
				}
				else{
					this.buttonSync.setActionView(null);
				}
				this.buttonSync.getActionView();
			}
		}
		catch(Exception e){
			mbApi.logException(this.getClassName() + "showProgressbar", e);
		}
	}

  /**
   * Starts another instance of this activity for a menu node and passes optional first and second
   * parameters as extras; request code 1 brings its end back to onActivityResult.
   */
  private void newForm(String node, String firstParam, String secondParam){
		try{
			Intent intent = new Intent(this,mbMainActivity.class);
      intent.putExtra("node", node);
			if(mbUtilis.hasContent(firstParam)){
	  		intent.putExtra("firstparam", firstParam);
			}
		  if(mbUtilis.hasContent(secondParam)){
  		  intent.putExtra("secondParam", secondParam);
  		}
			startActivityForResult(intent,1);
			this.startWindowAnimation();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"newForm", e);
		}
	}

	/**
	 * Fixed titles for the special lists; otherwise the entry's name, with Home replaced by the
	 * application menu title. Unknown nodes give "".
	 */
	private String getPageTitle(String node){
		String result = "";
		try
		{
			mbUserDataObject user = this.getUser_2();
			mbMenuItemList menu = user.menu;
			if(node != null){
				if(mbUtilis.isEqual(node, mbApp.getNewDocumentsString())){
					result = this.getString(R.string.app_new_document_create);
				}
				else if(mbUtilis.isEqual(node, mbApp.getDocumentsAtMyLocationString())){
					result = this.getString(R.string.app_documents_at_my_location);
				}
				else if(mbUtilis.isEqual(node, mbApp.getFavoriteString())){
					result = this.getString(R.string.app_favorites);
				}
				else{
					mbMenuItem menuItem = menu.getItemByNode(node);
					if(menuItem != null){
						result = menuItem.name;
					}
					if(mbUtilis.isEqual(node, mbApp.getHomeString())){
						result = this.getString(R.string.application_menu);
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"getPageTitle", e);
		}
		return result;
	}

	/**
	 * Adds the action-bar buttons in code and inflates the overflow items from XML;
	 * initToolbarButtons then applies visibility. The listeners return false, so the selection
	 * also reaches onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		try {
			ActionBar actionBar = getActionBar();
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	actionBar.setTitle(null);
    	actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(mbApp.getActionBarColor()));
    	actionBar.setLogo(getActionBarLogo());
    	this.buttonLastNodes = menu.add(this.getString(R.string.app_last_nodes));
			this.buttonLastNodes.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonLastNodes.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Avoids opening another last-nodes instance from one already showing that
					// list.
					if(menuNode.equalsIgnoreCase("lastNodes") == false) {
						callLastNodesList();
					}
					return false;
				}
			});
    	this.buttonHome = menu.add(this.getString(R.string.app_home));
			this.buttonHome.setIcon(R.drawable.appbar_home);
			this.buttonHome.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonHome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					callHomeEx();
					return false;
				}
			});
			this.buttonNewDocument = menu.add(this.getString(R.string.app_new_document));
			this.buttonNewDocument.setIcon(R.drawable.appbar_new_document);
			this.buttonNewDocument.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonNewDocument.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					callCreateNewDocuments();
					return false;
				}
			});
			this.buttonDocumentsAtLocation = menu.add(this.getString(R.string.app_documents_at_my_location));
			this.buttonDocumentsAtLocation.setIcon(R.drawable.appbar_location);
			this.buttonDocumentsAtLocation.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonDocumentsAtLocation.setCheckable(true);
			this.buttonDocumentsAtLocation.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					callDocumentsAtMyLocation();
					return false;
				}
			});
			this.buttonSearch = menu.add(this.getString(R.string.app_search));
			this.buttonSearch.setIcon(R.drawable.appbar_search);
			this.buttonSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonSearch.setCheckable(true);
			this.buttonSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					callSearch();
					return false;
				}
			});
			this.buttonFavorite = menu.add(this.getString(R.string.app_favorites));
			this.buttonFavorite.setIcon(R.drawable.appbar_favorite);
			this.buttonFavorite.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonFavorite.setCheckable(true);
			this.buttonFavorite.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Same guard for favorites, compared against the favorites node string.
					if(menuNode.equalsIgnoreCase(mbApp.getFavoriteString()) == false) {
						callFavorites();
					}
					return false;
				}
			});
			this.buttonSync = menu.add(this.getString(R.string.app_sync));
			this.buttonSync.setIcon(R.drawable.appbar_sync);
			this.buttonSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonSync.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					callSyncData();
					return false;
				}
			});
			this.buttonAttachments = menu.add(this.getString(R.string.app_attachments));
			this.buttonAttachments.setIcon(R.drawable.appbar_attachments);
			this.buttonAttachments.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			this.buttonAttachments.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					callAttachments();
					return false;
				}
			});
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.form_main_menu, menu);
  	// Requests another onPrepareOptionsMenu pass so the overflow items are filtered and
  	// recoloured.
  	this.invalidateOptionsMenu();
			this.initToolbarButtons();
  		this.showUpdateBar();
		} catch(Exception e) {
			mbApi.logException(this.getClassName()+ "onCreateOptionsMenu", e);
		}
		return true;
	}

	/**
	 * Recolours an item's title with the disabled text colour; ids not present in the menu are
	 * skipped.
	 */
	private void changeOptionsMenuTextColorOfMenuItemWithId(Menu menu, int idOfControl) {
		MenuItem menuItem = menu.findItem(idOfControl);
		if(menuItem != null) {
			Context context = mbApp.getContext();
			SpannableString spanString = new SpannableString(menuItem.getTitle());
			spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.edit_disable_down)), 0, spanString.length(), 0);
			menuItem.setTitle(spanString);
		}
	}

  /**
   * Removes overflow items the account cannot use: password change without password config,
   * notification settings without notification items, userbox settings unless the first group has
   * items. The remaining items get the grey title.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemNewDocument);
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemSearch);
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemDocumentsAtMyLocation);
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemFavorites);
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemInformation);
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemUpdate);
		this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemLogout);
    if(mbApp.user != null && mbApp.user.backendConfiguration != null) {
      if(mbApp.user.backendConfiguration.password == null){
        menu.removeItem(R.id.menuItemChangePassword);
      } else{
			  this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemChangePassword);
      }
    } else{
      menu.removeItem(R.id.menuItemChangePassword);
    }
    if(mbApp.user != null && mbApp.user.backendConfiguration != null) {
			if (mbApp.user.backendConfiguration.userSettings != null) {
				if (mbApp.user.backendConfiguration.userSettings.notificationItem != null) {
					if (mbApp.user.backendConfiguration.userSettings.notificationItem.size() == 0) {
						menu.removeItem(R.id.menuItemChangeNotificationsUserSettings);
					} else {
						this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemChangeNotificationsUserSettings);
					}
				} else {
					menu.removeItem(R.id.menuItemChangeNotificationsUserSettings);
				}
			} else {
				menu.removeItem(R.id.menuItemChangeNotificationsUserSettings);
			}
		} else {
			menu.removeItem(R.id.menuItemChangeNotificationsUserSettings);
		}
		if(mbApp.user != null && mbApp.user.backendConfiguration != null &&
				mbApp.user.backendConfiguration.userboxGroupList != null) {
			ArrayList<UserboxGroup> userboxGroups = mbApp.user.backendConfiguration.userboxGroupList;
			if(userboxGroups == null || userboxGroups.size() == 0 || userboxGroups.get(0).userboxItems == null ||
					userboxGroups.get(0).userboxItems.size() == 0) {
				menu.removeItem(R.id.menuItemUserBoxSettings);
			}
			else {
				this.changeOptionsMenuTextColorOfMenuItemWithId(menu, R.id.menuItemUserBoxSettings);
			}
		}
		else {
			menu.removeItem(R.id.menuItemUserBoxSettings);
		}
			return true;
  }

	private void closeApplication(){
		try {
			// Speichern der Formular-Daten...
			this.autoSaveFormValues();
			this.callExitApplication();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "closeApplication", e);
		}
	}

	/**
	 * Shows or hides action-bar items by device class and by whether a form is open, then lets
	 * non-null backend flags override the attachments, location and new-document buttons. Before
	 * the options menu exists every item is null and nothing changes.
	 */
	private void initToolbarButtons(){
		try
		{
			if(this.vcl != null){
				boolean formOpen = this.vcl.isFormOpen();
				if(this.buttonAttachments != null){
					this.buttonAttachments.setVisible(formOpen);
				}
				if(this.buttonSearch != null){
					// Search is offered only on tablets and on 7 or 8 inch devices.
					this.buttonSearch.setVisible((mbApi.isTablet()) || (mbApi.isSevenOrEightInchDevice()));
				}
				if(mbApi.isPhone() && !mbApi.isSevenOrEightInchDevice()){
					if(this.buttonDocumentsAtLocation != null){
						this.buttonDocumentsAtLocation.setVisible(false);
					}
					if(this.buttonExit != null){
						this.buttonExit.setVisible(false);
					}
					if(this.buttonHome != null){
						this.buttonHome.setVisible(false);
					}
					if(this.buttonFavorite != null){
						this.buttonFavorite.setVisible(false);
					}
				}
				if(mbApi.isPhone()){
					if(this.buttonNewDocument != null){
						// On phones, new documents can be started only while no form is open.
						this.buttonNewDocument.setVisible((formOpen == false));
					}
				}
				if(mbApi.isSevenOrEightInchDevice()){
					if(this.buttonDocumentsAtLocation != null){
						this.buttonDocumentsAtLocation.setVisible(false);
					}
				}
			}
			mbUserDataObject user = this.getUser_2();
			if((user!=null)&&(user.backendConfiguration != null)){
				this.visibleMenuItem(this.buttonAttachments,user.backendConfiguration.ShowAppButtonDocumentAttachments);
				this.visibleMenuItem(this.buttonDocumentsAtLocation,user.backendConfiguration.ShowAppButtonDocumentsAtMyLocation);
				this.visibleMenuItem(this.buttonNewDocument,user.backendConfiguration.isNewDocumentButtonVisible);
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+ "initToolbarButtons", e);
		}
	}

	/**
	 * A null flag leaves the item as it is.
	 */
	private void visibleMenuItem(MenuItem menuItem, Boolean visible){
		if(menuItem != null){
			if(visible != null){
				try{
					menuItem.setVisible(visible.booleanValue());
				}
				catch (Exception e) {
					mbApi.logException(this.getClassName()+ "visibleMenuItem", e);
				}
			}
		}
	}

	/**
	 * The home button calls finish(), which asks before closing the root instance and closes child
	 * instances directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    if(item != null){
  		try
  	    {
			int id = item.getItemId();
			switch(id) {
				case android.R.id.home:
					finish();
					return true;
				case R.id.menuItemNewDocument:
						callCreateNewDocuments();
						return true;
				case R.id.menuItemSearch:
						callSearch();
						return true;
				case R.id.menuItemDocumentsAtMyLocation:
					callDocumentsAtMyLocation();
					return true;
				case R.id.menuItemFavorites:
					callFavorites();
					return true;
				case R.id.menuItemUpdate:
					callAppUpdate();
					return true;
				case R.id.menuItemInformation:
					callInfo();
					return true;
				case R.id.menuItemChangePassword:
				{
					mbApi.ConnectionState connectionType = mbApi.getConnectionState();
					if (connectionType != mbApi.ConnectionState.UNKNOWN && connectionType != mbApi.ConnectionState.NONE){
						callChangePasswordDialog(false);
					} else {
						this.showInternetConnectionForPasswordChangeNeededAlert();
					}
					return true;
				}
				case R.id.menuItemChangeNotificationsUserSettings:
					callChangeNotificationUserSettingsDialog();
					return true;
				case R.id.menuItemLogout:
					callLogoutDialog();
					return true;
				case R.id.menuItemUserBoxSettings:
					callUserBoxSettings();
				return true;
				default:
					return super.onOptionsItemSelected(item);
				}
			}
			catch (Exception e){
  			mbApi.logException(this.getClassName()+ "onOptionsItemSelected", e);
  			return true;
  	  	}
		}
		else{
			return true;
		}
	}

  /**
   * Reloads the open form from its files without first saving the open form (saveCurrent false).
   */
  private void refreshForm(){
    try
    {
      if(this.vcl != null){
        String formName = this.vcl.getFormId();
        this.getFormValueFile(this.vcl.getFormValueId());
        this.createForm(formName,this.vcl.getCurrentDocumentId(),"",false);
      }
    }
    catch (Exception e){
      mbApi.logException(this.getClassName()+ "refreshForm", e);
    }
  }

	/**
	 * Reacts to sync states: stops the spinner on finish, failure or missing connection; refreshes
	 * the list or form when asked; after a finished sync reloads configuration and menu, forces a
	 * password change when it has expired, and reloads or replaces a sent form; reports failures,
	 * the start of a sync and a missing connection.
	 */
	private void processExchangeClientMessages(mbExchangeMessage message)
	{
			try
			{
				mbExchangeClient client = this.getClient();
				mbExchangeClient.ExChangeState state  = message.state;
				if(mbApp.isDebugModeEnabled()){
					if((message!=null)&&(mbUtilis.hasContent(message.text))){
							mbApi.showHintMessage(message.text);
					}
				}
				if((state == mbExchangeClient.ExChangeState.SYNC_FAILED) ||
           (state == mbExchangeClient.ExChangeState.SYNC_FINISHED) ||
           (state == mbExchangeClient.ExChangeState.NO_INTERNET_CONNECTION)){
						showProgressbar(false);
				}
				if(state == mbExchangeClient.ExChangeState.REFRESH_MENU){
					if(this.listview != null)	{
						this.listview.update();
					}
				}
				if(state == mbExchangeClient.ExChangeState.REFRESH_FORM){
					this.refreshForm();
				}
        // After a single-node sync the menu is rebuilt and the form root is shown.
        if(state == mbExchangeClient.ExChangeState.SYNC_NODE_FINSIHED){
          mbApi.showAppNotification(this.getString(R.string.sync_finished_notification), this.getString(R.string.sync_finished));
          this.getUser_2().loadBackendConfiguration();
			if(this.getUser_2().backendConfiguration.password != null){
				if(this.getUser_2().backendConfiguration.password.getExpirationDate() != null){
					if(this.getUser_2().backendConfiguration.password.getExpirationDate().compareTo(new Date()) < 0){
						this.callChangePasswordDialog(true);
					}
				}
			}
          this.initMenu();
					if(this.vcl != null){
						if(this.vcl.isFormLocked()){
							String formValueId = this.vcl.getFormValueId();
							mbUserDataObject user = this.getUser_2();
							if(user != null){
								mbMenuItemList menu = user.getMenu();
								if(menu != null){
									mbMenuItem item = menu.getItemByNode(formValueId);
									// A sent document still in the menu is reloaded; otherwise the
									// form area shows a "sent" message whose button goes home.
									if((item != null) && (item.param != null) && (item.node != null)){
										this.showForm(item.param,item.node,"Formular wird neu geladen...", false);
									}else{
										this.vcl.clearAll();
										this.vcl.setDefaultStyle();
										this.vcl.createShortMessage("Formular versendet...", "Das Formular wurde versendet." , this.homeClick);
									}
								}
							}
						}
					}
					showFormRoot();
        }
				if(state == mbExchangeClient.ExChangeState.SYNC_FINISHED)	{
          mbApi.showAppNotification(this.getString(R.string.sync_finished_notification), this.getString(R.string.sync_finished));
					this.getUser_2().loadBackendConfiguration();
						if(this.getUser_2().backendConfiguration.password != null){
						if(this.getUser_2().backendConfiguration.password.getExpirationDate() != null){
							if(this.getUser_2().backendConfiguration.password.getExpirationDate().compareTo(new Date()) < 0){
								this.callChangePasswordDialog(true);
							}
						}
					}
					this.initMenu();
					if(this.vcl != null)
					{
						if(this.vcl.isFormLocked())
						{
							String formValueId = this.vcl.getFormValueId();
							mbUserDataObject user = this.getUser_2();
							if(user != null)
							{
								mbMenuItemList menu = user.getMenu();
								if(menu != null)
								{
									mbMenuItem item = menu.getItemByNode(formValueId);
									if((item != null) && (item.param != null) && (item.node != null))
									{
										this.showForm(item.param,item.node,"Formular wird neu geladen...", false);
									}
									else
										{
										this.vcl.clearAll();
										this.vcl.setDefaultStyle();
										this.vcl.createShortMessage("Formular versendet...", "Das Formular wurde versendet." , this.homeClick);
									}
								}
							}
						}
						else
						{
							// For an unlocked form, a document that disappeared from the menu
							// sends the user to the form root.
							String formValueId = this.vcl.getFormValueId();
							if(mbUtilis.hasContent(formValueId) == true)
							{
								mbUserDataObject user = this.getUser_2();
								if(user != null)
								{
									mbMenuItemList menu = user.getMenu();
									if(menu != null){
										mbMenuItem item = menu.getItemByNode(formValueId);
										if(item == null){
											this.showFormRoot();
										}
									}
								}
							}
						}
					}
				}
				if(state == mbExchangeClient.ExChangeState.SYNC_FAILED){
					// The error text from the client is appended to the failure message when it
					// has content.
					mbResultMessage errorInfo = client.getLastError();
					String messageText = "";
					if(errorInfo != null){
						if(mbUtilis.hasContent(errorInfo.message)){
							messageText = errorInfo.message;
						}
					}
					mbApi.messageBox(mbApp.getApplicationName(), this.getString(R.string.sync_failed) + "\n\n" + messageText);
				}
				else if(state == mbExchangeClient.ExChangeState.SYNC_FINISHED){
          // A finished sync updates every registered date label as well as this one.
          AppManager.getInstance().updateLastSyncDateLabelsWithDate(new Date());
          this.lastSyncDateLabel.setText(AppManager.getInstance().getLastSyncDateAsString());
        }
				if((state == mbExchangeClient.ExChangeState.SYNC_START) ||
           (state == mbExchangeClient.ExChangeState.SYNC_NODE_STARTED)){
					mbApi.showHintMessage(this.getString(R.string.sync_start));
				}
				if(state == mbExchangeClient.ExChangeState.NO_INTERNET_CONNECTION){
					mbApi.messageBox(mbApp.getApplicationName(),this.getString(R.string.no_internet_connection));
				}
			}
			catch (Exception e) {
				mbApi.logException(this.getClassName() + "processExchangeClientMessages", e);
			}
	}

	/**
	 * Static, so it holds the activity only through a weak reference; messages handled after the
	 * activity is gone are dropped. Only mbExchangeMessage objects are processed.
	 */
	public static class EventHandler extends Handler {
		private final WeakReference<mbMainActivity> activities;

		public EventHandler(mbMainActivity activity) {
			this.activities = new WeakReference<mbMainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if((msg!=null)&&(msg.obj!=null)){
					mbMainActivity activity = activities.get();
					if(activity!=null){
						Object eventObject = msg.obj;
						if(eventObject instanceof mbExchangeMessage){
							activity.processExchangeClientMessages((mbExchangeMessage) eventObject);
						}
					}
				}
			}
			catch(Exception e){
				mbApi.logException("EventHandler.handleMessage",e);
			}
		}
	}

	/**
	 * Saves the form, then starts a complete sync unless one is already running, in which case a
	 * hint is shown.
	 */
	private void callSyncData(){
		try
		{
			// Speichern der Formular-Daten...
			this.autoSaveFormValues();
			mbUserDataObject user = this.getUser_2();
			mbExchangeClient client = this.getClient();
			if(!client.isRunning())
			{
				mbApi.logMessage(this.getClassName() + "callSyncData", "Client running: " + client.isRunning());
				this.showProgressbar(true);
				this.hideNotification();

				client.data = new mbUserDataObject();
				// The client gets a new data object holding the result of the account's
				// cloneObject.
				client.data.setAccount(user.account.cloneObject());
				client.start(mbExchangeClient.ExChangeCallState.COMPLETE);
			}
			else
			{
				mbApi.showHintMessage(this.getString(R.string.sync_already_running));
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "callSyncData", e);
		}
	}

	private void callAttachments(){
		try{
			// Speichern der Formular-Daten...
			this.autoSaveFormValues();
			if(this.vcl != null){
				String formValueId = this.vcl.getFormValueId();
				showAttachments(formValueId);
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName() + "callAttachments", e);
		}
	}

	/**
	 * Finds the position with a single GPS request and opens the location-sorted list; a timer
	 * calls onUnknownLocation after locationTimeout seconds. With GPS off, the location settings
	 * screen opens instead.
	 */
	private void callDocumentsAtMyLocation(){
		try
		{
			currentLocation = null;
			this.locationDetect = false;
			// Daten des aktuellen Dokuments speichern...
			this.autoSaveFormValues();
			Context context = mbApp.getContext();
			if(context!=null)
			{
	    	this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    	boolean isGpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    	if(isGpsEnabled)
	    	{
					Criteria criteria = new Criteria();
		      criteria.setAccuracy(Criteria.ACCURACY_FINE);
		      criteria.setAltitudeRequired(false);
		      criteria.setCostAllowed(true);
					this.locationDialog = new ProgressDialog(this);
					this.locationDialog.setCancelable(false);
					this.locationDialog.setMessage("Ihr Standort wird ermittelt...");
					this.locationDialog.show();
				this.locationListener = new LocationListener()
				{
					@Override
					public void onLocationChanged(Location location){
						onGetLocation(location);
					}

					@Override
					public void onProviderDisabled(String provider){
					}

					@Override
					public void onProviderEnabled(String provider)
					{
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras)	{
			  	}
				};
		    	Looper looper = Looper.myLooper();
		    	// A single fix on the current looper; onGetLocation stops listening once it
		    	// arrives.
		    	this.locationManager.requestSingleUpdate(criteria, this.locationListener, looper);
		    	// Nach Ablauf des Timeouts ohne Standort abbrechen
		    	Handler handler = new Handler(looper);
		    	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onUnknownLocation();
					}
				}, this.locationTimeout * 1000);
	    	}
	    	else
	    	{
	    		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    		this.startWindowAnimation();
	    		this.startActivity(intent);
	    	}
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+"callDocumentsAtMyLocation", e);
		}
	}

	/**
	 * Runs from the timeout. It does nothing if a fix already arrived; otherwise it stops
	 * listening, hides the dialog and reports missing GPS reception.
	 */
	public void onUnknownLocation(){
		try
		{
			if(this.locationDetect == false)
			{
				this.locationManager.removeUpdates(this.locationListener);
				if(locationDialog != null) this.locationDialog.hide();
				mbApi.messageBox(mbApp.getApplicationName(), "Kein GPS-Empfang: Ihr aktueller Standort konnte nicht erfasst werden.");
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+"onUnknownLocation", e);
		}
	}

	/**
	 * Accepts fixes with an accuracy under 200 m directly. A coarser fix, such as 350 m, first
	 * asks whether to show results anyway and names the rounded deviation.
	 */
	public void onGetLocation(Location location){
		if(location!=null)
		{
			try
			{
				if(locationDialog != null) this.locationDialog.hide();
				this.currentLocation = location;
				this.locationDetect = true;
				this.locationManager.removeUpdates(this.locationListener);
	    	double locationAccuracy = location.getAccuracy();
	    	if(locationAccuracy < 200){
	    		this.newFormWithLocation(location);
				}
				else{
					ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog);
					AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
					builder.setTitle(mbApp.getApplicationName());
					mbApi.setDialogMessageText(builder, "Ihr aktueller Standort konnte nicht exakt ermittelt werden. Die Abweichung beträgt " + String.valueOf(Math.round(location.getAccuracy())) + "m. \n\nErgebnisse dennoch anzeigen?");
					builder.setCancelable(false);
					builder.setPositiveButton("Nein", null);
					builder.setNegativeButton("Ja", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface localDialogInterface, int i) {
							newFormWithLocation(currentLocation);
						}
					});
					builder.show();
				}
			}
			catch (Exception e)
			{
				mbApi.logException(this.getClassName()+"onGetLocation", e);
			}
		}
	}

	/**
	 * Packs the position and the current menu node into XML and opens a location-list instance;
	 * its showMenu limits the results to that node when one is set.
	 */
	public void newFormWithLocation(Location location)
	{
		if(location!=null)
		{
			try
			{
				mbGeoLocation geoLocation = mbGeoLocation.locationToGeoLocation(location);
				if(geoLocation!=null) {
					geoLocation.nodeId = this.menuNode;
					String param = geoLocation.toXML();
					this.newForm(mbApp.getDocumentsAtMyLocationString(),param,null);
				}
			}
			catch (Exception e)
			{
				mbApi.logException(this.getClassName()+"newFormWithLocation", e);
			}
		}
	}

	/**
	 * Toggles the search bar. Closing hides the keyboard, clears the term and rebuilds the menu
	 * before going home; opening focuses the field and shows the keyboard.
	 */
	private void callSearch()
	{
		try
		{
			if(this.searchPanel!=null)
			{
				int visibility = this.searchPanel.getVisibility();
				if(visibility == View.VISIBLE)
				{
					this.searchPanel.setVisibility(View.GONE);
					this.keyboardHide(this.searchEdit);
					this.searchEdit.getText().clear();
					this.initMenu();
					this.callHomeEx();
				}
				if(visibility == View.GONE)
				{
					this.searchPanel.setVisibility(View.VISIBLE);
					this.searchEdit.requestFocus();
					this.keyboardShow(this.searchEdit);
				}
				this.scaleSearchPanel();
			}
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+"callSearch", e);
		}
	}

	/**
	 * Saves the form and opens the app's store page through openURL.
	 */
	private void callAppUpdate()
	{
		try
		{
			// Speichern der Formular-Daten...
			this.autoSaveFormValues();
			String appUrl = "https://play.google.com/store/apps/details?id=alnevia.immo.office";
			this.openURL(appUrl);
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"callAppUpdate", e);
		}
	}

	private void callInfo()
	{
		try
	  {
			String message = this.getString(R.string.company_name)
							+ "\n" + this.getString(R.string.company_street) + "\n"
							+ this.getString(R.string.company_location) + "\n\n"
							+ "FON  " + this.getString(R.string.company_phone) + "\n\n"
							+ "WEB  <a href=\"http://sample-portal.example\">sample-portal.example</a>" + "\n"
							+ "MAIL <a href=\"mailto:info@sample-portal.example\">info@sample-portal.example</a>"
							+ "\n\nVersion: " + mbApp.getApplicationVersion()
							+ "\nRelease: " + mbApp.getApplicationReleaseDate() + "\n";
			mbApi.messageBox("immo-office", message);
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"callInfo", e);
		}
	}

	private void callFavorites(){
		try{
			this.autoSaveFormValues();
			this.newForm(mbApp.getFavoriteString(),null,null);
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"callFavorites", e);
		}
	}

  private void callLastNodesList(){
    try{
      this.autoSaveFormValues();
      this.newForm("lastNodes",null,null);
    }
    catch (Exception e) {
      mbApi.logException(this.getClassName() + "callLastNodes", e);
    }
  }

	/**
	 * showLogoutButton is true for expired passwords, where the dialog is opened after a sync or a
	 * config refresh.
	 */
	private void callChangePasswordDialog(boolean showLogoutButton){
		FragmentManager manager = this.getFragmentManager();
		ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
		changePasswordDialogFragment.shouldShowLogoutButton = showLogoutButton;
		changePasswordDialogFragment.mainActivity = this;
		changePasswordDialogFragment.show(manager, "changePasswordDialog");
	}

  private void callChangeNotificationUserSettingsDialog(){
    FragmentManager manager = this.getFragmentManager();
    ChangeNotificationUserSettingsFragment changeNotificationUserSettingsFragment = new ChangeNotificationUserSettingsFragment();
    changeNotificationUserSettingsFragment.show(manager, "changeNotificationUserSettingsDialog");
  }

  private void callUserBoxSettings(){
    FragmentManager manager = getFragmentManager();
    ChangeUserboxSettingsFragment changeUserboxSettingsFragment = new ChangeUserboxSettingsFragment();
    changeUserboxSettingsFragment.show(manager, "changeUserboxUserSettingsDialog");
	}

  private void showInternetConnectionForPasswordChangeNeededAlert(){
    AlertDialog.Builder builder = new mbMessageDialog(this).getDialog();
    builder.setTitle("Keine Internetverbindung!");
    builder.setMessage("Für die Passwortänderung wird eine Internetverbindung benötigt!");
    builder.setCancelable(true);
    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        try{
          dialog.dismiss();
        }
        catch (Exception e) {
          mbApi.logException(mbApi.getClassName()+"messageBox.onClick", e);
        }
      }
    });
    builder.show();
  }

	/**
	 * Builds a confirmation with the user name and a re-login hint; "Ja, abmelden" is the negative
	 * button and calls logout.
	 */
	private void callLogoutDialog(){
		try
		{
			this.autoSaveFormValues();
			String userName = "";
			mbUserDataObject user = this.getUser_2();
			if(user != null)
			{
				userName = user.getUserName();
			}
			AlertDialog.Builder dialog = new mbMessageDialog(this).getDialog();
	    LinearLayout layoutTop =  new LinearLayout(this);
	    mbFormBuilder formBuilder = new mbFormBuilder(this);
	    LinearLayout layoutCenter =  formBuilder.createPanel(layoutTop, LinearLayout.VERTICAL);
			layoutCenter.setGravity(Gravity.CENTER);
			mbScrollView scrollView= formBuilder.createScrollView(layoutCenter);
			mbFormBuilder.setControlHeight(scrollView.layer, ViewGroup.LayoutParams.MATCH_PARENT);
			mbFormBuilder.setControlWidth(scrollView.layer, ViewGroup.LayoutParams.MATCH_PARENT);
			int padding = 15;
			mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
			if(displayMetrics!= null)
			{
				if(displayMetrics.getDensity() != null)
				{
					if(displayMetrics.getDensity().intValue() == 480)
					{
						padding = 45;
					}
				}
			}
			// The first label's text is replaced right after creation by the re-login hint.
			TextView label = formBuilder.createLabel(scrollView.layer, userName);
			label.setTextColor(Color.BLACK);
			label.setTextSize(17.0F);
			label.setPadding(padding,padding,padding ,35);
			label.setText("Um sich erneut anzumelden, ist eine Internetverbindung erforderlich.");
			formBuilder.createImage(scrollView.layer,R.drawable.user_logout, Gravity.CENTER, 15);
			label = formBuilder.createLabel(scrollView.layer,userName);
			label.setTextColor(Color.BLACK);
			label.setTextSize(22.0F);
			label.setTypeface(label.getTypeface(),Typeface.BOLD);
			label.setGravity(Gravity.CENTER);
			label.setPadding(15,15,15,35);
			mbFormBuilder.setControlHeight(layoutCenter, ViewGroup.LayoutParams.WRAP_CONTENT);
			mbFormBuilder.setControlWidth(layoutCenter, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.setView(layoutTop);
			dialog.setTitle("Benutzer abmelden");
			dialog.setNegativeButton("Ja, abmelden.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						logout();
					}
					catch (Exception e) {
						mbApi.logException("onClick",e);
					}
				}
			});
			dialog.setPositiveButton("Nein, nicht abmelden.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			mbApi.logException(this.getClassName()+"callLogoutDialog", e);
		}
	}

	/**
	 * Clears the last nodes, deletes the login file, stops a running sync, saves and clears the
	 * log, clears user data, form cache, icons and the temp folder, then closes directly. Parent
	 * instances see the missing login file in onActivityResult and close as well.
	 */
	public void logout(){
		try
		{
      AppManager.getInstance().lastOpenedNodes.clear();
			// Clear Accounts
			mbAccountList accounts = this.getAccounts();
			if(accounts != null)
			{
				File accountFile = accounts.getUserLoginFile();
				if(accountFile != null)
				{
					if(accountFile.exists())
						accountFile.delete();
				}
			}
			this.hideNotification();
			// Stop client
			mbExchangeClient client = this.getClient();
			if(client != null)
				{
				if(client.isRunning()){
					client.stop();
				}
			}
			mbUserDataObject user = this.getUser_2();
			if(user != null)
			{
				if(mbApp.log != null)
				{
					mbApp.log.saveToFile(user.newLogFile());
					mbApp.log.clear();
				}
				user.clearData();
			}
			if(mbApp.formCache != null) mbApp.formCache.clear();
			if(mbApp.icons != null) mbApp.icons.clear();
			mbUtilis.deleteFolder(mbApi.getTempDirectory());
			this.finish(true);
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"logout", e);
		}
	}

	/**
	 * Shows Home in the list without saving; initMenu uses it for the root instance.
	 */
	private void callHome()
	{
		try
		{
			this.showMenu(mbApp.getHomeString());
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"callHome", e);
		}
	}

	/**
	 * Saves the open form, then shows the form root.
	 */
	public void callHomeEx()
	{
		try
		{
			// Speichern der aktuellen Daten
			this.autoSaveFormValues();
			this.showFormRoot();
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"callHomeEx", e);
		}
	}

	/**
	 * Opens the new-document list only when the backend configuration has at least one template
	 * entry; otherwise the user is told the feature is not configured for the account.
	 */
	public void callCreateNewDocuments(){
		try
		{
			this.autoSaveFormValues();
			this.checkData();
			boolean showInfo = false;
			mbUserDataObject user = this.getUser_2();
			if(user != null)
			{
				if(user.backendConfiguration != null)
				{
					if(user.backendConfiguration.menu != null)
					{
						int numOfItems = user.backendConfiguration.menu.size();
						if(numOfItems > 0)
						{
							this.newForm(mbApp.getNewDocumentsString(), null, null);
						}
						else
						{
							showInfo = true;
						}
					}
					else
					{
						showInfo = true;
					}
				}
				else
				{
					showInfo = true;
				}
				if(showInfo)
				{
					mbApi.messageBox(mbApp.getApplicationName(), "Das Erzeugen neuer Dokumente wurde für Ihr Benutzerkonto nicht konfiguriert.");
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(this.getClassName()+"callCreateNewDocuments", e);
		}
	}

	/**
	 * Saves the form and opens the log viewer with request code 0.
	 */
	private void callLogging()
	{
		try
		{
			autoSaveFormValues();
			Intent intent = new Intent(this,mbLogActivity.class);
			startActivityForResult(intent,0);
			this.startWindowAnimation();
		}
		catch (Exception e)
		{
			mbApi.logException(this.getClassName()+"callLogging", e);
		}
	}

	/**
	 * Callback of the config fetch started in displayNeededChangePasswordMessages. On success the
	 * fresh configuration is loaded first; in both cases the forced dialog opens if the password
	 * has expired.
	 */
	@Override
	public void onSuccess(int statusCode, String message) {
		this.getUser_2().loadBackendConfiguration();
    this.showChangePasswordDialog();
	}

	@Override
	public void onFailure(int statusCode, String message) {
    this.showChangePasswordDialog();
  }

  /**
   * Opens the change dialog with its logout option only when the configured password has an
   * expiration date in the past.
   */
  public void showChangePasswordDialog() {
    if(this.getUser_2().backendConfiguration.password != null){
      if(this.getUser_2().backendConfiguration.password.getExpirationDate() != null){
        if(this.getUser_2().backendConfiguration.password.getExpirationDate().compareTo(new Date()) < 0){
          this.callChangePasswordDialog(true);
        }
      }
    }
  }

	/**
	 * Called by the background send runnables: hides the info dialog, posts a toast for "sendJobs"
	 * or "sendSingleNode" and stops the spinner on the main thread.
	 */
	@Override
	public void syncOperationDone(int resultCode, String message, String sender) {
		Handler handlerForToast = new Handler(Looper.getMainLooper());
		this.dismissDialogInfo();
		if(sender.equalsIgnoreCase("sendJobs")) {
			handlerForToast.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Auftrag wurde synchronisiert!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		if(sender.equalsIgnoreCase("sendSingleNode")) {
			handlerForToast.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Auftrag wurde synchronisiert!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		handlerForToast.post(new Runnable() {
			public void run() {
				showProgressbar(false);
			}
		});
	}

	/**
	 * Screen diagonal in inches from pixels and dpi, formatted with up to two decimals. Example:
	 * 1080 × 1920 px at 440 dpi gives √(2.45² + 4.36²), which is formatted as "5.01".
	 */
	public String getScreenInchSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double diagonalInch = Math.sqrt(x + y);
		DecimalFormat twoDForm = new DecimalFormat("##.##");
		return twoDForm.format(diagonalInch);
	}

  /**
   * Refreshes every gallery of the main form each time the window regains focus, for example after
   * the picker or camera closes.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			if (vcl != null) {
				ArrayList<mbGallery> galleries = vcl.getGalleries();
				if (galleries != null) {
					int numOfGalleries = galleries.size();
					for (int idx = 0; idx < numOfGalleries; idx++) {
						mbGallery gallery = galleries.get(idx);
						if (gallery != null) gallery.updateAll(true);
					}
				}
			}
		}
  }

  private void setMainPanelBackground(){

  }

  /**
   * Overrides without calling super, so no view state is written to the bundle.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

}
