package com.ks.yeephoto;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Applies view changes from PageLoader on the handler's thread: 0 removes msg.obj, 1 adds
 * page.view, 2 hides the indicator.
 */
class PageHandler extends Handler {
	
	final GalleryPage page;
	
	PageHandler(GalleryPage page){
		this.page = page;
	}

	public void handleMessage(Message msg) {

		switch (msg.what) {

		// remove old view from the frame
		case 0: {
			View v = (View) msg.obj;
			page.container.removeView(v);
			break;
		}

		// add new view to the frame
		case 1: {
			// page.view is read when the message is handled, not when it was posted.
			page.container.addView(page.view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			break;
		}

		// all done - hide the loader indicator
		case 2:
			page.gallery.loadingIndicator.setLoading(View.GONE);
			break;
		}
	}
}
