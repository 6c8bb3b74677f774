package com.garsaza.android.model.xmlparser;

import com.garsaza.android.utils.DebugLogger;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The result is the trimmed text of the last TAG_RESULT element, or "" when the response has none.
 */
public class UpdateProfileXmlParser extends XmlParser {
    
    public String requestResultString = "";
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_RESULT:
            DebugLogger.e("UpdateProfileXmlParser", "content  : " + content);
            requestResultString = content;
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
