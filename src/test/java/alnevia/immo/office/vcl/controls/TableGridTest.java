/*
 * Checks how the room table grid renders in a German locale: four rows (header, three rooms, sum),
 * comma decimals, one highlighted row, and re-sorting when the first header cell is tapped. The
 * default locale is set before the form opens and is restored in finally, so later tests keep
 * theirs. text reads a row as its cell texts joined with pipes. color reads the first colour of
 * the first state drawable of the row's background.
 */
package alnevia.immo.office.vcl.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.forms.mbMainActivity;

public class TableGridTest extends AppTestBase {

    @Test
    public void gridSumsHighlightsAndSortsOnHeaderTap() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            mbMainActivity form = openDocument(login(), DOC);
            List<mbTableGridRow> rows = views(form.getWindow().getDecorView(), mbTableGridRow.class, v -> true);
            assertEquals(4, rows.size());
            // Each cell is followed by '|'. The sum row's empty first and last cells therefore
            // give "" + "|" + "33,5" + "|" + "" + "|".
            assertEquals("Raum|Fläche|Zustand|", text(rows.get(0)));
            assertEquals("Wohnzimmer|24,5|gut|", text(rows.get(1)));
            assertEquals("|33,5||", text(rows.get(3)));
            // The highlight is on the third row (Küche); after sorting it sits at index 1 and
            // keeps the colour, so the colour follows the row's data and not its position.
            assertEquals(0xFFF4C7C3, color(rows.get(2)));
            assertNotEquals(0xFFF4C7C3, color(rows.get(1)));

            // Tapping the first header cell sorts by room name, which puts Küche before
            // Wohnzimmer. The rows are queried again, since they are rebuilt.
            rows.get(0).getChildAt(0).performClick();
            rows = views(form.getWindow().getDecorView(), mbTableGridRow.class, v -> true);
            assertEquals("Küche|9|mangelhaft|", text(rows.get(1)));
            assertEquals("Wohnzimmer|24,5|gut|", text(rows.get(2)));
            assertEquals(0xFFF4C7C3, color(rows.get(1)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    static int color(View row) {
        // The background must be a StateListDrawable whose state 0 is a GradientDrawable;
        // getColors returns null when no gradient colours are set, and this reads as 0.
        int[] colors = ((GradientDrawable) ((StateListDrawable) row.getBackground()).getStateDrawable(0)).getColors();
        return colors == null ? 0 : colors[0];
    }

    static String text(ViewGroup row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(((TextView) row.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }
}
