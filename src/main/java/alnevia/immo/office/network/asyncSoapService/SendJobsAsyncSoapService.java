/*
 * Uploads pending jobs without a full sync on a background thread, using the given SOAP client. It
 * stops silently when offline or when no user is logged in. Otherwise it resets the client's data
 * with the account from cloneObject and processes the jobs. It then reports completion through
 * syncOperationDone with the tag sendJobs.
 */
package alnevia.immo.office.network.asyncSoapService;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbUserDataObject;

public class SendJobsAsyncSoapService implements Runnable {

    private mbExchangeClient soapClient;

    private AsyncSoapServiceHandler handler;
    public AsyncSoapServiceHandler getHandler() {
        return handler;
    }
    public void setHandler(AsyncSoapServiceHandler handler) {
        this.handler = handler;
    }

    public SendJobsAsyncSoapService(mbExchangeClient soapClient) {
        this.soapClient = soapClient;
    }

    @Override
    public void run() {

        // exit, when no connection to the internet is possible
        if (mbApi.getConnectionState() == mbApi.ConnectionState.NONE) return;

        // The data is reset before the user check, so a run with no user still leaves the client
        // holding an empty data object.
        soapClient.data = new mbUserDataObject();

        if (mbApp.user != null) {

            soapClient.data.setAccount(mbApp.user.account.cloneObject());

            /***********
             * Thread setup
             **********/

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The return values of these two calls are discarded.
            mbApp.user.getAccount();
            mbApi.getMobileDeviceInformation();

            /***********
             * Start data transmission
             **********/

            // process pending jobs
            soapClient.processJobsWithoutFullSync();

            // finish sync
            if (handler != null) handler.syncOperationDone(0, "Auftrag synchronisiert", "sendJobs");

        }

    }

}
