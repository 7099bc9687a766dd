/*
 * Requests a new password for a username on a background thread. Call setUsername and optionally
 * setHandler, then run. A non-empty username is sent through the shared app client. When the
 * server answers, the handler gets status 0 with the server's message, whether the request was
 * accepted or refused. When there is no answer or the username is missing, it gets -1.
 */
package alnevia.immo.office.network.asyncSoapService;

import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbResultMessage;

public class SendNewPasswordAsyncSoapService implements Runnable {

        private String username;
        private AsyncSoapServiceHandler handler;

        public SendNewPasswordAsyncSoapService() {
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // A null or empty username skips the request and reports failure -1 with a fixed text.
            if (username != null && username.length() > 0) {

                // request a new password
                mbResultMessage resultMessage = mbApp.client.sendNewPassword(username);

                // Separates a missing reply, reported as -1 with a fixed text, from a refusal,
                // reported as 0 with the server's text.
                if (resultMessage != null) {
                    // new password sent
                    if (resultMessage.hasSucceed()) {
                        // The handler is optional, so the request still goes out when none is set.
                        if (handler != null) handler.onSuccess(0, resultMessage.message);
                    } else {
                        // error requesting new password
                        if (handler != null) handler.onFailure(0, resultMessage.message);
                    }
                } else {
                    // no answer from server
                    if (handler != null) handler.onFailure(-1, "Keine Nachricht vom Server erhalten!");
                }

            } else {
                // username is null or empty
                if (handler != null) handler.onFailure(-1, "Given data is incomplete!");
            }

            // Clears the running thread's interrupted status before returning.
            Thread.interrupted();
        }

        public String getUsername() {
            return username;
        }
        public void setUsername(String username) {
            this.username = username;
        }

        public AsyncSoapServiceHandler getHandler() {
            return handler;
        }
        public void setHandler(AsyncSoapServiceHandler handler) {
            this.handler = handler;
        }
    }
