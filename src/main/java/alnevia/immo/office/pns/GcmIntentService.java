/*
 * Handles one push message per intent on the IntentService worker thread. It reads the
 * "usermessage", "command" and "param" extras. For a non-empty user message it writes an empty
 * string list to the user's auto-sync file, appends the message to notifications.xml in the user's
 * directory and shows an app notification. A command is only logged. Exceptions are logged instead
 * of thrown, and the finally block reports completion to GcmBroadcastReceiver for every non-null
 * intent.
 */
package alnevia.immo.office.pns;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbPushNotification;
import alnevia.immo.office.objects.mbPushNotificationList;
import alnevia.immo.office.objects.mbStringList;

public class GcmIntentService extends IntentService {

    public NotificationCompat.Builder builder;

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            mbApi.logMessage("GcmIntentService.onHandleIntent", "Push-Notification received...");

            if(intent != null) {

                Bundle extras = intent.getExtras();
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                // The message type separates ordinary data messages from other GCM types; only
                // MESSAGE_TYPE_MESSAGE with a non-empty extras bundle is processed below.
                String messageType = gcm.getMessageType(intent);


                if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    String usermessage = extras.getString("usermessage");
                    String command = extras.getString("command");
                    String param = extras.getString("param");

                    // Without a user message nothing is stored or shown, but a command in the same
                    // push is still logged further down.
                    if(mbUtilis.hasContent(usermessage)) {

                        // History is written only for a logged-in user whose directory is known;
                        // the notification below is shown even when there is no user.
                        if(mbApp.user != null) {

                            File autoSyncFile;
                            mbStringList dirExcepList;
                            File userNofifyFile;
                            mbPushNotificationList pushNotifications;
                            File dirUser = mbApp.user.getDirectoryUser();

                            if(dirUser != null) {

                                // A freshly created, empty list is saved to the auto-sync file for
                                // every message with text, before the directory's existence is
                                // checked. A null auto-sync file throws here, which skips both the
                                // history update and the notification.
                                autoSyncFile = mbApp.user.getAutoSyncFile();
                                dirExcepList = new mbStringList();
                                dirExcepList.saveToFile(autoSyncFile.getAbsolutePath());

                                if(dirUser.exists()) {

                                    //PUSH-History-File-Update...
                                    dirExcepList = new mbStringList();
                                    dirExcepList.add(usermessage);
                                    // The history file sits directly inside the user's directory.
                                    userNofifyFile = new File(dirUser.getAbsoluteFile() + "/notifications.xml");
                                    pushNotifications = new mbPushNotificationList();
                                    // Existing entries are loaded first, so the new notification
                                    // is added to those already stored before the list is saved
                                    // back.
                                    pushNotifications.loadFromFile(userNofifyFile);
                                    mbPushNotification notify = new mbPushNotification();
                                    notify.message = usermessage;
                                    // The date is the time the device handled the push, not a time
                                    // sent with it.
                                    notify.date = new Date();
                                    notify.param = param;
                                    notify.command = command;
                                    pushNotifications.addNotification(notify);
                                    pushNotifications.saveToFile(userNofifyFile);
                                }
                            }
                        }

                        // Shown for every non-empty message with a fixed title, whether or not the
                        // history was written.
                        mbApi.showAppNotification("immo-office", usermessage);
                    }

                    if(mbUtilis.hasContent(command)) {

                        mbApi.logMessage("Push-Command:", command);
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException("GcmIntentService.onHandleIntent", ex);
        } finally {

            // Runs in finally, so completion is reported whether handling succeeded or threw; a
            // null intent has nothing to complete.
            if(intent != null) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }


    /**
     * Only logs the text under the "SendNotification" tag; a failure while logging is itself
     * logged and swallowed.
     */
    public void showAppNotification(final String text) {

        try {

            mbApi.logMessage("SendNotification", text);

        } catch (Exception ex) {

            mbApi.logException("GcmIntentService.showAppNotification", ex);
        }
    }
}
