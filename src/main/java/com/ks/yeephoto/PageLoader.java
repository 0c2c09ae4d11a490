package com.ks.yeephoto;

import android.os.Message;

/**
 * The handler queue keeps messages in order 0, 1, 2, so the old view is removed before the new one
 * is added.
 */
class PageLoader extends Thread{
	 
	final GalleryPage page;
	private final int index;
	
	PageLoader(GalleryPage page, int index){
		this.page = page;
		this.index=index;
	}

	public void run() {
		// first, remove old page's view from the container
		if (page.view != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = page.view;
			page.handler.sendMessage(msg); 
		}
		// replace current page view with new one
		if (page.gallery.adapter != null) {

			// this can involve heavy loading (i.e. it can block current
			// thread), so we're executing it in a separate thread
			if (index >= page.gallery.getFirstPosition() && index <= page.gallery.getLastPosition()) {
				// The old view is passed to getView for reuse. Its removal is already queued ahead
				// of the add.
				page.view = page.gallery.adapter.getView(index, page.view,
						page.container);
			} else {
				// Out-of-range positions show the empty placeholder frame.
				page.view = page.frame;
			}
		}

		// add new page view to the container
		if (page.view != null) {
			Message msg = new Message();
			msg.what = 1;
			page.handler.sendMessage(msg);
		}

		// all done, notify the caller
		Message msg = new Message();
		msg.what = 2;
		page.handler.sendMessage(msg);
	}
}
