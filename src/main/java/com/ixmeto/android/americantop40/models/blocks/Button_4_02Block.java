/*
 * Extends Button_4_01Block and changes only its reported type, "buttonV4.02".
 */
package com.ixmeto.android.americantop40.models.blocks;

public class Button_4_02Block extends Button_4_01Block {

    @Override
    public String getType() {
        return "buttonV4.02";
    }
}
