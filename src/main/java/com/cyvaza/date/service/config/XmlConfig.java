/*
 * Loads key/value settings from common.xml into an in-memory map and answers lookups from it. load
 * opens the file at the path CommonUtils2 gives and parses it to a DOM with parseXml. readDocument
 * then copies each direct child of the root into values, keyed by node name. Keys that are not
 * present return null.
 */
package com.cyvaza.date.service.config;

import android.content.Context;

import com.cyvaza.date.utils.CommonUtils2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlConfig
        implements ConfigSource
{
    /**
     * Filled only by readDocument and never cleared, so a second load merges new entries in and
     * overwrites repeated ones.
     */
    protected Map<String, String> values = new HashMap();

    @Override
    public String getValue(String paramString)
    {
        return this.values.get(paramString);
    }

    public Map<String, String> getValues()
    {
        return this.values;
    }

    protected Document parseXml(InputStream paramInputStream)
            throws IOException, ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory localDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        // keep DOCTYPE declarations and entity expansion out where the parser allows it
        try
        {
            // If the parser does not support this feature, the exception is dropped and parsing
            // goes on with only the entity setting below.
            localDocumentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException localParserConfigurationException) {}
        localDocumentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder localDocumentBuilder = localDocumentBuilderFactory.newDocumentBuilder();
        Document localDocument = localDocumentBuilder.parse(paramInputStream);
        return localDocument;
    }

    public void load(Context context)
            throws IOException, ParserConfigurationException, SAXException
    {
        FileInputStream localFileInputStream = null;
        try
        {
            localFileInputStream = new FileInputStream(CommonUtils2.getFilePath("common.xml", context));
            Document localDocument = parseXml(localFileInputStream);
            readDocument(localDocument);
        }
        catch (Exception localException)
        {
            // The exception is rethrown unchanged; the finally block closes the stream on both
            // paths.
            throw localException;
        }
        finally
        {
            CommonUtils2.closeQuietly(localFileInputStream);
        }
    }

    protected void readDocument(Document paramDocument)
    {
        Element localElement = paramDocument.getDocumentElement();
        NodeList localNodeList1 = localElement.getChildNodes();
        for (int i = 0; i < localNodeList1.getLength(); i++)
        {
            Node localNode1 = localNodeList1.item(i);
            short s = localNode1.getNodeType();
            // skip comment (8) and text (3) nodes
            if ((s != 8) && (s != 3))
            {
                // Each remaining child maps its name to the value of its first child node. For
                // example, <host>a</host> gives host→"a", an empty <host/> gives host→"", and a
                // nested element as first child gives null because elements have no node value. A
                // repeated name keeps the last value.
                NodeList localNodeList2 = localNode1.getChildNodes();
                String str1 = localNode1.getNodeName();
                Node localNode2 = localNodeList2.item(0);
                String str2 = localNode2 != null ? localNode2.getNodeValue() : "";
                this.values.put(str1, str2);
            }
        }
    }
}
