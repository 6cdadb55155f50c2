package com.ixmeto.android.americantop40.controllers.blocks;

import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.StaticLayoutSetting;

import java.util.ArrayList;

/**
 * Places the children at their offsets as StaticLayoutV04_01Controller does. StaticLayoutSetting
 * marks a missing offset with -1, where the 4.1 layout takes -100 or less as unset, so the offsets
 * are read through that marker. A missing cell size stays -1, which fills the parent.
 */
public class StaticLayoutController extends StaticLayoutV04_01Controller {

    public StaticLayoutController(Block block) {
        super(block);
        mSettingsList = new ArrayList<Setting>();
        for (Setting setting : block.getSettings()) {
            mSettingsList.add(new Offsets((StaticLayoutSetting) setting));
        }
    }

    private static class Offsets extends StaticLayoutSetting {
        private final StaticLayoutSetting mSetting;

        Offsets(StaticLayoutSetting setting) {
            super(null);
            mSetting = setting;
        }

        @Override
        public String getBlockId() { return mSetting.getBlockId(); }

        @Override
        public int cellWidth() { return mSetting.cellWidth(); }

        @Override
        public int cellHeight() { return mSetting.cellHeight(); }

        @Override
        public int topOffset() { return unset(mSetting.topOffset()); }

        @Override
        public int leftOffset() { return unset(mSetting.leftOffset()); }

        @Override
        public int rightOffset() { return unset(mSetting.rightOffset()); }

        @Override
        public int bottomOffset() { return unset(mSetting.bottomOffset()); }

        private static int unset(int offset) {
            return offset == -1 ? -100 : offset;
        }
    }
}
