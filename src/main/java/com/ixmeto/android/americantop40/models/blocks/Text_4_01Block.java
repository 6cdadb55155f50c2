/*
 * Text block of type "textV4.01" that inherits every getter of TextBlock.
 */
package com.ixmeto.android.americantop40.models.blocks;

public class Text_4_01Block extends TextBlock {
    @Override
    public String getType() {
        return "textV4.01";
    }
}
