/*
 * Password policy values mapped from optional XML elements: how early to warn about expiry, a
 * requirement string with its description, and the expiry date kept as text. getExpirationDate
 * parses that text on each call and yields null when it is missing or cannot be parsed, logging
 * parse errors through mbApi.
 */
package alnevia.immo.office.objects;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Element;

public class PasswordSettings {
    @Element(required = false)
    private int expirationNotification;
    @Element(required = false)
    private String requirements;
    @Element(required = false)
    private String requirementsDescription;
    @Element(required = false)
    private String expirationDate;

    public PasswordSettings() {
    }

    public int getExpirationNotification() {
        return expirationNotification;
    }

    public void setExpirationNotification(int expirationNotification) {
        this.expirationNotification = expirationNotification;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public String getRequirementsDescription() {
        return requirementsDescription;
    }

    public void setRequirementsDescription(String requirementsDescription) {
        this.requirementsDescription = requirementsDescription;
    }

    public Date getExpirationDate() {
        Date date = null;
        // Missing or empty text returns null without logging anything.
        if (expirationDate == null || expirationDate.length() <= 0)
            return date;
        // Expects local date-time text of the form year-month-day, a literal T, then
        // hour:minute:second with no zone; the default locale and time zone apply.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            date = simpleDateFormat.parse(expirationDate);
        } catch (ParseException e) {
            // On a parse error date stays null, so callers must handle null in both the empty and
            // the malformed case.
            mbApi.logException(getClassName() + "getExpirationDate", e);
        }
        return date;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Builds the class-name prefix with a trailing dot for log tags; if that fails the prefix is
     * empty.
     */
    private String getClassName() {
        String sReturn = "";
        try {
            sReturn = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("PasswordSettings.getClassName", e);
        }
        return sReturn;
    }
}
