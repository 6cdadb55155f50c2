/*
 * Script of type "facebook_login" that starts Facebook sign-in for the activity running it. It
 * returns true whatever the sign-in does.
 */
package com.ixmeto.android.americantop40.thirdparty.facebook.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.thirdparty.facebook.FacebookMgr;

public class FacebookLoginScript extends Script
{
    @Override
    public String getType()
    {
        return "facebook_login";
    }

    @Override
    public boolean exec(Activity context, View sourceView)
    {
        FacebookMgr.login(context);
        return true;
    }
}
