package com.ks.yeephoto;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates all three pages from their current scroll offset to the resting offset of targetPage.
 */
class FlingAnimation extends Animation {

	final FlingGallery gallery;
	
	private boolean running = false;

	private int targetPage = 0;

	private int startOffset = 0;
	private int targetOffset = 0;
	private int totalDistance = 0;

	/**
	 * Creates new FlingAnimation for specified FlingGallery instance
	 * 
	 * @param gallery
	 *            FlingGallery instance that will be animated
	 */
	public FlingAnimation(FlingGallery gallery) { 
		this.gallery=gallery;
	}

	/**
	 * Snap to specific page
	 * 
	 * @param page
	 *            destination page index
	 */
	public void snapToPage(int page) {

		if (targetPage != page) {

			if (running) {

				// direction 1 means the new target is the page before the current one.
				int direction = (page == gallery.previousIndex(targetPage)) ? 1 : -1;

				// If the animation in flight was already heading that way, all pages snap to its
				// end first, so the new run starts from a settled layout.
				if (((totalDistance < 0) ? 1 : -1) == direction) {
					// we already have pages in position, just reuse them
					gallery.pages[0].scrollPage(targetOffset, 0, targetPage);
					gallery.pages[1].scrollPage(targetOffset, 0, targetPage);
					gallery.pages[2].scrollPage(targetOffset, 0, targetPage);
				}
			}
			targetPage = page;
		}

		// Read after targetPage changes, because the start offset comes from the new target's
		// container.
		startOffset = gallery.pages[targetPage].getScrollOffset();
		targetOffset = gallery.computePageOffset(targetPage, targetPage);

		totalDistance = targetOffset - startOffset;

		setDuration(gallery.animDuration);
		setInterpolator(gallery.interpolator);

		running = true;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		// Interpolators may return values above 1. Clamping keeps pages from moving past
		// targetOffset.
		float t = (interpolatedTime > 1.0f) ? 1.0f : interpolatedTime;

		int newOffset = startOffset + ((int) (totalDistance * t));

		for (int i = 0; i < 3; i++) {
			// For example, a positive totalDistance leaves the nextIndex(targetPage) slot where it
			// is.
			if (((totalDistance > 0) && (i != gallery.nextIndex(targetPage)))
					|| ((totalDistance < 0) && (i != gallery.previousIndex(targetPage)))) {
				// move each page that is not about to be covered by
				// another page
				gallery.pages[i].scrollPage(newOffset, 0, targetPage);
			}
		}
	}

	@Override
	public boolean getTransformation(long currentTime,
			Transformation outTransformation) {
		// The int cast in applyTransformation truncates, so at the end every page is placed
		// exactly on targetOffset.
		if (!super.getTransformation(currentTime, outTransformation)) {
			// normalize all pages
			gallery.pages[0].scrollPage(targetOffset, 0, targetPage);
			gallery.pages[1].scrollPage(targetOffset, 0, targetPage);
			gallery.pages[2].scrollPage(targetOffset, 0, targetPage);
			running = false;
			return false;
		} else {
			// Returning false ends the animation as soon as a touch or drag begins.
			return (!gallery.touchActive && !gallery.scrolling); // animating
		}
	}
}
