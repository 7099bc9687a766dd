/*
 * Supplies a Spinner's entries for one table column from a list of strings and gives every entry
 * the same id. The closed view is a single-line TextView capped at contentWidth, and each
 * drop-down entry is a white, padded TextView that may wrap. refreshFilter replaces the list
 * contents in place and notifies the spinner.
 */
package alnevia.immo.office.NEW.ui.form;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HeaderListBaseAdapter extends BaseAdapter {

    private ArrayList<String> filterList;

    public int adapterId;

    private int contentWidth;

    public HeaderListBaseAdapter(ArrayList<String> filterList,int adapterId,int contentWidth) {
        this.filterList = filterList;
        this.adapterId = adapterId;
        this.contentWidth = contentWidth;
    }
    @Override
    public int getCount() {
        return this.filterList.size();
    }
    @Override
    public Object getItem(int i) {
        return this.filterList.get(i);
    }
    @Override
    public long getItemId(int i) {
        // Returns the same id for every position: the column index, which the header listeners in
        // IMOFixedHeaderTable read back.
        return this.adapterId;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled view when one is given; otherwise it creates a new TextView.
        if (convertView == null) convertView = new TextView(parent.getContext());
        String text = this.filterList.get(position);
        final TextView textView = (TextView)convertView;
        textView.setText(text);
        textView.setPadding(5,10,5,10);
        textView.setTextColor(Color.WHITE);

        //Um nicht Text abzuschneiden
        textView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs after getDropDownView returns, because the call is posted to the view's
                // queue.
                textView.setSingleLine(false);
            }
        });

        return textView;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String text =this.filterList.get(i);

        // Creates a new TextView on every call; the passed view is not reused.
        TextView tv = new TextView(viewGroup.getContext());
        tv.setMaxWidth(this.contentWidth);
        tv.setSingleLine();
        tv.setText(text);

        return  tv;
    }

    public void refreshFilter(ArrayList<String> newFilter)
    {
        // newFilter must be a different list object from filterList, since clearing first would
        // also empty it.
        this.filterList.clear();
        this.filterList.addAll(newFilter);
        notifyDataSetChanged();
    }
}
