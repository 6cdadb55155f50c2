/*
 * Opens the system share chooser with plain text. It first logs a share request to the tracking
 * manager. It then builds an ACTION_SEND intent whose subject and body come from the expanded
 * attributes, and wraps it in a chooser titled by the title attribute.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.reporting.ReportingMgr;
import com.ixmeto.android.americantop40.util.Util;

public class ShareScript extends Script {

    @Override
    public String getType() {
        return "share";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        // The share is logged as Requested before the chooser opens; the script receives no result
        // telling which target, if any, was picked.
        TrackingMgr.getInstance().logShare("share", getReportingValue(), ReportingMgr.ReportingLogResult.Requested);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        sendIntent.putExtra(Intent.EXTRA_TEXT, getBody());
        activity.startActivity(Intent.createChooser(sendIntent, getChooserTitle()));

        return true;
    }

    private String getChooserTitle() {
        String title = expandKey("title");
        // Only a null title falls back to "Share via"; an empty title is kept as is.
        if (title == null) {
            title = "Share via";
        }
        return title;
    }

    private String getSubject() {
        return Util.blankIfNull(expandKey("subject"));
    }

    private String getBody() {
        return Util.blankIfNull(expandKey("body"));
    }

}
