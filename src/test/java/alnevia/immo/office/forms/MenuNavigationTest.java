/*
 * Walks the main menu tree under Robolectric: opening folders, returning home through the drawer,
 * searching below a node, and keeping favourites and recently opened documents. The names helper
 * joins row captions with a trailing "|". The expected strings therefore show the exact rows and
 * their order. Each opened row or menu entry starts a new mbMainActivity, taken with startNext.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;

public class MenuNavigationTest extends AppTestBase {

    @Test
    public void browseFolderHomeAndDrawer() {
        mbMainActivity main = login();
        // The root level shows three entries. Row 0 is the folder opened below, and row 1 is the
        // folder searched in the second test.
        assertEquals("Wohnungsabnahmen|Mängelmeldungen|Neue Mängelmeldung|", names(main));

        mbMainActivity folder = openRow(main, 0);
        // A child screen gets the opened node through the "node" extra. The root screen has none,
        // as checked after going home.
        assertEquals(FOLDER, folder.getIntent().getStringExtra("node"));
        assertEquals("Musterstr. 5, WE 3|Musterstr. 5, WE 4|", names(folder));
        assertEquals("Wohnungsabnahmen", ((TextView) folder.findViewById(R.id.topic)).getText().toString());

        ListView drawer = folder.findViewById(R.id.left_drawer);
        // Drawer position 0 is a header that shows the user name, so the Home entry sits at
        // position 1.
        TextView header = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.item_text);
        assertEquals(USER, header.getText().toString());
        int home = 1;
        assertEquals(folder.getString(R.string.app_home), drawer.getAdapter().getView(home, null, drawer)
                .<TextView>findViewById(R.id.item_text).getText().toString());
        // Home goes back through the login activity, which then starts a fresh root screen without
        // a "node" extra.
        drawer.performItemClick(null, home, home);
        mbLoginActivity root = startNext(folder);
        mbMainActivity again = startNext(root);
        assertTrue(!again.getIntent().hasExtra("node"));
        assertEquals("Wohnungsabnahmen|Mängelmeldungen|Neue Mängelmeldung|", names(again));
    }

    /**
     * Sets the query and presses the search button. Callers first open the search panel through
     * the menu.
     */
    static void search(mbMainActivity main, String text) {
        ((EditText) main.findViewById(R.id.searchEdit)).setText(text);
        main.findViewById(R.id.searchButton).performClick();
    }

    @Test
    public void searchFindsLeafItemsBelowTheCurrentNode() {
        mbMainActivity main = login();
        mbMainActivity folder = openRow(main, 1);
        shadowOf(folder).clickMenuItem(R.id.menuItemSearch);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.searchPanel).getVisibility());
        // Searching inside folder 1 finds nothing for "abnahme", though the same word finds two
        // documents from the root below. Results are limited to items below the current node.
        search(folder, "abnahme");
        assertEquals("", names(folder));
        // Upper-case "LINDENWEG" still finds "Lindenweg 2", so the match ignores case.
        search(folder, "LINDENWEG");
        assertEquals("Lindenweg 2|", names(folder));
        // The topic line shows the query in place of the folder name.
        assertEquals("Suche nach 'LINDENWEG'", ((TextView) folder.findViewById(R.id.topic)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menuItemSearch);
        search(main, "abnahme");
        assertEquals("Musterstr. 5, WE 3|Musterstr. 5, WE 4|", names(main));
        // A one-letter query from the root gives the same two documents as "abnahme".
        search(main, "l");
        assertEquals("Musterstr. 5, WE 3|Musterstr. 5, WE 4|", names(main));
    }

    @Test
    public void favouritesSurviveARestartAndLastOpenedListsRecentDocuments() throws Exception {
        // The app's singleton outlives earlier tests in this JVM, as it outlives a logged-in restart.
        AppManager.getInstance().lastOpenedNodes.clear();
        mbMainActivity main = login();
        // Row 1 (WE 4) is opened first, then row 0 (WE 3). The last-opened list then shows "WE
        // 3|WE 4", the most recent first.
        openDocumentAt(main, 0, 1);
        openDocumentAt(main, 0, 0);
        clickMenuItem(main, R.string.app_last_nodes);
        mbMainActivity last = startNext(main);
        assertEquals("Musterstr. 5, WE 3|Musterstr. 5, WE 4|", names(last));

        ListView list = last.findViewById(R.id.listView);
        // Tapping the star of row 1 (WE 4) writes that document's id, and only that id, to
        // favorites.txt in the user folder.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imagefavorit).performClick();
        assertEquals("c0000000-0000-4000-8000-000000000002",
                Files.readString(new File(userDir(), "favorites.txt").toPath()).trim());

        // Re-initialising the application stands for a restart. The favourites screen then has to
        // rebuild its list from favorites.txt.
        mbApp.initApplication();
        mbMainActivity restarted = startNext(startApp());
        shadowOf(restarted).clickMenuItem(R.id.menuItemFavorites);
        mbMainActivity favourites = startNext(restarted);
        assertEquals("Musterstr. 5, WE 4|", names(favourites));
        ListView favouriteList = favourites.findViewById(R.id.listView);
        favouriteList.getAdapter().getView(0, null, favouriteList).findViewById(R.id.imagefavorit).performClick();
        // Tapping the star again removes the id, leaving the file empty after trimming.
        assertEquals("", Files.readString(new File(userDir(), "favorites.txt").toPath()).trim());
    }
}
