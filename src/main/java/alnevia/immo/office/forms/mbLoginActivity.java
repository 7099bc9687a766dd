/*
 * Runs the login screen: it builds the login form partly from a layout resource and partly in
 * code, and it opens the main activity at once when a stored login file and a user ID already
 * exist. The login button checks the entries, sets the username and password on the exchange
 * client, starts the client and shows a spinner. The client's progress comes back as
 * mbExchangeMessage objects posted to EventHandler, which passes them to processMessage.
 * processMessage dismisses the spinner, opens the main form after a sync finishes or fails, and
 * shows error boxes. When the main activity returns, onActivityResult closes this screen only if a
 * login file exists and the account is activated.
 */
package alnevia.immo.office.forms;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.network.mbExchangeMessage;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbResultMessage;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.vcl.mbFormBuilder;

@SuppressWarnings("SpellCheckingInspection")
public class mbLoginActivity extends mbActivity {
    //<editor-fold desc="PUBLIC PROPERTY ...">
    public EventHandler handler;
    //</editor-fold>

    //<editor-fold desc="PRIVATE PROPERTY ...">
    private int genCount = 0;
    /**
     * These view references are assigned in loadLoginLayout and stay null until it runs;
     * activateClick, switchUsername and processMessage all read them.
     */
    private EditText textboxUsername;
    private EditText textboxPassword;
    private LinearLayout panelButtons;
    private Button sendNewPasswordButton;
    private Button buttonAccountSwitch;
    private Button buttonLogin;
    /**
     * Created again on every layout load; activateClick shows it, and processMessage dismisses it
     * for every state except ACTIVATION, SYNC_START and SYNC_DATA.
     */
    private ProgressDialog progressDialog;
    private ImageView corporateIdentity;
    private TextView labelActivationHint;
    //</editor-fold>

    //<editor-fold desc="EVENTS ...">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is created before loadLayout so that getHandler already has a value when an
        // exchange starts; loadLayout runs last because it may open the main form at once.
        try {
            super.onCreate(savedInstanceState);
            this.handler = new EventHandler(this);
            this.onInitWindow(this);
            this.addAppIconOnHomeScreen();
            this.initActionBar();
            this.loadLayout();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "onCreate", ex);
        }
    }

    /**
     * Builds the log prefix from the runtime simple class name plus a dot, for example
     * "mbLoginActivity.onCreate"; if that fails, the prefix falls back to an empty string.
     */
    private String getClassName() {
        try {
            return this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbLoginActivity.getClassName", ex);
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public void initActionBar() {
        try {
            // getActionBar returns null when the window has no action bar, and then all styling is
            // skipped.
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
                actionBar.setBackgroundDrawable(new ColorDrawable(mbApp.getActionBarColor()));
                actionBar.setLogo(this.getActionBarLogo());
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "initActionBar", ex);
        }
    }

    /**
     * Returns the EventHandler as a plain Handler; messages posted to it reach processMessage on
     * the thread that created it in onCreate.
     */
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Enables the home button; selecting it arrives in onOptionsItemSelected as
            // android.R.id.home and finishes this activity.
            getActionBar().setHomeButtonEnabled(true);
            // Adds one close item that is always shown as an action; its listener returns false,
            // so the framework does not treat the click as consumed.
            MenuItem menuAccountItem = menu.add(getString(R.string.app_close_window)).setIcon(R.drawable.appbar_exit);
            menuAccountItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuAccountItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    callExitApplication();
                    return false;
                }
            });

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "onCreateOptionsMenu", ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item, or an exception while handling one, still returns true, so the superclass
        // is never consulted in those cases.
        if (item != null) {
            try {
                if (item.getItemId() == android.R.id.home) {
                    this.finish();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            } catch (Exception ex) {
                mbApi.logException(this.getClassName() + "onOptionsItemSelected", ex);
            }
        }
        return true;
    }

    @Override
    public void finish() {
        try {
            super.finish();
            // Every finish, whether from the home button or from onActivityResult, also runs
            // finishedWindowAnimation after the superclass has finished the activity.
            this.finishedWindowAnimation();
        } catch (Exception ex) {
            mbApi.logException(this.getClassName() + "finish", ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Marks this activity as current again when the launched activity returns; the request
            // code and result code are not read.
            mbApp.setCurrentActivity(this);
            finishedWindowAnimation();
            File userLoginFile = getAccounts().getUserLoginFile();
            // Leaves the login screen only when a login file exists and the stored user's account
            // is activated; otherwise the form stays open for a new login.
            if (userLoginFile != null && userLoginFile.exists() && this.getUser_2().account.isActivate()) {
                this.finish(); // nur dann wieder ins Startformular
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "onActivityResult", ex);
        }
    }
    //</editor-fold>

    //<editor-fold desc="GENERAL METHODES ...">
    private void loadLayout() {
        try {
            // The form is built before any session check, so it already lies under the main form
            // and shows again if this screen is not finished on return.
            loadLoginLayout();
            // With at least one account and an existing login file, the saved session is resumed
            // instead of waiting for input.
            if (this.getAccounts() != null && this.getAccounts().size() > 0) {
                File userLoginFile = this.getAccounts().getUserLoginFile();
                if (userLoginFile != null && userLoginFile.exists()) {
                    loadCurrentUserSession();
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "loadLayout", ex);
        }
    }

    private void loadCurrentUserSession() {
        try {
            // The stored login ID must be non-empty; otherwise the form simply stays up for a
            // manual login.
            if (mbUtilis.hasContent(this.getAccounts().getUserLoginID())) {
                showMainForm();
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "loadCurrentUserSession", ex);
        }
    }

    /**
     * Returns the first line of password.txt in the storage directory, or null when the directory,
     * the file or that line is missing or empty; switchUsername is its only caller.
     */
    private String getPasswordFromFile() {
        try {
            File hintPath = mbApi.getStorageDirectory();
            if (hintPath != null) {
                File testFile = new File(hintPath.getAbsolutePath() + "/password.txt");
                mbStringList lines = new mbStringList();
                if (lines.loadFromFile(testFile.getAbsolutePath()) && lines.size() > 0) {
                    String line = lines.get(0); // erste Zeile = Passwort
                    if (mbUtilis.hasContent(line)) {
                        return line;
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getPasswordFromFile", ex);
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="CONTROLE METHODES ...">
    private void loadLoginLayout() {
        try {
            // The layout must be inflated first, because every findViewById below depends on it.
            this.setContentView(R.layout.form_login);
            progressDialog = new ProgressDialog(this);
            textboxUsername = (EditText) findViewById(R.id.editUsername);
            textboxPassword = (EditText) findViewById(R.id.editPassword);
            corporateIdentity = (ImageView) findViewById(R.id.corporateIdentity);
            corporateIdentity.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
            // Only a density of exactly 240 swaps in a different logo drawable; every other
            // density keeps the image from the layout.
            if (metrics != null && metrics.getDensity() != null) {
                if (metrics.getDensity().intValue() == 240) {
                    corporateIdentity.setImageResource(R.drawable.logo_welsavel);
                }
            }
            panelButtons = (LinearLayout) findViewById(R.id.panelButtons);
            textboxUsername.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            textboxUsername.setTextSize(15);
            textboxUsername.setHint("Benutzername");
            textboxPassword.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            textboxPassword.setTextSize(15);
            textboxPassword.setHint("Passwort");
            labelActivationHint = (TextView) findViewById(R.id.labelActivationHint);
            labelActivationHint.setPadding(0, 10, 0, 0);
            labelActivationHint.setTextColor(0xFF606060);

            sendNewPasswordButton = (Button) findViewById(R.id.buttonSendNewPassword);
            sendNewPasswordButton.setFocusable(true);
            sendNewPasswordButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        sendNewPasswordButtonClicked();
                    } catch (Exception ex) {
                        mbApi.logException("LogButton.onClick", ex);
                    }
                }
            });
            buttonAccountSwitch = (Button) findViewById(R.id.buttonUsers);
            buttonAccountSwitch.setFocusable(true);
            buttonAccountSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        switchUsername();
                    } catch (Exception ex) {
                        mbApi.logException(getClassName() + "switchUsername", ex);
                    }
                }
            });
            // The switch button starts hidden, and switchUsername is reached only through its
            // click listener.
            buttonAccountSwitch.setVisibility(View.GONE);
            buttonLogin = (Button) findViewById(R.id.buttonLogin);
            buttonLogin.setFocusable(true);
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        activateClick();
                    } catch (Exception ex) {
                        mbApi.logException(getClassName() + "ActivateClick", ex);
                    }
                }
            });
            // The info panel fills the width, with a top margin of 35 and a bottom margin of 20.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 35, 0, 20);

            // The padding defaults to 25 on the sides and 35 above and below; at density 480 it
            // doubles to 50 and 70.
            int marginTopBottom = 35;
            int marginLeft = 25;
            if (metrics.getDensity() != null && metrics.getDensity().intValue() == 480) {
                marginLeft = 50;
                marginTopBottom = 70;
            }
            LinearLayout outterLayout = new LinearLayout(this);
            outterLayout.setLayoutParams(layoutParams);
            outterLayout.setBackgroundColor(Color.argb(255, 14, 53, 69));
            outterLayout.setPadding(marginLeft, marginTopBottom, marginLeft, marginTopBottom);
            outterLayout.setOrientation(LinearLayout.VERTICAL);

            TextView firstLabel = new TextView(this);
            firstLabel.setTextColor(Color.WHITE);
            firstLabel.setTextSize(15);

            // Static info text followed by the contact lines read from the company string
            // resources, each on its own line.
            firstLabel.setText("Die immo-office App ermöglicht die effiziente Bearbeitung von Vorgängen (Auftrag, Rechnung, Ticket etc.) und das Ausfüllen beliebiger Formulare (Wohnungsübergaben, Verkehrssicherungsprotokolle, Bestandsdatenerfassung etc.) die über das Prozessportal der Beispielfirma AG mit dem mobilen Endgerät synchronisiert werden.\n" +
                    "Für die Benutzung dieser App ist ein Benutzerkonto erforderlich. Ihr Benutzerkonto erhalten Sie unter folgender Adresse:\n\n\n" +
                    getString(R.string.company_name) +
                    "\n" + getString(R.string.company_street) +
                    "\n" + getString(R.string.company_location) +
                    "\n\nMAIL " + getString(R.string.company_email) +
                    "\nFON  " + getString(R.string.company_phone));

            // A horizontal row under the text that holds the mail and phone buttons, filling the
            // panel in both directions.
            LinearLayout activateHintLayout = new LinearLayout(this);
            activateHintLayout.setOrientation(LinearLayout.HORIZONTAL);
            activateHintLayout.setPadding(0, 20, 0, 0);
            mbFormBuilder.setControlWidth(activateHintLayout, LinearLayout.LayoutParams.FILL_PARENT);
            mbFormBuilder.setControlHeight(activateHintLayout, LinearLayout.LayoutParams.FILL_PARENT);

            ImageButton imageButtonMail = new ImageButton(this);
            imageButtonMail.setBackgroundColor(Color.argb(255, 14, 53, 69));
            imageButtonMail.setImageResource(R.drawable.appbar_email);
            imageButtonMail.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Opens a mail draft to the company_email address, with the app
                                // version in the subject and a fixed greeting as the body.
                                openMail(getString(R.string.company_email), "immo-office: app (" + mbApp.getApplicationVersion() + ")", "Sehr geehrte Damen und Herren, \n\n\n\nMit freundlichen Grüßen \n");
                            } catch (Exception ex) {
                                mbApi.logException("openMail", ex);
                            }
                        }
                    }
            );
            ImageButton imageButtonTel = new ImageButton(this);
            imageButtonTel.setBackgroundColor(Color.argb(255, 14, 53, 69));
            imageButtonTel.setImageResource(R.drawable.appbar_phone);
            imageButtonTel.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Dials a number given directly in code rather than taken from a
                            // resource.
                            callPhoneNumber("012 / 3 45 67 89 - 00");
                        }
                    }
            );
            // Both icon buttons get 48 as their height and width.
            mbFormBuilder.setControlHeight(imageButtonTel, 48);
            mbFormBuilder.setControlWidth(imageButtonTel, 48);
            mbFormBuilder.setControlHeight(imageButtonMail, 48);
            mbFormBuilder.setControlWidth(imageButtonMail, 48);
            // The switch button's width depends on density: 250 by default, 450 at 320 and 675 at
            // 480.
            int width = 250;
            if (metrics != null && metrics.getDensity() != null) {
                if (metrics.getDensity().intValue() == 320) {
                    width = 450;
                }
                if (metrics.getDensity().intValue() == 480) {
                    width = 675;
                }
            }
            mbFormBuilder.setControlWidth(buttonAccountSwitch, width);
            activateHintLayout.addView(imageButtonMail);
            activateHintLayout.addView(imageButtonTel);
            outterLayout.addView(firstLabel);
            outterLayout.addView(activateHintLayout);
            // The finished info panel is added at the end of the layout's button panel.
            panelButtons.addView(outterLayout);
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "loadCreateAccountLayout", ex);
        }
    }
    //</editor-fold>

    //<editor-fold desc="TEST METHODES ...">
    private void switchUsername() {
        // Works only in debug mode: it fills the password from password.txt when that file has
        // one, then puts the next line of users.txt into the username field.
        try {
            if (mbApp.isDebugModeEnabled()) {
                File hintPath = mbApi.getStorageDirectory();
                if (hintPath != null) {
                    String password = getPasswordFromFile();
                    if (mbUtilis.hasContent(password)) {
                        textboxPassword.setText(password);
                    }
                    File testFile = new File(hintPath.getAbsolutePath() + "/users.txt");
                    mbStringList lines = new mbStringList();
                    if (lines.loadFromFile(testFile.getAbsolutePath())) {
                        if (genCount >= lines.size()) {
                            genCount = 0;
                        }
                        String line = lines.get(genCount);
                        textboxUsername.setText(line);
                        genCount++;
                    } else {
                        // If users.txt cannot be loaded, a hint shows the full path that was
                        // tried.
                        mbApi.showHintMessage("Liste mit Benutzernamen nicht gefunden!\nPfad: " + testFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "switchUsername", ex);
        }
    }
    //</editor-fold>

    //<editor-fold desc="BUTTON METHODES ...">
    private void logButtonClick() {
        try {
            Intent intent = new Intent(mbApp.getActiveView(), mbLogActivity.class);
            startActivityForResult(intent, 1);
            startWindowAnimation();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "logButtonClick", ex);
        }
    }


    private void sendNewPasswordButtonClicked() {
        // Shows the new-password dialog under a fixed fragment tag; exceptions here are caught and
        // logged by the button's click listener.
        FragmentManager fm = this.getFragmentManager();
        SendNewPasswordDialogFragment sendNewPasswordDialog = new SendNewPasswordDialogFragment();
        sendNewPasswordDialog.show(fm, "sendNewPasswordDialog");
    }

    private void activateClick() {
        try {
            // Both fields must be non-empty and the password must be longer than 3 characters; for
            // example "abcd" passes, while "abc" gets the invalid-credentials message.
            String gpUsername = textboxUsername.getText().toString();
            String gpPassword = textboxPassword.getText().toString();
            boolean isUsernameValid = mbUtilis.hasContent(gpUsername);
            boolean isPasswordValid = mbUtilis.hasContent(gpPassword);
            if (isUsernameValid && isPasswordValid) {
                if (gpPassword.length() > 3) {
                    mbExchangeClient client = getClient();
                    // While the client is running the click does nothing, so repeated taps cannot
                    // start a second exchange.
                    if (client.isRunning() == false) {
                        keyboardHide(textboxPassword);
                        client.setUsername(gpUsername);
                        client.setPassword(gpPassword);
                        // The attributes of any previously loaded account are logged before the
                        // model is replaced.
                        if (client.data != null) {
                            mbAccount account = client.data.getAccount();
                            if (account != null) {
                                mbApi.logMessage(getClassName() + "activateClick", account.getAttributes());
                            }
                            client.data.account = new mbAccount(); // Best Practise: für ein neueLogin solle das Modell geleert werden
                        }
                        // Starts the exchange with the COMPLETE call state; its results arrive
                        // later as messages through EventHandler into processMessage.
                        client.start(mbExchangeClient.ExChangeCallState.COMPLETE);
                        // The spinner cannot be cancelled, so the wait ends only when
                        // processMessage dismisses it.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.sync_check_activation_key));
                        progressDialog.show();
                    }
                } else {
                    mbApi.messageBox("immo-office", "Benutzername oder Passwort sind ungültig.");
                }
            } else {
                mbApi.messageBox("immo-office", "Ihre Benutzerdaten sind ungültig. Bitte geben Sie Ihren Benutzernamen und das dazugehörige Passwort ein.");
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "activateClick", ex);
        }
    }
    //</editor-fold>

    //<editor-fold desc="MESSAGE METHODES ...">
    private void showMainForm() {
        try {
            // Uses request code 1 and adds the launcher category, so onActivityResult decides
            // afterwards whether the login screen closes.
            Intent intent = new Intent(mbApp.getActiveView(), mbMainActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivityForResult(intent, 1); // opens the next level and waiting for callback
            startWindowAnimation();
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "showMainForm", ex);
        }
    }


    /**
     * Reacts to each state the exchange client reports; the checks below are independent, so one
     * message can trigger several of them.
     */
    public void processMessage(mbExchangeMessage message) {
        try {
            mbExchangeClient client = getClient();
            mbExchangeClient.ExChangeState state = message.state;

            // The spinner stays up for ACTIVATION, SYNC_START and SYNC_DATA and is dismissed for
            // every other state.
            if (state != mbExchangeClient.ExChangeState.ACTIVATION) {
                if (state != mbExchangeClient.ExChangeState.SYNC_START) {
                    if (state != mbExchangeClient.ExChangeState.SYNC_DATA) {
                        progressDialog.dismiss();
                    }
                }
            }
            // A finished sync and a failed sync both open the main form; a failed sync also shows
            // an error box further down.
            if (state == mbExchangeClient.ExChangeState.SYNC_FINISHED) {
                showMainForm();
            }
            if (state == mbExchangeClient.ExChangeState.SYNC_FAILED) {
                showMainForm();
            }

            // Any non-empty message text replaces the spinner text, even when the spinner was just
            // dismissed.
            if (mbUtilis.hasContent(message.text)) {
                progressDialog.setMessage(message.text);
            }
            // The box shows the sync_failed text, followed by a blank line and the client's last
            // error message when there is one; otherwise only the sync_failed text.
            if (state == mbExchangeClient.ExChangeState.SYNC_FAILED) {
                String messageText = "";
                mbResultMessage resultMessage = null;
                if (client != null) {
                    resultMessage = client.getLastError();
                    if (resultMessage != null) {
                        if (mbUtilis.hasContent(resultMessage.message)) {
                            messageText = "\n\n" + resultMessage.message;
                        }
                    }
                }
                mbApi.messageBox(mbApp.getApplicationName(), getString(R.string.sync_failed) + messageText);
            }
            if (state == mbExchangeClient.ExChangeState.NO_INTERNET_CONNECTION) {
                mbApi.messageBox(getString(R.string.app_name), getString(R.string.no_internet_connection));
            }
            if (state == mbExchangeClient.ExChangeState.ACTIVATION_FAILED) {
                // The error text is added only when the result reports it as a message, but the
                // two newlines after activation_failed are always appended.
                mbResultMessage resultMessage = client.getLastError();
                String messageText = "";
                if (resultMessage != null && resultMessage.isMessage()) {
                    messageText = resultMessage.message;
                }

                mbApi.messageBox(mbApp.getApplicationName(), getString(R.string.activation_failed) + "\n\n" + messageText);
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "processMessage", ex);
        }
    }
    //</editor-fold>

    //<editor-fold desc="EVENT CLASSES ...">
    public static class EventHandler extends Handler {
        /**
         * Holds the activity weakly, so a pending message does not keep a finished activity in
         * memory; messages that arrive after it has been collected are dropped.
         */
        private final WeakReference<mbLoginActivity> activities;

        public EventHandler(mbLoginActivity activity) {
            activities = new WeakReference<mbLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg != null) {
                    // Only messages whose obj is an mbExchangeMessage are forwarded; all others
                    // are ignored.
                    if (msg.obj != null && msg.obj instanceof mbExchangeMessage) {
                        mbLoginActivity activity = activities.get();
                        if (activity != null) {
                            activity.processMessage((mbExchangeMessage) msg.obj);
                        }
                    }
                }
            } catch (Exception ex) {
                mbApi.logException("EventHandler.handleMessage", ex);
            }
        }
    }
    //</editor-fold>
}
