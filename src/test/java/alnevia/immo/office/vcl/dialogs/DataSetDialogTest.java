package alnevia.immo.office.vcl.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import java.time.Duration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbTableRow;

public class DataSetDialogTest extends AppTestBase {

    static final String DOC = "c0000000-0000-4000-8000-000000000001";

    @Test
    public void selectDataSetListsFiltersSortsByDistanceAndFillsForm() throws Exception {
        mbMainActivity main = login();
        assertTrue(new File(userDir(), "objects/mieter.csv").exists());
        mbMainActivity form = openDocument(main, DOC);

        LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);

        findControl(form, "MieterWaehlen").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof mbDialogDataSet);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5310);
        here.setLongitude(13.3850);
        here.setAccuracy(10);
        waitFor(() -> { shadowOf(lm).simulateLocation(here); return list(dialog).getVisibility() == View.VISIBLE; });
        ListView list = list(dialog);
        assertEquals("Eintrag auswählen (nach Entfernung sortiert)", ((TextView) find(dialog.getWindow().getDecorView(), TextView.class)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Hans Muster", name(list, 1));
        assertEquals("Erika Mustermann", name(list, 2));

        EditText search = find(dialog.getWindow().getDecorView(), EditText.class);
        search.setText("Ha ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, list.getVisibility());
        search.setText("beispiel");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Max Beispiel", name(list, 1));

        list.performItemClick(null, 1, 1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            View box = findControl(form, "Mieter");
            return box != null && "Max Beispiel".equals(find(box, TextView.class).getText().toString());
        });
        assertTrue(!dialog.isShowing());
        String values = new String(Files.readAllBytes(new File(userDir(), "form-values/" + DOC + ".xml").toPath()), "UTF-8");
        assertTrue(values, values.contains("Max Beispiel") && values.contains("max.beispiel@mail.example"));
        String revision = new String(Files.readAllBytes(new File(userDir(), "form-value-revisions/" + DOC + ".xml").toPath()), "UTF-8");
        assertTrue(revision, revision.contains("0171 7654321"));
    }

    static String name(ListView list, int row) {
        return ((mbTableRow) list.getAdapter().getItem(row)).cells.get(0).value;
    }

    static ListView list(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        }
        return null;
    }
}
