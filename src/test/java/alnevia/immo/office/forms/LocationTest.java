/*
 * Checks that the documents-at-my-location menu entry turns a GPS fix into a list of documents
 * ordered by distance. The test enables the GPS provider and clicks the menu item. It then
 * simulates a fix, and the list screen started afterwards must hold three menu items, compared by
 * their node ids, nearest first.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.objects.mbMenuItem;

public class LocationTest extends AppTestBase {

    @Test
    public void documentsAtMyLocationAreListedNearestFirst() {
        mbMainActivity main = login();
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the menu click because the fix below is simulated on that
        // provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).clickMenuItem(R.id.menuItemDocumentsAtMyLocation);
        // Standing at WE 4: it comes first, then WE 3 next door, then Lindenweg 2.
        Location here = gpsFix(52.5202, 13.4054, 10);
        shadowOf(locationManager).simulateLocation(here);
        waitFor(() -> true);

        // The list screen is taken only after the fix is delivered, since its order depends on
        // where the fix places the user.
        mbMainActivity list = startNext(main);
        ListAdapter items = ((ListView) list.findViewById(R.id.listView)).getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("c0000000-0000-4000-8000-000000000002", ((mbMenuItem) items.getItem(0)).node);
        assertEquals("c0000000-0000-4000-8000-000000000001", ((mbMenuItem) items.getItem(1)).node);
        assertEquals("c0000000-0000-4000-8000-000000000003", ((mbMenuItem) items.getItem(2)).node);
    }
}
