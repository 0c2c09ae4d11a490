/*
 * Builds a photo album list by walking folders on a background ScanThread, either on local storage
 * with scanLocalFolder or on an SMB share through jcifs with scanRemoteFolder. Each folder that
 * directly holds files with an extension from AppSettings.getImageExtensions becomes one
 * AlbumInfo. The first image of that album is decoded into a sampled thumbnail of about 150 by 150
 * and posted to the handler as a message with what 0. The same screen starts, binds, unbinds and
 * stops AudioService for background music, from a toggle button or from media keys.
 */
package com.ks.yeephoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

public class Gallery extends Activity implements View.OnClickListener {
	/**
	 * A non-null value is what PlayBackSound and onDestroy take as a live binding that must be
	 * unbound.
	 */
	AudioService audioService;
	static String logTag = "gallery";
	private ToggleButton playToggle = null;
	private Intent serviceIntent;
	private ServiceConnection serviceConnection = new AudioServiceConnection(
			this);
	LinearLayout dataLayout;
	ScanThread scanThread = null;
	Handler handler = new ThumbnailHandler(this);
	private ScanReceiver receiver;
	LayoutInflater layoutInflater;
	public static Activity currentActivity;




	/**
	 * Rounds the ratio from computeSampleRatio into the inSampleSize: ratios up to 8 go up to a
	 * power of two, larger ones up to a multiple of 8. Callers pass the shorter side and the pixel
	 * count, which computeSampleRatio reads as minSideLength and maxNumOfPixels. For example, a
	 * 1000 by 800 image with 150 and 22500 gives a ratio of 6, returned as 8.
	 */
	public static int calculateSampleSize(Options options, int reqWidth,
			int reqHeight) {
		int scale = computeSampleRatio(options, reqWidth, reqHeight);
		if (scale <= 8) {
			int highestOne = 1;
			while (highestOne < scale) {
				highestOne <<= 1;
			}
			return highestOne;
		} else {
			return (scale + 7) / 8 * 8;
		}
	}

	// -1 means "no limit" for either bound
	private static int computeSampleRatio(Options options, int minSideLength,
			int maxNumOfPixels) {
		// lowerBound is the smallest ratio that brings the pixel count under the limit, and
		// upperBound is the largest that keeps both sides at least minSideLength. For 4000 by 3000
		// with 150 and 22500 they are 24 and min(26, 20) = 20, so the pixel bound wins and 24 is
		// returned.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Two passes: a bounds-only decode fills outWidth and outHeight, then the real decode uses the
	 * computed sample size. A missing file or running out of memory gives null. A non-positive
	 * width or height leaves the options null, so the file is decoded at full size.
	 */
	public static Bitmap decodeSampledFile(File f, int reqWidth, int reqHeight) {
		if (f == null || !f.exists())
			return null;
		Options opt = null;
		if (reqWidth > 0 && reqHeight > 0) {
			opt = new Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), opt);

			opt.inSampleSize = calculateSampleSize(opt,
					Math.min(reqWidth, reqHeight), reqWidth * reqHeight);

			opt.inJustDecodeBounds = false;
			opt.inInputShareable = true;
			opt.inPurgeable = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(f.getPath(), opt);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		return bitmap;



	}
	/**
	 * fileName is an SMB URL such as scanRemoteFolder passes from SmbFile.getPath. It is sampled
	 * the same way as decodeSampledFile. Connection or read failures and running out of memory are
	 * logged and give null.
	 */
	public static Bitmap decodeSampledRemoteFile(String fileName, int reqWidth,
			int reqHeight) {

		Bitmap bitmap = null;

		SmbFile f;
		try {
			f = new SmbFile(fileName);
			f.connect();
			if (f == null) {
				System.out.println("共享文件不存在");
			} else {
				BufferedInputStream stream = new BufferedInputStream(
						new SmbFileInputStream(f));

				Options opt = null;
				if (reqWidth > 0 && reqHeight > 0) {
					opt = new Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(stream, null, opt);

					opt.inSampleSize = calculateSampleSize(opt,
							Math.min(reqWidth, reqHeight), reqWidth
									* reqHeight);

					opt.inJustDecodeBounds = false;
					opt.inInputShareable = true;
					opt.inPurgeable = true;
				}

				// A second stream is opened for the real decode because the bounds pass has
				// already read from the first one. Each stream is closed after its pass.
				stream.close();
				stream = new BufferedInputStream(new SmbFileInputStream(f));
				bitmap = BitmapFactory.decodeStream(stream, null, opt);
				stream.close();

			}
		} catch (IOException e1) {
			Log.e(logTag, e1.getMessage());
			e1.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Log.e(logTag, ex.getMessage());
		}
		return bitmap;

	}

	void clearLayout(LinearLayout dataLayout2) {
		dataLayout2.removeAllViews();

	}



	//父类方法重写
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created and registered once, on the first resume, and stays registered
		// until onDestroy, so a rescan sent from the settings screen still arrives.
		IntentFilter filter = new IntentFilter(
				"com.ks.yeephoto.Gallery.ACT_SCANFILES");
		filter.addAction("com.ks.yeephoto.MSG_SCANFILES_ONE_OK");
		if (receiver == null) {
			receiver = new ScanReceiver(this);
			registerReceiver(receiver, filter);
		}

	}

	/**
	 * Releases the binding, the music service and the receiver, then opens the home screen and
	 * ends the process with System.exit.
	 */
	@Override
	protected void onDestroy() {
		if (audioService != null) {
			unbindService(serviceConnection);
		}
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		if (receiver != null) {
			unregisterReceiver(this.receiver);
		}
		super.onDestroy();

		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		System.exit(0);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and only opens a confirmation dialog, whose OK listener is
		// FinishClickListener. The media keys and Enter first change the toggle, then
		// PlayBackSound reads its new state: stop always unchecks, while play/pause and Enter
		// invert it.
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.app_name)
					.setMessage(R.string.exit_tips)
					.setNegativeButton(R.string.cancel, new NoOpClickListener(this))
					.setPositiveButton(R.string.ok, new FinishClickListener(this))
					.show();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			playToggle.setChecked(false);
			PlayBackSound(null);
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			playToggle.setChecked(!playToggle.isChecked());
			PlayBackSound(null);
			break;
		case KeyEvent.KEYCODE_ENTER:
			playToggle.setChecked(!playToggle.isChecked());
			PlayBackSound(null);
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;

	}



	//实现OnClickListener接口
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnPlaySound:
			PlayBackSound(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on the toggle's checked state; the view is not read, so key handlers pass null.
	 * Turning music on both starts and binds the service, so it keeps running after an unbind
	 * until stopService is called with the serviceIntent saved here.
	 */
	public void PlayBackSound(View view) {
		if (playToggle.isChecked()) {
			AppSettings.musicEnabled = true;
			serviceIntent = new Intent();
			serviceIntent.setClass(this, AudioService.class);
			startService(serviceIntent);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			this.showToast("开启背景音乐");

		} else {
			AppSettings.musicEnabled = false;

			// Android calls onServiceDisconnected only when the service dies, so the reference
			// is dropped here and a second stop unbinds nothing.
			if (audioService != null) {
				unbindService(serviceConnection);
				audioService = null;
			}

			if (serviceIntent != null)
				stopService(serviceIntent);

			this.showToast("停止背景音乐");
		}
	}
	protected void showToast(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}



	//扫瞄目录
	final void scanLocalFolder(ScanThread t, String fileFolder) {
		// Depth-first: each subfolder is scanned as it is met, and this folder posts its own album
		// only after its loop ends, so nested albums reach the handler before their parent.
		// running is checked here and before each entry, so a stop ends the walk quickly.
		if (!t.running) {
			return;
		}
		// listFiles gives null for a path that is not a readable folder, which leaves the album
		// empty, so no message is sent.
		File[] localFiles = new File(fileFolder).listFiles();
		AlbumInfo album = new AlbumInfo();
		album.path= fileFolder;
		if (localFiles != null)
			for (int i = 0; i < localFiles.length; i++) {
				if (!t.running) {
					return;
				}
				File f = localFiles[i];
				if (f.isDirectory()) {
					scanLocalFolder(t, f.getPath());

				} else {
					String fileName = f.getName();
					// The extension is the text after the last dot, upper-cased: photo.jpg gives
					// JPG and a.tar.gz gives GZ. Names without a dot are skipped.
					if (fileName.indexOf(".") > -1) {
						String ex = fileName.substring(
								fileName.lastIndexOf(".") + 1,
								fileName.length()).toUpperCase();
						if (AppSettings.getImageExtensions().contains(ex)) {

							album.imagePaths.add(f.getPath());
						}
					}
				}
			}
		if(!album.imagePaths.isEmpty()){
			album.imageCount=album.imagePaths.size();
			
			String thumbpath = (String) album.imagePaths.get(0);
			
			Bitmap bmp = Gallery.decodeSampledFile(new File(thumbpath), 150, 150);

			album.thumbnail = new BitmapDrawable(bmp);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = album;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Mirrors scanLocalFolder. An SmbException on one entry is logged and skipped, while an IOException
	 * abandons this folder. An album is posted only if its thumbnail decoded.
	 */
	final void scanRemoteFolder(ScanThread t, String fileFolder) {
		SmbFile[] localFiles;
		SmbFile file;
		try {

			
			if (!t.running) {
				return;
			}
			file = new SmbFile(fileFolder);
			System.out.println(fileFolder);

			file.connect();
			localFiles = file.listFiles();
			AlbumInfo album = new AlbumInfo();
			album.path= fileFolder;
			if (localFiles != null)
				for (int i = 0; i < localFiles.length; i++) {
					if (!t.running) {
						return;
					}
					SmbFile f = localFiles[i];
					// The recursive call catches its own IOException, and SmbException here covers
					// single entries, so a failing subfolder does not stop this folder's remaining
					// entries.
					try {
						if (f.isDirectory()) {
							scanRemoteFolder(t, f.getPath());

						} else {
							String fileName = f.getName();
							if (fileName.indexOf(".") > -1) {
								String ex = fileName.substring(
										fileName.lastIndexOf(".") + 1,
										fileName.length()).toUpperCase();
								if (AppSettings.getImageExtensions()
										.contains(ex)) {
									album.imagePaths.add(f.getPath());
								}
							}
						}
					} catch (SmbException e) {
						Log.e(logTag,e.getMessage());
						
						e.printStackTrace();
					}
				}
			
				
				if(!album.imagePaths.isEmpty()){
					
					album.imageCount=album.imagePaths.size();
					
					String thumbpath = (String) album.imagePaths.get(0);
					Bitmap bmp = Gallery.decodeSampledRemoteFile(thumbpath, 150, 150);
					if(bmp !=null)
					{
						album.thumbnail = new BitmapDrawable(bmp);	
						Message msg = new Message();
						msg.what = 0;
						msg.obj = album;
						handler.sendMessage(msg);
					}
				}
				
			
		} catch (IOException e2) {
			Log.e(logTag,e2.getMessage());
			e2.printStackTrace();
		}
	}



	//onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity=this;
		setContentView(R.layout.main);
		dataLayout = (LinearLayout) findViewById(R.id.data);
		layoutInflater = LayoutInflater.from(this);
		playToggle = (ToggleButton) findViewById(R.id.BtnPlaySound);
		playToggle.setOnClickListener(this);
		// Preferences are copied into AppSettings before ScanThread starts, with 4, /sdcard/ and
		// the external storage root as the defaults passed.
		AppSettings.intervalSeconds = MyPreferenceActivity.getIntPref(this,
				"edtpf_timerDelay", 4);
		AppSettings.musicPath = MyPreferenceActivity.getStringPref(this,
				"edtpf_musicPath", "/sdcard/");
		AppSettings.defaultPath = MyPreferenceActivity.getStringPref(this,
				"listpf_devpath", Environment.getExternalStorageDirectory()
						.getPath());
		scanThread = new ScanThread(this,this);
		scanThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gallery, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit finishes and ends the process at once. Settings opens MyPreferenceActivity. In
		// every case the default handler's result is returned.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(Gallery.this, MyPreferenceActivity.class);
			startActivity(i);
			break;

		case R.id.menu_exit:
			finish();
			System.exit(0);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
