/*
 * Parses the update-profile response with UpdateProfileXmlParser and stores the parser's result
 * string on the request, so the base class can pass it to the result listener.
 */
package com.garsaza.android.worker;

import com.garsaza.android.model.xmlparser.UpdateProfileXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

public class UpdateProfileWorker extends ServerRequestWorker {

	@Override
	protected XmlParser getXmlParser() {
		return new UpdateProfileXmlParser();
	}

	@Override
	protected void applyParsedItems(XmlParser parser, ServerRequest request) {
		UpdateProfileXmlParser updateParser = (UpdateProfileXmlParser) parser;
		String result = updateParser.requestResultString;
		request.setResult(result);
	}

}
