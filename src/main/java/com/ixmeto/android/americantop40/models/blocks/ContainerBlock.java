/*
 * A block that hosts another block by id. When its own height is not positive, it borrows the
 * hosted block's height, or that block's default height if the hosted height is not positive
 * either.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;

public class ContainerBlock extends Block {

    public String getContainedBlockId() {
        return expandKey("block");
    }

    @Override
    public int getHeight() {
        int result = super.getHeight();
        if (result <= 0) {
            // If the id matches no block, the non-positive height from super is returned
            // unchanged.
            Block blockRef = AppResource.getInstance().getBlockWithID(getContainedBlockId());
            if (blockRef != null) {
                int bh = blockRef.getHeight();
                result = (bh > 0) ? bh : blockRef.getDefaultHeight();
            }
        }
        return result;
    }

    @Override
    public String getType() {
        return "container";
    }

    @Override
    public Class getSettingClass() {
        return null;
    }
}
