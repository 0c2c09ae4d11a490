/*
 * Holds one scanned album: folder path, image count, image paths and thumbnail. It is Serializable
 * so ScanReceiver can read it from an intent extra.
 */
package com.ks.yeephoto;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumInfo implements Serializable{

	 public Drawable thumbnail;
	 public String path;
	 public int imageCount = 0;	
	 @SuppressWarnings("rawtypes")
	 public ArrayList imagePaths = new ArrayList();	 
}
