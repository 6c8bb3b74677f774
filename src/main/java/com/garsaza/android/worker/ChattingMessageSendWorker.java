/*
 * Supplies a message-send parser and, after parsing, stores the parser's result string on the
 * request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.ChattingMessageSendXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class ChattingMessageSendWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new ChattingMessageSendXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {

        // The cast relies on getXmlParser having made the parser; the string is passed on
        // unchecked, null included.
        ChattingMessageSendXmlParser xmlParser = (ChattingMessageSendXmlParser) parser;
        String result = xmlParser.requestResultString;
        request.setResult(result);
    }

}
