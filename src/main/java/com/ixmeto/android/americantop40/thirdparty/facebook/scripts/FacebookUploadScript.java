/*
 * Script of type "facebook_upload" that takes the current image of the block named by its "block"
 * key and uploads it with the "caption" key as the description. The image is fetched on a new
 * background thread. Building the post and calling FacebookMgr.uploadPhoto is then posted back to
 * the UI thread. exec returns true at once, before the upload has started.
 */
package com.ixmeto.android.americantop40.thirdparty.facebook.scripts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.thirdparty.facebook.FacebookMgr;
import com.ixmeto.android.americantop40.thirdparty.facebook.models.FacebookPost;

public class FacebookUploadScript extends Script
{
    @Override
    public String getType()
    {
        return "facebook_upload";
    }

    @Override
    public boolean exec(final Activity context, View sourceView)
    {
        final Thread backThread = new Thread()
        {
            @Override
            public void run()
            {
                // Null when no block matches the id. The post is still built and handed on with a
                // null photo.
                final Bitmap bitmap = getImage(context);

                context.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Upload posts are always created as non-silent.
                        FacebookPost post = new FacebookPost(false, getReportingValue());
                        post.setDescription(getCaption());
                        post.setPhoto(bitmap);
                        FacebookMgr.uploadPhoto(context, post);
                    }
                });
            }
        };

        backThread.start();
        return true;
    }

    private String getCaption()
    {
        return expandKey("caption");
    }

    private String getImageBlockId()
    {
        return expandKey("block");
    }

    private Bitmap getImage(Activity context)
    {
        // Requires the running activity to be an AppViewControllerActivity. Any other Activity
        // throws ClassCastException on the background thread.
        AppViewControllerActivity coreContext = (AppViewControllerActivity)context;
        BlockViewController blockViewController;

        // Context to the view where script was started.
        blockViewController = coreContext.getControllerForBlock(getImageBlockId());
        if (blockViewController != null)
        {
            return blockViewController.getCurrentImage();
        }

        return null;
    }
}
