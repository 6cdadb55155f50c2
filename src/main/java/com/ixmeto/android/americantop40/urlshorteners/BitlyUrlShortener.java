/*
 * Shortens a URL through the Bitly v3 shorten endpoint. start posts a form with the login, the API
 * key, the long URL and a request for XML, and sends it in the background through URLRequest.
 * URLDelegate reads the reply, takes the url element from the XML and hands it to the caller's
 * URLShortenerDelegate, or reports failure. getType returns "bitly", the key URLShortener uses to
 * find this class.
 */
package com.ixmeto.android.americantop40.urlshorteners;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.scripts.ESPrivateData;
import com.ixmeto.android.americantop40.models.parsers.XmlDocument;
import com.ixmeto.android.americantop40.util.URLRequest;
import com.ixmeto.android.americantop40.util.URLRequestDelegate;
import com.ixmeto.android.americantop40.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class BitlyUrlShortener extends URLShortener
{
    private static final String TAG = BitlyUrlShortener.class.getSimpleName();
    private static final String SERVICE_URL = "https://api.bit.ly/v3/shorten";

    protected class URLDelegate implements URLRequestDelegate
    {
        private URLShortenerDelegate mDelegate;

        public URLDelegate(URLShortenerDelegate delegate)
        {
            mDelegate = delegate;
        }

        public void finishWithData(URLRequest req, StringBuilder data)
        {
            XmlDocument doc = new XmlDocument(data.toString());
            String url = doc.getStringForXPath("/response/data/url");

            // Any value not starting with "http" counts as failure and is reported with a null
            // error message. With a null delegate, both success and failure are dropped.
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
            // Transport failures are logged and passed on with their message, unlike the null
            // message sent for a bad reply.
            LogMgr.error(TAG, "request failed with error " + error);

            if (mDelegate != null)
                mDelegate.failedWithError(error);
        }
    }

    @Override
    protected String getType()
    {
        return "bitly";
    }

    @Override
    public void start(URLShortenerDelegate delegate)
    {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Login and API key are read through Util.getESPString on every call to start.
        nvps.add(new BasicNameValuePair("login", Util.getESPString(ESPrivateData.ESBitlyLogin)));
        nvps.add(new BasicNameValuePair("apiKey", Util.getESPString(ESPrivateData.ESBitlyApiKey)));
        nvps.add(new BasicNameValuePair("longUrl", getUrl()));
        nvps.add(new BasicNameValuePair("format", "xml"));

        try
        {
            HttpPost post = new HttpPost(SERVICE_URL);
            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            // Turns off the Expect: 100-continue handshake, so the form body goes out with the
            // first request.
            post.getParams().setBooleanParameter("http.protocol.expect-continue", false);

            URLRequest urlRequest = new URLRequest(post);
            urlRequest.startInBackground(new URLDelegate(delegate));
        }
        catch (UnsupportedEncodingException e)
        {
            // Java always supports UTF-8. If this is thrown anyway, no request is sent and the
            // delegate is never called.
            LogMgr.error(TAG, e);
        }
    }
}
