/*
 * Supplies an interest-message deletion parser and copies the parser's result string onto the
 * request once parsing finishes.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.DeleteInterestMessageXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class DeleteInterestMessageWorker extends ServerRequestWorker {

	@Override
	protected XmlParser getXmlParser() {
		return new DeleteInterestMessageXmlParser();
	}

	@Override
	protected void applyParsedItems(XmlParser parser, ServerRequest request) {
		// The cast matches getXmlParser; the string is stored without any check for null or
		// content.
		DeleteInterestMessageXmlParser xmlParser = (DeleteInterestMessageXmlParser) parser;
		String result = xmlParser.requestResultString;
		request.setResult(result);
	}

}
