/*
 * Supplies a pass-message parser and, after parsing, copies the parser's result string onto the
 * request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.PassMessageXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class PassMessageWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new PassMessageXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {
        // The cast matches the type from getXmlParser; the string is stored unchecked.
        PassMessageXmlParser xmlParser = (PassMessageXmlParser) parser;
        String result = xmlParser.requestResultString;
        request.setResult(result);
    }
   
}
