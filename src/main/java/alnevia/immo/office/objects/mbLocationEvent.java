package alnevia.immo.office.objects;

import java.io.File;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Written as a GPSEvent element. event, userTokenId and documentId are required attributes, so a
 * file missing any of them fails to load. All other attributes and child elements are optional.
 */
@Root(name = "GPSEvent")
public class mbLocationEvent
{


    //region DECLARATIONS


    public static String EVENT_ADD_TABLE_ROW  = "AddTableRow";
    public static String EVENT_SAVE_TABLE_ROW = "SaveTableRow";
    public static String EVENT_SEND_FORM      = "SendForm";
    public static String EVENT_TAKE_PICTURE   = "TakePicture";



    /**
     * Name of the event. (ADD_TABLE_ROW, SAVE_TABLE_ROW, SEND_FORM, TAKE_PICTURE)
     */
    @Attribute
    public String event;


    /**
     * User-Token-ID
     */
    @Attribute
    public String userTokenId;


    /**
     * Document Id
     */
    @Attribute
    public String documentId;


    /**
     * FormDesignParamId or empty
     */
    @Attribute(required = false)
    public String formDesignId;


    /**
     * FormControlId or empty
     */
    @Attribute(required = false)
    public String formControlId;


    /**
     * The id of the button form control
     */
    @Attribute(required = false)
    public String buttonFormControlId;


    /**
     * ColumnId or empty
     */
    @Attribute(required = false)
    public String columnId;


    /**
     * RowId or empty
     */
    @Attribute(required = false)
    public String rowId;


    /**
     * Unique ID for the attachment of an image.
     */
    @Element(data = false, required = false)
    public String attachmentId;


    /**
     * Location Source
     */
    @Element(data = false, required = false)
    public String locationSource;


    /**
     * Latitude
     */
    @Element(data = false, required = false)
    public Double latitude;


    /**
     * Longitude
     */
    @Element(data = false, required = false)
    public Double longitude;


    /**
     * TimeStamp
     */
    @Element(data = false, required = false)
    public String timestamp;


    /**
     * Altitude
     */
    @Element(data = false, required = false)
    public Double altitude;


    /**
     * Accuracy
     */
    @Element(data = false, required = false)
    public Float accuracy;


    /**
     * Error text
     */
    @Element(data = false, required = false)
    public String errorText;


    /**
     * Name of the image file.
     */
    @Element(data = false, required = false)
    public String file;


    //endregion




    //region PRIVATE GETTERS


    private String getClassName()
    {
        String result = "";
        try
        {
            result = getClass().getSimpleName() + ".";
        } catch (Exception e)
        {
            mbApi.logException("mbLocationEvent.getClassName", e);
        }
        return result;
    }




    //endregion




    //region PUBLIC METHODS


    /**
     * Saves the object as XML format to file.
     *
     * @param file
     * The file path.
     *
     * @return
     * True if the file saved
     */
    public boolean saveToFile(File file)
    {
        boolean result = false;
        try
        {
            if (file != null)
            {
                // Logs the target path before writing, so a failed write can be traced to its
                // file.
                mbApi.logMessage(getClassName() + "saveToFile", file.getAbsolutePath());

                Serializer serializer = new Persister();

                // The parent directory must already exist; this method does not create it.
                serializer.write(this, file);

                // True only when the write finished without an exception and the file is present
                // afterwards.
                result = file.exists();
            } // if (file != null)

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "saveToFile", e);
        }
        return result;
    } // public boolean saveToFile(File file)



    /**
     * Loads a location event from XML file.
     *
     * @param file
     * File path
     *
     * @return
     * Object or NULL
     */
    public static mbLocationEvent loadFromFile(File file)
    {
        mbLocationEvent result = null;
        try
        {
            if (file != null)
            {
                if (file.exists() == true)
                {
                    Serializer serializer = new Persister();
                    // Non-strict read: elements and attributes in the file that this class does
                    // not declare are ignored instead of failing the load. Returns null for a null
                    // or missing file or for any read error.
                    result = serializer.read(mbLocationEvent.class, file, false);
                } // if (file.exists() == true)

            } // if (file != null)

        } catch (Exception e)
        {
            mbApi.logException("mbLocationEvent.loadFromFile", e);
        }
        return result;
    } // public static mbLocationEvent loadFromFile(File file)




    //endregion




} // public class mbLocationEvent
