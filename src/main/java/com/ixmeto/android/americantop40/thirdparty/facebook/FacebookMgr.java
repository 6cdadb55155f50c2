/*
 * Static entry point for Facebook sign-in, sign-out, status posts and photo uploads, which the
 * facebook scripts call with the current Activity. In the code shown every method body is empty
 * and getUserInfo returns null, so a call has no effect and yields no user data.
 */
package com.ixmeto.android.americantop40.thirdparty.facebook;

import android.app.Activity;
import android.content.Intent;

import com.ixmeto.android.americantop40.thirdparty.facebook.models.FacebookPost;

import java.util.Arrays;
import java.util.List;

public class FacebookMgr
{
    private static final String TAG = FacebookMgr.class.getSimpleName();

    /**
     * Holds the same single permission string as PERMISSION_PUBLISH, as a list.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Event names visible to subclasses and the package. Login and status update each have one
     * success name and one failure name.
     */
    protected static final String FACEBOOK_LOGIN_SUCCESS = "facebookLoginSuccess";
    protected static final String FACEBOOK_LOGIN_FAILURE = "facebookLoginFailure";
    protected static final String FACEBOOK_STATUS_UPDATE_SUCCESS = "facebookStatusUpdateSuccess";
    protected static final String FACEBOOK_STATUS_UPDATE_FAILURE = "facebookStatusUpdateFailure";

    private static final String PERMISSION_PUBLISH = "publish_actions";

    protected enum PendingAction
    {
        NONE,
        LOGIN,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public static void logout() {}

    public static void login(final Activity activity) {}

    /**
     * Returns null for every identifier, so a caller must handle a null result.
     */
    public static String getUserInfo(String identifier)
    {
        return null;
    }


    private static final int UPLOAD_IMAGE_LOADING_ID = 78905213;

    public static void publishStory(Activity activity, FacebookPost fbPost) {}

    public static void uploadPhoto(Activity activity, FacebookPost fbPost) {}
}
