/*
 * Handles the purchase script, choosing a path by the alternateStore attribute. With no alternate
 * store, it hands the product and completion attributes to ProductMgr.purchaseProduct. When
 * alternateStore equals TMOBILE, ignoring case, it checks that param1 is set and that the device
 * reports a line-one phone number, showing an error dialog when either is missing. Any other store
 * value shows the invalid-store error. exec returns true on every path.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.ProductMgr;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <purchase/>
 */
public class PurchaseScript extends Script {

    /**
     * Every error dialog here uses this one id, whichever message it carries.
     */
    private static final int DIALOG_ID = 613615;
    private static final String TMOBILE = "tmobile";

    @Override
    public String getType() {
        return "purchase";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        String alternateStore = getAlternateStore();
        // TextUtils.isEmpty treats null and an empty string alike, so an absent attribute takes
        // the default store path.
        if (TextUtils.isEmpty(alternateStore)) {
            ProductMgr.getInstance().purchaseProduct(context, getProductId(), getCompletionString());
        } else if (alternateStore.equalsIgnoreCase(TMOBILE)) {
            String partnerPurchaseRequestId = getParam1();
            if (TextUtils.isEmpty(partnerPurchaseRequestId)) {
                showErrorDialog(context, R.string.purchase_missing_data);
            } else {
                // getLine1Number may return null or an empty string when the number is unknown;
                // isEmpty below counts both as missing.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = tm.getLine1Number();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showErrorDialog(context, R.string.purchase_missing_phone_number);
                }
            }
        } else {
            showErrorDialog(context, R.string.purchase_invalid_store);
        }

        return true;
    }

    private void purchaseTmobile() {
    }

    private String getProductId() {
        return Util.blankIfNull(expandKey("product"));
    }

    private String getCompletionString() {
        return Util.blankIfNull(expandKey("completion"));
    }

    private String getAlternateStore() {
        return expandKey("alternateStore");
    }

    private String getParam1() {
        return expandKey("param1");
    }

    private String getParam2() {
        return expandKey("param2");
    }

    private void showErrorDialog(Activity activity, int messageResId) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(messageResId).create();

        Util.showDialog(activity, DIALOG_ID, dialog);
    }

}
