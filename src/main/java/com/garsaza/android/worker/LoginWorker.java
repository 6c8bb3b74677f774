/*
 * Supplies a login parser and, after parsing, stores the parsed MemberInfo on the request as its
 * result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.model.xmlparser.LoginXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class LoginWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new LoginXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {

        // The cast matches the type from getXmlParser; memberInfo is passed on as the parser left
        // it, which may be null.
        LoginXmlParser xmlParser = (LoginXmlParser) parser;
        MemberInfo memberInfo = xmlParser.memberInfo;
        request.setResult(memberInfo);
    }

}
