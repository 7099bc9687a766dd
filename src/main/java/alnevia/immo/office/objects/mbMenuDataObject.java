package alnevia.immo.office.objects;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Root MenuObject element with an optional trace text and an optional form child; either may be
 * null after loading.
 */
@Root(name = "MenuObject")
public class mbMenuDataObject
{


    //region DECLARATIONS




    @Element(data = false, required = false)
    public String trace;

    @Element(data = false, name = "form", required = false)
    public mbMenuDataObjectForm form;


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
            mbApi.logException("mbMenuDataObject.getClassName", e);
        }
        return result;
    }




    //endregion




    //region PUBLIC METHODS




    /**
     * Loads the object from string.
     *
     * @param xml
     * XML data as string.
     *
     * @return
     * Object
     */
    public static mbMenuDataObject loadFromString(String xml)
    {
        mbMenuDataObject result = null;
        try
        {
            if (mbUtilis.hasContent(xml))
            {
                Serializer serializer = new Persister();

                // Non-strict read, so unknown elements are ignored. Null or empty input, or XML
                // that cannot be parsed, returns null rather than throwing.
                mbMenuDataObject data = serializer.read(mbMenuDataObject.class, xml, false);
                if (data != null)
                {
                    result = data;
                } // if (data != null)

            } // if (mbUtilis.hasContent(xml) == true)

        } //try
        catch (Exception e)
        {
            mbApi.logException("mbMenuDataObject.loadFromString", e);
        }
        return result;
    } // public static mbMenuDataObject loadFromString(String xml)




    /**
     * Returns TRUE if the read-only attribute is TRUE.
     *
     * @return
     * TRUE/FALSE
     */
    public Boolean isFormReadOnly()
    {
        // Never null: a missing form or a missing readonly element counts as false.
        Boolean result = false;
        try
        {
            if (this.form != null)
            {
                if (this.form.readonly != null)
                {
                    result = this.form.readonly;
                } // if (this.form.readonly != null) {

            } // if (this.form != null) {

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "isFormReadOnly", e);
        }
        return result;
    } // public Boolean isFormReadOnly() {



    /**
     * Returns the message.
     *
     * @return
     * The message string or empty.
     */
    public String getFormMessage()
    {
        // Returns "" rather than null when there is no form or its message has no content.
        String result = "";
        try
        {
            if (this.form != null)
            {
                if (mbUtilis.hasContent(form.message) == true)
                {
                    result = this.form.message;
                } // if (mbUtilis.hasContent(this.form.message) = true) {

            } // if (this.form != null) {

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "getFormMessage", e);
        }
        return result;
    } // public String getFormMessage() {




    /**
     * Saves the object to file as XML
     *
     * @param file
     * File
     * @return
     * True/False
     */
    public boolean saveToFile(File file)
    {
        boolean result = false;
        try
        {
            if (file != null)
            {
                // Create missing path:
                mbUtilis.createDirectoryIfNotExists(file.getParentFile());

                // Open file to write content:
                Serializer serializer = new Persister();
                // Missing parent directories were created just above, so writing into a new folder
                // works. True means the write finished without an exception; unlike
                // mbLocationEvent.saveToFile, it does not check that the file exists afterwards.
                serializer.write(this, file);

                result = true;

            } // if (file != null)

        } catch (Exception e)
        {
            mbApi.logException(getClassName() + "saveToFile", e);
        }
        return result;
    } // public boolean saveToFile(File file)




    //endregion




} //END: public class mbMenuDataObject
