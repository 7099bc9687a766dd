/*
 * Records freehand strokes into an off-screen bitmap and shows them. While painting is on,
 * touch-down starts a Path, moves extend it, and touch-up draws it into mBitmap through mCanvas.
 * onDraw paints the background, then the bitmap, then the unfinished path on top. While painting
 * is off, lifting a finger opens an mbDialogSignature dialog for this view. The bitmap can be
 * written out as PNG (to a file or a byte array) and read back from bytes or Base64; hasContent
 * reports whether any pixel differs from the first.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.dialogs.mbDialogSignature;

public class mbPaintbox extends View {
	/**
	 * Passed to the dialog's initLayout in showDialog.
	 */
	private String caption;
	/**
	 * Pixel size fixed in the constructor; init sizes the bitmap from it and onMeasure always
	 * reports it.
	 */
	private int height;
	private int width;

	/**
	 * Stroke width that init applies to paintarea; 3 by default, 6 on XHIGH and XXHIGH phones.
	 */
	private int penSize;
	private Paint paintarea;
	
	private static final int PEN_SIZE = 3;
	private static final int PEN_SIZE_HDPI = 6;
	/**
	 * loadFromStream also uses these sizes to recognise stored images: 700x150 and 1400x300 are
	 * converted into each other.
	 */
	private static final int DEFAULT_HEIGHT = 150;
	private static final int DEFAULT_WIDTH = 700;
	
	private static final int DEFAULT_HEIGHT_HDPI = 300;
	private static final int DEFAULT_WIDTH_HDPI = 1400;
	
	/**
	 * A move of less than this many pixels on both axes is dropped by touch_move, which filters
	 * out jitter.
	 */
	private static final float TOUCH_TOLERANCE = 4;
    
    /**
     * mBitmap holds the finished strokes; mCanvas draws into it and must be rebuilt each time
     * mBitmap is replaced.
     */
    private Bitmap  mBitmap;
	private Canvas  mCanvas;
	/**
	 * The stroke in progress, between touch-down and touch-up.
	 */
	private Path    mPath;
	private Paint   mBitmapPaint;

	/**
	 * Last accepted touch point; touch_move uses it as the curve control point and touch_up ends
	 * the stroke there.
	 */
	private float mX, mY;

	/**
	 * Returns the live bitmap that strokes are drawn into.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// Canvas needs a mutable bitmap, so an immutable one is copied first; the view's
			// measured size stays as it was.
			this.mBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
			this.mCanvas = new Canvas(this.mBitmap);
		}
	}

	/**
	 * When false, touches draw nothing and ACTION_UP opens the dialog.
	 */
	private boolean canPaint;

	/**
	 * Starts from the 700x150 dp defaults, clamped to the screen, and converts them to pixels. On
	 * phones with XHIGH or XXHIGH density these become raw pixel values instead, e.g. XXHIGH gives
	 * 1400x300 and pen 6. Any exception is only logged.
	 */
	public mbPaintbox(Context c, AttributeSet attrs) {
		super(c,attrs);
		try {
			canPaint = false;
			penSize = PEN_SIZE;
			int default_width_mdpi = DEFAULT_WIDTH;
			int default_height_mdpi = DEFAULT_HEIGHT;
			
			if (c.getResources().getDisplayMetrics().widthPixels < DEFAULT_WIDTH) {
				default_width_mdpi = c.getResources().getDisplayMetrics().widthPixels;
			}
			if (c.getResources().getDisplayMetrics().heightPixels < DEFAULT_HEIGHT) {
				default_height_mdpi = c.getResources().getDisplayMetrics().widthPixels;
			}

			width=mbApi.dpToPx(default_width_mdpi, getContext());
			height=mbApi.dpToPx(default_height_mdpi, getContext());

	
			// The values set below are pixels and are not converted with dpToPx.
			if (mbApi.isPhone()) {
				mbDisplayMetrics dm = mbApi.getDisplayMetrics();
				if (dm != null) {
					Integer density = dm.getDensity();
					if (density != null) {
						if (density == DisplayMetrics.DENSITY_XHIGH) {
							width = DEFAULT_WIDTH;
							height = 225;
							penSize = PEN_SIZE_HDPI;
						}
						if (density == DisplayMetrics.DENSITY_XXHIGH) {
							width = DEFAULT_WIDTH_HDPI;
							height = DEFAULT_HEIGHT_HDPI;
							penSize = PEN_SIZE_HDPI;
						}
					}
				}			
			}
			setFocusable(true);
			setFocusableInTouchMode(true);
			// Must run last, because init reads width, height and penSize.
			init();
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"constructor", e);
		}
	}

	/**
	 * Prefix for log tags, e.g. "mbPaintbox."; an empty string if the name can't be read.
	 */
	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName()+".";
		}
		catch (Exception e) {
			mbApi.logException("mbPaintbox.getClassName",e );
			result = "";
		}
		return result;
	}

	public void setCanPaint(boolean isen) {
		try {
			this.canPaint = isen;
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setCanPaint", e);
		}
	}

	public void setCaption(String text) {
		try {
			this.caption = text;
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"setCaption", e);
		}
	}


	/**
	 * Allocates a new blank bitmap of width x height, a new path and new paints. Any colour set
	 * through colorChanged is lost.
	 */
	private void init() {	
		try {
	    	mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    	mCanvas = new Canvas(mBitmap);
	    	mPath = new Path();
	    	mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	    	paintarea = new Paint();
	    	paintarea.setAntiAlias(true);
	    	paintarea.setDither(true);
	    	paintarea.setColor(Color.parseColor("#000080"));
		    paintarea.setStyle(Paint.Style.STROKE);
		    paintarea.setStrokeJoin(Paint.Join.ROUND);
		    paintarea.setStrokeCap(Paint.Cap.ROUND);
		    paintarea.setStrokeWidth(penSize);
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"init", e);
		}
	}
	
	/**
	 * Drops the strokes and any loaded image, and resets the pen colour to the default.
	 */
	public void clear() {
		init();
	}
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try {
    		setMeasuredDimension(width, height);	
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"onMeasure", e);
    	}
	}

    /**
     * PNG is lossless, so 100 has no effect. Returns false when the filename is empty or when
     * writing throws.
     */
    protected boolean saveToFile(String filename) {
		boolean result = false;
		try {	
			if (mbUtilis.hasContent(filename)) {
				FileOutputStream out = new FileOutputStream(filename);
				result =  mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"saveToFile",e);
		}   	
    	return result;
    }
    
    /**
     * PNG bytes of the current bitmap; null when there is no bitmap, compression fails or an
     * exception is logged.
     */
    public byte[] getAsStream() {
    	byte[] result = null;
    	try {
    		if (mBitmap != null)  {
    			ByteArrayOutputStream os = new ByteArrayOutputStream();
    			if (mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
    				result = os.toByteArray();
    				os.close();
    			}
    		}
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"getAsStream",e );
    	}
    	return result;
    }
    
    public void loadFromStream(byte[] ba) {
    	try {
    		// Input is accepted only if it is at least 50 bytes, decodes, and is 100..2000 wide
    		// and 51..499 high. Otherwise the bitmap stays unchanged and nothing is reported.
    		if ((ba != null) && (ba.length >= 50)) {
        		Bitmap b = BitmapFactory.decodeByteArray(ba, 0, ba.length);
        		if (b != null) {
        			int width = b.getWidth();
        			int height = b.getHeight();
        			if ((width >= 100) && (width <= 2000)) {
        				if ((height > 50) && (height < 500)) {
        					// scale
        					if (mbApi.isHighDpiTablet()) {
        						if ((width == DEFAULT_WIDTH) && (height == DEFAULT_HEIGHT)) {
        							b = Bitmap.createScaledBitmap(b, width*2, height*2, false);
        						}
        					}
        					else {
        						if (mbApi.isTablet()) {
        							if ((width == DEFAULT_WIDTH_HDPI) && (height == DEFAULT_HEIGHT_HDPI)) {
        			    				int new_width = (int) Math.round(width*0.5);
        			    				int new_height = (int) Math.round(height*0.5);
        			    				b = Bitmap.createScaledBitmap(b, new_width, new_height, false);
        							}
        						}
        					}
        					// Set
        					this.mBitmap = b.isMutable() ? b : b.copy(Bitmap.Config.ARGB_8888, true);
        					this.mCanvas = new Canvas(this.mBitmap);
        				}
        			}
        		}
    		}
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"loadFromStream",e );
    	}
    }

    public void loadFromString(String image) {
    	try {
    		if (mbUtilis.hasContent(image)) {
    			// Malformed Base64 throws, which is caught and logged, and the bitmap stays
    			// unchanged.
    			byte[] ba = Base64.decode(image, Base64.CRLF);
    			if (ba != null) {
    				loadFromStream(ba);
    			}
    		}
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"loadFromString",e );
    	}
    }
    
    /**
     * paintarea draws both the live path and the committed strokes, so the new colour applies to
     * all strokes drawn from now on.
     */
    public void colorChanged(int color) {
       	try {
	    	paintarea.setColor(color); 
       	}
       	catch (Exception e) {
       		mbApi.logException(getClassName()+"colorChanged", e);
       	}
    }
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

    @Override
	protected void onDraw(Canvas canvas) {
    	try {
	    	canvas.drawColor(0xFFE9E9E9);
	    	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath,  paintarea);
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"onDraw", e);
    	}
	}
	
    private void touch_start(float x, float y) {
    	try {
    		if (canPaint) {
		    	// Starts a fresh stroke, dropping any remains of the previous one.
		    	mPath.reset();
		    	mPath.moveTo(x, y);
		    	mX = x;
		    	mY = y;
    		}
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"touch_start",e );
    	}
    }
    
    private void touch_move(float x,float y) {
    	try {
    		if (canPaint) {
		    	float dx = Math.abs(x - mX);
		    	float dy = Math.abs(y - mY);
		    	if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
		    		// Curves from the last midpoint toward the midpoint of old and new points,
		    		// with the old point as control. For example, from (10,10) to (20,14): dx is
		    		// 10, which is at least 4, so quadTo(10,10,15,12). A move to (12,13) would be
		    		// ignored.
		    		mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
		    		mX = x;
		    		mY = y;
		    	}
    		}
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"touch_move",e );
    	}
    }
    
    private void touch_up() {
    	try {
    		if (canPaint) {
		    	// Closes the gap from the last midpoint to the last accepted point before the
		    	// stroke is committed.
		    	mPath.lineTo(mX, mY);
		    	mCanvas.drawPath(mPath,  paintarea);
		    	// Reset after committing, so onDraw doesn't draw the stroke again on top of the
		    	// bitmap.
		    	mPath.reset();
    		}
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"touch_up",e );
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	try {
	    	float x = event.getX();
	    	float y = event.getY();
	    	switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		if (canPaint) {
		    			touch_start(x, y);
		    			invalidate();
		    		}
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		    		if (canPaint) {
		    			touch_move(x, y);
		    			invalidate();
		    		}
		    		break;
		    	case MotionEvent.ACTION_UP:
		    		if (canPaint) {
		    			touch_up();
		    			invalidate();
		    		}
		    		else {
		    			showDialog();
		    		}
		    		break;
		    }
    	}
    	catch (Exception e) {
    		mbApi.logException(getClassName()+"onTouchEvent",e );
    	}
	    return true;
    }

	/**
	 * Forwards the event to onTouchEvent and returns false.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		onTouchEvent(event);
		return false;
	}
	
	/**
	 * The configured size, which can differ from the bitmap's size after loadFromStream or
	 * setBitmap.
	 */
	public int getControlWidth() {
		return width;
	}
	
	public int getControlHeight() {
		return height;
	}
	
	public void showDialog() {
		try {
			// An enabled view opens the dialog with the caption; a disabled one only shows a hint
			// message.
			if (this.isEnabled()) {
				mbDialogSignature ds = new mbDialogSignature(mbApp.getActiveView());
				ds.initLayout(caption);
				ds.setSign(this);
				ds.show();
			}
			else {
				mbApi.showHintMessage("Das Feld ist schreibgeschützt.");
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"showDialog", e);
		}
	}
	
	/**
	 * True as soon as any pixel differs from the top-left one, so a blank or single-colour bitmap
	 * counts as empty.
	 */
	public boolean hasContent() {
		boolean result = false;
		try {
			if (this.mBitmap != null) {
				int width = this.mBitmap.getWidth();
				int height = this.mBitmap.getHeight();
				int size = width * height;
				// Copies every pixel, e.g. 1400x300 means 420,000 ints.
				int pixels[] = new int[size];
				this.mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				int first = pixels[0];
				for (int i = 1; i < pixels.length; i++) {
					int current = pixels[i];
					if (first != current) {
						result = true;
						break;
					}
				}
			}
		}
		catch (Exception e) {
			mbApi.logException(getClassName()+"hasContent", e);
		}
		return result;
	}
}
