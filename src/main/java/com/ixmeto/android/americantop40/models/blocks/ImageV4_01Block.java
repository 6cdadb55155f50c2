/*
 * Extends the image block with pinch zoom, keeping the last image while loading, and a fade
 * appearance animation.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class ImageV4_01Block extends ImageBlock {		
	@Override
	public String getType() {
		return "imageV4.01";
	}
    
	public String getAppearanceAnimation(){
		// "none" in any case gives no animation; any other value, whatever it names, gives "fade".
		if(getAttribute("appearanceAnimation").equalsIgnoreCase("none"))
            return null;
        return "fade";
	}
    
    public boolean enablePinchToZoom(){
        return Util.getBool(expandKey("enablePinchToZoom"));
    }
    
    public boolean keepLastImageBeforeLoading(){
    	return Util.getBool(expandKey("keepLastImageBeforeLoading"));
    }
}
