/*
 * Checks that the menu icons on the service are copied byte for byte into the user's images
 * folder. It also checks that every row of the root menu list shows an icon.
 */
package alnevia.immo.office.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbMenuItem;

public class IconsTest extends AppTestBase {

    /** The menu icons are fetched into the user's images folder and shown in the menu list. */
    @Test
    public void menuIconsAreFetchedAndShown() throws Exception {
        mbMainActivity main = login();
        for (String icon : new String[] { "folder.png", "new.png" }) {
            assertArrayEquals(icon, Files.readAllBytes(new File(service.stateDir(), "images/" + icon).toPath()),
                    Files.readAllBytes(new File(userDir(), "images/" + icon).toPath()));
        }
        ListView list = main.findViewById(R.id.listView);
        int shown = 0;
        // Every row must have a visible icon with a drawable. The count of 3 matches the three
        // root entries.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            mbMenuItem item = (mbMenuItem) list.getAdapter().getItem(i);
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.imageIcon);
            assertEquals(item.caption, View.VISIBLE, icon.getVisibility());
            assertNotNull(item.caption, icon.getDrawable());
            shown++;
        }
        assertEquals(3, shown);
    }
}
