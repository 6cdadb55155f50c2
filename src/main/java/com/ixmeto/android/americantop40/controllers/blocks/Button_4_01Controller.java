package com.ixmeto.android.americantop40.controllers.blocks;

import com.ixmeto.android.americantop40.models.blocks.Block;

/**
 * Button version 4.01: its block adds nothing to ButtonBlock.
 */
public class Button_4_01Controller extends ButtonController {

    public Button_4_01Controller(Block block) {
        super(block);
    }
}
