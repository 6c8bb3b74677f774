/*
 * Supplies a message-deletion parser and, after parsing, copies the parser's result string onto
 * the request.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.DeleteMessageXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class DeleteMessageWorker extends ServerRequestWorker {

	@Override
	protected XmlParser getXmlParser() {
		return new DeleteMessageXmlParser();
	}

	@Override
	protected void applyParsedItems(XmlParser parser, ServerRequest request) {
		// The cast matches the type from getXmlParser; the string is stored unchecked.
		DeleteMessageXmlParser xmlParser = (DeleteMessageXmlParser) parser;
		String result = xmlParser.requestResultString;
		request.setResult(result);
	}

}
