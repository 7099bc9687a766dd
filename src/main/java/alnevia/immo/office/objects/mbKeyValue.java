/*
 * Holds one record as plain public strings, which mbKeyValueList fills from the CSV columns of the
 * same names and filters by foreign key; getAttributes renders the fields as labelled text lines.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

public class mbKeyValue
{


    private String getClassName()
    {
        String result = "";
        try
        {
            // The trailing dot lets callers append a method name, giving log sources such as
            // "mbKeyValue.getAttributes".
            result = getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbKeyValue.getClassName", e);
        }
        return result;
    }





    public String pKey;
    public String fKey;
    public String value;
    public String longValue;
    public String type;




    public String getAttributes()
    {
        String result = "";
        try
        {
            // Null fields print as "null".
            result = "Primaray-Key: " + pKey + "\n";
            result += "Foreign-Key: " + fKey + "\n";
            result += "Value: " + value + "\n";
            result += "Long-Value: " + longValue + "\n";
            result += "Type: " + type + "\n";
        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getAttributes", e);
        }
        return result;
    }




} //END: public class mbKeyValue
