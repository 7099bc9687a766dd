package alnevia.immo.office.objects;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * History of received push messages, written with Simple XML. Items sit inline under the
 * notifications element, oldest first.
 */
@Root(name = "notifications")
public class mbPushNotificationList
{
    @ElementList(inline = true, required = false, data = false)
    public Vector<mbPushNotification> items;

    public mbPushNotificationList()
    {
        try
        {
            this.items = new Vector<mbPushNotification>();
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }

    private String getClassName()
    {
        String result = "";
        try
        {
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbPushNotificationList.getClassName", e);
        }
        return result;
    }

    /**
     * Fills this list from the file. A missing or unreadable file returns false and keeps the
     * current items. The read is non-strict, so unknown XML content is ignored.
     */
    public boolean loadFromFile(File file)
    {
        boolean result = false;
        try
        {
            if (file != null && file.exists())
            {
                mbPushNotificationList list = new Persister().read(mbPushNotificationList.class, file, false);
                if (list != null)
                {
                    this.items = (list.items != null) ? list.items : new Vector<mbPushNotification>();
                    result = true;
                }
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "loadFromFile", e);
        }
        return result;
    }

    public void addNotification(mbPushNotification notification)
    {
        try
        {
            if (notification != null)
            {
                this.items.add(notification);
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "addNotification", e);
        }
    }

    /**
     * Overwrites the file with the whole list.
     */
    public boolean saveToFile(File file)
    {
        boolean result = false;
        try
        {
            if (file != null)
            {
                new Persister().write(this, file);
                result = true;
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "saveToFile", e);
        }
        return result;
    }
}
