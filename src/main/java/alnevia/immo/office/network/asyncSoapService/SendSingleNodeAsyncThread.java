package alnevia.immo.office.network.asyncSoapService;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbApplicationItem;
import alnevia.immo.office.objects.mbApplicationItemList;
import alnevia.immo.office.objects.mbMenuItemListEx;
import alnevia.immo.office.objects.mbUserDataObject;

/**
 * This class is designed to synchronize the given node with the server.
 * The user is also able to get informed about the actual tasks, which are performed
 * to synchronize the node with the server.
 */
public class SendSingleNodeAsyncThread implements Runnable {

    private String nodeId;
    private mbApplicationItem applicationItem;

    private mbExchangeClient soapClient;

    private AsyncSoapServiceHandler handler;
    public AsyncSoapServiceHandler getHandler() {
        return handler;
    }
    public void setHandler(AsyncSoapServiceHandler handler) {
        this.handler = handler;
    }

    public SendSingleNodeAsyncThread(mbExchangeClient soapClient, String nodeId, mbApplicationItem item) {
        this.soapClient = soapClient;
        this.nodeId = nodeId;
        this.applicationItem = item;
    }

    /**
     * syncOperationDone with tag "sendSingleNode" is called on every path, always with status 0.
     * Only the message tells the outcomes apart: the offline text, "Vorgang synchronisiert", or an
     * empty string when there is no user.
     */
    @Override
    public void run() {

        // exit, when no connection to the internet is possible
        if (mbApi.getConnectionState() == mbApi.ConnectionState.NONE) {
            // finish sync
            if (handler != null) handler.syncOperationDone(0, "Vorgang konnte aufgrund fehlender Internetverbindung nicht versendet werden!", "sendSingleNode");
            return;
        }

        // Progress goes out through the client's sendMessage. "Started" is sent before the user
        // check, but "finished" is sent only when a user exists.
        soapClient.sendMessage(mbExchangeClient.ExChangeState.SYNC_NODE_STARTED, "Vorgang wird synchronisiert ...");

        // The client's data is replaced with one holding just this application item, which limits
        // the sync to this node.
        soapClient.data = new mbUserDataObject();
        soapClient.data.applications.add(this.applicationItem);

        soapClient.setWebserviceUrl(mbExchangeClient.webserviceUri("https://ws.vendor.example/service2/mobile.asmx"));
        if (mbApp.user != null) {

            soapClient.data.setAccount(mbApp.user.account.cloneObject());

            /***********
             * Thread setup
             **********/

            mbApp.user.getAccount();
            mbApi.getMobileDeviceInformation();

            /***********
             * Start data transmission
             **********/

            // 1. process attachments marked for deletion
            soapClient.processAttachmentDeleteIds();

            // 2. send form value revisions and jobs
            soapClient.processFormValueRevisions(nodeId);
            // Keep this order: all outgoing changes (deletions, revisions, jobs, tracking events)
            // are sent before the menu and node data are fetched below.
            soapClient.processJobsWithoutFullSync();

            // 2.1 - Send tracking events
            soapClient.processTrackingEvents(nodeId);

            /*
             * Sync menu data without sending other data (= Sync menu data only)
             */
            mbApplicationItemList applications = new mbApplicationItemList();
            applications.add(this.applicationItem);

            ArrayList<mbMenuItemListEx> menuItems = soapClient.getMenuByApplications(applications);
            boolean syncDataResult = soapClient.checkAndStoreReceivedData(menuItems);
            // finishMenuSyncObjects runs only if the received menus were stored. Form values and
            // attachments below are still fetched whenever any menu item came back.
            if (syncDataResult)
                soapClient.finishMenuSyncObjects(menuItems);
            // download all list items
            if (menuItems.size() > 0) {
                soapClient.sendMessage(mbExchangeClient.ExChangeState.SYNC_DATA, "Vorgangsdaten werden synchronisiert ...");
                // Only the first menu item is used for fetching form values.
                soapClient.getFormValues(menuItems.get(0), nodeId);
                // download all attachments
                soapClient.getAttachments(nodeId);
            }

            soapClient.sendMessage(mbExchangeClient.ExChangeState.SYNC_NODE_FINSIHED, "Synchronisation abgeschlossen");
            // finish sync
            if (handler != null) handler.syncOperationDone(0, "Vorgang synchronisiert", "sendSingleNode");
        } else {
            // finish sync
            if (handler != null) handler.syncOperationDone(0, "", "sendSingleNode");
        }
    }

}
