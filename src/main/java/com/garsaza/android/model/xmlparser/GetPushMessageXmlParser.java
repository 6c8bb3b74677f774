package com.garsaza.android.model.xmlparser;

import com.garsaza.android.entry.PushItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one PushItem per TAG_PUSH element. TAG_PUSHS is handled here on purpose, so it never
 * reaches the base callbacks.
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
        case XmlTags.TAG_PUSHS:
            break;
        case XmlTags.TAG_PUSH:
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
        case XmlTags.TAG_PUSHS:
            break;
        // TAG_PUSHTYPE, TAG_MSGID and TAG_ETC set fields on the open builder, so they only work
        // nested inside a TAG_PUSH
        // element. The builder is cleared after each item.
        case XmlTags.TAG_PUSH:
            PushItem item = pushItemBuilder.build();
            pushItemList.add(item);
            pushItemBuilder = null;
            break;
        case XmlTags.TAG_PUSHTYPE:
            pushItemBuilder.setPushType(content);
            break;
        case XmlTags.TAG_MSGID:
            pushItemBuilder.setMessageId(content);
            break;
        case XmlTags.TAG_ETC:
            pushItemBuilder.setEtc(content);
            break;
        
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
