package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Gallery start(String source, int rows) throws Exception {
        Host.pref("listpf_devpath", source);
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        Host.waitFor(() -> gallery.scanThread.finished && gallery.dataLayout.getChildCount() == rows);
        return gallery;
    }

    private static Set<String> rows(Gallery gallery) {
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < gallery.dataLayout.getChildCount(); i++) {
            View row = gallery.dataLayout.getChildAt(i);
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable();
            assertNotNull(icon.getBitmap());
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
        new File(root, "docs").mkdirs();
        new File(root, "docs/readme.txt").createNewFile();

        Gallery gallery = start(root.getPath(), 2);

        assertEquals(Set.of("trip " + root + "/trip 2", "cats " + root + "/home/cats 1"), rows(gallery));
    }

    @Test
    public void listsEachFolderOfPicturesOnTheShare() throws Exception {
        File root = new File(Host.SHARE_DIR, "gallery");
        Host.delete(root);
        Host.picture(new File(root, "trip"), "a.jpg", 40, 30);
        Host.picture(new File(root, "trip"), "b.png", 40, 30);
        Host.picture(new File(root, "cats"), "c.gif", 40, 30);

        Gallery gallery = start(Host.SHARE_URL + "gallery/", 2);

        assertEquals(Set.of("trip " + Host.SHARE_URL + "gallery/trip/ 2",
                "cats " + Host.SHARE_URL + "gallery/cats/ 1"), rows(gallery));
    }
}
