/*
 * Turns touch gestures into paging on the FlingGallery by writing the gallery's shared touch
 * state. onDown and onScroll set touchActive and scrolling, which FlingAnimation reads to decide
 * whether it keeps animating. A drag moves all three pages together, and a horizontal fling pages
 * back or forward. A double tap opens the zoom view and a long press shows options.
 */
package com.ks.yeephoto;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final FlingGallery gallery;
	
	GalleryGestureListener(FlingGallery gallery){
		this.gallery=gallery;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		gallery.loadingIndicator.showZoomView();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		gallery.touchActive = true;
	    gallery.tapState = 0;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only if vertical travel is at most 250 px, horizontal travel is over 120
		// px and horizontal speed is over 400 px/s. A rightward fling goes back and a leftward one
		// goes forward.
		float ys=Math.abs(e1.getY()-e2.getY());
		if (ys<=250){
			if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX)>400) { 
				gallery.showPrevious();
			}  
			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX)>400) { 
				gallery.showNext();
			} 
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	    gallery.tapState = 0;
		gallery.showOptions();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		if (e2.getAction() == MotionEvent.ACTION_MOVE) {
			// The first move of a drag records the start time and the current page's offset; later
			// moves measure from these.
			if (!gallery.scrolling) {
				gallery.touchActive = true;
				gallery.scrolling = true;
				gallery.tapState = 0;
				gallery.scrollStartTime = System.currentTimeMillis();
				gallery.scrollStartOffset = gallery.pages[gallery.currentPage].getScrollOffset();
			}
			// Caps the drag to one page per animDuration. With pageWidth 480, animDuration 500 ms
			// and 250 ms elapsed, deltaX is held within ±240 px.
			float maxDistance = (gallery.pageWidth
					/ ((float) gallery.animDuration / 1000.0f)
					* ((float) (System.currentTimeMillis() - gallery.scrollStartTime) / 1000.0f));
			float deltaX = e1.getX() - e2.getX();
			if (deltaX < (maxDistance * -1)) {
				deltaX = (maxDistance * -1);
			}
			if (deltaX > maxDistance) {
				deltaX = maxDistance;
			}
			int newOffset = Math.round(gallery.scrollStartOffset + deltaX);
			// The offset is then clamped to one page either way, so a drag shows at most the
			// neighbouring page.
			if (newOffset >= gallery.pageWidth) {
				newOffset = gallery.pageWidth;
			}
			if (newOffset <= (gallery.pageWidth * -1)) {
				newOffset = (gallery.pageWidth * -1);
			}
			// All three pages get the same offset so they move as one strip.
			gallery.pages[0].scrollPage(newOffset, 0, gallery.currentPage);
			gallery.pages[1].scrollPage(newOffset, 0, gallery.currentPage);
			gallery.pages[2].scrollPage(newOffset, 0, gallery.currentPage);
		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		gallery.tapState = 0;
		return false;
	}

}
