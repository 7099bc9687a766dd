/*
 * Holds mbIcon entries as an ArrayList; addIcon builds and appends an icon only for a non-null
 * image and a name mbUtilis.hasContent accepts, returning null otherwise, and getNames collects
 * the icons' names without duplicates.
 */
package alnevia.immo.office.vcl.controls;

import android.widget.ImageView;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbStringList;

public class mbIconList extends ArrayList<mbIcon> {



    public mbIconList()
    {}

    private String getClassName()
    {
        String result = "";
        try
        {
            result =  getClass().getSimpleName()+".";
        }catch (Exception e)
        {
            mbApi.logException("mbIconList.getClassName",e);
        }

        return  result;
    }

    public mbIcon addIcon(String _name, ImageView _image)
    {
        mbIcon result = null;
        try
        {
             if(mbUtilis.hasContent(_name) && _image != null)
             {
                 result =  new mbIcon(_name,_image);
                  add(result);
             }
        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"addIcon", e);
        }

        return  result;
    }

    /**
     * Walks the icons in list order and adds a name only when isRowInList reports -1 for it, so
     * each name appears once at the position where it first occurs; for icons Alpha, Beta, Alpha
     * the result is Alpha, Beta.
     */
    public mbStringList getNames()
    {
        mbStringList result = new mbStringList();
        try
        {
            for (int i = 0; i < size() ; i++)
            {
                mbIcon icon = get(i);
                if (result.isRowInList(icon.name) == -1)
                    result.add(icon.name);
            }
        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"addIcon", e);
        }

        return  result;
    }
}
