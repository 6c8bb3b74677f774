/*
 * Supplies a message-creation parser and, after parsing, stores the parser's result string on the
 * request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.MakeMessageXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class MakeMessageWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new MakeMessageXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {

        // The cast matches getXmlParser; the string is stored unchecked.
        MakeMessageXmlParser xmlParser = (MakeMessageXmlParser) parser;
        String result = xmlParser.requestResultString;
        request.setResult(result);
    }
   
}
