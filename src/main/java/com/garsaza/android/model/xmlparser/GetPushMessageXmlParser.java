package com.garsaza.android.model.xmlparser;

import com.garsaza.android.entry.PushItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one PushItem per tag-48 element. Tag 47 is handled here on purpose, so it never reaches
 * the base callbacks.
 */
public class GetPushMessageXmlParser extends XmlParser {
    
    private PushItem.Builder pushItemBuilder;
    public ArrayList<PushItem> pushItemList = new ArrayList<PushItem>();
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
        switch (tag) {
        case 47:
            break;
        case 48:
            pushItemBuilder = new PushItem.Builder();
            break;
        default:
            super.onElementStart(tag, attributes, uri);
            break;
        }
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case 47:
            break;
        // Tags 49 to 51 set fields on the open builder, so they only work nested inside a tag-48
        // element. The builder is cleared after each item.
        case 48:
            PushItem item = pushItemBuilder.build();
            pushItemList.add(item);
            pushItemBuilder = null;
            break;
        case 49:
            pushItemBuilder.setPushType(content);
            break;
        case 50:
            pushItemBuilder.setMessageId(content);
            break;
        case 51:
            pushItemBuilder.setEtc(content);
            break;
        
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
