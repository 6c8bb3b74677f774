package com.garsaza.android.model.xmlparser;

import com.garsaza.android.entry.NoticeItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one NoticeItem per tag-3 element. Tag 2 is absorbed on start, while its end falls through
 * to super, which does nothing.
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
        case 2:
            break;
        case 3:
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
        // Tags 4 to 6 set the date, title and content on the open builder, so they must be nested
        // inside tag 3.
        case 3:
            NoticeItem item = noticeItemBuilder.build();
            itemList.add(item);
            noticeItemBuilder = null;
            break;
        case 4:
            noticeItemBuilder.setDate(content);
            break;
        case 5:
            noticeItemBuilder.setTitle(content);
            break;
        case 6:
            noticeItemBuilder.setContent(content);
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
