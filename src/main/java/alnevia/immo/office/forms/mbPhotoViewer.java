/*
 * Full-screen activity that pages through the images of a directory, starting at a chosen file;
 * both come as the intent extras "directory" and "currentFile". Image paths come from
 * mbUtilis.getImagesFormDirectory, and each page is a PhotoView loaded from one path. A label
 * shows the current page as "n / total". Tapping the pager hides or shows the top panel. If the
 * pager is a LockedViewPager, its locked flag is saved in onSaveInstanceState and restored in
 * onCreate.
 */
package alnevia.immo.office.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.vcl.controls.mbBitmap;

import uk.co.senab.photoview.LockedViewPager;
import uk.co.senab.photoview.PhotoView;

public class mbPhotoViewer extends Activity {
	private static final String ISLOCKED_ARG = "isLocked";
	private ViewPager viewPager;
	private RelativeLayout topPanel;
	private LinearLayout pagerPanel;
	private TextView labelCount;
	private PhotoViewPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The window feature must be requested before setContentView. The action bar is then
			// hidden, and the top panel, tinted with the app's action bar color, takes its place.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().hide();
			
			setContentView(R.layout.form_photo_viewer);
		
			pagerPanel=findViewById(R.id.pager_panel);
			
			topPanel= findViewById(R.id.top_panel);
			topPanel.setBackgroundColor(mbApp.getActionBarColor());
			topPanel.setAlpha(1);
						
			
			labelCount=findViewById(R.id.label_count);	
			
			viewPager = findViewById(R.id.view_pager);
			
			initViewPager();				
			
			// This runs after initViewPager, so the pager already has its adapter when its lock
			// state is restored.
			if (savedInstanceState != null) {
						boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
						((LockedViewPager) viewPager).setLocked(isLocked);
			}			
			
		} 
		catch (Exception e) {
			mbApi.logException("mbPhotoViewer.onCreate", e);
		}
	}	
	
	
	public void initViewPager(){
		try {
			Intent intent = getIntent();
			// Without both extras no adapter is set and the pager stays empty, but the listeners
			// below are still attached.
			if (intent != null && intent.hasExtra("directory") && intent.hasExtra("currentFile")) {

				adapter = new PhotoViewPagerAdapter();
				adapter.currentFile = new File(intent.getStringExtra("currentFile"));
				adapter.directory = new File(intent.getStringExtra("directory"));
				adapter.items = mbUtilis.getImagesFormDirectory(adapter.directory);
				viewPager.setAdapter(adapter);
				// This runs before the page change listener is registered, so the label is set by
				// the explicit onPageChange call inside setSelectedPageIndex.
				setSelectedPageByFile(adapter.currentFile);
			}
			
			viewPager.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					onClickViewPager();
				}
			});
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
					public void onPageScrollStateChanged(int state) {
						
					}
					public void onPageSelected(int position) {
						onPageChange(position);
					}
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
			});							
		} catch (Exception e) {
			mbApi.logException("mbPhotoViewer.initViewPager", e);
		}
	}
	
	public void setSelectedPageIndex(int Index){
		try {
			if(viewPager!=null){
				viewPager.setCurrentItem(Index,true);
				// The label is updated directly, because selecting the page that is already
				// current raises no page-selected event.
				onPageChange(Index);
			}
		} catch (Exception e) {
			mbApi.logException("mbPhotoViewer.setSelectedPageIndex", e);
		}
	}
	
	public void setSelectedPageByFile(File file){
		try {
			if(file!=null){
				int index= getItemIndexByFile(file);
				if(index>-1){
					setSelectedPageIndex(index);
				}
			}
		} catch (Exception e) {
			mbApi.logException("mbPhotoViewer.setSelectedPageByFile", e);
		}
	}	
	/**
	 * Linear search that compares the file's absolute path with each item path and returns the
	 * first matching index. It returns -1 when nothing matches or no adapter or items exist.
	 */
	private int getItemIndexByFile(File file){
		int result=-1;
		try {
			if(file!=null && adapter!=null && adapter.items!=null){
				String filepath= file.getAbsolutePath();
				for(int i=0;i<adapter.items.size();i++){
					if(mbUtilis.isEqual(filepath,adapter.items.get(i))){
						return i;
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException("mbPhotoViewer.getItemIndexByFile", e);
		}
		return result;
	}
	
	public void onClickViewPager(){
		try {
			if(topPanel!=null){
				if(topPanel.getVisibility()==View.GONE){
					topPanel.setVisibility(View.VISIBLE);
				}
				else {
					topPanel.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			mbApi.logException("mbPhotoViewer.onClickViewPager", e);
		}
	} 
	
	public void onPageChange(int index){
		try {
			if(adapter!=null && labelCount!=null){
				final int max=adapter.getCount();
				// Pages are shown counted from one; for example, index 2 of 5 items gives "3 / 5".
				final int current= index + 1;
				labelCount.setText(String.valueOf(current)+" / "+String.valueOf(max));
			}
		} catch (Exception e) {
			mbApi.logException("mbPhotoViewer.onPageChange", e);
		}			
	}	
	
	class PhotoViewPagerAdapter extends PagerAdapter {

		public ArrayList<String> items;
		public File directory;
		public File currentFile;

		/**
		 * Reports items.size(), or -1 when items is null.
		 */
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return -1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// A new PhotoView is returned for every page, but it is added to the container only
			// when the file exists and its bitmap loads.
			PhotoView photoView = new PhotoView(container.getContext());

			if (items != null && position > -1 && position <= items.size()) {
				String filename = items.get(position);
				
				File file = new File(filename);
				
				if (file.exists()) {
					mbBitmap bitmap = new mbBitmap();
					if (bitmap.loadFromFile(file)) {
						photoView.setImageBitmap(bitmap.getBitmap());
						container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					}
				}
			}

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the view itself, so removing it undoes the addView done in
			// instantiateItem, and isViewFromObject can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	private boolean isViewPagerActive() {
		return (viewPager != null && viewPager instanceof LockedViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is saved only for a LockedViewPager, the same type onCreate casts to when
		// reading it back.
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG,((LockedViewPager) viewPager).isLocked());
	    }
	    super.onSaveInstanceState(outState);
	}	
}
