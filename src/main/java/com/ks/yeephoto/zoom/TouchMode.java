/*
 * Selects whether a drag in ZoomTouchListener zooms or pans.
 */
package com.ks.yeephoto.zoom;

public enum TouchMode {
    PAN,
    ZOOM;

    private TouchMode() {
    }
}
