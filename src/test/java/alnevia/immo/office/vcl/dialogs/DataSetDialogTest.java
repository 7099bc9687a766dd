/*
 * Checks the selection dialog opened by the MieterWaehlen button. With a GPS fix, it lists the
 * entries of mieter.csv sorted by distance. A search then filters them, and choosing one fills the
 * form and saves its values and a revision. GPS is enabled and the fine-location permission
 * granted before the click. The simulated location is sent again on every poll until the list
 * becomes visible.
 */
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbTableRow;

public class DataSetDialogTest extends AppTestBase {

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
        Location here = gpsFix(52.5310, 13.3850, 10);
        // Each poll posts the fix once more, so the dialog gets a location whenever it starts
        // listening.
        waitFor(() -> { shadowOf(lm).simulateLocation(here); return list(dialog).getVisibility() == View.VISIBLE; });
        ListView list = list(dialog);
        assertEquals("Eintrag auswählen (nach Entfernung sortiert)", viewOf(dialog.getWindow().getDecorView(), TextView.class).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        // Entries are read from positions 1 and 2: by distance from the fix, Hans Muster comes
        // before Erika Mustermann.
        assertEquals("Hans Muster", name(list, 1));
        assertEquals("Erika Mustermann", name(list, 2));

        EditText search = viewOf(dialog.getWindow().getDecorView(), EditText.class);
        search.setText("Ha ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search "Ha " leaves the list hidden, while the lower-case "beispiel" below matches
        // "Max Beispiel" and shows two rows.
        assertEquals(View.GONE, list.getVisibility());
        search.setText("beispiel");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Max Beispiel", name(list, 1));

        // Position 1 is Max Beispiel, the entry found by the search.
        list.performItemClick(null, 1, 1);
        // The form is filled after the choice, so the test waits while time passes until Mieter
        // shows the name.
        waitAsTimePasses(250, () -> {
            View box = findControl(form, "Mieter");
            return box != null && "Max Beispiel".equals(viewOf(box, TextView.class).getText().toString());
        });
        assertTrue(!dialog.isShowing());
        String values = read(new File(userDir(), "form-values/" + DOC + ".xml"));
        // The e-mail address and, in the revision, the phone number come from the chosen entry,
        // which shows that more fields than Mieter were filled.
        assertTrue(values, values.contains("Max Beispiel") && values.contains("max.beispiel@mail.example"));
        String revision = read(new File(userDir(), "form-value-revisions/" + DOC + ".xml"));
        assertTrue(revision, revision.contains("0171 7654321"));
    }

    static String name(ListView list, int row) {
        // Reads the first cell of the mbTableRow at the given adapter position.
        return ((mbTableRow) list.getAdapter().getItem(row)).cells.get(0).value;
    }

    static ListView list(Dialog dialog) {
        // The dialog's first ListView.
        return viewOf(dialog.getWindow().getDecorView(), ListView.class);
    }
}
