/*
 * Holds the fields of one Facebook post: link, link text, caption prompt, image URL, description,
 * an optional photo bitmap, a silent flag and a reporting value. Scripts fill an instance through
 * the constructor and setters and pass it to FacebookMgr. getParams turns the text fields into a
 * Bundle keyed by the post request's parameter names and leaves out any field that is null or
 * empty.
 */
package com.ixmeto.android.americantop40.thirdparty.facebook.models;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

public class FacebookPost
{
    @SuppressWarnings("unused")
    private static
    final String TAG = FacebookPost.class.getSimpleName();

    private String prompt;
    private String linkText;
    private String linkUrl;
    private String imageUrl;
    private String imageLinkUrl;
    private String description;

    /**
     * Set only by the constructor and has no setter, so a post's silent flag cannot change after
     * creation.
     */
    private boolean isSilentPost;

    private Bitmap photo;

    /**
     * Set by the constructor and can be replaced later through setReportingValue.
     */
    private String reportingValue;

    /**
     * Create new fb post wih given reporting value
     * @param reportingValue
     */
    public FacebookPost(boolean isSilentPost, String reportingValue)
    {
        this.reportingValue = reportingValue;
        this.isSilentPost = isSilentPost;
    }

    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }

    public void setLinkText(String linkText)
    {
        this.linkText = linkText;
    }

    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setImageLinkUrl(String imageLinkUrl)
    {
        this.imageLinkUrl = imageLinkUrl;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setReportingValue(String reportingValue)
    {
        this.reportingValue = reportingValue;
    }

    /**
     * get current post reporting value
     */
    public String getReportingValue()
    {
        return reportingValue;
    }

    public boolean isSilentPost()
    {
        return isSilentPost;
    }

    public void setPhoto(Bitmap photo)
    {
        this.photo = photo;
    }

    /**
     * The photo bitmap, the silent flag and the reporting value are never put into this Bundle.
     */
    private Bundle getParams()
    {
        Bundle params = new Bundle();
        // Link text is sent as "name" only when a link URL is present. For example, an empty
        // linkUrl with linkText "Song" gives a Bundle with neither "link" nor "name".
        if (!TextUtils.isEmpty(linkUrl))
        {
            params.putString("link", linkUrl);
            if (!TextUtils.isEmpty(linkText))
                params.putString("name", linkText);
        }

        if (!TextUtils.isEmpty(prompt))
            params.putString("caption", prompt);

        if (!TextUtils.isEmpty(imageUrl))
            params.putString("picture", imageUrl);

        if (!TextUtils.isEmpty(description))
            params.putString("description", description);

        return params;
    }
}
