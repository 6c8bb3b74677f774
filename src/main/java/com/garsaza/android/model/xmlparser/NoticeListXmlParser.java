package com.garsaza.android.model.xmlparser;

import com.garsaza.android.entry.NoticeItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one NoticeItem per TAG_INFO element. TAG_INFOS is absorbed on start, while its end falls
 * through to super, which does nothing.
 */
public class NoticeListXmlParser extends XmlParser {
    
    public ArrayList<NoticeItem> itemList = new ArrayList<NoticeItem>();
    
    private NoticeItem.Builder noticeItemBuilder;
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_INFOS:
            break;
        case XmlTags.TAG_INFO:
            noticeItemBuilder = new NoticeItem.Builder();
            break;
        default:
            super.onElementStart(tag, attributes, uri);
            break;
        }
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        // TAG_INFODATE, TAG_INFOTITLE and TAG_INFOCONTENT set the date, title and content on the
        // open builder, so they must be nested inside TAG_INFO.
        case XmlTags.TAG_INFO:
            NoticeItem item = noticeItemBuilder.build();
            itemList.add(item);
            noticeItemBuilder = null;
            break;
        case XmlTags.TAG_INFODATE:
            noticeItemBuilder.setDate(content);
            break;
        case XmlTags.TAG_INFOTITLE:
            noticeItemBuilder.setTitle(content);
            break;
        case XmlTags.TAG_INFOCONTENT:
            noticeItemBuilder.setContent(content);
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
