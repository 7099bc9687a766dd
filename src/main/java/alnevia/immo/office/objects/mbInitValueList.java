/*
 * A list of initial values read from XML. loadFormValues can overwrite their values with the
 * values saved in a form-value file.
 */
package alnevia.immo.office.objects;

import java.io.File;
import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name="initValues")
public class mbInitValueList {

	/**
	 * Inline list, so each item element sits directly under initValues without a wrapper. The list
	 * stays null when the XML has no items.
	 */
	@ElementList (inline=true, required=false, data=false)
	public ArrayList<mbInitValue> items;
	
	/**
	 * Reads in non-strict mode; empty input or a parse error gives null.
	 */
	public static mbInitValueList loadFromString(String xml){
		
		mbInitValueList initValueList = null;
		try
		{
			if(mbUtilis.hasContent(xml)){
				//Setup Parser
			    Persister serializer = new Persister();
				initValueList = serializer.read(mbInitValueList.class,xml,false);
			}
		}
		catch (Exception ex) 
		{
			mbApi.logException("mbInitValueList.loadFromString",ex);	
		}
		return initValueList;
	}
	
    /**
     * Each item is matched by mainControlId only, and subControlId plays no part in the match. An
     * item's value is replaced only when a matching form value exists and is non-null; otherwise
     * the old value stays. It returns true whenever the form-value file loads, even if items is
     * null. A null item throws, so the result is false, and items before it keep their new values.
     */
    public boolean loadFormValues(File file){
    	
    	boolean loaded = false;
    	try
    	{
    		if( file != null ) 
			{
    			mbFormValueList formValueList = mbFormValueList.loadFromFile(file);
    			if( formValueList != null ) 
    			{
    				if( this.items != null )
    				{
    					for(int i=0;i<this.items.size();i++)
    					{    						
    						mbInitValue initValueObject = this.items.get(i);
    						mbFormValue formValueObject = formValueList.getValueByControlId(initValueObject.mainControlId);
    						
    						if( formValueObject != null )
    						{
    							if( formValueObject.value != null )
    							{
    								initValueObject.value = formValueObject.value;
    							}
    						}
    					}
    				}
    				loaded = true;
    			}
			}	    			
    	}
    	catch(Exception ex){
    		mbApi.logException("mbInitValueList.loadFormValues",ex);
    	}
    	return loaded;
    }
	
	/**
	 * Null items are skipped, and each remaining item is logged as a separate message.
	 */
	public void printAttributes()
	{
		try
		{
			if( this.items != null )
			{
				for(int i=0;i<this.items.size();i++)
				{
					mbInitValue itemObject = this.items.get(i);
					if( itemObject != null )
					{
						mbApi.logMessage("mbInitValueList.printAttributes",itemObject.getAttributes());	
					}			  
				}
			}
		}
	    catch(Exception ex){
	    	mbApi.logException("mbInitValueList.printAttributes",ex);
	    }
	}
}
