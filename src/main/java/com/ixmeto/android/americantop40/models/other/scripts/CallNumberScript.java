/*
 * Places a phone call by starting an ACTION_CALL intent for a tel: URI built from the expanded
 * number attribute. A missing number yields the bare URI "tel:", the call needs the host activity,
 * and the script always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixmeto.android.americantop40.util.Util;

public class CallNumberScript extends Script
{
    private String getNumber() 
    {
        String number = expandKey("number"); 
        return Util.blankIfNull(number);
    }

    @Override
    public String getType()
    {
        return "call";
    }
    
    @Override
	public boolean exec(Activity activity, View view)
	{
		String phone = "tel:" + getNumber();
		Intent sendIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
		activity.startActivity(sendIntent);

		return true;
	}

    
}
