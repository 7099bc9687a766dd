package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

/**
 * Result of a web service call as the parser reads it (Result, ResultCode, Message, TransferID),
 * or as the client sets it for a failed call. succeed stays null until a Result was read.
 */
public class mbResultMessage
{
    public Boolean succeed = null;
    public String code = null;
    public String message = null;
    public String method = null;
    public String transferId = null;

    private String getClassName()
    {
        String result = "";
        try
        {
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbResultMessage.getClassName", e);
        }
        return result;
    }

    /**
     * False while no Result was read.
     */
    public boolean hasSucceed()
    {
        return (succeed != null && succeed);
    }

    /**
     * True once a Result was read, so a caller can unbox succeed. The parser stops reading the
     * message as soon as this holds.
     */
    public boolean isMessage()
    {
        return (succeed != null);
    }

    /**
     * Null fields print as "null".
     */
    public String getAttributes()
    {
        String result = "";
        try
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Succeed: " + this.succeed + "\n");
            builder.append("Code: " + this.code + "\n");
            builder.append("Message: " + this.message + "\n");
            builder.append("Method: " + this.method + "\n");
            builder.append("Transfer-ID: " + this.transferId + "\n");
            result = builder.toString();
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getAttributes", e);
        }
        return result;
    }

    public void printAttributes()
    {
        try
        {
            mbApi.logMessage(getClassName() + "printAttributes", getAttributes());
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "printAttributes", e);
        }
    }
}
