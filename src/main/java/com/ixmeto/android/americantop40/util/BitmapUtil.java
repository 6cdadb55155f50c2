package com.ixmeto.android.americantop40.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.ExpansionFileMediaCacheMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.services.ZipFileContentProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Bitmap helpers, and the lookup of app image paths. An app image path is, in this order: an
 * absolute file path, a drawable by file name, a file the app stored in its documents folder
 * (updates override what ships), an entry of the expansion zip, or an asset.
 */
public class BitmapUtil {
	private static final String CLASS_TAG = BitmapUtil.class.getSimpleName();

	/** Shorter side of the device in pixels, -1 until AppImage computes it. */
	public static int mDeviceShortDimension = -1;

	/** Frame duration of an animated image line that gives none. */
	private static final int DEFAULT_FRAME_MS = 100;
	/** Pixels between an image and its reflection. */
	private static final int REFLECTION_GAP = 4;

	/**
	 * The universal-image-loader URI of an app image path, or null when the path already has a
	 * scheme (URLs and URIs are kept as they are) or names no image.
	 */
	public static String getImagePathForImageLoader(Context context, String path) {
		if (TextUtils.isEmpty(path) || path.contains("://")) {
			return null;
		}
		if (path.startsWith("/")) {
			return Scheme.FILE.wrap(path);
		}
		int resId = AppImage.getResourceId(path);
		if (resId != -1) {
			return Scheme.DRAWABLE.wrap(String.valueOf(resId));
		}
		File stored = new File(AppResource.getDocumentsAppPathForFile(path));
		if (stored.isFile()) {
			return Scheme.FILE.wrap(stored.getAbsolutePath());
		}
		App app = AppResource.getInstance().getApp();
		if (app != null && app.usesExpansionFile() && ExpansionFileMediaCacheMgr.getInstance().contains(path)) {
			return String.format(ZipFileContentProvider.ZIP_FILE_CONTENT_PROVIDER, path);
		}
		try {
			context.getAssets().open(path).close();
			return Scheme.ASSETS.wrap(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Opens an app image path (see the class comment); null when it names nothing local.
	 */
	private static InputStream open(Context context, String path) throws IOException {
		String uri = getImagePathForImageLoader(context, path);
		return uri == null ? null : new BaseImageDownloader(context).getStream(uri, null);
	}

	/**
	 * Decodes the image at an app path that is not a drawable; null when there is none.
	 */
	public static Bitmap getBitmapFromAsset(String path) {
		InputStream in = null;
		try {
			in = open(AppResource.getInstance(), path);
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogMgr.warn(CLASS_TAG, String.format("Path: %s Exception: %s", path, e));
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * A new bitmap: the image above a gap and its lower half mirrored, fading out downwards.
	 */
	public static Bitmap createReflectedImage(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		int reflectionHeight = Math.max(1, height / 2);

		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		reflection.recycle();

		// Keeps the reflection's alpha times a gradient from 44% to 0%.
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}

	/**
	 * A new bitmap of the wallpaper size the launcher asks for (else the screen size), filled by
	 * the image scaled to cover it and centred.
	 */
	public static Bitmap formatForWallpaper(Activity activity, Bitmap image) {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
		int width = wallpaperManager.getDesiredMinimumWidth();
		int height = wallpaperManager.getDesiredMinimumHeight();
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		float scale = Math.max((float) width / image.getWidth(), (float) height / image.getHeight());

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate((width - image.getWidth() * scale) / 2f, (height - image.getHeight() * scale) / 2f);
		canvas.scale(scale, scale);
		canvas.drawBitmap(image, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * A looping, started animation from a ".animated" app path: a text file with one frame per
	 * line, "imagePath" or "imagePath,durationMs" (default 100 ms). Null when the file is missing
	 * or no frame loads.
	 */
	public static AnimationDrawable getAnimationDrawableFromPath(Context context, String path) {
		AnimationDrawable animation = new AnimationDrawable();
		InputStream in = null;
		try {
			in = open(context, path);
			if (in == null) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] parts = line.split(",");
				Bitmap frame = parts[0].trim().length() == 0 ? null : AppImage.getImageWithPath(parts[0].trim());
				if (frame != null) {
					int duration = parts.length > 1 ? Util.zeroIfNotValid(parts[1].trim()) : 0;
					animation.addFrame(new BitmapDrawable(context.getResources(), frame), duration > 0 ? duration : DEFAULT_FRAME_MS);
				}
			}
		} catch (IOException e) {
			LogMgr.warn(CLASS_TAG, String.format("Path: %s Exception: %s", path, e));
		} finally {
			close(in);
		}
		if (animation.getNumberOfFrames() == 0) {
			return null;
		}
		animation.setOneShot(false);
		animation.start();
		return animation;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
