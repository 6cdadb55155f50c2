package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.util.AppImage;

/**
 * Shows an app image given by path: a drawable name, an asset, a file, inline base64 data or a
 * URL (URLs load in the background through the image loader). Crop and gravity place the image
 * like AppImage.setCropGravity. A loading image, if set, shows until the real image is displayed.
 */
public class ESImageView extends ImageView2 {

    private final boolean mRecycle;
    private String mPath;
    private String mCrop;
    private String mLoadingPath;
    private String mLoadingCrop;
    private String mLoadingGravity;
    private boolean mShowingImage;
    private boolean mAutoScaleDown = true;
    private int mRoundCornerPx;
    private int mCustomWidth;
    private int mCustomHeight;
    private int mPosition;
    /** Scaled or rounded copy made by this view; the only bitmap recycle() may free. */
    private Bitmap mOwnBitmap;

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecycle = false;
    }

    /**
     * With recycle true the view is handed to the activity, which recycles it when the view is
     * torn down.
     */
    public ESImageView(Context context, boolean recycle) {
        super(context);
        mRecycle = recycle;
        if (recycle && context instanceof AppViewControllerActivity) {
            ((AppViewControllerActivity) context).addESImageViewToRecycleList(this);
        }
    }

    public ESImageView(Context context, String path, String crop, String gravity) {
        this(context, false);
        setImagePathAndDisplay(path, crop, gravity);
    }

    public void setImagePathAndDisplay(String path, String crop, String gravity) {
        setImagePath(path, crop, gravity, true);
    }

    /**
     * scaleImg applies the app scale to inline image data. A blank path shows the loading image.
     */
    public void setImagePath(final String path, final String crop, final String gravity, boolean scaleImg) {
        mPath = path;
        mCrop = crop;
        if (TextUtils.isEmpty(path)) {
            showLoadingImage();
        } else if (path.contains("://")) {
            showLoadingImage();
            ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A later setImagePath or recycle() makes this result stale.
                    if (path.equals(mPath)) {
                        display(loadedImage, crop, gravity, true);
                    }
                }
            });
        } else {
            display(loadLocal(path, scaleImg), crop, gravity, true);
        }
    }

    public void setLoadingImagePath(String path, String crop, String gravity) {
        mLoadingPath = path;
        mLoadingCrop = crop;
        mLoadingGravity = gravity;
        if (!mShowingImage) {
            showLoadingImage();
        }
    }

    /**
     * Level 0 puts the view back in its loading state: the loading image, if any, shows until
     * the next image arrives. Other levels keep the current image.
     */
    public void setLevel(int level) {
        if (level == 0) {
            showLoadingImage();
        }
    }

    public void setRoundCornerPx(int px) {
        mRoundCornerPx = px;
    }

    public void disableAutoScale() {
        mAutoScaleDown = false;
    }

    public boolean isAutoScaleDown() {
        return mAutoScaleDown;
    }

    public String getImageCrop() {
        return mCrop;
    }

    public int getCustomWidth() {
        return mCustomWidth;
    }

    public int getCustomHeight() {
        return mCustomHeight;
    }

    public void setCustomWidth(int width) {
        mCustomWidth = width;
    }

    public void setCustomHeight(int height) {
        mCustomHeight = height;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Drops the image. Bitmaps made by this view are freed when it was created for recycling;
     * shared cached bitmaps are left to their caches.
     */
    public void recycle() {
        mPath = null;
        mShowingImage = false;
        setImageDrawable(null);
        if (mRecycle && mOwnBitmap != null && !mOwnBitmap.isRecycled()) {
            mOwnBitmap.recycle();
        }
        mOwnBitmap = null;
    }

    /**
     * Shrinks a bitmap to fit within width x height, keeping its aspect ratio; a size of 0 or less
     * does not limit. Returns null when the bitmap already fits.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float ratio = 1f;
        if (width > 0) {
            ratio = Math.min(ratio, (float) width / bitmap.getWidth());
        }
        if (height > 0) {
            ratio = Math.min(ratio, (float) height / bitmap.getHeight());
        }
        if (ratio >= 1f) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    private void showLoadingImage() {
        mShowingImage = false;
        if (!TextUtils.isEmpty(mLoadingPath)) {
            display(loadLocal(mLoadingPath, true), mLoadingCrop, mLoadingGravity, false);
        }
    }

    /**
     * AppImage covers drawables named with an extension, assets, files and inline data; a bare
     * name such as "default_loading_image" is looked up as a drawable.
     */
    private Bitmap loadLocal(String path, boolean scaleImg) {
        Bitmap bitmap = AppImage.getImageWithPath(this, path, mCustomWidth, mCustomHeight, scaleImg);
        if (bitmap == null) {
            int id = getResources().getIdentifier(path, "drawable", getContext().getPackageName());
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), id);
            }
        }
        return bitmap;
    }

    private void display(Bitmap bitmap, String crop, String gravity, boolean isImage) {
        if (bitmap == null) {
            return;
        }
        Bitmap shown = bitmap;
        if (isImage && mAutoScaleDown && "scale".equalsIgnoreCase(crop)) {
            Bitmap scaled = getScaledBitmap(shown, mCustomWidth, mCustomHeight);
            if (scaled != null) {
                shown = scaled;
            }
        }
        if (mRoundCornerPx > 0) {
            Bitmap rounded = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(shown, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()),
                    mRoundCornerPx, mRoundCornerPx, paint);
            shown = rounded;
        }
        mOwnBitmap = shown != bitmap ? shown : null;
        mShowingImage = isImage;
        // Version 0: "scale" and "fill" centre the image, the gravity places unscaled images.
        setCropGravity(0, crop, gravity);
        setImageBitmap(shown);
    }
}
