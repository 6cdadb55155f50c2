/*
 * Describes a list block: a data-source feed, row sizing and colours, left and right images with
 * loading and placeholder variants, disclosure indicators, empty-result text, optional top and
 * bottom item blocks, and more-item and highlight styling. Most pixel sizes pass through
 * AppResource scaling, and colours go through Util.parseColor. Presence checks read the raw
 * attribute map, while the matching getters read expanded values.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.ListSetting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;

public class ListBlock extends Block {

	@Override
	public String getType() {
		return "list";
	}

	@Override
	public Class getSettingClass() {
		return ListSetting.class;
	}

	public DataSourcePath getFeed() {
		// Unlike most getters, the feed path is built from the raw, unexpanded dataSource
		// attribute.
		return new DataSourcePath(mAttributesMap.get("dataSource"));
	}

    public int getRowHeight(){
        // Zero short-circuits to zero without scaling; any other value, such as 44, is returned as
        // the scaled dimension for 44.
        int val=Util.zeroIfNotValid(expandKey("rowHeight"));
        if (val == 0)
        	return 0;
        else
        	return AppResource.getInstance().getScaledDimension(val);
	}

	public String getRowBackgroundImage() {
		return expandKey("rowBackgroundImage");
	}
	
	public String getRowBackgroundImageCrop(){
		return expandKey("rowBackgroundImageCrop");
	}
	
	public String getRowBackgroundImageGravity(){
		return expandKey("rowBackgroundImageGravity");
	}

	public int getRowSeparatorColor(){
		return Util.parseColor(expandKey("rowSeparatorColor"));
	}

	public int getInterItemHeight(){
    	// Inter-item height and image margin are returned as written, without the scaling that
    	// other sizes get.
    	return Util.zeroIfNotValid(expandKey("interItemHeight"));
	}
	
	public int getImageHeight(){
	    return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageHeight")));
	}
	
	public int getImageMargin(){
		return Util.zeroIfNotValid(expandKey("imageMargin"));
	}
	
    public boolean hasLeftOverlayImage() {
        return !TextUtils.isEmpty(mAttributesMap.get("leftOverlayImage"));
    }
    
    public String getLeftOverlayImage() {
        return Util.blankIfNull(expandKey("leftOverlayImage"));
    }

	public String getLeftOverlayImageCrop(){
		return expandKey("leftOverlayImageCrop");
	}
	
	public String getLeftOverlayImageGravity(){
		return expandKey("leftOverlayImageGravity");
	}
	
    public String getLeftImage(){
	    return Util.blankIfNull(expandKey("leftImage"));
	}

	public String getLeftImageCrop(){
		return expandKey("leftImageCrop");
	}
	
	public String getLeftImageGravity(){
		return expandKey("leftImageGravity");
	}

    public String getLeftLoadingImage(){
	    return Util.blankIfNull(expandKey("leftLoadingImage"));
	}
    

    public String getLeftLoadingImageCrop() {
		return expandKey("leftLoadingImageCrop");
	}

    public String getLeftLoadingImageGravity() {
		return expandKey("leftLoadingImageGravity");
	}

    public String getLeftPlaceHolderImage(){
	    return Util.blankIfNull(expandKey("leftPlaceholderImage"));
	}

    public String getLeftPlaceholderImageCrop(){
		return expandKey("leftPlaceholderImageCrop");
	}

    public String getLeftPlaceholderImageGravity(){
		return expandKey("leftPlaceholderImageGravity");
	}

    public int getLeftImageWidth(){
	    return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("leftImageWidth")));
	}
	
    public String getRightImage(){
	    return Util.blankIfNull(expandKey("rightImage"));
	}

    public String getRightImageCrop() {
		return expandKey("rightImageCrop");
	}

	public String getRightImageGravity(){
		return expandKey("rightImageGravity");
	}

    public String getRightLoadingImage(){
	    return Util.blankIfNull(expandKey("rightLoadingImage"));
	}

    public String getRightLoadingImageCrop() {
		return expandKey("rightLoadingImageCrop");
	}

    public String getRightLoadingImageGravity(){
		return expandKey("rightLoadingImageGravity");
	}

    public int getRowVisitedBackgroundColor(){
	    // An empty colour yields 0 instead of a parsed colour; the key is expanded twice, once for
	    // the test and once for parsing.
	    return TextUtils.isEmpty(expandKey("rowVisitedBackgroundColor"))?0:
	    					Util.parseColor(expandKey("rowVisitedBackgroundColor"));
	}
    
	public int getRightImageWidth(){
	    return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("rightImageWidth")));
	}

    public boolean hasLeftImages(){
	    // Tests the raw leftImage attribute, so a template that would expand to blank still
	    // reports images; hasRightImages does the same for rightImage.
	    return Util.blankIfNull(mAttributesMap.get("leftImage")).length()>0;
	}

    public boolean hasRightImages(){
	    return Util.blankIfNull(mAttributesMap.get("rightImage")).length()>0;
	}
	
	public boolean hasDisclosureIndicators() {
		return Util.getBool(expandKey("disclosureIndicators"));
	}

	public String getDisclosureIndicatorImage() {
		return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
	}
	
	public String getDisclosureIndicatorImageCrop() {
		return Util.blankIfNull(expandKey("disclosureIndicatorImageCrop"));
	}

	public String getDisclosureIndicatorImageGravity() {
		return Util.blankIfNull(expandKey("disclosureIndicatorImageGravity"));
	}

    public String getEmptyResultText(){
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    public FontSpec getEmptyResultFontSpec() {
        String font = expandKey("emptyResultFont");
        // A missing font attribute yields null rather than a default FontSpec.
        return (font != null ? new FontSpec(font):null);
    }

    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> dataSourcePaths = super.getDataSourcePaths();
        // Appends the raw, unexpanded dataSource to whatever paths the parent collects, so the
        // list's feed is included with them.
        dataSourcePaths.add(mAttributesMap.get("dataSource"));
        return dataSourcePaths;
    }

    public boolean topItemBlockExists() {
        // Presence is judged on the raw attribute, while getTopItemBlockId returns the expanded
        // id; the bottom item block pair works the same way.
        return !TextUtils.isEmpty(mAttributesMap.get("topItemBlock"));
    }

    public String getTopItemBlockId() {
        return expandKey("topItemBlock");
    }
    
    public int getTopItemBlockHeight() {
        // The height is written in unscaled units, converted with zeroIfNotValid, then scaled
        // through AppResource.
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("topItemBlockHeight")));
    }
    
    public boolean bottomItemBlockExists() {
        return !TextUtils.isEmpty(mAttributesMap.get("bottomItemBlock"));
    }

    public String getBottomItemBlockId() {
        return expandKey("bottomItemBlock");
    }
    
    public int getBottomItemBlockHeight() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("bottomItemBlockHeight")));
    }

    public boolean isAnchorToBottom(){
        return Util.getBool(expandKey("anchorToBottom"));
    }

    public String getMoreItemImage(){
    	return expandKey("moreItemImage");
    }

    public String getMoreItemImageCrop() {
		return expandKey("moreItemImageCrop");
	}

	public String getMoreItemImageGravity(){
		return expandKey("moreItemImageGravity");
	}

    public String getReloadImage(){
    	// Always returns null; no reload image is read from the attributes.
    	return null;
    }
    
    public int getReloadTextColor(){
    	return Util.parseColor(expandKey("reloadTextColor"));
    }

    
    public int getHighlightedBackgroundColor(){
    	String str=Util.blankIfNull(expandKey("highlightedBackgroundColor"));
		// A blank value gives 0 instead of being parsed: "" gives 0, while "#FF0000" is handed to
		// parseColor.
		return (str.length()!=0)?Util.parseColor(str):0;
    }
    
    
    public String getHighlightedBackgroundColorHEX(){
    	// Returns the same text the colour getter reads, unparsed, with blank kept as "".
    	String str=Util.blankIfNull(expandKey("highlightedBackgroundColor"));
		return (str.length()!=0)?str:"";
    }
   
}
