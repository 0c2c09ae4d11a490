/*
 * Drives ImageSwitcher and its FlingGallery under Robolectric with four small JPEGs. It covers
 * fling, drag and D-pad moves, the loading spinner, scale types on the center key, double-tap zoom
 * with a pan toggle, opening from a VIEW intent, and the long-press slideshow with and without
 * looping. Every test waits with settle until all three pages are attached and the spinner is
 * gone. The picture on screen is read back from the path its bitmap was decoded from. AppSettings
 * fields are static, so each test sets the ones it needs before opening the screen.
 */
package com.ks.yeephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ks.yeephoto.zoom.ZoomState;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageSwitcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ArrayList<String> paths = new ArrayList<>();
    private ActivityController<ImageSwitcher> controller;
    private ImageSwitcher switcher;
    private FlingGallery gallery;

    @Before
    public void pictures() throws Exception {
        for (int i = 0; i < 4; i++) {
            paths.add(Host.picture(tmp.getRoot(), i + ".jpg", 60, 40).getPath());
        }
        // Pages start their animations on their loader threads, which Robolectric's own animation
        // runner can't do; the real View code can.
        ShadowView.setUseRealViewAnimations(true);
        // These are reset for every test, because static AppSettings values carry over between
        // tests in the same process.
        AppSettings.isPlaying = false;
        AppSettings.loopEnabled = true;
    }

    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ImageSwitcher.class, intent).setup().visible();
        switcher = controller.get();
        // In this layout the FlingGallery carries the horizontalview id.
        gallery = switcher.findViewById(R.id.horizontalview);
        settle();
    }

    private void open(int count, int index) throws Exception {
        open(new Intent().putStringArrayListExtra("pathes", new ArrayList<>(paths.subList(0, count)))
                .putExtra("index", index));
    }

    /** Waits until every page has loaded and the spinner is gone. */
    private void settle() throws Exception {
        Host.waitFor(() -> {
            for (GalleryPage page : gallery.pages) {
                // A page counts as loaded only when its view is attached to its own container.
                if (page.getView() == null || page.getView().getParent() != page.container) {
                    return false;
                }
            }
            return switcher.findViewById(R.id.progress_circular).getVisibility() == View.GONE;
        });
    }

    /** The file that the picture on screen was decoded from. */
    private String shown() {
        ImagePageView page = (ImagePageView) gallery.getCurrentView().getView();
        return shadowOf(((BitmapDrawable) page.imageView.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    private void touch(View view, long downTime, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        touch(gallery, t, t, MotionEvent.ACTION_DOWN, fromX, 200);
        // Three events within 60 ms make a fast swipe, which the gesture detector treats as a
        // fling.
        touch(gallery, t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
        touch(gallery, t, t + 60, MotionEvent.ACTION_UP, toX, 200);
    }

    private long dragStart;

    /** A slow drag to the left over the given part of a page, slow enough for the page to follow. */
    private void drag(float part) throws InterruptedException {
        dragStart = SystemClock.uptimeMillis();
        touch(gallery, dragStart, dragStart, MotionEvent.ACTION_DOWN, 300, 200);
        touch(gallery, dragStart, dragStart + 10, MotionEvent.ACTION_MOVE, 280, 200);
        Thread.sleep(gallery.animDuration + 50);
        touch(gallery, dragStart, dragStart + 400, MotionEvent.ACTION_MOVE, 300 - gallery.pageWidth * part, 200);
    }

    private void release(float part) {
        // The release comes 2000 ms after the down, at the same x as the last move. That is too
        // slow for a fling, so FlingGallery decides by the scroll offset.
        touch(gallery, dragStart, dragStart + 2000, MotionEvent.ACTION_UP, 300 - gallery.pageWidth * part, 200);
    }

    private void key(int code) {
        switcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void flingsDragsAndKeysMoveOnePicture() throws Exception {
        open(4, 1);
        assertEquals(paths.get(1), shown());
        // The first picture shown carries an animation.
        assertNotNull(((ImagePageView) gallery.getCurrentView().getView()).imageView.getAnimation());

        // A swipe from x 280 to 40 moves left and shows the next picture; the reverse swipe goes
        // back.
        swipe(280, 40);
        settle();
        assertEquals(paths.get(2), shown());

        swipe(40, 280);
        settle();
        assertEquals(paths.get(1), shown());

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        settle();
        assertEquals(paths.get(2), shown());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        settle();
        assertEquals(paths.get(1), shown());

        // 0.6 of a page passes the half-page mark, so the release moves on to picture 2.
        drag(0.6f);
        release(0.6f);
        settle();
        assertEquals(paths.get(2), shown());
    }

    @Test
    public void aDragShortOfHalfAPageSnapsBack() throws Exception {
        open(4, 1);
        drag(0.3f);
        // Dragging left gives a positive scroll offset. At 0.3 of a page, under half, the release
        // snaps back.
        assertTrue(gallery.getCurrentView().getScrollOffset() > 0);
        release(0.3f);
        // The snap-back is a view animation, so frames must be drawn for it to reach offset 0.
        Host.frames(switcher);
        assertEquals(1, gallery.getCurrentPosition());
        assertEquals(0, gallery.getCurrentView().getScrollOffset());
    }

    @Test
    public void theSpinnerShowsWhileAPageLoadsAndSwipesWaitForIt() throws Exception {
        open(4, 1);
        swipe(280, 40);
        // Right after the move, the new neighbour is still loading. The spinner shows, and the
        // second swipe leaves the position at 2.
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.progress_circular).getVisibility());
        swipe(280, 40);
        assertEquals(2, gallery.getCurrentPosition());
        settle();
        swipe(280, 40);
        // Once the pages settle, swipes work again.
        assertEquals(3, gallery.getCurrentPosition());
    }

    @Test
    public void centerKeyCyclesTheScaleType() throws Exception {
        open(4, 0);
        ImageView image = ((ImagePageView) gallery.getCurrentView().getView()).imageView;
        // Four presses of the center key return to this starting type.
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        ImageView.ScaleType[] cycle = {ImageView.ScaleType.CENTER, ImageView.ScaleType.FIT_XY,
                ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.FIT_CENTER};
        for (ImageView.ScaleType expected : cycle) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(expected, image.getScaleType());
        }
    }

    @Test
    public void doubleTapZoomsAtThreeTimesAndTheButtonTogglesPanMode() throws Exception {
        open(4, 2);
        long t = SystemClock.uptimeMillis();
        touch(gallery, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(gallery, t, t + 20, MotionEvent.ACTION_UP, 100, 100);
        // Two taps 100 ms apart at the same point form a double tap.
        touch(gallery, t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100);
        touch(gallery, t + 100, t + 120, MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();

        View zoomView = switcher.findViewById(R.id.zoomview);
        assertEquals(View.VISIBLE, zoomView.getVisibility());
        assertEquals(View.GONE, gallery.getVisibility());
        ZoomState zoom = ReflectionHelpers.getField(switcher, "zoomState");
        // The zoom view replaces the gallery and starts at a zoom of 3.
        assertEquals(3f, zoom.getZoom(), 0f);

        // A drag up zooms in; in pan mode the same drag pans instead.
        drag(zoomView, 300, 200);
        assertTrue(zoom.getZoom() > 3f);
        float zoomed = zoom.getZoom();
        View removed = switcher.findViewById(R.id.removed);
        removed.performClick();
        // While pan mode is on, the button shows a background.
        assertNotNull(removed.getBackground());
        drag(zoomView, 300, 200);
        assertEquals(zoomed, zoom.getZoom(), 0f);
        // In pan mode the upward drag moves panY and leaves the zoom as it was.
        assertTrue(zoom.getPanY() > 0.5f);
        removed.performClick();
        drag(zoomView, 300, 200);
        assertTrue(zoom.getZoom() > zoomed);
    }

    private void drag(View view, float fromY, float toY) {
        // Starting a second after now keeps each drag's event times after those of earlier events.
        long t = SystemClock.uptimeMillis() + 1000;
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100, fromY);
        touch(view, t, t + 10, MotionEvent.ACTION_MOVE, 100, toY);
        touch(view, t, t + 20, MotionEvent.ACTION_UP, 100, toY);
    }

    @Test
    public void opensAPictureThatAnotherAppViews() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(paths.get(3))), "image/jpeg");
        // The VIEW intent for a JPEG file resolves to ImageSwitcher through its manifest filter,
        // and the picture shown is the one in the data URI.
        ComponentName target = view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(ImageSwitcher.class.getName(), target.getClassName());
        open(view.setComponent(target));
        assertEquals(paths.get(3), shown());
    }

    private void longPress() {
        long t = SystemClock.uptimeMillis();
        touch(gallery, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // Advancing the looper past the long-press timeout fires the long press before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(gallery, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100);
    }

    private void tick() throws Exception {
        // One tick advances the clock by one slideshow interval, which is the delay that
        // FlingGallery.showOptions posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppSettings.intervalSeconds));
        settle();
    }

    @Test
    public void slideshowStopsAtTheLastPictureWithoutLooping() throws Exception {
        AppSettings.intervalSeconds = 1;
        AppSettings.loopEnabled = false;
        open(3, 0);
        longPress();
        // The long press starts the slideshow.
        assertTrue(AppSettings.isPlaying);
        tick();
        assertEquals(paths.get(1), shown());
        tick();
        assertEquals(paths.get(2), shown());
        // At the last picture without looping, the slideshow turns itself off and shows the end
        // toast; later ticks do not move.
        assertFalse(AppSettings.isPlaying);
        assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
        tick();
        assertEquals(paths.get(2), shown());
    }

    @Test
    public void slideshowWrapsWhenLoopingAndALongPressOrLeavingStopsIt() throws Exception {
        AppSettings.intervalSeconds = 1;
        open(3, 0);
        longPress();
        tick();
        tick();
        assertEquals(paths.get(2), shown());
        tick();
        // With looping, the tick after the last picture wraps to the first.
        assertEquals(paths.get(0), shown());
        longPress();
        assertFalse(AppSettings.isPlaying);
        tick();
        assertEquals(paths.get(0), shown());
        // Stopping the slideshow by hand shows no toast.
        assertNull(ShadowToast.getLatestToast());

        // Back while it plays: the next picture screen's first long press starts a new one.
        longPress();
        FlingGallery left = gallery;
        key(KeyEvent.KEYCODE_BACK);
        // A full press of Back, down then up, finishes the screen.
        switcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(switcher.isFinishing());
        // Destroying the screen detaches the gallery, whose onDetachedFromWindow clears isPlaying
        // and drops the pending task.
        controller.pause().stop().destroy();
        assertFalse(AppSettings.isPlaying);
        assertFalse(left.handler.hasCallbacks(left.autoPlayTask));
        open(3, 0);
        // Because isPlaying was cleared, the new screen's first long press starts a slideshow
        // instead of stopping one.
        longPress();
        tick();
        assertEquals(paths.get(1), shown());
    }
}
