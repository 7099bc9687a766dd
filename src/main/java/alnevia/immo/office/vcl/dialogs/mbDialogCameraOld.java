/*
 * Shows a full-screen, landscape live camera preview on a SurfaceView. The camera is opened in
 * onResume and released in onPause. Setup goes through initPreview, which sets the preview size,
 * the smallest picture size and JPEG format once per camera instance. initPreview runs from
 * onResume when the surface already exists, or from the surface callback when the surface gets its
 * size. startPreview does nothing until that setup has succeeded, and inPreview records whether
 * stopPreview is needed. A picture callback passes the JPEG bytes to a background task that writes
 * them to photo.jpg on external storage, and then restarts the preview.
 */
package alnevia.immo.office.vcl.dialogs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;

public class mbDialogCameraOld extends Activity {

	private Camera camera = null;
	/**
	 * Set to true once the parameters are applied to the open camera. It is cleared in onPause
	 * when the camera is released, so the next camera instance is configured again.
	 */
	private boolean cameraConfigured = false;
	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	
	
	/**
	 * True only while a preview is running, set by startPreview or the picture callback. onPause
	 * and onDestroy call stopPreview only when it is true.
	 */
	private boolean inPreview = false;
	
	

	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			mbApi.logMessage(getClassName() + "onCreate", "1");
			
			mbApp.setCurrentActivity(this);

			super.onCreate(savedInstanceState);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        // Android needs window features to be requested before setContentView, so this call
	        // must stay above it.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        
			setContentView(R.layout.camera);
			preview = (SurfaceView) findViewById(R.id.preview);
			previewHolder = preview.getHolder();
			// The callback's surfaceChanged sets up and starts the preview once the surface has
			// its real size.
			previewHolder.addCallback(surfaceCallback);
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "onCreate", e);
			
		}
    }

	@Override
	public void onResume() {
		try {
			super.onResume();
			
			mbApi.logMessage(getClassName() + "onResume", "1");

			// Keeps a camera that is still open; otherwise Camera.open returns the first
			// back-facing camera, or null if the device has none.
			if(camera == null){
				camera = Camera.open();
			}
			
			if (camera == null){
				mbApi.messageBox(getString(R.string.app_name), "Die Kamera-Funktion kann nicht verwendet werden.");
			}		
			// After a pause the surface may still be valid, so surfaceChanged will not fire again.
			// Setup then runs here with the view's current size. If the surface is not valid yet,
			// startPreview below does nothing because cameraConfigured is still false.
			if (previewHolder.getSurface().isValid()) {
				initPreview(preview.getWidth(), preview.getHeight());
			}
			startPreview();
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "onResume", e);
		}	
	}

	@Override
	public void onPause() {
		try {
			
			mbApi.logMessage(getClassName() + "onPause", "1");

			if (inPreview) {
				camera.stopPreview();
			}
			
			// Releasing the camera and clearing both flags makes the next onResume open a new
			// camera and configure it again.
			camera.release();	
			camera = null;
			cameraConfigured = false;
			inPreview = false;		
			
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "onPause", e);
		}
		
		super.onPause();
	}
	

	@Override
	public void onDestroy() {
		
		try {
			mbApi.logMessage(getClassName() + "onDestroy", "");
			
	        if (inPreview){
	        	camera.stopPreview();
			}
	        if (camera != null){
	        	camera.release();
	    		mbApi.logMessage(getClassName() + "onDestroy", "Camera.release");
			}
			
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "onDestroy", e);
		}
		
		super.onDestroy();
	}

	
	/**
	 * Returns the simple class name plus a dot as a log prefix, or an empty string if that fails.
	 */
	private String getClassName() {
		String className = "";
		
		try {
			className = getClass().getSimpleName() + ".";
		}
		catch (Exception e){}			
		
		return className;		
	}

	
	
	
	//OVERRIDDEN EVENTS - START
	
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		
		public void surfaceCreated(SurfaceHolder holder) {
		}

		// Called after the surface is created and again on each size change; width and height are
		// the surface's size in pixels.
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			initPreview(width, height);
			startPreview();			
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}		
	};

	//OVERRIDDEN EVENTS - ENDE
	
	
	
	//METHODEN - START
	
    private Size getBestPreviewSize(int width, int height, Parameters parameters) {
		
	    // Keeps the supported preview size with the largest area that fits inside width by height,
	    // and returns null if none fits. For example, a 800x480 surface with sizes 640x480,
	    // 800x600 and 320x240 skips 800x600 because 600 > 480, then picks 640x480. On equal areas
	    // the first size is kept.
	    Size result = null;
	    
	    for (Size size : parameters.getSupportedPreviewSizes()) {
	        if (size.width <= width && size.height <= height) {
	            if (result == null) {
	                result = size;
	            } else {
	                int resultArea = result.width * result.height;
	                int newArea = size.width * size.height;
	                
	                if (newArea > resultArea) {
	                	result = size;
	                }
	            }
	        }
	    }
	    
	    return result;
	}
	
    private Size getSmallestPictureSize(Parameters parameters) {
		
	    // Keeps the supported picture size with the smallest area, with the first one winning
	    // ties; returns null for an empty list.
	    Size result = null;
	    
	    for (Size size : parameters.getSupportedPictureSizes()) {
            
	    	if (result == null) {
                result = size;
            } else {
                int resultArea = result.width * result.height;
                int newArea = size.width * size.height;
                
                if (newArea < resultArea){	 
                	result = size;
                }
            }
        }

	    return result;
	}
    
    
	private void initPreview(int width, int height) {
		
		mbApi.logMessage(getClassName() + "initPreview", "1");
		
		if (camera != null && previewHolder.getSurface() != null) {
			try {
				// The display is attached on every call, but parameters are set only once for each
				// opened camera.
				camera.setPreviewDisplay(previewHolder);

				if (!cameraConfigured) {
					
					Parameters parameters = camera.getParameters();
					Size size = getBestPreviewSize(width, height, parameters);
					Size imageSize = getSmallestPictureSize(parameters);
					
					// Without a picture size, no parameters are applied and cameraConfigured stays
					// false, so the preview never starts.
					if (imageSize != null) {
						
						mbDisplayMetrics dim = mbApi.getDisplayMetrics();
						
						//ohne passende Vorschaugröße die Displayauflösung verwenden
						if (size == null) {
							parameters.setPreviewSize(dim.getResolutionWidth(), dim.getResolutionHeight());
						}
						else {
							parameters.setPreviewSize(size.width, size.height);
						}
						
						parameters.setPictureSize(imageSize.width, imageSize.height);	
						parameters.setPictureFormat(ImageFormat.JPEG);
						camera.setParameters(parameters);
						// Only reached when setParameters did not throw; if it fails, the catch
						// below leaves the camera unconfigured.
						cameraConfigured = true;
					}
					
				}
			}
			catch (Exception e) {
				mbApi.logException(getClassName() + "initPreview", e);
			}
		}
	}	
	
	private void startPreview() {
		try {
			if (cameraConfigured && camera != null) {
				camera.startPreview();
				inPreview = true;
			}
		}
		catch (Exception e){
			mbApi.logException(getClassName() + "startPreview", e);
		}			
	}
	
	//METHODEN - ENDE
	
    
	
	
	
	
	
	
	
	
	

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so no entries of this activity appear in the menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		

		return true;
	}


	
	
	
	
	
	
	/**
	 * Gets JPEG bytes because initPreview set the picture format to JPEG.
	 */
	Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
		
		public void onPictureTaken(final byte[] data, final Camera camera) {
			
			
			// The file is written on a background thread so this callback returns at once.
			SavePhotoTask savePhotoTask = new SavePhotoTask();	
			savePhotoTask.execute(data);
			
			// The camera stops its preview after taking a picture, so it is restarted here.
			camera.startPreview();			
			inPreview=true;
			
		}		
	};		
	
	

	class SavePhotoTask extends AsyncTask<byte[], String, String> {
		
		
		@Override
		protected String doInBackground(byte[]... jpeg) {
			
		    try {
		        // Uses a fixed file name, so each new photo replaces the one before.
		        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");

		        if (photo.exists()) {
		            photo.delete();
		        }

		        FileOutputStream fos = new FileOutputStream(photo.getPath());

		        try {
		            // Only the first array passed to execute is written.
		            fos.write(jpeg[0]);
		        }
		        finally {
		            fos.close();
		        }
		    }
		    catch (Exception e) {
				mbApi.logException("doInBackground", e);
			}
		    
		    // Returns an empty string whether or not the write succeeded; failures only show up in
		    // the log.
		    return("");
		}		
	}
	
	

	
}
