/*
 * Fills the grid's thumbnails off the UI thread. Each path in dataList is decoded at item size,
 * over SMB for smb: paths or from a local file, and posted to the grid's handler in list order.
 * Two flags on the view steer it: destroyed ends the loop, and paused makes the thread block in
 * wait() on its own object.
 */
package com.ks.yeephoto;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import java.io.File;

/**
 * Loads thumbnails for view.dataList in order and posts each one to view.uiHandler as code 0.
 */
class ImageLoaderThread extends Thread {
	
	final GridImageView view;
	
	ImageLoaderThread(GridImageView view){
		this.view=view;
	}
	
	public void run() { 
       Bitmap bitmap = null;				
		for (int i =0; i < view.dataList.size(); i ++) { 
			
			// destroyed is checked once per path, so the current load finishes before the loop
			// exits.
			if(view.destroyed) break;
			
			// paused is cleared before waiting, so one pause request costs one wait. The loop
			// continues after a notify on this thread object, or after an interrupt, which is
			// printed and ignored.
			if(view.paused) {
			  view.paused = false;
			   
			  synchronized (this)
				{
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
				
			String path = (String)view.dataList.get(i); 
			// Null entries and entries of two characters or fewer are skipped, so the grid gets no
			// item for that index.
			if (path == null ||  path.length()<=2) continue;
			
			if(path.startsWith("smb:")){
				bitmap = Gallery.decodeSampledRemoteFile(path,view.itemWidth,view.itemHeight); 
		    }else{  
		    	bitmap = Gallery.decodeSampledFile(new File(path),view.itemWidth,view.itemHeight);
		    }
			  
			ImageInfo info = new ImageInfo(); 	
			// A failed decode posts nothing. info.index still places later thumbnails at their own
			// dataList positions.
			if (bitmap != null) { 
				
				// Rechecks after the slow decode, so a pause requested during decoding takes
				// effect before the result is posted.
				if(view.paused) {
				   view.paused = false;
				   
				   synchronized (this)
					{
						try { 
							wait(); 
						} catch (InterruptedException e) { 
							e.printStackTrace();
						}
					}
				}
				
				info.thumbnail = new BitmapDrawable(bitmap);
				info.path = path;
				info.index=i; //记录位置
				
        	    Message msg = new Message();
        	    msg.what=0;
        	    msg.obj =info;
        	    view.uiHandler.sendMessage(msg); 
			}   
		}
	}
}
