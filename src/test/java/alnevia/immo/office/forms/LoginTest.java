package alnevia.immo.office.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.File;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;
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
        assertEquals(36, mbApp.user.account.userToken.length());
    }
}
