/*
 * Draws a bitmap zoomed and panned according to a shared ZoomState and redraws whenever that state
 * notifies its observers. The pan values give the image point shown at the view centre, as
 * fractions of image width and height. Zoom is adjusted per axis by the ratio of image and view
 * aspect ratios, so the image keeps its proportions. Each draw selects the visible part of the
 * bitmap, maps it onto the view, and trims both rectangles where the view extends past the image
 * edges.
 */
package com.ks.yeephoto.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

    private ZoomState zoomState;
    private Bitmap image;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private float scale;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Image aspect divided by view aspect. An 800x400 image in a 400x400 view gives 2, so
     * scaledZoomX keeps zoom and scaledZoomY halves it. Both inputs change with layout or a new
     * image, so it is recomputed in both places.
     */
    private void updateScale() {
        if (image != null) {
            scale =
                    ((float) image.getWidth() / image.getHeight())
                            / ((float) getWidth() / getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        if (zoomState == null) return;

        int cw = getWidth();
        int ch = getHeight();
        int iw = image.getWidth();
        int ih = image.getHeight();

        float panX = zoomState.getPanX();
        float panY = zoomState.getPanY();
        // Screen pixels per image pixel on each axis. In the example above, zoom 1 gives 400 * 1 /
        // 800 = 0.5 and 400 * 0.5 / 400 = 0.5: one factor for both axes, with the image width
        // filling the view.
        float zoomX = cw * zoomState.scaledZoomX(scale) / iw;
        float zoomY = ch * zoomState.scaledZoomY(scale) / ih;

        // The source rectangle is centred on the pan point and spans the view size converted to
        // image pixels. With pan 0.5, iw 800, cw 400 and zoomX 0.5, left is 400 - 400 = 0 and
        // right is 800.
        srcRect.left = (int) (panX * iw - cw / (zoomX * 2));
        srcRect.top = (int) (panY * ih - ch / (zoomY * 2));
        srcRect.right = (int) (srcRect.left + cw / zoomX);
        srcRect.bottom = (int) (srcRect.top + ch / zoomY);

        // The canvas is in the view's own coordinates, whatever its place in the parent.
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = cw;
        dstRect.bottom = ch;

        // Where the source runs past an image edge, it is cut back and the matching destination
        // edge moves in by the same amount in screen pixels, so the scale is unchanged. A left of
        // -100 at zoomX 0.5 moves dstRect.left to 50.
        if (srcRect.left < 0) {
            dstRect.left += -srcRect.left * zoomX;
            srcRect.left = 0;
        }
        if (srcRect.right > iw) {
            dstRect.right -= (srcRect.right - iw) * zoomX;
            srcRect.right = iw;
        }
        if (srcRect.top < 0) {
            dstRect.top += -srcRect.top * zoomY;
            srcRect.top = 0;
        }
        if (srcRect.bottom > ih) {
            dstRect.bottom -= (srcRect.bottom - ih) * zoomY;
            srcRect.bottom = ih;
        }

        canvas.drawBitmap(image, srcRect, dstRect, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateScale();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        updateScale();
        invalidate();
    }

    public void setZoomState(ZoomState zoomState) {
        // Detaching from the previous state stops its changes from redrawing this view.
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
