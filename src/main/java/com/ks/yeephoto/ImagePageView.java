package com.ks.yeephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * One full-screen page showing the image at index i of the switcher's paths.
 */
class ImagePageView extends LinearLayout {
    final ImageSwitcher switcher;
    ImageView imageView;

    public ImagePageView(ImageSwitcher imageswitcher, Context context, int i) {
        super(context);
        imageView = null;
        switcher = imageswitcher;
        setOrientation(1);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -1);
        setLayoutParams(layoutparams);
        imageView = new ImageView(context);
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = null;
        String s = (String)imageswitcher.paths.get(i);
        // These are layout constants (-1 means match parent), not pixel sizes.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
        imageswitcher.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Decoding is bounded by the display size in pixels, taken from the window's default
        // display.
        int widthPixels = displaymetrics.widthPixels;
        int heightPixels = displaymetrics.heightPixels;
        float density = displaymetrics.density;
        int densityDpi = displaymetrics.densityDpi;
        // Network shares are loaded by URL, everything else from the local file
        if(s.startsWith("smb:"))
            bitmap = Gallery.decodeSampledRemoteFile(s, widthPixels, heightPixels);
        else
            bitmap = Gallery.decodeSampledFile((new File(s)), widthPixels, heightPixels);
        // If decoding returns null, the page stays empty: no image view is added and no animation
        // starts.
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(-1, -1);
            addView(imageView, layoutparams1);
            imageswitcher.load_start_Animation(imageView);
        }
    }
}
