/*
 * List adapter that shows log entries as rows with timestamp, group and message. The item list
 * starts empty, then grows through addItem or is replaced whole by setData; both notify the
 * attached list view so it redraws. Rows are inflated from the logview layout once and then
 * recycled, with their three text views cached in a ViewHolder tag.
 */
package alnevia.immo.office;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbLogItem;

public class mbLogViewAdapter extends BaseAdapter {

    private ArrayList<mbLogItem> items;
    private LayoutInflater inflater;

    public mbLogViewAdapter(Context context) {
        try {
            this.items = new ArrayList<mbLogItem>();
            this.inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            mbApi.logException("mbLogViewAdapter.constructor", e);
        }
    }

    /**
     * The adapter keeps the given list itself, not a copy, so the caller's later changes to it
     * appear when the view next refreshes. A null list is ignored.
     */
    public void setData(ArrayList<mbLogItem> myDataset) {
        try {
            if(myDataset != null) {
                this.items = myDataset;
                this.notifyDataSetChanged();
            }
        } catch (Exception e) {
            mbApi.logException("mbLogViewAdapter.setData", e);
        }
    }

    public void addItem(mbLogItem item) {
        try {
            this.items.add(item);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            mbApi.logException("mbLogViewAdapter.addItem", e);
        }
    }

    @Override
    public int getCount() {
        // Returns -1 only if reading the size throws.
        int result = -1;
        try {
            result = this.items.size();
        } catch (Exception e) {
            mbApi.logException("mbLogViewAdapter.getCount", e);
        }
        return result;
    }

    @Override
    public mbLogItem getItem(int position) {
        // An out-of-range position is logged and gives null.
        mbLogItem result = null;
        try {
            result = this.items.get(position);
        } catch (Exception e) {
            mbApi.logException("mbLogViewAdapter.getItem", e);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder, so findViewById runs only for newly
            // inflated rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.logview, null);
                holder = new ViewHolder();
                holder.textView1 = (TextView)convertView.findViewById(R.id.text1);
                holder.textView2 = (TextView)convertView.findViewById(R.id.text2);
                holder.textView3 = (TextView)convertView.findViewById(R.id.text3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            mbLogItem item = this.items.get(position);
            // text1 gets the date with milliseconds, text2 the group and text3 the message.
            holder.textView1.setText(mbUtilis.getDateStringMilliseconds(item.date));
            holder.textView2.setText(item.group);
            holder.textView3.setText(item.message);

        } catch (Exception e) {
            mbApi.logException("mbLogViewAdapter.getView", e);
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
    }
}
