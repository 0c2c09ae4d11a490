/*
 * A full-screen page for one entry of the switcher's path list. It decodes the image at index i,
 * sampled against the display's pixel size, shows it scaled to fit and centred, and starts one of
 * the switcher's random animations on it.
 */
package com.ks.yeephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

class ImagePageView extends LinearLayout {
    final ImageSwitcher switcher;
    ImageView imageView;

    public ImagePageView(ImageSwitcher switcher, Context context, int i) {
        super(context);
        this.switcher = switcher;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = null;
        String path = (String)switcher.paths.get(i);
        // The display size is the target size for sampled decoding, so large files are not decoded
        // at full resolution.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        switcher.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int widthPixels = displaymetrics.widthPixels;
        int heightPixels = displaymetrics.heightPixels;
        // Network shares are loaded by URL, everything else from the local file
        if(path.startsWith("smb:"))
            bitmap = Gallery.decodeSampledRemoteFile(path, widthPixels, heightPixels);
        else
            bitmap = Gallery.decodeSampledFile((new File(path)), widthPixels, heightPixels);
        // When decoding fails the page stays empty and no animation is started.
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            switcher.startRandomAnimation(imageView);
        }
    }
}
