/*
 * Handles the purchase_restore script by calling restoreProducts on the ProductMgr singleton. It
 * reads no attributes, and exec returns true whatever the restore does.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.ProductMgr;

/**
 * <purchase_restore/>
 *
 * Restores the app's purchased products.
 */
public class PurchaseRestoreScript extends Script {

    @Override
    public String getType() {
        return "purchase_restore";
    }

    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        ProductMgr.getInstance().restoreProducts();
        return true;
    }

}
