/*
 * Handles only code 0, whose obj is an AlbumInfo, and ignores other codes. Rows are appended in
 * arrival order, so the list follows the order in which albums are posted.
 */
package com.ks.yeephoto;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Builds one album row per message on the handler's thread and appends it to gallery.dataLayout.
 */
class ThumbnailHandler extends Handler{
	final Gallery gallery;
	
	ThumbnailHandler(Gallery gallery){
		this.gallery=gallery;
	}

	
	@Override
	public void  handleMessage(Message msg){

    	switch (msg.what){
    		case 0:{
    			AlbumInfo info = (AlbumInfo)msg.obj;
    			
      			// Inflated with a null root, so addView gives the row default layout params
      			// instead of the XML root's.
      			View v = gallery.layoutInflater.inflate(R.layout.list_item,null); 
      			
       		    ImageView imageView =(ImageView)v.findViewById(R.id.icon);
    		    imageView.setImageDrawable(info.thumbnail);
    			
    			// The row title is the last path segment, for example DCIM for /sdcard/DCIM.
    			File f = new File(info.path);
            	((TextView)v.findViewById(R.id.name)).setText(f.getName());
        		((TextView)v.findViewById(R.id.path)).setText(info.path);
            	((TextView)v.findViewById(R.id.picturecount)).setText(""+info.imageCount);
            	// The tag carries the AlbumInfo that AlbumClickListener reads on a tap.
            	v.setTag(info);
            	
        		v.setFocusable(true);
        		
        		v.setOnClickListener(new AlbumClickListener(this));
        		
        		gallery.dataLayout.addView(v); 
          		break;	
    		}	
    	} 
	}
}
