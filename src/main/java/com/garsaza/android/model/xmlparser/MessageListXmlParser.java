package com.garsaza.android.model.xmlparser;

import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds messages from tag-16 elements. Each message carries the users listed under its tag-27
 * element, which holds tag-28 users.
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
        case 16:
            messageBuilder = new SerendipMessage.Builder();
            // Set from the "coinseq" attribute, which is null when absent.
            messageBuilder.setCoinSeq(attributes.getValue("coinseq"));
            break;
        case 27:
            // Starts a fresh list for each tag 27 instead of clearing the old one, so lists
            // already handed to earlier messages are not touched. The public userList ends up
            // holding the last group parsed.
            userList = new ArrayList<User>();
            break;
        case 28:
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
        case 16:
            // Message fields (17 to 26, 40 and 27) must arrive inside tag 16, and user fields (29
            // to 37) inside tag 28. Each writes into its open builder, which is null outside that
            // element.
            SerendipMessage message = messageBuilder.build();
            messageList.add(message);
            messageBuilder = null;
            break;
        case 17:
            messageBuilder.setLongitude(content);
            break;
        case 18:
            messageBuilder.setLatitude(content);
            break;
        case 19:
            messageBuilder.setCoinStartTime(content);
            break;
        case 20:
            messageBuilder.setReturnTime(content);
            break;
        case 21:
            messageBuilder.setCoinLive(content);
            break;
        case 22:
            messageBuilder.setLike(content);
            break;
        case 23:
            messageBuilder.setHate(content);
            break;
        case 24:
            messageBuilder.setInterest(content);
            break;
        case 25:
            messageBuilder.setMessageText(content);
            break;
        case 26:
            messageBuilder.setComentNumber(content);
            break;
        case 40:
            messageBuilder.setArrivePathnum(content);
            break;
        case 27:
            // Attaches the users collected since the latest tag-27 start.
            messageBuilder.setUserList(userList);
            break;
        case 28:
            User user = userBuilder.build();
            userList.add(user);
            userBuilder = null;
            break;
        case 29:
            userBuilder.setUserId(content);
            break;
        case 30:
            userBuilder.setUserNara(content);
            break;
        case 31:
            userBuilder.setStartTime(content);
            break;
        case 32:
            userBuilder.setComent(content);
            break;
        case 33:
            userBuilder.setWriteLatitude(content);
            break;
        case 34:
            userBuilder.setWriteLongitude(content);
            break;
        case 35:
            userBuilder.setNumber(content);
            break;
        case 36:
            userBuilder.setIsLike(content);
            break;
        case 37:
            userBuilder.setDetail(content);
            break;
        
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
    
}
