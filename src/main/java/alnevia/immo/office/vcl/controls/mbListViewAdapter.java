/*
 * Turns a list of menu items into list rows, picking one of several layouts per row from the
 * adapter's style and each item's type. setMenu installs the items and preloads their icon files
 * into the app-wide mbApp.icons collection, which setImageIcon reads from when a row is drawn.
 * getView builds a new row through one of the getView* helpers, then paints its background from
 * the selected node and the item type. Content rows also read the user's favorites, attachment
 * folder and form-values folder. A star click on a content row toggles the favorite and saves the
 * list at once.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbFileList;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.objects.mbMenuItemList;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.objects.mbUserDataObject;

public class mbListViewAdapter extends BaseAdapter {
	
	/**
	 * Chooses the row layout in getView; the constructor starts with NAVBAR.
	 */
	public enum MenuStyle {
		NAVBAR,
		BUBBLE,
		CONTENT,
		GROUP
	}
	
    /**
     * Holds the views found in a row layout. Each builder fills only the fields its layout has and
     * stores the holder as the row's tag.
     */
    public static class ViewHolder {
    	public TextView  	textView1;
    	public TextView  	textView2;
    	public TextView  	textView3;
    	public TextView  	textDistance;
    	public ImageView  	imageIcon;
    	public ImageView  	imageAttachments;
    	public ImageView  	imageSubmenu;
    	public ImageView  	imageFavorit;
    }
    
	private LayoutInflater 		layoutInflater;
	/**
	 * Backing list of rows. setMenu keeps the caller's list itself, so addItem and freeResources
	 * change that same list.
	 */
	private ArrayList<mbMenuItem> menu;
	private MenuStyle 			menuStyle;
	/**
	 * Folder against which the items' icon file names are resolved. It stays null until setMenu,
	 * and while it is null setImageIcon hides every icon except "default".
	 */
	private File 				imageDir;
	/**
	 * Node of the highlighted row, compared with each item's node in getView to pick the selected
	 * background.
	 */
	private String 				selectedNode;
	
	/**
	 * Starts empty in NAVBAR style. The inflater is taken from the given context and is used by
	 * every row builder.
	 */
	public mbListViewAdapter(Context context) {
		try {
			
			menuStyle 		= MenuStyle.NAVBAR;
			menu			= new ArrayList<mbMenuItem>();
			layoutInflater	= LayoutInflater.from(context);
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "constructor", e); 
		}
	}
	
	/**
	 * Returns the simple class name plus a dot, used as a prefix so log entries read like
	 * "mbListViewAdapter.getView". If getting the name fails, the prefix is empty.
	 */
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbListViewAdapter.getClassName",e); 
		}
		return result;
	}
	
	/**
	 * Empty or null nodes are ignored, so the current highlight cannot be cleared through this
	 * method. A real change triggers a redraw.
	 */
	public void setSelectedNode(String node) {
		try {
			
			if (mbUtilis.hasContent(node)) {
				selectedNode = node;
				notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setSelectedNode", e); 
		}
	}
	
	/**
	 * A null style keeps the current one. No redraw is requested, so the new style shows the next
	 * time rows are drawn.
	 */
	public void setStyle(MenuStyle _menuStyle) {
		try {
			
			if (_menuStyle != null) {
				menuStyle = _menuStyle;
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setStyle", e); 
		}
	}
	
	/**
	 * Both arguments must be non-null or nothing changes. Icons are loaded before
	 * notifyDataSetChanged so the bitmaps are already in mbApp.icons when the list redraws.
	 */
	public void setMenu(ArrayList<mbMenuItem> _menu, File _imageDir) {
		try {
			
			if ((_menu != null) && (_imageDir != null)) {
				menu 	 = _menu;
				imageDir = _imageDir;
				loadMenuIcons();
				notifyDataSetChanged();	
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setMenu", e); 
		}
	}
	
	/**
	 * Creates the shared mbApp.icons collection on first use, then registers one file per icon
	 * name under imageDir. The items are copied into an mbMenuItemList only to use its
	 * getIconNames. For example, an icon name "house.png" with imageDir /data/img becomes
	 * /data/img/house.png.
	 */
	private void loadMenuIcons() {
		try {
			
			if (mbApp.icons == null) {
				mbApp.icons = new mbBitmapList();
			}
			
			if ((mbApp.icons != null) && (imageDir != null)) {
				mbMenuItemList menuItemList 			= new mbMenuItemList();
				String		   menuItemImageFileName 	= "";
				File 		   menuItemImageFile     	= null;

				int		 	   i						= 0;
				int     	   j						= 0;
				
				for (i = 0; i < menu.size(); i++) {
					menuItemList.add(menu.get(i));
				}
				
				mbStringList filenameList = menuItemList.getIconNames();

				for (j = 0; j < filenameList.size(); j++) {
					menuItemImageFileName 	= filenameList.get(j);
					menuItemImageFile 		= new File(imageDir.getAbsolutePath() + "/" + menuItemImageFileName);
					mbApp.icons.addBitmap(menuItemImageFile);
				}
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "loadMenuIcons", e); 
		}
	}
	
	/**
	 * Appends without preloading the icon; setImageIcon registers the bitmap with mbApp.icons when
	 * the row is first drawn.
	 */
	public void addItem(mbMenuItem menuItem) {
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
	public mbMenuItem getItem(int position) {
		mbMenuItem result = null;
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
		// The row position serves as the id, so ids are stable only while the list order stays the
		// same.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every row, group headers included, reacts to clicks.
		return true;
	}
	
	/**
	 * Star click handler for content rows; the clicked view's tag is the mbMenuItem set in
	 * getViewContent. If no favorite has that node, the item is inserted at the front and the star
	 * is lit. Otherwise it is removed by node and the star is dimmed. Either way the favorites are
	 * saved straight away. A view without a tag does nothing.
	 */
	private View.OnClickListener favoriteClick = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			try {
				
				if (v != null) {
					
					Object dataObject = v.getTag();

					if (dataObject != null) {
						mbUserDataObject userData  = mbApp.user;
						mbMenuItemList   favorites = userData.favorites;
						ImageView        imageView = (ImageView) v;
						mbMenuItem       menuItem  = (mbMenuItem) dataObject;
						
						if (favorites.getItemByNode(menuItem.node) == null) {
							imageView.setImageResource(R.drawable.ic_button_star);
							favorites.insertElementAt(menuItem, 0);
							mbApi.showHintMessage("Zum Merkzettel hinzugefügt:\n" + menuItem.name);
						} else {
							imageView.setImageResource(R.drawable.ic_button_star_inactive);
							favorites.removeByNode(menuItem.node);
							mbApi.showHintMessage("Vom Merkzettel entfernt:\n" + menuItem.name);
						}
						
						userData.saveFavorites();
					}
				}
				
			} catch (Exception e) {
				mbApi.logException(getClassName() + "favoriteClick", e); 
			}
		}
	};
	
	/**
	 * Each matching check below replaces convertView, so the last match wins. In NAVBAR style an
	 * item of type "Group" gets the group layout, while in BUBBLE or CONTENT style the style
	 * layout replaces any group layout. A null item returns convertView unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			
			ViewHolder holder   = null;
			// holder starts null and each builder makes its own. The convertView passed in is not
			// reused, because every builder inflates a new row.
			mbMenuItem menuItem = menu.get(position);	
			
			if (menuItem != null) {
				
				if (menuStyle == MenuStyle.NAVBAR) {
					convertView    = getViewNavbar(convertView, holder, menuItem);
				}
				
				if (mbUtilis.isEqual(menuItem.type,"Group")) {
					convertView    = getViewGroup(convertView, holder, menuItem);
				}
				
				if (mbUtilis.isEqual(menuItem.type,"Group-Entry")) {
					convertView    = getViewGroupEntry(convertView, holder, menuItem);
				}
				
				if (menuStyle == MenuStyle.BUBBLE) {
					convertView    = getViewBubble(convertView, holder, menuItem);
				}
				
				if (menuStyle == MenuStyle.CONTENT) {
					convertView    = getViewContent(convertView, holder, menuItem);
				}
				
				// Rows use the default selector unless their node equals selectedNode, which gives
				// the selected selector. A "Group-Entry" row always gets its own selector, even
				// when selected, because that check comes last.
				int backgroundColor = R.drawable.listview_selector;
				
				if ((mbUtilis.hasContent(selectedNode)) && (mbUtilis.hasContent(menuItem.node))) {
					if (mbUtilis.isEqual(menuItem.node,selectedNode)) {
						backgroundColor = R.drawable.listview_selector_selected;
					}
				}

				if (mbUtilis.isEqual("Group-Entry",menuItem.type)) {
					backgroundColor = R.drawable.listview_selector_new_documents;
				}

				convertView.setBackgroundResource(backgroundColor);	
			
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getView", e); 
		}
		return convertView;
	}
	
	
	/**
	 * Navbar row showing the name ("Keine Angabe" when empty), the icon, and a submenu arrow shown
	 * only when hasChilds is true. INVISIBLE keeps the arrow's space so rows line up. When
	 * hasChilds is null, the arrow keeps the layout's default visibility.
	 */
	private View getViewNavbar (View convertView, ViewHolder holder, mbMenuItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_navbar, null);
			convertView.setTag(holder);
			holder.textView1  = (TextView) convertView.findViewById(R.id.text1);
			holder.imageSubmenu = (ImageView) convertView.findViewById(R.id.imageSubmenu);
			holder.imageIcon  = (ImageView) convertView.findViewById(R.id.imageIcon);
			
			String menuItemName = mbUtilis.hasContentOrDefaultValue(menuItem.name,"Keine Angabe");
			
			holder.textView1.setText(menuItemName);
			
			setImageIcon(menuItem, holder.imageIcon);
			
			if (holder.imageSubmenu != null) {
				holder.imageSubmenu.setImageResource(R.drawable.ic_submenu);
				
				if (menuItem.hasChilds != null) {
					if (menuItem.hasChilds == true) {
						holder.imageSubmenu.setVisibility(View.VISIBLE);
					} else {
						holder.imageSubmenu.setVisibility(View.INVISIBLE);
					}
				}
				
			} 
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getViewNavbar", e); 
		}
		return convertView;
	}
	
	/**
	 * Group header row showing only the caption, with no fallback text and no icon.
	 */
	private View getViewGroup(View convertView, ViewHolder holder, mbMenuItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_group, null);
			convertView.setTag(holder);
			holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
			holder.textView1.setText(menuItem.caption);
						
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getViewGroup", e); 
		}
		return convertView;
	}
	
	/**
	 * Group entry row showing the caption and the icon; getView gives it a dedicated background.
	 */
	private View getViewGroupEntry(View convertView, ViewHolder holder, mbMenuItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_group_entry, null);
			convertView.setTag(holder);
			holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
			holder.textView1.setText(menuItem.caption);
			holder.imageIcon  = (ImageView) convertView.findViewById(R.id.imageIcon);
			
			setImageIcon(menuItem, holder.imageIcon);
						
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getViewGroupEntry", e); 
		}
		return convertView;
	}
	
	
	/**
	 * Bubble row showing the name and a count. A null count is mapped to -1 before formatting, the
	 * same value as a count of -1.
	 */
	private View getViewBubble(View convertView, ViewHolder holder, mbMenuItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_bubble, null);
			convertView.setTag(holder);
			
			holder.textView1  = (TextView) convertView.findViewById(R.id.text1);
			holder.textView2  = (TextView) convertView.findViewById(R.id.textBubble);
			holder.imageIcon  = (ImageView) convertView.findViewById(R.id.imageIcon);
			
			int menuItemCount = -1;
			if ((menuItem.counts != null) 
			    && (menuItem.counts.intValue() != -1)) {
				menuItemCount = menuItem.counts.intValue();
			}
			
			String menuItemName = mbUtilis.hasContentOrDefaultValue(menuItem.name,"Keine Angabe");
			
			holder.textView1.setText(menuItemName);
			holder.textView2.setText(mbUtilis.formatInteger(menuItemCount));
			
			setImageIcon(menuItem, holder.imageIcon);
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getViewBubble", e); 
		}
		return convertView;
	}
	
	/**
	 * Content row with name, description, caption, and optional distance, attachment and favorite
	 * markers. Each text falls back to "Keine Angabe". When a lock file exists for the node, the
	 * icon slot shows the form-sent image instead of the item icon.
	 */
	private View getViewContent(View convertView, ViewHolder holder, mbMenuItem menuItem) {
		try {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_content, null);
			convertView.setTag(holder);
			
			holder.textView1 	= (TextView) convertView.findViewById(R.id.text1);
			holder.textView2 	= (TextView) convertView.findViewById(R.id.text2);
			holder.textView3 	= (TextView) convertView.findViewById(R.id.text3);
			
			holder.textDistance = (TextView) convertView.findViewById(R.id.text_distance);
			
			holder.imageIcon  	= (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.imageAttachments  = (ImageView) convertView.findViewById(R.id.imageAttachments);
			
			// Tablets set only the second line to 15 and leave the other sizes to the layout;
			// phones set all three lines.
			boolean isTablet = mbApi.isTablet();
			if (isTablet == true) {
				holder.textView2.setTextSize(15);
				holder.textView2.setTypeface(null, Typeface.NORMAL);
			} else {
				//Set density specific text sizes
				int textSize1 = 18;
				int textSize2 = 13;
				
				// Only a density of exactly 213 gets the larger 20/15 sizes; every other value
				// keeps 18/13.
				Integer density = mbApi.getDisplayMetrics().getDensity();
				
				if ( density == 213 ) {
					textSize1 = 20;
					textSize2 = 15;
				}
				
				holder.textView1.setTextSize(textSize1);
				holder.textView1.setTypeface(null, Typeface.NORMAL);
				holder.textView2.setTextSize(textSize2);
				holder.textView3.setTextSize(textSize2);
			}
	
			
			// Every star shares the favoriteClick handler, and the item is set as its tag further
			// down so the handler knows which row was hit. Later, the star is lit or dimmed by the
			// same favorites lookup that favoriteClick uses.
			holder.imageFavorit  	= (ImageView) convertView.findViewById(R.id.imagefavorit);
			holder.imageFavorit.setClickable(true);
			holder.imageFavorit.setOnClickListener(favoriteClick);
			
			
			String menuItemName = mbUtilis.hasContentOrDefaultValue(menuItem.name,"Keine Angabe");
			String menuItemDesc = mbUtilis.hasContentOrDefaultValue(menuItem.description,"Keine Angabe");
			String menuItemCaption = mbUtilis.hasContentOrDefaultValue(menuItem.caption,"Keine Angabe");
			
			holder.textView1.setText(menuItemName);
			holder.textView2.setText(menuItemDesc);
			holder.textView3.setText(menuItemCaption);
			
			
			// Distances show two fixed decimals in the default locale, so 1.5 appears as "1.50 km"
			// or "1,50 km". Without a distance the field is GONE and takes no space.
			if (menuItem.distance != null) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMinimumFractionDigits(2);
				nf.setMaximumFractionDigits(2);
				
				String textDistance = nf.format(menuItem.distance);
				holder.textDistance.setVisibility(View.VISIBLE);
				holder.textDistance.setText(textDistance + " km");
			} else {
				holder.textDistance.setVisibility(View.GONE);
			}
			
			if (holder.imageFavorit != null) {
				holder.imageFavorit.setTag(menuItem);
			}
			
			// With no description and no caption, the name gets extra padding (left 0, top 15,
			// right 20, bottom 20 pixels). The other lines still show "Keine Angabe".
			if (
				   (!mbUtilis.hasContent(menuItem.description)) 
				   && (!mbUtilis.hasContent(menuItem.caption))
				) {
				holder.textView1.setPadding(0,15,20,20);
			}
			
			
			// The attachment marker shows only when <attachments dir>/<node>/ lists at least one
			// file. An empty node, missing user or missing folder hides it.
			if (holder.imageAttachments != null) {
				boolean hasAttachments = false;
				
				if (mbUtilis.hasContent(menuItem.node)) {
					mbUserDataObject userData	 = mbApp.user;
					if (userData != null) {
						File directoryAttachments = userData.getDirectoryAttachments();
						if (directoryAttachments != null) {
							File targetDir = new File(directoryAttachments.getAbsolutePath() + "/" + menuItem.node + "/");
							mbFileList fileList = mbUtilis.getFileList(targetDir, false);
							if (fileList != null) {
								if (fileList.size() > 0) {
									hasAttachments = true;
								}
							}
						}
					}
				}
				
				if (hasAttachments == true) {
					holder.imageAttachments.setVisibility(View.VISIBLE);
				} else {
					holder.imageAttachments.setVisibility(View.GONE);
				}
			}
			
			
			// A file <form values dir>/<node>.lock marks the form for this node as sent.
			boolean hasPostedValues = false;
			if (mbUtilis.hasContent(menuItem.node)) {
				mbUserDataObject userData	 = mbApp.user;
				if (userData != null) {
					File directoryFormValues = userData.getDirectoryFormValues();
					if (directoryFormValues != null) {
						File lockFile = new File(directoryFormValues.getAbsolutePath() + "/" + menuItem.node + ".lock");
						if (lockFile.exists()) {
							hasPostedValues = true;
						}
					}
				}
			}
			
			
			
			//FavoritList Check
			if (mbApp.user.favorites.getItemByNode(menuItem.node) == null) {
				holder.imageFavorit.setImageResource(R.drawable.ic_button_star_inactive);
			} else {
				holder.imageFavorit.setImageResource(R.drawable.ic_button_star);			
			}
			
			
			// A sent form overrides the item icon; otherwise setImageIcon decides both the image
			// and its visibility.
			if (hasPostedValues == true) {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon.setImageResource(R.drawable.ic_button_form_send);
			} else {
				setImageIcon(menuItem, holder.imageIcon);	
			}
		
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getViewContent", e); 
		}
		return convertView;
	}
	
	/**
	 * Shows the built-in default image when the item's image is "default", otherwise the bitmap
	 * that mbApp.icons returns for imageDir/image. An empty image name, missing imageDir or null
	 * bitmap hides the view with GONE.
	 */
	private void setImageIcon(mbMenuItem _menuItem, ImageView imageView) {
		try {

			  boolean imageViewVisibility = true;
		
			  if ((imageView != null) && (_menuItem != null) && mbUtilis.hasContent(_menuItem.image)) {	  
			
				  
				if (mbUtilis.isEqual(_menuItem.image, "default")) {
					imageView.setImageResource(R.drawable.ic_button_default);
					imageViewVisibility = true;
				} else {
					
					mbBitmap menuItemBitmap	 = null;    
					File 	 menuItemImage   = null;
					
					// The shared collection may not exist yet; whichever of this method and
					// loadMenuIcons runs first creates it.
					if (mbApp.icons == null) {
						mbApp.icons = new mbBitmapList();
					}
					
					if ((imageDir != null) && (mbApp.icons != null)) {
						menuItemImage = new File(imageDir.getAbsolutePath() + "/" + _menuItem.image);
						menuItemBitmap = mbApp.icons.addBitmap(menuItemImage);
					}
					
					if (menuItemBitmap != null) {
						imageView.setImageBitmap(menuItemBitmap.getBitmap());
						imageViewVisibility = true;
					} else {
						imageViewVisibility = false;
					}
				}
			} else {
				imageViewVisibility = false;
			}
			
			
			if (imageViewVisibility == true) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
						
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setImageIcon", e); 
		}
	}
	
	/**
	 * Empties the backing list, which is the same list handed to setMenu, and does not request a
	 * redraw.
	 */
	public void freeResources() {
		try {
			
			if (menu != null) {
				menu.clear();
			}
			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "freeResources", e); 
		}
	}
}
