/*
 * Canvas V4.11 block, the same as the V4.1 block apart from its type string.
 */
package com.ixmeto.android.americantop40.models.blocks;

public class StaticLayoutV04_11Block extends StaticLayoutV04_01Block {

    @Override
    public String getType() { return "canvasV4.11"; }

}
