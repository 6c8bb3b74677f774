/*
 * Supplies a join parser and, after parsing, stores the parser's join result string on the
 * request.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.JoinXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class JoinWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new JoinXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {

        // The cast matches the type from getXmlParser; joinResultString is stored as-is, null
        // included.
        JoinXmlParser xmlParser = (JoinXmlParser) parser;
        String result = xmlParser.joinResultString;
        request.setResult(result);
    }

}
