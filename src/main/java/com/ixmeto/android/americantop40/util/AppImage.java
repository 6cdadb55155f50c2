/*
 * Loads bitmaps by name, path or inline Base64 data and caches them, and builds state-dependent
 * drawables and tinted bitmaps for views. getImageWithPath checks a soft-reference cache keyed by
 * the path's hash. On a miss it treats very long strings as Base64 image data (via getDBImage),
 * and otherwise tries a drawable resource, then an asset, then an absolute file, adding a
 * reflection if asked. The state-list builders pair a normal bitmap with tinted copies from
 * getColorFilteredBitmap and hand bitmaps to the activity's recycle list. getResourceId resolves
 * names to drawable ids by reflection and caches the result, which getImageWithPath and
 * setCropGravity both rely on.
 */
package com.ixmeto.android.americantop40.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.scripts.ESImageMap;
import com.ixmeto.android.americantop40.views.ESImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * <p>
 * AppImage is utility class and contains frequently used methods related to App Images
 * 
 */

public final class AppImage {
	 private static final String CLASS_TAG = AppImage.class.getSimpleName();

	 /**
	  * Maps a local image name to its drawable id; a failed lookup is stored as -1, so the
	  * reflection in getResourceId runs at most once per name.
	  */
	 private static final HashMap<String, Integer> mImageResourceId = new HashMap<String, Integer>();
	 /**
	  * Keyed by the int hashCode of a path, with "_reflected" appended for reflected variants;
	  * soft references let the garbage collector reclaim bitmaps, so a lookup can yield null even
	  * after a put.
	  */
	 public static final KeyValueCache<Integer, SoftReference<Bitmap>> mAppImageValuesByPath = new KeyValueCache<Integer, SoftReference<Bitmap>>(15);
	 /**
	  * Used only by the one-argument getDBImage, keyed by the decimal string of the data's
	  * hashCode.
	  */
	 private static final LRULimitedMemoryCache mDBImageCache = new LRULimitedMemoryCache(15);

	
    public static Bitmap getImageWithPath(String cpImg) { return getImageWithPath( null, cpImg, 0, 0); }
    /**
     * Reflected loads always pass scaling as true.
     */
    public static Bitmap getImageWithPath(String cpImg, boolean includeReflection) { return getImageWithPath( null, cpImg, 0, 0, true, includeReflection); }
    /**
     * Looks up the selected variant by prefixing "selected/" to the given path.
     */
    public static Bitmap getSelectedImageWithPath(String cpImg) { return getImageWithPath(null,"selected/".intern() + cpImg,0,0); }
    
    public static Bitmap getImageWithPath(ESImageView aptImgView, String cpPath, int customWidth, int customHeight) {
    	return getImageWithPath(aptImgView, cpPath, customWidth, customHeight, true);
    }

    /**
     * Variant with a parameter for image scaling.
     */
    public static Bitmap getImageWithPath(ESImageView aptImgView, String cpPath, int customWidth, int customHeight, boolean pbScaleImg) {
    	return getImageWithPath(aptImgView, cpPath, customWidth,customHeight,pbScaleImg, false);
    }

    /**
     * Returns null when cpPath is null, when every source fails, or when decoding runs out of
     * memory.
     */
    public static Bitmap getImageWithPath(ESImageView aptImgView, String cpPath, int customWidth, int customHeight, boolean pbScaleImg, boolean includeReflection) {
        Bitmap cpImg = null;
        if (cpPath != null) {
            // For "a.png" the plain key is "a.png".hashCode() and the reflected key is
            // "a.png_reflected".hashCode(), so both versions are cached side by side.
            int path = includeReflection? (cpPath + "_reflected").hashCode() : cpPath.hashCode();
            cpImg = mAppImageValuesByPath.get(path) == null ? null : mAppImageValuesByPath.get(path).get();
            // A recycled bitmap left in the cache counts as a miss and is reloaded.
            if (cpImg != null && cpImg.isRecycled()) cpImg = null;
            // Strings of 2000 or more characters are treated as inline Base64 image data, not as
            // paths; getDBImage also stores its result under the same key.
            if (cpImg == null && cpPath.length() >= 2000) {
               cpImg = getDBImage(aptImgView, cpPath, path,pbScaleImg);
            }

            if (cpImg == null) {
                try {
                	//Check if we are accessing local resources
                	int resId = getResourceId(cpPath);
                	
                	// getResourceId returns -1 when no drawable matches, which sends the load to
                	// the assets instead.
                	if (resId > -1) {
                		//Load using Resources
                		cpImg =	BitmapFactory.decodeResource(AppResource.getInstance().getResources(), resId);
                	} else {
                		//Load from assets
                		cpImg = BitmapUtil.getBitmapFromAsset(cpPath);
                	}
                	// Absolute file paths are tried only after both the resource and asset loads
                	// have failed.
                	if (cpImg == null && cpPath.startsWith("/")) cpImg =  BitmapFactory.decodeFile(cpPath);
                	
                	// The source bitmap was just decoded and is not in the cache yet, so it is
                	// recycled once the reflected copy exists, and only the reflected copy is
                	// cached.
                	if (includeReflection && cpImg != null) {
                		Bitmap bitmapResized = cpImg;
                		cpImg = BitmapUtil.createReflectedImage(cpImg);
                		bitmapResized.recycle();
                	}

                    // write cpImg into memory path
                    if (cpImg != null) mAppImageValuesByPath.put(path, new SoftReference<Bitmap>(cpImg));
                } catch (OutOfMemoryError e) {
                	// Out of memory is logged and swallowed; cpImg stays null and the method
                	// returns null.
                	LogMgr.error(CLASS_TAG, e);
                }
            }

            // Every non-null bitmap at this point has just been stored under path, and the local
            // variable still holds it strongly, so the soft reference cannot have been cleared.
            if (cpImg != null) cpImg = mAppImageValuesByPath.get(path).get();
        }

        return cpImg;
    }

    /**
     * Decodes Base64 image data, downsampling it toward the device's short screen side, and caches
     * it in the separate LRU cache; empty or null input returns null.
     */
    public static Bitmap getDBImage(String cpDBImageData) {
    	if ( TextUtils.isEmpty(cpDBImageData)) {
    		return null;
    	}
    	final String id = String.valueOf(cpDBImageData.hashCode());
    	Bitmap bmp = mDBImageCache.get(id);
    	if (bmp == null) {
	    	int swiDeviceWidth = -1;
	    	int swiDeviceHeight = -1;
	    	BitmapFactory.Options opt = null;
	    	final int STREAM_BUFFER_SIZE = 17 * 1024;
	
	    	try {
	    		// Line breaks are stripped first, because stored Base64 may be wrapped.
	    		byte[] bitmapBuffer = Base64.decodeFast(cpDBImageData.replaceAll("\n", ""));
				if(bitmapBuffer != null && bitmapBuffer.length > 0) {
					opt = new BitmapFactory.Options();
					final byte[] byteArrayForBitmap = new byte[STREAM_BUFFER_SIZE];
					opt.inTempStorage = byteArrayForBitmap;
					// A bounds-only pass fills outWidth and outHeight without allocating pixels;
					// the flag is reset so the second decode produces the bitmap.
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length, opt);
					opt.inJustDecodeBounds = false;
					
					// The device short dimension is computed once, from the portrait width and
					// height template values, and kept in BitmapUtil for later calls.
					if (BitmapUtil.mDeviceShortDimension == -1) {
						swiDeviceWidth = Integer.parseInt(TemplateExpander.sys("devicePortraitWidth"));
						swiDeviceHeight = Integer.parseInt(TemplateExpander.sys("devicePortraitHeight"));
	
						BitmapUtil.mDeviceShortDimension = (swiDeviceWidth < swiDeviceHeight) ? swiDeviceWidth: swiDeviceHeight;
					}
					final int imgChosenShortDimension = (opt.outWidth < opt.outHeight) ? opt.outWidth: opt.outHeight;
	
					if (BitmapUtil.mDeviceShortDimension < imgChosenShortDimension) {
						// Integer division, e.g. a 1500x2000 image on a 720x1280 device gives
						// 1500/720 = 2, so it decodes near 750x1000; a ratio of 1 leaves the
						// default full-size decode.
						final int inSampleSize = imgChosenShortDimension / BitmapUtil.mDeviceShortDimension;
						if (inSampleSize > 1) opt.inSampleSize = inSampleSize;
					}
					bmp = BitmapFactory.decodeByteArray(bitmapBuffer, 0,bitmapBuffer.length,opt);
					mDBImageCache.put(id, bmp);
				}
	    	} catch (OutOfMemoryError e) {
				// On out of memory nothing is cached and bmp is still null, so null is returned.
				System.gc();
			}
    	}

    	return bmp;
	}
    
	/**
	 * Decodes inline Base64 image data, scales it for the app and the view, and caches it under
	 * the caller's key; an out-of-memory error is retried once.
	 */
	public static Bitmap getDBImage(ESImageView aptImgView, String cpDBImageData, int path, boolean pbScaleImg) {
		int counter = 0;
		BitmapFactory.Options opt = null;
		Bitmap dbImage = null;
		do {
			try {
				byte[] bitmapBuffer = Base64.decodeFast(cpDBImageData.replaceAll("\n", ""));
				if(bitmapBuffer != null && bitmapBuffer.length > 0) {
					opt = new BitmapFactory.Options();
					final int STREAM_BUFFER_SIZE = 17 * 1024;
					final byte[] byteArrayForBitmap = new byte[STREAM_BUFFER_SIZE];

					opt.inTempStorage = byteArrayForBitmap;
					dbImage = BitmapFactory.decodeByteArray(bitmapBuffer, 0,	bitmapBuffer.length, opt);
					if(dbImage != null) {
						// When the app scale factor is not 1, a scaled copy replaces the decode
						// and the unscaled bitmap is recycled at once.
						if (pbScaleImg && (AppResource.getInstance().getScale() != 1f)) {

							final Bitmap bmResize=Bitmap.createScaledBitmap(dbImage,
									AppResource.getInstance().getScaledDimension(dbImage.getWidth()),
									AppResource.getInstance().getScaledDimension(dbImage.getHeight()),
									true);
            				dbImage.recycle();
            				dbImage=bmResize;
                        }
						if (aptImgView != null) {
							// Only views whose crop mode is "scale" with auto scale-down enabled
							// get a further fit to their custom size; if that fit returns null the
							// earlier bitmap is kept.
							if ("scale".equalsIgnoreCase(aptImgView.getImageCrop()) && aptImgView.isAutoScaleDown()) {
								final Bitmap tmpBmp = ESImageView.getScaledBitmap(dbImage, aptImgView.getCustomWidth(), aptImgView.getCustomHeight());
								if (tmpBmp != null) {
									dbImage.recycle();
									dbImage = tmpBmp;
								}
							}
						}

						// The key is the one the caller computed, so a later getImageWithPath with
						// the same path finds this bitmap in the cache.
						mAppImageValuesByPath.put(path, new SoftReference<Bitmap>(dbImage));
						return dbImage;
					} else{
						// A failed decode is logged and returns null right away, without a retry.
						LogMgr.error(CLASS_TAG, "Invalid DB Image: " + cpDBImageData);
						return dbImage;
					}
				}
			} catch (OutOfMemoryError e) {
				//On out of memory, collect garbage and retry once
				System.gc();
				LogMgr.error(CLASS_TAG, "url: " + cpDBImageData + " " + e.getMessage());
			}
		} while(++counter < 2);

		return dbImage;
	}

	public static final StateListDrawable getStateListDrawable(AppViewControllerActivity avc, String imgPath) {
		return getStateListDrawable(avc, (Bitmap)null, imgPath);
	}
	public static final StateListDrawable getStateListDrawable(AppViewControllerActivity avc, Bitmap bmpImg, String imgPath) {
		// A supplied bitmap wins; otherwise the image is loaded by path through the cache.
		Bitmap bitmapNormal = bmpImg != null? bmpImg: AppImage.getImageWithPath(imgPath);
		BitmapDrawable bmpDrawPressed = null, bmpDrawFocus = null;

		StateListDrawable stateList = null;
		if (bitmapNormal != null) {
			// An immutable ARGB_8888 copy is what goes onto the activity's recycle list later, so
			// the cached or caller-owned bitmap itself is not recycled.
			bitmapNormal = bitmapNormal.copy(Bitmap.Config.ARGB_8888, false);

			Bitmap bitmapSelected = getColorFilteredSelectedBitmap(bitmapNormal);
			Bitmap bitmapFocus  =  getColorFilteredFocusBitmap(bitmapNormal);

			// If the selected tint is null both extra drawables stay null, and the builder then
			// reuses the normal drawable for focus and pressed.
			if (bitmapSelected != null) {
				bmpDrawFocus =  new BitmapDrawable(avc.getResources(), bitmapFocus);
				bmpDrawPressed = new BitmapDrawable(avc.getResources(), bitmapSelected);
			}
			stateList = getStateListDrawable(avc, new BitmapDrawable(avc.getResources(), bitmapNormal), bmpDrawFocus, bmpDrawPressed);
		}

		return stateList;
	}

	/**
	 * This method is used to get StateListDrawable for 'checkbox'
	 *
	 * @param	avc				: object of AppViewControllerActivity
	 * @param	imageChecked	: Bitmap when checkbox is checked
	 * @param	imageUnchecked	: Bitmap when checkbox is unchecked
	 * @return	StateListDrawable suitable to be used for checkbox background
	 */
	public static StateListDrawable getStateListCheckboxDrawable (AppViewControllerActivity avc, Bitmap imageChecked, Bitmap imageUnchecked) {
		BitmapDrawable imgChked   = new BitmapDrawable (imageChecked);
		// With no unchecked image, the checked drawable is shown in both states.
		BitmapDrawable imgUnChked = (imageUnchecked==null) ? imgChked : new BitmapDrawable (imageUnchecked);

		StateListDrawable sl = new StateListDrawable();
		// StateListDrawable uses the first entry whose states all match, and a negated attribute
		// requires that state to be absent; the last two entries cover any remaining enabled view
		// by its checked state alone.
		sl.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_window_focused, android.R.attr.state_enabled }, imgChked);
		sl.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_window_focused, android.R.attr.state_enabled }, imgUnChked);
		sl.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed, android.R.attr.state_enabled }, imgChked);
		sl.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed, android.R.attr.state_enabled }, imgUnChked);
		sl.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, imgChked);
		sl.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, imgUnChked);
		sl.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, imgChked);
		sl.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, imgUnChked);
		return sl;
	}

	public static final StateListDrawable getStateListDrawableNoRecycleImage(AppViewControllerActivity avc,
			BitmapDrawable bmpDraw, BitmapDrawable bmpDrawFocus, BitmapDrawable bmpDrawPressed) {
		return getStateListDrawable(avc, bmpDraw, bmpDrawFocus, bmpDrawPressed, false);
	}
	public static final StateListDrawable getStateListDrawable(AppViewControllerActivity avc, BitmapDrawable bmpDraw,
			                                                   BitmapDrawable bmpDrawFocus, BitmapDrawable bmpDrawPressed) {
		return getStateListDrawable(avc, bmpDraw, bmpDrawFocus, bmpDrawPressed, true);
	}
	/**
	 * Fills in missing focus or pressed drawables and registers their bitmaps for recycling, then
	 * builds the list; bmpDraw must not be null.
	 */
	private static final StateListDrawable getStateListDrawable(AppViewControllerActivity avc, BitmapDrawable bmpDraw,
            BitmapDrawable bmpDrawFocus, BitmapDrawable bmpDrawPressed, boolean recycleImage) {

		// A true flag marks a drawable that aliases another one, so its bitmap is not added to the
		// recycle list a second time.
		boolean needRecycleBmpDrawFocus = false, needRecycleBmpDrawPressed = false;
		if (bmpDrawFocus == null && bmpDrawPressed == null) {
			bmpDrawFocus = bmpDraw;
			bmpDrawPressed = bmpDraw;
			needRecycleBmpDrawFocus = true;
			needRecycleBmpDrawPressed = true;
		} else if (bmpDrawFocus == null) {
			bmpDrawFocus = bmpDrawPressed;
			needRecycleBmpDrawFocus = true;
		} else if (bmpDrawPressed == null) {
			bmpDrawPressed = bmpDrawFocus;
			needRecycleBmpDrawPressed = true;
		}

		// The no-recycle variant passes false, so the normal bitmap stays under its owner's
		// control.
		if (recycleImage) avc.addBitmapToRecycleList(bmpDraw.getBitmap());
		if (!needRecycleBmpDrawFocus) avc.addBitmapToRecycleList(bmpDrawFocus.getBitmap());
		if (!needRecycleBmpDrawPressed) avc.addBitmapToRecycleList(bmpDrawPressed.getBitmap());

		StateListDrawable stateList = new StateListDrawable();

		// On Google TV the focused state gets a white border
		BitmapDrawable bmpDrawFocusBordered = bmpDrawFocus;
		if(Util.isGoogleTV()) {
			// A mutable ARGB_4444 copy is drawn on, so the unbordered focus bitmap, still used for
			// the selected state, is left unchanged.
			Bitmap convertedImg = bmpDrawFocus.getBitmap().copy(Bitmap.Config.ARGB_4444, true);
			Canvas canvas = new Canvas(convertedImg);
			avc.addBitmapToRecycleList(convertedImg);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			// The four lines trace one-pixel edges along the top, left, right and bottom of the
			// copy.
			canvas.drawLine(0, 0, convertedImg.getWidth(), 1, paint);
			canvas.drawLine(0, 0, 1, convertedImg.getHeight(), paint);
			canvas.drawLine(convertedImg.getWidth()-1, 0, convertedImg.getWidth(), convertedImg.getHeight(), paint);
			canvas.drawLine(0, convertedImg.getHeight()-1, convertedImg.getWidth(), convertedImg.getHeight(), paint);
			bmpDrawFocusBordered = new BitmapDrawable(AppResource.getInstance().getResources(), convertedImg);
		}


		// Entries are matched in order, so pressed beats focused, focused beats selected, and
		// enabled applies only when none of them do; a disabled view in none of these states
		// matches no entry.
		stateList.addState(new int[]{android.R.attr.state_pressed}, bmpDrawPressed);
		stateList.addState(new int[]{android.R.attr.state_focused}, bmpDrawFocusBordered);
		stateList.addState(new int[]{android.R.attr.state_selected}, bmpDrawFocus);
		stateList.addState(new int[]{android.R.attr.state_enabled}, bmpDraw);

		return stateList;
	}
	
	/**
	 * There is no enabled entry, so an idle row draws nothing and its own background shows
	 * through.
	 */
	public static final StateListDrawable getStateListDrawableForList(Drawable focusColor, Drawable selectedColor) {

		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[]{android.R.attr.state_pressed}, selectedColor);
		stateList.addState(new int[]{android.R.attr.state_focused}, focusColor);
		stateList.addState(new int[]{android.R.attr.state_selected}, focusColor);

		return stateList;
	}
	
	public static final StateListDrawable getStateListDrawableForList(Drawable enableColor , Drawable focusColor, Drawable selectedColor ) {
		StateListDrawable stateList =  getStateListDrawableForList ( focusColor, selectedColor);
		if(enableColor!=null){
		// Appended after the other three entries, so it applies only when the row is not pressed,
		// focused or selected.
		stateList.addState(new int[]{android.R.attr.state_enabled}, enableColor);
		}

		return stateList;
	}

	public static final StateListDrawable getStateListDrawableNavBar() {

		StateListDrawable stateList = new StateListDrawable();
		// Pressed and focused each get their own gradient instance with the same colors.
		stateList.addState(new int[]{android.R.attr.state_pressed}, getFocusColorDrawable());
		stateList.addState(new int[]{android.R.attr.state_focused}, getFocusColorDrawable());
		stateList.addState(new int[]{android.R.attr.state_selected}, getSelectedColorDrawable());

		return stateList;
	}

	public static final GradientDrawable getFocusColorDrawable() {
		int edgeColor = AppResource.getInstance().getApp().getFocusColor();
		int centerColor = AppResource.getInstance().getApp().getFocusCenterColor();
	      // Five stops, edge then three center colors then edge, give a vertical band that is
	      // darker or lighter only at its top and bottom edges.
	      return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {edgeColor, centerColor, centerColor, centerColor ,edgeColor});
	}

	public static final GradientDrawable getSelectedColorDrawable() {
		int edgeColor = AppResource.getInstance().getApp().getSelectedColor();
		int centerColor = AppResource.getInstance().getApp().getSelectedCenterColor();
	      return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {edgeColor, centerColor, centerColor, centerColor, edgeColor});
	}

	/**
	 * Create drawable for drawing custom background
	 */

	public static final GradientDrawable getGradientDrawableFromSelectedColor(int selectedColor, int deselectedColor){
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {selectedColor, deselectedColor, deselectedColor, deselectedColor, selectedColor});
	}

	public static final Bitmap getColorFilteredFocusBitmap(Bitmap bmpImage) {
		return getColorFilteredBitmap(bmpImage, AppResource.getInstance().getApp().getFocusColor());
	}

	public static final Bitmap getColorFilteredSelectedBitmap(Bitmap bmpImage) {
		return getColorFilteredBitmap(bmpImage,  AppResource.getInstance().getApp().getSelectedColor());
	}

	public static final Bitmap getColorFilteredBitmap(Bitmap bmpImage, int color) {
		// Each output color is 0.3 times (R+G+B) plus that channel of color, clamped to 255, and
		// alpha is kept; e.g. a pixel (100,100,100) tinted with (0,0,255) becomes (90,90,255).
		float[] array = new float[]{
				0.3f, 0.3f, 0.3f, 0, Color.red(color),
				0.3f, 0.3f, 0.3f, 0, Color.green(color),
				0.3f, 0.3f, 0.3f, 0, Color.blue(color),
				0, 0, 0, 1, 0 };

		ColorMatrix matrix = new ColorMatrix(array);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		// The result is a new ARGB_4444 bitmap of the same size; copying the density makes it draw
		// at the same size as the source.
		Bitmap convertedImg = Bitmap.createBitmap(bmpImage.getWidth(), bmpImage.getHeight(), Bitmap.Config.ARGB_4444);
		convertedImg.setDensity(bmpImage.getDensity());
		Canvas canvas = new Canvas(convertedImg);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
	    canvas.drawBitmap(bmpImage, 0, 0, paint);

		return convertedImg;
	}

	/**
	 * Method retrieve the drawable id for specified local image.
	 * @param localImgName the local image name.
	 * @return the drawable id, or -1 if there is none.
	 */
	public static final int getResourceId(String localImgName) {
		Integer id =  mImageResourceId.get(localImgName);
		// A cached -1 is also returned here, so names that already failed are not looked up again.
		if (id != null) return id;

        // A mapped file name takes precedence; otherwise the name itself is used as the file name.
        String imgName = ESImageMap.ImageNameToFileNameMap.get(localImgName);
        if (imgName == null) imgName = localImgName;

		// Names without an extension, such as "logo", return -1 and are not cached.
		if (TextUtils.isEmpty(imgName) || imgName.lastIndexOf(".") == -1) return -1;
		
		try {
		    // The extension is cut at the last dot, so "logo.png" reads the static field
		    // R.drawable.logo.
		    id = (Integer) R.drawable.class.getDeclaredField(imgName.substring(0, imgName.lastIndexOf("."))).get(null);
		    mImageResourceId.put(localImgName, id);
		} catch( Exception e ) {
		    LogMgr.warn(CLASS_TAG,String.format ("Path: %s Exception: %s", localImgName, e));
		    // Any failure, such as a missing field, is cached as -1.
		    mImageResourceId.put(localImgName, -1);
		}

		return id == null ? -1 : id;
	}
	
	/**
	 * Set crop and gravity to imageview
	 */
	public static void setCropGravity(ImageView iv, String imagePath, String imageCrop, String imageGravity) {
		int imgId = getResourceId(imagePath);
      Bitmap image = null;
      if (imgId == -1) {
      	// With no resource, strings of 50 or more characters are decoded as Base64 image data and
      	// cached under the same key getImageWithPath uses; otherwise the view is left unchanged.
      	if (imagePath.length() >= 50) image = getDBImage(null, imagePath, imagePath.hashCode(), true);
      	if (image == null) return;
      }

      // set ImageCrop
      if("scale".equalsIgnoreCase(imageCrop)) {
      	iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
      	if (image != null) iv.setImageBitmap(image);
      	else iv.setImageResource(imgId);
      } else if("fill".equalsIgnoreCase(imageCrop)) {
      	iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
      	if (image != null) iv.setImageBitmap(image);
      	else iv.setImageResource(imgId);
      } else if (imageGravity != null) {
      	// When imageCrop is neither "scale" nor "fill" and no gravity is given, the view is left
      	// unchanged.
      	int gravity = 0, gravityX, gravityY;
      	// gravityX holds the vertical part, "n" or "s", and gravityY the horizontal part, "e" or
      	// "w"; e.g. "sw" gives BOTTOM|LEFT, and a missing letter gives center on that axis.
      	gravityX = imageGravity.contains("n") ? Gravity.TOP : imageGravity.contains("s") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
      	gravityY = imageGravity.contains("e") ? Gravity.RIGHT : imageGravity.contains("w") ?  Gravity.LEFT : Gravity.CENTER_HORIZONTAL;
      	gravity = gravityX | gravityY;

          // center image, or align it to the top left or bottom right corner
      	if (gravityX == Gravity.CENTER_VERTICAL && gravityY == Gravity.CENTER_HORIZONTAL ||
				gravityX == Gravity.TOP && gravityY == Gravity.LEFT ||
              gravityX == Gravity.BOTTOM && gravityY == Gravity.RIGHT) {

      		if (gravityX == Gravity.TOP && gravityY == Gravity.LEFT) {
      			iv.setScaleType(ImageView.ScaleType.FIT_START);
      		} else if (gravityX == Gravity.BOTTOM && gravityY == Gravity.RIGHT) {
      			iv.setScaleType(ImageView.ScaleType.FIT_END);
      		} else {
      			iv.setScaleType(ImageView.ScaleType.CENTER);
      		}

          	if (image != null) iv.setImageBitmap(image);
          	else iv.setImageResource(imgId);
          } else {
          	if (image != null) iv.setBackgroundDrawable(new BitmapDrawable(iv.getResources(), image));
          	else iv.setBackgroundResource(imgId);
          	BitmapDrawable bgDrawable = (BitmapDrawable)iv.getBackground();
          	// Setting gravity on the background bitmap places it inside the view's bounds instead
          	// of stretching it across them.
          	bgDrawable.setGravity(gravity);
          }
      }
	}
}
