package com.ixmeto.android.americantop40.controllers.blocks;

import com.ixmeto.android.americantop40.models.blocks.Block;

/**
 * Button version 4.02: its block adds nothing to Button_4_01Block.
 */
public class Button_4_02Controller extends Button_4_01Controller {

    public Button_4_02Controller(Block block) {
        super(block);
    }
}
