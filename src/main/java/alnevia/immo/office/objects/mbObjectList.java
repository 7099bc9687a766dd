/*
 * A Vector of objects read by position: index 0 may hold an mbResultMessage, and index 1 a payload
 * that is a String, an mbAccount or an mbApplicationItemList. Each getter returns null when the
 * list is too short or the element has another type. Exceptions are printed to System.out rather
 * than logged through mbApi.
 */
package alnevia.immo.office.objects;

import java.util.Vector;

public class mbObjectList extends Vector<Object> {

	public mbResultMessage getResultMessage() {
		
		mbResultMessage result = null;
		try {
			
			if (this.size() > 0) {
				Object o = this.get(0);
				if(o instanceof mbResultMessage) {
					result = (mbResultMessage) o;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}			
		return result;
	}
	
	public String getObjectContent() {
		
		String result = null;
		try {
			
			// The payload getters need at least two elements, because index 0 is reserved for the
			// result message.
			if (this.size() > 1) {
				Object o = this.get(1);
				if(o instanceof String) {
					result = (String) o;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}			
		return result;
	}
	
	public mbAccount getAccount() {
		
		mbAccount result = null;
		try {
			
			if (this.size() > 1) {
				Object o = this.get(1);
				if(o instanceof mbAccount) {
					result = (mbAccount) o;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}			
		return result;		
	}
	
	public mbApplicationItemList getApplicationItemList() {
		
		mbApplicationItemList result = null;
		try {
			
			if (this.size() > 1) {
				Object o = this.get(1);
				if(o instanceof mbApplicationItemList) {
					result = (mbApplicationItemList) o;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}			
		return result;		
	}	
}
