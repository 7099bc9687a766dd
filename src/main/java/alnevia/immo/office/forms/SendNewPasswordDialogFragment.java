/*
 * Shows a dialog where the user enters a username to request a new password by email. Submit
 * checks connectivity and a non-empty username, showing an alert if either fails. Otherwise it
 * disables the button, shows the progress bar and runs SendNewPasswordAsyncSoapService on a new
 * thread, with this fragment as its handler. The service's onSuccess and onFailure callbacks post
 * back to the main thread: success shows a confirmation and dismisses the dialog, while failure
 * re-enables submit and shows the error text. Cancel interrupts the request thread and dismisses
 * the fragment registered under the tag sendNewPasswordDialog.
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
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.network.asyncSoapService.AsyncSoapServiceHandler;
import alnevia.immo.office.network.asyncSoapService.SendNewPasswordAsyncSoapService;

public class SendNewPasswordDialogFragment extends DialogFragment implements AsyncSoapServiceHandler {

    private EditText usernameInputTextField;
    private Button sendNewPasswordSubmitButton;
    private Button cancelButton;
    private ProgressBar progressBar;

    /**
     * Replaced on each submit; cancel interrupts only the thread that was started last.
     */
    Thread _sendNewPasswordServiceThread; // Sending new generated password with email address thread
    /**
     * Weak self-reference that is passed as the service handler and used to build alerts; get()
     * returns this fragment while it is still alive.
     */
    WeakReference<SendNewPasswordDialogFragment> sendNewPasswordDialogFragmentWeakReference;
    FragmentManager manager;

    // Used to build the error dialog
    AlertDialog.Builder dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar; theme 0 keeps the default theme.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        this.sendNewPasswordDialogFragmentWeakReference = new WeakReference<SendNewPasswordDialogFragment> (this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.send_new_password_dialog_fragment, container, false);

        // Back presses and outside taps do not close the dialog; only cancel or a successful
        // request dismisses it.
        this.setCancelable(false);

        this.usernameInputTextField = (EditText) v.findViewById(R.id.usernameInputTextField);
        this.sendNewPasswordSubmitButton = (Button) v.findViewById(R.id.sendNewPasswordSubmitButton);
        this.cancelButton = (Button) v.findViewById(R.id.cancelButton);

        this.progressBar = (ProgressBar) v.findViewById(R.id.progressBarSendNewPasswd);
        this.progressBar.setIndeterminate(true);
        this.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        // Hidden at first and shown only while a request is in flight.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.usernameInputTextField.setEnabled(true);
        this.sendNewPasswordSubmitButton.setEnabled(true);

        manager = getFragmentManager();

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interrupt() only sets the thread's interrupt flag; the request is not cancelled
                // in any other way here.
                if (_sendNewPasswordServiceThread != null) {
                    _sendNewPasswordServiceThread.interrupt();
                }

                // Dismiss this dialog fragment
                Fragment dialogFragment = getFragmentManager().findFragmentByTag("sendNewPasswordDialog");
                if (dialogFragment != null) {
                    ((DialogFragment)dialogFragment).dismiss();
                }
            }
        });

        this.sendNewPasswordSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only allow sending new password if internet connection exists.
                mbApi.ConnectionState connectionState;
                connectionState = mbApi.getConnectionState();

                // UNKNOWN is treated like NONE, so a request goes out only when a connection is
                // actually reported.
                if ( connectionState == mbApi.ConnectionState.UNKNOWN || connectionState == mbApi.ConnectionState.NONE){
                    dialog =  sendNewPasswordDialogFragmentWeakReference.get().createStandardAlertDialog("Keine Internetverbindung!", "Für die Passwortänderung wird eine Internetverbindung benötigt!", v.getContext());
                    showDialog(dialog);
                    }

                else if ( (usernameInputTextField.getText() == null) || (usernameInputTextField.getText().toString().length() <= 0)) {
                    dialog =  sendNewPasswordDialogFragmentWeakReference.get().createStandardAlertDialog("Benutzername fehlt!", "Bitte geben Sie Ihren Benutzernamen ein.", v.getContext());
                    showDialog(dialog);
                }

                else {
                    // Should be fine to send new password
                    sendNewPasswordSubmitButton.setEnabled(false);
                    // Together with the disabled button, this marks a request in flight until
                    // onFailure re-enables submit or onSuccess dismisses the dialog.
                    progressBar.setVisibility(View.VISIBLE);

                    // Request new password using service
                    SendNewPasswordAsyncSoapService sendNewPasswordAsyncSoapService = new SendNewPasswordAsyncSoapService();
                    sendNewPasswordAsyncSoapService.setUsername(usernameInputTextField.getText().toString());
                    // The service calls onSuccess or onFailure on its worker thread, which is why
                    // both callbacks post their UI work to the main looper.
                    sendNewPasswordAsyncSoapService.setHandler(sendNewPasswordDialogFragmentWeakReference.get());
                    _sendNewPasswordServiceThread = new Thread(sendNewPasswordAsyncSoapService);
                    _sendNewPasswordServiceThread.start();
                }
            }
        });

        return v;
    }

    /**
     * Builds an alert but does not show it; the alert is cancelable, has an OK button and uses the
     * MyHoloLightDialog theme. Callers either show it directly or pass it to showDialog for the
     * divider color.
     */
    public AlertDialog.Builder createStandardAlertDialog(String title, String message, Context context) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyHoloLightDialog);
        AlertDialog.Builder messageBox = new AlertDialog.Builder(ctw);
        messageBox.setTitle(title);
        messageBox.setMessage(message);
        messageBox.setCancelable(true);
        messageBox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try
                {
                    arg0.dismiss();
                }
                catch(Exception ex)
                {
                    // A failure while dismissing is only logged, so tapping OK never crashes the
                    // dialog.
                    mbApi.logException(mbApi.getClassName()+"messageBox.onClick", ex);
                }
            }
        });
        return messageBox;
    }

    /**
     * Left empty; this dialog reacts only to onSuccess and onFailure.
     */
    @Override
    public void syncOperationDone(int returnCode, String result, String errorMessage) {
    }

    @Override
    public void onSuccess(int returnCode, String result) {
        // Avoiding "Only the original thread that created a view hierarchy can touch its views" Exception
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The view may already be destroyed when the posted task runs, and then no UI is
                // touched.
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                // The alert is built from getView() before the dialog is dismissed, because creating
                // it needs the view's context.
                sendNewPasswordDialogFragmentWeakReference.get().createStandardAlertDialog("Passwort gesendet!",
                                "Das neue Passwort wurde an die hinterlegte E-Mail Adresse gesendet.",
                                getView().getContext()).show();
                // dismissAllowingStateLoss still closes the dialog after the host has saved its
                // state, where a plain dismiss would throw.
                sendNewPasswordDialogFragmentWeakReference.get().dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onFailure(int returnCode, String errorMessage) {
        // Avoiding "Only the original thread that created a view hierarchy can touch its views" Exception
        final String usedMessage = errorMessage;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                // Re-enabled so the user can try again after a failed request.
                sendNewPasswordSubmitButton.setEnabled(true);
                sendNewPasswordDialogFragmentWeakReference.get().createStandardAlertDialog("Anforderung fehlgeschlagen!",
                                usedMessage,
                                getView().getContext()).show();
            }
        });
    }

    /**
     * Shows the alert and then looks up the platform's titleDivider view by name; the divider is
     * recolored only when that view is found.
     */
    private void showDialog(AlertDialog.Builder builder) {
        AlertDialog resultBox = builder.create();
        resultBox.show();

        if(resultBox.getContext().getResources() != null) {
            int dividerId = resultBox.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = resultBox.findViewById(dividerId);

            if(divider != null)
                divider.setBackgroundColor(mbUtilis.htmlColorToInteger("#10AFBC"));
        }
    }
}
