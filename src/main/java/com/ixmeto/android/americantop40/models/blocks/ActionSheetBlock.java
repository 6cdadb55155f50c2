/*
 * Exposes an action sheet's cancel-button flag, title and prompt from expanded attributes. It
 * identifies itself by the type string "actionSheet" and pairs with ActionSheetSetting as its
 * settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.ActionSheetSetting;
import com.ixmeto.android.americantop40.util.Util;

public class ActionSheetBlock extends Block {


    public boolean hasCancelButton() {
        return Util.getBool(expandKey("cancelButton"));
    }

    /**
     * @return title
     */
    public String getTitle() {
        return Util.blankIfNull(expandKey("title"));
    }

    /**
     * @return prompt
     */
    public String getPrompt() {
        return Util.blankIfNull(expandKey("prompt"));
    }

    @Override
    public String getType() {
        return "actionSheet";
    }

    @Override
    public Class getSettingClass() {
        return ActionSheetSetting.class;
    }
}
