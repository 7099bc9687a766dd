/*
 * Drives a push message from end to end. First, login must have registered the app's push token in
 * the service's users.xml. A RECEIVE broadcast then starts GcmIntentService, which the test runs
 * by hand through Robolectric and checks by three effects: the auto-sync marker file, the
 * notifications.xml history and the posted notification. Finally the notification's content intent
 * opens the main screen on a connected Wi-Fi network. The test then waits until a new
 * GetMenuSyncObjects request has run and the marker is gone.
 */
package alnevia.immo.office.pns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.firebase.messaging.FirebaseMessaging;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.forms.mbActivity;
import alnevia.immo.office.forms.mbMainActivity;

public class PushTest extends AppTestBase {

    /** A data message reaches GcmIntentService through the receiver, is stored and shown, and the next main screen syncs. */
    @Test
    public void pushMessageIsStoredShownAndTriggersSync() throws Exception {
        login();
        String users = Files.readString(new File(service.stateDir(), "users.xml").toPath());
        // The token is read from the same FirebaseMessaging instance the app uses, so the
        // registration sent at login must carry exactly this value.
        assertTrue(users, users.contains("push=\"" + FirebaseMessaging.getInstance().getToken().getResult() + "\""));
        File autoSync = mbApp.user.getAutoSyncFile();
        // Deleting the marker first means that its existence later shows that handling the push
        // created it.
        autoSync.delete();

        Context context = mbApp.getContext();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("usermessage", "Neuer Vorgang Lindenweg").putExtra("command", "Sync").putExtra("param", "p1"));
        // The condition is already true, so this call only gives the queued broadcast a turn to be
        // delivered before the started service is read.
        waitFor(() -> true);
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started service but does not run it; building it and calling
        // handleIntent runs its work on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        assertTrue(autoSync.exists());
        String history = Files.readString(new File(userDir(), "notifications.xml").toPath());
        assertTrue(history, history.contains("Neuer Vorgang Lindenweg") && history.contains("p1"));
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(mbActivity.appNotificationID);
        assertEquals("Neuer Vorgang Lindenweg", shown.extras.getString(Notification.EXTRA_TEXT));

        // On Wi-Fi: the app syncs by itself on no 2G link, Robolectric's default.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The request count is taken before the screen opens, so the wait below sees only requests
        // made after it.
        int syncs = requests("GetMenuSyncObjects");
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        mbMainActivity main = Robolectric.buildActivity(mbMainActivity.class, open).setup().get();
        // Waiting also for the client to stop means the sync has finished, and only then is the
        // marker expected to be removed.
        waitFor(() -> requests("GetMenuSyncObjects") > syncs && !mbApp.client.isRunning());
        assertFalse(autoSync.exists());
    }
}
