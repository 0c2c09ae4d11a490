/*
 * Scans AppSettings.defaultPath once, over SMB for smb: paths and locally otherwise, passing
 * itself to the Gallery scan methods. running is the stop request that ScanReceiver clears.
 * finished is set in finally, even after an exception, which lets a waiting rescan start.
 */
package com.ks.yeephoto;

import android.content.Context;
import android.util.Log;

//扫描线程
class ScanThread extends Thread {
	private Context context ;
	
	final Gallery gallery;

	volatile boolean running = true;
	volatile boolean finished = false;  
	
	public ScanThread(Gallery gallery,Context context){
		this.gallery = gallery;
		this.context = context;
	}
	
	@Override
	public void run() { 
		 try{
			 running = true;
			 finished = false;
			 String defaultPath = AppSettings.defaultPath;
			 if(defaultPath.startsWith("smb:")){
				 gallery.scanRemoteFolder(this, defaultPath);  
			 }else{
			    gallery.scanLocalFolder(this, defaultPath);
			 }
		 }catch(Exception e){
		   Log.e(Gallery.logTag, e.toString());  
		 }finally{
		 	running = false;
		 	finished = true;
		 }
	}	 	
}
