package com.garsaza.android.model.xmlparser;

import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.utils.DebugLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a single MemberInfo that is created when TAG_XMLDATA opens. A second TAG_XMLDATA replaces
 * it, and memberInfo stays null if none arrives.
 */
public class LoginXmlParser extends XmlParser {
    
    public MemberInfo memberInfo;
    
    @Override
    protected DefaultHandler getContentHandler() {
        return new XmlHandler(this);
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
        switch (tag) {
        case XmlTags.TAG_XMLDATA:
            memberInfo = new MemberInfo();
            break;
        default:
            super.onElementStart(tag, attributes, uri);
            break;
        }
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
        // Every recognised element end is logged, including the ones passed on to super.
        DebugLogger.e("LoginXmlParser", "content  : " + content);
        
        // TAG_RESULT and the user fields write into memberInfo, so they must come after TAG_XMLDATA
        // has opened.
        switch (tag) {
        case XmlTags.TAG_USERNAME:
            memberInfo.setNickName(content);
            break;
        case XmlTags.TAG_UINARA:
            memberInfo.setUserNation(content);
            break;
        case XmlTags.TAG_USERDOSI:
            memberInfo.setUserCity(content);
            break;
        case XmlTags.TAG_USERWEBSITE:
            memberInfo.setWebSite(content);
            break;
        case XmlTags.TAG_USERBIRTHDAY:
            memberInfo.setBirthday(content);
            break;
        case XmlTags.TAG_USERSEX:
            memberInfo.setSex(content);
            break;
        case XmlTags.TAG_RESULT:
            memberInfo.setResult(content);
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
