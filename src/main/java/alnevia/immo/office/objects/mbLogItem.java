package alnevia.immo.office.objects;

import java.util.Date;

import alnevia.immo.office.api.mbApi;

/**
 * A log record whose constructor gives every field a value, so none is null until a caller assigns
 * null.
 */
public class mbLogItem
{


    public enum LogType
    {
        UNKNOWN, EXCEPTION, INFO
    }




    //region PROPERTIES



    /**
     * Date/Time of the log entry.
     */
    public Date date;


    /**
     * Group (Name of the application)
     */
    public String group;


    /**
     * The message that displays the log entry.
     */
    public String message;


    /**
     * The log type of the log entry.
     */
    public LogType type;




    //endregion




    //region CONSTRUCTOR




    public mbLogItem()
    {
        try
        {
            // The date defaults to the moment the item is created, and the type starts as UNKNOWN.
            date = new Date();
            message = "";
            group = "";
            type = LogType.UNKNOWN;
        } catch (Exception e)
        {
            mbApi.logException("mbLogItem.constructor", e);
        }
    }



    //endregion




} // public class mbLogItem
