/*
 * Runs the main screen's account menu entries through Robolectric shadows: logging out after the
 * confirmation dialog, the about dialog and the home button's exit prompt, and the app update
 * entry. Each test starts from a logged-in main screen built by the base class helpers. It then
 * checks the text of the latest dialog, the activity's finishing state or the intents the screen
 * started.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;

public class AccountTest extends AppTestBase {

    @Test
    public void logoutAfterConfirmationClearsSessionAndReturnsToLogin() {
        mbLoginActivity login = startApp();
        enterLogin(login, USER, PASSWORD);
        mbMainActivity main = startNext(login);

        // Logging out asks first; the affirmative answer of this dialog sits on the negative
        // button, so that is the one clicked below.
        shadowOf(main).clickMenuItem(R.id.menuItemLogout);
        assertTrue(latestDialogText().contains("Benutzer abmelden"));
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE); // "Ja, abmelden."

        // The session is kept in the app's private file user.login, so its absence shows the
        // logout took effect before the main screen closed.
        assertFalse(mbApp.getContext().getFileStreamPath("user.login").exists());
        assertTrue(main.isFinishing());
        // Handing the main screen's cancelled result back to the login screen checks that login
        // stays open and the user lands on it again.
        shadowOf(login).receiveResult(main.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndLeavingRootAsksFirst() {
        mbMainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.menuItemInformation);
        String about = latestDialogText();
        assertTrue(about, about.contains("Version: 3.3.1"));
        assertTrue(about, about.contains("Release: 23.01.2024"));

        // Home on the root screen only opens an exit question; the screen finishes only after the
        // dialog's confirming button.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(latestDialogText().contains("Anwendung verlassen?"));
        assertFalse(main.isFinishing());
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE); // "Ja"
        assertTrue(main.isFinishing());
    }

    @Test
    public void appUpdateOpensStorePage() {
        mbMainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.menuItemUpdate);
        // Other activities may have been started before the store page, so the loop skips queued
        // intents until the first ACTION_VIEW; if none is found, intent is null and the assertion
        // fails with a NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("https://play.google.com/store/apps/details?id=alnevia.immo.office", intent.getDataString());
    }
}
