/*
 * Maps the optional form element of menu-object XML; any element missing from the XML leaves its
 * field null, and mbMenuDataObject reads message and readonly through null checks.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "form")
public class mbMenuDataObjectForm
{



    //region DECLARATIONS




    @Element(data = false, required = false)
    public String message;


    /**
     * A null value reads as not read-only in mbMenuDataObject.isFormReadOnly.
     */
    @Element(data = false, required = false)
    public Boolean readonly;


    @Element(data = false, required = false)
    public Boolean sendDataOnChange;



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
            mbApi.logException("mbMenuDataObjectForm.getClassName", e);
        }
        return result;
    }




    //endregion




} // public class mbMenuDataObjectForm
