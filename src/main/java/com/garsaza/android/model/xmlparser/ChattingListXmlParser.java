/*
 * Turns a chat-history response into ChattingItem objects through the numeric-tag callbacks that
 * XmlHandler delivers. A TAG_MESSAGEINFO start opens a builder, nested TAG_USERID and TAG_MESSAGE
 * ends fill it, and the matching end builds the item and appends it. TAG_CHAT is absorbed in both
 * callbacks, and other tags go to the empty base methods.
 */
package com.garsaza.android.model.xmlparser;

import com.garsaza.android.chatting.ChattingItem;
import com.garsaza.android.utils.LogInHelper;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one ChattingItem per TAG_MESSAGEINFO element into chattingList. Items accumulate if the
 * same instance parses again.
 */
public class ChattingListXmlParser extends XmlParser {
    
    /**
     * Public result list, filled in document order with one entry per closed TAG_MESSAGEINFO.
     */
    public ArrayList<ChattingItem> chattingList = new ArrayList<ChattingItem>();
    
    private ChattingItem.Builder chattingItemBuilder;
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_CHAT:
            break;
        case XmlTags.TAG_MESSAGEINFO:
            // Every item is marked as successfully sent and addressed to the id that LogInHelper
            // reports as logged in when the element opens.
            chattingItemBuilder = new ChattingItem.Builder();
            chattingItemBuilder.setSendState(ChattingItem.SENDSTATE.SUCCESS);
            chattingItemBuilder.setReceiveMemberId(LogInHelper.getSingleInstance().getLoginId());
            // Attributes.getValue returns null for a missing "added" or "id" attribute, so those
            // fields may be null.
            chattingItemBuilder.setMessageDate(attributes.getValue("added"));
            chattingItemBuilder.setMsgId(attributes.getValue("id"));
            break;
        default:
            super.onElementStart(tag, attributes, uri);
            break;
        }
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_CHAT:
            break;
        case XmlTags.TAG_MESSAGEINFO:
            ChattingItem item = chattingItemBuilder.build();
            chattingList.add(item);
            chattingItemBuilder = null;
            break;
        // TAG_USERID and TAG_MESSAGE write into the open builder, so they only take effect nested
        // inside a TAG_MESSAGEINFO element.
        case XmlTags.TAG_USERID:
            chattingItemBuilder.setSendMemberId(content);
            break;
        case XmlTags.TAG_MESSAGE:
            chattingItemBuilder.setMessage(content);
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
