package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.Reference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceActivityTest {
    private static final String RESCAN = "com.ks.yeephoto.Gallery.ACT_SCANFILES";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MyPreferenceActivity> controller;
    private MyPreferenceActivity settings;

    @Before
    public void resetSource() {
        AppSettings.defaultPath = "/before/";
    }

    private void open() {
        controller = Robolectric.buildActivity(MyPreferenceActivity.class).setup();
        settings = controller.get();
    }

    private EditTextPreference text(String key) {
        return (EditTextPreference) settings.findPreference(key);
    }

    private ListPreference source() {
        return (ListPreference) settings.findPreference("listpf_devpath");
    }

    private int rescans() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += RESCAN.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void showsValuesAsSummariesAndEditsUpdateTheSettings() throws Exception {
        open();
        assertEquals("4", text("edtpf_timerDelay").getSummary());
        Host.pref("edtpf_timerDelay", "6");
        Host.pref("edtSmbPath", "127.0.0.1/SHARE");
        Host.pref("edtSmbUser", "bob");
        Host.pref("edtSmbPass", "secret");
        open();
        assertEquals("3", text("edtpf_picsize").getSummary());
        assertEquals("6", text("edtpf_timerDelay").getSummary());
        assertEquals("/sdcard/", text("edtpf_musicPath").getSummary());
        assertEquals("127.0.0.1/SHARE", text("edtSmbPath").getSummary());
        assertEquals("bob", text("edtSmbUser").getSummary());
        assertEquals("******", text("edtSmbPass").getSummary());

        text("edtpf_picsize").setText("4");
        text("edtpf_timerDelay").setText("2");
        text("edtpf_musicPath").setText("/music/");
        text("edtpf_searchpath").setText("/photos/");
        text("edtSmbPass").setText("pw");
        assertEquals(4, AppSettings.thumbWidth);
        assertEquals(4, AppSettings.thumbHeight);
        assertEquals(2, AppSettings.intervalSeconds);
        assertEquals("/music/", AppSettings.musicPath);
        assertEquals("/photos/", AppSettings.defaultPath);
        assertEquals("4", text("edtpf_picsize").getSummary());
        assertEquals("/music/", text("edtpf_musicPath").getSummary());
        assertEquals("**", text("edtSmbPass").getSummary());

        // An emptied number falls back to its default.
        text("edtpf_picsize").setText("");
        text("edtpf_timerDelay").setText("");
        assertEquals(200, AppSettings.thumbHeight);
        assertEquals(5, AppSettings.intervalSeconds);
    }

    @Test
    public void choosingAStorageRootOrAnExistingCustomPathRescans() throws Exception {
        open();
        source().setValueIndex(0);
        assertEquals(source().getValue(), AppSettings.defaultPath);
        assertEquals(1, rescans());

        text("edtpf_searchpath").setText(tmp.getRoot().getPath());
        source().setValueIndex(1);
        assertEquals(tmp.getRoot().getPath(), AppSettings.defaultPath);
        assertEquals(2, rescans());

        // Left and kept in memory, this screen takes no part in the next screen's choice.
        MyPreferenceActivity first = settings;
        controller.pause().stop().destroy();
        Host.pref("edtSmbPath", "127.0.0.1/SHARE");
        open();
        source().setValueIndex(2);
        assertEquals(Host.SHARE_URL, AppSettings.defaultPath);
        assertEquals(3, rescans());
        Reference.reachabilityFence(first);
    }

    private void assertRefused(int entry, String toast) {
        source().setValueIndex(entry);
        assertEquals("/before/", AppSettings.defaultPath);
        assertEquals(0, rescans());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingCustomPathToastsAndDoesNotRescan() throws Exception {
        Host.pref("edtpf_searchpath", "/no/such/folder");
        open();
        assertRefused(1, "自定义路径无法访问，请重新设置再选择！！");
    }

    @Test
    public void choosingTheShareConnectsAnonymouslyOrWithUserAndPassword() throws Exception {
        Host.pref("edtSmbPath", "127.0.0.1/SHARE");
        open();
        ((CheckBoxPreference) settings.findPreference("cbxNm")).setChecked(true);
        text("edtSmbUser").setText("yeephoto");
        source().setValueIndex(2);
        assertEquals(Host.SHARE_URL, AppSettings.defaultPath);
        assertEquals(Host.SHARE_URL, settings.smbUrl);
        assertEquals(1, rescans());

        source().setValueIndex(0);
        ((CheckBoxPreference) settings.findPreference("cbxNm")).setChecked(false);
        text("edtSmbPass").setText("yeephoto");
        source().setValueIndex(2);
        assertEquals("smb://yeephoto:yeephoto@127.0.0.1/SHARE/", AppSettings.defaultPath);
        assertEquals("smb://yeephoto:********@127.0.0.1/SHARE/", source().getSummary());
        assertEquals(3, rescans());
    }

    @Test
    public void anUnreachableShareToastsAndDoesNotRescan() throws Exception {
        Host.pref("edtSmbPath", "127.0.0.1/NO_SUCH_SHARE");
        open();
        assertRefused(2, "共享路径无法访问，请重新设置再选择！！");
    }

    /** Confirms the dialog of the preference and runs until its task toasts; true if the waiting overlay showed. */
    private boolean confirm(String key) throws Exception {
        ShadowToast.reset();
        ((ConfirmPreference) settings.findPreference(key)).performClick(settings.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        boolean overlay = false;
        for (int i = 0; i < 2000 && ShadowToast.getLatestToast() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                overlay |= settings.loadingShown && settings.loadingView.getParent() != null;
            }
        }
        assertEquals("处理完毕", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.loadingShown);
        return overlay;
    }

    private static File file(File dir, String name, int kb) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[kb * 1024]);
        }
        return file;
    }

    @Test
    public void clearsThumbnailsThenPicturesUpToTheirSize() throws Exception {
        File small = file(new File(tmp.getRoot(), "a"), "small.jpg", 150);
        File large = file(tmp.getRoot(), "large.png", 300);
        File notes = file(tmp.getRoot(), "notes.txt", 1);
        open();
        AppSettings.defaultPath = tmp.getRoot().getPath();

        confirm("clear_thumb_pics");
        assertFalse(small.exists());
        assertTrue(large.exists());
        assertEquals(1, rescans());

        confirm("clear_pics");
        assertFalse(large.exists());
        assertTrue(notes.exists());
        assertEquals(2, rescans());
    }

    @Test
    public void uploadsAndDownloadsPicturesWithTheShare() throws Exception {
        File local = new File("/sdcard/yeephoto-test");
        File uploaded = new File(Host.SHARE_DIR, "YeePhoto_upload/up.jpg");
        File remote = new File(Host.SHARE_DIR, "download-test");
        File downloaded = new File("/sdcard/YeePhoto_download/down.png");
        try {
            Host.picture(local, "up.jpg", 30, 20);
            Host.picture(remote, "down.png", 30, 20);
            uploaded.delete();
            downloaded.delete();
            Host.pref("edtSmbPath", "127.0.0.1/SHARE");
            open();

            assertTrue(confirm("up_pics"));
            assertEquals(new File(local, "up.jpg").length(), uploaded.length());

            assertTrue(confirm("down_pics"));
            assertEquals(new File(remote, "down.png").length(), downloaded.length());
        } finally {
            Host.delete(local);
            Host.delete(remote);
            uploaded.delete();
            downloaded.delete();
        }
    }

    private String savedSource() {
        return PreferenceManager.getDefaultSharedPreferences(settings).getString("listpf_devpath", null);
    }

    @Test
    public void leavingSavesTheCustomPathOrTheShareUrl() throws Exception {
        Host.pref("listpf_devpath", "/sdcard/");
        Host.pref("edtpf_searchpath", "/photos/");
        open();
        controller.pause().stop().destroy();
        assertEquals("/photos/", savedSource());

        Host.pref("listpf_devpath", "");
        Host.pref("edtSmbPath", "127.0.0.1/SHARE");
        Host.pref("edtSmbUser", "bob");
        Host.pref("edtSmbPass", "pw");
        open();
        controller.pause().stop().destroy();
        assertEquals("smb://bob:pw@127.0.0.1/SHARE/", savedSource());
        assertEquals("smb://bob:pw@127.0.0.1/SHARE/", AppSettings.defaultPath);
    }

    @Test
    public void leavingWithAShortSharePathToastsAndSavesNothing() throws Exception {
        Host.pref("listpf_devpath", "");
        Host.pref("edtSmbPath", "a/b");
        open();
        controller.pause().stop().destroy();
        assertEquals("", savedSource());
        assertEquals("Window共享路径没有配置", ShadowToast.getTextOfLatestToast());
    }
}
