/*
 * Fetches the app configuration on a background thread, using the SOAP client given to the
 * constructor. It sends the current account's user token together with the device information. It
 * then reports success or failure to an optional handler, always with an empty message.
 */
package alnevia.immo.office.network.asyncSoapService;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbMobileDevice;
import alnevia.immo.office.objects.mbResultMessage;

public class GetConfigAsyncSoapService implements Runnable {

    private mbExchangeClient soapClient;
    private AsyncSoapServiceHandler handler;

    public GetConfigAsyncSoapService(mbExchangeClient soapClient) {
        this.soapClient = soapClient;
    }

    public AsyncSoapServiceHandler getHandler() {
        return handler;
    }

    public void setHandler(AsyncSoapServiceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        mbAccount account = mbApp.user.getAccount();
        mbMobileDevice device = mbApi.getMobileDeviceInformation();
        mbResultMessage resultMessage;

        // Without an account there is no token to send, so failure -1 is reported without
        // contacting the server.
        if (account != null) {

            resultMessage = soapClient.soapGetConfig(account.userToken, device);

            // A null result and an unsuccessful result both map to the same failure -1.
            if (resultMessage != null && resultMessage.hasSucceed()) {
                // config sync done
                if (handler != null) handler.onSuccess(0, "");
            } else {
                // error during config sync
                if (handler != null) handler.onFailure(-1, "");
            }
        } else {
            if (handler != null) handler.onFailure(-1, "");
        }

    }

}
