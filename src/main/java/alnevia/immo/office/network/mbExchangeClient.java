/*
 * Runs the app's exchange with a SOAP web service on a background thread: either a full
 * synchronisation or a password check, chosen by the call state passed to start. A sync first
 * uploads queued local work (client jobs, form value revisions, tracking files, changed settings).
 * It then downloads applications, menus, icons, forms, form values, attachments and backend jobs
 * into the user's data directories, acknowledging each transfer with a handshake. Every SOAP call
 * builds an XML body from the user token and a device element, sets retries and timeouts on the
 * shared client, posts it and parses the reply. Progress reaches the active screen through
 * sendMessage.
 */
package alnevia.immo.office.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.config.mbBackendConfig;
import alnevia.immo.office.config.mbBackendJob;
import alnevia.immo.office.config.mbBackendJobList;
import alnevia.immo.office.forms.mbLoginActivity;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbAppUpdate;
import alnevia.immo.office.objects.mbApplicationItem;
import alnevia.immo.office.objects.mbApplicationItemList;
import alnevia.immo.office.objects.mbAttachment;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.objects.mbClientJob;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbFileList;
import alnevia.immo.office.objects.mbFormObject;
import alnevia.immo.office.objects.mbFormObjectList;
import alnevia.immo.office.objects.mbGeoLocation;
import alnevia.immo.office.objects.mbMenuItemList;
import alnevia.immo.office.objects.mbMenuItemListEx;
import alnevia.immo.office.objects.mbMobileDevice;
import alnevia.immo.office.objects.mbObjectList;
import alnevia.immo.office.objects.mbResultMessage;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.objects.mbSyncObjects;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

import org.apache.commons.io.FileUtils;

public class mbExchangeClient extends mbSoapClient implements Runnable {
    /**
     * Evaluated once, when the class loads. The system property read by webserviceUri must
     * therefore be set before any code touches this class. Changing the property later does not
     * move this address, and neither does anything else in this file except the
     * application-specific addresses set per request.
     */
    public static final String DEFAULT_WEBSERVICE_URI = webserviceUri("https://ws.service-host.example/service2/mobile.asmx");
    private static final int DEFAULT_CONNECTION_TIMEOUT = 12000;
    /**
     * The long read timeout is ten times the short one. Calls that carry menus, forms, form data,
     * attachments, uploads, tracking data or sync counts use the long one. Small calls such as
     * password, config, device, handshake and job calls use the short one. The connection timeout
     * above is the same for every request.
     */
    private static final int DEFAULT_READ_TIMEOUT_LM = 300000;
    private static final int DEFAULT_READ_TIMEOUT_SM = 30000;
    /**
     * Resolving the absolute path /images/ against the service address keeps its scheme and host
     * but replaces its whole path. Icons therefore come from an images folder at the server root.
     * getIconUrl appends a density folder to this base, and the icon name is appended after that.
     */
    public static final String DEFAULT_IMAGE_URL = java.net.URI.create(DEFAULT_WEBSERVICE_URI).resolve("/images/").toString();

    /**
     * The one setting for the service address: the system property immo.webservice.url, when set,
     * replaces every given address (this class, the single-node sync, the attachment reload and
     * tracking), e.g. with a stand-in on 127.0.0.1. Without it each keeps its given address.
     */
    public static String webserviceUri(String givenUri) {
        return System.getProperty("immo.webservice.url", givenUri);
    }

    /**
     * Set by start. run() calls completeSynchronisation and then passwordVerification, and each
     * acts only for its own value, so one run performs one of the two flows.
     */
    private ExChangeCallState callState;
    /**
     * Worker created by start with this object as its Runnable; stop interrupts it.
     */
    private Thread thread;
    /**
     * Created inside run after Looper.prepare, because an Android Handler needs a Looper on the
     * thread that creates it. run quits that looper before it ends.
     */
    private EventHandler handler;
    /**
     * Credentials set through setUsername and setPassword and sent by validateUserData when an
     * account is activated. They must be set before a sync that needs activation, or the
     * validation request is not sent at all.
     */
    private String username;
    private String password;

    private boolean stopClient;
    /**
     * Set by start before the worker starts and cleared when run() ends, so start ignores further
     * calls while a sync is active. processJobsWithoutFullSync also sets and clears it around its
     * own work. isRunning reports it.
     */
    private boolean run;
    /**
     * Taken in suspendModeDeactive at the start of run and handed back in suspendModeActivate at
     * its end.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * User data the sync reads the account, token and directories from and writes applications and
     * menus into. init creates an empty object only when none was assigned, so callers normally
     * set this field before start.
     */
    public mbUserDataObject data;
    /**
     * Last state and text given to sendMessage, shared with getState.
     */
    private mbExchangeMessage currentState;
    /**
     * Cleared at the start of sync and processJobsWithoutFullSync.
     */
    private mbSyncObjects syncObjects;

    public mbExchangeClient() {
        try {
            stopClient = false;
            run = false;
            data = null;

            // currentState exists from construction, so init and getState never meet a null state
            // on a fresh client.
            currentState = new mbExchangeMessage();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "constructor", ex);
        }
    }

    @Override
    public String getClassName() {
        String result = "";
        try {
            // Gives the simple class name with a trailing dot, for example "mbExchangeClient.".
            // Log calls put this before the method name. A subclass reports its own name.
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbExchangeClient.getClassName", ex);
        }

        return result;
    }

    public void start(ExChangeCallState value) {
        try {
            //Nur ein Thread ist erlaubt!
            if (!run) {
                // At most one worker runs: while run is true the whole call does nothing. run is
                // set here, before the thread exists, so a second call made right after the first
                // is also ignored.
                stopClient = false;
                run = true;

                if (value != null) {
                    callState = value;
                    // init runs on the caller's thread before the worker starts. It resets the
                    // service address and the last error before the worker reads them.
                    init();

                    thread = new Thread(this);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    // Minimum priority and daemon status: the worker yields to the UI and does not
                    // keep the process alive.
                    thread.setDaemon(true);
                    thread.start();
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "start", ex);
        }
    }

    @Override
    public void run() {
        mbApi.ConnectionState cs;
        try {
            // The wake lock is taken before any network work so the device stays awake during
            // transfers. It is handed back near the end of the try block.
            suspendModeDeactive();

            // Looper.prepare gives this new thread a message queue, which the EventHandler
            // constructor needs. Each start creates a fresh thread, so prepare is never called
            // twice on one thread.
            Looper.prepare();
            handler = new EventHandler(this);

            cs = mbApi.getConnectionState();
            mbApi.logMessage("Connection-State:", cs.toString());

            // With no connection neither flow is tried, and the UI only receives
            // NO_INTERNET_CONNECTION.
            if (cs != mbApi.ConnectionState.NONE) {
                // Both calls run in this order, but each checks callState first, so only the one
                // matching start's value does any work.
                completeSynchronisation();
                passwordVerification();
            } else {
                sendMessage(ExChangeState.NO_INTERNET_CONNECTION, "Keine Internetverbindung verfügbar!");
            }

            // Cleared before the looper quits and the wake lock is released, so isRunning turns
            // false as soon as the flows are done.
            run = false;

            if (handler != null) {
                Looper loop = handler.getLooper();
                if (loop != null)
                    loop.quit();
            }

            suspendModeActivate();
            mbApi.logMessage(getClassName() + "run", getClassName() + "finished...");
        } catch (Exception ex) {
            // The flag is also cleared when something throws, so a later start can launch a new
            // worker.
            run = false;
            mbApi.logException(getClassName() + "run", ex);
        }
    }

    private void init() {
        try {
            // A data object assigned before start is kept. An empty one is created only when none
            // exists.
            if (data == null) {
                data = new mbUserDataObject();
            }

            // Each run starts on the default address. Application-specific addresses set by
            // earlier steps would otherwise remain on the shared client.
            this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
            // A fresh mbResultMessage drops the error of an earlier run, so the last error after
            // this run reflects only its own failures.
            this.setLastError(new mbResultMessage());
            currentState.setState(mbExchangeClient.ExChangeState.IDLE);
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "init", ex);
        }
    }

    private boolean isDeviceAccepted() {
        boolean result = false;
        mbResultMessage rm;

        try {
            if (data != null) {
                if (data.account != null) {
                    // Asks the CheckDevice call whether this device is accepted for the account.
                    // The result is false with no data, no account, no reply or a failed reply.
                    // Only a failed reply is kept as last error.
                    rm = soapCheckDevice(data.account.userToken, mbApi.getMobileDeviceInformation());
                    if (rm != null) {
                        mbApi.logMessage(getClassName() + "isDeviceAccepted", rm.getAttributes());

                        if (rm.hasSucceed()) {
                            result = true;
                        } else {
                            this.setLastError(rm);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "isDeviceAccepted", ex);
        }

        return result;
    }

    private boolean resetSyncObjects() {
        boolean result = false;
        mbResultMessage rm;

        try {
            if (data != null) {
                if (data.account != null) {
                    // Calls SyncObjectsReset for the current account. The result is true only for
                    // a reply that reports success. It is false when data, account or reply are
                    // missing, and such cases leave no error behind.
                    rm = soapSyncObjectsReset(data.account.userToken, mbApi.getMobileDeviceInformation());
                    if (rm != null) {
                        mbApi.logMessage(getClassName() + "resetSyncObjects", rm.getAttributes());

                        if (rm.hasSucceed()) {
                            result = rm.hasSucceed();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "resetSyncObjects", ex);
        }

        return result;
    }


    private boolean checkPlayServices() {
        boolean result = true;
        int status;

        try {
            // Any status other than SUCCESS gives false. The log line is written only when the
            // error is one the user cannot resolve, so recoverable states fail quietly. If the
            // check itself throws, the initial true is returned.
            status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mbApp.getContext());

            if (status != ConnectionResult.SUCCESS) {
                if (!GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    mbApi.logMessage(getClassName() + "checkPlayServices", "Google Play Services is not available!");
                }

                result = false;
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "checkPlayServices", ex);
        }

        return result;
    }

    private File getGcmRegistrationFile() {
        File result = null;

        try {
            // The registration marker sits directly in the storage directory. null is returned if
            // looking up that directory throws, and the caller then does nothing.
            result = new File((mbApi.getStorageDirectory().getAbsolutePath() + "/gcm-registration-id.txt"));
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getGcmRegistrationFile", ex);
        }

        return result;
    }

    private void registerDeviceForPushNotifications() {
        File file;

        try {
            if (checkPlayServices()) {
                file = getGcmRegistrationFile();

                if (file != null) {
                    // Without a stored marker, the Ex method is called to register. With one, its
                    // second line (index 1) must read "name: version" of the running app, or
                    // registration is repeated. For example, after an update from version A to B
                    // the stored line still names A, so the Ex method runs again.
                    if (!file.exists()) {
                        this.registerDeviceForPushNotificationsEx(file);
                    } else {
                        mbStringList sl;

                        sl = new mbStringList();

                        if (sl.loadFromFile(file.getAbsolutePath())) {
                            // Only a marker with at least three lines is checked. A shorter one,
                            // or one that cannot be loaded, triggers neither logging nor
                            // registration.
                            if (sl.size() > 2) {
                                mbApi.logMessage("Stored-GCM-Registration", sl.getText());

                                String value = sl.get(1);

                                if (!mbUtilis.isEqual(value, mbApp.getApplicationName() + ": " + mbApp.getApplicationVersion())) {
                                    this.registerDeviceForPushNotificationsEx(file);
                                }

                                mbApi.logMessage("GCM-Reg-Version", value);
                            }
                        }
                    }
                }
            } else {
                mbApi.logMessage("Google Play Services", "No valid Google Play Services APK found.");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "registerDeviceForPushNotifications", ex);
        }
    }

    private void sync(boolean value) {
        mbApplicationItemList applications = null;
        File file;
        ArrayList<mbMenuItemListEx> sn;
        mbTickCount tc;
        boolean success = false;

        try {
            // syncObjects is reset on every pass. The tick count times the whole pass for the
            // closing log line.
            syncObjects = null;
            tc = new mbTickCount();

            // Directories are created before any step below writes into them.
            data.createDirectories();
            this.registerDeviceForPushNotifications();
            // A null list ends the pass in SYNC_FAILED without any further step. This happens when
            // the account is not activated, the call failed, or the server returned zero
            // applications.
            applications = this.getAllApplications();
            if (applications != null) {
                data.setApplications(applications);

                File tracking;
                File icons;
                File jobs;
                File forms;
                File formValues;
                File attachments;
                File apps = mbApi.getStorageDirectory();

                // A file named ignore_tracking, ignore_icons, ignore_jobs, ignore_forms,
                // ignore_formvalues or ignore_attachments in the storage directory turns off the
                // matching step. Only the file's existence is checked, never its content.
                tracking = new File(apps.getAbsolutePath() + "/ignore_tracking");
                icons = new File(apps.getAbsolutePath() + "/ignore_icons");
                jobs = new File(apps.getAbsolutePath() + "/ignore_jobs");
                forms = new File(apps.getAbsolutePath() + "/ignore_forms");
                formValues = new File(apps.getAbsolutePath() + "/ignore_formvalues");
                attachments = new File(apps.getAbsolutePath() + "/ignore_attachments");

                // Uploads come first: queued jobs, then form value revisions, then tracking files.
                // Local changes thus reach the server before its data is downloaded and merged
                // into local files further down.
                if (!jobs.exists()) {
                    processJobs();
                }

                // Form value revisions have no ignore marker and run on every pass.
                processFormValueRevisions();

                if (!tracking.exists()) {
                    processTrackingEvents();
                }

                mbMobileDevice mb = mbApi.getMobileDeviceInformation();
                String userToken = data.account.userToken;
                String xmlBackendConfig = mbBackendConfig.configAsString();
                String configFlag = Preferences.userRoot().get("notificationSettingsChanged", "false");
                String configFlag2 = Preferences.userRoot().get("userboxSettingsChanged", "false");
                // Settings are uploaded only when a config string exists and either preference
                // flag reads "true", case ignored. soapSetConfig clears both flags after a
                // successful reply, so unchanged settings are not sent again. The server's config
                // is fetched afterwards on every pass and written over the local backend
                // configuration file.
                if (xmlBackendConfig != null && (configFlag.equalsIgnoreCase("true") || configFlag2.equalsIgnoreCase("true"))) {
                    soapSetConfig(userToken, xmlBackendConfig, mb);
                }
                soapGetConfig(userToken, mb);


                // value is true only for the sync that follows an activation. That pass writes an
                // empty auto-sync file here and skips attachments further down.
                if (value) {
                    file = data.getAutoSyncFile();
                    if (file != null) {
                        mbStringList autoSyncList = new mbStringList();
                        autoSyncList.saveToFile(file.getAbsolutePath());
                    }
                }

                // Menus are fetched per application. Transfer handshakes are sent only when
                // storing them to the database succeeded; otherwise the server is not told that
                // those transfers finished.
                sn = getMenuByApplications(applications);
                if (checkAndStoreReceivedData(sn)) {
                    finishMenuSyncObjects(sn);
                }

                if (!icons.exists()) {
                    getMenuIcons();
                }

                if (!forms.exists()) {
                    getForms();
                }

                if (!formValues.exists()) {
                    // Only the first application's menu list is handed to form value processing.
                    // With no menus, null is passed.
                    if (sn != null && sn.size() > 0) {
                        getFormValues(sn.get(0));
                    } else {
                        getFormValues(null);
                    }
                }

                if (!value) {
                    if (!attachments.exists()) {
                        getAttachments();
                    }
                }

                // The backend job list is fetched last, with no ignore marker. It uses whatever
                // service address the preceding steps left on the client.
                soapGetJobListSyncObjects(userToken, mb);
                success = true;
            }

            // success means only that the application list arrived and no step threw. Failures
            // inside a step are caught and logged there, or kept as last error; they do not change
            // this outcome.
            if (success) {
                this.sendMessage(mbExchangeClient.ExChangeState.SYNC_FINISHED, "Synchronisation abgeschlossen!");
            } else {
                this.sendMessage(mbExchangeClient.ExChangeState.SYNC_FAILED, "Synchronisation fehlgeschlagen!");
            }

            mbApp.listDatabases();
            mbApp.listFiles();

            mbApi.logMessage(getClassName() + "sync", tc.getTime());
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "sync", ex);
        }
    }

    public void processTrackingEvents(String value) {
        File dtpf;
        mbFileList fl = null;
        mbStringList sl;
        File file;
        String text;
        mbMobileDevice mb;
        mbResultMessage rm;

        try {
            if (data != null) {
                dtpf = data.getDirectoryTracking();

                if (dtpf != null) {
                    fl = new mbFileList();
                    // getFileListEx fills the list from the tracking directory. The loop skips
                    // null entries and files without an extension.
                    mbUtilis.getFileListEx(dtpf, fl);

                    // A null value sends nothing and posts no message. Otherwise only .xml files
                    // whose name contains value are sent. For example, "abc" matches
                    // "track-abc-1.xml" but not "track-ab.xml".
                    if (value != null) {
                        sendMessage(ExChangeState.SYNC_DATA, "Geo-Daten werden gesendet...");

                        for (int i = 0; i < fl.size(); i++) {
                            file = fl.get(i);
                            if (file != null) {
                                String fileExtension = mbUtilis.getFileExtension(file);
                                if (mbUtilis.hasContent(fileExtension)) {
                                    if (mbUtilis.isEqual(fileExtension, ".xml")) {
                                        //Nur Dateien, deren Name den übergebenen Wert enthält
                                        if (file.getName().contains(value)) {
                                            sl = new mbStringList();
                                            if (sl.loadFromFile(file.getAbsolutePath())) {
                                                text = sl.getText();

                                                if (mbUtilis.hasContent(text)) {
                                                    mb = mbApi.getMobileDeviceInformation();
                                                    // Each file's whole text goes out as one
                                                    // SetClientData call of type GPSTracking with the
                                                    // app code "AppCode".
                                                    rm = soapSetClientData(this.data.getUserToken(), mb, text, "GPSTracking", "AppCode");

                                                    if (rm != null) {
                                                        // A file is removed only after a successful reply.
                                                        // Failed or unanswered files stay in the tracking
                                                        // directory and are sent again by a later call.
                                                        if (rm.hasSucceed()) {
                                                            //Geotagging wurde gesendet und kann gelöscht werden!
                                                            file.delete();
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
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processTrackingEvents", ex);
        }
    }

    public void processTrackingEvents() {
        File dtpf;
        mbFileList fl = null;
        mbStringList sl;
        File file;
        String text;
        mbMobileDevice mb;
        mbResultMessage rm;

        try {
            if (data != null) {
                dtpf = data.getDirectoryTracking();

                if (dtpf != null) {
                    fl = new mbFileList();
                    mbUtilis.getFileListEx(dtpf, fl);

                    // Sends every .xml file in the tracking directory, whatever its name. The
                    // SYNC_DATA message is posted even when the directory is empty.
                    sendMessage(ExChangeState.SYNC_DATA, "Geo-Daten werden gesendet...");
                    for (int i = 0; i < fl.size(); i++) {
                        file = fl.get(i);
                        if (file != null) {
                            String fileExtension = mbUtilis.getFileExtension(file);
                            if (mbUtilis.hasContent(fileExtension)) {
                                if (mbUtilis.isEqual(fileExtension, ".xml")) {
                                    sl = new mbStringList();
                                    if (sl.loadFromFile(file.getAbsolutePath())) {
                                        text = sl.getText();

                                        if (mbUtilis.hasContent(text)) {
                                            mb = mbApi.getMobileDeviceInformation();
                                            rm = soapSetClientData(this.data.getUserToken(), mb, text, "GPSTracking", "AppCode");

                                            if (rm != null) {
                                                if (rm.hasSucceed()) {
                                                    //Geotagging wurde gesendet und kann gelöscht werden!
                                                    file.delete();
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
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processTrackingEvents", ex);
        }
    }

    public boolean finishMenuSyncObjects(ArrayList<mbMenuItemListEx> sn) {
        mbMenuItemListEx element;
        mbMobileDevice wsDevice;
        mbResultMessage rm;

        try {
            // Needs valid user data. For every menu transfer whose reply succeeded, the
            // SyncObjectsFinished handshake is sent with that transfer id. The handshake reply is
            // not kept, and false is returned in every path; sync does not use the return value.
            if (sn != null && data.hasValidData()) {
                String userToken = data.account.userToken;
                wsDevice = mbApi.getMobileDeviceInformation();

                for (int i = 0; i < sn.size(); i++) {
                    element = sn.get(i);
                    if (element != null) {
                        if (element.msg != null) {
                            if (element.msg.hasSucceed()) {
                                mbApi.logMessage(getClassName() + "finishMenuSyncObjects", "Transfer-Id: " + element.msg.transferId);
                                rm = sendSyncObjectsHandshake(element.msg, userToken, wsDevice);
                                if (rm != null) {
                                    rm.hasSucceed();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "finishMenuSyncObjects", ex);
        }

        return false;
    }

    private void suspendModeDeactive() {
        Context context;
        PowerManager pm;

        try {
            mbApi.logMessage(getClassName() + "suspendModeDeactive", "Suspend-Mode: Sleep-Mode is now deactived, while transfering messages.");

            context = mbApp.getContext();
            if (context != null) {
                pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                if (pm != null) {
                    // FULL_WAKE_LOCK keeps the device fully awake. The lock is taken without a
                    // timeout and stays held until suspendModeActivate.
                    wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "immo-office (wakelock)");
                    if (wakeLock != null) {
                        wakeLock.acquire();
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "suspendModeDeactive", ex);
        }
    }

    private void suspendModeActivate() {

        try {
            mbApi.logMessage(getClassName() + "suspendModeActivate", "Suspend-Mode: Now can go into sleep-mode, after a few seconds!");
            if (wakeLock != null) {
                // Wake locks are reference counted by default. The timed acquire adds a hold that
                // expires after 10000 ms, and release drops the untimed hold from
                // suspendModeDeactive. The device may therefore sleep about ten seconds later
                // instead of at once.
                wakeLock.acquire(10000);
                wakeLock.release();
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "suspendModeActivate", ex);
        }
    }

    private void errorSyncCountObjects(String value) {
        mbResultMessage element;

        try {
            element = new mbResultMessage();
            element.code = "-1";
            element.method = "soapGetCountSyncObjects";
            element.message = "Der Synchronisationsstatus konnte nicht abgerufen werden.";

            // The fixed text is kept, and the extra detail goes on a new line after it. An empty
            // or null value leaves only the fixed text. The code "-1" and the method name tell
            // readers of the last error where it came from.
            if (mbUtilis.hasContent(value)) {
                element.message = element.message + "\n" + value;
            }

            this.setLastError(element);
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "errorSyncCountObjects", ex);
        }
    }

    private mbSyncObjects getSyncObjects() {
        mbSyncObjects result = null;
        mbMobileDevice wsDevice;

        try {
            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Synchronisationsstatus wird geprüft...");
            wsDevice = mbApi.getMobileDeviceInformation();
            if (data != null) {
                if (data.account != null) {
                    // The count call always uses the default address, never an application address
                    // left by menu or form steps.
                    this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                    result = soapGetCountSyncObjects(data.account.userToken, wsDevice);
                    // A null result means no data, no account, no reply or nothing parsed.
                    // Otherwise the result carries the server's message, whose attributes are
                    // logged together with the counts.
                    if (result != null) {
                        String attributes;

                        attributes = "";
                        if (result.getMessage() != null) {
                            attributes = result.getMessage().getAttributes();
                        }

                        mbApi.logMessage(getClassName() + "getSyncObjects", "ResultMessage: " + attributes + "\n" + result.getAttributes());
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getSyncObjects", ex);
        }

        return result;
    }

    public mbObjectList passwordVerification() {
        ExChangeState state = ExChangeState.PASSWORD_ERROR;
        mbAccount ac;
        mbObjectList ol = null;
        mbResultMessage result;

        try {
            // Acts only when the run was started with PASSWORD_VERIFICATION. run calls it
            // unconditionally, so after a full sync it returns immediately.
            if (callState == ExChangeCallState.PASSWORD_VERIFICATION) {
                mbApi.logMessage(getClassName() + "passwordVerification", getClassName() + "passwordVerification");
                // init resets the address to the default and clears the last error before the
                // check.
                this.init();

                if (data != null) {
                    ac = data.account;
                    mbMobileDevice mb = mbApi.getMobileDeviceInformation();
                    // Verifies the password stored in data.account against its user token. The
                    // device element goes without properties, so no push token lookup delays this
                    // call.
                    ol = soapVerifyPassword(ac.userToken, ac.password, mb);

                    if (ol != null) {
                        result = ol.getResultMessage();
                        ac = ol.getAccount();
                        // Both a result message and an account are required. The returned
                        // account's backend configuration is written to its file before the
                        // outcome is judged, whether the password was accepted or not.
                        if (result != null && ac != null) {
                            mbApi.logMessage(getClassName() + "passwordVerification", result.getAttributes() + "\n" + ac.getAttributes());
                            writeUserBackendConfiguration(ac);

                            // state stays PASSWORD_ERROR when there is no reply, no account in it,
                            // or the result is not a message. A message gives PASSWORD_ACCEPT, or
                            // PASSWORD_DENIED with its error kept as last error.
                            if (result.isMessage()) {
                                if (result.succeed) {
                                    state = ExChangeState.PASSWORD_ACCEPT;
                                } else {
                                    this.setLastError(result);
                                    state = ExChangeState.PASSWORD_DENIED;
                                }
                            }
                        }
                    }
                }

                // One state message is posted per verification run. The method returns null, so
                // callers read the outcome from that message or from getState.
                this.sendMessage(state, "");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "passwordVerification", ex);
        }

        return null;
    }

    public mbResultMessage changePassword(String oldPwd, String newPwd) {
        ExChangeState state = ExChangeState.PASSWORD_ERROR;
        mbResultMessage result = null;
        mbAccount acc;
        mbMobileDevice wsDevice;

        try {
            mbApi.logMessage(getClassName() + "changePassword", getClassName() + "changePassword");
            // Uses the app-wide user's account, not data, so no sync data object is needed.
            // Without a user or account nothing is sent and PASSWORD_ERROR is posted.
            if (mbApp.user != null) {
                if (mbApp.user.getAccount() != null) {
                    this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                    acc = mbApp.user.getAccount();
                    wsDevice = mbApi.getMobileDeviceInformation();
                    result = soapChangePassword(acc.userToken, wsDevice, oldPwd, newPwd);
                    if (result != null) {
                        mbApi.logMessage(getClassName() + "changePassword", "" + result.getAttributes());
                        // A reply that does not report success counts as PASSWORD_DENIED. Only a
                        // missing reply leaves PASSWORD_ERROR. The raw reply is also returned to
                        // the caller.
                        if (result.hasSucceed()) {
                            state = ExChangeState.PASSWORD_ACCEPT;
                        } else {
                            state = ExChangeState.PASSWORD_DENIED;
                        }
                    }
                }
            }

            this.sendMessage(state, "");
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "changePassword", ex);
        }

        return result;
    }

    public mbResultMessage sendNewPassword(String value) {
        ExChangeState state = ExChangeState.PASSWORD_ERROR;
        mbResultMessage result = null;
        mbMobileDevice wsDevice;

        try {
            mbApi.logMessage(getClassName() + "sendNewPassword", getClassName() + "sendNewPassword");
            if (mbApp.user != null) {
                if (mbApp.user.getAccount() != null) {
                    this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                    wsDevice = mbApi.getMobileDeviceInformation();
                    // Only the user name and the device element are sent, with no token. The
                    // posted state is the fixed initial one, so callers judge the outcome from the
                    // returned reply.
                    result = soapSendNewPassword(wsDevice, value);
                    if (result != null) {
                        mbApi.logMessage(getClassName() + "sendNewPassword", "" + result.getAttributes());
                    }
                }
            }

            this.sendMessage(state, "");
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "sendNewPassword", ex);
        }

        return result;
    }

    private void completeSynchronisation() {
        try {
            if (callState == ExChangeCallState.COMPLETE) {
                // SYNC_START goes out before any check. The UI sees a start even when data or
                // account are missing and nothing else follows.
                this.sendMessage(ExChangeState.SYNC_START, "");

                if (data != null) {
                    if (data.account != null) {
                        //Herausfinden, ob wir bereits Aktiviert wurden!
                        if (data.account.isActivate() && !AppManager.getInstance().isPasswordOfCurrentUserExpired()) {
                            sync(false);
                        } else {
                            if (this.activateAccount()) {
                                this.sendMessage(ExChangeState.ACTIVATION, "");
                                sync(true);
                            } else {
                                this.sendMessage(ExChangeState.ACTIVATION_FAILED, "");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "completeSynchronisation", ex);
        }
    }

    public void sendMessage(ExChangeState aState, String aText) {
        Activity activity;
        mbMainActivity mainActivity;
        mbLoginActivity loginActivity;
        Handler handler = null;
        Message message;

        try {
            if (aState != null) {
                // currentState is recreated if missing, then updated in place. It is the object
                // getState returns, so the latest call always wins.
                if (currentState == null) {
                    currentState = new mbExchangeMessage();
                }

                currentState.setState(aState);
                currentState.setText(aText);

                // Only a main or login activity in front receives the message. With any other
                // active view, or none, the state is only kept in currentState.
                activity = mbApp.getActiveView();
                if (activity != null) {
                    if (activity instanceof mbMainActivity) {
                        mainActivity = (mbMainActivity) activity;
                        handler = mainActivity.getHandler();
                    }

                    if (activity instanceof mbLoginActivity) {
                        loginActivity = (mbLoginActivity) activity;
                        handler = loginActivity.getHandler();
                    }

                    if (handler != null) {
                        message = handler.obtainMessage();
                        // currentState.clone() is posted rather than currentState itself, because
                        // the next call updates currentState in place while this message may still
                        // be queued for the UI thread.
                        message.obj = currentState.clone();
                        handler.sendMessage(message);
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "sendMessage", ex);
        }
    }

    public void setUsername(String value) {
        try {
            username = value;
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setUsername", ex);
        }
    }

    public void setPassword(String value) {
        try {
            password = value;
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setPassword", ex);
        }
    }

    public mbExchangeMessage getState() {
        return currentState;
    }

    private String registerDeviceForPushNotificationsEx(File file) {
        String result = null;


        return result;
    }

    /*
    Webservice-Funktionen
     */

    private String createDeviceProperties(mbMobileDevice md) {
        String result = "";
        StringBuilder content;
        mbDisplayMetrics dm;
        String displayType;
        String displayOrientation;
        Integer displayResWidth;
        Integer displayResHeight;
        Integer displayDpi;
        mbStringList sl;


        try {
            dm = mbApi.getDisplayMetrics();

            // Firebase is initialised here and the push token is fetched synchronously, waiting at
            // most 30 seconds; this blocks the calling thread. A timeout or failure throws, the
            // catch logs it, and an empty string is returned, so the device element then carries
            // empty Properties.
            FirebaseApp.initializeApp(mbApp.getContext());
            Task<String> pushTokenTask = FirebaseMessaging.getInstance().getToken();
            String pushToken = Tasks.await(pushTokenTask, 30, TimeUnit.SECONDS);

            content = new StringBuilder();
            // Builds a complete XML string, a signature plus a Device root, which
            // createDeviceElement places inside its Properties element.
            content.append(createXmlSignature());
            content.append(createStartTagElement("Device"));
            content.append(createElement("Name", md.name));
            content.append(createElement("PushNotificationId", pushToken));
            content.append(createStartTagElement("OS"));
            content.append(createElement("Platform", md.platform));
            content.append(createElement("Version", md.version));
            content.append(createEndTagElement("OS"));

            //DisplayMetrics
            if (dm != null) {
                displayType = dm.getDisplayType().toString();
                displayResHeight = dm.getResolutionHeight();
                displayResWidth = dm.getResolutionWidth();
                displayDpi = dm.getDensity();
                displayOrientation = dm.getOrientation().toString();

                content.append(createStartTagElement("Display"));
                content.append(createElement("Type", displayType));
                content.append(createElement("Height", displayResHeight));
                content.append(createElement("Width", displayResWidth));
                content.append(createElement("Density", displayDpi));
                content.append(createElement("Orientation", displayOrientation));
                content.append(createEndTagElement("Display"));
            }

            sl = mbApi.getPhoneFeatures();
            if (sl != null) {
                // An empty or missing feature list leaves out the Features element entirely rather
                // than writing an empty one.
                if (sl.size() > 0) {
                    content.append(createStartTagElement("Features"));

                    for (int i = 0; i < sl.size(); i++) {
                        content.append(createElement("Feature", sl.get(i)));
                    }

                    content.append(createEndTagElement("Features"));
                }
            }

            content.append(createEndTagElement("Device"));
            result = content.toString();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "createDeviceProperties", ex);
        }

        return result;
    }

    private String createDeviceElement(mbMobileDevice md, boolean createDeviceProperties) {
        String result = "";
        StringBuilder content;
        String properties;
        mbGeoLocation gl;
        String gpsLongitude;
        String gpsLatitude;
        String gpsAltitude;
        String gpsSpeed;

        try {
            content = new StringBuilder();
            gpsLongitude = "";
            gpsLatitude = "";
            gpsAltitude = "";
            gpsSpeed = "";

            //GPS
            gl = mbGeoLocation.getLastGpsPosition();
            // GPS elements appear only when a last position exists and is valid. Otherwise the
            // four strings stay empty and add nothing.
            if (gl != null && gl.isPosition()) {
                gpsLongitude = gpsLongitude + createElement("Longitude", gl.longitude);
                gpsLatitude = gpsLatitude + createElement("Latitude", gl.latitude);
                gpsAltitude = gpsAltitude + createElement("Altitude", gl.altitude);
                gpsSpeed = gpsSpeed + createElement("Speed", gl.speed);
            }

            // Only callers passing true pay for the push token wait in createDeviceProperties:
            // ValidateUserData, Initialize, GetApplicationList, ResetAll and GetJobData. All other
            // calls send empty Properties.
            if (createDeviceProperties) {
                properties = this.createDeviceProperties(md);
                mbApi.logMessage("Device-Properties", properties);
            } else {
                properties = "";
            }

            // Element order: Uuid, Name, Properties, ConnectionState, AppVersion, then the
            // optional GPS values. The lowercase device tag is the request parameter each call
            // includes.
            content.append(createStartTagElement("device"));
            content.append(createElement("Uuid", md.id));
            content.append(createElement("Name", md.name));
            content.append(createElement("Properties", properties));
            content.append(createElement("ConnectionState", md.connectionState));
            content.append(createElement("AppVersion", mbApp.getApplicationVersion()));
            content.append(gpsLongitude);
            content.append(gpsLatitude);
            content.append(gpsAltitude);
            content.append(gpsSpeed);
            content.append(createEndTagElement("device"));

            result = content.toString();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "createDeviceElement", ex);
        }

        return result;
    }

    private mbObjectList soapValidateUserData(String value1, String value2, String value3, mbMobileDevice md) {
        mbObjectList result = null;
        String content;
        String soapMessage;
        String response;

        try {
            // Both user name and password must have content, or null is returned without a
            // request. value3 goes out as userTokenId and may be null; validateUserData passes
            // null.
            if (mbUtilis.hasContent(value1) && mbUtilis.hasContent(value2)) {
                content = "";
                content = content + createElement("username", value1);
                content = content + createElement("password", value2);
                content = content + createElement("userTokenId", value3);
                content = content + createDeviceElement(md, true);
                soapMessage = createMethod("ValidateUserData", content);

                // Retries and timeouts are fields of the shared client, so every request here sets
                // all three right before posting. A request that skipped this would inherit
                // whatever the previous call left. The text from postSoapMessageSucceed is parsed
                // only when it is not null.
                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("ValidateUserData", soapMessage), "ValidateUserData");
                if (response != null) {
                    result = mbXmlObjectParser.messageToUserAccount(response);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapValidateUserData", ex);
        }

        return result;
    }

    private mbObjectList soapInitializeAccount(String value, mbMobileDevice md) {
        mbObjectList result = null;
        String content;
        String soapMessage;
        String response;

        try {
            content = "";
            // Sends only a userKey plus the full device element, with no user token. The reply is
            // parsed into an account list by the same parser as ValidateUserData.
            content = content + createElement("userKey", value);
            content = content + createDeviceElement(md, true);
            soapMessage = createMethod("Initialize", content);

            this.setPostMessageRetries(0);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
            response = postSoapMessageSucceed(postSoapMessage("Initialize", soapMessage), "Initialize");

            if (response != null) {
                result = mbXmlObjectParser.messageToUserAccount(response);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapInitializeAccount", ex);
        }

        return result;
    }

    private mbObjectList soapVerifyPassword(String value1, String value2, mbMobileDevice md) {
        String content;
        String soapMessage;
        String response;
        mbObjectList result = null;

        try {
            content = "";
            content = content + createElement("userTokenId", value1);
            content = content + createElement("password", value2);
            content = content + createDeviceElement(md, false);
            soapMessage = createMethod("ValidatePassword", content);

            // Password checks get two retries, the most of any call in this file. The reply must
            // have content before it is parsed into a result message and an account.
            this.setPostMessageRetries(2);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
            response = postSoapMessageSucceed(postSoapMessage("ValidatePassword", soapMessage), "ValidatePassword");
            if (mbUtilis.hasContent(response)) {
                result = mbXmlObjectParser.messageToVerifyPassword(response);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapVerifyPassword", ex);
        }

        return result;
    }

    private mbResultMessage soapChangePassword(String userToken, mbMobileDevice wsDevice, String oldPwd, String newPwd) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            content = "";
            content = content + createElement("userTokenId", userToken);
            content = content + createElement("oldPassword", oldPwd);
            content = content + createElement("newPassword", newPwd);
            content = content + createDeviceElement(wsDevice, false);
            soapMessage = createMethod("ChangePassword", content);

            // One retry. The reply is parsed by the same method that handles SendNewPassword
            // replies.
            this.setPostMessageRetries(1);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
            response = postSoapMessageSucceed(postSoapMessage("ChangePassword", soapMessage), "ChangePassword");
            if (mbUtilis.hasContent(response)) {
                result = mbXmlObjectParser.parseChangePasswordResponse(response);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "ChangePassword", ex);
        }

        return result;
    }

    private mbResultMessage soapSendNewPassword(mbMobileDevice wsDevice, String value) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            content = "";
            // The user name alone identifies the account here, with no token. One retry, short
            // read timeout.
            content = content + createElement("username", value);
            content = content + createDeviceElement(wsDevice, false);
            soapMessage = createMethod("SendNewPassword", content);

            this.setPostMessageRetries(1);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
            response = postSoapMessageSucceed(postSoapMessage("SendNewPassword", soapMessage), "SendNewPassword");
            if (mbUtilis.hasContent(response)) {
                result = mbXmlObjectParser.parseChangePasswordResponse(response);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "SendNewPassword", ex);
        }

        return result;
    }

    private mbObjectList soapGetApplicationList(String value, mbMobileDevice md) {
        mbObjectList ol = null;
        String content;
        String soapMessage;
        String response;

        try {
            content = "";
            content = content + createElement("userTokenId", value);
            content = content + createDeviceElement(md, true);
            soapMessage = createMethod("GetApplicationList", content);

            // One retry with the short read timeout. The full device properties go along, so this
            // call also waits for the push token.
            this.setPostMessageRetries(1);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
            response = postSoapMessageSucceed(postSoapMessage("GetApplicationList", soapMessage), "GetApplicationList");
            if (mbUtilis.hasContent(response)) {
                ol = mbXmlObjectParser.messageToApplicationList(response);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetApplicationList", ex);
        }

        return ol;
    }

    private mbMenuItemListEx soapGetMenuSyncObjects(String value1, String value2, mbMobileDevice md) {
        // A non-null holder is returned in every path. msg stays null when inputs are empty or no
        // reply was parsed, and menu is filled only for a successful reply, so callers test msg
        // before menu.
        mbMenuItemListEx result = new mbMenuItemListEx();
        String content;
        String soapMessage;
        String response;
        mbResultMessage rm;

        try {
            if (mbUtilis.hasContent(value1) && mbUtilis.hasContent(value2)) {
                sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Menü wird heruntergeladen");

                content = "";
                content = content + createElement("userTokenId", value1);
                content = content + createDeviceElement(md, false);
                content = content + createElement("applicationId", value2);
                soapMessage = createMethod("GetMenuSyncObjects", content);


                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                // The long read timeout covers large menu downloads, and there are no retries.
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);
                response = postSoapMessageSucceed(postSoapMessage("GetMenuSyncObjects", soapMessage), "GetMenuSyncObjects");
                if (mbUtilis.hasContent(response)) {
                    rm = mbXmlObjectParser.parseResultMessage(response, "GetMenuSyncObjectsResult", 5);
                    if (rm != null) {
                        result.msg = rm;
                        mbApi.logMessage(getClassName() + "soapGetMenuSyncObjects", rm.getAttributes());

                        if (rm.hasSucceed()) {
                            result.menu = mbXmlObjectParser.getMenuItemList(response);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetMenuSyncObjects", ex);
        }

        return result;
    }

    private mbResultMessage soapGetFormSyncObjects(String userToken, mbMobileDevice wsDevice, String appId) {
        mbResultMessage result = null;
        // state counts the forms handled successfully. The reply is returned only when that count
        // equals the number of forms, so getForms acknowledges only a complete pass.
        int state = 0;
        String content;
        String soapMessage;
        String response;
        mbResultMessage rm = null;
        mbFormObject fo;
        mbFormObjectList fl;
        File destinationFolder;

        try {
            if (mbUtilis.hasContent(appId)) {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(wsDevice, false);
                content = content + createElement("applicationId", appId);
                soapMessage = createMethod("GetFormSyncObjects", content);

                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);

                response = postSoapMessageSucceed(postSoapMessage("GetFormSyncObjects", soapMessage), "GetFormSyncObjects");
                if (mbUtilis.hasContent(response)) {
                    rm = mbXmlObjectParser.parseResultMessage(response, "GetFormSyncObjectsResult", 5);
                    if (rm != null) {
                        // succeed is a Boolean that may be null. A null or false value returns
                        // null without touching any file.
                        if (rm.succeed != null) {
                            rm.printAttributes();
                            if (rm.succeed) {
                                fl = mbXmlObjectParser.getFormObjects(response);
                                if (fl != null) {
                                    /*
                                    Forms were available and we are writing it to the right directory
                                     */
                                    destinationFolder = this.data.getDirectoryForms();
                                    if (destinationFolder != null) {
                                        mbUtilis.createDirectoryIfNotExists(destinationFolder);

                                        for (int i = 0; i < fl.size(); i++) {
                                            // Progress is posted before each form, e.g. "(1/4)"
                                            // before the first of four.
                                            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Formulare werden verarbeitet" + getStateProgress(i, fl.size()));

                                            fo = fl.get(i);
                                            // Insert and Update both write the form file, and
                                            // Delete removes it. Any other or empty action adds
                                            // nothing to state. For example, four forms with one
                                            // unknown action give 3 of 4 and a null result.
                                            if (mbUtilis.hasContent(fo.action)) {
                                                if (mbUtilis.isEqual(fo.action, "Insert") || mbUtilis.isEqual(fo.action, "Update")) {
                                                    if (fo.write(destinationFolder)) {
                                                        state = state + 1;
                                                    }
                                                }

                                                if (mbUtilis.isEqual(fo.action, "Delete")) {
                                                    if (fo.delete(destinationFolder)) {
                                                        state = state + 1;
                                                    }
                                                }
                                            }
                                        }

                                        if (state == fl.size()) {
                                            result = rm;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetFormSyncObjects", ex);
        }

        return result;
    }

    public mbResultMessage soapGetFormDataSyncObjects(String value1, mbMobileDevice md, String value2, mbMenuItemListEx sl, String value3) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;
        mbResultMessage rm = null;
        mbFormValueList fvl;
        mbTickCount tc;

        try {
            if (data.hasValidData()) {
                // value2 must be a GUID. getFormValues passes the application id, which goes out
                // as nodeId. The optional document node goes out as dokNodeId only when it is not
                // null.
                if (mbUtilis.isGUID(value2)) {
                    content = "";
                    content = content + createElement("userTokenId", value1);
                    content = content + createDeviceElement(md, false);
                    content = content + createElement("nodeId", value2);

                    if (value3 != null) {
                        content = content + createElement("dokNodeId", value3);
                    }

                    soapMessage = createMethod("GetFormDataSyncObjects", content);

                    this.setPostMessageRetries(0);
                    this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);
                    response = postSoapMessageSucceed(postSoapMessage("GetFormDataSyncObjects", soapMessage), "GetFormDataSyncObjects");
                    if (mbUtilis.hasContent(response)) {
                        // The tick count times only the parsing and logging, not the download.
                        tc = new mbTickCount();
                        rm = mbXmlObjectParser.parseResultMessage(response, "GetFormDataSyncObjectsResult", 5);

                        if (rm != null) {
                            mbApi.logMessage(getClassName() + "soapGetFormDataSyncObjects", rm.getAttributes() + "\n" + tc.getTime());
                            // As with forms, the reply is returned only when processFormValues
                            // stored every node. An incomplete merge leaves the transfer without a
                            // handshake, so the server is not told it finished.
                            if (rm.isMessage()) {
                                if (rm.succeed) {
                                    fvl = mbXmlObjectParser.getFormDataObjects(response);
                                    if (processFormValues(fvl, sl)) {
                                        result = rm;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetFormDataSyncObjects", ex);
        }

        return result;
    }

    private mbResultMessage soapGetFormDataSyncObjects(String value1, mbMobileDevice md, String value2, mbMenuItemListEx sl) {
        // Sends no dokNodeId.
        return soapGetFormDataSyncObjects(value1, md, value2, sl, null);
    }

    private boolean processFormValues(mbFormValueList fvl, mbMenuItemListEx sl) {
        boolean result = false;
        mbStringList sn;
        int state = 0;
        File dsFormValues;
        mbFormValueList fv;
        String nid;
        File file;

        try {
            if (fvl != null) {
                // Sorting comes first; then getNodeList yields the node ids the values belong to.
                // Each node becomes one file named after its lower-cased id, e.g. node "AB12" is
                // stored as ab12.xml.
                fvl.sort();
                sn = fvl.getNodeList();
                dsFormValues = data.getDirectoryFormValues();

                if (dsFormValues != null) {
                    mbUtilis.createDirectoryIfNotExists(dsFormValues);

                    for (int i = 0; i < sn.size(); i++) {
                        fv = new mbFormValueList();

                        nid = sn.get(i);
                        if (nid != null) {
                            // Lower-casing uses the German locale. The values for a node are then
                            // picked with isEqual against this lower-cased id.
                            nid = nid.toLowerCase(Locale.GERMAN);
                        }

                        data.getMenu();

                        if (nid != null) {
                            /*
                            Nur Daten dieses Knotens in neue Liste übernehmen
                             */
                            for (int j = 0; j < fvl.size(); j++) {
                                mbFormValue valueTemp = fvl.get(j);
                                if (mbUtilis.isEqual(nid, valueTemp.nodeId)) {
                                    fv.add(valueTemp);
                                }
                            }

                            /*
                            Die Vorhandene Liste der einzelnen Objects öffnen und einzelne Daten updaten!
                             */
                            file = new File(dsFormValues.getAbsolutePath() + "/" + nid + ".xml");
                            // An existing node file is loaded, update merges the new values into
                            // it, and it is saved back. A file that cannot be loaded counts as not
                            // stored.
                            if (file.exists()) {
                                mbFormValueList fvl2 = mbFormValueList.loadFromFile(file);
                                if (fvl2 != null) {
                                    fvl2.update(fv);
                                    if (fvl2.saveToFile(file)) {
                                        state = state + 1;
                                    }
                                }
                            } else {
                                /*
                                Ist noch gar nicht vorhanden, also einfach abspeichern!
                                 */
                                if (fv.saveToFile(file)) {
                                    state = state + 1;
                                }
                            }
                        } else {
                            // A null node id counts as handled, so it never blocks the overall
                            // result.
                            state = state + 1;
                        }

                        String ProgressState = getStateProgress(i, sn.size());
                        sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Formulardatensätze werden verarbeitet" + ProgressState);
                    }

                    // True only when every node was handled. For example, 5 nodes with one failed
                    // save give 4 of 5 and false. An empty node list gives 0 of 0 and true.
                    if (state == sn.size()) {
                        result = true;
                    }

                    mbApi.logMessage(getClassName() + "processFormValues", "Files: " + sn.size() + "\nStored-Files: " + state);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processFormValues", ex);
        }

        return result;
    }

    private String getStateProgress(int i, int cnt) {
        String result = "";

        // Turns the zero-based index into a one-based count: i = 2 and cnt = 10 give "   (3/10)",
        // with both numbers passed through formatInteger. A negative index gives an empty string.
        // The leading spaces separate the count from the message it is appended to.
        if (i >= 0) {
            result = "   (" + mbUtilis.formatInteger((i + 1)) + "/" + mbUtilis.formatInteger(cnt) + ")";
        }

        return result;
    }

    private mbResultMessage soapUploadFile(String value1, mbMobileDevice md, String value2, String value3, String value4, File sourceFile, String attachmentId) {
        // The result starts as an empty mbResultMessage, returned unchanged when the file is
        // missing or no reply arrives. A reply that cannot be parsed gives null.
        mbResultMessage result = new mbResultMessage();
        String content;
        String soapMessage;
        String response;
        byte[] content_byte;
        String content_base64;

        try {
            //Dateiinhalt auslesen und als Base64 informationen vorbereiten.
            if (sourceFile != null) {
                if (sourceFile.exists()) {
                    // The whole file is read into memory and Base64 encoded with CRLF line ends,
                    // so memory use grows with file size.
                    content_byte = FileUtils.readFileToByteArray(sourceFile);
                    if (content_byte != null) {
                        content_base64 = Base64.encodeToString(content_byte, Base64.CRLF);

                        content = "";
                        content = content + createElement("userTokenId", value1);
                        content = content + createDeviceElement(md, false);
                        content = content + createElement("applicationId", value2);
                        // value3 goes out as objectId and value4 as group. processJobUpload passes
                        // the document id and the group "Dokumentanhang".
                        content = content + createElement("dateiAnhangId", attachmentId);
                        content = content + createElement("objectId", value3);
                        content = content + createElement("group", value4);
                        content = content + createElement("filename", sourceFile.getName());
                        // Every upload is declared as image/jpeg, whatever the file is.
                        content = content + createElement("contentType", "image/jpeg");
                        content = content + createElement("file", content_base64);

                        soapMessage = createMethod("UploadFile", content);

                        this.setPostMessageRetries(0);
                        this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                        this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);

                        response = postSoapMessageSucceed(postSoapMessage("UploadFile", soapMessage), "UploadFile");
                        if (mbUtilis.hasContent(response)) {
                            result = mbXmlObjectParser.parseResultMessage(response, "UploadFileResult", 5);
                            if (result != null) {
                                mbApi.logMessage(getClassName() + "soapUploadFile", sourceFile.getAbsolutePath());
                                result.printAttributes();
                            }
                        }
                    }
                } else {
                    mbApi.logMessage(getClassName() + "soapUploadFile", "File not found: " + sourceFile.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapUploadFile", ex);
        }

        return result;
    }

    private mbResultMessage soapSetClientData(String userToken, mbMobileDevice md, String dataValue, String dataType, String appCode) {
        mbResultMessage result = new mbResultMessage();
        String content;
        String soapMessage;
        String response;

        // Without a type, token or device, nothing is sent and a fresh mbResultMessage is
        // returned. dataValue and appCode may be null.
        if (dataType != null && userToken != null && md != null) {

            try {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(md, false);
                content = content + createElement("appCode", appCode);
                content = content + createElement("type", dataType);
                content = content + createElement("dataValue", dataValue);
                soapMessage = createMethod("SetClientData", content);

                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);

                response = postSoapMessageSucceed(postSoapMessage("SetClientData", soapMessage), "SetClientData");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "SetClientDataResult", 5);
                    if (result != null) {
                        result.printAttributes();
                    }
                }
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "soapSetClientData", ex);
            }
        }

        return result;
    }

    private mbResultMessage soapSendFormValues(String value1, mbMobileDevice md, mbFormValueList aItem) {
        mbResultMessage result = new mbResultMessage();
        String content;
        String soapMessage;
        String response;
        StringBuilder sb;
        mbFormValue sd;
        String value;

        if (aItem != null && value1 != null && md != null) {

            try {
                sb = new StringBuilder();
                // An empty list still sends the request, just without any formData element.
                // SyncAction appears only when set.
                if (aItem.size() > 0) {
                    sb.append(createStartTagElement("formData"));

                    sb.append(createElement("NodeID", aItem.nodeId));
                    sb.append(createElement("FormDesignID", aItem.formId));
                    if (mbUtilis.hasContent(aItem.syncAction))
                        sb.append(createElement("SyncAction", aItem.syncAction));

                    sb.append(createStartTagElement("FormDataItems"));
                    for (int i = 0; i < aItem.size(); i++) {
                        sd = aItem.get(i);
                        sb.append(createStartTagElement("UploadFormDataItems"));
                        sb.append(createElement("FormControlID", sd.id));

                        value = sd.getValue();
                        // Missing values go out as empty strings, so every control still appears
                        // in the request with its id and data type.
                        if (!mbUtilis.hasContent(value)) {
                            value = "";
                        }

                        sb.append(createElement("Value", value));
                        sb.append(createElement("DataType", sd.type));
                        sb.append(createEndTagElement("UploadFormDataItems"));
                    }
                    sb.append(createEndTagElement("FormDataItems"));

                    sb.append(createEndTagElement("formData"));
                }

                value = sb.toString();

                content = "";
                content = content + createElement("userTokenId", value1);
                content = content + createDeviceElement(md, false);
                content = content + value;
                soapMessage = createMethod("SetFormData", content);

                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);

                response = postSoapMessageSucceed(postSoapMessage("SetFormData", soapMessage), "SetFormData");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "SetFormDataResult", 5);
                    if (result != null) {
                        result.printAttributes();
                    }
                }
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "soapSendFormValues", ex);
            }
        }

        return result;
    }

    private mbResultMessage soapGetAttachment(String value1, mbMobileDevice md, mbAttachmentInfo attInfo) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;
        mbAttachment att;
        mbResultMessage rm;
        boolean writeSuccessfull;

        // Returns null for a null info or one without a file id. Otherwise it returns the parsed
        // reply, whose succeed is replaced by the outcome of writing the file.
        if (attInfo != null) {

            try {
                if (mbUtilis.hasContent(attInfo.fileId)) {
                    content = "";
                    content = content + createElement("userTokenId", value1);
                    content = content + createDeviceElement(md, false);
                    content = content + createStartTagElement("dateiAnhangIdList");
                    content = content + createElement("guid", attInfo.fileId);
                    content = content + createEndTagElement("dateiAnhangIdList");
                    soapMessage = createMethod("GetAttachment", content);

                    this.setPostMessageRetries(0);
                    this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);

                    response = postSoapMessageSucceed(postSoapMessage("GetAttachment", soapMessage), "GetAttachment");
                    if (mbUtilis.hasContent(response)) {
                        rm = mbXmlObjectParser.parseResultMessage(response, "GetAttachmentResult", 5);
                        if (rm != null) {
                            result = rm;

                            if (rm.succeed != null) {
                                if (rm.succeed) {
                                    att = mbXmlObjectParser.parseSoapAttachment(response);
                                    if (att != null) {
                                        writeSuccessfull = true;

                                        //Der Server meldet, dass die Datei nicht vorhanden ist
                                        if (att.fileContent.length == 3) {
                                            if (mbUtilis.isEqual("404", new String(att.fileContent))) {
                                                mbApi.logMessage("GetAttachment", "Error 404: " + att.fileId);
                                                writeSuccessfull = false;
                                                attInfo.action = "";
                                                rm.succeed = true;
                                            }
                                        }

                                        if (writeSuccessfull) {
                                            // succeed now reflects whether writeAttachment
                                            // produced the local file.
                                            rm.succeed = writeAttachment(att, attInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    mbApi.logMessage(getClassName() + "soapGetAttachment", "Error: Invalid Attachment-ID!\n" + attInfo.getAttributes());
                }
            } catch (Exception ex) {
                mbApi.logException(getClassName() + "soapGetAttachment", ex);
            }
        }

        return result;
    }

    private mbResultMessage soapRenameFile(String userToken, mbMobileDevice wsDevice, String fileId, String newValue) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            // Both the attachment id and the new name must have content. Otherwise nothing is sent
            // and null is returned, so the rename job file stays in place.
            if (mbUtilis.hasContent(fileId) && mbUtilis.hasContent(newValue)) {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(wsDevice, false);
                content = content + createElement("dateiAnhangId", fileId);
                content = content + createElement("newFilename", newValue);
                soapMessage = createMethod("RenameFile", content);

                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("RenameFile", soapMessage), "RenameFile");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "RenameFileResult", 5);
                }
            } else {
                mbApi.logMessage(getClassName() + "RenameFileResult", "FileId or newValue missing");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "RenameFileResult", ex);
        }

        return result;
    }

    private boolean writeAttachment(mbAttachment att, mbAttachmentInfo attInfo) {
        boolean result = false;
        FileOutputStream fos;
        mbStringList sl;

        try {
            if (att != null && attInfo != null) {
                if (att.fileContent != null) {
                    if (attInfo.file != null) {
                        // Parent directories are created first so FileOutputStream can open the
                        // target. The stream is closed in finally even when write throws.
                        mbUtilis.createDirectoryIfNotExists(attInfo.file.getParentFile());

                        fos = new FileOutputStream(attInfo.file);
                        try {
                            fos.write(att.fileContent);
                        } finally {
                            fos.close();
                        }
                        result = attInfo.file.exists();
                        mbApi.logMessage(getClassName() + "writeAttachment", attInfo.getAttributes());
                    }
                }

                /*
                Bei leerer Datei eine leere Liste in die Datei schreiben
                 */
                if (attInfo.file != null) {
                    if (attInfo.file.length() == 0) {
                        mbUtilis.createDirectoryIfNotExists(attInfo.file.getParentFile());

                        sl = new mbStringList();
                        result = sl.saveToFile(attInfo.file.getAbsolutePath());
                        mbApi.logMessage(getClassName() + "writeAttachment", attInfo.getAttributes());
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "writeAttachment", ex);
        }

        return result;
    }

    private mbObjectList soapGetAttachmentSyncObjects(String value1, mbMobileDevice md, String value2) {
        // Result layout: index 0 holds the result message when one was parsed, and index 1 holds
        // the attachment info list when the reply succeeded. getAttachments relies on this order.
        mbObjectList result = new mbObjectList();
        String content;
        String soapMessage;
        String response;
        mbResultMessage rm;
        mbAttachmentInfoList ail;
        String params = "";

        try {
            // Without a node id, no nodeId element is sent; getAttachments passes null.
            if (mbUtilis.hasContent(value2)) {
                params = createElement("nodeId", value2);
            }

            content = "";
            content = content + createElement("userTokenId", value1);
            content = content + createDeviceElement(md, false);
            content = content + params;
            soapMessage = createMethod("GetAttachmentSyncObjects", content);

            this.setPostMessageRetries(0);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);

            response = postSoapMessageSucceed(postSoapMessage("GetAttachmentSyncObjects", soapMessage), "GetAttachmentSyncObjects");
            if (mbUtilis.hasContent(response)) {
                rm = mbXmlObjectParser.parseResultMessage(response, "GetAttachmentSyncObjectsResult", 5);

                if (rm != null) {
                    result.add(rm);

                    if (rm.succeed != null) {
                        if (rm.succeed) {
                            ail = mbXmlObjectParser.parseAttachmentInfoList(response);
                            if (ail != null) {
                                result.add(ail);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetAttachmentSyncObjects", ex);
        }

        return result;
    }

    private mbResultMessage soapSyncObjectsFinished(String value1, mbMobileDevice md, String value2) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            // A transfer id is required. Without one, the handshake is only logged and null is
            // returned.
            if (mbUtilis.hasContent(value2)) {
                content = "";
                content = content + createElement("userTokenId", value1);
                content = content + createDeviceElement(md, false);
                content = content + createElement("transferId", value2);
                soapMessage = createMethod("SyncObjectsFinished", content);

                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("SyncObjectsFinished", soapMessage), "SyncObjectsFinished");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "SyncObjectsFinishedResult", 5);
                }
            } else {
                mbApi.logMessage(getClassName() + "soapSyncObjectsFinished", "Transfer-ID invalid.");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapSyncObjectsFinish", ex);
        }

        return result;
    }

    private mbResultMessage soapSyncObjectsReset(String value1, mbMobileDevice md) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            // Sends nothing and returns null for an empty token. Short read timeout, no retries.
            if (mbUtilis.hasContent(value1)) {
                content = "";
                content = content + createElement("userTokenId", value1);
                content = content + createDeviceElement(md, false);
                soapMessage = createMethod("SyncObjectsReset", content);

                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("SyncObjectsReset", soapMessage), "SyncObjectsReset");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "SyncObjectsResetResult", 5);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapSyncObjectsReset", ex);
        }

        return result;
    }

    private mbResultMessage soapResetAll(String value1, String value2, mbMobileDevice md) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            content = "";

            // Token and key are each optional and left out when empty; validateUserData sends only
            // the token. Full device properties go along, so the push token is awaited.
            if (mbUtilis.hasContent(value1)) {
                content = content + createElement("userTokenId", value1);
            }

            if (mbUtilis.hasContent(value2)) {
                content = content + createElement("userKey", value2);
            }

            content = content + createDeviceElement(md, true);
            soapMessage = createMethod("ResetAll", content);

            this.setPostMessageRetries(0);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
            response = postSoapMessageSucceed(postSoapMessage("ResetAll", soapMessage), "ResetAll");
            if (mbUtilis.hasContent(response)) {
                result = mbXmlObjectParser.parseResultMessage(response, "ResetAllResult", 5);

                if (result != null) {
                    mbApi.logMessage(getClassName() + "soapResetAll", result.getAttributes());
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapResetAll", ex);
        }

        return result;
    }

    private mbSyncObjects soapGetCountSyncObjects(String value1, mbMobileDevice md) {
        mbSyncObjects result = null;
        String content;
        String soapMessage;
        String response;
        mbResultMessage rm;

        try {
            content = "";
            if (mbUtilis.hasContent(value1)) {
                content = content + createElement("userTokenId", value1);
            }
            content = content + createDeviceElement(md, false);
            soapMessage = createMethod("GetCountSyncObjects", content);

            this.setPostMessageRetries(0);
            this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
            this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);
            response = postSoapMessageSucceed(postSoapMessage("GetCountSyncObjects", soapMessage), "GetCountSyncObjects");
            if (mbUtilis.hasContent(response)) {
                rm = mbXmlObjectParser.parseResultMessage(response, "GetCountSyncObjectsResult", 5);

                if (rm != null) {
                    // Any parsed reply gives a non-null result: an empty mbSyncObjects on failure,
                    // or the parsed counts on success. Either way the result carries the reply in
                    // msg.
                    result = new mbSyncObjects();
                    if (rm.succeed != null) {
                        if (rm.succeed) {
                            result = mbXmlObjectParser.getSyncObjects(response);
                        }
                    }

                    result.msg = rm;
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapCheckDevice", ex);
        }

        return result;
    }

    public mbResultMessage soapGetConfig(String userToken, mbMobileDevice wsDevice) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;
        File directorySetting;
        mbStringList sl;
        // This local String shadows the data field, which is why the body reaches the user data
        // through this.data.
        String data;
        File file;
        mbUserDataObject ud;

        try {
            if (mbUtilis.hasContent(userToken) && wsDevice != null) {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(wsDevice, false);
                soapMessage = createMethod("GetConfig", content);
                this.setPostMessageRetries(0);
                this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("GetConfig", soapMessage), "GetConfig");
                if (mbUtilis.hasContent(response)) {
                    // The reply element is read as "GetConfig", without the Result suffix most
                    // other calls use.
                    result = mbXmlObjectParser.parseResultMessage(response, "GetConfig", 5);

                    if (result != null) {
                        mbApi.logMessage(getClassName() + "soapGetConfig", result.getAttributes());
                        if (result.hasSucceed()) {
                            data = mbXmlObjectParser.parseUserConfig(response);
                            if (mbUtilis.hasContent(data)) {
                                // Falls back to the app-wide user when this client has no data.
                                // The config is saved only when the settings directory, the
                                // account and its backend configuration file are all available.
                                ud = this.data;
                                if (ud == null) {
                                    ud = mbApp.user;
                                }

                                if (ud != null) {
                                    directorySetting = ud.getDirectorySettings();
                                    if (directorySetting != null) {
                                        if (ud.account != null) {
                                            file = ud.account.getBackendConfiguration();
                                            if (file != null) {
                                                // The settings directory is created, then the config
                                                // text is written as a single-entry string list to
                                                // the backend configuration file.
                                                mbUtilis.createDirectoryIfNotExists(directorySetting);

                                                sl = new mbStringList();
                                                sl.add(data);
                                                sl.saveToFile(file.getAbsolutePath());
                                            }
                                        }
                                    }
                                }
                            } else {
                                mbApi.logMessage(getClassName() + "soapGetConfig", "Parsing configuration failed!");
                            }
                        }
                    }
                }
            } else {
                mbApi.logMessage(getClassName() + "soapGetConfig", "Invalid userTokenId.");
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetConfig", ex);
        }

        return result;
    }

    public mbResultMessage soapSetConfig(String userToken, String confObj, mbMobileDevice wsDevice) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            if (mbUtilis.hasContent(userToken) && wsDevice != null) {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(wsDevice, false);
                content = content + createElement("configData", confObj);
                soapMessage = createMethod("SetConfig", content);
                this.setPostMessageRetries(0);
                this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("SetConfig", soapMessage), "SetConfig");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "SetConfig", 5);
                    if (result != null) {
                        mbApi.logMessage(getClassName() + "soapSetConfig", result.getAttributes());
                        // Both flags are cleared only after a successful reply, so sync resends
                        // the settings on every pass until the server accepts them.
                        if (result.hasSucceed()) {
                            Preferences.userRoot().put("notificationSettingsChanged", "false");
                            Preferences.userRoot().put("userboxSettingsChanged", "false");
                        }
                    }
                }
            } else {
                mbApi.logMessage(getClassName() + "soapSetConfig", "Invalid userTokenId.");
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapSetConfig", ex);
        }

        return result;
    }

    private mbResultMessage soapGetJobListSyncObjects(String userToken, mbMobileDevice wsDevice) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;
        mbBackendJobList jl;

        try {
            if (mbUtilis.hasContent(userToken)) {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(wsDevice, false);
                soapMessage = createMethod("GetJobListSyncObjects", content);
                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("GetJobListSyncObjects", soapMessage), "GetJobListSyncObjects");
                if (mbUtilis.hasContent(response)) {
                    // Jobs are processed right after a successful reply, inside this call. The
                    // returned message is the list reply, not the outcome of the jobs.
                    result = mbXmlObjectParser.parseResultMessage(response, "GetJobListSyncObjects", 5);

                    if (result != null) {
                        if (result.hasSucceed()) {
                            jl = mbXmlObjectParser.parseBackendJobList(response);
                            if (jl != null) {
                                processBackendJobs(jl);
                            }
                        }
                    }
                }
            } else {
                mbApi.logMessage(getClassName() + "soapGetJobListSyncObjects", "Invalid userTokenId.");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetJobListSyncObjects", ex);
        }

        return result;
    }

    private void processBackendJobs(mbBackendJobList jl) {
        mbBackendJob job;
        mbMobileDevice wsDevice;
        mbUserDataObject ud;
        mbStringList sl;

        try {
            if (jl != null) {
                if (jl.size() > 0) {
                    ud = this.data;
                    if (ud != null) {
                        if (this.data.account != null) {
                            // The received list is saved to the account's backend jobs file before
                            // any job runs.
                            jl.saveToFile(this.data.account.getBackendJobs());
                        }
                    }

                    sl = new mbStringList();
                    // Each job needs an id and a command. GetObject, GetText, GetImage and
                    // AppUpdate each have a handler, and only ids whose handler returned true are
                    // collected. Other commands run nothing and are not reported.
                    for (int i = 0; i < jl.size(); i++) {
                        job = jl.get(i);
                        if (job != null) {
                            if (mbUtilis.hasContent(job.id) && mbUtilis.hasContent(job.command)) {
                                if (mbUtilis.isEqual(job.command, "GetObject")) {
                                    if (getObjectFile(job)) {
                                        sl.add(job.id);
                                    }
                                }

                                if (mbUtilis.isEqual(job.command, "GetText")) {
                                    if (getTextFile(job)) {
                                        sl.add(job.id);
                                    }
                                }

                                if (mbUtilis.isEqual(job.command, "GetImage")) {
                                    if (getImageFile(job)) {
                                        sl.add(job.id);
                                    }
                                }

                                if (mbUtilis.isEqual(job.command, "AppUpdate")) {
                                    if (getAppUpdateFile(job)) {
                                        sl.add(job.id);
                                    }
                                }
                            }
                        }

                        mbApi.logMessage(getClassName() + "processBackendJobs", job.getAttributes());
                    }

                    wsDevice = mbApi.getMobileDeviceInformation();
                    // Only the collected ids go to FinishJobs. With none collected, the finish
                    // call sends nothing.
                    soapFinishBackendJobs(this.data.account.userToken, wsDevice, sl);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processBackendJobs", ex);
        }
    }

    private boolean getObjectFile(mbBackendJob job) {
        boolean result = false;
        File jdf;
        File file;
        mbMobileDevice wsDevice;
        mbObjectList ol;
        mbStringList sl;
        mbResultMessage rm;
        String objectFile;
        String objectNo;
        String objectId;
        mbUserDataObject ud;

        try {
            if (job != null) {
                ud = this.data;
                if (ud != null) {
                    jdf = ud.getDirectoryObjects();
                    if (jdf != null) {
                        // param1, param2 and param3 must all have content, though only param2, the
                        // file name, is used. The job id selects the data in GetJobData.
                        if (mbUtilis.hasContent(job.param1)) {
                            if (mbUtilis.hasContent(job.param2)) {
                                if (mbUtilis.hasContent(job.param3)) {
                                    wsDevice = mbApi.getMobileDeviceInformation();
                                    objectNo = job.param2;
                                    objectId = job.id;

                                    ol = soapGetObject(this.data.account.userToken, wsDevice, objectId);
                                    if (ol != null) {
                                        rm = ol.getResultMessage();

                                        if (rm != null && rm.hasSucceed()) {
                                            // The file name comes from the server. The write goes
                                            // ahead only when the canonical path stays inside the
                                            // objects directory and the reply carried object
                                            // content.
                                            file = new File(jdf.getAbsolutePath() + "/" + objectNo);

                                            objectFile = ol.getObjectContent();
                                            if (isInsideDirectory(jdf, file) && mbUtilis.hasContent(objectFile)) {
                                                sl = new mbStringList();
                                                sl.add(objectFile);
                                                result = sl.saveToFile(file.getAbsolutePath());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getObjectFile", ex);
        }

        return result;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // Appending the separator stops a sibling like objects2 from matching objects: base
        // "/x/objects/" rejects "/x/objects2/a". Canonical paths resolve ".." and links, so
        // "/x/objects/../a" becomes "/x/a" and is rejected. Canonicalising can throw IOException,
        // which the callers catch and treat as failure.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private mbObjectList soapGetObject(String value1, mbMobileDevice wsDevice, String jobId) {
        mbObjectList result = null;
        String content;
        String soapMessage;
        String response;
        mbResultMessage rm;

        try {
            if (mbUtilis.hasContent(jobId) && mbUtilis.hasContent(value1)) {
                content = "";
                content = content + createElement("userTokenId", value1);
                content = content + createElement("jobId", jobId);
                content = content + createDeviceElement(wsDevice, true);
                soapMessage = createMethod("GetJobData", content);
                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("GetJobData", soapMessage), "GetJobData");
                if (mbUtilis.hasContent(response)) {
                    rm = mbXmlObjectParser.parseResultMessage(response, "GetJobDataResult", 5);
                    // Returns a list with the result message first and, when present, the object
                    // content string after it. null means empty token or job id, or nothing
                    // parsed.
                    if (rm != null) {
                        result = new mbObjectList();
                        result.add(rm);

                        String objectFile = mbXmlObjectParser.parseObjectFile(response);
                        if (mbUtilis.hasContent(objectFile)) {
                            result.add(objectFile);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapGetObject", ex);
        }

        return result;
    }

    private boolean getTextFile(mbBackendJob job) {
        boolean result = false;
        File jdf;
        File file;
        mbSoapClient wget;
        mbUserDataObject ud;

        try {
            if (job != null) {
                ud = this.data;
                if (ud != null) {
                    jdf = ud.getDirectoryObjects();
                    if (jdf != null) {
                        if (mbUtilis.hasContent(job.param1)) {
                            if (mbUtilis.hasContent(job.param2)) {
                                // Downloads the address in param1 into the file named by param2
                                // below the objects directory, refusing names that resolve outside
                                // it. A separate mbSoapClient performs the download.
                                file = new File(jdf.getAbsolutePath() + "/" + job.param2);
                                if (isInsideDirectory(jdf, file)) {
                                    wget = new mbSoapClient();
                                    result = wget.wget(file, job.param1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getTextFile", ex);
        }

        return result;
    }

    private boolean getAppUpdateFile(mbBackendJob job) {
        boolean result = false;
        File file;
        mbAppUpdate au;
        mbUserDataObject ud;

        try {
            if (job != null) {
                ud = this.data;
                if (ud != null) {
                    file = ud.getAppUpdateFile();
                    // Stores param1 as title and param2 as message text in the app update file.
                    // Empty values are saved as given, and the save result is the job's outcome.
                    au = new mbAppUpdate();
                    au.messageTitle = job.param1;
                    au.messageText = job.param2;
                    result = au.saveToFile(file);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getAppUpdateFile", ex);
        }

        return result;
    }

    private boolean getImageFile(mbBackendJob job) {
        boolean result = false;
        File jdf;
        File file;
        mbSoapClient wget;
        mbUserDataObject ud;

        try {
            if (job != null) {
                ud = this.data;
                if (ud != null) {
                    jdf = ud.getDirectoryImages();
                    if (jdf != null) {
                        if (mbUtilis.hasContent(job.param1)) {
                            if (mbUtilis.hasContent(job.param2)) {
                                // Same flow as getTextFile, but into the images directory.
                                file = new File(jdf.getAbsolutePath() + "/" + job.param2);
                                if (isInsideDirectory(jdf, file)) {
                                    wget = new mbSoapClient();
                                    result = wget.wget(file, job.param1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getImageFile", ex);
        }

        return result;
    }

    public mbResultMessage soapFinishBackendJobs(String userToken, mbMobileDevice wsDevice, mbStringList jl) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;
        String jobId;
        StringBuilder sb;

        try {
            // A missing token, device or list logs "Invalid userTokenId.". An empty list sends
            // nothing and returns null. Empty ids are skipped inside the jobIds element.
            if (mbUtilis.hasContent(userToken) && wsDevice != null && jl != null) {
                if (jl.size() > 0) {
                    sb = new StringBuilder();

                    sb.append(createElement("userTokenId", userToken));
                    sb.append(createDeviceElement(wsDevice, false));

                    sb.append(createStartTagElement("jobIds"));
                    for (int i = 0; i < jl.size(); i++) {
                        jobId = jl.get(i);
                        if (mbUtilis.hasContent(jobId)) {
                            sb.append(createElement("guid", jobId));
                        }
                    }
                    sb.append(createEndTagElement("jobIds"));

                    content = sb.toString();
                    soapMessage = createMethod("FinishJobs", content);
                    this.setPostMessageRetries(0);
                    this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                    response = postSoapMessageSucceed(postSoapMessage("FinishJobs", soapMessage), "FinishJobs");

                    if (mbUtilis.hasContent(response)) {
                        result = mbXmlObjectParser.parseResultMessage(response, "FinishJobsResult", 5);
                    }
                }
            } else {
                mbApi.logMessage(getClassName() + "soapFinishBackendJobs", "Invalid userTokenId.");
            }

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapFinishBackendJobs", ex);
        }

        return result;
    }

    private mbResultMessage soapCheckDevice(String userToken, mbMobileDevice md) {
        mbResultMessage result = null;
        String content;
        String soapMessage;
        String response;

        try {
            // Sends nothing for an empty token; the device element goes without properties.
            if (mbUtilis.hasContent(userToken)) {
                content = "";
                content = content + createElement("userTokenId", userToken);
                content = content + createDeviceElement(md, false);
                soapMessage = createMethod("CheckDevice", content);
                this.setPostMessageRetries(0);
                this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
                this.setSocketTimeout(DEFAULT_READ_TIMEOUT_SM);
                response = postSoapMessageSucceed(postSoapMessage("CheckDevice", soapMessage), "CheckDevice");
                if (mbUtilis.hasContent(response)) {
                    result = mbXmlObjectParser.parseResultMessage(response, "CheckDeviceResult", 5);
                }
            } else {
                mbApi.logMessage(getClassName() + "soapCheckDevice", "Invalid userTokenId.");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "soapCheckDevice", ex);
        }

        return result;
    }

    public boolean checkAndStoreReceivedData(ArrayList<mbMenuItemListEx> sn) {
        boolean successfully = false;
        mbMenuItemList menu;
        mbAccount acc;
        mbAccount accParam;

        try {
            if (data != null) {
                if (data.hasValidData()) {
                    mbApi.logMessage(getClassName() + "checkAndStoreReceivedData", "Received Objects are valid.");
                    // The per-application menu lists are merged into one menu and stored. The
                    // return value is that store's result alone; the account updates below run
                    // either way.
                    menu = mbMenuItemListEx.toMenu(sn);
                    successfully = data.storeToDatabase(menu, true);

                    /*
                    Hier findet jetzt auch die Synchronisation mit dem Account statt und die geladenen Daten werden am Gerät
                    auch angepasst. Das ist vor allem wichtig, damit wenn die Daten erfolgreich synchronisiert wurden,
                    diese auch direkt verwendet werden können.
                     */
                    accParam = data.account;
                    // A known account keeps the app-wide favorites on data and takes over the
                    // newly received account values. An unknown one is added to the account list
                    // and gets its login file.
                    acc = mbApp.accounts.getAccountByUserToken(accParam.userToken);
                    if (acc != null) {
                        data.favorites = mbApp.user.favorites;

                        acc.update(accParam);
                    } else {
                        mbApi.logMessage("New User", accParam.getAttributes());
                        mbApp.accounts.add(accParam);
                        mbApp.accounts.saveLoginFile(accParam);
                    }

                    // The app-wide user is pointed at the synced menu, applications, account and
                    // properties. Favorites are then reread, and the account list and login file
                    // are saved.
                    mbApp.user.menu = data.menu;
                    mbApp.user.applications = data.applications;
                    mbApp.user.account = data.account;
                    mbApp.user.properties = data.properties;
                    mbApp.user.readFavorites();

                    mbApp.accounts.saveToFile();
                    mbApp.accounts.saveLoginFile(accParam);
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "checkAndStoreReceivedData", ex);
        }

        return successfully;
    }

    private int validateUserData() {
        // Returns 1 when the credentials were accepted and the account stored. Returns 100 when
        // they were refused but a ResetAll for the returned token succeeded. Returns -1 in every
        // other case.
        int result = -1;
        mbObjectList ol;
        mbResultMessage rm;
        mbMobileDevice md;
        mbAccount acc;

        try {
            md = mbApi.getMobileDeviceInformation();
            ol = this.soapValidateUserData(username, password, null, md);
            if (ol != null) {
                rm = ol.getResultMessage();
                if (rm != null) {
                    if (rm.succeed) {
                        if (data == null) {
                            data = new mbUserDataObject();
                        }

                        if (data != null) {
                            data.account = ol.getAccount();
                            if (data.account != null) {
                                // The local database named after the new token is deleted, so the
                                // first sync after activation fills it from scratch.
                                databaseDelete(data.account.userToken);
                                md.printAttributes();

                                writeUserBackendConfiguration(data.account);

                                result = 1;
                            }
                        }
                    } else {
                        this.setLastError(rm);
                        acc = ol.getAccount();
                        if (acc != null) {
                            acc.printAttributes();
                            if (mbUtilis.hasContent(acc.userToken)) {
                                // A refused login that still names a user token triggers ResetAll
                                // on the server for that token. activateAccount then tries the
                                // login once more.
                                rm = soapResetAll(acc.userToken, null, md);

                                if (rm != null) {
                                    if (rm.succeed != null) {
                                        if (rm.succeed) {
                                            result = 100;
                                        }
                                    } else {
                                        this.setLastError(rm);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "validateUserData", ex);
        }

        return result;
    }

    private boolean activateAccount() {
        boolean result = false;
        int i;

        try {
            this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
            mbMobileDevice wsDevice = mbApi.getMobileDeviceInformation();

            mbGeoLocation el = mbGeoLocation.getLastGpsPosition();
            if (el != null) {
                el.printAttributes();
            }

            //Benutzer-Überprüfen auf Korrektheit...
            i = validateUserData();
            // Trace: a first attempt returns 100 after a reset, and the second returns 1, which
            // leads to SyncObjectsReset. A second 100 or any -1 ends in false. Only a successful
            // reset returns true.
            if (i == 100) {
                i = validateUserData();
            }

            if (i == 1) {
                mbResultMessage rm = soapSyncObjectsReset(data.account.userToken, wsDevice);
                if (rm != null) {
                    if (rm.succeed != null) {
                        if (rm.succeed) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "activateAccount", ex);
        }

        return result;
    }

    private void databaseDelete(String value) {
        Context context;
        File databaseFile;
        File databaseJournalFile;

        try {
            context = mbApp.getContext();

            if (context != null) {
                if (mbUtilis.hasContent(value)) {
                    // The database is "<token>.db" in the app's database folder, and its journal
                    // has the same path plus "-journal". Each is deleted only if present.
                    databaseFile = context.getDatabasePath(value + ".db");
                    databaseJournalFile = context.getDatabasePath(databaseFile.getAbsolutePath() + "-journal");

                    mbApi.logMessage(getClassName() + "databaseDelete", "Database: " + databaseFile.getAbsolutePath() + "\nExists: " + databaseFile.exists() + "\n\nDatabase-Journal: " + databaseJournalFile.getAbsolutePath() + "\nExists: " + databaseJournalFile.exists());

                    if (databaseFile.exists()) {
                        if (databaseFile.delete()) {
                            mbApi.logMessage(getClassName() + "databaseDelete", "Database: " + databaseFile.getAbsolutePath());
                        }
                    }

                    if (databaseJournalFile.exists()) {
                        if (databaseJournalFile.delete()) {
                            mbApi.logMessage(getClassName() + "databaseDelete", "Database-Journal: " + databaseJournalFile.getAbsolutePath());
                        }
                    }

                    mbApp.listDatabases();
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "databaseDelete", ex);
        }
    }

    public mbApplicationItemList getAllApplications() {
        mbApplicationItemList al = null;
        mbApplicationItemList items;
        mbObjectList ol;
        mbAccount acc;
        mbResultMessage rm;
        mbMobileDevice wsDevice;
        mbDisplayMetrics dm;
        mbGeoLocation gl = null;

        try {
            this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
            wsDevice = mbApi.getMobileDeviceInformation();
            dm = mbApi.getDisplayMetrics();
            gl = mbGeoLocation.getLastGpsPosition();
            acc = data.getAccount();

            // Applications are requested only for an activated account; otherwise null is returned
            // without a request.
            if (acc.isActivate()) {
                dm.printAttributes();
                wsDevice.printAttributes();
                if (gl != null) {
                    gl.printAttributes();
                }

                ol = soapGetApplicationList(acc.userToken, wsDevice);

                if (ol != null) {
                    rm = ol.getResultMessage();
                    items = ol.getApplicationItemList();

                    if (rm != null) {
                        if (rm.hasSucceed()) {
                            // A successful reply with no applications also gives null, which sync
                            // treats as a failure. A failed reply becomes the last error.
                            if (items.size() > 0) {
                                al = items;
                            }
                        } else {
                            this.setLastError(rm);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getAllApplications", ex);
        }

        return al;
    }

    public ArrayList<mbMenuItemListEx> getMenuByApplications(mbApplicationItemList al) {
        ArrayList<mbMenuItemListEx> result = new ArrayList<mbMenuItemListEx>();

        try {
            // Applications whose menu call failed are left out, so the list may be shorter than
            // the input. A null input ends in the catch and returns an empty list.
            for (int i = 0; i < al.size(); i++) {
                mbMenuItemListEx item = getMenuByApplication(al.get(i));
                if (item != null)
                    result.add(item);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getMenuByApplications", ex);
        }

        return result;
    }

    private mbMenuItemListEx getMenuByApplication(mbApplicationItem element) {
        mbMenuItemListEx result = null;
        mbMobileDevice mb;
        mbAccount acc;
        mbMenuItemListEx os;

        try {
            if (element != null) {
                acc = data.getAccount();
                if (acc != null) {
                    mbApi.logMessage(getClassName() + "getMenuByApplication", element.getAttributes());

                    // An application with its own service address switches the shared client to
                    // it. Without one, the previous address stays, and later steps inherit
                    // whichever was set last.
                    if (mbUtilis.hasContent(element.WebserviceUrl)) {
                        this.setWebserviceUrl(element.WebserviceUrl);
                    }

                    mb = mbApi.getMobileDeviceInformation();
                    os = soapGetMenuSyncObjects(acc.userToken, element.ApplicationID, mb);
                    if (os != null) {
                        if (os.msg != null) {
                            if (os.msg.hasSucceed()) {
                                result = os;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getMenuByApplication", ex);
        }

        return result;
    }

    private void getMenuIcons() {
        try {
            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Bilder werden heruntergeladen");

            if (data.hasMenu()) {
                String baseIcon = getIconUrl();
                File localDir = data.getDirectoryImages();
                mbUtilis.createDirectoryIfNotExists(localDir);

                // Each icon name is appended to the density-specific base address and saved under
                // the same name in the images directory. Existing files are skipped, so each icon
                // is downloaded once.
                mbStringList iconNameList = data.menu.getIconNames();
                for (int i = 0; i < iconNameList.size(); i++) {
                    String iconName = iconNameList.get(i);
                    String fileAddress = baseIcon + iconName;
                    File file = new File(localDir.getAbsolutePath() + "/" + iconName);

                    if (isInsideDirectory(localDir, file) && !file.exists()) {
                        if (file.getParentFile() != null) {
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                            }
                        }

                        if (wget(file, fileAddress)) {
                            String ProgressState = getStateProgress(i, iconNameList.size());
                            // Progress is posted only after a successful download, so the counter
                            // can skip numbers.
                            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Bilder werden heruntergeladen" + ProgressState);
                            mbApi.logMessage(getClassName() + "getMenuIcon", "LocalPath: " + file + "\nAddress: " + fileAddress);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getMenuIcons", ex);
        }
    }

    public static String getIconUrl() {
        String result = "";

        String IMAGE_DIR = "32/";

        try {
            mbDisplayMetrics dm = mbApi.getDisplayMetrics();
            Integer dpi = dm.getDensity();

            // The last threshold reached wins: 240 dpi passes 120, 160 and 200 but not 320, giving
            // "48/". Below 120 dpi, or with no density, the default "32/" stays, while 120 to 159
            // give "24/".
            if (dpi != null) {
                if (dpi >= 120) {
                    IMAGE_DIR = "24/";
                }
                if (dpi >= 160) {
                    IMAGE_DIR = "32/";
                }
                if (dpi >= 200) {
                    IMAGE_DIR = "48/";
                }
                if (dpi >= 320) {
                    IMAGE_DIR = "64/";
                }
                if (dpi >= 480) {
                    IMAGE_DIR = "128/";
                }
            }

            result = DEFAULT_IMAGE_URL + IMAGE_DIR;
        } catch (Exception ex) {
            mbApi.logException("mbExChangeClient.getIconUrl", ex);
        }

        return result;
    }

    private void getForms() {
        mbUserDataObject ud;
        String userToken;
        mbResultMessage sr;
        mbApplicationItem item;
        mbMobileDevice md;
        try {
            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Formulare werden heruntergeladen");
            ud = data;
            if (ud != null) {
                if (data.hasValidData()) {
                    userToken = data.account.userToken;

                    if (data.applications != null) {
                        for (int i = 0; i < data.applications.size(); i++) {
                            item = data.applications.get(i);
                            md = mbApi.getMobileDeviceInformation();
                            String applicationID = item.ApplicationID;
                            // Each application's service address is set before its form call, even
                            // when that address is empty.
                            this.setWebserviceUrl(item.WebserviceUrl);
                            sr = soapGetFormSyncObjects(userToken, md, applicationID);

                            if (sr != null) {
                                // Only a fully processed form reply reaches this point. It is
                                // relabelled before the handshake sends its transfer id.
                                sr.method = "getForms";
                                sendSyncObjectsHandshake(sr, userToken, md);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getForms", ex);
        }
    }

    private mbResultMessage sendSyncObjectsHandshake(mbResultMessage rm, String userToken, mbMobileDevice md) {
        mbResultMessage result = null;

        try {
            if (rm != null) {
                // Only successful replies are acknowledged. The server receives the transfer id
                // they carry, and the handshake reply is logged and returned.
                if (rm.hasSucceed()) {
                    //Handshake mit der Transfer-Id vom Server senden
                    result = soapSyncObjectsFinished(userToken, md, rm.transferId);
                    if (result != null) {
                        mbApi.logMessage(getClassName() + "sendSyncObjectsHandshake", result.getAttributes());
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "sendSyncObjectsHandshake", ex);
        }

        return result;
    }

    public void getFormValues(mbMenuItemListEx sl, String docNodeId) {
        mbUserDataObject ud;
        mbApplicationItemList apps;
        mbApplicationItem item;
        mbMobileDevice md;
        String userToken;
        mbResultMessage sr;

        try {
            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Formulardatensätze werden heruntergeladen");
            ud = data;
            if (ud != null) {
                if (data.hasValidData()) {
                    md = mbApi.getMobileDeviceInformation();
                    userToken = data.account.userToken;
                    apps = data.getApplications();

                    if (apps != null) {
                        // Every application gets its own call on its own address, each with the
                        // same menu list and document node. A complete reply is acknowledged at
                        // once.
                        for (int i = 0; i < apps.size(); i++) {
                            item = apps.get(i);
                            String appId = item.ApplicationID;
                            this.setWebserviceUrl(item.WebserviceUrl);
                            sr = soapGetFormDataSyncObjects(userToken, md, appId, sl, docNodeId);

                            if (sr != null) {
                                sr.method = "getFormValues";
                                sendSyncObjectsHandshake(sr, userToken, md);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getFormValues", ex);
        }
    }

    private void getFormValues(mbMenuItemListEx sl) {
        getFormValues(sl, null);
    }

    public void getAttachments(String nodeId) {
        mbUserDataObject ud;
        String userToken;
        mbMobileDevice wsDevice;
        mbObjectList osl;
        mbResultMessage rm;
        mbAttachmentInfoList attInfoList;
        mbAttachmentInfoList attInfoListSectional;

        try {
            sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Anhänge werden heruntergeladen");
            ud = data;
            if (ud != null) {
                if (data.hasValidData()) {
                    this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                    userToken = data.getUserToken();
                    wsDevice = mbApi.getMobileDeviceInformation();
                    // The attachment list is requested without a node filter on the default
                    // address, so the full change list arrives even when nodeId is given.
                    osl = soapGetAttachmentSyncObjects(userToken, wsDevice, null);
                    if (osl != null) {
                        // Both entries are needed: the message at index 0 and the info list at
                        // index 1, which only a successful reply adds.
                        if (osl.size() > 1) {
                            Object o1 = osl.get(0);
                            Object o2 = osl.get(1);

                            attInfoList = null;
                            rm = null;

                            if (o2 instanceof mbAttachmentInfoList) {
                                attInfoList = ((mbAttachmentInfoList) o2);
                            }

                            if (o1 instanceof mbResultMessage) {
                                rm = ((mbResultMessage) o1);
                            }

                            if (attInfoList != null && rm != null) {
                                // The received changes are merged into the app manager's current
                                // list and acknowledged to the server before any file is
                                // downloaded.
                                AppManager.getInstance().synchUpNewObjectsToCurrentObjList(attInfoList, false);

                                sendSyncObjectsHandshake(rm, userToken, wsDevice);

                                // With a node id, only the received items for that node are
                                // downloaded. Without one, the app manager's current list is
                                // worked through.
                                if (nodeId != null && nodeId.length() > 0) {
                                    Vector<mbAttachmentInfo> vec = attInfoList.getItemsForNodeId(nodeId);
                                    attInfoListSectional = new mbAttachmentInfoList();
                                    attInfoListSectional.files = vec;
                                }
                                else {
                                    attInfoListSectional = AppManager.getInstance().getCurrentSyncObjList();
                                }

                                getAttachmentsFromList(attInfoListSectional, userToken, wsDevice);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getAttachments", ex);
        }
    }

    public void getAttachments() {
        getAttachments(null);
    }

    public boolean getAttachmentsFromList(mbAttachmentInfoList list, String userToken, mbMobileDevice mb) {
        boolean sussessfull = false;
        int state = 0;
        mbAttachmentInfo attInfo;
        File attDir;
        mbResultMessage rm;
        mbAttachmentInfoList attInfoList;
        File fileXML;

        try {
            if (list != null) {
                attDir = data.getDirectoryAttachments();
                mbUtilis.createDirectoryIfNotExists(attDir);

                // The local index of stored attachments is loaded from the user's attachments XML,
                // or started empty. Every change below edits it, and it is saved once at the end.
                fileXML = mbApp.user.getAttachmentsXML();
                attInfoList = mbAttachmentInfoList.loadFromFile(fileXML);
                if (attInfoList == null) {
                    attInfoList = new mbAttachmentInfoList();
                }

                for (int i = 0; i < list.size(); i++) {
                    String ProgressState = getStateProgress(i, list.size());
                    sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Anhänge werden heruntergeladen" + ProgressState);
                    attInfo = list.get(i);
                    // Items lacking a node id, action or file id are logged and skipped. They
                    // count as not handled, so the result becomes false.
                    if (mbUtilis.hasContent(attInfo.nodeId) && mbUtilis.hasContent(attInfo.action) && mbUtilis.hasContent(attInfo.fileId)) {
                        mbAttachmentInfo attInfoLocal = attInfoList.getByFileId(attInfo.fileId);
                        // An Update with a known local copy drops the old index entry and deletes
                        // the old file and its thumbnail in the thumbnails subfolder. It then
                        // falls through to the download below.
                        if (mbUtilis.isEqual(attInfo.action, "Update") && attInfoLocal != null) {
                            attInfoList.files.remove(attInfoLocal);
                            File fl = attInfoLocal.getFile(attDir);
                            if (fl.exists()) {
                                // Старото съществува, триеме го.
                                fl.delete();
                            }
                            File thumbnail = new File(fl.getParent() + "/thumbnails/" + fl.getName());
                            if (thumbnail.exists()) {
                                thumbnail.delete();
                            }
                        }
                        // Insert and Update need a file name. The target path comes from the
                        // attachment directory, and on success the item joins the index.
                        if ((mbUtilis.isEqual(attInfo.action, "Insert") || mbUtilis.isEqual(attInfo.action, "Update")) && mbUtilis.hasContent(attInfo.filename)) {
                            mbUtilis.createDirectoryIfNotExists(attDir);
                            attInfo.file = attInfo.getFile(attDir);
                            rm = soapGetAttachment(userToken, mb, attInfo);
                            if (rm != null) {
                                if (rm.hasSucceed()) {
                                    state = state + 1;
                                    // Добавили сме нов или променили файл, трябва да го анотираме!
                                    attInfoList.files.add(attInfo);
                                }
                            }
                        }

                        // Delete counts as handled when the index has an entry for the file id,
                        // even if no file was on disk.
                        if (mbUtilis.isEqual(attInfo.action, "Delete")) {
                            if (deleteAttachment(attDir, attInfoList, attInfo)) {
                                state = state + 1;
                            }
                        }
                    } else {
                        mbApi.logMessage(getClassName() + "getAttachmentsFromList", "Error: Invalid Attachment!\n" + attInfo.getAttributes());
                    }
                }

                attInfoList.saveToFile(fileXML);
                AppManager.getInstance().synchUpNewObjectsToCurrentObjList(attInfoList, true);
                // True only if every listed item was handled. For example, 10 items with one
                // failed download give 9 and false, though the index is saved either way.
                if (state == list.size()) {
                    sussessfull = true;
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getAttachmentsFromList", ex);
        }

        return sussessfull;
    }

    private boolean deleteAttachment(File attDir, mbAttachmentInfoList attInfoList, mbAttachmentInfo attInfo) {
        boolean sussessfull = true;
        try {
            // Null arguments return true without any change. An unknown file id returns false.
            if (attInfoList != null && attInfo != null && attDir != null) {
                mbAttachmentInfo localattInfo = attInfoList.getByFileId(attInfo.fileId);
                if (localattInfo != null) {
                    File fl = localattInfo.getFile(attDir);
                    if (fl != null) {
                        if (fl.exists()) {
                            if (fl.delete()) {
                                attInfoList.files.remove(localattInfo);
                                mbApi.logMessage(getClassName() + "deleteAttachment", "Attachment deleted: " + fl.getAbsolutePath());
                            }
                        }
                    }
                    // The entry leaves the index whether or not a file was deleted.
                    attInfoList.files.remove(localattInfo);
                } else {
                    sussessfull = false;
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "deleteAttachment", ex);
            sussessfull = false;
        }

        return sussessfull;
    }

    public void processFormValueRevisions(String filterName) {
        File revisionsDirectory;
        File[] fl;
        mbApplicationItemList al;
        String appId;
        String userToken;
        mbClientJob job;
        mbApplicationItem item;

        ArrayList<File> sl;
        mbFormValueList fvl;

        try {
            if (data != null) {
                if (data.hasValidData()) {
                    revisionsDirectory = data.getDirectoryFormValueRevisions();

                    if (revisionsDirectory.exists()) {
                        fl = revisionsDirectory.listFiles();

                        sl = getRevisionList(fl);
                        // With a filter, only the first revision file whose name contains it is
                        // sent. When none matches, nothing is sent.
                        if (filterName != null) {
                            File temp = null;
                            for (File aFile : sl) {
                                if (aFile.getName().contains(filterName)) {
                                    temp = aFile;
                                    break;
                                }
                            }

                            sl = null;

                            if (temp != null) {
                                sl = new ArrayList<File>();
                                sl.add(temp);
                            }
                        }

                        if (sl != null) {
                            al = data.getApplications();
                            // Every revision is sent with the first application's id, so at least
                            // one application must be loaded. Otherwise the lookup throws and the
                            // catch ends the method.
                            item = al.get(0);
                            appId = item.ApplicationID;

                            userToken = data.getAccount().userToken;
                            sendMessage(ExChangeState.SYNC_DATA, "Formularänderungen werden gesendet...");

                            for (int i = 0; i < sl.size(); i++) {
                                File file = sl.get(i);
                                fvl = mbFormValueList.loadFromFile(file);
                                if (fvl != null) {
                                    job = new mbClientJob();
                                    job.appId = appId;
                                    job.docId = fvl.nodeId;
                                    job.formId = fvl.formId;
                                    job.userTokenId = userToken;
                                    job.formValues = fvl;

                                    // A revision file is deleted only after its values were
                                    // accepted. Failures stay for the next run.
                                    if (processJobFormValues(job)) {
                                        file.delete();
                                    }
                                }

                                String ProgressState = getStateProgress(i, sl.size());
                                sendMessage(ExChangeState.SYNC_DATA, "Formularänderungen werden gesendet..." + ProgressState);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processFormValueRevisions", ex);
        }
    }

    private void processFormValueRevisions() {
        File revisionsDirectory;
        File[] fl;
        mbApplicationItemList al;
        String appId;
        String userToken;
        mbClientJob job;
        mbApplicationItem item;

        ArrayList<File> sl;
        mbFormValueList fvl;

        try {
            if (data != null) {
                if (data.hasValidData()) {
                    revisionsDirectory = data.getDirectoryFormValueRevisions();

                    if (revisionsDirectory.exists()) {
                        fl = revisionsDirectory.listFiles();

                        // Same flow as the filtered overload, but for every .xml file in the
                        // revisions directory, in the order listFiles returns them.
                        sl = getRevisionList(fl);
                        if (sl != null) {
                            al = data.getApplications();
                            item = al.get(0);
                            appId = item.ApplicationID;

                            userToken = data.getAccount().userToken;
                            sendMessage(ExChangeState.SYNC_DATA, "Formularänderungen werden gesendet...");

                            for (int i = 0; i < sl.size(); i++) {
                                File file = sl.get(i);
                                fvl = mbFormValueList.loadFromFile(file);
                                if (fvl != null) {
                                    job = new mbClientJob();
                                    job.appId = appId;
                                    job.docId = fvl.nodeId;
                                    job.formId = fvl.formId;
                                    job.userTokenId = userToken;
                                    job.formValues = fvl;

                                    if (processJobFormValues(job)) {
                                        file.delete();
                                    }
                                }

                                String ProgressState = getStateProgress(i, sl.size());
                                sendMessage(ExChangeState.SYNC_DATA, "Formularänderungen werden gesendet..." + ProgressState);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processFormValueRevisions", ex);
        }
    }

    private ArrayList<File> getRevisionList(File[] fl) {
        ArrayList<File> sl = new ArrayList<File>();

        try {
            // listFiles gives null for a missing or unreadable directory, which yields an empty
            // list. Only files with the .xml extension are kept.
            if (fl != null) {
                for (int i = 0; i < fl.length; i++) {
                    File file = fl[i];
                    if (mbUtilis.isEqual(mbUtilis.getFileExtension(file), ".xml")) {
                        sl.add(file);
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getRevisionList", ex);
        }

        return sl;
    }

    public void processJobsWithoutFullSync() {
        mbApplicationItemList applications;

        // Runs on the caller's thread, not the worker. It marks the client as running, refreshes
        // the application list when one arrives and runs the queued jobs. Exceptions from these
        // steps reach the caller.
        run = true;
        syncObjects = null;
        new mbTickCount();

        data.createDirectories();
        applications = this.getAllApplications();
        if (applications != null) {
            data.setApplications(applications);
        }

        processJobs();
        run = false;
    }

    private void processJobs() {
        File dcj;
        File[] fl;
        File file;
        mbClientJob job;

        try {
            sendMessage(ExChangeState.SYNC_DATA, "Aufträge werden ausgeführt");

            //Zuerst die zum Löschen vorgemerkten Anhänge verarbeiten
            processAttachmentDeleteIds();

            if (data != null) {
                if (data.hasValidData()) {
                    dcj = data.getDirectoryJobs();

                    if (dcj != null) {
                        fl = dcj.listFiles();

                        if (fl != null) {
                            // Job files are processed on the default address.
                            this.setWebserviceUrl(DEFAULT_WEBSERVICE_URI);

                            //Auftragsliste erledigen
                            for (int k = 0; k < fl.length; k++) {
                                file = fl[k];
                                if (file.isFile()) {
                                    if (mbUtilis.isEqual(mbUtilis.getFileExtension(file), ".xml")) {
                                        String ProgressState = getStateProgress(k, fl.length);
                                        sendMessage(ExChangeState.SYNC_DATA, "Verarbeite Aufträge" + ProgressState);

                                        if (processJob(file)) {
                                            jobDelete(file);
                                        }
                                    }
                                }
                            }

                            //Umbenennungen erst danach ausführen
                            for (int i = 0; i < fl.length; i++) {
                                file = fl[i];
                                if (file != null) {
                                    if (file.isFile()) {
                                        if (file.exists()) {
                                            if (mbUtilis.isEqual(mbUtilis.getFileExtension(file), ".xml")) {
                                                job = mbClientJob.loadFromFile(file);
                                                if (job != null) {
                                                    if (mbUtilis.hasContent(job.command)) {
                                                        if (mbUtilis.isEqual(job.command, "RenameFile")) {
                                                            if (processJobRenameFile(job)) {
                                                                jobDelete(file);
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
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processJobs", ex);
        }
    }

    private boolean processJob(File file) {
        boolean result = false;
        mbClientJob job;

        try {
            if (file != null) {
                if (file.exists()) {
                    job = mbClientJob.loadFromFile(file);
                    if (job != null) {
                        if (mbUtilis.hasContent(job.command)) {
                            // Only UploadFile and SendFormValues are handled here. Any other
                            // command returns false, and its file stays for the second pass or a
                            // later run.
                            if (mbUtilis.isEqual(job.command, "UploadFile")) {
                                result = processJobUpload(job);
                            }

                            if (mbUtilis.isEqual(job.command, "SendFormValues")) {
                                result = processJobFormValues(job);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processJob", ex);
        }

        return result;
    }

    private boolean jobDelete(File file) {
        boolean result = false;

        try {
            if (file != null) {
                if (file.exists()) {
                    // true only when an existing file was actually removed.
                    if (file.delete()) {
                        result = true;
                        mbApi.logMessage("Job delete.", file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "jobDelete", ex);
        }

        return result;
    }

    public boolean processAttachmentDeleteIds() {
        boolean result = false;
        List<String> attachmentIds;
        mbAccount acc;
        mbMobileDevice wsDevice;
        mbResultMessage rm;

        attachmentIds = AppManager.getInstance().getListOfAttachmentIdsForDeletion();
        // All queued ids go out in one DeleteAttachment call. After a successful reply the user's
        // deletion list file is removed so they are not sent again; a failed call keeps it for the
        // next run.
        if (attachmentIds != null && attachmentIds.size() > 0) {
            // Needs data with an account. This method has no try block, so an exception reaches
            // processJobs, which logs it and skips the job files.
            acc = data.account;
            wsDevice = mbApi.getMobileDeviceInformation();
            rm = soapDeleteAttachment(acc.userToken, wsDevice, attachmentIds);

            if (rm != null && rm.succeed != null) {
                result = rm.succeed;
                if (result) {
                    mbApp.user.getAttachmentsToDeleteTXT().delete();
                }
            }
        }

        return result;
    }

    private mbResultMessage soapDeleteAttachment(String userToken, mbMobileDevice wsDevice, List<String> attachmentIds) {
        // An empty mbResultMessage is returned when no reply content arrives, and null when the
        // reply cannot be parsed.
        mbResultMessage result = new mbResultMessage();
        String soapMessage;
        String response;
        StringBuilder sb;

        sb = new StringBuilder();
        sb.append(createElement("userTokenId", userToken));
        sb.append(createDeviceElement(wsDevice, false));

        sb.append(createStartTagElement("dateiAnhangIdList"));
        for (String attachmentId : attachmentIds) {
            sb.append(createElement("guid", attachmentId));
        }
        sb.append(createEndTagElement("dateiAnhangIdList"));

        soapMessage = createMethod("DeleteAttachment", sb.toString());
        this.setPostMessageRetries(0);
        this.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
        this.setSocketTimeout(DEFAULT_READ_TIMEOUT_LM);
        response = postSoapMessageSucceed(postSoapMessage("DeleteAttachment", soapMessage), "DeleteAttachment");

        if (mbUtilis.hasContent(response)) {
            result = mbXmlObjectParser.parseResultMessage(response, "DeleteAttachmentResult", 5);
            if (result != null) {
                mbApi.logMessage(getClassName() + "soapDeleteAttachment", "Was successful -> " + result.hasSucceed());
                result.printAttributes();
            }
        }

        return result;
    }

    private boolean processJobUpload(mbClientJob job) {
        boolean successfull = false;
        File localFile;
        mbMobileDevice wsDevice;
        mbResultMessage rm;
        mbAttachmentInfoList attInfoList;

        try {
            if (job != null) {
                if (mbUtilis.hasContent(job.file)) {
                    localFile = new File(job.file);
                    // A job whose local file no longer exists counts as done, so its job file is
                    // deleted without any upload.
                    if (localFile.exists()) {
                        wsDevice = mbApi.getMobileDeviceInformation();
                        rm = soapUploadFile(job.userTokenId, wsDevice, job.appId, job.docId, "Dokumentanhang", localFile, job.attachmentId);

                        if (rm != null) {
                            if (rm.succeed != null && rm.succeed) {
                                successfull = rm.succeed;

                                // After a successful upload, the attachment is added to the local
                                // index with the job's attachment id, the file name, and the
                                // document id as node.
                                File fl = mbApp.user.getAttachmentsXML();
                                attInfoList = mbAttachmentInfoList.loadFromFile(fl);
                                if (attInfoList == null) {
                                    attInfoList = new mbAttachmentInfoList();
                                }

                                mbAttachmentInfo attInfo = new mbAttachmentInfo();
                                attInfo.fileId = job.attachmentId;
                                File fl2 = new File(job.file);
                                attInfo.filename = fl2.getName();
                                attInfo.nodeId = job.docId;

                                attInfoList.files.add(attInfo);
                                attInfoList.saveToFile(fl);
                            }
                        }
                    } else {
                        successfull = true;
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processJobUpload", ex);
        }

        return successfull;
    }

    private boolean processJobRenameFile(mbClientJob job) {
        boolean result = false;

        mbMobileDevice wsDevice;
        mbResultMessage rm;

        try {
            if (job != null) {
                wsDevice = mbApi.getMobileDeviceInformation();
                // The outcome is the reply's succeed value. A null reply or null succeed gives
                // false and keeps the job file.
                rm = soapRenameFile(job.userTokenId, wsDevice, job.fileId, job.newValue);

                if (rm != null) {
                    if (rm.succeed != null) {
                        result = rm.succeed;
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processJobRenameFile", ex);
        }

        return result;
    }

    private boolean processJobFormValues(mbClientJob job) {
        boolean result = false;
        mbMobileDevice wsDevice;
        mbResultMessage rm;
        File file;

        try {
            if (job != null) {
                if (job.formValues != null) {
                    // The job's document and form ids fill in only what the loaded values lack, so
                    // ids inside the value file take precedence.
                    if (!mbUtilis.hasContent(job.formValues.nodeId)) {
                        job.formValues.nodeId = job.docId;
                    }

                    if (!mbUtilis.hasContent(job.formValues.formId)) {
                        job.formValues.formId = job.formId;
                    }

                    wsDevice = mbApi.getMobileDeviceInformation();
                    rm = soapSendFormValues(job.userTokenId, wsDevice, job.formValues);

                    if (rm != null) {
                        if (rm.succeed != null) {
                            result = rm.succeed;

                            if (result) {
                                // After a successful send, the job's secondFile is deleted too,
                                // when it is set and present.
                                if (mbUtilis.hasContent(job.secondFile)) {
                                    file = new File(job.secondFile);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processJobFormValues", ex);
        }

        return result;
    }

    public void sendFormData(final String userToken, final File file) {
        Thread thread;
        Runnable job;

        try {
            job = new Runnable() {
                @Override
                public void run() {
                    mbFormValueList formValues;
                    mbMobileDevice wsDevice;
                    mbResultMessage rm;

                    try {
                        if (file != null) {
                            if (mbUtilis.hasContent(userToken)) {
                                if (file.exists()) {
                                    formValues = mbFormValueList.loadFromFile(file);
                                    if (formValues != null) {
                                        // Runs on its own minimum-priority thread, not marked
                                        // daemon. The default address is used only when no address
                                        // is set, so a set application address stays in use.
                                        if (!mbUtilis.hasContent(getWebserviceUrl())) {
                                            setWebserviceUrl(DEFAULT_WEBSERVICE_URI);
                                        }

                                        wsDevice = mbApi.getMobileDeviceInformation();
                                        rm = soapSendFormValues(userToken, wsDevice, formValues);

                                        if (rm != null) {
                                            if (rm.hasSucceed()) {
                                                mbApi.logMessage("SendFormData", "File: " + file.getName());

                                                // The file is deleted only after success, so a
                                                // failed send leaves it for another try.
                                                file.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        mbApi.logException(getClassName() + "sendFormData", ex);
                    }
                }
            };

            thread = new Thread(job);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "sendFormData", ex);
        }
    }

    public void loadIcons(final mbStringList icons, final File dir) {
        Thread thread;
        Runnable job;

        try {
            job = new Runnable() {
                @Override
                public void run() {
                    String baseIcon;
                    File localDir;
                    File file;
                    String iconName;
                    String fileAddress;
                    int refresh = 0;

                    try {
                        // Does nothing without a connection. Names that resolve outside dir and
                        // files already present are skipped.
                        if (mbApi.getConnectionState() != mbApi.ConnectionState.NONE) {
                            if (icons != null && dir != null) {
                                baseIcon = getIconUrl();

                                localDir = dir;
                                mbUtilis.createDirectoryIfNotExists(localDir);

                                for (int i = 0; i < icons.size(); i++) {
                                    iconName = icons.get(i);
                                    fileAddress = baseIcon + iconName;
                                    file = new File(localDir.getAbsolutePath() + "/" + iconName);
                                    if (isInsideDirectory(localDir, file) && !file.exists()) {
                                        if (wget(file, fileAddress)) {
                                            refresh = refresh + 1;
                                        }
                                    }
                                }

                                // REFRESH_MENU goes to the UI only when at least one icon was
                                // downloaded.
                                if (refresh > 0) {
                                    sendMessage(ExChangeState.REFRESH_MENU, "Refresh Menu");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        mbApi.logException(getClassName() + "loadIcons", ex);
                    }
                }
            };

            thread = new Thread(job);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "loadIcons", ex);
        }
    }

    private boolean writeUserBackendConfiguration(mbAccount acc) {
        boolean result = false;
        mbStringList sl;
        File bc;

        try {
            if (acc != null) {
                // Writes the account's backend configuration text as a single-entry string list to
                // its configuration file. An empty text writes nothing and returns false.
                if (mbUtilis.hasContent(acc.userBackendConfiguration)) {
                    sl = new mbStringList();
                    sl.add(acc.userBackendConfiguration);

                    bc = acc.getBackendConfiguration();
                    if (bc != null) {
                        result = sl.saveToFile(bc.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "writeUserBackendConfiguration", ex);
        }

        return result;
    }

    public synchronized boolean isRunning() {
        return run;
    }

    public synchronized void stop() {
        try {
            // run is cleared right away, before the interrupted worker has ended.
            thread.interrupt();
            run = false;
            stopClient = true;
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "stop", ex);
        }
    }

    /**
     * Chooses the flow run performs: COMPLETE leads to completeSynchronisation,
     * PASSWORD_VERIFICATION to passwordVerification.
     */
    public enum ExChangeCallState {
        COMPLETE,
        PASSWORD_VERIFICATION
    }

    /**
     * States posted to the UI through sendMessage. SYNC_DATA carries progress text; the others
     * mark steps or outcomes.
     */
    public enum ExChangeState {
        IDLE,
        ACTIVATION,
        ACTIVATION_FAILED,
        PASSWORD_ERROR,
        PASSWORD_ACCEPT,
        PASSWORD_DENIED,
        SYNC_FAILED,
        SYNC_START,
        SYNC_DATA,
        SYNC_FINISHED,
        REFRESH_MENU,
        REFRESH_FORM,
        NO_INTERNET_CONNECTION,
        SYNC_NODE_STARTED,
        SYNC_NODE_FINSIHED
    }

    public static class EventHandler extends Handler {
        /**
         * A weak reference, so a queued handler does not keep the client alive.
         */
        private final WeakReference<mbExchangeClient> clients;

        public EventHandler(mbExchangeClient client) {
            clients = new WeakReference<mbExchangeClient>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg != null) {
                    if (msg.obj != null) {
                        mbExchangeClient ec = clients.get();
                    }
                }
            } catch (Exception ex) {
                mbApi.logException("EventHandler.handleMessage", ex);
            }
        }
    }
}
