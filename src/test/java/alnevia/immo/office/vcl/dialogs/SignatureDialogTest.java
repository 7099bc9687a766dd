/*
 * Checks signature capture. A tap on the form's paint box opens a signature dialog, and strokes
 * drawn on its pad give the pad content. Accepting closes the dialog and hands the pad's bitmap
 * itself to the form's field. The sync that follows must store the drawing as a Base64 PNG right
 * after the field's id in form-values and deliver it to the service. The touch helper stamps each
 * event with the current uptime and recycles it after dispatch.
 */
package alnevia.immo.office.vcl.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.vcl.controls.mbPaintbox;

/** Native graphics paint the strokes, so the stored signature holds the drawing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureDialogTest extends AppTestBase {

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0; the event goes back to
        // the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawnAndConfirmedSignatureIsStoredInTheFormValues() throws Exception {
        mbMainActivity doc = openNodes(login(), FOLDER, DOC);
        View field = control(doc, "UnterschriftMieter");
        // A down and an up at the same point act as a tap on the field.
        touch(field, MotionEvent.ACTION_DOWN, 10, 10);
        touch(field, MotionEvent.ACTION_UP, 10, 10);

        mbDialogSignature dialog = (mbDialogSignature) ShadowDialog.getLatestDialog();
        mbPaintbox pad = views(dialog.parentView, mbPaintbox.class, v -> true).get(0);
        assertFalse(pad.hasContent());
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        // Ten moves step from (40, 25) to (220, 70), which is where the UP event lifts the pen.
        for (int i = 1; i <= 10; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, 20 + 20 * i, 20 + 5 * i);
        }
        touch(pad, MotionEvent.ACTION_UP, 220, 70);
        // Robolectric's legacy graphics record the strokes drawn on a bitmap instead of painting pixels.
        assertTrue(pad.hasContent());
        dialog.buttonAccept.performClick();
        assertFalse(dialog.isShowing());
        // assertSame requires the field to get the pad's bitmap object itself, not an equal copy.
        assertSame(pad.getBitmap(), ((mbPaintbox) field).getBitmap());

        // leaving for the sync saves the form's values, and the sync sends them
        sync(doc);
        String values = read(new File(userDir(), "form-values/" + DOC + ".xml"));
        int at = values.indexOf("d1000000-0000-4000-8000-000000000037");
        // the drawing is stored as a Base64 PNG
        assertTrue(values, at > 0 && values.startsWith("\" type=\"Signature\">iVBORw0KGgo", at + 36));
        String served = read(new File(service.stateDir(), "formvalues/" + DOC + ".xml"));
        assertTrue(served, served.contains("d1000000-0000-4000-8000-000000000037"));
    }
}
