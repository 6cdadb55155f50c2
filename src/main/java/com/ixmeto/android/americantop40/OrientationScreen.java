/*
 * Launch step that measures the screen once in each orientation, stores the sizes in dp in
 * DictMgr, picks the default orientation and then starts SplashScreenNew. onCreate runs
 * initOrientation, then setDimensions for portrait and then for landscape. The order matters
 * because the landscape step compares its width with the stored portrait width. Sizes already
 * stored are not measured again. A _splashScreenStarted flag in DictMgr alternates between passes:
 * the first pass sets it and starts the splash screen, the next pass clears it without starting
 * anything, and each pass finishes this activity.
 */
package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ixmeto.android.americantop40.managers.DictMgr;

import java.lang.reflect.Method;

public class OrientationScreen extends Activity {
	
	int count  = 0; 

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOrientation();
		// Turns off window animations for this short-lived screen, which measures and finishes at
		// once.
		getWindow().setWindowAnimations(0);
		Intent continueIntent = new Intent(this, SplashScreenNew.class);
		
		// Extras from the launching intent are passed on, so the splash screen sees the same
		// launch data.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			continueIntent.putExtras(extras);
		}
		
		setDimensions(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
					  "_devicePortraitWidth", 
					  "_devicePortraitHeight");
		setDimensions(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
					  "_deviceLandscapeWidth", 
					  "_deviceLandscapeHeight");

		if(!DictMgr.getInstance().dictContainsKey("_splashScreenStarted")) {
			DictMgr.getInstance().setDictValue("_splashScreenStarted", "true");
			startActivity(continueIntent);
		} else {
			DictMgr.getInstance().removeDictValueForKey("_splashScreenStarted");
		}
		
		finish();
	}
	
	/**
	 * Requests the given orientation and measures the display only if the width key is missing
	 * from DictMgr, so each orientation is stored at most once.
	 */
	private void setDimensions(int screenOrientation, String keyForWidth, String keyForHeight) {
	    if (!DictMgr.getInstance().dictContainsKey(keyForWidth)) {
	    	setRequestedOrientation(screenOrientation);
	    	
	        DisplayMetrics dm = new DisplayMetrics();
	        Display display = getWindowManager().getDefaultDisplay();
	        // From API 17 the full display size is read through getRealMetrics, called by
	        // reflection; older versions use getMetrics.
	        if (Build.VERSION.SDK_INT >= 17) {
	            //new pleasant way to get real metrics
	            try {
					Method getRealMetrics = Display.class.getDeclaredMethod("getRealMetrics", new Class[] { DisplayMetrics.class });
					getRealMetrics.invoke(display, dm);
				} catch (Exception e) {
				}
	        } else {
	            display.getMetrics(dm);
	        }
	        
	        // Pixels to dp, truncated: e.g. 1080 px at density 3.0 gives 360. The sides are
	        // assigned by the requested orientation, as the rotation may not have applied yet.
	        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
	        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
	        boolean landscape = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        int width = (int)((landscape ? longSide : shortSide)/dm.density);
            int height = (int)((landscape ? shortSide : longSide)/dm.density);
	        
	        //skip the landscape dimensions when they match the stored portrait width
	        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && width == DictMgr.getInstance().getDictValueForKeyAsInt("_devicePortraitWidth"))
	        	return;
	        
	        DictMgr.getInstance().setDictValue(keyForWidth, width);
			DictMgr.getInstance().setDictValue(keyForHeight, height);
			
			// AppResource.DEVICE_DIMENSIONS_SET is raised only once the landscape sizes are
			// stored, which happens after the portrait ones.
			if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				AppResource.DEVICE_DIMENSIONS_SET = true;

	    }
	}
	
	/**
	 * With the hardware keyboard hidden, the default follows the device's natural orientation;
	 * otherwise portrait is used.
	 */
	private void initOrientation() {
		if(getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)  {

			if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				AppResource.DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}else {
				AppResource.DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}else{
			AppResource.DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		
		
	}

	/**
	 * Infers the natural orientation: a landscape configuration at rotation 0 or 180, or a
	 * portrait one at rotation 90 or 270, means the device is landscape by nature. For example, a
	 * phone turned sideways reports rotation 90 with a landscape configuration, so this returns
	 * portrait.
	 */
	public int getDeviceDefaultOrientation() {

	    WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);

	    Configuration config = getResources().getConfiguration();

	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    return  ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	         config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	         config.orientation == Configuration.ORIENTATION_PORTRAIT)?
	     Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

	}

}
