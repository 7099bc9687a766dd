/*
 * XML mapping for user settings: an optional notifications element whose notification children
 * become NotificationItem entries.
 */
package alnevia.immo.office.objects;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

@SuppressWarnings("unused")
public class UserSettings {
    @ElementList(data = false, required = false, entry = "notification", name = "notifications")
    public ArrayList<NotificationItem> notificationItem;
}
