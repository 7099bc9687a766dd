/*
 * Checks that sending a form records a GPS event and that the event reaches the service. The test
 * opens a named document and puts a fresh GPS fix into the shadow location manager. It then clicks
 * the form's send button and waits for the test service's client-data.log. It looks in that log
 * for the tracking entry, the SendForm event, both coordinates and the document id.
 */
package alnevia.immo.office.objects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.forms.mbMainActivity;

public class TrackingTest extends AppTestBase {

    /** Sending a form with a GPS control records where it was sent, and SetClientData delivers that to the service. */
    @Test
    public void sentFormCreatesGpsEventThatReachesService() throws Exception {
        mbMainActivity form = openDocumentByName(login(), "Wohnungsabnahmen", "Musterstr. 5, WE 3");
        LocationManager locations = (LocationManager) mbApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location here = gpsFix(52.5205, 13.4049, 8);
        // Stamps the fix with the current time, so the event carries the moment of this test run
        // rather than the time gpsFix left in it.
        here.setTime(System.currentTimeMillis());
        // Both shadow settings are made before the click, so the provider is on and holds this fix
        // when the form is sent.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        findText(form, "Abnahme senden").performClick();

        File log = new File(service.stateDir(), "client-data.log");
        // The log is written after the click returns, so the test polls for the file with waitFor
        // instead of reading it at once.
        waitFor(() -> log.exists());
        String events = Files.readString(log.toPath());
        // Each assertion passes the whole log as its message, so a failure shows everything that
        // was recorded.
        assertTrue(events, events.contains("GPSTracking") && events.contains("event=\"SendForm\""));
        assertTrue(events, events.contains("<latitude>52.5205</latitude>") && events.contains("<longitude>13.4049</longitude>"));
        assertTrue(events, events.contains("documentId=\"" + DOC + "\""));
    }
}
