/*
 * Builds the thumbnail grid on the UI thread, one message at a time. Each message with what 0
 * carries an ImageInfo, which goes into the next free cell. Cells sit in vertical columns, as many
 * per column as fit the screen height, and the columns are appended to navLayout. The handler
 * reads and updates the grid's itemCount and columnId, so messages must arrive in loading order
 * for the cells to fill in sequence.
 */
package com.ks.yeephoto;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

class GridMessageHandler extends Handler {
    final GridImageView gridImageView;

    GridMessageHandler(GridImageView gridimageview) {
        super();
        gridImageView = gridimageview;
    }

    public void handleMessage(Message message) {
        switch(message.what) {
            case 0:
                // A loaded thumbnail: place it in the next free cell, starting a new column when the last one is full
                ImageInfo imageinfo = (ImageInfo)message.obj;
                if(imageinfo != null) {
                    LinearLayout column;
                    // At least one cell per column, so the modulo below never divides by zero. For
                    // example, a screenHeight of 480 and an itemHeight of 160 give 3 cells.
                    int itemsPerColumn = gridImageView.screenHeight / gridImageView.itemHeight;
                    if(itemsPerColumn == 0)
                        itemsPerColumn = 1;
                    // With 3 cells per column, itemCount 1 and 4 give remainder 0 and start a new
                    // column, while 2 and 3 use the current one. The <= also catches the remainder
                    // -1 that itemCount 0 gives.
                    if((gridImageView.itemCount - 1) % itemsPerColumn <= 0) {
                        LinearLayout newColumn = (LinearLayout)gridImageView.inflater.inflate(R.layout.item_column, null);
                        // Each new column is tagged with the decremented id, so the else branch
                        // finds the most recent column by that tag.
                        gridImageView.columnId = gridImageView.columnId - 1;
                        newColumn.setTag("columnId_" + gridImageView.columnId);
                        for(int i = 0; i < itemsPerColumn; i++) {
                            LinearLayout cell = new LinearLayout(gridImageView);
                            cell.setLayoutParams(new ViewGroup.LayoutParams(gridImageView.itemWidth, gridImageView.itemHeight));
                            cell.setTag("item_" + i);
                            cell.setFocusable(true);
                            newColumn.addView(cell);
                        }

                        gridImageView.navLayout.addView(newColumn);
                        column = newColumn;
                    } else {
                        column = (LinearLayout)gridImageView.navLayout.findViewWithTag("columnId_" + gridImageView.columnId);
                    }
                    // The item's cell within its column. With 3 cells, itemCount 1, 2 and 3 map to
                    // cells 0, 1 and 2 (3 % 3 - 1 is -1, corrected to 2), and itemCount 4 maps
                    // back to cell 0.
                    int itemIndex = gridImageView.itemCount % itemsPerColumn - 1;
                    if(itemIndex == -1)
                        itemIndex = itemsPerColumn - 1;
                    LinearLayout item = (LinearLayout)column.findViewWithTag("item_" + itemIndex);
                    item.setBackgroundResource(R.drawable.grid_selector);
                    // This replaces the "item_" tag, so a filled cell can no longer be found by
                    // its tag, and the click listener reads the ImageInfo from it.
                    item.setTag(imageinfo);
                    item.setOnClickListener(gridImageView.clickListener);
                    item.setPadding(8, 8, 8, 8);
                    item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_VERTICAL);
                    ImageView imageview = new ImageView(gridImageView);
                    // The image is 16 pixels smaller in each dimension so it fits inside the
                    // 8-pixel padding on every side.
                    imageview.setLayoutParams(new ViewGroup.LayoutParams(gridImageView.itemWidth - 16, gridImageView.itemHeight - 16));
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Drawable drawable = imageinfo.thumbnail;
                    imageview.setImageDrawable(drawable);
                    item.addView(imageview);
                    // Counted only after placement, so the next message targets the following
                    // cell.
                    gridImageView.itemCount = gridImageView.itemCount + 1;
                }
                break;
        }
    }
}
