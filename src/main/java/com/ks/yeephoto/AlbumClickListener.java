/*
 * Opens the image grid for a tapped album row, passing that album's image path list to
 * GridImageView as the "data" extra.
 */
package com.ks.yeephoto;

import android.content.Intent;
import android.view.View;

class AlbumClickListener implements View.OnClickListener { 
	final ThumbnailHandler handler;
	
	AlbumClickListener(ThumbnailHandler handler){
		this.handler=handler;
	}
	
	public void onClick(View v) {  
		// The tag is the AlbumInfo that ThumbnailHandler stored on the row.
		AlbumInfo info = (AlbumInfo)v.getTag();
		
		Intent intent = new Intent(handler.gallery, GridImageView.class);
    	intent.putStringArrayListExtra("data", info.imagePaths);  
        handler.gallery.startActivity(intent);  
	}
}
