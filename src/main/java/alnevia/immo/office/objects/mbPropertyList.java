package alnevia.immo.office.objects;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;

/**
 * Properties as stored in the database. The account is kept there as "Account." properties (see
 * mbDatabaseManager.insertAccount).
 */
public class mbPropertyList extends ArrayList<mbProperty>
{

    private String getClassName()
    {
        String result = "";
        try
        {
            result = this.getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbPropertyList.getClassName", e);
        }
        return result;
    }

    /**
     * Rebuilds the account from its "Account." properties. A later property with the same name
     * wins, so the newest stored row counts. Returns null when no account property exists.
     */
    public mbAccount getAccountInformation()
    {
        mbAccount result = null;
        try
        {
            for (int i = 0; i < this.size(); i++)
            {
                mbProperty property = this.get(i);
                if (property != null && property.keyname != null && property.keyname.startsWith("Account."))
                {
                    if (result == null)
                    {
                        result = new mbAccount();
                    }

                    String name = property.keyname;
                    if (name.equals("Account.ActivationKey"))
                        result.activationKey = property.getString();
                    else if (name.equals("Account.City"))
                        result.city = property.getString();
                    else if (name.equals("Account.Company"))
                        result.company = property.getString();
                    else if (name.equals("Account.Street"))
                        result.street = property.getString();
                    else if (name.equals("Account.UserName"))
                        result.userName = property.getString();
                    else if (name.equals("Account.UserToken"))
                        result.userToken = property.getString();
                    else if (name.equals("Account.ZipCode"))
                        result.zipCode = property.getString();
                    else if (name.equals("Account.LastSync"))
                        // Stored as String.valueOf(Long), so an account never synced holds "null".
                        result.lastSync = "null".equals(property.value) ? null : property.getLong();
                }
            }
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getAccountInformation", e);
        }
        return result;
    }

}
