/*
 * Wraps a TabHost whose tabs all share the content id tabPage. Pages are switched by showing and
 * hiding panels, not by the TabHost itself. Call setup before addTab, as TabHost requires.
 * getTabPanel collects the LinearLayout children tagged with mbTab. On each tab change,
 * onTabChange shows the panel whose pageId matches and hides the others, then
 * setSelectedTabBackground restyles the indicators.
 */
package alnevia.immo.office.vcl.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbTab;

public class mbTabControl {
		
	private TabHost tabControl;
	
	/**
	 * With a null TabHost the field stays null. The guarded methods then do nothing;
	 * setVisibility, setOnTabChangedListener and clearAll fail, and the error is logged.
	 */
	public mbTabControl(TabHost tab) {
		if (tab != null) {
			this.tabControl = tab;
		}
	}
	
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName()+".";
		}
		catch (Exception e) {
			mbApi.logException("mbTabControl.getClassName",e );
			result = "";
		}
		return result;
	}
	
	public void setVisibility(int visibilty) {
		try {
			tabControl.setVisibility(visibilty);
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setVisibility", e);
		}
	}
	
	public void setOnTabChangedListener(TabHost.OnTabChangeListener value) {
		try {
			tabControl.setOnTabChangedListener(value);
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setOnTabChangedListener", e);
		}
	}
	
	public void clearAll() {
		try {
			tabControl.clearAllTabs();
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"clearAll", e);
		}
	}
	
	public void setSelectedTabBackground() {
		try {
			if (tabControl != null) {
				TabWidget tabWidget = tabControl.getTabWidget();
				if (tabWidget != null) {
					// Every indicator is reset to the plain background first, so only the current
					// tab ends up with the selected one.
					for (int i = 0; i < tabWidget.getChildCount(); i++) {
			            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.control_tab_selector);
			        }
					tabControl.getCurrentTabView().setBackgroundResource(R.drawable.control_tab_selector_selected);
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setSelectedTabBackground", e);
		}
	}
	
	private View createTabView(String caption) {
		View result = null;
		try {
			if (tabControl != null) {
				 // Inflated without a parent; addTab hands the view to the TabSpec as its
				 // indicator.
				 result = LayoutInflater.from(tabControl.getContext()).inflate(R.layout.control_tab, null);
			     if (result != null) {
			    	 TextView tv = (TextView) result.findViewById(R.id.control_tab);
			    	 if (mbUtilis.hasContent(caption)) {
			    		 tv.setText(caption);
			    	 }
			     }
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"createTabView", e);
		}
		return result;
	}
	
	public void addTab(String caption, String id) {
		try {
			if (tabControl != null) {
				// An empty caption becomes the placeholder text "undefiniert"; the id becomes the
				// tab tag and is not checked for duplicates.
				if (!mbUtilis.hasContent(caption)) {
					caption = "undefiniert";
				}
				View t = createTabView(caption);
				TabHost.TabSpec spec = tabControl.newTabSpec(id);
				spec.setIndicator(t);
				spec.setContent(R.id.tabPage);
				tabControl.addTab(spec);	
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"addTab", e);
		}
	}

	/**
	 * Looks only at direct children of rootView. It appends to panel without clearing it, so a
	 * second call adds the same panels again.
	 */
	public void getTabPanel(ArrayList<LinearLayout> panel, View rootView) {
		try {
			if ((rootView != null) && (panel != null)) {
				if (rootView instanceof LinearLayout) {
					LinearLayout cp = (LinearLayout)rootView;
					for (int i = 0; i < cp.getChildCount(); i++) {
						View view = cp.getChildAt(i);
						if (view instanceof LinearLayout) {
							if (view.getTag() != null) {
									if (view.getTag() instanceof mbTab) {
										panel.add((LinearLayout) view);
									}						
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"getTabPanel", e);
		}
	}

	public void onTabChange(String id, ArrayList<LinearLayout> content) {
		try {
			// An empty or null list skips both the visibility pass and the background update.
			if ((content != null) && (content.size() > 0)) {
				for (int i = 0; i < content.size(); i++) {
					LinearLayout panel = content.get(i);
					Object tab = panel.getTag();
					if (tab != null) {
						if (tab instanceof mbTab) {
							// Panels whose tag is not an mbTab are left as they are.
							if (mbUtilis.isEqual(id, ((mbTab)tab).pageId)) {
								panel.setVisibility(View.VISIBLE);
							}
							else {
								panel.setVisibility(View.GONE);
							}
						}
					}
				}
				setSelectedTabBackground();
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"onTabChange", e);
		}
	}
	
	public void setup() {
		try {
			if (tabControl != null) {
				tabControl.setup();
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setup", e);
		}
	}
}
