/*
 * Supplies a message-list parser and, after parsing, stores the parser's list of SerendipMessage
 * entries on the request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.model.xmlparser.MessageListXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

public class MessageListWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new MessageListXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {

        // The cast matches the type from getXmlParser; the list is handed over as-is, null or
        // empty included.
        MessageListXmlParser xmlParser = (MessageListXmlParser) parser;
        ArrayList<SerendipMessage> messageList = xmlParser.messageList;
        request.setResult(messageList);
    }
   
}
