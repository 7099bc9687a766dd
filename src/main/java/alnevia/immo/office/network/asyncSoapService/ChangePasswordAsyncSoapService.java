/*
 * Changes the user's password on a background thread. Call setOldPassword, setNewPassword and
 * optionally setHandler, then run. The run checks both values, sends them through the shared app
 * client and reports the outcome to the handler. Status 0 means the server answered, whether it
 * accepted or refused, and carries its message. Status -1 means there was no answer or the input
 * was incomplete.
 */
package alnevia.immo.office.network.asyncSoapService;

import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbResultMessage;

public class ChangePasswordAsyncSoapService implements Runnable {

        private String oldPassword;
        private String newPassword;
        private AsyncSoapServiceHandler handler;

        public ChangePasswordAsyncSoapService() {
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Both passwords must be non-null and non-empty; otherwise no request is sent and
            // failure -1 is reported.
            if (oldPassword != null && oldPassword.length() > 0 && newPassword != null && newPassword.length() > 0) {

                // change password
                mbResultMessage resultMessage = mbApp.client.changePassword(oldPassword, newPassword);

                // A null result means the server gave no reply, so it is reported as -1 rather
                // than the 0 used for a refusal.
                if (resultMessage != null) {
                    // password changed
                    if (resultMessage.hasSucceed()) {
                        // Every handler call is null-guarded, so running without a handler still
                        // changes the password and simply drops the result.
                        if (handler != null) handler.onSuccess(0, resultMessage.message);
                    } else {
                        // error changing password
                        if (handler != null) handler.onFailure(0, resultMessage.message);
                    }
                } else {
                    // no answer from server
                    if (handler != null) handler.onFailure(-1, "Keine Nachricht vom Server erhalten!");
                }

            } else {
                // old or new password is null or empty
                if (handler != null) handler.onFailure(-1, "Given data is incomplete!");
            }

            // Clears the running thread's interrupted status before the task ends.
            Thread.interrupted();
        }

        public String getOldPassword() {
            return oldPassword;
        }
        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public String getNewPassword() {
            return newPassword;
        }
        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }

        public AsyncSoapServiceHandler getHandler() {
            return handler;
        }
        public void setHandler(AsyncSoapServiceHandler handler) {
            this.handler = handler;
        }
    }
