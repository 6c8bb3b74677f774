package com.garsaza.android.model.xmlparser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The result comes from TAG_MESSAGESEND and is stored without logging. It stays "" if that element
 * is absent.
 */
public class MakeMessageXmlParser extends XmlParser {
    
    public String requestResultString = "";
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_MESSAGESEND:
            requestResultString = content;
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
