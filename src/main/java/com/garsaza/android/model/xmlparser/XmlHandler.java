/*
 * Adapts SAX events to numeric tag ids. Names are looked up in a static table built from XmlTags,
 * and known elements are forwarded to an IXmlHandler, with their trimmed text passed on the end
 * callback. Unknown names produce no callback.
 */
package com.garsaza.android.model.xmlparser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
    interface IXmlHandler {
        void onDocumentStart();
        
        void onDocumentEnd();
        
        void onElementStart(int tag, Attributes attributes, String uri) throws SAXException;
        
        void onElementEnd(int tag, String content, String uri) throws SAXException;
    }
    
    private final IXmlHandler handler;
    /**
     * Shared by all instances and filled once in the static block. ELEMENTS and XML_TAGS are
     * parallel arrays, so XML_TAGS needs at least as many entries as ELEMENTS.
     */
    private static HashMap<String, Integer> tagValue = new HashMap<String, Integer>();
    
    XmlHandler(IXmlHandler handler) {
        super();
        this.handler = handler;
    }
    
    // maps each element name to its numeric tag id
    static {
        int length = XmlTags.ELEMENTS.length;
        for (int i = 0; i < length; i++) {
            tagValue.put(XmlTags.ELEMENTS[i], XmlTags.XML_TAGS[i]);
        }
    }
    
    @Override
    public void startDocument() throws SAXException {
        handler.onDocumentStart();
    }
    
    @Override
    public void endDocument() throws SAXException {
        handler.onDocumentEnd();
    }
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        content = null;
        // The lookup uses localName, which the namespace-aware reader in XmlParser supplies.
        Integer result = tagValue.get(localName);
        if (result != null) {
            handler.onElementStart(result.intValue(), attributes, uri);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Missing text yields "" and never null. The buffer is not cleared here, so a parent's end
        // sees the text gathered since the latest element start.
        String cont = "";
        if (content != null) {
            cont = content.toString().trim();
        }
        Integer result = tagValue.get(localName);
        if (result != null) {
            handler.onElementEnd(result.intValue(), cont, uri);
        }
    }
    
    private StringBuilder content;
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (content == null) content = new StringBuilder();
        content.append(ch, start, length);
    }
}
