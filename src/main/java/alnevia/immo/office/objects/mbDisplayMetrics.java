/*
 * Holds a screen's pixel height, pixel width and density, and derives an orientation and a size
 * class from them. getOrientation compares the two sides. getDisplayType normalises the sides to
 * long and short and then runs them through a fixed table of resolution and density rules.
 * getAttributes and printAttributes combine both results with the raw values into a text block for
 * the log. Each method catches its own exceptions and logs them, so callers get a default value
 * rather than an exception.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

public class mbDisplayMetrics {

    /**
     * All three values are boxed and may be null; the constructor leaves them null until a caller
     * sets them.
     */
    private Integer resolutionHeight;
	private Integer resolutionWidth;
	private Integer density;
	
    /**
     * Leaves every value null, so getDisplayType returns UNKNOWN until all three setters have been
     * called.
     */
    public mbDisplayMetrics()
    {
    	try
    	{
    		setResolutionHeight(null);
    		setResolutionWidth(null);
    		setDensity(null);
    	}
        catch (Exception ex) {
        	mbApi.logException("mbDisplayMetrics",ex);
        }   	
    }
    
    public Integer getDensity() {
		return density;
	}
		
	public void setDensity(Integer density) {
		this.density = density;
	}		
	
	/**
	 * Defaults to LANDSCAPE, so square screens also report LANDSCAPE. If either side is still
	 * null, unboxing in the comparison throws; the exception is logged and LANDSCAPE is returned.
	 */
	public mbDisplayOrientation getOrientation()
	{
		mbDisplayOrientation orientation = mbDisplayOrientation.LANDSCAPE;
		
        try
        {
        	if( getResolutionWidth() < getResolutionHeight() )
            {
            	orientation = mbDisplayOrientation.PORTRAIT;	
            }
        }catch (Exception e) {
        	mbApi.logException("mbDisplayMetrics.getOrientation",e);
        }
        return orientation;
	}
	
	/**
	 * Returns UNKNOWN when any of the three values is null or no rule matches. The rules are
	 * checked in order and none of them stops the checks, so the last matching rule decides the
	 * result. For example, 600x1024 at density 160 matches the LARGE rule, and the later
	 * density-160 rule then needs a short side of at least 650, so the result stays LARGE.
	 */
	public mbDisplayType getDisplayType()
	{
		mbDisplayType displayType = mbDisplayType.UNKNOWN;

        try
        {
        	int height = 0;
            int width = 0;
            int density = 0;

            // This null check guards the unboxing below. Without it, a partly filled object would
            // throw and fall into the catch block.
            if((this.density != null) && (this.resolutionHeight != null) && (this.resolutionWidth != null))
            {
            	density = this.density;

            	// Starts with the sides swapped, and the check below swaps them back when needed,
            	// so height ends up as the longer side whatever the stored orientation is. A
            	// stored height of 480 and width of 800 yields height 800, width 480. A stored
            	// height of 800 and width of 480 first yields height 480, width 800, which is then
            	// swapped to the same pair.
            	height = this.resolutionWidth;
                width = this.resolutionHeight;

                // height holds the longer side, width the shorter one
                if (height < width)
                {
                    height = this.resolutionHeight;
                    width = this.resolutionWidth;
                }

                // Exact-match rules compare the normalised long side, short side and density. A
                // screen such as 480x800 at density 240 is classed as NORMAL here.
                if( (height == 320) && (width == 240) && (density == 120)) { displayType = mbDisplayType.SMALL; }
                if( (height == 640) && (width == 480) && (density == 240)) { displayType = mbDisplayType.SMALL; }
                
                if( (height == 400) && (width == 240) && (density == 120)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 432) && (width == 240) && (density == 120)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 480) && (width == 320) && (density == 160)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 800) && (width == 480) && (density == 240)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 854) && (width == 480) && (density == 240)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 1024) && (width == 600) && (density == 240)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 960) && (width == 640) && (density == 320)) { displayType = mbDisplayType.NORMAL; }
                if( (height == 1280) && (width == 720) && (density == 320)) { displayType = mbDisplayType.NORMAL; }

                // These combinations reuse resolutions that appear in the NORMAL list, but at
                // lower densities, which puts them in LARGE. For example, 480x800 at density 160
                // is LARGE, while the same pixels at density 240 are NORMAL.
                if( (height == 800) && (width == 480) && (density == 120))  { displayType = mbDisplayType.LARGE; }
                if( (height == 854) && (width == 480) && (density == 120))  { displayType = mbDisplayType.LARGE; }
                if( (height == 800) && (width == 480) && (density == 160))  { displayType = mbDisplayType.LARGE; }
                if( (height == 854) && (width == 480) && (density == 160))  { displayType = mbDisplayType.LARGE; }
                if( (height == 1024) && (width == 600) && (density == 160))  { displayType = mbDisplayType.LARGE; }

                if( (height == 1024) && (width == 600) && (density == 120))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1280) && (width == 768) && (density == 240))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1536) && (width == 2048) && (density == 320))  { displayType = mbDisplayType.EXTRALARGE; }
                // This is a range rule rather than an exact match. Any density-160 screen with a
                // long side of at least 1000 and a short side of at least 650 becomes EXTRALARGE;
                // for example, 800x1280 at 160 matches. Because it comes after the LARGE rules, it
                // overrides them whenever both apply.
                if( (density == 160) && (height >= 1000) && (width >= 650) ){ displayType = mbDisplayType.EXTRALARGE; }
                
                if( (height == 1536) && (width == 1152) && (density == 240))  { displayType = mbDisplayType.EXTRALARGE; }		
                if( (height == 1872) && (width == 1200) && (density == 160))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1872) && (width == 1080) && (density == 160))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1920) && (width == 1152) && (density == 240))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1920) && (width == 1080) && (density == 240))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1920) && (width == 1200) && (density == 240))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 1920) && (width == 1032) && (density == 160))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 2048) && (width == 1536) && (density == 320))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 2560) && (width == 1536) && (density == 320))  { displayType = mbDisplayType.EXTRALARGE; }
                if( (height == 2560) && (width == 1600) && (density == 320))  { displayType = mbDisplayType.EXTRALARGE; }

                // Covers a band of short sides and densities at a long side of exactly 2048. For
                // example, 1536x2048 at density 280 matches here, although it matches none of the
                // exact-density rules above.
                if ((height == 2048) && (width >= 1452) && (width <= 1536) && (density >= 280) && (density <= 320)) { displayType = mbDisplayType.EXTRALARGE; }
                
                // These rules test both orderings of the two sides, so they match whichever of
                // width and height holds the longer value.
                if (((width == 1848) && (height == 1200) || (height == 1848) && (width == 1200)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 2452) && (height == 1600) || (width == 1600) && (height == 2452)) && (density == 360)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1200) && (height == 1916) || (width == 1916) && (height == 1200)) && (density == 280)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1200) && (height == 2000) || (width == 2000) && (height == 1200)) && (density == 213)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1200) && (height == 2000) || (width == 2000) && (height == 1200)) && (density == 213)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1200) && (height == 1928) || (width == 1928) && (height == 1200)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1128) && (height == 2000) || (width == 2000) && (height == 1128)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1200) && (height == 1848) || (width == 1848) && (height == 1200)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1128) && (height == 1920) || (width == 1920) && (height == 1128)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; }
                if (((width == 1200) && (height == 1976) || (width == 1976) && (height == 120)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; } 
                if (((width == 800) && (height == 1268) || (width == 1268) && (height == 800)) && (density == 240)) { displayType = mbDisplayType.EXTRALARGE; }
                
                // This range rule tests two groupings of the side ranges, and the density bound
                // sits inside the second grouping only.
                if( ((width >= 2200) && (width <= 2700) && (height >= 1400) && (height <= 1700)) || ((height >= 2200) && (height <= 2700) && (width >= 1400) && (width <= 1700) && (density >= 240))) { displayType = mbDisplayType.EXTRALARGE; }
                
                // Runs last, so a high-density tablet is classed as EXTRALARGE even if an earlier
                // rule assigned a smaller class.
                if( isHighDpiTablet(density, height, width) ) { displayType = mbDisplayType.EXTRALARGE; }
            }
        }
        catch (Exception e) {
        	mbApi.logException("mbDisplayMetrics.getDisplayType",e);
        }
        return displayType;
	}	
		
	public Integer getResolutionHeight() {
		return resolutionHeight;
	}
		
	public void setResolutionHeight(Integer resolutionHeight) {
		this.resolutionHeight = resolutionHeight;
	}
	
	public Integer getResolutionWidth() {
		return resolutionWidth;
	}
		
	public void setResolutionWidth(Integer resolutionWidth) {
		this.resolutionWidth = resolutionWidth;
	}
	
	/**
	 * Runs getDisplayType and getOrientation first, then writes five lines of the form
	 * "Display-Height: 800". Null fields print as the word null. The result is an empty string
	 * only if building the text throws.
	 */
	public String getAttributes()
	{
        String result = "";

 	    try
        {
            mbDisplayType displayType = getDisplayType();
            mbDisplayOrientation orientation = getOrientation();

            String sHeight = "Display-Height: " + this.resolutionHeight + "\n";
            String sWidth = "Display-Width: " + this.resolutionWidth + "\n";
            String sDpi = "Display-DPI: " + this.density + "\n";
            String sType = "Display-Type: " + displayType.toString() + "\n";
            String sOrientation = "Display-Orientation: " + orientation.toString() + "\n" ;

            result = sHeight + sWidth + sDpi + sType + sOrientation;
        }
        catch (Exception ex){
        	mbApi.logException("mbDisplayMetrics.getAttributes",ex);
        }
        return result;
    }
	
	/**
	 * Sends the attribute block to the log and always returns an empty string, whatever was
	 * logged.
	 */
	public String printAttributes()
	{
		try
		{
			mbApi.logMessage("mbDisplayMetrics.printAttributes",this.getAttributes());
		}
		 catch(Exception ex)
	     {
			 mbApi.logException("mbDisplayMetrics.printAttributes",ex);
		 }
		return "";
	}
	
    /**
     * Needs all three thresholds at once: density at least 320, long side at least 2000 and short
     * side at least 1500. For example, 2560x1600 at 320 returns true, while 2048x1536 at 320
     * returns false because the short side is too small.
     */
    public boolean isHighDpiTablet(int displayDpi, int displayHeight, int displayWidth)
    {
        boolean status = false;

        if( (displayDpi >= 320) && (displayHeight >= 2000) && (displayWidth >= 1500))
        {
            status = true;
        }
        return status;
    }
	
	public enum mbDisplayOrientation{
		PORTRAIT,LANDSCAPE
	}
	
	public enum mbDisplayType{
		UNKNOWN,SMALL,NORMAL,LARGE,EXTRALARGE
	}
}
