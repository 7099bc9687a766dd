/*
 * A GPS position that can be built from an Android Location or read from XML, and that can be
 * written back as XML with the root element location. getLastGpsPosition reads the system's cached
 * fix through locationToGeoLocation. loadFromString and toXML handle the XML form with the Simple
 * XML Persister.
 */
package alnevia.immo.office.objects;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.StringWriter;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name="location")
public class mbGeoLocation {

	@Element(required=false,data=false)
	public Double latitude = null;
	
	@Element(required=false,data=false)
	public Double longitude = null;
	
	@Element(required=false,data=false)
	public Double altitude = null;
	
	@Element(required=false,data=false)
	public Double speed = null;
	
	@Element(required=false,data=false)
	public Date timestamp;	
	
	@Element(required=false,data=false)
	public String nodeId;
	
	/**
	 * Returns null when the context is missing, the GPS provider is off, or there is no cached
	 * fix. It does not request a new fix. getBestProvider with enabledOnly set to true may choose
	 * an enabled provider other than GPS, as long as it meets the fine-accuracy criterion.
	 */
	public static mbGeoLocation getLastGpsPosition(){
		
		mbGeoLocation geoLocation = null;
		
		try
		{			
			Context context = mbApp.getContext();
			if(context != null){
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true )
				{					
					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_FINE);
					String gpsProvider = locationManager.getBestProvider(criteria, true);
					
					Location location = locationManager.getLastKnownLocation(gpsProvider);

					if( location != null )
					{
						geoLocation = locationToGeoLocation(location);
					}
				}
				else
				{
					mbApi.logMessage("mbGeoLocation.getLastGpsPosition","GPS-Service is not enabled!");
				}				
			}
		}
		catch(Exception ex)
		{
			mbApi.logException("mbGeoLocation.getLastGpsPosition",ex);
		}
		return geoLocation;
	}
	
	/**
	 * Copies coordinates, altitude, speed and fix time, widening the float speed to double. nodeId
	 * is not set here and stays null. A null location gives null.
	 */
	public static mbGeoLocation locationToGeoLocation(Location location){
		mbGeoLocation geoLocation = null;
		
		try
		{
			if(location != null){
				geoLocation = new mbGeoLocation();
				geoLocation.longitude =  location.getLongitude();
				geoLocation.latitude = location.getLatitude();
				geoLocation.altitude = location.getAltitude();
				geoLocation.speed =  (double) location.getSpeed();
				geoLocation.timestamp = new Date(location.getTime());
			}
		}catch(Exception ex){
			mbApi.logException("mbGeoLocation.locationToGeoLocation",ex);
		}
		return geoLocation;
	}
	
	/**
	 * Only latitude and longitude count; altitude, speed and timestamp are not checked.
	 */
	public boolean isPosition(){
		
		boolean isPosition = false;
		if( (this.latitude != null) && (this.longitude != null) ){
		   isPosition = true;		
		}else {
			isPosition = false;
		}
		return isPosition;
	}
	
	/**
	 * A missing timestamp prints as an empty value; other null fields print as the word null.
	 */
	public String getAttributes(){
		
		String attributes ="";
    	try
    	{
    		StringBuilder sbAttributes = new StringBuilder();
	    	
	    	String sTimestamp = timestamp != null ? mbUtilis.getDateString(timestamp) : "";
	    	sbAttributes.append("Altitude: " + this.altitude + "\n")
	    		   			 .append("Latitude: " + this.latitude + "\n")
	    		   			 .append("Longitude: " + this.longitude + "\n")
	    		   			 .append("Speed: " + this.speed + "\n")
	    		   			 .append("Timestamp: " + sTimestamp + "\n")
	    		   			 .append("IsPosition: " + this.isPosition() + "\n");
	    	
	    	attributes = sbAttributes.toString();
    	}
    	catch(Exception ex){
    		mbApi.logException("mbGeoLocation.getAttributes",ex);
    	}				   			
		return attributes;
	}
	
	public void printAttributes(){
		
		try
    	{
    	    mbApi.logMessage("mbGeoLocation.printAttributes",getAttributes());
    	}
		catch(Exception ex)
    	{
    		mbApi.logException("mbGeoLocation.printAttributes",ex);
    	}
	}	
	
	/**
	 * Reads in non-strict mode, so XML elements that have no matching field are ignored instead of
	 * causing a failure. Empty input or a parse error gives null.
	 */
	public static mbGeoLocation loadFromString(String xml){
		
		mbGeoLocation geoLocation = null;
				
		try
		{
			if(mbUtilis.hasContent(xml)){
				//Setup Parser
				Persister serializer = new Persister();
				geoLocation = serializer.read(mbGeoLocation.class,xml,false);
			}
		}
		catch (Exception ex) {
			mbApi.logException("mbGeoLocation.loadFromString",ex);
		}
		return geoLocation;
	}
	
	/**
	 * Logs the serialised XML on every call. It returns an empty string if serialisation fails.
	 */
	public String toXML(){
		
		String xml = ""; 
		
		try {
            StringWriter stringWriter = new StringWriter();
            Persister serializer = new Persister();
            serializer.write(this,stringWriter);          
            xml = stringWriter.toString();
            
            mbApi.logMessage("mbGeoLocation.toXML",xml);
         }
         catch (Exception ex) {
         	mbApi.logException("mbGeoLocation.toXML",ex);
         }
		return xml;
	}
}
