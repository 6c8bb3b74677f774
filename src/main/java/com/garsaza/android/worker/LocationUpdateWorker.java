/*
 * Supplies a location-update parser and, once parsing finishes, copies the parser's result string
 * onto the request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.LocationUpdateXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class LocationUpdateWorker extends ServerRequestWorker {

    @Override
    protected XmlParser getXmlParser() {
        return new LocationUpdateXmlParser();
    }

    @Override
    protected void applyParsedItems(XmlParser parser, ServerRequest request) {
        // The cast matches getXmlParser; the string is stored without any check.
        LocationUpdateXmlParser xmlParser = (LocationUpdateXmlParser) parser;
        String result = xmlParser.requestResultString;
        request.setResult(result);
    }

}
