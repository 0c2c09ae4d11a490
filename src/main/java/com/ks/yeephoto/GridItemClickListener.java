/*
 * Opens the full-screen viewer when a grid cell is tapped, passing the grid's whole path list and
 * the tapped image's index, and sets the grid's paused flag if its loader thread is still running.
 */
package com.ks.yeephoto;

import android.content.Intent;
import android.view.View;

class GridItemClickListener implements View.OnClickListener {
    final GridImageView gridImageView;

    GridItemClickListener(GridImageView gridimageview) {
        super();
        gridImageView = gridimageview;
    }

    public void onClick(View view) {
        // The tag holds the ImageInfo that GridMessageHandler stores in each filled cell.
        ImageInfo imageinfo = (ImageInfo)view.getTag();
        Intent intent = new Intent(gridImageView, ImageSwitcher.class);
        intent.putStringArrayListExtra("pathes", gridImageView.dataList);
        intent.putExtra("index", imageinfo.index);
        gridImageView.startActivity(intent);
        if(gridImageView.loaderThread.isAlive())
            gridImageView.paused = true;
    }
}
