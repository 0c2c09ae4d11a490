package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.widget.ImageView;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private static final String ALBUM = "com.ks.yeephoto.MSG_SCANFILES_ONE_OK";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the service as startService with the action would, and waits until it has stopped. */
    private void startService(String action) throws Exception {
        Intent intent = new Intent(action).setPackage("com.ks.yeephoto");
        ServiceInfo service = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(intent, 0).serviceInfo;
        assertEquals(MainService.class.getName(), service.name);
        MainService mainService = Robolectric.buildService(MainService.class, intent)
                .create().startCommand(0, 1).get();
        Host.waitFor(() -> shadowOf(mainService).isStoppedBySelf());
    }

    private static List<Intent> albums() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> ALBUM.equals(intent.getAction())).collect(Collectors.toList());
    }

    @Test
    public void scanBroadcastsOneAlbumPerFolderAndTheGalleryAddsRows() throws Exception {
        // A share's albums, parcelled as Android delivers a broadcast, show the service's thumbnails.
        // They are sent before the gallery is up, since Robolectric would hand it the unparcelled ones.
        File share = new File(Host.SHARE_DIR, "service");
        Host.delete(share);
        for (String album : new String[] {"x", "y", "z"}) {
            Host.picture(new File(share, album), "p.jpg", 40, 30);
        }
        AppSettings.defaultPath = Host.SHARE_URL + "service/";
        startService("com.ks.yeephoto.Gallery.ACT_SCANFILES");
        List<Intent> sent = albums();
        assertEquals(3, sent.size());
        // Samba has no picture of the scan left open.
        Process status = new ProcessBuilder("smbstatus", "-s", "samba/smb.conf", "-L")
                .redirectErrorStream(true).start();
        String open = new String(status.getInputStream().readAllBytes());
        assertTrue(open, open.contains("ocked files") && !open.contains("service/"));

        Host.pref("listpf_devpath", tmp.getRoot().getPath());
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        Host.waitFor(() -> gallery.scanThread.finished);
        for (Intent album : sent) {
            Parcel parcel = Parcel.obtain();
            album.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            gallery.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        }
        Host.waitFor(() -> gallery.dataLayout.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            ImageView icon = gallery.dataLayout.getChildAt(i).findViewById(R.id.icon);
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        }

        gallery.clearLayout(gallery.dataLayout);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Host.picture(new File(tmp.getRoot(), "one"), "a.jpg", 40, 30);
        Host.picture(new File(tmp.getRoot(), "two"), "b.bmp", 40, 30);
        Host.picture(new File(tmp.getRoot(), "two"), "c.gif", 40, 30);

        startService("com.ks.yeephoto.Gallery.ACT_SCANFILES");

        assertEquals(2, albums().size());
        Host.waitFor(() -> gallery.dataLayout.getChildCount() == 2);
    }

    @Test
    public void theOtherActionsEndAtOnce() throws Exception {
        Host.picture(new File(tmp.getRoot(), "one"), "a.jpg", 40, 30);
        AppSettings.defaultPath = tmp.getRoot().getPath();
        for (String action : new String[] {"ACTION_ClEAR_PICS", "ACTION_ClEAR_THUMBPICS",
                "ACTION_UP_SMBPICS", "ACTION_DOWN_SMBPICS"}) {
            startService("com.ks.yeephoto." + action);
        }
        assertEquals(0, albums().size());
        assertEquals(1, new File(tmp.getRoot(), "one").list().length);
    }
}
