/*
 * Fetches one icon by passing imageDir and iconName to mbUtilis.getIcon on its own
 * minimum-priority thread. Both fields must be set before start, because run reads them on that
 * thread. join blocks the caller until the fetch ends, and any exception is logged rather than
 * thrown.
 */
package alnevia.immo.office.network;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

public class mbHttpLoader implements Runnable {
	public File imageDir;
	public String iconName;
	
	private Thread thread;
	
	public void start() {
		try {
			thread=new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
            // As a non-daemon thread, the fetch keeps the process's JVM alive until it finishes.
            thread.setDaemon(false);
            thread.start();
		} catch (Exception e) {
            mbApi.logException(getClassName()+"start",e);
		}
	}

	public void setImageDir(File directory) {
		this.imageDir = directory;
	}

	public void setIconName(String name) {
		this.iconName = name;
	}

	public String getClassName(){
        String result="";
        try {
            result=getClass().getSimpleName()+".";
        } catch (Exception e) {
            mbApi.logException("mbHttpLoader.getClassName",e);
        }
        return result;		
	}
	
    public void run() {
    	try {
			mbUtilis.getIcon(imageDir, iconName);
		} catch (Exception e) {
            mbApi.logException(getClassName()+"run",e);
		}
    }

    /**
     * If start was never called, thread is null and join returns at once; an interruption while
     * waiting is logged.
     */
    public void join() {
    	try {
			if(thread!=null){
				thread.join();	
			}
		} catch (Exception e) {
            mbApi.logException(getClassName()+"join",e);
		}
    }	
}
