/*
 * Checks that a value another client sends through SetFormData reaches the app's local form values
 * on the next sync. It also checks that the last-sync label shows today's date. The soap helper
 * posts a raw SOAP 1.2 request straight to the service URL, outside the app's own client.
 */
package alnevia.immo.office.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.forms.mbMainActivity;

public class SyncTest extends AppTestBase {

    /** A value another device sent to the service arrives with the sync button; the last-sync time is shown. */
    @Test
    public void syncButtonBringsChangedDocumentAndShowsLastSync() throws Exception {
        mbMainActivity main = login();
        // The update uses a different device Uuid, so it counts as another device's change to one
        // form control of DOC.
        String answer = soap("SetFormData", "<userTokenId>" + mbApp.user.account.userToken + "</userTokenId>"
                + "<device><Uuid>other-device</Uuid></device><formData><NodeID>" + DOC + "</NodeID>"
                + "<FormDesignID>f0000000-0000-4000-8000-000000000001</FormDesignID><SyncAction>Update</SyncAction>"
                + "<FormDataItems><UploadFormDataItems><FormControlID>d1000000-0000-4000-8000-000000000004</FormControlID>"
                + "<Value>Max Neumieter</Value><DataType>String</DataType></UploadFormDataItems></FormDataItems></formData>");
        assertTrue(answer, answer.contains("<Result>true</Result>"));

        clickMenuItem(main, R.string.app_sync);
        waitFor(() -> !mbApp.client.isRunning());

        String values = read(new File(userDir(), "form-values/" + DOC + ".xml"));
        assertTrue(values, values.contains("Max Neumieter"));
        String label = ((TextView) main.findViewById(R.id.lastSyncDate)).getText().toString();
        // "Letzter Sync: " has 14 characters and "dd.MM.yyyy" has 10, so the first 24 characters
        // hold the date and the time after it is ignored.
        assertEquals("Letzter Sync: " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()), label.substring(0, 24));
    }

    /** Calls the service's operation as another client would. */
    static String soap(String op, String body) throws Exception {
        // The operation goes both into the "?op=" query and into the body element's name.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("immo.webservice.url") + "?op=" + op).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><" + op
                    + " xmlns=\"http://ws.listing-service.example/\">" + body + "</" + op + "></soap12:Body></soap12:Envelope>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // For an HTTP error status, getInputStream throws IOException, so the test fails instead
        // of reading an error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
