package com.ks.yeephoto;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * One of three slots. Its container sits in parentLayout and is scrolled relative to the current
 * page to show this page's view.
 */
public class GalleryPage {
	
	View view;
	private int pageIndex;
	private FrameLayout parentLayout;
	LinearLayout container;
	FrameLayout frame; 
	Handler handler;
	final FlingGallery gallery;

	public GalleryPage(FlingGallery gallery,int _pageIndex, FrameLayout _parentLayout) {
		this.gallery=gallery;
		frame = null;
		container = null;
		view = null;
		// The handler binds to the Looper of the constructing thread. PageLoader relies on it to
		// change views, so pages must be built on the UI thread.
		handler = new PageHandler(this);
		// save the page index
		pageIndex = _pageIndex;
		parentLayout = _parentLayout;

		// placeholder shown for positions outside the adapter range
		frame = new FrameLayout(gallery.context);

		// frame is never attached here. PageLoader uses it as page.view for positions outside the
		// adapter range.
		frame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// container holding the page's current view
		container = new LinearLayout(gallery.context);

		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Only the container is attached. Page views are added to it later by PageHandler.
		parentLayout.addView(container);

	}

	/**
	 * Returns child View associated with this page
	 * 
	 * @return View associated with this page
	 */
	public View getView() {
		return view;
	}

	/**
	 * Load new page
	 * 
	 * @param newPageIndex
	 *            destination page index
	 */
	@SuppressWarnings("deprecation")
	public void loadPage(int newPageIndex) {
		// Returns at once. The view swap runs later, so view may still be the old one after this
		// call.
		gallery.loadingIndicator.setLoading(View.VISIBLE);
		// start the loader thread
		PageLoader loader = new PageLoader(this, newPageIndex);
		loader.start();
	}

	/**
	 * Scroll page horizontally by specific amount in pixels
	 * 
	 * @param xOffset
	 *            number of pixels to scroll by on X axis
	 * @param yOffset
	 *            number of pixels to scroll by on Y axis
	 * @param currentPage
	 *            currently visible page
	 */
	public void scrollPage(int xOffset, int yOffset, int currentPage) {
		// Adds this slot's own offset to xOffset, so all three pages can receive the same xOffset
		// and stay side by side.
		container.scrollTo(gallery.computePageOffset(pageIndex, currentPage) + xOffset, yOffset);
	}

	/**
	 * Get scroll position
	 * 
	 * @return nr. of pixels container is scrolled in horizontal plane
	 */
	public int getScrollOffset() {
		return container.getScrollX();
	}

	/**
	 * Give focus to the container associated with this page
	 */
	public void focusPage() {
		container.requestFocus();
	}
}
