/*
 * Model for a button block that reads up and down images, toggle behaviour, a global state link
 * and border styling from expanded attributes. It reports type "button" and has no settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.Util;

public class ButtonBlock extends Block {

    public String getUpImage() {
        return Util.blankIfNull(expandKey("upImage"));
    }

    public String getDownImage() {
        return Util.blankIfNull(expandKey("downImage"));
    }

    public boolean toggles() {
        return Util.getBool(expandKey("toggles"));
    }

    public String globalStateLink() {
        return Util.blankIfNull(expandKey("globalStateLink"));
    }

    public int getBorderWidth(){
        // The result of Util.zeroIfNotValid is passed through AppResource.getScaledDimension, so
        // the width comes back scaled rather than as written; getCornerRadius follows the same
        // path.
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("borderWidth")));

    }
    public int getBorderColor(){
        return Util.parseColor(expandKey("borderColor"));
    }

    public int getCornerRadius(){
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("cornerRadius")));
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    @Override
    public String getType() {
        return "button";
    }
}
