package alnevia.immo.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import alnevia.immo.office.forms.mbLoginActivity;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.objects.mbLogItem;
import alnevia.immo.office.objects.mbMenuItem;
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

    /** Like waitFor, but the main looper's clock moves on by the given time each round, so delayed posts run too. */
    protected static void waitAsTimePasses(long millis, BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            return condition.getAsBoolean();
        });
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

    /** The file's text (UTF-8). */
    protected static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The texts of all files in the folder, one after another. */
    protected static String readAll(File dir) {
        StringBuilder text = new StringBuilder();
        for (File file : dir.listFiles()) {
            text.append(read(file));
        }
        return text.toString();
    }

    /** The document's file in the user's folder dir ("form-values/", "form-value-revisions/"), its XML entities of &lt; &gt; " undone. */
    protected static String formXml(String dir, String doc) {
        return read(new File(userDir(), dir + doc + ".xml")).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
    }

    /** The service's requests.log: a line per request with its operation, status and result. */
    protected String requestLog() {
        return read(new File(service.stateDir(), "requests.log"));
    }

    /** How often the service was asked for the operation (its requests.log). */
    protected int requests(String op) {
        return requestLog().split("\t" + op + "\t", -1).length - 1;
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

    /** Clicks the button of the latest alert dialog and lets the main looper run. */
    protected static void clickLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action, lets the main looper run, and returns the dialog that it opened. */
    protected static Dialog dialogAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no new dialog", dialog != before);
        return dialog;
    }

    /** The dialog fragment shown under the tag, once the main looper has shown it. */
    protected static DialogFragment dialogFragment(Activity activity, String tag) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The seed's document c0…01 with form f0…01 "Abnahme". */
    protected static final String DOC = "c0000000-0000-4000-8000-000000000001";
    /** The seed's document c0…03, whose form has the table page of defects. */
    protected static final String DOC3 = "c0000000-0000-4000-8000-000000000003";
    /** The seed's folder "Wohnungsabnahmen", which holds c0…01 and c0…02. */
    protected static final String FOLDER = "b0000000-0000-4000-8000-000000000001";

    /** Taps a document of the menu on the main screen; on a phone its form opens in a new main window. */
    protected static mbMainActivity openDocument(mbMainActivity main, String node) {
        main.onListViewItemClick(mbApp.user.menu.getItemByNode(node));
        mbMainActivity form = startNext(main);
        waitAsTimePasses(250, () -> !views(form.getWindow().getDecorView(), View.class, v -> v.getTag() instanceof mbFormControl).isEmpty());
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

    /** Whether the view belongs to the form control with the name (its tag holds the control). */
    private static boolean isControl(View view, String name) {
        return view.getTag() instanceof mbFormControl && name.equals(((mbFormControl) view.getTag()).name);
    }

    /** The first view of the type whose form control has the name. */
    protected static <T extends View> T control(Activity activity, Class<T> type, String name) {
        List<T> list = views(activity.getWindow().getDecorView(), type, v -> isControl(v, name));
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
        return findControl(activity.getWindow().getDecorView(), name);
    }

    /** The view below parent of the form control with this name, or null. */
    protected static View findControl(View parent, String name) {
        List<View> list = views(parent, View.class, v -> isControl(v, name));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first TextView (EditTexts and Buttons included) in the activity's window that shows exactly the text, or null. */
    protected static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The first TextView (EditTexts and Buttons included) below parent that shows exactly the text, or null. */
    protected static TextView findText(View parent, String text) {
        List<TextView> list = views(parent, TextView.class, v -> text.equals(v.getText().toString()));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The names of the rows that the main screen's list shows, each followed by '|'. */
    protected static String names(mbMainActivity main) {
        ListView list = main.findViewById(R.id.listView);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.append(((mbMenuItem) list.getAdapter().getItem(i)).name).append('|');
        }
        return result.toString();
    }

    /** The position of the first row of the main screen's list whose entry passes the filter. */
    protected static int rowOf(mbMainActivity main, Predicate<mbMenuItem> filter, String what) {
        ListView list = main.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (filter.test((mbMenuItem) list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("not in the list: " + what);
    }

    /** Taps the row at the position of the main screen's list through the ListView, as a user does. */
    protected static void clickRow(mbMainActivity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the row at the position of the main screen's list, lets the main looper run, and starts the window it opens. */
    protected static <T extends Activity> T openRow(mbMainActivity main, int position) {
        clickRow(main, position);
        waitFor(() -> true);
        return startNext(main);
    }

    /** Clicks the entries of the main list with the given nodes one after another, as a user opens a document. */
    protected static mbMainActivity openNodes(mbMainActivity main, String... nodes) {
        for (String node : nodes) {
            clickRow(main, rowOf(main, item -> node.equals(item.node), node));
            main = startNext(main);
        }
        return main;
    }

    /** From the main screen: the folder's row, then the document's row, by position; the form shows in a new window. */
    protected static mbMainActivity openDocumentAt(mbMainActivity main, int folder, int row) {
        mbMainActivity list = openRow(main, folder);
        mbMainActivity form = openRow(list, row);
        assertEquals("ShowFormInNewWindow", form.getIntent().getStringExtra("action"));
        return form;
    }

    /** Opens a document from the main screen as a user does: the sub-menu, then the document's row, by name. */
    protected static mbMainActivity openDocumentByName(mbMainActivity main, String menu, String document) {
        mbMainActivity list = startNext(clickName(main, menu));
        mbMainActivity form = startNext(clickName(list, document));
        waitAsTimePasses(100, () -> findText(form, "Allgemein") != null); // the form loader posts its views delayed
        return form;
    }

    private static mbMainActivity clickName(mbMainActivity main, String name) {
        clickRow(main, rowOf(main, item -> name.equals(item.name), name));
        return main;
    }

    /** The view of the form control with the given name, after waiting for the form to be built. */
    protected static View control(Activity activity, String name) {
        waitAsTimePasses(250, () -> findControl(activity, name) != null);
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

    /** Taps the action bar's sync item and waits until the sync is done. */
    protected static void sync(Activity activity) {
        clickAction(activity, activity.getString(R.string.app_sync));
        waitFor(() -> !mbApp.client.isRunning());
    }

    /**
     * Builds the activity's options menu as the app does and clicks the item with that title, as a
     * user's tap calls the item's click listener (clickAction taps the action bar's view instead).
     */
    protected static void clickMenuItem(Activity activity, int title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                ((RoboMenuItem) menu.getItem(i)).click();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** The first view of the given class in the activity's window. */
    protected static <T extends View> T viewOf(Activity activity, Class<T> type) {
        return viewOf(activity.getWindow().getDecorView(), type);
    }

    /** The first view of the given class below parent (parent included), or null. */
    protected static <T extends View> T viewOf(View parent, Class<T> type) {
        List<T> list = views(parent, type, v -> true);
        return list.isEmpty() ? null : list.get(0);
    }

    /** A GPS fix at the place. */
    protected static Location gpsFix(double latitude, double longitude, float accuracy) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(accuracy);
        return here;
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

