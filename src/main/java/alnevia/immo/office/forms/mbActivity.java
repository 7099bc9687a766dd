/*
 * Base Activity that gives every screen built on it shared helpers for window setup, animations,
 * the soft keyboard, orientation locking, and opening files, links, mail, calls, images and
 * attachments. The user, account list and exchange client live as static fields on mbApp, and the
 * client is created on first request. Most actions start another activity and then call
 * startWindowAnimation, so transitions slide on phones and are instant on tablets. Nearly every
 * method catches its own exceptions and hands them to mbApi.logException, tagged with the runtime
 * class name, so failures end up as log entries or hint messages rather than crashes.
 */
package alnevia.immo.office.forms;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbAccountList;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbFileList;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.objects.mbUserDataObject;

public class mbActivity extends Activity
{
    // Konstanten ------------------------------------
    public static final int appNotificationID = 1337;
    // Methoden --------------------------------------
    private String getClassName()
    {
        String className = "";
        try
        {
            className = this.getClass().getSimpleName() + ".";
        }
        catch (Exception ex)
        {
            mbApi.logException("mbActivity.getClassName",ex);
        }
        return className;
    }

    /**
     * Returns the user shared through mbApp, which may be null; showAttachments and listUserFiles
     * check for that before use.
     */
    public mbUserDataObject getUser_2()
    {
        return mbApp.user;
    }
    public mbExchangeClient getClient()
    {
        // The client is created lazily on the first call and kept in mbApp, so later calls from
        // any activity return the same instance.
        if (mbApp.client == null)
        {
            mbApp.client = new mbExchangeClient();
        }
        return mbApp.client;
    }

    /**
     * Unlike getClient, nothing is created here, so callers get null whenever mbApp has no account
     * list yet.
     */
    public mbAccountList getAccounts()
    {
        return mbApp.accounts;
    }

    /**
     * overridePendingTransition affects the activity switch just requested, so callers invoke this
     * right after startActivity; tablets pass 0,0 to disable the animation.
     */
    public void startWindowAnimation()
    {
        try
        {
            if (mbApi.isTablet())
            {
                overridePendingTransition(0, 0);
            }
            else
            {
                overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_in);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "startWindowAnimation",ex);
        }
    }
    /**
     * Closing counterpart of startWindowAnimation, using the reverse slide pair; it must follow
     * finish() to affect the closing transition.
     */
    public void finishedWindowAnimation()
    {
        try
        {
            if (mbApi.isTablet())
            {
                overridePendingTransition(0, 0);
            }
            else
            {
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "finishedWindowAnimation",ex);
        }
    }
    public void onInitWindow(Activity activity)
    {
        try
        {
            // Registers the given activity, which may differ from this one, as mbApp's current
            // activity.
            mbApp.setCurrentActivity(activity);
            // The theme only applies to views inflated afterwards, so this method has to run
            // before the subclass sets its content view.
            super.setTheme(android.R.style.Theme_Holo);
            startWindowAnimation();

            // Phones are locked to portrait; tablets keep the default orientation until
            // disableScreenRotation or enableScreenRotation changes it.
            if (!mbApi.isTablet())
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "onInitWindow",ex);
        }
    }
    // ActionBar -------------------------------------
    public BitmapDrawable getActionBarLogo()
    {
        // Stays null if the back icon fails to decode or any step throws, so callers must handle a
        // missing logo.
        BitmapDrawable result = null;
        try
        {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.appbar_back);
            if (bitmap != null)
            {
                mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
                TextView textView = new TextView(this);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                textView.setText("immo-office");
                // A spec of 0 is MeasureSpec.UNSPECIFIED for both sides, so the TextView reports
                // the natural size of the 18dip label, and that size sets the bitmap height.
                textView.measure(0, 0);
                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

                // The subtraction and halving are done in int before widening, which centres the
                // icon vertically; a text height of 50 and an icon height of 35 give 15 / 2 = 7. A
                // taller icon gives a negative y.
                float y = (textView.getMeasuredHeight() - bitmap.getHeight()) / 2;
                // The arithmetic is int-only: a density of 480 gives 480 / 160 * 10 = 30, 240
                // gives 10 because 240 / 160 truncates to 1, and anything below 160 gives 0.
                float x = metrics.getDensity().intValue() / 160 * 10;
                int offset = (int) x;

                // The canvas fits the label width plus the icon width plus the offset, at label
                // height; ARGB_8888 keeps the transparent background around the icon.
                Bitmap textBitmap = Bitmap.createBitmap(textView.getMeasuredWidth()+bitmap.getWidth()+offset, textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textBitmap);
                // The icon is drawn at the left edge; the label is positioned after it below.
                canvas.drawBitmap(bitmap,0,y,null);

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                // getTextSize returns pixels, so the 18dip size is already scaled for the screen
                // density.
                paint.setTextSize(textView.getTextSize());

                Rect toDrawTextBounds = new Rect();
                // 11 is the length of "immo-office"; the literal and the count must change
                // together, as must the two other copies of the string.
                paint.getTextBounds("immo-office", 0, 11, toDrawTextBounds);

                // Textposition analysieren ...
                x = (textBitmap.getWidth() - toDrawTextBounds.width()) / 2 + offset;

                // drawText takes a baseline y, so adding the text height before halving centres
                // the text bounds vertically; a height of 50 and a text height of 20 give y = 35.
                y = (textBitmap.getHeight() + toDrawTextBounds.height()) / 2;
                canvas.drawText("immo-office", x, y, paint);
                result = new BitmapDrawable(getResources(), textBitmap);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "getActionBarLogo",ex);
        }
        return result;
    }
    // Tastatur --------------------------------------
    public void keyboardHide(final View wnd)
    {
        // A null view is ignored; the view must be attached to a window, because its window token
        // identifies which input to close.
        if (wnd != null)
        {
            try
            {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null)
                {
                    manager.hideSoftInputFromWindow(wnd.getWindowToken(), 0);
                }
            }
            catch (Exception ex)
            {
                mbApi.logException(this.getClassName() + "keyboardHide",ex);
            }
        }
    }
    public void keyboardShow(final View wnd)
    {
        if (wnd != null)
        {
            try
            {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is only a request. The delayed synthetic tap below pushes the view
                // to take focus and bring up the keyboard.
                manager.showSoftInput(wnd, InputMethodManager.SHOW_IMPLICIT);

                // A Handler with no arguments binds to the calling thread's looper, so when called
                // from the UI thread the tap runs there 200 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            long downTime = SystemClock.uptimeMillis();
                            long eventTime = downTime;
                            float x = 0.0f;
                            float y = 0.0f;
                            int metaState = 0;
                            // Down and up share one timestamp and the point (0,0) in view
                            // coordinates, which the view handles as an instant tap at its
                            // top-left corner.
                            MotionEvent event1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
                            MotionEvent event2 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);

                            wnd.dispatchTouchEvent(event1);
                            wnd.dispatchTouchEvent(event2);

                            // Recycling returns the events to MotionEvent's pool; they must not be
                            // touched after this.
                            if (event1 != null) event1.recycle();
                            if (event2 != null) event2.recycle();
                        }
                        catch (Exception ex)
                        {
                            mbApi.logException(mbActivity.this.getClassName() + "keyboardShow:handler",ex);
                        }
                    }
                }, 200);
            }
            catch (Exception ex)
            {
                mbApi.logException(this.getClassName() + "keyboardShow",ex);
            }
        }
    }
    // Ansicht ---------------------------------------
    public void disableScreenRotation()
    {
        // Pins the current orientation. Landscape at rotation 0 or 180 and portrait at rotation
        // 270 or 90 are locked; any other combination, such as landscape at 90, leaves the
        // requested orientation unchanged.
        try
        {
            mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
            if (metrics != null)
            {
                int rotation = mbApi.getScreenRotation();
                if (metrics.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.LANDSCAPE)
                {
                    if (rotation == Surface.ROTATION_0)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    if (rotation == Surface.ROTATION_180)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
                if (metrics.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.PORTRAIT)
                {
                    if (rotation == Surface.ROTATION_270)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    if (rotation == Surface.ROTATION_90)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "disableScreenRotation",ex);
        }
    }

    public void enableScreenRotation()
    {
        try
        {
            // UNSPECIFIED lets the system choose again, which undoes both disableScreenRotation
            // and the portrait lock onInitWindow sets on phones.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "enableScreenRotation",ex);
        }
    }
    // Anwendungen -----------------------------------
    public void callExitApplication()
    {
        try
        {
            // Sends the user to the home screen without finishing any activity, so the app stays
            // in its task in the background; NEW_TASK is required because the launcher runs in
            // another task.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "callExitApplication",ex);
        }
    }
    // Öffnen ----------------------------------------
    public void openFile(File file)
    {
        if (file != null)
        {
            try
            {
                if (file.exists())
                {
                    // The extension includes the dot, as the comparisons with ".jpg" show; a file
                    // without an extension matches no branch and nothing is shown.
                    String suffix = mbUtilis.getFileExtension(file);
                    if (mbUtilis.hasContent(suffix))
                    {
                        if (mbUtilis.isValidAttachmentExtension(suffix))
                        {
                            // jpg, gif and png go to the in-app photo viewer; every other valid
                            // type is handed to an external app.
                            if (mbUtilis.isEqual(".jpg",suffix) || mbUtilis.isEqual(".gif",suffix) || mbUtilis.isEqual(".png",suffix))
                            {
                                showImage(file);
                            }
                            else
                            {
                                String mime = mbUtilis.extensionToMimeType(suffix);

                                File tmpDirectory = mbApi.getTempDirectory();
                                // The file is copied under its own name into the temp directory,
                                // and only that copy is shared, so the FileProvider URI below
                                // points into the temp directory.
                                File tmpFile = new File(tmpDirectory.getAbsolutePath()+"/"+file.getName());
                                // If the copy fails, nothing is shown to the user and the method
                                // just ends.
                                if (mbUtilis.copyFile(file,tmpFile))
                                {
                                    if (tmpFile.exists())
                                    {
                                        Intent intent = new Intent();

                                        intent.setAction(Intent.ACTION_VIEW);

                                        // The authority is the package name plus ".provider" and
                                        // must match the provider declared for the app, or
                                        // getUriForFile throws and the error is only logged.
                                        Uri uri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".provider", tmpFile);

                                        intent.setDataAndType(uri, mime);
                                        // Without this flag the receiving app could not read the
                                        // content URI.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivityForResult(intent, 0);
                                        startWindowAnimation();
                                    }
                                    else
                                    {
                                        mbApi.showHintMessage("Die Datei konnte nicht geöffnet werden!\nPfad: "+tmpFile.getAbsolutePath());
                                    }
                                }
                            }
                        }
                        else
                        {
                            mbApi.showHintMessage("Fehler: Die Datei besitzt eine ungültige Dateiendung.\n\n"+file.getAbsolutePath());
                        }
                    }
                }
                else
                {
                    mbApi.showHintMessage("Fehler: Die Datei konnte nicht gefunden werden.\n\n"+file.getAbsolutePath());
                }
            }
            catch (Exception ex)
            {
                // startActivityForResult throws ActivityNotFoundException when no installed app
                // handles the MIME type; only that case shows a message box, but every exception
                // is logged.
                if (ex instanceof ActivityNotFoundException)
                {
                    mbApi.messageBox(mbApp.getApplicationName(),"Die Datei ist mit keiner Anwendung verknüpft.\n\nInstallieren Sie zum Betrachten von PDF-Dokumenten den Adobe Reader.");
                }
                mbApi.logException(this.getClassName() + "openFile",ex);
            }
        }
    }
    public void openURL(String url)
    {
        try
        {
            // A null or empty URL is ignored; Uri.parse does no validation, so a URL no app can
            // handle throws and is only logged.
            if (mbUtilis.hasContent(url))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, 0);
                startWindowAnimation();
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "openURL",ex);
        }
    }
    public void openMail(String recipient, String subject, String text)
    {
        try
        {
            // No mail is composed without a recipient; subject and text are optional extras.
            if (mbUtilis.hasContent(recipient))
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the handlers offered to mail apps.
                intent.setType("message/rfc822");

                if (mbUtilis.hasContent(recipient))
                {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                }
                if (mbUtilis.hasContent(subject))
                {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                if (mbUtilis.hasContent(text))
                {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                startActivityForResult(intent,0);
                startWindowAnimation();
            }
        }
        catch (Exception ex)
        {
            // The exception is always logged first; the message box is added only when no mail app
            // is available.
            mbApi.logException(this.getClassName() + "openMail",ex);

            if (ex instanceof ActivityNotFoundException)
            {
                mbApi.messageBox("immo-office","Das eMail-Programm konnte nicht geöffnet werden. Voraussichtlich wurde noch kein Standard-Client eingerichtet.");
            }
        }
    }
    public void callPhoneNumber(String phoneNumber)
    {
        try
        {
            boolean functionAvailable = mbApi.isPhoningFunctionAvailable();
            // The number is normalised before the checks, so the length limit below applies to the
            // cleaned number, not the raw input.
            String number = mbApi.stringToPhoneNumber(phoneNumber);
            if (functionAvailable)
            {
                if (mbUtilis.hasContent(number))
                {
                    int len = number.length();
                    // Numbers shorter than 3 characters are rejected with a hint; for example "11"
                    // fails and "112" passes.
                    if (len >= 3)
                    {
                        Intent intent = new Intent();
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without
                        // it a SecurityException is thrown and only logged.
                        intent.setAction(Intent.ACTION_CALL);

                        mbApi.showHintMessage("Wähle Rufnummer: "+number);
                        // Logs both the cleaned number and the raw input, so normalisation
                        // problems can be traced.
                        mbApi.logMessage(this.getClassName() + "callPhoneNumber","PN: "+number+"\nInput: "+phoneNumber);
                        intent.setData(Uri.parse("tel:"+number));
                        // Request code 1 sets this call apart from the other launches here, which
                        // use 0.
                        startActivityForResult(intent,1);
                        startWindowAnimation();
                    }
                    else
                    {
                        mbApi.showHintMessage("Die zu wählende Telefonnummer ist zu kurz!\nTelefonnummer: "+number);
                    }
                }
                else
                {
                    mbApi.showHintMessage("Ungültige Telefonnummer!");
                }
            }
            else
            {
                mbApi.messageBox(mbApp.getApplicationName(),"Diese Funktion ist für Ihr Gerät leider nicht verfügbar! Aufgrund des fehlenden Telefonmodems können Telefonnummern nicht automatisch gewählt werden.");
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "callPhoneNumber",ex);
        }
    }
    /**
     * Always returns false, whether or not the viewer opened; exceptions are logged under the tag
     * "onPictureClick".
     */
    public boolean showImage(File file)
    {
        if (file != null)
        {
            try
            {
                if (file.exists())
                {
                    // The parent folder is passed along with the file, so the viewer can page
                    // through the other images next to it.
                    File directory = new File(file.getParent());
                    showImages(file,directory);
                }
                else
                {
                    mbApi.showHintMessage("Das Bild konnte nicht gefunden werden.\nPfad: "+file.getAbsolutePath());
                }
            }
            catch (Exception ex)
            {
                mbApi.logException(this.getClassName() + "onPictureClick",ex);
            }
        }
        return false;
    }
    /**
     * This method catches nothing, so its exceptions reach the caller; showImage catches them.
     */
    public void showImages(File file,File directory)
    {
        if (file != null && directory != null)
        {
            if (file.exists())
            {
                Intent intent = new Intent(this, mbPhotoViewer.class);
                // "directory" and "currentFile" are the extra keys mbPhotoViewer is started with.
                intent.putExtra("directory", directory.getAbsolutePath());
                intent.putExtra("currentFile", file.getAbsolutePath());
                startActivityForResult(intent,0);
                startWindowAnimation();
            }
        }
    }
    public void showAttachments(String name)
    {
        try
        {
            mbUserDataObject user = getUser_2();
            if (user != null)
            {
                if (mbUtilis.hasContent(name))
                {
                    File directoryAttachments = user.getDirectoryAttachments();
                    if (directoryAttachments != null)
                    {
                        // Each document name gets its own subfolder under the user's attachments
                        // directory, created if missing, so the "no attachments" hint only appears
                        // when creating the folder failed.
                        File directoryDocument = new File(directoryAttachments.getAbsolutePath() + "/" + name + "/");
                        mbUtilis.createDirectoryIfNotExists(directoryDocument);

                        if (directoryDocument.exists())
                        {
                            Intent intent = new Intent(this, mbExplorerActivity.class);
                            intent.putExtra("folder", directoryDocument.getAbsolutePath());
                            intent.putExtra("node", name);
                            startActivityForResult(intent,0);
                            startWindowAnimation();
                        }
                        else
                        {
                            mbApi.showHintMessage("Keine Anhänge gefunden.");
                        }
                    }
                }
                else
                {
                    mbApi.showHintMessage("Kein Dokument geöffnet!");
                }
            }
        }
        catch (Exception ex)
        {
            // Logged without the class prefix, unlike the other methods.
            mbApi.logException("showAttachments",ex);
        }
    }
    // Hilfsfunktionen -------------------------------
    public void listUserFiles()
    {
        try
        {
            mbUserDataObject user = getUser_2();
            if (user != null)
            {
                mbFileList files = new mbFileList();
                File directoryUser = user.getDirectoryUser();

                mbUtilis.getFileListEx(directoryUser,files);
                mbApi.logMessage(getClassName() + "listUserFiles",files.getAttributes());
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "listUserFiles",ex);
        }
    }
    // Formulare -------------------------------------
    public void showFormRoot()
    {
        try
        {
            Intent intent = new Intent(this, mbLoginActivity.class);
            // CLEAR_TOP finishes every activity above an existing login activity in the task and
            // brings it forward; if there is none, a new one is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            startWindowAnimation();
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "showFormRoot",ex);
        }
    }
    // Benachrichtigungen ----------------------------
    public void hideNotification()
    {
        try
        {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling an ID with no active notification does nothing.
            manager.cancel(appNotificationID);
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "hideNotification",ex);
        }
    }
    // Verknüpfung -----------------------------------
    public void addAppIconOnHomeScreen()
    {
        try
        {
            File directoryData = mbApi.getDataDirectory();
            if (directoryData != null)
            {
                // The flag file records that the shortcut was requested once. Its content does not
                // matter, only its existence, and deleting it makes the next call send the request
                // again.
                File flagFile = new File(directoryData.getAbsolutePath() + "/create_icon.flag");
                if (!flagFile.exists())
                {
                    Context context = getApplicationContext();
                    if (context != null)
                    {
                        mbApi.logMessage(getClassName() + "addAppIconOnHomeScreen","Create Icon on Home-Screen...");

                        Intent shortcutIntent = new Intent(context, mbLoginActivity.class);
                        shortcutIntent.setAction(Intent.ACTION_MAIN);

                        Intent addIntent = new Intent();
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));

                        // Asks the launcher not to add a second shortcut if one with this name and
                        // intent already exists.
                        addIntent.putExtra("duplicate", false);
                        // Legacy launcher broadcast; whether a shortcut appears depends on the
                        // launcher, and the flag below is written either way.
                        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        context.sendBroadcast(addIntent);

                        // Hinweissdatei anlegen ...
                        mbStringList list = new mbStringList();
                        // Saving an empty list simply creates the flag file.
                        list.saveToFile(flagFile.getAbsolutePath());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "addAppIconOnHomeScreen",ex);
        }
    }
    public void removeAppIconFromHomeScreen()
    {
        try
        {
            Context context = getApplicationContext();
            if (context != null)
            {
                // Name and intent match those used when adding the shortcut, which is how the
                // launcher identifies the one to remove; the flag file is left in place, so
                // addAppIconOnHomeScreen will not add it again.
                Intent shortcutIntent = new Intent(context, mbLoginActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);

                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

                addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                context.sendBroadcast(addIntent);
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(getClassName() + "removeAppIconFromHomeScreen",ex);
        }
    }
}
