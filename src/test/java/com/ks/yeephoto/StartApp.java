package com.ks.yeephoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, as a launcher would: the picture source comes from
 * -Dphotos (a folder or an smb:// URL) and each album row on the screen is printed.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.pref("listpf_devpath", System.getProperty("photos", "/sdcard/"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ks.yeephoto");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Gallery gallery = (Gallery) activity;
        Host.waitFor(() -> gallery.scanThread.finished);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = activity.findViewById(R.id.data);
        System.out.println("Albums: " + rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(text(rows, i, R.id.name) + "\t" + text(rows, i, R.id.path) + "\t"
                    + text(rows, i, R.id.picturecount));
        }
    }

    private static CharSequence text(LinearLayout rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText();
    }
}
