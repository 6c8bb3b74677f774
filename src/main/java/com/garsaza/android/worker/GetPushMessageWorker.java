/*
 * Supplies a push-message parser and, after parsing, stores the parser's list of PushItem entries
 * on the request as its result.
 */
package com.garsaza.android.worker;

import com.garsaza.android.entry.PushItem;
import com.garsaza.android.model.xmlparser.GetPushMessageXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

public class GetPushMessageWorker extends ServerRequestWorker {

	@Override
	protected XmlParser getXmlParser() {
		return new GetPushMessageXmlParser();
	}

	@Override
	protected void applyParsedItems(XmlParser parser, ServerRequest request) {
		// The cast matches the type from getXmlParser; the list is handed over unchecked, null or
		// empty included.
		GetPushMessageXmlParser xmlParser = (GetPushMessageXmlParser) parser;
		ArrayList<PushItem> pushItemList = xmlParser.pushItemList;
		request.setResult(pushItemList);
	}

}
