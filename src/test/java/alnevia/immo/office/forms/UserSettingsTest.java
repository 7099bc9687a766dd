/*
 * Checks that toggles in the notification and userbox settings dialogs are saved to the user's
 * backend configuration at once and sent to the service by the next sync. The userbox test also
 * checks that only one SetConfig request is sent across two syncs. Dialogs are opened through the
 * drawer or the options menu and found by fragment tag. Rows are found by title after a forced
 * layout of the RecyclerView. The "changed" flags live in Java user Preferences, which persist
 * outside the test JVM, so they are cleared around every test.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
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
        // Runs both before and after each test, so a flag left by an earlier run or test cannot
        // trigger an extra SetConfig.
        Preferences.userRoot().remove("notificationSettingsChanged");
        Preferences.userRoot().remove("userboxSettingsChanged");
    }

    @Test
    public void notificationToggleIsSavedAndSentBySetConfig() throws Exception {
        mbMainActivity main = login();
        clickDrawer(main, mbMainActivity.NV_PRESSED_CHANGE_NOTIFICATION_USER_SETTINGS);
        toggleSaveAndSync(main, "changeNotificationUserSettingsDialog", R.id.settingsListRecyclerView, "Geänderte Vorgänge",
                "(?s).*DocumentChanged.*?<activated>true</activated>.*");
    }

    @Test
    public void userboxToggleIsSavedAndSentOnceBySetConfig() throws Exception {
        mbMainActivity main = login();
        // A PopupMenu supplies an empty Menu. After it is inflated and prepared, the main
        // activity's own visibility logic decides whether the userbox entry exists.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.listView)).getMenu();
        main.getMenuInflater().inflate(R.menu.form_main_menu, menu);
        main.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menuItemUserBoxSettings));
        main.onOptionsItemSelected(menu.findItem(R.id.menuItemUserBoxSettings));
        // "(?s)" lets ".*" cross line breaks. The pattern needs an element ending in q2"> and
        // then, after optional whitespace, <mobile>true</mobile>.
        toggleSaveAndSync(main, "changeUserboxUserSettingsDialog", R.id.userboxListRecyclerView, "Vermietung",
                "(?s).*q2\">\\s*<mobile>true</mobile>.*");
        // A later sync sends nothing again: the change was delivered.
        clickDrawer(main, mbMainActivity.NV_PRESSED_SYNC);
        waitFor(() -> !mbApp.client.isRunning());
        // Two syncs ran, but the service logged one SetConfig, so the delivered change was not
        // sent again.
        assertEquals(1, requests("SetConfig"));
    }

    /**
     * Toggles the row of the settings dialog shown under the tag and closes the dialog: the user's
     * backend configuration holds the change at once, the service's copy after the next sync.
     */
    private void toggleSaveAndSync(mbMainActivity main, String tag, int listId, String title, String changed) {
        View dialog = dialogFragment(main, tag).getView();
        toggleRow(dialog, listId, title);
        // Closing with the cancel button is what saves the toggle here. The local backend
        // configuration is checked right after.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(read(mbApp.user.getBackendConfiguration()).matches(changed));

        clickDrawer(main, mbMainActivity.NV_PRESSED_SYNC);
        // The service's copy is checked only after the sync client stops running.
        waitFor(() -> !mbApp.client.isRunning());
        assertTrue(storedConfig().matches(changed));
    }

    /**
     * Finds the drawer entry by its clickId rather than its position. It fails with AssertionError
     * when no entry has that id.
     */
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

    /** Taps the toggle of the row with the given title. */
    private static void toggleRow(View dialog, int listId, String title) {
        RecyclerView list = dialog.findViewById(listId);
        // A RecyclerView only creates row views after measure and layout. An exact 800 × 2000 area
        // is used, so rows that do not fit in 2000 px would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.title);
            // A row counts only if it has both the matching title and an on/off button. A header
            // with the same text is skipped.
            if (text != null && title.equals(text.getText().toString()) && row.findViewById(R.id.onOffButton) != null) {
                row.findViewById(R.id.onOffButton).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The service keeps a user's config under configs/<token>.xml in its state directory.
     */
    private String storedConfig() {
        return read(new File(service.stateDir(), "configs/" + mbApp.user.account.userToken + ".xml"));
    }
}
