/*
 * Feeds a navigation drawer list from mbNavigationDrawerItem entries, drawing each as either a
 * header with text or an item with text and icon. The list passed to the constructor is kept as
 * is, so addItem appends to the caller's list. getView picks the layout from the item's type and
 * inflates a new row on each call, ignoring the recycled view.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.objects.mbNavigationDrawerItem;

public class mbNavigationDrawerAdapter extends BaseAdapter {
	
    /**
     * Views found by the row builders: headers fill textView1, and items fill textView1 and
     * imageIcon.
     */
    public static class ViewHolder {
    	public TextView  	textView1;
    	public TextView  	textCount;
    	public ImageView  	imageIcon;
    }
    
	private LayoutInflater 					layoutInflater;
	private ArrayList<mbNavigationDrawerItem> menu;
	
	/**
	 * A null list leaves the adapter with an empty list of its own.
	 */
	public mbNavigationDrawerAdapter(Context context, ArrayList<mbNavigationDrawerItem> _menu) {
		try {
			
			menu			= new ArrayList<mbNavigationDrawerItem>();
			layoutInflater	= LayoutInflater.from(context);
			
			if (_menu != null) {
				menu = _menu;
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "constructor", e); 
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbNavigationDrawerAdapter.getClassName",e); 
		}
		return result;
	}
	
	public void addItem(mbNavigationDrawerItem menuItem) {
		try {
			
			menu.add(menuItem);
			notifyDataSetChanged();
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "addItem", e); 
		}
	}

	@Override
	public int getCount() {
		// -1 is returned only when menu is null.
		int result = -1;
		try {
			
			if (menu != null) {
				result = menu.size();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getCount", e); 
		}
		return result;
	}

	@Override
	public mbNavigationDrawerItem getItem(int position) {
		mbNavigationDrawerItem result = null;
		try {
			
			if (menu != null) {
			   result = menu.get(position);
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getItem", e); 
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}
	
	/**
	 * Types are compared with ==, so an item of any other type returns the convertView passed in
	 * unchanged, and so does a null item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			
			ViewHolder holder   = null;
			mbNavigationDrawerItem menuItem = menu.get(position);	
			
			if (menuItem != null) {
				
				if (menuItem.type == mbNavigationDrawerItem.ND_TYPE_ITEM) {
					convertView    = getItemView(convertView, holder, menuItem);
				} 
				
				if (menuItem.type == mbNavigationDrawerItem.ND_TYPE_HEADER) {
					convertView    = getHeaderView(convertView, holder, menuItem);
				} 
				
				
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getView", e); 
		}
		return convertView;
	}
	
	
	/**
	 * Header row showing only the text, with no icon.
	 */
	private View getHeaderView(View convertView, ViewHolder holder, mbNavigationDrawerItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.navigation_drawer_header, null);
			convertView.setTag(holder);
			holder.textView1  = (TextView) convertView.findViewById(R.id.item_text);
			
			holder.textView1.setText(menuItem.text);
			
			
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getHeaderView", e); 
		}
		return convertView;
	}
	
	/**
	 * Item row showing the text and an icon, with imageIconId used as a drawable resource id.
	 */
	private View getItemView(View convertView, ViewHolder holder, mbNavigationDrawerItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.navigation_drawer_item, null);
			convertView.setTag(holder);
			
			holder.textView1  	= (TextView) convertView.findViewById(R.id.item_text);
			holder.imageIcon  	= (ImageView) convertView.findViewById(R.id.item_icon);
			
			holder.textView1.setText(menuItem.text);
			holder.imageIcon.setImageResource(menuItem.imageIconId);
			
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getItemView", e); 
		}
		return convertView;
	}
}
