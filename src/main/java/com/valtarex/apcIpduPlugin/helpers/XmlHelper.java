/*
 * Parses an XML text from a Reader into a DOM Document with a new factory on every call;
 * namespaces are off, so prefixed names stay plain element and attribute names.
 */
package com.valtarex.apcIpduPlugin.helpers;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses the plugin's XML files (panels, NMM descriptors) into DOM documents.
 */
public class XmlHelper
{
    public static Document readDocument(Reader reader) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        return factory.newDocumentBuilder().parse(new InputSource(reader));
    }
}
