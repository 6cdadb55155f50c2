/*
 * Base for list-style blocks, reading item height, headline and subhead text with line limits and
 * fonts, left and right images, disclosure indicators and empty-result text from the attributes.
 * Here the left image lives under the "image" key and its width under "imageWidth", unlike
 * ListBlock's leftImage keys.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

public abstract class ListBlockBase extends Block {

	public int getListItemHeight() {
		int val = Util.zeroIfNotValid(expandKey("listItemHeight"));
		// Zero stays zero unscaled; any other height goes through AppResource scaling.
		if (val == 0)
        	return 0;
        else
        	return AppResource.getInstance().getScaledDimension(val);
		
	}

	public String getHeadline() {
		return Util.blankIfNull(expandKey("headline"));
	}

	public int getHeadlineMaximumLines() {
		int val = Util.zeroIfNotValid(expandKey("headlineMaximumLines"));
		// A value that converts to zero falls back to two lines: "0" gives 2 and "3" gives 3; the
		// subhead limit follows the same rule.
		return (val==0)?2:val;
	}

	public FontSpec getHeadlineFontSpec() {
		// A FontSpec is built even when the attribute is absent, whereas getEmptyResultFontSpec
		// returns null in that case.
		return new FontSpec(expandKey("headlineFont"));
	}

	public String getSubHead() {
		return Util.blankIfNull(expandKey("subHead"));
	}

	public int getSubHeadMaximumLines() {
		int val = Util.zeroIfNotValid(expandKey("subHeadMaximumLines"));
		return (val==0)?2:val;
	}

	public FontSpec getSubHeadFontSpec() {
		return new FontSpec(expandKey("subHeadFont"));
	}

	public FontSpec getFontSpec() {
		return new FontSpec(expandKey("font"));
	}

    public int getImageHeight(){
	    return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageHeight")));
	}

    public String getLeftImage(){
	    return Util.blankIfNull(expandKey("image"));
	}

	public String getPlaceHolderImage(){
	    return Util.blankIfNull(expandKey("placeholderImage"));
	}

    public int getLeftImageWidth(){
	    return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageWidth")));
	}
	
    public String getRightImage(){
	    return Util.blankIfNull(expandKey("rightImage"));
	}
    
	public int getRightImageWidth(){
	    return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("rightImageWidth")));
	}

	public int getImageMargin(){
		return Util.zeroIfNotValid(expandKey("imageMargin"));
	}

    public boolean hasLeftImages(){
	    // Looks at the raw "image" attribute, the same key that getLeftImage expands.
	    return Util.blankIfNull(mAttributesMap.get("image")).length()>0;
	}

	public boolean hasRightImages() {
		return Util.blankIfNull(mAttributesMap.get("rightImage")).length() > 0;
	}

	public boolean hasDisclosureIndicators() {
		return Util.getBool(expandKey("disclosureIndicators"));
	}

	public String getDisclosureIndicatorImage() {
		return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
	}

    public String getEmptyResultText(){
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    public FontSpec getEmptyResultFontSpec() {
        String font = expandKey("emptyResultFont");
        return (font != null ? new FontSpec(font):null);
    }

}
