/*
 * Application subclass that builds the process-wide state at start-up and exposes it through
 * static fields and getters: context, log list, exchange client, user, accounts and form cache.
 * onCreate stores the context first because listDatabases, listFiles and the version lookup read
 * it. It then logs start-up details, loads the account list and forces the menu-key flag off. All
 * steps run in one try block, so an exception skips the remaining steps and is only logged. The
 * class also remembers the current activity and hands out forms through the cache; the other
 * getters return fixed strings and flags.
 */
package alnevia.immo.office;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.ViewConfiguration;

import java.io.File;
import java.lang.reflect.Field;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbAccountList;
import alnevia.immo.office.objects.mbLogList;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.controls.mbBitmapList;
import alnevia.immo.office.vcl.mbForm;
import alnevia.immo.office.vcl.mbFormCache;

public class mbApp extends Application{

    public static mbAccountList accounts;
    public static mbUserDataObject user;
    public static mbBitmapList icons;
    public static mbExchangeClient client;
    public static mbLogList log;
    public static mbFormCache formCache;
    /**
     * Set in onCreate. Every static helper that needs a Context reads it from here, and getContext
     * returns null before that.
     */
    private static Context context;
    /**
     * Holds whichever activity last called setCurrentActivity; null until then.
     */
    private static Activity currentActivity = null;

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            mbApp.context = getApplicationContext();
            mbApp.log = new mbLogList();
            mbApp.client = new mbExchangeClient();
            mbApi.logMessage("mbApp.OnCreate", "Version: " + getApplicationVersion() + "\nDevice: " + mbApi.getDeviceName());

            listDatabases();
            listFiles();

            initApplication();

            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection sets the private flag behind ViewConfiguration.hasPermanentMenuKey() to
            // false, so a device with a hardware menu key reports none. If the field is absent,
            // getDeclaredField throws and listApplicationInfos below is skipped.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
            listApplicationInfos();
        } catch (Exception e) {
            mbApi.logException("mbApp.onCreate", e);
        }
    }

    public static Context getContext() {
        return mbApp.context;
    }

    public Integer getApplicationPID() {

        // Stays -1 if the process id cannot be read.
        Integer pid = -1;
        try {
            pid = android.os.Process.myPid();
        } catch (Exception e) {
            mbApi.logException("mbApp.getApplicationPID", e);
        }

        return pid;
    }

    public static int getActionBarColor() {
        return mbUtilis.htmlColorToInteger("#0E3545");
    }

    public static Activity getActiveView() {
        Activity result = null;
        try {
            result = mbApp.currentActivity;
        } catch (Exception e) {
            mbApi.logException("mbApp.getActiveView", e);
        }
        return result;
    }

    public static void setCurrentActivity(Activity activity) {
        try {
            mbApp.currentActivity = activity;
        } catch (Exception e) {
            mbApi.logException("mbApp.setCurrentActivity", e);
        }
    }

    public void listApplicationInfos() {
        try {
            ApplicationInfo appInfo = this.getApplicationInfo();
            String message = "Process-Name: " + appInfo.processName + "\n";
            message += "Process-PID: " + getApplicationPID() + "\n";
            message += "Process-UID: " + appInfo.uid + "\n";
            message += "Data-Dir: " + appInfo.dataDir + "\n";
            mbApi.logMessage("mbApp.listApplicationInfos", message);
        } catch (Exception e) {
            mbApi.logException("mbApp.listApplicationInfos", e);
        }
    }

    /**
     * Logs every database name the context knows, one per line, with the count in the log group
     * label. Any failure, including a missing context, is only logged.
     */
    public static void listDatabases() {
        try {
            StringBuilder databaseListBuilder = new StringBuilder();
            String[] databaseArray = context.databaseList();
            if(databaseArray != null && databaseArray.length > -1) {
                for(int i=0; i<databaseArray.length; i++) {
                    databaseListBuilder.append(databaseArray[i] + "\n");
                }
            }
            mbApi.logMessage("mbApp.listDatabases: " + String.valueOf(databaseArray.length), databaseListBuilder.toString());
        } catch (Exception e) {
            mbApi.logException("mbApp.listDatabases", e);
        }
    }

    /**
     * Same as listDatabases, but for the app's private files.
     */
    public static void listFiles() {
        try {
            StringBuilder fileNameListBuilder = new StringBuilder();
            String[] fileArray = context.fileList();
            if(fileArray != null && fileArray.length > -1) {
                for(int i=0; i<fileArray.length; i++) {
                    fileNameListBuilder.append(fileArray[i] + "\n");
                }
            }
            mbApi.logMessage("mbApp.listFiles: " + String.valueOf(fileArray.length), fileNameListBuilder.toString());
        } catch (Exception e) {
            mbApi.logException("mbApp.listFiles", e);
        }
    }

    /**
     * Each call replaces user, accounts and form cache with new objects and discards what they
     * held. It then fills the accounts from the account file and logs account and display details.
     */
    public static void initApplication() {
        try {
            mbApp.user = new mbUserDataObject();
            mbApp.accounts = new mbAccountList();
            mbApp.formCache = new mbFormCache();

            String filePath = mbApp.accounts.getUserAccountsFile().getAbsolutePath();
            mbApp.accounts.loadFromFile(filePath);
            mbApp.accounts.printAttributes();

            mbApi.getDisplayMetrics().printAttributes();
        } catch (Exception e) {
            mbApi.logException("mbApp.initApplication", e);
        }
    }

    /**
     * Returns an empty string without a context or on failure.
     */
    public static String getApplicationName() {
        String result = "";
        try {
            Context c = mbApp.getContext();
            if(c != null) {
                result = c.getString(R.string.app_name);
            }
        } catch (Exception e) {
            mbApi.logException("mbApp.getApplicationName", e);
        }
        return result;
    }

    /**
     * Falls back to "UNKNOWN" without a context or when the package lookup throws.
     */
    public static String getApplicationVersion() {
        String result = "UNKNOWN";
        try {
            Context c = mbApp.getContext();
            if(c != null) {
                result = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            }
        } catch (Exception e) {
            mbApi.logException("mbApp.getApplicationVersion", e);
        }
        return result;
    }

    /**
     * Creates the cache on first use. Returns null unless the id passes mbUtilis.hasContent and
     * the file exists; otherwise the form comes from formCache.addForm for that file and id.
     */
    public static mbForm getForm(File metabFormFileToLoad, String id) {
        mbForm result = null;

        try {
            if(mbApp.formCache == null) {
                mbApp.formCache = new mbFormCache();
            }
            if(mbApp.formCache != null && mbUtilis.hasContent(id) && metabFormFileToLoad != null && metabFormFileToLoad.exists() == true) {
                mbApp.formCache.getByID(id);
                result = mbApp.formCache.addForm(metabFormFileToLoad, id);
            }
        } catch (Exception e) {
            mbApi.logException("mbApp.getForm", e);
        }

        return result;
    }

    public static String getApplicationReleaseDate() {
        return "23.01.2024";
    }

    /**
     * This flag and isDebugModeEnabled are both fixed to false.
     */
    public static boolean isMaterialDesignEnabled() {
        return false;
    }

    public static boolean isDebugModeEnabled() {
        return false;
    }

    public static String getSearchString() {
        return "SEARCH";
    }

    public static String getHomeString() {
        return "HOME";
    }

    public static String getFavoriteString() {
        return "FAVORITES";
    }

    public static String getDocumentsAtMyLocationString() {
        return "DocumentsAtMyLocation";
    }

    public static String getNewDocumentsString() {
        return "NewDocuments";
    }

    public static String getIconPrefix() {
        return "icon_";
    }
}
