package alnevia.immo.office;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import alnevia.immo.office.forms.mbLoginActivity;
import alnevia.immo.office.forms.mbMainActivity;

/**
 * Starts the app (README: "Start the app") and saves what it shows as PNGs under target/: the
 * login screen, then the main screen after logging in against the web service. The screen is wide
 * enough for several action bar buttons and tall enough for the login's contact buttons.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h800dp")
public class StartAppTest extends AppTestBase {

    @Test
    public void startLogInAndShowScreens() throws IOException {
        mbLoginActivity login = startApp();
        assertTrue(saveScreen(login, "screen-login.png").length() > 0);
        enterLogin(login, USER, PASSWORD);
        mbMainActivity main = startNext(login);
        assertTrue(saveScreen(main, "screen-main.png").length() > 0);
    }

    private static File saveScreen(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
