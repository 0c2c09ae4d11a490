package com.ks.yeephoto;

import android.graphics.drawable.Drawable;

/**
 * One thumbnail for the grid. index is its position in GridImageView.dataList.
 */
public class ImageInfo {
     public Drawable thumbnail;
	 public String path;
	 public int index;
}
