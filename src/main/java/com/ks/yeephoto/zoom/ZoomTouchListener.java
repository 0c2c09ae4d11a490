/*
 * Turns one-finger drags on a view into changes of a ZoomState, giving an optional GestureDetector
 * the first chance at each event. ACTION_DOWN records the start point. Each ACTION_MOVE converts
 * the movement since the previous event into fractions of the view size, then either zooms or pans
 * and notifies observers so that ImageZoomView redraws. zoomState must be set before the first
 * move event.
 */
package com.ks.yeephoto.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener {

    private TouchMode mode = TouchMode.ZOOM;
    private ZoomState zoomState;
    private float lastX;
    private float lastY;
    private GestureDetector gestureDetector;

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setMode(TouchMode mode) {
        this.mode = mode;
    }

    public void setZoomState(ZoomState zoomState) {
        this.zoomState = zoomState;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (gestureDetector != null) {
            // Events the detector consumes, such as a double tap, skip the drag handling.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                {
                    lastX = x;
                    lastY = y;
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                {
                    // Fractions of the view size, so a drag across the full height gives dy = 1 at
                    // any screen size.
                    float dx = (x - lastX) / view.getWidth();
                    float dy = (y - lastY) / view.getHeight();

                    if (mode == TouchMode.ZOOM) {
                        // Exponential zoom: dragging up one full view height (dy = -1) multiplies
                        // zoom by 20, dragging down the same distance divides it by 20, and half
                        // the height changes it by about 4.47.
                        zoomState.setZoom((float) Math.pow(20, -dy) * zoomState.getZoom());
                        zoomState.notifyObservers();
                    } else {
                        // Subtracting moves the pan point against the finger, so the content
                        // follows the drag.
                        zoomState.setPanX(zoomState.getPanX() - dx);
                        zoomState.setPanY(zoomState.getPanY() - dy);
                        zoomState.notifyObservers();
                    }

                    // Each move uses only the distance since the previous event.
                    lastX = x;
                    lastY = y;
                    break;
                }
        }
        // Always consuming the event keeps the move events of the gesture coming to this listener.
        return true;
    }
}
