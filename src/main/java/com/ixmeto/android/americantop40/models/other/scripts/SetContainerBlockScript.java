/*
 * Asks the activity to put the block named by the expanded "block" attribute into the container
 * named by "container"; either value may be null and is passed on as is.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;

public class SetContainerBlockScript extends Script {
    @Override
    public String getType() {
        return "container_set_block";
    }
    
    @Override
    public boolean exec(Activity context, View view) { 
        ((AppViewControllerActivity) context).replaceBlockInContainer(getContainerId(), getBlockId());
        return true;
    }
    
    private String getContainerId() {
        return expandKey("container");
    }
    
    private String getBlockId() {
        return expandKey("block");
    }
}
