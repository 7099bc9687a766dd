/*
 * Shows an image file in a dialog sized to fit the display, and closes when the image or the area
 * outside it is tapped. setImageFile must be called before initLayout, or initLayout builds
 * nothing. initLayout decodes the file, shrinks the limits to 75% in landscape, and asks
 * mbUtilis.getImageScaling for a target size. It then resizes both the bitmap and the dialog's
 * view to that size.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbDialogImage extends mbDialog {
	
	private mbFormBuilder vcl;
	private File imageFile;
	private File imageDir;
	private ImageView image;


	public mbDialogImage(Context context) {
        super(context);
        
        try {
        	// The back key and touches outside the dialog both close it.
        	this.setCancelable(true);
        	this.setCanceledOnTouchOutside(true);
        	
	        vcl = new mbFormBuilder(mbApp.getActiveView());
	        
        }
        catch (Exception e){
        	mbApi.logException(getClassName() + "constructor", e);
        }
	}
	
	
	private String getClassName(){
		
		String result = "";

		try {	
			result = getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbDialogImage.getClassName", e);
		}

		return result;
	}	
	
	public void setImageFile(File file){
		
		try {
			this.imageFile = file;
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "setImageFile", e);
		}
	}

	public void setImageDir(File dir){
		
		try {
			this.imageDir = dir;
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "setImageDir", e);
		}
	}

	public void initLayout(){
		
		try {
			if (vcl != null && this.imageFile != null)
			{
				//Dialog anpassen
		        parentView.setPadding(0, 0, 0, 0);
				
		        panel = vcl.createPanel(parentView, 1);
		        
				// Starts with a built-in drawable, which stays visible if the file cannot be
				// decoded.
				image = vcl.createImage(this.panel, R.drawable.file_jpg, Gravity.CENTER, 0);
				image.setOnClickListener(closeClick);
				
				// decodeFile returns null for a file that is missing or is not an image, which
				// skips everything below.
				Bitmap bitmap = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
				
			    if (bitmap != null){
			        
			    	mbDisplayMetrics dim = mbApi.getDisplayMetrics();		    	
		        	int imageMaxWidth = dim.getResolutionWidth();
		        	int imageMaxHeight = dim.getResolutionHeight();
		        	int imageWidth = bitmap.getWidth();
		        	int imageHeight = bitmap.getHeight();
		        	
		        	if(dim.getOrientation() == mbDisplayMetrics.mbDisplayOrientation.LANDSCAPE){
		        		// For example, a 1920x1080 landscape display limits the image to 1440x810.
		        		imageMaxWidth = Math.round(imageMaxWidth * 0.75f);
		        		imageMaxHeight = Math.round(imageMaxHeight * 0.75f);
		        	}
		        	
		        	Point scalePoint = mbUtilis.getImageScaling(imageWidth, imageHeight, imageMaxWidth, imageMaxHeight);
		
		        	
		        	// With a size returned, the bitmap and the dialog's view both take that size;
		        	// with null, the bitmap is shown at its decoded size.
		        	if(scalePoint != null){
		        		bitmap = Bitmap.createScaledBitmap(bitmap, scalePoint.x, scalePoint.y, true);
						mbFormBuilder.setControlWidth(parentView, scalePoint.x);
						mbFormBuilder.setControlHeight(parentView, scalePoint.y);
		        	}
			    	
		    		
			    	if(bitmap != null){
			    		image.setImageBitmap(bitmap);
			    		image.setAdjustViewBounds(true);
			    		// FIT_XY stretches the bitmap to fill the view's bounds exactly.
			    		image.setScaleType(ImageView.ScaleType.FIT_XY);	
			    	}
			       
			    	
			    }

			}
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "initLayout", e);
		}
		
	}	
	
	
	//EVENTS


	public View.OnClickListener closeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared close action, attached to the image in initLayout.
			dismiss();
		}
	};    	
		

}
