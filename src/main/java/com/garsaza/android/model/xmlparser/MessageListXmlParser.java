package com.garsaza.android.model.xmlparser;

import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds messages from TAG_COIN elements. Each message carries the users listed under its TAG_USERS
 * element, which holds TAG_USER users.
 */
public class MessageListXmlParser extends XmlParser {
    
    public ArrayList<SerendipMessage> messageList = new ArrayList<SerendipMessage>();
    public ArrayList<User> userList = new ArrayList<User>();
    
    private SerendipMessage.Builder messageBuilder;
    private User.Builder userBuilder;
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_COIN:
            messageBuilder = new SerendipMessage.Builder();
            // Set from the COIN_SEQ attribute, which is null when absent.
            messageBuilder.setCoinSeq(attributes.getValue(XmlTags.COIN_SEQ));
            break;
        case XmlTags.TAG_USERS:
            // Starts a fresh list for each TAG_USERS instead of clearing the old one, so lists
            // already handed to earlier messages are not touched. The public userList ends up
            // holding the last group parsed.
            userList = new ArrayList<User>();
            break;
        case XmlTags.TAG_USER:
            userBuilder = new User.Builder();
            break;
        default:
            super.onElementStart(tag, attributes, uri);
            break;
        }
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_COIN:
            // Message fields (TAG_LONGITUDE to TAG_COMENTNUMBER, TAG_ARRIVEPATHNUM and TAG_USERS)
            // must arrive inside TAG_COIN, and user fields (TAG_USERID to TAG_DETAIL) inside
            // TAG_USER. Each writes into its open builder, which is null outside that element.
            SerendipMessage message = messageBuilder.build();
            messageList.add(message);
            messageBuilder = null;
            break;
        case XmlTags.TAG_LONGITUDE:
            messageBuilder.setLongitude(content);
            break;
        case XmlTags.TAG_LATITUDE:
            messageBuilder.setLatitude(content);
            break;
        case XmlTags.TAG_COINSTARTTIME:
            messageBuilder.setCoinStartTime(content);
            break;
        case XmlTags.TAG_RETURNTIME:
            messageBuilder.setReturnTime(content);
            break;
        case XmlTags.TAG_COINLIVE:
            messageBuilder.setCoinLive(content);
            break;
        case XmlTags.TAG_LIKE:
            messageBuilder.setLike(content);
            break;
        case XmlTags.TAG_HATE:
            messageBuilder.setHate(content);
            break;
        case XmlTags.TAG_INTEREST:
            messageBuilder.setInterest(content);
            break;
        case XmlTags.TAG_MESSAGETEXT:
            messageBuilder.setMessageText(content);
            break;
        case XmlTags.TAG_COMENTNUMBER:
            messageBuilder.setComentNumber(content);
            break;
        case XmlTags.TAG_ARRIVEPATHNUM:
            messageBuilder.setArrivePathnum(content);
            break;
        case XmlTags.TAG_USERS:
            // Attaches the users collected since the latest TAG_USERS start.
            messageBuilder.setUserList(userList);
            break;
        case XmlTags.TAG_USER:
            User user = userBuilder.build();
            userList.add(user);
            userBuilder = null;
            break;
        case XmlTags.TAG_USERID:
            userBuilder.setUserId(content);
            break;
        case XmlTags.TAG_USERNARA:
            userBuilder.setUserNara(content);
            break;
        case XmlTags.TAG_STARTTIME:
            userBuilder.setStartTime(content);
            break;
        case XmlTags.TAG_COMENT:
            userBuilder.setComent(content);
            break;
        case XmlTags.TAG_WRITELATITUDE:
            userBuilder.setWriteLatitude(content);
            break;
        case XmlTags.TAG_WRITELONGITUDE:
            userBuilder.setWriteLongitude(content);
            break;
        case XmlTags.TAG_NUMBER:
            userBuilder.setNumber(content);
            break;
        case XmlTags.TAG_ISLIKE:
            userBuilder.setIsLike(content);
            break;
        case XmlTags.TAG_DETAIL:
            userBuilder.setDetail(content);
            break;
        
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
    
}
