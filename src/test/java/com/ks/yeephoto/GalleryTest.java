/*
 * Drives the Gallery activity under Robolectric. Gallery scans a local folder or an SMB share for
 * folders holding pictures and lists one row per folder. It opens an album grid on a click,
 * rescans on a broadcast, asks before leaving, and toggles an AudioService through a button and
 * media keys. Scanning runs off the main thread, so the tests wait on the scan thread and the row
 * count with Host.waitFor.
 */
package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Gallery start(String source, int rows) throws Exception {
        // The scan source comes from this preference, so it must be written before the activity is
        // built.
        Host.pref("listpf_devpath", source);
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // Both conditions are waited for: the scan flag and the expected number of rows, which is
        // 0 for an empty folder.
        Host.waitFor(() -> gallery.scanThread.finished && gallery.dataLayout.getChildCount() == rows);
        return gallery;
    }

    private static Set<String> rows(Gallery gallery) {
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < gallery.dataLayout.getChildCount(); i++) {
            View row = gallery.dataLayout.getChildAt(i);
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable();
            // Every row must carry a decoded thumbnail icon.
            assertNotNull(icon.getBitmap());
            // Each row becomes "name path count", for example "trip /tmp/x/trip 2". Collecting
            // them in a Set compares rows without relying on their order.
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.path)).getText() + " "
                    + ((TextView) row.findViewById(R.id.picturecount)).getText());
        }
        return rows;
    }

    @Test
    public void listsEachLocalFolderOfPictures() throws Exception {
        File root = tmp.getRoot();
        Host.picture(new File(root, "trip"), "a.jpg", 40, 30);
        Host.picture(new File(root, "trip"), "b.PNG", 40, 30);
        Host.picture(new File(root, "home/cats"), "c.jpeg", 40, 30);
        // A folder holding no picture gets no row. The upper-case PNG still counts, giving trip 2
        // pictures.
        new File(root, "docs").mkdirs();
        new File(root, "docs/readme.txt").createNewFile();

        Gallery gallery = start(root.getPath(), 2);

        // A nested folder is named by its last part, "cats", alongside its full path.
        assertEquals(Set.of("trip " + root + "/trip 2", "cats " + root + "/home/cats 1"), rows(gallery));
    }

    @Test
    public void listsEachFolderOfPicturesOnTheShare() throws Exception {
        File root = new File(Host.SHARE_DIR, "gallery");
        // The share folder lives outside the temporary folder, so leftovers from earlier runs are
        // removed first.
        Host.delete(root);
        Host.picture(new File(root, "trip"), "a.jpg", 40, 30);
        Host.picture(new File(root, "trip"), "b.png", 40, 30);
        Host.picture(new File(root, "cats"), "c.gif", 40, 30);

        Gallery gallery = start(Host.SHARE_URL + "gallery/", 2);

        // Share paths keep the smb URL form and end with a slash.
        assertEquals(Set.of("trip " + Host.SHARE_URL + "gallery/trip/ 2",
                "cats " + Host.SHARE_URL + "gallery/cats/ 1"), rows(gallery));
    }

    @Test
    public void clickingARowOpensItsAlbumGrid() throws Exception {
        File album = new File(tmp.getRoot(), "trip");
        String a = Host.picture(album, "a.jpg", 40, 30).getPath();
        Gallery gallery = start(tmp.getRoot().getPath(), 1);

        gallery.dataLayout.getChildAt(0).performClick();

        Intent grid = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GridImageView.class.getName(), grid.getComponent().getClassName());
        // The grid receives the album's picture paths in the "data" extra.
        assertEquals(List.of(a), grid.getStringArrayListExtra("data"));
    }

    @Test
    public void theRescanBroadcastEmptiesTheListAndScansTheNewSource() throws Exception {
        Host.picture(new File(tmp.getRoot(), "old/one"), "a.jpg", 40, 30);
        Host.picture(new File(tmp.getRoot(), "new/two"), "b.jpg", 40, 30);
        Host.picture(new File(tmp.getRoot(), "new/three"), "c.jpg", 40, 30);
        Gallery gallery = start(tmp.getRoot() + "/old", 1);

        // The rescan reads this default path, not the listpf_devpath preference, which still names
        // the old folder.
        AppSettings.defaultPath = tmp.getRoot() + "/new";
        // While an old scan is still at work, the main thread goes on and the list waits for it.
        ScanThread old = new ScanThread(gallery, gallery);
        gallery.scanThread = old;
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            old.finished = true;
        }).start();
        gallery.sendBroadcast(new Intent("com.ks.yeephoto.Gallery.ACT_SCANFILES"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast neither starts nor finishes the old scan, and the old row stays until that
        // scan is done.
        assertFalse(old.running);
        assertFalse(old.finished);
        assertEquals(1, gallery.dataLayout.getChildCount());
        // Marking the old scan finished here, before the helper thread's second is up, lets the
        // new scan begin once the clock moves on.
        old.finished = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.waitFor(() -> gallery.scanThread.finished && gallery.dataLayout.getChildCount() == 2);
        // Only the two new folders remain, so the list was emptied before the new scan filled it.
        assertEquals(Set.of("two " + tmp.getRoot() + "/new/two 1", "three " + tmp.getRoot() + "/new/three 1"),
                rows(gallery));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Gallery gallery = start(tmp.getRoot().getPath(), 0);

        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.exit_tips), shadowOf(dialog).getMessage());
        // The negative button only closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(gallery.isFinishing());

        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void theMenuOpensTheSettings() throws Exception {
        Gallery gallery = start(tmp.getRoot().getPath(), 0);
        Menu menu = new RoboMenu(gallery);
        // The menu is inflated into a RoboMenu to check its titles. Clicking the settings item
        // goes through the shadow and must open MyPreferenceActivity.
        gallery.onCreateOptionsMenu(menu);
        assertEquals(gallery.getString(R.string.menu_exit), menu.findItem(R.id.menu_exit).getTitle());

        shadowOf(gallery).clickMenuItem(R.id.menu_settings);
        assertEquals(MyPreferenceActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    private static DataSource playing(AudioService service) {
        // Reads the service's private player field; each call also asserts that the player is
        // playing.
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertTrue(player.isPlaying());
        return ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource();
    }

    @Test
    public void theToggleStartsAndStopsTheMusicService() throws Exception {
        File music = tmp.newFolder("music");
        Set<DataSource> tracks = new HashSet<>();
        for (String name : new String[] {"a.mp3", "b.mp3"}) {
            File track = new File(music, name);
            track.createNewFile();
            tracks.add(DataSource.toDataSource(track.getPath()));
            // Each track is registered with the shadow player as 1000 ms long, so looper time
            // decides when it ends.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // This non-audio file must be left out of the playlist for the cycle below to have exactly
        // two tracks.
        new File(music, "notes.txt").createNewFile();
        Host.pref("edtpf_musicPath", music.getPath());
        Gallery gallery = start(tmp.getRoot().getPath(), 0);
        // As on Android, unbinding doesn't call onServiceDisconnected.
        shadowOf(gallery.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);

        // The host's part: create the service that the intent names and hand over its binder.
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        AudioService service = controller.get();
        shadowOf(gallery.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(gallery, AudioService.class), service.onBind(null));

        gallery.findViewById(R.id.BtnPlaySound).performClick();
        Intent started = shadowOf(gallery).getNextStartedService();
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        // The started intent is delivered to the service by hand. Running the main looper then
        // delivers the bind callback that sets gallery.audioService.
        controller.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, gallery.audioService);

        DataSource first = playing(service);
        // 1100 ms passes the first track's 1000 ms, so the second track is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        DataSource second = playing(service);
        // Set.of throws on duplicate elements, so this also fails if the same track played twice.
        // The order in which the tracks play is not fixed by the test.
        assertEquals(tracks, Set.of(first, second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the second track ends, playback wraps back to the first and the latest toast is
        // the end-of-list text.
        assertEquals(first, playing(service));
        assertEquals("已到最后一首歌曲", ShadowToast.getTextOfLatestToast());

        gallery.findViewById(R.id.BtnPlaySound).performClick();
        assertFalse(AppSettings.musicEnabled);
        // The stop uses the very intent that started the service.
        assertEquals(started, shadowOf(gallery).getNextStoppedService());
        assertEquals(1, shadowOf(gallery.getApplication()).getUnboundServiceConnections().size());

        // A stop with the music off unbinds nothing, which Android would refuse; on and off still work.
        press(gallery, KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(1, shadowOf(gallery.getApplication()).getUnboundServiceConnections().size());
        // Play/pause turns the music back on and binds the same service again.
        press(gallery, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, gallery.audioService);
        press(gallery, KeyEvent.KEYCODE_MEDIA_STOP);
        // Stopping while the music is on unbinds, leaving no bound connection.
        assertTrue(shadowOf(gallery.getApplication()).getBoundServiceConnections().isEmpty());
    }

    private static void press(Gallery gallery, int key) {
        // Sends both down and up, as a real key press does.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void mediaKeysFlipTheToggle() throws Exception {
        Gallery gallery = start(tmp.getRoot().getPath(), 0);
        ToggleButton toggle = gallery.findViewById(R.id.BtnPlaySound);

        // The toggle follows the key presses, and each change starts or stops AudioService.
        press(gallery, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(toggle.isChecked());
        assertEquals(AudioService.class.getName(), shadowOf(gallery).getNextStartedService().getComponent().getClassName());
        press(gallery, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(toggle.isChecked());
        assertEquals(AudioService.class.getName(), shadowOf(gallery).getNextStoppedService().getComponent().getClassName());
        // ENTER also turns the toggle on and sets AppSettings.musicEnabled.
        press(gallery, KeyEvent.KEYCODE_ENTER);
        assertTrue(toggle.isChecked());
        assertTrue(AppSettings.musicEnabled);
    }
}
