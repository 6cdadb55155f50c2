/*
 * Script of type "facebook_post". It reads the prompt, link, link text, image URL, description and
 * silent keys through expandKey, builds a FacebookPost and passes it to FacebookMgr.publishStory.
 * exec returns true whatever the publish does.
 */
package com.ixmeto.android.americantop40.thirdparty.facebook.scripts;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.thirdparty.facebook.FacebookMgr;
import com.ixmeto.android.americantop40.thirdparty.facebook.models.FacebookPost;
import com.ixmeto.android.americantop40.util.TemplateFormatter;
import com.ixmeto.android.americantop40.util.Util;

public class FacebookPostScript extends Script
{
    @Override
    public String getType()
    {
        return "facebook_post";
    }

    @Override
    public boolean exec(Activity context, View sourceView)
    {
        FacebookPost fbPost = new FacebookPost(isSilent(), getReportingValue());
        fbPost.setDescription(getFBDescription());
        fbPost.setImageUrl(getImageUrl());
        fbPost.setLinkText(getLinkText());
        fbPost.setLinkUrl(getLinkUrl());
        fbPost.setPrompt(getPrompt());
        FacebookMgr.publishStory(context, fbPost);
        return true;
    }

    private String getPrompt()
    {
        // Only the prompt goes through Uri.encode. The other text fields go into the post as
        // expanded.
        return Uri.encode(Util.blankIfNull(expandKey("prompt")));
    }

    private String getLinkText()
    {
        return Util.blankIfNull(expandKey("linkText"));
    }

    private String getLinkUrl()
    {
        return Util.blankIfNull(expandKey("linkUrl"));
    }

    private String getImageUrl()
    {
        return Util.blankIfNull(expandKey("imageUrl"));
    }

    private String getFBDescription()
    {
        String rawDescription = Util.blankIfNull(expandKey("description"));
        String desc = TemplateFormatter.stripHtml(rawDescription);

        // The cut comes after HTML stripping, so the limit counts the text left once tags are
        // removed. A 12,000-character result keeps its first 10,000 characters.
        if (desc.length() > 10000)
            desc = desc.substring(0, 10000);

        return desc;
    }

    private boolean isSilent()
    {
        return Util.getBool(expandKey("silent"));
    }
}
