/*
 * Script of type "facebook_logout" that signs out of Facebook. It needs no activity or view and
 * always returns true.
 */
package com.ixmeto.android.americantop40.thirdparty.facebook.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.thirdparty.facebook.FacebookMgr;

public class FacebookLogoutScript extends Script
{
    @Override
    public String getType()
    {
        return "facebook_logout";
    }

    @Override
    public boolean exec(Activity context, View sourceView)
    {
        FacebookMgr.logout();
        return true;
    }
}
