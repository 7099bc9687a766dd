/*
 * Callbacks the background SOAP tasks use to report a status code, a message and, for sync
 * results, a tag naming the task.
 */
package alnevia.immo.office.network.asyncSoapService;

public interface AsyncSoapServiceHandler {
    void onFailure(int statusCode, String message);
    void onSuccess(int statusCode, String message);
    void syncOperationDone(int statusCode, String message, String tag);
}
