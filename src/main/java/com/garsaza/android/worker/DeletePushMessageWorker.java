/*
 * Clears push messages for the logged-in user: request() builds the query from the login id, and
 * the parsed result string is then stored on the request.
 */
package com.garsaza.android.worker;

import android.text.TextUtils;

import com.garsaza.android.model.xmlparser.DeletePushMessageXmlParser;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.LogInHelper;

public class DeletePushMessageWorker extends ServerRequestWorker {
	@Override
	protected XmlParser getXmlParser() {
		return new DeletePushMessageXmlParser();
	}

	@Override
	protected void applyParsedItems(XmlParser parser, ServerRequest request) {
		// The cast matches getXmlParser; the result string is stored as-is.
		DeletePushMessageXmlParser xmlParser = (DeletePushMessageXmlParser) parser;
		String result = xmlParser.requestResultString;
		request.setResult(result);
	}

	/**
	 * When no user is logged in (null or empty id), this returns without calling super.request, so
	 * nothing is sent; the second argument passed on is null.
	 */
	public void request() {

		String id = LogInHelper.getSingleInstance().getLoginId();
		if (!TextUtils.isEmpty(id)) {
			String param = "?userId=" + id;

			super.request("http://www.server.example/Serendip/deletePush.php" + param, null);
		}
	}
}
