package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ServiceInfo;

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
        Host.pref("listpf_devpath", tmp.getRoot().getPath());
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        Host.waitFor(() -> gallery.scanThread.finished);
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
