/*
 * Model for a dialog block that reads its title, its prompt and whether the user may cancel from
 * expanded attributes. It reports type "dialog" and uses DialogSetting as its settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.DialogSetting;
import com.ixmeto.android.americantop40.util.Util;

public class DialogBlock extends Block {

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

    public boolean userCanCancel() {
        return Util.getBool(expandKey("userCanCancel"));
    }

    @Override
    public Class getSettingClass() {
        return DialogSetting.class;
    }

    @Override
    public String getType() {
        return "dialog";
    }

}
