/*
 * Supplies an account-deletion parser and, after parsing, stores the parser's result string on the
 * request.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.DeleteAccountXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class DeleteAccountWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {

        return new DeleteAccountXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {

        // The cast matches the type returned by getXmlParser; the result string is stored as-is,
        // with no check for null or content.
        DeleteAccountXmlParser xmlParser = (DeleteAccountXmlParser) parser;
        String result = xmlParser.requestResultString;
        request.setResult(result);
    }

}
