/*
 * Shows a dialog for changing the user's password, checks the three entered fields locally and
 * then sends the change request through ChangePasswordAsyncSoapService on a separate thread, with
 * this fragment as its handler. The caller sets shouldShowLogoutButton (and optionally
 * mainActivity) before the view is built; that flag picks whether the dialog offers a cancel
 * button or a logout button, and it is kept across recreation through the saved state. The cancel
 * and logout buttons find the dialog by the tag "changePasswordDialog", so it must be shown under
 * that tag. Both service callbacks post their work to the main looper so UI changes run on the UI
 * thread whichever thread reports the result.
 */
package alnevia.immo.office.forms;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import alnevia.immo.office.R;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.network.asyncSoapService.AsyncSoapServiceHandler;
import alnevia.immo.office.network.asyncSoapService.ChangePasswordAsyncSoapService;

public class ChangePasswordDialogFragment extends DialogFragment implements AsyncSoapServiceHandler {
    FragmentManager manager;
    /**
     * Holds the most recently built alert builder from a validation or connection message.
     */
    AlertDialog.Builder dialog;
    /**
     * Used by the logout button; the caller may set it, otherwise onCreate takes the host activity
     * when it is an mbMainActivity.
     */
    public mbMainActivity mainActivity;
    /**
     * Tri-state: null means not yet set. It is read in onCreateView, so it must be known before
     * the view is created.
     */
    public Boolean shouldShowLogoutButton;
    private EditText oldPasswordTextField;
    private EditText newPasswordTextField;
    private EditText repeatNewPasswordTextField;
    private Button submitNewPasswordButton;
    private Button cancelButton;
    private Button logoutButton;
    private ProgressBar progressBar;
    /**
     * Thread running the latest password request; cancel and logout interrupt it.
     */
    Thread _changePasswordServiceThread;
    /**
     * Weak self-reference used to build alert dialogs and passed to the service as its result
     * handler.
     */
    WeakReference<ChangePasswordDialogFragment> changePasswordHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores only when the caller has not set the flag, so a value assigned before showing
        // wins; after recreation the field is null again and the saved value is used.
        if (savedInstanceState != null && shouldShowLogoutButton == null) {
            shouldShowLogoutButton = savedInstanceState.getBoolean("shouldShowLogoutButton");
        }
        if (mainActivity == null && getActivity() instanceof mbMainActivity) {
            mainActivity = (mbMainActivity) getActivity();
        }

        // Dialog ohne Titelleiste
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Created here so it exists before any button click or service callback needs it.
        changePasswordHandler = new WeakReference<>(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when the flag is set; with no key, getBoolean in onCreate yields
        // false.
        if (shouldShowLogoutButton != null) {
            outState.putBoolean("shouldShowLogoutButton", shouldShowLogoutButton);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* Views initialisieren */
        View view = inflater.inflate(R.layout.change_password_dialog_fragment, container, false);
        // Back press and outside taps do not close the dialog; only the buttons or a successful
        // change do.
        setCancelable(false);
        oldPasswordTextField = (EditText) view.findViewById(R.id.oldPasswordTextField);
        newPasswordTextField = (EditText) view.findViewById(R.id.newPasswordTextField);
        repeatNewPasswordTextField = (EditText) view.findViewById(R.id.repeatNewPasswordTextField);
        submitNewPasswordButton = (Button) view.findViewById(R.id.submitNewPasswordButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        logoutButton = (Button) view.findViewById(R.id.logoutButton);

        // Lade-Symbol
        progressBar = view.findViewById(R.id.progressBarChangePwdSubmit);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        // The spinner stays hidden until a request starts; onSuccess and onFailure hide it again.
        progressBar.setVisibility(View.INVISIBLE);
        // Enabled on every view creation, so a recreated dialog starts with a usable submit
        // button.
        submitNewPasswordButton.setEnabled(true);


        manager = getFragmentManager();


        // Ohne Logout-Button wird dieser entfernt und der Dialog lässt sich abbrechen.
        // Mit Logout-Button wird stattdessen der Cancel Button ausgeblendet.
        if (shouldShowLogoutButton == false) {
            // Without logout the button is removed from its parent rather than hidden, so it takes
            // no layout space.
            final ViewGroup parent = (ViewGroup)logoutButton.getParent();
            if(null != parent) {
                parent.removeView(logoutButton);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Signals the running request thread before the dialog goes away.
                    if (_changePasswordServiceThread != null) {
                        _changePasswordServiceThread.interrupt();
                    }
                    // Dismisses only if the dialog was added under the tag "changePasswordDialog".
                    Fragment changePasswordDialog = getFragmentManager().findFragmentByTag("changePasswordDialog");
                    if (changePasswordDialog != null) {
                        DialogFragment df = (DialogFragment) changePasswordDialog;
                        df.dismiss();
                    }
                }
            });
        } else {
            // INVISIBLE keeps the cancel button's space in the layout while hiding it.
            cancelButton.setVisibility(View.INVISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_changePasswordServiceThread != null) {
                        _changePasswordServiceThread.interrupt();
                    }
                    Fragment changePasswordDialog = getFragmentManager().findFragmentByTag("changePasswordDialog");
                    if (changePasswordDialog != null) {
                        DialogFragment df = (DialogFragment) changePasswordDialog;
                        df.dismiss();
                        // Logout runs only after the tagged dialog was found and dismissed.
                        mainActivity.logout();
                    }
                }
            });
        }

        submitNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // True only when all three fields hold at least one character.
                Boolean allFieldsFilledOut = oldPasswordTextField.getText() != null && oldPasswordTextField.getText().toString().length() > 0 &&
                        newPasswordTextField.getText() != null && newPasswordTextField.getText().length() > 0 &&
                        repeatNewPasswordTextField.getText() != null && repeatNewPasswordTextField.getText().toString().length() > 0;


                // Internetverbindung muss vorhanden sein.
                mbApi.ConnectionState connectionState = mbApi.getConnectionState();
                // The connection check comes first, so without a connection this message appears
                // even when fields are empty; it is shown straight from the builder, without the
                // divider recolouring of showDialog.
                if(connectionState == mbApi.ConnectionState.UNKNOWN || connectionState == mbApi.ConnectionState.NONE) {
                    dialog = changePasswordHandler.get().createStandardAlertDialog("Keine Internetverbindung!", "Für die Passwortänderung wird eine Internetverbindung benötigt!", v.getContext());
                    dialog.show();
                } else if (allFieldsFilledOut) {

                    // Passwort muss Anforderungen entsprechen
                    if (newPasswordTextField.getText().toString().matches(mbApp.user.backendConfiguration.password.getRequirements())) {

                        // Neues Passwort darf nicht gleich altem Passwort entsprechen
                        if (oldPasswordTextField.getText().toString().equals(newPasswordTextField.getText().toString()) == false) {


                            // Das neue Passwort muss richtig wiederholt werden
                            if (newPasswordTextField.getText().toString().equals(repeatNewPasswordTextField.getText().toString())) {

                                // The button stays disabled and the spinner visible until a
                                // callback arrives; onFailure re-enables it for a retry.
                                submitNewPasswordButton.setEnabled(false);
                                progressBar.setVisibility(View.VISIBLE);
                                ChangePasswordAsyncSoapService changePasswordAsyncSoapService = new ChangePasswordAsyncSoapService();

                                changePasswordAsyncSoapService.setNewPassword(newPasswordTextField.getText().toString());
                                changePasswordAsyncSoapService.setOldPassword(oldPasswordTextField.getText().toString());
                                changePasswordAsyncSoapService.setHandler(changePasswordHandler.get());
                                // Each valid submit starts a new thread and the field keeps only
                                // the latest one.
                                _changePasswordServiceThread = new Thread(changePasswordAsyncSoapService);
                                _changePasswordServiceThread.start();


                            } else {
                                dialog = changePasswordHandler.get().createStandardAlertDialog("Passwort-Fehleingabe", "Das neue Passwort wurde nicht richtig wiederholt!", v.getContext());
                                showDialog(dialog);
                            }
                        } else {
                            dialog = changePasswordHandler.get().createStandardAlertDialog("Passwort-Fehleingabe", "Altes und neues Passwort sind identisch!", v.getContext());
                            showDialog(dialog);
                        }

                    } else {
                        dialog = changePasswordHandler.get().createStandardAlertDialog("Passwort-Anforderungen", mbApp.user.backendConfiguration.password.getRequirementsDescription(), v.getContext());
                        showDialog(dialog);
                    }
                } else {
                    dialog = changePasswordHandler.get().createStandardAlertDialog("Angaben unvollständig!", "Bitte füllen Sie alle Felder aus.", v.getContext());
                    showDialog(dialog);
                }



            }
        });


        return view;
    }

    /**
     * Builds and shows the dialog, then tints its title divider; the divider id is looked up by
     * name and the tint is skipped when no such view is found.
     */
    private void showDialog(AlertDialog.Builder builder)
    {

        AlertDialog dialog = builder.create();
        dialog.show();



        if(dialog.getContext().getResources() != null) {
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(mbUtilis.htmlColorToInteger("#10AFBC"));
            }
        }

    }

    /**
     * Returns an unshown, cancelable builder with the app's dialog theme and a single OK button;
     * the caller decides how to show it.
     */
    public AlertDialog.Builder createStandardAlertDialog (String title, String message, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyHoloLightDialog));

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setCancelable(true);

        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override

            public void onClick (DialogInterface dialog,int which){
                try {

                    dialog.dismiss();

                } catch (Exception e) {

                    // A failure while dismissing is logged instead of propagating out of the click
                    // handler.
                    mbApi.logException(mbApi.getClassName() + "messageBox.onClick", e);

                }

            }

        });

        return builder;
    }



    @Override
    public void onSuccess(int statusCode, String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
            // A null view means the fragment's view is gone, so no UI is touched.
            if (getView() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            changePasswordHandler.get().createStandardAlertDialog("Änderung erfolgreich", "Das Passwort wurde erfolgreich geändert!", getView().getContext()).show();

            // Allows dismissal even after the state has been saved; the success alert is shown on
            // its own and stays after this dialog closes.
            changePasswordHandler.get().dismissAllowingStateLoss();
        }});
    }

    @Override
    public void syncOperationDone(int i, String s, String s1) {

    }

    @Override
    public void onFailure(int statusCode, final String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
            if (getView() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            // Re-enables submit so the user can retry; the service's content string becomes the
            // alert message.
            submitNewPasswordButton.setEnabled(true);
            changePasswordHandler.get().createStandardAlertDialog("Änderungen fehlgeschlagen!", content, getView().getContext()).show();

        }});
    }
}
