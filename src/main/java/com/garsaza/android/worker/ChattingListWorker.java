/*
 * Supplies a chatting-list parser and, once parsing is done, passes the parser's ChattingItem list
 * to the request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.chatting.ChattingItem;
import com.garsaza.android.model.xmlparser.ChattingListXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

public class ChattingListWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new ChattingListXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {
        
        // The cast expects the ChattingListXmlParser made by getXmlParser; any other parser type
        // throws ClassCastException.
        ChattingListXmlParser xmlParser = (ChattingListXmlParser) parser;
        ArrayList<ChattingItem> messageList = xmlParser.chattingList;
        request.setResult(messageList);
    }
}
