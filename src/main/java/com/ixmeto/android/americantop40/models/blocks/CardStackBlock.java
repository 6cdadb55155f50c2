/*
 * Model for a card stack block: it names the block used for each card, its data source, background
 * image settings and fill colour, and sizes for inner margins, card width, height and offset. It
 * is linked to CardStackSetting.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.settings.CardStackSetting;
import com.ixmeto.android.americantop40.util.Util;

public class CardStackBlock extends Block {

    /**@return the block name for the cards
     *
     */
    public String getCardBlock(){
      // Returns only the name as a string; resolving it to a block is left to callers.
      return Util.blankIfNull(expandKey("cardBlock"));
    }

    public DataSourcePath getDataSource(){
        // The data source path is built from the expanded value, not from the raw attribute as in
        // some other blocks.
        return new DataSourcePath(expandKey("dataSource"));
    }
    public String getBackGroundImage(){
        return Util.blankIfNull(expandKey("backgroundImage"));
    }
    public String getBackGroundImageCrop(){
        return Util.blankIfNull(expandKey("backgroundImageCrop"));
    }

    public int getFillColor(){
        // An empty or unrecognised value falls back to transparent.
        return Util.parseColor(expandKey("fillColor"));
    }

    public String getName(){
        return Util.blankIfNull(expandKey("name"));
    }

    public String getBackgroundImageGravity(){
    return Util.blankIfNull(expandKey("backgroundImageGravity"));
    }

    public int getInnerMarginTop(){
       // Each inner margin, like the card sizes below, goes through Util.zeroIfNotValid and then
       // AppResource.getScaledDimension, so values come back already scaled rather than as
       // written.
       return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginTop")));
    }
    public int getInnerMarginBottom(){
       return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginBottom")));
    }
    public int getInnerMarginLeft(){
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginLeft")));
    }
    public int getInnerMarginRight(){
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginRight")));
    }
    public int getCardWidth(){
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("cardBlockWidth")));
    }

    public int getCardHeight(){
        // Reads the plain "height" key, not a cardBlock-prefixed one like the card width above.
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("height")));
    }

    public int getCardBlockOffset(){
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("cardBlockOffset")));
    }
    @Override
    public String getType() {
        return "cardStack";
    }

    @Override
    public Class getSettingClass() {
        return CardStackSetting.class;
    }
}
