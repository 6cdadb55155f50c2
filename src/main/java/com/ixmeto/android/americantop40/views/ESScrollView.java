package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Vertical scroll container for scrollable panels.
 */
public class ESScrollView extends ScrollView {

    public ESScrollView(Context context) {
        super(context);
    }
}
