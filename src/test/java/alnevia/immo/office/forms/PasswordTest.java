/*
 * Checks the password flows against the service: requesting a new password by mail, changing it
 * with local and service-side checks, and warning or forcing a change when the password is close
 * to or past expiry. The expiry tests first write a per-user config into the service's state
 * directory through setExpiration. They then log in, so the app reads that config during login.
 * Dialogs are found by fragment tag, and waitFor polls until the service's asynchronous answer
 * shows up in a dialog.
 */
package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;

public class PasswordTest extends AppTestBase {

    /**
     * Token of the seed user. It is compared after login and names the per-user config file on the
     * service.
     */
    private static final String TOKEN = "6f1c2e3a-0b4d-4c5e-8f60-7a8b9c0d1e2f";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void forgottenPasswordIsReplacedByOneThatWorks() throws Exception {
        mbLoginActivity login = startApp();
        login.findViewById(R.id.buttonSendNewPassword).performClick();
        View dialog = dialogFragment(login, "sendNewPasswordDialog").getView();
        ((EditText) dialog.findViewById(R.id.usernameInputTextField)).setText(USER);
        dialog.findViewById(R.id.sendNewPasswordSubmitButton).performClick();
        waitFor(() -> latestDialogText().contains("Passwort gesendet!"));

        String mail = read(new File(service.stateDir(), "mail-outbox.txt"));
        // The new password is the text after the last "lautet: " in the outbox; 8 is the length of
        // that marker, trailing space included.
        String password = mail.substring(mail.lastIndexOf("lautet: ") + 8).trim();
        enterLogin(login, USER, password);
        startNext(login);
        assertEquals(TOKEN, mbApp.user.account.userToken);
    }

    @Test
    public void changePasswordRefusesWrongOldOrPolicyAndChangesOnService() throws Exception {
        mbMainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.menuItemChangePassword);
        View dialog = dialogFragment(main, "changePasswordDialog").getView();

        submit(dialog, "Falsch2024", "Neu2025pw");
        waitFor(() -> latestDialogText().contains("Das alte Passwort ist falsch."));
        // A too-short new password is refused with the policy message right away, without waitFor.
        submit(dialog, PASSWORD, "kurz");
        assertTrue(latestDialogText().contains("Mindestens 8 Zeichen, davon eine Ziffer"));
        // After both refusals, the service's users.xml must not hold the attempted password.
        assertFalse(read(new File(service.stateDir(), "users.xml")).contains("password=\"Neu2025pw\""));

        submit(dialog, PASSWORD, "Neu2025pw");
        waitFor(() -> latestDialogText().contains("Das Passwort wurde erfolgreich geändert!"));
        assertTrue(read(new File(service.stateDir(), "users.xml")).contains("password=\"Neu2025pw\""));
    }

    @Test
    public void passwordExpiringSoonShowsWarning() throws Exception {
        // An expiry three days ahead only shows a warning after login.
        setExpiration(System.currentTimeMillis() + 3 * DAY);
        login();
        assertTrue(latestDialogText(), latestDialogText().contains("Ihr Passwort läuft am"));
    }

    @Test
    public void expiredPasswordForcesChangeDialogWithLogout() throws Exception {
        // An expiry one day in the past opens the change dialog at once.
        setExpiration(System.currentTimeMillis() - DAY);
        mbMainActivity main = login();
        DialogFragment dialog = dialogFragment(main, "changePasswordDialog");
        // The forced dialog cannot be dismissed, and its logout button is attached to the layout,
        // so the user's only ways out are changing the password or logging out.
        assertFalse(dialog.isCancelable());
        assertTrue(dialog.getView().findViewById(R.id.logoutButton).getParent() != null);
    }

    /** Gives the seed user a config of its own on the service whose password expires at the given time. */
    private void setExpiration(long time) throws Exception {
        String config = read(new File(service.stateDir(), "config.xml"));
        // The date is written without a time zone, in the JVM's local time, matching the pattern
        // the config uses.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
        File own = new File(service.stateDir(), "configs/" + TOKEN + ".xml");
        own.getParentFile().mkdirs();
        // The pattern replaces the text of every expirationDate element: "[^<]*" stops at the next
        // tag, so "<expirationDate>old<" becomes "<expirationDate>" + date + "<".
        Files.write(own.toPath(), config.replaceAll("<expirationDate>[^<]*<", "<expirationDate>" + date + "<")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills the same new password into both the new and the repeat field, so only the old password
     * and the policy decide the outcome.
     */
    private static void submit(View dialog, String oldPassword, String newPassword) {
        ((EditText) dialog.findViewById(R.id.oldPasswordTextField)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.newPasswordTextField)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.repeatNewPasswordTextField)).setText(newPassword);
        dialog.findViewById(R.id.submitNewPasswordButton).performClick();
    }
}
