package com.ixmeto.android.americantop40.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

/**
 * A background image placed in its bounds by the app's crop and gravity: crop "scale" fits the
 * whole image, "fill" covers the bounds (the overflow is cut), anything else keeps the image's
 * own size; gravity compass letters ("n", "s", "e", "w", e.g. "ne") place it, centred by default.
 * No caller tiles (tile is false). The source bitmap is shared (AppImage's cache), so
 * the drawable draws a scaled copy of its own, and recycleBitmap frees only that copy.
 */
public class ScalingBackgroundBitmapDrawable extends BitmapDrawable {

	private final String mCrop;
	private final int mGravity;
	private final Rect mDst = new Rect();
	private Bitmap mScaled;

	public ScalingBackgroundBitmapDrawable(View owner, Bitmap bitmap, String crop, String gravity, boolean tile) {
		super(owner.getResources(), bitmap);
		mCrop = crop;
		// Same letters as AppImage.setCropGravity: "n"/"e" win over "s"/"w".
		String g = gravity == null ? "" : gravity;
		mGravity = (g.contains("n") ? Gravity.TOP : g.contains("s") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL)
				| (g.contains("e") ? Gravity.RIGHT : g.contains("w") ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		Bitmap source = getBitmap();
		if (source == null || source.isRecycled() || bounds.isEmpty()) {
			return;
		}
		float width = source.getWidth();
		float height = source.getHeight();
		float scale;
		if ("scale".equalsIgnoreCase(mCrop)) {
			scale = Math.min(bounds.width() / width, bounds.height() / height);
		} else if ("fill".equalsIgnoreCase(mCrop)) {
			scale = Math.max(bounds.width() / width, bounds.height() / height);
		} else {
			scale = getIntrinsicWidth() / width;
		}
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		if (mScaled == null || mScaled.isRecycled() || mScaled.getWidth() != w || mScaled.getHeight() != h) {
			Bitmap old = mScaled;
			mScaled = Bitmap.createScaledBitmap(source, w, h, true);
			if (old != null && old != source && old != mScaled) {
				old.recycle();
			}
		}
		Gravity.apply(mGravity, w, h, bounds, mDst);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mScaled == null || mScaled.isRecycled()) {
			return;
		}
		canvas.save();
		canvas.clipRect(getBounds());
		canvas.drawBitmap(mScaled, null, mDst, getPaint());
		canvas.restore();
	}

	/**
	 * Frees the scaled copy; the shared source is left to its cache.
	 */
	public void recycleBitmap() {
		if (mScaled != null && mScaled != getBitmap()) {
			mScaled.recycle();
		}
		mScaled = null;
	}
}
