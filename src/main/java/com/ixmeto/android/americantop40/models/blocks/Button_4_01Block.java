/*
 * A ButtonBlock that differs only in reporting its type as "button401".
 */
package com.ixmeto.android.americantop40.models.blocks;

public class Button_4_01Block extends ButtonBlock {

    @Override
    public String getType() {
        return "button401";
    }
}
