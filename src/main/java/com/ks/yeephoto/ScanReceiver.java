package com.ks.yeephoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import java.io.File;

/**
 * Handles two actions: one finished album, and a request to restart the scan.
 */
class ScanReceiver extends BroadcastReceiver {
	final Gallery gallery;
	
	ScanReceiver(Gallery gallery){
		this.gallery=gallery;
	}

    public void onReceive(Context context, Intent intent) { 
    	String action = intent.getAction();
    	if (action.equals("com.ks.yeephoto.MSG_SCANFILES_ONE_OK")){
    		AlbumInfo info= (AlbumInfo)(intent.getSerializableExtra("obj"));
     
			// A share album brings the thumbnail that the service read. A local one decodes a
			// 150×150 thumbnail of its first image here.
			Bitmap bt = intent.getParcelableExtra("thumb");
			if (bt == null)
				bt = Gallery.decodeSampledFile(new File((String)info.imagePaths.get(0)),150,150);
		    		
    		info.thumbnail=new BitmapDrawable( bt);
    			
    	    Message msg = new Message();
    	    msg.what=0;
    	    msg.obj =info;
    	    gallery.handler.sendMessage(msg); 
    		 
    	}else if(action.equals("com.ks.yeephoto.Gallery.ACT_SCANFILES")){
    		if(gallery.scanThread!=null){
    			gallery.scanThread.running = false;
    	    	// Until the old scan sets finished, the broadcast is handled again 500 ms later, so
    	    	// the main thread never blocks. This keeps two scans from filling the container at once.
    	    	if(!gallery.scanThread.finished){
    	    		gallery.handler.postDelayed(new Runnable() {
    	    			public void run() {
    	    				onReceive(context, intent);
    	    			}
    	    		}, 500);
    	    		return;
    	    	}
	    	}
	    	// Cleared only after the old scan has stopped.
	    	gallery.clearLayout(gallery.dataLayout);
	    		 
	    	gallery.scanThread = new ScanThread(gallery,gallery);
		    gallery.scanThread.start(); 
    	} 
    }
	
	
}
