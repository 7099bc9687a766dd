/*
 * Keeps the per-type pending-change counts as list entries, with the call's result message in a
 * public field beside them, and getAttributes renders the entries as text.
 */
package alnevia.immo.office.objects;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;

/**
 * The answer of GetCountSyncObjects: its result message and one mbSyncObject per record. The
 * constructor leaves msg null.
 */
public class mbSyncObjects extends ArrayList<mbSyncObject>
{
    public mbResultMessage msg;

    private String getClassName()
    {
        String result = "";
        try
        {
            // Gives the log group prefix that the catch blocks join with a method name, e.g.
            // "mbSyncObjects.getAttributes".
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbSyncObjects.getClassName", e);
        }
        return result;
    }

    public mbResultMessage getMessage()
    {
        return this.msg;
    }

    /**
     * One line per record. Null fields print as "null".
     */
    public String getAttributes()
    {
        String result = "";
        try
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.size(); i++)
            {
                mbSyncObject item = this.get(i);
                // Null entries are skipped and leave no line, so two records plus one null give
                // two lines.
                if (item != null)
                {
                    builder.append("Application-ID: " + item.applicationId + ", Type: " + item.type
                            + ", Inserts: " + item.inserts + ", Updates: " + item.updates
                            + ", Deletes: " + item.deletes + "\n");
                }
            }
            result = builder.toString();
        } catch (Exception e)
        {
            // On failure the exception is logged and the result stays the empty string, not a
            // partial dump.
            mbApi.logException(getClassName() + "getAttributes", e);
        }
        return result;
    }
}
