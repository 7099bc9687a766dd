/*
 * Downloads one attachment through the given SOAP client on a background thread. It returns
 * silently when offline. Otherwise it resets the client's data with the current account, points
 * the client at the mobile web service and requests a one-element attachment list. Only a
 * successful download reaches the handler; there is no failure callback.
 */
package alnevia.immo.office.network.asyncSoapService;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.objects.mbMobileDevice;
import alnevia.immo.office.objects.mbUserDataObject;

public class GetSingleAttachmentOperation implements Runnable {

    private mbAttachmentInfo attachmentInfo;
    private mbExchangeClient soapClient;

    private AsyncSoapServiceHandler handler;
    public void setHandler(AsyncSoapServiceHandler handler) { this.handler = handler; }

    public GetSingleAttachmentOperation(mbExchangeClient soapClient, mbAttachmentInfo info) {
        this.soapClient = soapClient;
        this.attachmentInfo = info;
    }

    @Override
    public void run() {

        // exit, when no connection to the internet is possible
        if (mbApi.getConnectionState() == mbApi.ConnectionState.NONE) return;

        // Replaces the client's data object on every run that gets past the connection check,
        // before the user is checked.
        soapClient.data = new mbUserDataObject();

        // With no user, nothing is requested and no callback fires.
        if (mbApp.user != null) {

            // The account placed in the client data comes from cloneObject, while the token below
            // is read from the live account.
            soapClient.data.setAccount(mbApp.user.account.cloneObject());
            mbAccount account = mbApp.user.getAccount();
            mbMobileDevice device = mbApi.getMobileDeviceInformation();

            soapClient.setWebserviceUrl(mbExchangeClient.webserviceUri("https://ws.vendor.example/service2/mobile.asmx"));

            mbAttachmentInfoList infoList = new mbAttachmentInfoList();
            // Wrapping the single info in a list lets the list-based download method serve one
            // file.
            infoList.files.add(this.attachmentInfo);

            if (soapClient.getAttachmentsFromList(infoList, account.userToken, device)) {
                if (handler != null) handler.onSuccess(0, "");
            }

        }

    }

}
