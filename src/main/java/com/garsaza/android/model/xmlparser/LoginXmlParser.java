package com.garsaza.android.model.xmlparser;

import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.utils.DebugLogger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a single MemberInfo that is created when tag 7 opens. A second tag 7 replaces it, and
 * memberInfo stays null if no tag 7 arrives.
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
        case 7:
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
        
        // Tags 1 and 9 to 14 write into memberInfo, so they must come after tag 7 has opened.
        switch (tag) {
        case 10:
            memberInfo.setNickName(content);
            break;
        case 9:
            memberInfo.setUserNation(content);
            break;
        case 11:
            memberInfo.setUserCity(content);
            break;
        case 12:
            memberInfo.setWebSite(content);
            break;
        case 13:
            memberInfo.setBirthday(content);
            break;
        case 14:
            memberInfo.setSex(content);
            break;
        case 1:
            memberInfo.setResult(content);
            break;
        default:
            super.onElementEnd(tag, content, uri);
            break;
        }
    }
}
