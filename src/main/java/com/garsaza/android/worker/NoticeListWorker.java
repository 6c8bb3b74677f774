/*
 * Supplies a notice-list parser and, after parsing, stores the parser's itemList of NoticeItem
 * entries on the request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.entry.NoticeItem;
import com.garsaza.android.model.xmlparser.NoticeListXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

public class NoticeListWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new NoticeListXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {
        // The cast matches getXmlParser; the list is passed on unchanged, whether empty or null.
        NoticeListXmlParser xmlParser = (NoticeListXmlParser) parser;
        ArrayList<NoticeItem> noticeList = xmlParser.itemList;
        request.setResult(noticeList);
    }
    
}
