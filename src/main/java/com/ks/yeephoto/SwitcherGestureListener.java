/*
 * Gesture callbacks for the image switcher; a double tap is reported as handled and does nothing
 * else.
 */
package com.ks.yeephoto;

import android.view.MotionEvent;

class SwitcherGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final ImageSwitcher switcher;

    SwitcherGestureListener(ImageSwitcher imageswitcher) {
        super();
        switcher = imageswitcher;
    }

    public boolean onDoubleTap(MotionEvent motionevent) {
        return true;
    }
}
