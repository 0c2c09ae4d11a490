/*
 * Shows the image paths from the data extra in a horizontal scroller. Loading, UI messages and
 * clicks are handled by ImageLoaderThread, GridMessageHandler and GridItemClickListener, which the
 * constructor builds around this instance. onCreate reads the screen size and the list. onResume
 * then sets square item sizes before it wakes or starts the loader, and the volatile destroyed and
 * paused flags are shared with that thread.
 */
package com.ks.yeephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GridImageView extends Activity {
	ArrayList dataList;
	Thread loaderThread;
	int screenHeight;
	private int screenWidth;
	boolean loaded;
	volatile boolean destroyed;
	volatile boolean paused;
	int itemCount = 1;
	int columnId;
	private HorizontalScrollView scrollView;
	int selectedIndex = -1;
	Handler uiHandler;
	int pageStep = 1;
	int itemWidth = 200;
	int itemHeight = 200;
	private int picSize=3;
	private boolean firstResume=true;
	LayoutInflater inflater;
	LinearLayout navLayout;
	public GridImageView() {
		super();
		this.loaderThread = new ImageLoaderThread(this);
		this.uiHandler = new GridMessageHandler(this);
		this.clickListener = new GridItemClickListener(this);
	}

	View.OnClickListener clickListener;

	//覆写父类方法
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		picSize = MyPreferenceActivity.getIntPref(this, "edtpf_picsize",3);
		// Items are square with side screenHeight / picSize, so a 1080-pixel-tall screen with the
		// default 3 gives 360; screenHeight comes from onCreate, which runs first.
		this.itemWidth = screenHeight/picSize;
		this.itemHeight = this.itemWidth;
		if (loaderThread.isAlive()) {
			synchronized (loaderThread) {
				loaderThread.notify();
			}
		} else {
			// A Thread can be started only once, so the loader is started on the first resume and
			// later resumes only notify it while it is alive; once it ends it stays ended.
			if(firstResume){
				firstResume=false;
				loaderThread.start();
			}
			
		}
		super.onResume();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fast forward and rewind page right and left.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {

			this.scrollView.pageScroll(View.FOCUS_RIGHT);

		}
		if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {

			this.scrollView.pageScroll(View.FOCUS_LEFT);

		}

		return super.onKeyDown(keyCode, event);
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horizontalview);
		scrollView = (HorizontalScrollView) this
				.findViewById(R.id.horizontalview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		dataList = intent.getStringArrayListExtra("data");
		navLayout = (LinearLayout) findViewById(R.id.layout_webnav);
	}

}
