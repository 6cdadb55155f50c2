/*
 * Opens a messaging app prefilled with the "number" and "message" attributes and logs the share as
 * requested; the result returns under SEND_SMS_RESULT.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.reporting.ReportingMgr;
import com.ixmeto.android.americantop40.util.Util;

public class SendSmsScript extends Script {
    @Override
    public String getType() {
        return "sms";
    }
    
    @Override
    public boolean exec(Activity context, View view) { 
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms://"));
        sendIntent.putExtra("sms_body", getMessage());
        sendIntent.putExtra("address", getNumber());
        sendIntent.setType("vnd.android-dir/mms-sms");
        // A blank number or message is passed as an empty string.
        context.startActivityForResult(sendIntent, SEND_SMS_RESULT);
   
        // Logged before the user sends anything.
        TrackingMgr.getInstance().logShare("sms", getReportingValue(), ReportingMgr.ReportingLogResult.Requested);
        
        return true;
    }
    
    private String getNumber() {
        return Util.blankIfNull(expandKey("number"));
    }
    
    private String getMessage() {
        return Util.blankIfNull(expandKey("message"));
    }
}
