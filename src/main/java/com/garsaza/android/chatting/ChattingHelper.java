/*
 * Keeps one shared helper that remembers which two members are chatting and handles the chat log
 * and the chat server. Each conversation is a database table whose name the caller passes.
 * getChattingList ensures the table exists, reads its rows oldest first and maps them through
 * makeChattingList. A save builds a query that matches by content and a selection by message id,
 * and hands both with the row values to DataBaseHelper.insertQuery. sendChattingMessage sends a
 * message as a GET request; on the reply, updateSendResult sets the item's state, saves it again
 * and then passes the result to the caller's listener.
 */
package com.garsaza.android.chatting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DataBaseHelper;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.worker.ChattingListWorker;
import com.garsaza.android.worker.ChattingMessageSendWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ChattingHelper {

	private static final String TAG = "ChattingHelper";

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static ChattingHelper instance;
	
	/**
	 * Empty means no room is open; since isMessageCurrentChattingRoom requires a non-empty sender,
	 * an empty field never matches.
	 */
	private String currentChattingMyMemberId = "";
	private String currentChattingOtherMemberId = "";

    public static ChattingHelper getInstance() {
        if (instance == null) {
            instance = new ChattingHelper();
        }
        return instance;
    }

    private ChattingHelper() {
	}

	/**
	 * 현재 채팅하고 있는 회원들을 설정한다.
	 * @param myMemberId
	 * @param otherMemberId
	 */
	public void setCurrentChattingMembers(String myMemberId, String otherMemberId) {
		this.currentChattingMyMemberId = myMemberId;
		this.currentChattingOtherMemberId = otherMemberId;
	}

	/**
	 * 현재 채팅하고 있는 회원들을 초기화한다.
	 */
	public void initCurrentChattingMembers() {
		this.currentChattingMyMemberId = "";
		this.currentChattingOtherMemberId = "";
	}

	/**
	 * 내가 현재 채팅하고 있는 사람에 한해서만 true
	 * @param sender
	 * @param receiver
	 */
	public boolean isMessageCurrentChattingRoom(String sender, String receiver) {
		DebugLogger.i(TAG, "isMessageCurrentChattingRoom");
		boolean isMessageCurrentChattingRoom = false;
		if(!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(receiver)) {
			// Only incoming messages match: with me "m" and other "o", sender "o" to receiver "m"
			// gives true, while my own message "m" to "o" gives false.
			if(sender.equals(currentChattingOtherMemberId) && receiver.equals(currentChattingMyMemberId)) {
				isMessageCurrentChattingRoom = true;
			}			
		}
		return isMessageCurrentChattingRoom;
	}

	/**
	 * db에서 채팅 로그 리스트를 가져온다.
	 * @param tableName
	 */
	public ArrayList<ChattingItem> getChattingList(String tableName) {
		DebugLogger.i(TAG, "getChattingList tableName : " + tableName);
		DataBaseHelper dataBaseHelper = DataBaseHelper.getSingleton(SerendipityApplication.getContext());
		ArrayList<ChattingItem> chattingList = new ArrayList<ChattingItem>();

		// Called on every read before the query runs.
		dataBaseHelper.createTable(tableName);

		// Null columns selects every column in table order, which the INDEX_ constants in
		// ChattingItem.DataBaseValue must follow.
		Cursor cursor = dataBaseHelper.query(tableName, null, null, null, null, null, ChattingItem.DataBaseValue.FIELD_SENDDATE + " ASC");
		if(cursor == null) {
			DebugLogger.i(TAG, "getChattingList cursor == null");
		}
		else {
			// Both a null cursor and an empty one give an empty list, never null.
			if(cursor.getCount() > 0) {
				DebugLogger.i(TAG, "getChattingList queryCursorCount : " + cursor.getCount());
				chattingList = makeChattingList(cursor);

			}
			cursor.close();
		}
		return chattingList;

	}

	public ArrayList<ChattingItem> makeChattingList(Cursor cursor) {
		DebugLogger.i(TAG, "makeChattingList");
		ArrayList<ChattingItem> chattingList = new ArrayList<ChattingItem>();

		ChattingItem item = null;
		// A cursor fresh from a query sits before the first row, so the first moveToNext reads row
		// one.
		while(cursor.moveToNext()) {
			ChattingItem.Builder itemBuilder = new ChattingItem.Builder();
			itemBuilder.setMsgId(cursor.getString(ChattingItem.DataBaseValue.INDEX_MSGID));
			itemBuilder.setSendMemberId(cursor.getString(ChattingItem.DataBaseValue.INDEX_SENDMEMBERID));
			itemBuilder.setReceiveMemberId(cursor.getString(ChattingItem.DataBaseValue.INDEX_RECEIVEMEMBERID));
			itemBuilder.setMessage(cursor.getString(ChattingItem.DataBaseValue.INDEX_MSG));
			itemBuilder.setMessageDate(cursor.getString(ChattingItem.DataBaseValue.INDEX_SENDDATE));

			String sendState = cursor.getString(ChattingItem.DataBaseValue.INDEX_SENDSTATE);
			// Any stored state other than the exact SUCCESS text, including SENDING or null, reads
			// back as FAIL.
			if(TextUtils.isEmpty(sendState) || !sendState.equals(ChattingItem.SENDSTATE.SUCCESS.toString())) {
				itemBuilder.setSendState(ChattingItem.SENDSTATE.FAIL);
			} else {
				itemBuilder.setSendState(ChattingItem.SENDSTATE.SUCCESS);
			}

			item = itemBuilder.build();
			chattingList.add(item);
		}
		return chattingList;
	}

	/**
	 * db쓰기위해 ContentValues 에 채팅 메세지 정보를 넣는다.
	 */
	private ContentValues getContentValues(ChattingItem item) {
		DebugLogger.i(TAG, "getContentValues");
		// MsgId is not among the values written; only the other five columns are.
		ContentValues contentValues = new ContentValues();
		contentValues.put(ChattingItem.DataBaseValue.FIELD_SENDMEMBERID, item.getSendMemberId());
		contentValues.put(ChattingItem.DataBaseValue.FIELD_RECEIVEMEMBERID, item.getReceiveMemberId());
		contentValues.put(ChattingItem.DataBaseValue.FIELD_MSG, item.getMsg());
		contentValues.put(ChattingItem.DataBaseValue.FIELD_SENDDATE, item.getMsgDate());
		contentValues.put(ChattingItem.DataBaseValue.FIELD_SENDSTATE, item.getSendState().toString());
		return contentValues;
	}

	/**
	 * db에 메시지를 저장한다.
	 * @param item
	 */
	public int saveChattingMessageToDataBase(String tableName, ChattingItem item) {
		DebugLogger.i(TAG, "saveChattingMessageToDataBase");
		int id = -1;
		DataBaseHelper dataBaseHelper = DataBaseHelper.getSingleton(SerendipityApplication.getContext());
		// Both the content-matching query and the id selection go to insertQuery with the row
		// values.
		String hasItemQuery = getHasItemQuery(tableName, item);
		String selection = getSelection(item);
		id = dataBaseHelper.insertQuery(tableName, item, hasItemQuery, selection, getContentValues(item));
		return id;
	}

	private String getHasItemQuery(String tableName, ChattingItem item) {
		// Example: table my"t becomes "my""t" and message it's becomes 'it''s'; a null field
		// becomes the quoted text 'null'.
		String hasItemQuery = String.format(ChattingItem.DataBaseValue.QUERY_HASITEM, quoteSqlIdentifier(tableName),
				"'" + escapeSqlValue(item.getSendMemberId()) + "'",
				"'" + escapeSqlValue(item.getReceiveMemberId()) + "'",
				"'" + escapeSqlValue(item.getMsg()) + "'",
				"'" + escapeSqlValue(item.getMsgDate()) + "'");
		return hasItemQuery;
	}

	/**
	 * 작은따옴표로 감싼 SQL 값 안의 작은따옴표를 이스케이프한다.
	 */
	private String escapeSqlValue(String value) {
		if(value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * SQL 식별자(테이블 이름)를 큰따옴표로 감싼다.
	 */
	private String quoteSqlIdentifier(String name) {
		if(name == null) {
			return null;
		}
		// Double quotes inside the name are doubled so the name stays one identifier.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 메세지 아이디로 selection 을 만든다. 숫자가 아닌 값은 작은따옴표로 감싼다.
	 */
	private String getSelection(ChattingItem item) {
		String msgId = item.getMsgId();
		// Numeric ids stay bare ("42" gives MsgId=42); others are quoted ("abc" gives
		// MsgId='abc'); null gives MsgId=null.
		if(msgId == null || msgId.matches("-?\\d+")) {
			return ChattingItem.DataBaseValue.SELECTION + msgId;
		}
		return ChattingItem.DataBaseValue.SELECTION + "'" + escapeSqlValue(msgId) + "'";
	}


	/**
	 * 해당 채팅 아이템을 DB에서 지운다.
	 * @param tableName
	 * @param item
	 */
	public void deleteChattingItem(String tableName, ChattingItem item) {
		// A null item is ignored.
		if(item != null) {
			DataBaseHelper dataBaseHelper = DataBaseHelper.getSingleton(SerendipityApplication.getContext());
			String hasItemQuery = getHasItemQuery(tableName, item);
			String selection = getSelection(item);
			dataBaseHelper.deleteQuery(tableName, hasItemQuery, selection);
		}
	}

	/**
	 * 해당 테이블의 메세지를 모두 지운다.
	 * @param tableName
	 */
	public void deleteChattingDataTable(String tableName) {
		DebugLogger.i(TAG, "deleteAllChattingMessage : " + tableName);
		DataBaseHelper dataBaseHelper = DataBaseHelper.getSingleton(SerendipityApplication.getContext());
		dataBaseHelper.deleteTable(tableName);
	}

	/**
	 * 채팅 정보를 넣어서 서버로 전송한다.
	 *
	 * @param friendsName
	 * @param item
	 */
	public void sendChattingMessage(final String tableName, final String messageId, final String friendsName,
									final ChattingItem item, final IServerRequestResultListener listener) {
		String sendMsg = item.getMsg();
		String sendMemberName = friendsName;
		try {
			// The one-argument URLEncoder.encode uses the platform default charset, which is UTF-8
			// on Android; if encoding throws, the raw values set above are sent.
			sendMsg = URLEncoder.encode(new String(item.getMsg().getBytes("UTF-8")));
			sendMemberName = URLEncoder.encode(new String(friendsName.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ChattingMessageSendWorker sendWorker = new ChattingMessageSendWorker();
		// Only the message and the sender name are URL-encoded; the table name and ids are
		// appended as given, with "?" before the first parameter and "&" before the rest.
		String tableNameParam = "?tableName=" + tableName;
		String sendIdParam = "&sendMemberId=" + item.getSendMemberId();
		String msgParam = "&message=" + sendMsg;
		String msgIdParam = "&messageId=" + messageId;
		String sendMemberNameParam = "&sendMemberName=" + sendMemberName;
		String receiveIdParam = "&receiveMemberId=" + item.getReceiveMemberId();
		String url = "http://www.chat-server.example/Serendip/addAnd.php"
				+ tableNameParam
				+ sendIdParam
				+ receiveIdParam
				+ msgParam
				+ msgIdParam
				+ sendMemberNameParam;
		sendWorker.request(url, new IServerRequestResultListener() {

			@Override
			public void onListFailed(ServerRequest request) {
				updateSendResult(tableName, item, false);
				if(listener != null) {
					listener.onListFailed(request);
				}
			}

			@Override
			public void onListCompleted(ServerRequest request) {
				String result = (String) request.getResult();
				// Only a reply equal to "Succeeded", ignoring case, counts as success; any other
				// reply, including empty, saves the item as FAIL and reports onListFailed to the
				// caller.
				if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Succeeded")) {
					updateSendResult(tableName, item, true);
					if(listener != null) {
						listener.onListCompleted(request);
					}
				} else {
					updateSendResult(tableName, item, false);
					if(listener != null) {
						listener.onListFailed(request);
					}
				}
			}
		});

	}

	/**
	 * Changes the item in place before saving it, so the caller's object also shows the new state.
	 */
	private void updateSendResult(String tableName, ChattingItem item, boolean isSuccess) {
		DebugLogger.i(TAG, "updateSendResult isSuccess : " + isSuccess);
		if(isSuccess) {
			item.setSendState(ChattingItem.SENDSTATE.SUCCESS);
		} else {
			item.setSendState(ChattingItem.SENDSTATE.FAIL);
		}
		saveChattingMessageToDataBase(tableName, item);
	}

	/**
	 * The listener is passed straight to the worker, and the request it returns goes back to the
	 * caller.
	 */
	public ServerRequest requestMessageList(final String tableName, final String sendId, final IServerRequestResultListener listener) {
		ChattingListWorker worker = new ChattingListWorker();
		String tableNameParam = "?tableName=" +tableName;
		String sendIdParam = "&sendMemberId=" + sendId;
		String url = "http://www.chat-server.example/Serendip/messagesAnd.php"
				+ tableNameParam
				+ sendIdParam;
		return worker.request(url, listener);
	}

}
