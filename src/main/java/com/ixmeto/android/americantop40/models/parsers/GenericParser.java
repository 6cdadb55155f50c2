package com.ixmeto.android.americantop40.models.parsers;

import android.util.Xml;

import com.ixmeto.android.americantop40.managers.LogMgr;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds nested HashMaps from XML. Each element is a map of child tag to value. Attributes are
 * stored under "." plus their name and text under "#text". A repeated sibling tag becomes an
 * ArrayList in document order.
 */
public class GenericParser
{
    private static final String CLASSTAG = GenericParser.class.getSimpleName();

    /**
     * This error state is static, so it is shared by every instance and reflects the last parse on
     * any thread.
     */
    private static int mErrorLineNumber = 0;
    private static boolean mHadParseError = false;

    public GenericParser()
    {
        super();
    }

    //example xPathStr = "/tagName[0]/tagName[0]/.attributeName"
    public static Object getObjectAtPath( String xPathStr, HashMap dict )
    {
        Object value = null;

        // parse path
        String components[] = xPathStr.split("/");
        // The path must start with "/". components[0] is the empty string before it and is
        // skipped. For example, "/a[1]/.id" splits into "", "a[1]" and ".id".
        int n = components.length;

        //now traverse the dict to the end of the components list..
        for ( int i=1; i<n; i++ )
        {
            String component = components[i];

            //parse subscripts
            int index = -1;
            int xi = component.indexOf("[");
            int yi = component.indexOf("]");

            if ( xi != -1 && yi != -1 && xi < yi )
            {
                // The subscript must be a decimal integer. Anything else throws
                // NumberFormatException out of this method.
                index = Integer.parseInt( component.substring( xi + 1, yi ) );
                component = component.substring( 0, xi );
            }

            // A tag seen only once is stored as a map, not a one-item list. So [0] on it still
            // returns that map, while a higher subscript returns null.
            value = dict.get( component );

            //did we come up empty??
            if ( value == null )
                break;

            //deal with arrays...
            if ( value.getClass().equals( ArrayList.class ) )
            {
                //access the object
                ArrayList objList = (ArrayList) value;

                //does the user call for a subscript value?
                if ( index != -1 && index >= objList.size() )
                    return null;

                // Without a subscript the whole list becomes the value. Any later component then
                // returns null, because a list is not a HashMap.
                if ( index >= 0 )
                    value = objList.get( index );
            }
            else if ( index > 0 )
            {
                //one thing to notice, this returns a null so that when we hit it's ok
                //to return an array, but not a subscript selected value from a non-array...
                //any remaining path components should break, so we'll just get invalidated
                //when braking..
                return null;
            }

            // do we have a next??
            if ( i < n - 1 )
            {
                // This is an exact class match, so only a plain HashMap lets the walk continue.
                if ( value.getClass().equals( HashMap.class ) == false )
                    return null;

                dict = (HashMap) value;
            }
        }

        return value;
    }

    public static String getStringAtPath( String xPath, HashMap dict )
    {
        // Returns null for a map, a list or a missing path alike.
        Object value = getObjectAtPath( xPath, dict );

        //our value is likely a string,
        //but if it isn't, return null
        if ( value != null )
        {
            if ( String.class.equals( value.getClass() ) )
                return (String) value;

            //invalidate it.
            value = null;
        }

        return null;
    }

    public static HashMap parseXml(String xml)
    {
        HashMap dict = null;

        try
        {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader( xml ));

            dict = parseXml( xpp );
        }
        catch (XmlPullParserException e)
        {
            // If the parser cannot be set up, null is returned.
            LogMgr.error(CLASSTAG, e);
        }

        return dict;
    }

    public static HashMap parseXml(XmlPullParser xpp)
    {
        HashMap<String, Object> root = null;
        boolean hadError = false;

        // clear errors...
        mHadParseError = false;
        // Reset on every call so the getters describe only this parse.
        mErrorLineNumber = 0;

        //stacks..
        LinkedList<HashMap<String, Object>> mDictStack = new LinkedList<>();
        LinkedList<String> mTextStack = new LinkedList<>();

        try
        {
            int event = xpp.getEventType();
            do
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        //
                        // get this element and it's name
                        //
                        String key = xpp.getName();

                        //
                        //  create a new dict for the element..
                        //
                        HashMap<String, Object> dict = new HashMap<String, Object>();
                        for (int i = 0, n = xpp.getAttributeCount(); i < n; i++)
                            dict.put(".".concat(xpp.getAttributeName(i)), xpp.getAttributeValue(i));

                        // accessing the current node???
                        Object value = null;
                        // Looks up the tag among the siblings already stored in the parent map.
                        if (mDictStack.size() > 0)
                            value = mDictStack.getLast().get(key);

                        //value at this node?
                        if (value == null)
                        {
                            // place as a value...
                            HashMap<String, Object> d = new HashMap<String, Object>();
                            // For the root element the stack is empty, so a wrapper {rootTag:
                            // rootDict} is pushed first. Paths therefore begin with "/rootTag".
                            d.put(key, dict);

                            if (mDictStack.size() > 0)
                                mDictStack.getLast().put(key, dict);
                            else
                                mDictStack.add(d);
                        }
                        else if (value.getClass().equals(ArrayList.class))
                        {
                            // just add to the array..
                            ((ArrayList) value).add(dict);
                        }
                        else
                        {
                            // On the second occurrence of a tag, the stored map is replaced by a
                            // list of both, keeping their order.
                            ArrayList arr = new ArrayList();
                            arr.add(value);
                            arr.add(dict);

                            mDictStack.getLast().put(key, arr);
                        }

                        // trap attributes at the next level
                        mDictStack.add(dict);
                        // this element's text slot, empty until text arrives
                        mTextStack.add(null);
                        break;
                    }

                    case XmlPullParser.TEXT:
                    {
                        // Every text event, including whitespace between tags, replaces the
                        // current element's text entry.
                        if (mTextStack.size() > 0)
                            mTextStack.set(mTextStack.size() - 1, xpp.getText());
                        break;
                    }

                    case XmlPullParser.END_TAG:
                    {
                        //dump the text
                        if (mTextStack.size() > 0 && mTextStack.getLast() != null)
                        {
                            // "#text" receives this element's most recent text entry.
                            mDictStack.getLast().put("#text", mTextStack.getLast());
                        }

                        //dump the current elment
                        if (mDictStack.size() > 0)
                            mDictStack.removeLast();

                        // Each end tag pops the text entry of its own element.
                        if (mTextStack.size() > 0)
                            mTextStack.removeLast();
                        break;
                    }
                }

                // The first event, START_DOCUMENT, matches no case. The loop stops at
                // END_DOCUMENT.
                event = xpp.next();
            }
            while (event != XmlPullParser.END_DOCUMENT);
        }
        catch (XmlPullParserException e)
        {
            mErrorLineNumber = e.getLineNumber();
            mHadParseError = true;
            hadError = true;

            LogMgr.error(CLASSTAG, "-XmlPullParserException at line: " + Integer.toString(mErrorLineNumber), e);
        }
        catch (Exception e)
        {
            // Other exceptions are logged without setting the error flag, so the tree built so far
            // is still used.
            LogMgr.error(CLASSTAG, e);
        }

        // do we have it???
        if (hadError == false)
            root = mDictStack.getLast();

        // After a full parse only the wrapper map remains on the stack. After a pull-parser error,
        // null is returned.
        return root;
    }

    public int getErrorLineNumber()
    {
        return mErrorLineNumber;
    }

    public boolean hadParseError()
    {
        return mHadParseError;
    }
}
