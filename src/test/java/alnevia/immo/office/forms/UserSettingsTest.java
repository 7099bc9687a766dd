package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbNavigationDrawerItem;

public class UserSettingsTest extends AppTestBase {

    @Before
    @After
    public void clearChangeFlags() {
        Preferences.userRoot().remove("notificationSettingsChanged");
        Preferences.userRoot().remove("userboxSettingsChanged");
    }

    @Test
    public void notificationToggleIsSavedAndSentBySetConfig() throws Exception {
        mbMainActivity main = login();
        clickDrawer(main, mbMainActivity.NV_PRESSED_CHANGE_NOTIFICATION_USER_SETTINGS);
        View dialog = dialogView(main, "changeNotificationUserSettingsDialog");
        toggleRow(dialog, R.id.settingsListRecyclerView, "Geänderte Vorgänge");
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(read(mbApp.user.getBackendConfiguration()).matches("(?s).*DocumentChanged.*?<activated>true</activated>.*"));

        clickDrawer(main, mbMainActivity.NV_PRESSED_SYNC);
        waitFor(() -> !mbApp.client.isRunning());
        assertTrue(storedConfig().matches("(?s).*DocumentChanged.*?<activated>true</activated>.*"));
    }

    @Test
    public void userboxToggleIsSavedAndSentOnceBySetConfig() throws Exception {
        mbMainActivity main = login();
        Menu menu = new PopupMenu(main, main.findViewById(R.id.listView)).getMenu();
        main.getMenuInflater().inflate(R.menu.form_main_menu, menu);
        main.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menuItemUserBoxSettings));
        main.onOptionsItemSelected(menu.findItem(R.id.menuItemUserBoxSettings));
        View dialog = dialogView(main, "changeUserboxUserSettingsDialog");
        toggleRow(dialog, R.id.userboxListRecyclerView, "Vermietung");
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(read(mbApp.user.getBackendConfiguration()).matches("(?s).*q2\">\\s*<mobile>true</mobile>.*"));

        clickDrawer(main, mbMainActivity.NV_PRESSED_SYNC);
        waitFor(() -> !mbApp.client.isRunning());
        assertTrue(storedConfig().matches("(?s).*q2\">\\s*<mobile>true</mobile>.*"));
        // A later sync sends nothing again: the change was delivered.
        clickDrawer(main, mbMainActivity.NV_PRESSED_SYNC);
        waitFor(() -> !mbApp.client.isRunning());
        assertEquals(1, read(new File(service.stateDir(), "requests.log")).split("\tSetConfig\t", -1).length - 1);
    }

    private static void clickDrawer(mbMainActivity main, int clickId) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((mbNavigationDrawerItem) drawer.getAdapter().getItem(i)).clickId == clickId) {
                drawer.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + clickId);
    }

    private static View dialogView(mbMainActivity main, String tag) {
        waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Taps the toggle of the row with the given title. */
    private static void toggleRow(View dialog, int listId, String title) {
        RecyclerView list = dialog.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString()) && row.findViewById(R.id.onOffButton) != null) {
                row.findViewById(R.id.onOffButton).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String storedConfig() throws Exception {
        return read(new File(service.stateDir(), "configs/" + mbApp.user.account.userToken + ".xml"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
