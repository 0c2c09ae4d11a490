/*
 * Supplies the switcher's pages. getView ignores the recycled view and builds a new ImagePageView
 * for every position, so each call decodes the image again.
 */
package com.ks.yeephoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class SwitcherAdapter extends ArrayAdapter<String> {
    final ImageSwitcher switcher;

    SwitcherAdapter(ImageSwitcher imageswitcher, Context context, int i, List<String> list) {
        super(context, i, list);
        switcher = imageswitcher;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        return new ImagePageView(switcher, switcher.getApplicationContext(), i);
    }
}
