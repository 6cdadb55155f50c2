package com.ixmeto.android.americantop40.views;

import android.widget.BaseAdapter;
import android.widget.ImageView;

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
        // The cache only hands over the bitmap, so the crop is applied to the view first.
        imageView.setScaleType("fill".equalsIgnoreCase(crop) ? ImageView.ScaleType.CENTER_CROP
                : ImageView.ScaleType.FIT_CENTER);
        return ImageCache.setImage(getActivityContext().getImageCacheBusKey(), imageView, url);
    }
}
