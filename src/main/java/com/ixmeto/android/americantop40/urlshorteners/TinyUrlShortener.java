/*
 * Shortens a URL through the TinyURL create endpoint, whose reply body is the short URL itself.
 * start URL-encodes the long URL into the query string and fetches it in the background.
 * URLDelegate hands a reply starting with "http" to the caller's delegate and treats anything else
 * as failure with a null message. This class is registered under type "tiny".
 */
package com.ixmeto.android.americantop40.urlshorteners;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.URLRequest;
import com.ixmeto.android.americantop40.util.URLRequestDelegate;

import java.net.URLEncoder;

public class TinyUrlShortener extends URLShortener
{
    private static final String TAG = TinyUrlShortener.class.getSimpleName();
    private static final String SERVICE_URL = "https://tinyurl.com/api-create.php?url=%s";

    protected class URLDelegate implements URLRequestDelegate
    {
        private URLShortenerDelegate mDelegate;

        public URLDelegate(URLShortenerDelegate delegate)
        {
            mDelegate = delegate;
        }

        public void finishWithData(URLRequest req, StringBuilder data)
        {
            String url = data.toString();

            // The whole body is taken as the result with no parsing, so a plain-text error reply
            // fails this prefix test.
            if (url.startsWith("http"))
            {
                if (null != mDelegate)
                    mDelegate.finishWithResult(url);
            }
            else
            {
                if (null != mDelegate)
                    mDelegate.failedWithError(null);
            }
        }

        public void finishWithFile(String filePath)
        {
            // nothing here.
        }

        public void failedWithError(URLRequest request, String error)
        {
            LogMgr.error(TAG, "request failed with error " + error);

            if (mDelegate != null)
                mDelegate.failedWithError(error);
        }
    }

    @Override
    protected String getType()
    {
        return "tiny";
    }

    @Override
    public void start(URLShortenerDelegate delegate)
    {
        // URLEncoder.encode without a charset uses the platform default encoding. setUrl must have
        // been called before start.
        String serviceUrl = String.format(SERVICE_URL, URLEncoder.encode(getUrl()));

        URLRequest urlRequest = new URLRequest(serviceUrl);
        urlRequest.startInBackground(new URLDelegate(delegate));
    }
}
