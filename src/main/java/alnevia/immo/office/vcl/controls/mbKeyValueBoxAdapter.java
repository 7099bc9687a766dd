/*
 * Adapter for list-based views that shows the value of each entry of an mbKeyValueList, inflating
 * key_value_item for every row and setting the label's text and font size. Counts and item lookups
 * handle a null list and out-of-range positions by returning 0 or null, and errors are logged
 * through mbApi instead of being thrown.
 */
package alnevia.immo.office.vcl.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbKeyValueList;

public class mbKeyValueBoxAdapter extends BaseAdapter {

    public mbKeyValueBox box;

    private Context context;
    private mbKeyValueList values;

    public mbKeyValueBoxAdapter(Context _context, mbKeyValueList _values,mbKeyValueBox _box)
    {
        box = _box;
        context = _context;
        values = _values;
    }

    private String getClassName()
    {
        String result = "";
        try
        {
            result =  getClass().getSimpleName()+".";
        }catch (Exception e)
        {
            mbApi.logException("mbKeyValueBoxAdapter.getClassName",e);
        }

        return  result;
    }


    @Override
    public int getCount()
    {
        int result = 0;
        try
        {
            if(values != null)
                result =  values.size();
        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"getCount", e);
        }

        return  result;
    }

    /**
     * Text size for row labels; 15 unless setFonSize accepts another value.
     */
    private Integer fontSize = 15;

    /**
     * Accepts only values from 8 to 72 inclusive; null or out-of-range values, such as 6 or 80,
     * leave the current size.
     */
    public void setFonSize(Integer _fontSize)
    {
        try
        {
            if(_fontSize != null && _fontSize >= 8 && _fontSize <= 72)
                fontSize = _fontSize;
        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"setFonSize", e);
        }
    }

    @Override
    public Object getItem(int position)
    {
        Object result = null;
        try
        {
            if(values != null && position > -1 && position < values.size())
                result = values.get(position);

        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"getItem",e);
        }
        return  result;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Inflates a new row each time without reusing convertView, and needs context to be an
     * Activity because its layout inflater is used; a null list or null entry gives a null view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result = null;
        try
        {
            if (values == null)
                return result;

            mbKeyValue keyValue = values.get(position);

            if (keyValue == null)
                return result;

            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            result = inflater.inflate(R.layout.key_value_item, parent, false);

            if (result == null)
                return result;

            TextView label = result.findViewById(R.id.keyLabel);

            if (label != null)
            {
                label.setText(keyValue.value);
                label.setTextSize(fontSize);
            }

        }catch (Exception e)
        {
            mbApi.logException(getClassName() +"getView", e);
        }
        return  result;
    }

}
