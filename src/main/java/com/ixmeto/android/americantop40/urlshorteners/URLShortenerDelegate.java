package com.ixmeto.android.americantop40.urlshorteners;

/**
 * Delegate methods for URL shortener classes.
 *
 */
public interface URLShortenerDelegate
{
    /**
     * Called when service is finished.
     */
    public void finishWithResult(String result);

    /**
     * Called when error occurs.
     */
    public void failedWithError(String error);
}
