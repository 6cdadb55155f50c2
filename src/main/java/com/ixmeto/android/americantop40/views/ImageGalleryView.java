package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.widget.Gallery;

/**
 * Gallery that hosts the wrapped image items of AbstractGalleryController's ImageGalleryAdapter
 * (which lays its items out with Gallery.LayoutParams).
 */
@SuppressWarnings("deprecation")
public class ImageGalleryView extends Gallery {

    public ImageGalleryView(Context context) {
        super(context);
    }
}
