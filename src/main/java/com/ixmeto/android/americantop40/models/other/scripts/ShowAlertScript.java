/*
 * Shows a simple alert whose message is the expanded prompt, with a single OK button that only
 * dismisses it. The dialog is handed to the inherited showDialog under a fixed id.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.ixmeto.android.americantop40.util.Util;

public class ShowAlertScript extends Script {

    /**
     * Id passed to showDialog together with the built dialog.
     */
    private static final int DIALOG_ALERT = 200;

    @Override
    public String getType() {
        return "alert";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(getPrompt()).setPositiveButton("OK", null).create();

        showDialog(activity, DIALOG_ALERT, alertDialog);

        return true;
    }

    private String getPrompt() {
        return Util.blankIfNull(expandKey("prompt"));
    }

}
