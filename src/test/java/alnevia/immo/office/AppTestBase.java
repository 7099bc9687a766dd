package alnevia.immo.office;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import alnevia.immo.office.forms.mbLoginActivity;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbLogItem;
import alnevia.immo.office.vcl.mbFormControl;
import stub.webservice.StubWebService;

/**
 * Starts the app as the manifest makes it (mbApp, then the launcher mbLoginActivity) against the
 * stand-in web service, which runs in-process on 127.0.0.1 with a fresh copy of its seed data for
 * every test. The service's address is the setting immo.webservice.url, read when the app's classes
 * load: the build sets it to the free port stub.webservice.port. Pointed at another port, the tests
 * use the service that runs there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String USER = "mueller";
    public static final String PASSWORD = "Abnahme2024";

    private static final int PORT = URI.create(System.getProperty("immo.webservice.url")).getPort();
    private static final boolean EXTERNAL_SERVICE = !String.valueOf(PORT).equals(System.getProperty("stub.webservice.port"));

    protected StubWebService service;

    @Before
    public void startService() throws Exception {
        ShadowLog.stream = System.out;
        if (!EXTERNAL_SERVICE) {
            service = StubWebService.start(PORT, Files.createTempDirectory("stub-state").toFile());
        }
    }

    @After
    public void stopService() {
        if (mbApp.client != null) {
            waitFor(() -> !mbApp.client.isRunning());
        }
        if (service != null) {
            service.stop();
        }
        printExceptions();
    }

    /** Prints the exceptions that the app logged: its code catches and logs them all. */
    protected static void printExceptions() {
        if (mbApp.log != null) {
            for (mbLogItem item : mbApp.log.getAsArray()) {
                if (item.type == mbLogItem.LogType.EXCEPTION) {
                    System.out.println("APP EXCEPTION " + item.group + ": " + item.message);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    protected static mbLoginActivity startApp() {
        return Robolectric.buildActivity(mbLoginActivity.class).setup().get();
    }

    /** Types user name and password on the login screen and taps the login button. */
    protected static void enterLogin(mbLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> !mbApp.client.isRunning());
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            waitFor(() -> !mbApp.client.isRunning());
            return controller.get();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Starts the app and logs in with the seed user: the first sync runs and the main screen opens. */
    protected static mbMainActivity login() {
        mbLoginActivity login = startApp();
        enterLogin(login, USER, PASSWORD);
        return startNext(login);
    }

    /** The user's folder (&lt;storage&gt;/&lt;token&gt;). */
    protected static File userDir() {
        return mbApp.user.getDirectoryUser();
    }

    /** Title, message and custom text (mbApi.messageBox) of the latest alert dialog, "" if none. */
    protected static String latestDialogText() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return "";
        }
        android.widget.TextView custom = dialog.findViewById(R.id.custom_dialog_text);
        org.robolectric.shadows.ShadowAlertDialog shadow = shadowOf(dialog);
        return shadow.getTitle() + "\n" + shadow.getMessage() + "\n" + (custom == null ? "" : custom.getText());
    }

    /** The seed's document c0…01 with form f0…01 "Abnahme". */
    protected static final String DOC = "c0000000-0000-4000-8000-000000000001";

    /** Taps a document of the menu on the main screen; on a phone its form opens in a new main window. */
    protected static mbMainActivity openDocument(mbMainActivity main, String node) {
        main.onListViewItemClick(mbApp.user.menu.getItemByNode(node));
        mbMainActivity form = startNext(main);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return !views(form.getWindow().getDecorView(), View.class, v -> v.getTag() instanceof mbFormControl).isEmpty();
        });
        return form;
    }

    /** The views below parent of the given type that pass the filter. */
    protected static <T extends View> List<T> views(View parent, Class<T> type, Predicate<T> filter) {
        List<T> list = new ArrayList<>();
        if (type.isInstance(parent) && filter.test(type.cast(parent))) {
            list.add(type.cast(parent));
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                list.addAll(views(((ViewGroup) parent).getChildAt(i), type, filter));
            }
        }
        return list;
    }

    /** The first view of the type whose form control has the name. */
    protected static <T extends View> T control(Activity activity, Class<T> type, String name) {
        List<T> list = views(activity.getWindow().getDecorView(), type,
                v -> v.getTag() instanceof mbFormControl && name.equals(((mbFormControl) v.getTag()).name));
        assertTrue("no " + type.getSimpleName() + " " + name, !list.isEmpty());
        return list.get(0);
    }

    /** A finger tap on the view: down and up. */
    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the form control with this name, or null. */
    protected static View findControl(Activity activity, String name) {
        List<View> list = views(activity.getWindow().getDecorView(), View.class,
                v -> v.getTag() instanceof mbFormControl && name.equals(((mbFormControl) v.getTag()).name));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Clicks the entries of the main list with the given nodes one after another, as a user opens a document. */
    protected static alnevia.immo.office.forms.mbMainActivity openNodes(alnevia.immo.office.forms.mbMainActivity main, String... nodes) {
        for (String node : nodes) {
            android.widget.ListView list = main.findViewById(R.id.listView);
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (node.equals(((alnevia.immo.office.objects.mbMenuItem) list.getAdapter().getItem(i)).node)) {
                    position = i;
                }
            }
            assertTrue("not in the list: " + node, position >= 0);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            main = startNext(main);
        }
        return main;
    }

    /** The view of the form control with the given name, after waiting for the form to be built. */
    protected static View control(Activity activity, String name) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return findControl(activity, name) != null;
        });
        return findControl(activity, name);
    }

    /** Taps the action bar item with the given title. */
    protected static void clickAction(Activity activity, String title) {
        List<TextView> items = views(activity.getWindow().getDecorView(), TextView.class,
                v -> v.getClass().getSimpleName().equals("ActionMenuItemView")
                        && (title.contentEquals(v.getText()) || title.contentEquals(String.valueOf(v.getContentDescription()))));
        assertTrue("no action " + title, !items.isEmpty());
        items.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given class in the activity's window. */
    protected static <T extends View> T viewOf(Activity activity, Class<T> type) {
        List<T> list = views(activity.getWindow().getDecorView(), type, v -> true);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The intent the activity last started for a result with the given action (permission requests aside). */
    protected static Intent startedForResult(Activity activity, String action) {
        for (org.robolectric.shadows.ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /**
     * Gives the device a camera. FileProvider keeps the folders it resolved in a static cache, which
     * outlives the test whose (per-test) folders it holds, so it is emptied first.
     */
    protected static void cameraReady() throws ReflectiveOperationException {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}

