/*
 * Describes an image block: the main, overlay, loading and placeholder images with their crop and
 * gravity, plus a caption whose text and styling are held in a TextComponentPojo. That caption
 * object is built from the attribute map by init, which runs from the map constructor and again
 * after every setAttributes call. The default constructor leaves it null, so caption getters need
 * one of those first. hasCaptions gates caption use on both the caption text and the caption
 * position.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.models.blocks.pojo.TextComponentPojo;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class ImageBlock extends Block {

    /**
     * Holds caption styling; each setter in init receives an attribute key name, not a value, for
     * the pojo to work from.
     */
    private TextComponentPojo caption;
    
    public ImageBlock() {
    }

    public ImageBlock(HashMap<String, String> tagsMap){
        super(tagsMap);
        init();
    }
    
    @Override
    public void setAttributes(HashMap<String, String> attributes) {
    	// The parent stores the new attributes first so that init builds the caption from the new
    	// map rather than the old one.
    	super.setAttributes(attributes);
    	init();
    }

    private void init(){
        caption = new TextComponentPojo(mAttributesMap);
        caption.setText("caption");
        caption.setBackgroundColor("captionBackgroundColor");
        caption.setBorderColor("captionBorderColor");
        caption.setBorderWidth("captionBorderWidth");
        caption.setCornerRadius("captionCornerRadius");
        caption.setFont("captionFont");
        caption.setHorizonalInset("captionHorizontalInset");
        caption.setHorizontalAlignment("captionHorizontalAlignment");
        caption.setNumOfLines("captionNumberOfLines");
    }


    @Override
	public String getType() {
		return "image";
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public String getImageSource(String position) {
		return expandKey("imageSource", position);
	}

    public String getImageSourceCrop() {
		return expandKey("imageSourceCrop");
	}

    public String getImageSourceGravity() {
		return expandKey("imageSourceGravity");
	}

    public String getLoadingImage(){
        return expandKey("loadingImage");
    }
    
    public boolean hasOverlayImage() {
        // Checks the raw attribute rather than the expanded one, so a template that expands to
        // nothing still counts as an overlay.
        return !TextUtils.isEmpty(mAttributesMap.get("overlayImage"));
    }

    public String getOverlayImage() {
        return Util.blankIfNull(expandKey("overlayImage"));
    }

    public String getOverlayImageCrop() {
		return expandKey("overlayImageCrop");
	}

    public String getOverlayImageGravity() {
		return expandKey("overlayImageGravity");
	}

    public boolean hasCaptions() {
        String string = mAttributesMap.get("caption");
        // True only when the raw caption is non-empty and the position is not exactly "None"; this
        // comparison is case-sensitive, while isCaptionBottom ignores case.
        return !(string == null || string.length() == 0 || "None".equals(getCaptionPosition()));
    }

    public String getCaption(String position) {
		return caption.getText(position);
	}

    public boolean isCaptionBottom() {
        return (getCaptionPosition().equalsIgnoreCase("bottom"));
    }

    public String getCaptionPosition(){
        return Util.blankIfNull(expandKey("captionPosition"));
    }

    public int getCaptionHorizontalAlignment() {
		return caption.getHorizontalAlignment();
	}

    public FontSpec getCaptionFontSpec() {
            return caption.getFontSpec();
    }

    public int getCaptionBorderColor() {
		return caption.getBorderColor();
	}

    public int getCaptionBorderWidth() {
		return caption.getBorderWidth();
	}

    public int getCaptionBackgroundColor() {
		return caption.getBackgroundColor();
	}

    public int getCaptionCornerRadius() {
		return caption.getCornerRadius();
	}

    public int getCaptionNumberOfLines() {
		return caption.getNumOfLines();
	}

    public int getCaptionHorizontalInset() {
        return caption.getHorizontalInset();
    }

    public String getPlaceHolderImage() {
		return expandKey("placeholderImage");
	}

	public String getPlaceHolderImageCrop() {
		return Util.blankIfNull(expandKey("placeHolderImageCrop"));
	}
	
	public String getPlaceHolderImageGravity() {
		return Util.blankIfNull(expandKey("placeHolderImageGravity"));
	}

}
