package com.ixmeto.android.americantop40.views;

import android.widget.BaseAdapter;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.util.ImageCache;

/**
 * Adapter whose rows show images served from the activity's web image cache.
 */
public abstract class ImageCacheBaseAdapter extends BaseAdapter {

    protected abstract AppViewControllerActivity getActivityContext();

    /**
     * Shows the image for url from the cache of the activity's bus key.
     *
     * @return true when the cache served the image; false when it is not cached (or url is not a
     *         web URL), so the caller has to load it itself.
     */
    protected boolean setImage(ESImageView imageView, String url, String crop, String gravity) {
        // The cache only hands over the bitmap, so crop and gravity are set on the view first.
        imageView.setCropGravity(0, crop, gravity);
        return ImageCache.setImage(getActivityContext().getImageCacheBusKey(), imageView, url);
    }
}
