package com.garsaza.android.model.xmlparser;

import com.garsaza.android.utils.DebugLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the trimmed text of TAG_RESULT as requestResultString. It stays "" if no TAG_RESULT element
 * arrives, and a later one overwrites an earlier one.
 */
public class ChattingMessageSendXmlParser extends XmlParser {
    
    public String requestResultString = "";
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
        super.onElementStart(tag, attributes, uri);
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_RESULT:
            DebugLogger.e("ChattingMessageSendXmlParser", "content  : " + content);
            requestResultString = content;
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
