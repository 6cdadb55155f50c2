package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * <url_open/>
 *
 * Opens the specified URL in a web browser.
 *
 * Attributes: url (string) - URL to display
 */
public class OpenUrlScript extends Script {

    @Override
    public String getType() {
        return "url_open";
    }

    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        String urlString = getUrl();

        // A null url does nothing, and the script still returns true.
        if (urlString != null) {
            // guard against URL with no colon in there, e.g. without
            // http://
            if (!urlString.contains(":")) {
                urlString = "http://" + urlString;
            }

            // When no app can handle the URL, the exception is swallowed and the script still
            // reports success.
            try {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                currentActivity.startActivity(browser);
            } catch (ActivityNotFoundException e1) {
                // no activity can handle the URL
            }
        }
        return true;
    }

    private String getUrl() {
        return expandKey("url");
    }

}
