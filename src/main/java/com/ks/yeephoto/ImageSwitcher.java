/*
 * Full-screen viewer over a list of image paths, taken from the pathes and index extras, or from
 * the data URI of an ACTION_VIEW intent as a single file. A FlingGallery fed by SwitcherAdapter
 * pages through the images. showZoomView swaps the gallery for an ImageZoomView that shows the
 * current image decoded at three times the screen size. ZoomState is shared by that view and by
 * the ZoomTouchListener that changes it, and movedClick switches the listener between zoom and
 * pan. currentBitmap is recycled before each replacement and when the activity is destroyed.
 */
package com.ks.yeephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.ks.yeephoto.zoom.ImageZoomView;
import com.ks.yeephoto.zoom.TouchMode;
import com.ks.yeephoto.zoom.ZoomState;
import com.ks.yeephoto.zoom.ZoomTouchListener;

import java.util.ArrayList;

public class ImageSwitcher extends Activity  {

	private int currentIndex;

	ArrayList paths ;
	private ProgressBar progressBar;

	private FlingGallery flingGallery;
	private Bitmap currentBitmap;

	private ImageZoomView zoomView;
	private ZoomState zoomState;
	private ZoomTouchListener touchController;

	private int[] animations;

	private ImageView focusView;
	
	private boolean panMode;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Fits image pos inside scale times the screen, keeping its aspect ratio. A power-of-two
	 * sample first keeps the decode within twice that box, then a matrix scales it to the exact
	 * fit. On a 1920 by 1080 screen with scale 3, a 16000 by 12000 file samples by 2 to 8000 by
	 * 6000. Its 1.33 ratio is below the screen's 1.78, so the result is 4320 by 3240.
	 */
	private Bitmap loadScaledBitmap(int pos, int scale) {
		
		if (pos < 0 || pos >= paths.size())
			return null;
		String path = (String) paths.get(pos);

		BitmapFactory.Options bitopt = new BitmapFactory.Options();
		bitopt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bitopt);
		int w = bitopt.outWidth;
		int h = bitopt.outHeight;
		int size = 1;
		while ((w / size > screenWidth * 2 * scale)
				|| (h / size > screenHeight * 2 * scale)) {
			size *= 2;
		}
		bitopt = new BitmapFactory.Options();
		bitopt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitopt.inSampleSize = size;
		Bitmap bitmap = BitmapFactory.decodeFile(path, bitopt);
		if (bitmap != null) {
			int oh = bitmap.getHeight();
			int ow = bitmap.getWidth();
			float raw = (float) ow / (float) oh;
			float screen = (float) screenWidth / (float) screenHeight;
			int rw = (raw >= screen) ? screenWidth * scale
					: (int) ((float) screenHeight * scale * raw);
			int rh = (raw >= screen) ? (int) ((float) screenWidth * scale / raw)
					: screenHeight * scale;
			float scaleWidth = (float) rw / (float) ow;
			float scaleHeight = (float) rh / (float) oh;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, ow, oh,
					matrix, true);
			return scaledBitmap;
		}
		return null;
	
	}

	private boolean isViewAction() {
	
		return Intent.ACTION_VIEW.equals(getIntent().getAction());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		if (!isViewAction()) {			
			paths = intent.getStringArrayListExtra("pathes");
			currentIndex = intent.getIntExtra("index",0);
		} else {
			paths = new ArrayList();
			String path = intent.getData().getPath();			
			paths.add(path);
			currentIndex = 0;
		}

		setContentView(R.layout.myhorizontalview);
		progressBar = (ProgressBar) findViewById(R.id.progress_circular);
		focusView=(ImageView) findViewById(R.id.removed);

	
		flingGallery = (FlingGallery) findViewById(R.id.horizontalview);
		
		zoomView = (ImageZoomView) findViewById(R.id.zoomview);
		zoomState = new ZoomState();
		touchController = new ZoomTouchListener();
		touchController.setGestureDetector(new GestureDetector(this,
				new SwitcherGestureListener(this)));	
		touchController.setZoomState(zoomState);
		touchController.setMode(TouchMode.ZOOM);
		zoomView.setZoomState(zoomState);
		zoomView.setOnTouchListener(touchController);
		
		// The four slide animations each appear twice, so pickRandomAnimation, which draws every
		// index with equal chance, picks them twice as often.
		animations = new int[] { R.anim.myanimation_simple,
				R.anim.my_alpha_action, R.anim.slide_left_in,
				R.anim.slide_top_in, R.anim.slide_right_in,
				R.anim.slide_bottom_in, R.anim.slide_left_in,
				R.anim.slide_top_in, R.anim.slide_right_in,
				R.anim.slide_bottom_in, R.anim.my_scale_action,
				R.anim.my_translate_action, R.anim.my_rotate_action,
				R.anim.alpha_scale, R.anim.alpha_translate,
				R.anim.alpha_rotate, R.anim.scale_translate,
				R.anim.scale_rotate, R.anim.translate_rotate,
				R.anim.alpha_scale_translate, R.anim.alpha_scale_rotate,
				R.anim.alpha_translate_rotate, R.anim.scale_translate_rotate,
				R.anim.alpha_scale_translate_rotate, R.anim.myown_design };

		// The pages pick their animations as they load, so the list is set first.
		flingGallery.setAdapter(new SwitcherAdapter(this,
				getApplicationContext(), android.R.layout.simple_list_item_1,paths), currentIndex);
	
	}

	@Override
	protected void onDestroy() {
		if (currentBitmap != null)
			currentBitmap.recycle();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
	
		// The centre key cycles CENTER, FIT_XY, CENTER_CROP and FIT_CENTER, sends any other scale
		// type to FIT_XY, and is consumed. Every other key goes to the gallery and then to default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			
			//切换背景放大
			ImagePageView page=(ImagePageView) flingGallery.getCurrentView().getView();
			if (page.imageView.getScaleType() == ScaleType.CENTER) {
				page.imageView.setScaleType(ScaleType.FIT_XY);

			} else if (page.imageView.getScaleType() == ScaleType.FIT_XY) {
				page.imageView.setScaleType(ScaleType.CENTER_CROP);

			} else if (page.imageView.getScaleType() == ScaleType.CENTER_CROP) {
				page.imageView.setScaleType(ScaleType.FIT_CENTER);

			} else if (page.imageView.getScaleType() == ScaleType.FIT_CENTER) {
				page.imageView.setScaleType(ScaleType.CENTER);

			} else {
				
				page.imageView.setScaleType(ScaleType.FIT_XY);
			}
			b=true;
		}else{
			flingGallery.onKeyDown(keyCode, event);
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}



	public int pickRandomAnimation() {
		// Math.random is below 1, so the index stays between 0 and length minus 1.
		double rand = Math.random() * animations.length;
		return animations[(int) rand];
	}

	

	public void setLoading(int visibility) {
		progressBar.setVisibility(visibility);
		// Touch works only when the bar is GONE, so swipes are ignored while loading; INVISIBLE
		// also blocks them.
		flingGallery.setCanTouch(View.GONE == visibility);
	}




	public void onSwitchStart() {
	}
	public void showZoomView(){
		showCurrentImage();
		flingGallery.setVisibility(View.GONE);		
		panMode=false;
		zoomView.setVisibility(View.VISIBLE);		
	}

	private void showCurrentImage() {
		int pos = flingGallery.getCurrentPosition();
		// Recycling first means only one zoom bitmap is held. The centred pan and zoom 3 match the
		// scale 3 decode, and notifyObservers makes the view redraw.
		if (currentBitmap != null)
			currentBitmap.recycle();
		currentBitmap = loadScaledBitmap(pos, 3);
		zoomView.setImage(currentBitmap);
		touchController.setMode(TouchMode.ZOOM);
		zoomState.setPanX(0.5f);
		zoomState.setPanY(0.5f);
		zoomState.setZoom(3f);
		zoomState.notifyObservers();
	}
	public void startRandomAnimation(View view) {

		if (AppSettings.loopEnabled && pickRandomAnimation() != 0) {
			view.startAnimation(AnimationUtils.loadAnimation(this,
					pickRandomAnimation()));
		}
	}

	public void movedClick(View view) {
		// Each call flips between pan and zoom, and focusView shows the focused background while
		// pan is active.
		panMode=!panMode;
		if(panMode){
			touchController.setMode(TouchMode.PAN);
			focusView.setBackgroundResource(R.drawable.item_bg_focused);
		}else{
			touchController.setMode(TouchMode.ZOOM);
			focusView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}			
	}


}
