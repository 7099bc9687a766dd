package alnevia.immo.office.NEW.ui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbTableRow;

/** A phone with room for the table below its toolbar buttons (the default 470dp screen leaves it none). */
@Config(qualifiers = "w360dp-h740dp", shadows = FixedHeaderTableTest.SpinnerSelection.class)
public class FixedHeaderTableTest extends AppTestBase {

    @Test
    public void tablePageFiltersClearsAndKeepsRowDataForTheBuilder() {
        mbMainActivity form = openDocument(login(), DOC3);
        waitForRows(form, 2);
        List<IMOTableRow> rows = views(form.getWindow().getDecorView(), IMOTableRow.class, v -> true);
        assertEquals("Leuchte 2. OG", rows.get(0).tableRowData.cells.get(0).value);
        // mbTableRow finds the table's in-memory data through the builder's fixedTableHeaders
        mbTableRow row = rows.get(0).tableRowData;
        assertEquals(1, row.builder.fixedTableHeaders.size());
        assertSame(rows.get(0).fixedHeaderTable.filterTableData, row.builder.fixedTableHeaders.get(0).filterTableData);

        List<Spinner> spinners = views(form.getWindow().getDecorView(), Spinner.class, s -> s.getVisibility() == View.VISIBLE);
        assertEquals(1, spinners.size());
        Spinner zustand = spinners.get(0);
        assertEquals(3, zustand.getAdapter().getCount());
        zustand.setSelection(2);
        waitForRows(form, 1);
        assertEquals("Kellertür", views(form.getWindow().getDecorView(), IMOTableRow.class, v -> true).get(0).tableRowData.cells.get(0).value);
        // the spinner is told that its column's list now holds only the values left
        assertEquals(zustand.getAdapter().getCount(), zustand.getCount());

        findControl(form, "FilterLoeschen").performClick();
        waitForRows(form, 2);
    }

    @Test
    public void tickedCheckboxCellsReachTheServiceAtTheNextSync() throws Exception {
        mbMainActivity main = login();
        mbMainActivity form = openDocument(main, DOC3);
        waitForRows(form, 2);
        // tick the light's "Erledigt", untick the cellar door's
        List<IMOTableRow> rows = views(form.getWindow().getDecorView(), IMOTableRow.class, v -> true);
        viewOf(rows.get(0), CheckBox.class).performClick();
        viewOf(rows.get(1), CheckBox.class).performClick();
        form.autoSaveFormValues();

        String ticked = "(?s).*Leuchte 2. OG.*type=\"Boolean\"[^<]*>true<.*Kellertür.*>false<.*";
        for (String dir : new String[] {"form-values/", "form-value-revisions/"}) {
            assertTrue(dir, formXml(dir, DOC3).matches(ticked));
        }
        sync(main);
        String log = requestLog();
        assertTrue(log, log.contains("\tSetFormData\t200\ttrue"));
        // the service keeps the table as escaped text
        String stored = read(new File(service.stateDir(), "formvalues/" + DOC3 + ".xml")).replace("&lt;", "<").replace("&gt;", ">");
        assertTrue(stored, stored.matches(ticked));
    }

    /**
     * Robolectric's spinner calls its listener at once with no item view; Android does it at the
     * next layout with the selected item's view, which the table's filter reads.
     */
    @Implements(AbsSpinner.class)
    public static class SpinnerSelection extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            reflector(Real.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Real {
            @Direct
            void setSelection(int position);
        }
    }

    /** Waits until the table shows this many rows; RecyclerView lays out its rows on a frame. */
    static void waitForRows(mbMainActivity form, int count) {
        waitAsTimePasses(100, () -> views(form.getWindow().getDecorView(), IMOTableRow.class, v -> true).size() == count);
    }
}
