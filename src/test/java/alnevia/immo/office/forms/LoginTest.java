/*
 * Drives the login screen under Robolectric and checks what a login leaves behind and how the
 * screen handles rejected input and its contact buttons. Each test starts with AppTestBase's
 * helpers (startApp, enterLogin, startNext, login). It then inspects the global mbApp.user, the
 * app's files and database, the intents started by the activity, and the service's state
 * directory.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;

public class LoginTest extends AppTestBase {

    @Test
    public void loginActivatesAccountAndFirstSyncBringsData() {
        mbMainActivity main = login();
        File dir = userDir();
        assertNotNull(dir);
        assertTrue(new File(dir, "forms").list().length > 0);
        assertTrue(new File(dir, "form-values").list().length > 0);
        assertTrue(new File(dir, "settings/backend.xml").exists());
        // The token is expected to have 36 characters, the length of a hyphenated UUID string such
        // as PasswordTest.TOKEN.
        assertEquals(36, mbApp.user.account.userToken.length());
    }

    @Test
    public void firstStartShowsLoginAndLaterStartRestoresSession() {
        mbLoginActivity first = startApp();
        // Before anyone logs in, the login activity must stay on screen rather than forward to the
        // main activity.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNotNull(first.findViewById(R.id.buttonLogin));

        enterLogin(first, USER, PASSWORD);
        startNext(first);
        String token = mbApp.user.account.userToken;
        File data = mbApp.getContext().getFilesDir();
        assertTrue(new File(data, "users.xml").exists());
        assertTrue(new File(data, "user.login").exists());
        // The user's database file is named after the token, so token "abc" would give "abc.db".
        assertTrue(mbApp.getContext().getDatabasePath(token + ".db").exists());

        // A second start finds the saved user.login, so startNext reaches the main activity
        // without credentials being entered again, and with the same token.
        mbLoginActivity again = startApp();
        mbMainActivity main = startNext(again);
        assertEquals(token, mbApp.user.account.userToken);
        assertTrue(main.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void wrongPasswordShowsServiceMessageAndShortPasswordIsNotSent() throws Exception {
        mbLoginActivity login = startApp();
        enterLogin(login, USER, "Falsch2024");
        assertTrue(latestDialogText(), latestDialogText().contains("Benutzername oder Passwort ist falsch."));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A rejected login must not persist user.login, or the next start would skip the login
        // screen.
        assertFalse(mbApp.getContext().getFileStreamPath("user.login").exists());

        File requests = new File(service.stateDir(), "requests.log");
        // The number of lines in the service's request log is counted before and after the short
        // password is entered; an unchanged count shows the short password was refused locally and
        // never sent.
        long before = Files.readAllLines(requests.toPath()).size();
        enterLogin(login, USER, "abc");
        assertEquals(before, Files.readAllLines(requests.toPath()).size());
        assertTrue(latestDialogText().contains("Benutzername oder Passwort sind ungültig."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void contactButtonsStartMailAndCall() {
        mbLoginActivity login = startApp();
        List<ImageButton> buttons = views(login.findViewById(R.id.panelButtons), ImageButton.class, v -> true);
        // The panel is expected to hold exactly two image buttons: the first for mail, the second
        // for a call.
        assertEquals(2, buttons.size());

        buttons.get(0).performClick();
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(login.getString(R.string.company_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        buttons.get(1).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent needs a tel: URI; only the scheme is checked, not the number.
        assertEquals("tel", call.getData().getScheme());
    }
}
