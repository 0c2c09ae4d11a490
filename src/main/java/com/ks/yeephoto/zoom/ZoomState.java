/*
 * Holds pan and zoom for ImageZoomView as an Observable. Each setter marks the state changed only
 * when the value really differs, and Observable's notifyObservers reaches observers only when the
 * state is marked changed, so callers can notify after every event without causing needless
 * redraws.
 */
package com.ks.yeephoto.zoom;

import java.util.Observable;

public class ZoomState extends Observable {
    private float panX;
    private float panY;
    private float zoom;

    public ZoomState() {
    }

    public float getPanX() {
        return panX;
    }

    /**
     * A scale above 1 (relatively wider image) keeps zoom on X and gives zoom / scale on Y;
     * scaledZoomY mirrors this for a scale below 1.
     */
    public float scaledZoomX(float scale) {
        return Math.min(zoom, zoom * scale);
    }

    public float getPanY() {
        return panY;
    }

    public float scaledZoomY(float scale) {
        return Math.min(zoom, zoom / scale);
    }

    public float getZoom() {
        return zoom;
    }

    public void setPanX(float panX) {
        if (panX != this.panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != this.panY) {
            this.panY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }
}
