/*
 * Shows the adapter's pictures one at a time in three rotating GalleryPage slots, moved by touch
 * gestures, D-pad keys and a timed slideshow. currentPage indexes the slot on screen and
 * currentPosition the adapter item in it. loadPages fills all three slots around a position, while
 * move only rotates currentPage, reloads the one slot that is now farthest ahead, and snaps the
 * pages with FlingAnimation. onTouchEvent feeds the gesture detector first, then settles any drag
 * that the detector's listener left unmoved. setAdapter must run before any move, since
 * getLastPosition reads the adapter.
 */
package com.ks.yeephoto;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Three GalleryPage slots side by side: the one on screen, the one before it and the one after it.
 * Moving one picture reloads only the slot that falls off, then FlingAnimation slides the pages
 * into place.
 */
public class FlingGallery extends FrameLayout {

	final Context context;
	final GalleryPage[] pages = new GalleryPage[3];
	int currentPage = 0;
	int currentPosition = 0;
	Adapter adapter;
	int pageWidth = 0;
	int animDuration = 250;
	Interpolator interpolator = new DecelerateInterpolator();
	boolean touchActive = false;
	boolean scrolling = false;
	int tapState = 0;
	long scrollStartTime;
	int scrollStartOffset;
	final Handler handler = new Handler();
	final AutoPlayTask autoPlayTask = new AutoPlayTask(this);
	/**
	 * Read once per instance, so a later change to AppSettings.loopEnabled applies only to
	 * galleries created after it.
	 */
	boolean looping = AppSettings.loopEnabled;
	final ImageSwitcher loadingIndicator;

	private final FlingAnimation animation = new FlingAnimation(this);
	private final GestureDetector gestureDetector;
	private boolean canTouch = true;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context is cast here, so it must be the ImageSwitcher activity; inflating the
		// gallery anywhere else fails at construction.
		loadingIndicator = (ImageSwitcher) context;
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new GalleryPage(this, i, this);
		}
		gestureDetector = new GestureDetector(context, new GalleryGestureListener(this));
	}

	int previousIndex(int page) {
		// Adding 2 instead of subtracting 1 keeps the result in 0..2: slot 0 gives 2 and slot 2
		// gives 1.
		return (page + 2) % 3;
	}

	int nextIndex(int page) {
		return (page + 1) % 3;
	}

	/**
	 * The previous slot sits a page to the left of the current one and the next slot a page to
	 * the right.
	 */
	int computePageOffset(int page, int currentSlot) {
		// With currentSlot 1 and pageWidth 480, slot 0 gets 480, slot 2 gets -480 and slot 1 gets
		// 0.
		if (page == previousIndex(currentSlot)) {
			return pageWidth;
		}
		if (page == nextIndex(currentSlot)) {
			return -pageWidth;
		}
		return 0;
	}

	int getFirstPosition() {
		return 0;
	}

	int getLastPosition() {
		return adapter.getCount() - 1;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public GalleryPage getCurrentView() {
		return pages[currentPage];
	}

	public void setAdapter(Adapter adapter, int position) {
		this.adapter = adapter;
		loadPages(position);
	}

	private void loadPages(int position) {
		currentPosition = position;
		// At the ends of the list the neighbour positions can be -1 or one past the last item, and
		// loadPage receives them as they are.
		pages[previousIndex(currentPage)].loadPage(position - 1);
		pages[currentPage].loadPage(position);
		pages[nextIndex(currentPage)].loadPage(position + 1);
	}

	public void showNext() {
		move(1);
	}

	public void showPrevious() {
		move(-1);
	}

	private void move(int step) {
		int position = currentPosition + step;
		// Past either end, the pages reload around the first or last item when looping and
		// otherwise stay put. In both cases the snap below still runs, so a dragged page returns.
		if (position < getFirstPosition() || position > getLastPosition()) {
			if (looping) {
				loadPages(step > 0 ? getFirstPosition() : getLastPosition());
			}
		} else {
			currentPosition = position;
			// For example, with currentPage 0 and step 1, slot 1 becomes current and slot 2 (the
			// old previous slot) is reloaded with position + 1. The other two slots keep their
			// loaded pictures.
			currentPage = step > 0 ? nextIndex(currentPage) : previousIndex(currentPage);
			pages[step > 0 ? nextIndex(currentPage) : previousIndex(currentPage)]
					.loadPage(position + step);
		}
		animation.snapToPage(currentPage);
		startAnimation(animation);
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public void showMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the slideshow, or stops it when it is playing.
	 */
	public void showOptions() {
		AppSettings.isPlaying = !AppSettings.isPlaying;
		if (AppSettings.isPlaying) {
			// The first slide comes a full interval after the start; the interval is in seconds,
			// so 3 becomes 3000 ms.
			handler.postDelayed(autoPlayTask, AppSettings.intervalSeconds * 1000);
		} else {
			handler.removeCallbacks(autoPlayTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A picture screen that goes away takes its slideshow with it.
		AppSettings.isPlaying = false;
		handler.removeCallbacks(autoPlayTask);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While touch is turned off, touches are consumed without effect.
		if (!canTouch) {
			return true;
		}
		// This is captured before the detector runs. A fling that moves the gallery inside the
		// listener then shows up as a changed position and is not settled a second time here.
		int position = currentPosition;
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A fling has already moved; a drag moves past half a page, else snaps back.
			if (scrolling && position == currentPosition) {
				int offset = pages[currentPage].getScrollOffset();
				// With pageWidth 480, an offset of 300 passes 240 and shows the next picture,
				// while 100 snaps back to the current page.
				if (offset > pageWidth / 2) {
					showNext();
				} else if (offset < -pageWidth / 2) {
					showPrevious();
				} else {
					animation.snapToPage(currentPage);
					startAnimation(animation);
				}
			}
			touchActive = false;
			scrolling = false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			showPrevious();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			showNext();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// This is recorded on every layout, because the half-page threshold and the page offsets
		// depend on it.
		pageWidth = right - left;
		if (changed) {
			for (GalleryPage page : pages) {
				// After a size change, every slot is placed again at zero scroll relative to the
				// current slot.
				page.scrollPage(0, 0, currentPage);
			}
		}
	}
}
