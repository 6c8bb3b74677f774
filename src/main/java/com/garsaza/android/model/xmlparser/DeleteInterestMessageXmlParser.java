/*
 * Keeps the result text of a response. XmlHandler passes each element end as a numeric tag, and
 * only TAG_XML_RESULT is kept, with its trimmed text. All other tags reach the empty base
 * callback.
 */
package com.garsaza.android.model.xmlparser;

import com.garsaza.android.utils.DebugLogger;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads its result from TAG_XML_RESULT rather than TAG_RESULT. requestResultString stays "" if no
 * such element arrives.
 */
public class DeleteInterestMessageXmlParser extends XmlParser {
    
    public String requestResultString = "";
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_XML_RESULT:
            DebugLogger.e("DeleteInterestMessageXmlParser", "content  : " + content);
            // A later TAG_XML_RESULT overwrites an earlier one.
            requestResultString = content;
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
