/*
 * Wraps a ListView with an mbListViewAdapter: the constructor creates the adapter, and menu,
 * selection and style calls are forwarded to it. After data changes, update invalidates the
 * visible rows so they are drawn again. scale sizes the list to 38% of the screen width on a
 * tablet in landscape and to the full parent otherwise.
 */
package alnevia.immo.office.vcl.controls;

import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbListview {
	
	private ListView 			listview;
	private mbListViewAdapter 	adapter;
	
	/**
	 * A null ListView leaves both fields null, and every later call then does nothing or logs.
	 */
	public mbListview(ListView _listview) {
		try {
			
			if (_listview != null) {
				listview = _listview;
				updateAdapter();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "constructor", e); 
		}
	}
	
	/**
	 * Replaces the adapter with a fresh, empty one in NAVBAR style, so any menu, style or
	 * selection set earlier must be set again.
	 */
	public void updateAdapter() {
		try {
			
			if (listview != null) {
				adapter  = new mbListViewAdapter(listview.getContext());
		        listview.setAdapter(adapter);
			}
	        
		} catch (Exception e) {
			mbApi.logException(getClassName() + "updateAdapter", e); 
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbListview.getClassName",e); 
		}
		return result;
	}
	
	public void setMenu(ArrayList<mbMenuItem> menu, File imageDir) {
		try {
			
			if (adapter != null) {
				adapter.setMenu(menu, imageDir);
				update();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setMenu", e); 
		}
	}
	
	public void setSelectedNode(String node) {
		try {
			
			if (adapter != null) {
				adapter.setSelectedNode(node);
				update();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setSelectedNode", e); 
		}
	}

	/**
	 * Only stores the style; the rows change when they are next drawn, for example after setMenu
	 * or update.
	 */
	public void setStyle(mbListViewAdapter.MenuStyle menuStyle) {
		try {
			
			adapter.setStyle(menuStyle);
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setStyle", e); 
		}
	}

	/**
	 * Example: a tablet in landscape reporting a width of 1280 px gets (int)(1280 * 0.38) = 486.
	 * Tablets in portrait and all phones get MATCH_PARENT.
	 */
	public void scale() {
		try {
			
			int 	  width = ViewGroup.LayoutParams.MATCH_PARENT;
			
			mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();
			
			if (mbApi.isTablet() == true) {
				
				if (displayMetrics.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.LANDSCAPE) {
					width = (int) (displayMetrics.getResolutionWidth() * 0.38);
				}
			}
		
			mbFormBuilder.setControlWidth(listview, width);
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "scale", e); 
		}
	}

	public void setVisibility(int visibility) {
		try {
			
			if (listview != null) {
				listview.setVisibility(visibility);
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setVisibility", e); 
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener  onItemClickListener) {
		try {
			
			if (listview != null) {
				listview.setOnItemClickListener(onItemClickListener);
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setOnItemClickListener", e); 
		}
	}

	public ListAdapter getAdapter() {
		ListAdapter result = null;
		try {
			
			result = listview.getAdapter();
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getAdapter", e); 
		}
		return result;
	}

	/**
	 * Returns the layout width, which is MATCH_PARENT (-1) after scale except on a tablet in
	 * landscape. 150 is returned only when reading the params fails.
	 */
	public int getWidth() {
		int result = 150;
		try {
			
			ViewGroup.LayoutParams params = listview.getLayoutParams();
            result = params.width;
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getWidth", e); 
		}
		return result;
	}

	public void setSelection(int position) {
		try {
			
			if (listview != null) {
				listview.setSelection(position);
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setSelection", e); 
		}
	}	
	
	/**
	 * Clears the adapter's list without redrawing; call update afterwards if the list stays on
	 * screen.
	 */
	public void freeResources() {
		try {
			
			if (adapter != null) {
				adapter.freeResources();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "freeResources", e); 
		}
	}
	
	public void update() {
		try {
			
			if (listview != null) {
				listview.invalidateViews();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "update", e); 
		}
	}
}
