package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.SplashScreen;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <app_launch/>
 * <p/>
 * Loads another application.
 * <p/>
 * Attributes: identifier (string) - The full identifier string (with package and class name) to
 * launch.
 */
public class LaunchAppScript extends Script {
    @Override
    public String getType() {
        return "app_launch";
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the component in its own task, as a MAIN/LAUNCHER entry.
     */
    @Override
    public boolean exec(Activity context, View currentTap) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(ComponentName.unflattenFromString(getAppIdentifier(context)));
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * This overload ignores identifier and always opens this app's SplashScreen.
     */
    @Override
    public boolean exec(Context context, View v) {
        Intent intent = new Intent(context, SplashScreen.class);
        context.startActivity(intent);
        return true;
    }

    /**
     * An empty or unset identifier falls back to this app's SplashScreen as a component name, e.g.
     * package a.b gives a.b/.SplashScreen (the class a.b.SplashScreen).
     */
    private String getAppIdentifier(Context context) {
        String identifier = Util.blankIfNull(expandKey("identifier"));
        if (TextUtils.isEmpty(identifier)) {
            identifier = context.getPackageName() + "/.SplashScreen";
        }

        return identifier;
    }
}
