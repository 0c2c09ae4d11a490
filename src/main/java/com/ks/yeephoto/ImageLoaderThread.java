package com.ks.yeephoto;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import java.io.File;

/**
 * Loads thumbnails for view.paths in order and posts each one to view.handler as code 0.
 */
class ImageLoaderThread extends Thread {
	
	final GridImageView view;
	
	ImageLoaderThread(GridImageView view){
		this.view=view;
	}
	
	public void run() { 
       Bitmap bitmap = null;				
		for (int i =0; i < view.paths.size(); i ++) { 
			
			// stopped is checked once per path, so the current load finishes before the loop
			// exits.
			if(view.stopped) break;
			
			// paused is reset before waiting, so one pause request causes one wait. Resuming needs
			// a notify on this thread object.
			if(view.paused) {
			  view.paused = !view.paused;
			   
			  synchronized (this)
				{
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
				
			String path = (String)view.paths.get(i); 
			// Null paths and paths of 2 characters or fewer are skipped.
			if (path == null ||  path.length()<=2) continue;
			
			if(path.startsWith("smb:")){
				bitmap = Gallery.loadThumbnail(path,view.thumbWidth,view.thumbHeight); 
		    }else{  
		    	bitmap = Gallery.loadThumbnail(new File(path),view.thumbWidth,view.thumbHeight);
		    }
			  
			ImageInfo info = new ImageInfo(); 	
			if (bitmap != null) { 
				
				if(view.paused) {
				   view.paused = !view.paused;
				   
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
				// Skipped paths leave gaps, so index can differ from the number of thumbnails
				// posted.
				info.index=i; //记录位置
				
				Message msg = new Message();
    			
        	    msg = new Message();
        	    msg.what=0;
        	    msg.obj =info;
        	    view.handler.sendMessage(msg); 
			}   
		}
	}
}
