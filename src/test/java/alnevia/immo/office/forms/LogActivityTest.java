/*
 * Checks the log screen against the app-wide log list mbApp.log. The screen first shows one row
 * per entry. Its refresh item, whose id is Menu.NONE and whose title is the sync string, picks up
 * an entry logged after the screen opened. The delete item then empties both the shown list and
 * the log itself.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbLogItem;

public class LogActivityTest extends AppTestBase {

    @Test
    public void logListIsShownRefreshedAndCleared() {
        mbMainActivity main = login();
        // Logging an exception before the screen is built makes sure the list has at least one
        // row.
        mbApi.logException("LogActivityTest", new IllegalStateException("erste Meldung"));
        mbLogActivity logView = Robolectric.buildActivity(mbLogActivity.class, new Intent(main, mbLogActivity.class)).setup().get();
        ListView list = logView.getListView();
        int shown = list.getAdapter().getCount();
        assertEquals(mbApp.log.size(), shown);
        assertTrue(shown > 0);

        mbApi.logException("LogActivityTest", new IllegalStateException("zweite Meldung"));
        // A PopupMenu supplies a plain Menu, so the test can fill it through onCreateOptionsMenu
        // without an action bar.
        Menu menu = new PopupMenu(logView, list).getMenu();
        logView.onCreateOptionsMenu(menu);
        assertEquals(logView.getString(R.string.app_sync), menu.findItem(Menu.NONE).getTitle().toString());
        // Running the refresh item reloads the list, and the entry logged after opening shows up
        // at index shown, the end of the list.
        menu.performIdentifierAction(Menu.NONE, 0);
        assertEquals(shown + 1, list.getAdapter().getCount());
        assertEquals("LogActivityTest", ((mbLogItem) list.getAdapter().getItem(shown)).group);

        logView.onOptionsItemSelected(menu.findItem(R.id.menuItemLogDelete));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, mbApp.log.size());
    }
}
