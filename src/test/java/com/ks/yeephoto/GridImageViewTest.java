/*
 * Tests GridImageView, which lays the paths from its "data" extra into columns of edtpf_picsize
 * cells inside a horizontal scroll view. It loads thumbnails on a loader thread, opens
 * ImageSwitcher on a click, and pages the scroll with keys. Counting cells by their ImageInfo tag
 * tells loaded cells apart from empty ones.
 */
package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GridImageViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ActivityController<GridImageView> open(ArrayList<String> paths) {
        // A size of 3 gives columns of 3 cells, so 7 pictures fill 3 columns as 3, 3 and 1.
        Host.pref("edtpf_picsize", "3");
        return Robolectric.buildActivity(GridImageView.class,
                new Intent().putStringArrayListExtra("data", paths)).setup().visible();
    }

    private static int cells(GridImageView grid) {
        int cells = 0;
        for (int i = 0; i < grid.navLayout.getChildCount(); i++) {
            LinearLayout column = (LinearLayout) grid.navLayout.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                // Only cells holding a loaded picture carry an ImageInfo tag; the empty places in
                // the last column do not.
                cells += column.getChildAt(j).getTag() instanceof ImageInfo ? 1 : 0;
            }
        }
        return cells;
    }

    @Test
    public void fillsColumnsOfPicSizeCellsAndPagesWithKeys() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            paths.add(Host.picture(tmp.getRoot(), i + ".jpg", 40, 30).getPath());
        }
        GridImageView grid = open(paths).get();
        Host.waitFor(() -> cells(grid) == 7);

        assertEquals(3, grid.navLayout.getChildCount());
        int[] filled = {3, 3, 1};
        for (int i = 0; i < 3; i++) {
            LinearLayout column = (LinearLayout) grid.navLayout.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                assertEquals(j < filled[i], column.getChildAt(j).getTag() instanceof ImageInfo);
            }
        }
        HorizontalScrollView scroll = grid.findViewById(R.id.horizontalview);
        // Robolectric's frames don't run a smooth scroll, so the page jumps at once here.
        scroll.setSmoothScrollingEnabled(false);
        ((LinearLayout) grid.navLayout.getChildAt(0)).getChildAt(0).requestFocus();
        grid.onKeyDown(90, new KeyEvent(KeyEvent.ACTION_DOWN, 90));
        // Key 90 scrolls to the far end, where scrollX equals the content width minus the visible
        // width. Key 89 scrolls back to 0.
        assertEquals(grid.navLayout.getWidth() - scroll.getWidth(), scroll.getScrollX());
        grid.onKeyDown(89, new KeyEvent(KeyEvent.ACTION_DOWN, 89));
        assertEquals(0, scroll.getScrollX());
    }

    @Test
    public void shareThumbnailsFillTheGrid() throws Exception {
        File album = new File(Host.SHARE_DIR, "grid");
        Host.delete(album);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Host.picture(album, i + ".png", 40, 30);
            paths.add(Host.SHARE_URL + "grid/" + i + ".png");
        }
        GridImageView grid = open(paths).get();
        Host.waitFor(() -> cells(grid) == 4);
        // Four pictures at 3 per column take 2 columns, filled 3 and 1.
        assertEquals(2, grid.navLayout.getChildCount());
    }

    @Test
    public void clickingACellOpensThePictureAndPausesTheLoaderUntilResume() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Large pictures slow the loader down, so the click comes before every cell is filled.
            paths.add(Host.picture(tmp.getRoot(), i + ".jpg", 3000, 2000).getPath());
        }
        ActivityController<GridImageView> controller = open(paths);
        GridImageView grid = controller.get();
        Host.waitFor(() -> cells(grid) >= 5);
        LinearLayout second = (LinearLayout) grid.navLayout.getChildAt(1);
        second.getChildAt(1).performClick();

        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageSwitcher.class.getName(), opened.getComponent().getClassName());
        assertEquals(paths, opened.getStringArrayListExtra("pathes"));
        // The second column's second cell is index 1 * 3 + 1 = 4 in the path list.
        assertEquals(4, opened.getIntExtra("index", -1));
        // Opening the picture leaves the loader thread parked waiting, so fewer than all 9 cells
        // are shown.
        Host.waitFor(() -> grid.loaderThread.getState() == Thread.State.WAITING);
        int shown = cells(grid);
        assertTrue(shown < 9);

        // A pause and resume wakes the loader, which then fills the remaining cells.
        controller.pause().resume();
        Host.waitFor(() -> cells(grid) == 9);
    }
}
