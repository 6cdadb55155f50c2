package com.ixmeto.android.americantop40.urlshorteners;

import android.util.Log;

import com.ixmeto.android.americantop40.managers.LogMgr;

import java.util.HashMap;

/**
 * Abstract URL shortener class.
 *
 */
public abstract class URLShortener
{
    private final static String TAG = URLShortener.class.getSimpleName();

    private final static String URL_SHORTENER_PKG = "com.ixmeto.android.americantop40.urlshorteners.%s";

    /**
     * Simple class names resolved in this package at class load. The try wraps the whole loop, so
     * the first name that fails to load or instantiate stops registration of every name after it.
     */
    protected final static String[] shortenerClasses =
    {
        "BitlyUrlShortener"
        , "NBCUrlShortener"
        , "TinyUrlShortener"
    };

    /*
     * This helper code lets us map "type" strings in JSON
     * to URLShortener subclass types without having to know the URLShortener subclass names
     * themselves.
     */
    protected static HashMap<String, Class> shortenerClassesByType = new HashMap<String, Class>();

    /**
     * Each class is instantiated once only to read its getType() key. It therefore needs an
     * accessible no-argument constructor.
     */
    static
    {
        try
        {
            for (String shortenerClassName : shortenerClasses)
            {
                Class<?> clazz = Class.forName(String.format(URL_SHORTENER_PKG, shortenerClassName));
                if (null != clazz)
                {
                    Object shortener = clazz.newInstance();
                    if (null != shortener)
                    {
                        // A later class reporting the same type replaces an earlier one.
                        shortenerClassesByType.put(((URLShortener) shortener).getType(), clazz);
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            LogMgr.info(TAG, e);
        }
        catch (InstantiationException e)
        {
            LogMgr.error(TAG, e);
        }
        catch (IllegalAccessException e)
        {
            LogMgr.error(TAG, e);
        }
    }

    /**
     * Set through setUrl before start. Subclasses read it through getUrl.
     */
    private String url;

    /**
     * Get URL Shortener with type.
     */
    public static final URLShortener getUrlShortenerWithType(String type)
    {
        URLShortener shortener = null;

        try
        {
            /*
             * shortenerClassesByType initialized above outside methods...
             * so if JSON contains a shortener string type not yet supported
             * in Java, we'll end up with null clazz here.
             */
            java.lang.Class clazz = shortenerClassesByType.get(type);
            if (null != clazz)
            {
                Log.i("URLShortener", "type: " + type);
                shortenerClassesByType.put(type, clazz);
                shortener = (URLShortener) clazz.newInstance();
            }
        }
        catch (IllegalAccessException e)
        {
            LogMgr.error(TAG, e);
        }
        catch (InstantiationException e)
        {
            LogMgr.error(TAG, e);
        }

        return null == shortener
            ? null
            : shortener;
    }

    /**
     * Implemented with each URL shortening subclass.
     */
    protected abstract String getType();

    /**
     * Set item which needs to be shortened.
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Start service request. Listen delegate to get results.
     */
    public abstract void start(URLShortenerDelegate delegate);

    /**
     * Get URL which is set as shortening item parameter.
     */
    public String getUrl()
    {
        return url;
    }
}
