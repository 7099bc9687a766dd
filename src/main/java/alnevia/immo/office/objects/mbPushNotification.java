package alnevia.immo.office.objects;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One received push message as kept in the user's notifications.xml. Every element is optional.
 */
@Root(name = "notification")
public class mbPushNotification
{
    @Element(required = false)
    public String message;

    @Element(required = false)
    public Date date;

    @Element(required = false)
    public String command;

    @Element(required = false)
    public String param;
}
