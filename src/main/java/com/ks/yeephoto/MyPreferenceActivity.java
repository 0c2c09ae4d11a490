/*
 * Settings screen built from R.xml.setting that copies each changed preference into AppSettings
 * fields and into its summary, with passwords shown as asterisks. The SMB URL is assembled from
 * share path, user, password and an anonymous checkbox: in onCreate into smbUrl, again when the
 * source list changes, and again in onDestroy. Choosing a storage source validates it, sets
 * AppSettings.defaultPath and broadcasts the scan action, and onDestroy writes the chosen path
 * back under listpf_devpath. Helpers copy images between local storage and the share, delete small
 * images, and show or hide a window overlay used as a loading indicator.
 */
package com.ks.yeephoto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class MyPreferenceActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The value is stored as a string, so the default is stringified and the result parsed. An
     * empty or non-numeric stored value also gives the default.
     */
    public static int getIntPref(Context context, String key,
                                 int defaultValue) {
        try {
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                    context).getString(key, defaultValue + ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getStringPref(Context context, String key,
                                       String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defaultValue);
    }

    /**
     * Set true as soon as an overlay is requested, and back to false on hide or when adding the
     * view fails.
     */
    protected boolean loadingShown;
    /**
     * Inflated on the first show and reused after that; hideLoading sets it to null, so the next
     * show inflates again.
     */
    protected View loadingView;
    /**
     * Base share URL ending in "/", so that uploadLocalDir can append uploadDirName. It is set in
     * onCreate and replaced only when a share source passes validation.
     */
    String smbUrl = null;

    Handler handler = new PreferenceHandler(this);

    void postToHandler(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);

    }

    /**
     * Static, so it is shared by all instances; onCreate must set it before onDestroy unregisters
     * the listener through it.
     */
    private static SharedPreferences prefs = null;
    private final String uploadDirName = "YeePhoto_upload/";
    private final String downloadDirName = "YeePhoto_download/";

    /**
     * Walks the tree depth-first and deletes image files whose size in whole kilobytes, by integer
     * division, is at most sizeKb. With sizeKb 1, a 1500-byte file counts as 1 KB and is deleted,
     * while a 2100-byte file counts as 2 KB and stays. The result of delete is not checked.
     */
    void deleteSmallFiles(String dirPath, int sizeKb) {
        File[] files = new File(dirPath).listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory())
                    deleteSmallFiles(file.getPath(), sizeKb);
                else {
                    long size = (file.length() / 1024);
                    if (size > sizeKb)
                        continue;
                    String name = file.getName();
                    if (name.indexOf(".") <= -1)
                        continue;
                    String ext = name.substring(1 + name.lastIndexOf("."), name
                            .length()).toUpperCase();
                    if (!(AppSettings.getImageExtensions().contains(ext)))
                        continue;
                    file.delete();
                }
            }

        }
    }

    private final String tagName = "MyPreferenceActivity";

    /**
     * Writes one asterisk per character, so the length stays visible; an empty string stays empty
     * and null stays null.
     */
    private static String maskText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    private static String maskUrlPassword(String url) {
        if (url == null || !url.startsWith("smb://")) {
            return url;
        }
        int at = url.lastIndexOf('@');
        int colon = url.indexOf(':', "smb://".length());
        if (at < 0 || colon < 0 || colon > at) {
            return url;
        }
        return url.substring(0, colon + 1) + maskText(url.substring(colon + 1, at)) + url.substring(at);
    }


    /**
     * Sends a broadcast with the given action and only a "msg" extra.
     */
    private void broadcastMessage(String msg, String action) {
        Intent localIntent = new Intent(action);
        localIntent.putExtra("msg", msg);
        sendBroadcast(localIntent);
    }

    /**
     * isShare selects the check: true connects to the SMB URL, false only tests that the
     * local path exists. Input with fewer than two non-blank characters fails. Every failure shows
     * a toast and returns false.
     */
    private boolean validatePath(String val, boolean isShare) {
        boolean flag = false;
        // Blank or one-character input never reaches the connection or file check; " a " trims to
        // one character and fails.
        if (val != null && val.trim().length() >= 2) {
            if (isShare) {
                try {
                    // Android refuses network I/O on the main thread, so the connect runs on its
                    // own thread; get() hands back any error there, which counts as unreachable.
                    FutureTask<Void> connect = new FutureTask<Void>(new Callable<Void>() {
                        public Void call() throws IOException {
                            new SmbFile(val).connect();
                            return null;
                        }
                    });
                    new Thread(connect).start();
                    // get() blocks the calling thread until the connect finishes or fails, so the
                    // result is known before the method returns.
                    connect.get();
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                    showToast("共享路径无法访问，请重新设置再选择！！");
                    return flag;
                }

            } else if (!(new File(val).exists())) {
                showToast("自定义路径无法访问，请重新设置再选择！！");
                return flag;
            }
            // The flag turns true only after the chosen check has passed; every early return
            // leaves it false.
            flag = true;
        } else if (isShare) {
            showToast("Windows没有设置共享路径，请先设置再选择");
        } else {
            showToast("没有设置自定义路径，请先设置再选择");
        }
        return flag;
    }

    final void broadcastScan(String val) {
        broadcastMessage(val, "com.ks.yeephoto.Gallery.ACT_SCANFILES");
    }

    /**
     * Recursively hands each local image to SmbShareUtil for the share folder smbUrl +
     * "YeePhoto_upload/", the same URL whatever the local subfolder. checkShare runs before each
     * copy, so it is called once per image. smbUrl must already end in "/" for the folder name to
     * form its own path segment.
     */
    final void uploadLocalDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory())
                    uploadLocalDir(file.getPath());
                else {
                    String name = file.getName();
                    if (name.indexOf(".") <= -1)
                        continue;
                    String ext = name.substring(1 + name.lastIndexOf("."), name
                            .length()).toUpperCase();
                    if (!(AppSettings.getImageExtensions().contains(ext)))
                        continue;
                    SmbShareUtil.checkShare(smbUrl + uploadDirName, true);
                    SmbShareUtil.copyToShare(smbUrl + uploadDirName,
                            file.getPath());
                }
            }
        }
    }

    /**
     * Walks the share recursively and copies each image into the single local folder
     * /sdcard/YeePhoto_download/, whatever its subfolder on the share. A failure on one entry is
     * logged and skipped; a failure to connect to or list a directory ends only that directory's
     * call.
     */
    final void downloadSmbDir(String dirUrl) {
        try {
            SmbFile dir = new SmbFile(dirUrl);
            dir.connect();
            SmbFile[] smbFiles = dir.listFiles();
            if (smbFiles != null) {
                for (int i = 0; i < smbFiles.length; i++) {
                    SmbFile smbFile = smbFiles[i];
                    try {
                        if (smbFile.isDirectory()) {
                            downloadSmbDir(smbFile.getPath());
                        } else {
                            String name = smbFile.getName();
                            if (name.indexOf(".") <= -1)
                                continue;
                            String ext = name.substring(1 + name.lastIndexOf("."),
                                    name.length()).toUpperCase();
                            if (!(AppSettings.getImageExtensions()
                                    .contains(ext)))
                                continue;
                            File downloadDir = new File(
                                    "/sdcard/YeePhoto_download/");
                            // mkdir creates only the last path element, so /sdcard must already
                            // exist.
                            if (!downloadDir.exists()) {
                                downloadDir.mkdir();
                            }
                            SmbShareUtil.copyFromShare(smbFile.getPath(),
                                    "/sdcard/YeePhoto_download/");

                        }
                    } catch (SmbException e) {
                        Log.e(tagName, e.getMessage());
                        e.printStackTrace();
                    }

                }

            }
        } catch (IOException e) {
            Log.e(tagName, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared first, so it is false even when removal fails. Any error, such as a view
     * that was never attached, is swallowed.
     */
    protected final void hideLoading() {
        this.loadingShown = false;
        try {
            if (this.loadingView != null) {
                WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                manager.removeView(this.loadingView);
                this.loadingView = null;
            }
        } catch (Throwable e) {
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected final void showLoading(boolean cancelable) {
        int layout = R.layout.waiting_layout;
        showOverlay(cancelable, layout);
    }

    /**
     * cancelable picks a window with the fullscreen and blur-behind flags that receives touches.
     * Otherwise the window is neither touchable nor focusable, so input passes to the screen
     * beneath. Both keep the screen on. Pair each call with hideLoading: the view is reused,
     * adding it while still attached throws, and the catch then sets loadingShown to false.
     */
    protected final void showOverlay(boolean cancelable,
                                     int layout) {
        this.loadingShown = true;
        try {
            WindowManager.LayoutParams params;
            if (cancelable) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND, PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            }
            WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            if (this.loadingView == null) {
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.loadingView = inflater.inflate(layout, null);
            }
            manager.addView(this.loadingView, params);
        } catch (Throwable e) {
            this.loadingShown = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        // The listener registered here fires for every key written to the default preferences
        // until onDestroy unregisters it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Only when storage roots are found does the source list get names and paths, the custom
        // path field get enabled, and those two summaries get set.
        List<StorageRoot> roots = AppSettings.findStorageRoots();
        if (roots.size() > 0) {
            ListPreference pref = ((ListPreference) findPreference("listpf_devpath"));
            pref.setEntries(AppSettings.buildNameArray(roots));
            pref.setEntryValues(AppSettings.buildPathArray(roots));

            EditTextPreference pref1 = (EditTextPreference) findPreference("edtpf_searchpath");
            pref1.setEnabled(true);
            pref1.setSummary(pref1.getText());
            // The stored source may be a share URL with a password, so its summary is masked.
            pref.setSummary(maskUrlPassword(pref.getValue()));

        }

        EditTextPreference picsize = (EditTextPreference) findPreference("edtpf_picsize");
        picsize.setSummary(picsize.getText());
        EditTextPreference editTextPreference4 = (EditTextPreference) findPreference("edtpf_timerDelay");
        editTextPreference4.setSummary(editTextPreference4.getText());
        EditTextPreference musicPath = (EditTextPreference) findPreference("edtpf_musicPath");
        musicPath.setSummary(musicPath.getText());

        EditTextPreference sambPath = (EditTextPreference) findPreference("edtSmbPath");
        sambPath.setSummary(sambPath.getText());

        EditTextPreference userNmPreference = (EditTextPreference) findPreference("edtSmbUser");
        userNmPreference.setSummary(userNmPreference.getText());

        EditTextPreference passPreference = (EditTextPreference) findPreference("edtSmbPass");
        passPreference.setSummary(maskText(passPreference.getText()));
        CheckBoxPreference anonymousPreference = (CheckBoxPreference) findPreference("cbxNm");

        // A trailing "/" is added so that later suffixes such as uploadDirName form a new path
        // segment.
        String shardPath = sambPath.getText();
        if (!shardPath.endsWith("/")) {
            shardPath = shardPath + "/";
        }

        if (anonymousPreference.isChecked() || userNmPreference.getText().length() < 1) {

            smbUrl = "smb://" + shardPath;
        } else {

            smbUrl = "smb://" + userNmPreference.getText() + ":" + passPreference.getText() + "@" + shardPath;
        }

        // Each confirm item gets its action only if its key exists in the loaded XML; the numeric
        // arguments go to the task constructors as written.
        ConfirmPreference confirmPreference = (ConfirmPreference) findPreference("clear_pics");
        if (confirmPreference != null) {
            confirmPreference.confirmAction = new SearchImageTask(this, this,
                    102400);
        }

        confirmPreference = (ConfirmPreference) findPreference("clear_thumb_pics");
        if (confirmPreference != null) {
            confirmPreference.confirmAction = new SearchImageTask(this, this,
                    200);

        }

        confirmPreference = (ConfirmPreference) findPreference("up_pics");
        if (confirmPreference != null) {
            confirmPreference.confirmAction = new PathScanTask(this,
                    this, 1);

        }
        confirmPreference = (ConfirmPreference) findPreference("down_pics");
        if (confirmPreference != null) {
            confirmPreference.confirmAction = new PathScanTask(this,
                    this, 0);

        }


    }

    @Override
    protected void onDestroy() {
        // Unregistering before the commits below keeps the write to listpf_devpath from
        // re-entering onSharedPreferenceChanged, which would validate again and broadcast another
        // scan.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        ListPreference pref1 = ((ListPreference) findPreference("listpf_devpath"));
        // The branch follows the displayed entry label of the current list value.
        if ("自定义路径".equals(pref1.getEntry())) {
            EditTextPreference localEditTextPreference = (EditTextPreference) findPreference("edtpf_searchpath");
            SharedPreferences.Editor localEditor = PreferenceManager
                    .getDefaultSharedPreferences(this).edit();
            // For a custom source, the list value is replaced by the text of the custom path
            // field.
            localEditor.putString("listpf_devpath", localEditTextPreference
                    .getText());
            localEditor.commit();

        } else if ("共享路径".equals(pref1.getEntry())) {

            EditTextPreference sambPath = (EditTextPreference) findPreference("edtSmbPath");
            EditTextPreference userNmPreference = (EditTextPreference) findPreference("edtSmbUser");
            EditTextPreference passPreference = (EditTextPreference) findPreference("edtSmbPass");
            CheckBoxPreference anonymousPreference = (CheckBoxPreference) findPreference("cbxNm");

            String shardPath = sambPath.getText();
            // A share path under six characters counts as not configured: a toast is shown and
            // nothing is saved.
            if (shardPath.length() < 6) {
                showToast("Window共享路径没有配置");
                super.onDestroy();
                return;
            }
            if (!shardPath.endsWith("/")) {
                shardPath = shardPath + "/";
            }

            if (anonymousPreference.isChecked() || userNmPreference.getText().length() < 1) {

                AppSettings.defaultPath = "smb://" + shardPath;
            } else {

                // The URL is rebuilt here rather than taken from smbUrl, so edits to path, user or
                // password made after the last source change are included.
                AppSettings.defaultPath = "smb://" + userNmPreference.getText() + ":" + passPreference.getText() + "@" + shardPath;
            }


            SharedPreferences.Editor localEditor = PreferenceManager
                    .getDefaultSharedPreferences(this).edit();
            // The full URL, password included, becomes the stored list value, which onCreate later
            // shows masked in the summary.
            localEditor.putString("listpf_devpath", AppSettings.defaultPath);
            localEditor.commit();

        }


        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        if (preference.getKey() != null) {
            if (preference.getKey().equals("change_channel")) {

            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Dispatches on the changed key, copies numeric and path values into AppSettings, and
     * refreshes that preference's summary; keys not listed are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreference, String key) {
        EditTextPreference editTextPreference;


        // One size drives both dimensions, so thumbnails are square. An empty or non-numeric
        // entry gives 200.
        if (key.equals("edtpf_picsize")) {
            editTextPreference = (EditTextPreference) findPreference("edtpf_picsize");
            AppSettings.thumbHeight = getIntPref(this, key, 200);
            AppSettings.thumbWidth = AppSettings.thumbHeight;
            editTextPreference.setSummary(editTextPreference.getText());

        } else if (key.equals("edtSmbPath")) {
            editTextPreference = (EditTextPreference) findPreference("edtSmbPath");
            editTextPreference.setSummary(editTextPreference.getText());

        } else if (key.equals("edtSmbUser")) {
            editTextPreference = (EditTextPreference) findPreference("edtSmbUser");
            editTextPreference.setSummary(editTextPreference.getText());

        } else if (key.equals("edtSmbPass")) {
            editTextPreference = (EditTextPreference) findPreference("edtSmbPass");
            // The password summary is masked the same way as in onCreate.
            editTextPreference.setSummary(maskText(editTextPreference.getText()));
        } else if (key.equals("edtpf_timerDelay")) {
            // The default of 5 applies when the key is absent, empty or not a number.
            AppSettings.intervalSeconds = getIntPref(this, key, 5);
            editTextPreference = (EditTextPreference) findPreference("edtpf_timerDelay");
            editTextPreference.setSummary(editTextPreference.getText());

        } else if (key.equals("edtpf_searchpath")) {
            // A missing key falls back to the external storage root.
            AppSettings.defaultPath = sharedPreference.getString(key,
                    Environment.getExternalStorageDirectory().getPath());
            editTextPreference = (EditTextPreference) findPreference("edtpf_searchpath");
            editTextPreference.setSummary(editTextPreference.getText());
        } else if (key.equals("edtpf_musicPath")) {
            AppSettings.musicPath = sharedPreference
                    .getString(key, Environment.getExternalStorageDirectory()
                            .getPath());
            editTextPreference = (EditTextPreference) findPreference("edtpf_musicPath");
            editTextPreference.setSummary(editTextPreference.getText());
        } else if (key.equals("listpf_devpath")) {
            // Changing the source list validates the new source before applying it. A failure
            // shows a toast and returns before AppSettings.defaultPath changes and before any scan
            // broadcast.
            ListPreference pref1 = ((ListPreference) findPreference("listpf_devpath"));
            if ("自定义路径".equals(pref1.getEntry())) {
                editTextPreference = (EditTextPreference) findPreference("edtpf_searchpath");
                editTextPreference.setEnabled(true);
                pref1.setSummary(editTextPreference.getText());

                if (!validatePath(editTextPreference.getText(), false)) {
                    return;
                }
                AppSettings.defaultPath = editTextPreference.getText();

            } else if ("共享路径".equals(pref1.getEntry())) {

                EditTextPreference sambPath = (EditTextPreference) findPreference("edtSmbPath");
                EditTextPreference userNmPreference = (EditTextPreference) findPreference("edtSmbUser");
                EditTextPreference passPreference = (EditTextPreference) findPreference("edtSmbPass");
                CheckBoxPreference anonymousPreference = (CheckBoxPreference) findPreference("cbxNm");

                String shardPath = sambPath.getText();

                if (!shardPath.endsWith("/")) {
                    shardPath = shardPath + "/";
                }

                String tmpPath = "";
                if (anonymousPreference.isChecked() || userNmPreference.getText().length() < 1) {

                    tmpPath = "smb://" + shardPath;
                } else {

                    tmpPath = "smb://" + userNmPreference.getText() + ":" + passPreference.getText() + "@" + shardPath;
                }

                // The summary is set before validation, so it shows the attempted URL, masked,
                // even when validation fails.
                pref1.setSummary(maskUrlPassword(tmpPath));

                if (!validatePath(tmpPath, true)) {
                    return;
                }
                // The scan root and the upload base move to the new share only after it has
                // answered a connect.
                AppSettings.defaultPath = tmpPath;
                smbUrl = tmpPath;
            } else {
                // Any other entry is one of the storage root paths listed in onCreate, applied
                // without validation.
                pref1.setSummary(pref1.getValue());
                AppSettings.defaultPath = pref1.getValue();
            }
            // Every accepted source change ends with one scan broadcast.
            broadcastScan("搜索图片");
        }

    }

}
