/*
 * Builds a dom4j Document from XML text, or from JSON text that is first converted to XML, and
 * answers XPath queries against it. The constructor does all the parsing and namespace setup and
 * logs its failures instead of throwing them. If reading fails, mDocument stays null, and the
 * query methods check for that before evaluating anything. When the root's default namespace has
 * no prefix, its URI is also bound to "def", so XPath can name those elements.
 */
package com.ixmeto.android.americantop40.models.parsers;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.JSONtoXML;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

@SuppressWarnings({ "unchecked" })
public class XmlDocument {
    private static final String JSON_TAG_NAME = "json";
    private static final String DEFAULT_NAMESPACE_PREFIX = "def";
    private static final String CLASS_TAG = XmlDocument.class.getSimpleName();

    // Stays null when the reader failed.
    private Document mDocument;

    public XmlDocument(String data) {
        this(data, false);
    }

    public XmlDocument(String data, boolean isJson) {
        super();

        // if reading json data, convert it to xml
        if (isJson) {
            boolean isJsonObjectArray = false;
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            // An object is tried first, and an array only if that fails; for example "[1,2]" fails
            // as an object and then sets isJsonObjectArray.
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException ex) {
                try {
                    jsonArray = new JSONArray(data);
                    isJsonObjectArray = true;
                } catch (JSONException ex1) {
                    LogMgr.error(CLASS_TAG, "JSON Exception1: " + ex1.getLocalizedMessage());
                }
            }

            // If neither form parsed, data keeps the original JSON text and is still handed to the
            // XML reader below.
            if (jsonObject != null || jsonArray != null) {
                try {
                    if (isJsonObjectArray)
                        data = JSONtoXML.toStringES(jsonArray, JSON_TAG_NAME);
                    else
                        data = JSONtoXML.toString(jsonObject, JSON_TAG_NAME);
                } catch (JSONException ex) {
                    LogMgr.error(CLASS_TAG, "JSON Exception2: " + ex.getLocalizedMessage());
                }
            } else {
                LogMgr.error(CLASS_TAG, "JSON not valid: " + data);
            }
        }

        try {
            SAXReader reader = new SAXReader();
            // external entities and DTDs resolve to nothing
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // If read throws, the catch below logs it and mDocument keeps its null default.
            mDocument = reader.read(new StringReader(data));

            // For our XPATH functions to work, we need to have all elements in some namespaces. If our received XML file
            // declares a default namespace '<tag xmlns="tagUrl">', we need to add a prefix namespace to the root node.
            Namespace defaultNamespace = mDocument.getRootElement().getNamespace();
            if (defaultNamespace != null) {
                Namespace namespace = null;
                // For an unprefixed root like xmlns="u", adding xmlns:def="u" lets //def:tag match
                // its elements.
                if (TextUtils.isEmpty(defaultNamespace.getPrefix())) {
                    namespace = DocumentHelper.createNamespace(DEFAULT_NAMESPACE_PREFIX, defaultNamespace.getURI());
                } else {
                    // A prefixed root namespace gets "def" only if some extra root declaration has
                    // an empty prefix; the URI bound is still the root's own.
                    boolean foundExistingEmptyPrefix = false;
                    List<Namespace> additionalNamespaceList = mDocument.getRootElement().additionalNamespaces();
                    for (Namespace n : additionalNamespaceList) {
                        if (TextUtils.isEmpty(n.getPrefix())) {
                            foundExistingEmptyPrefix = true;
                            break;
                        }
                    }

                    if (foundExistingEmptyPrefix)
                        namespace = DocumentHelper.createNamespace(DEFAULT_NAMESPACE_PREFIX, defaultNamespace.getURI());
                }

                if (namespace != null)
                    mDocument.getRootElement().add(namespace);
            }
        } catch (Exception ex) {
            LogMgr.error(CLASS_TAG, ex);
        }
    }

    // A null number gives 0, so a missing value and a real zero look alike.
    public int getIntForXPath(String xPath) {
        Number n = null;

        if (mDocument != null)
            n = mDocument.numberValueOf(xPath);

        return n != null ? n.intValue() : 0;
    }

    // Null is returned both without a document and when the XPath throws, so callers must check
    // for null rather than an empty list.
    public List getNodesForXPath(String xPath) {
        if (mDocument != null) {
            try {
                return mDocument.selectNodes(xPath);
            } catch (Exception ex) {
                // give up
            }
        }

        return null;
    }


    // Returns the string value of the first matching node. If selectNodes throws, the same
    // expression is retried through getIntForXPath and its integer is returned as text, for
    // example 3 becomes "3".
    public String getStringForXPath(String xPath) {
        Node node = null;

        boolean checkForInt = false;

        if (mDocument != null) {
            try {
                List list = mDocument.selectNodes(xPath);

                if (list != null && list.size() > 0)
                    node = (Node) list.get(0);
            } catch (Exception ex) {
                checkForInt = true;
            }
        }

        // was the xpath bad???
        if (checkForInt) {
            try {
                int i = getIntForXPath(xPath);
                return Integer.toString(i);
            } catch (Exception ex) {
                LogMgr.error(CLASS_TAG,"Invalid XPath: " + xPath);
            }
        }

        // A missing node and a node with a null string value both come back as "".
        return node == null ? "" : node.getStringValue() == null ? "" : node.getStringValue();
    }
}
