/*
 * Pairs a name with an ImageView; the constructor fills both fields only when the image is
 * non-null and mbUtilis.hasContent accepts the name, otherwise both stay null, and failures are
 * logged through mbApi with a class-name prefix.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.ImageView;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

public class mbIcon
{
    public mbIcon(String _name,ImageView _image)
    {
        try
        {
            if(_image != null && mbUtilis.hasContent(_name))
            {
                name = _name;
                image = _image;
            }
        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"constructor", e);
        }
    }

    /**
     * Returns the runtime simple class name plus a dot as a log prefix, or an empty string if that
     * fails.
     */
    private String getClassName()
    {
        String result = "";
        try
        {
            result =  getClass().getSimpleName()+".";
        }catch (Exception e)
        {
            mbApi.logException("mbIcon.getClassName",e);
        }

        return  result;
    }

    public String name;
    public ImageView image;

}
