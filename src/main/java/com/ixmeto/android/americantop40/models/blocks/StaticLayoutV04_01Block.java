/*
 * Canvas block of type "canvasV4.1" that keeps the centered flag of StaticLayoutBlock but uses
 * StaticLayoutV04_01Setting as its setting class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.StaticLayoutV04_01Setting;

public class StaticLayoutV04_01Block extends StaticLayoutBlock {

    @Override
    public String getType() {
        return "canvasV4.1";
    }

    @Override
    public Class getSettingClass() { return StaticLayoutV04_01Setting.class; }

}
