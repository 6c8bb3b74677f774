/*
 * Defines a fixed mapping from case-sensitive XML element names to integer codes for the parser
 * package. Each element has an int TAG_ constant and a String ELEMENT_ constant. The arrays
 * ELEMENTS and XML_TAGS list them in the same order, so the name at any index of ELEMENTS pairs
 * with the code at that same index of XML_TAGS. All members are package-private, so only classes
 * in this package can read them.
 */
package com.garsaza.android.model.xmlparser;

public class XmlTags {
	/**
	 * Code 0 and its empty-name partner on the ELEMENT_ side are left out of both arrays, so no
	 * index of ELEMENTS yields 0. The listed codes run from 1 to 51 with no gaps, and the code at
	 * array index i is i + 1: index 0 holds TAG_RESULT (1) and index 50 holds TAG_ETC (51).
	 */
	static final int TAG_ = 0;
	static final int TAG_RESULT = 1;
	static final int TAG_INFOS = 2;
	static final int TAG_INFO = 3;
	static final int TAG_INFODATE = 4;
	static final int TAG_INFOTITLE = 5;
	static final int TAG_INFOCONTENT = 6;
	static final int TAG_XMLDATA = 7;
	static final int TAG_START = 8;
	static final int TAG_UINARA = 9;
	static final int TAG_USERNAME = 10;
	static final int TAG_USERDOSI = 11;
	static final int TAG_USERWEBSITE = 12;
	static final int TAG_USERBIRTHDAY = 13;
	static final int TAG_USERSEX = 14;
	static final int TAG_COINS = 15;
	static final int TAG_COIN = 16;
	static final int TAG_LONGITUDE = 17;
	static final int TAG_LATITUDE = 18;
	static final int TAG_COINSTARTTIME = 19;
	static final int TAG_RETURNTIME = 20;
	static final int TAG_COINLIVE = 21;
	static final int TAG_LIKE = 22;
	static final int TAG_HATE = 23;
	static final int TAG_INTEREST = 24;
	static final int TAG_MESSAGETEXT = 25;
	static final int TAG_COMENTNUMBER = 26;
	static final int TAG_USERS = 27;
	static final int TAG_USER = 28;
	static final int TAG_USERID = 29;
	static final int TAG_USERNARA = 30;
	static final int TAG_STARTTIME = 31;
	static final int TAG_COMENT = 32;
	static final int TAG_WRITELATITUDE = 33;
	static final int TAG_WRITELONGITUDE = 34;
	static final int TAG_NUMBER = 35;
	static final int TAG_ISLIKE = 36;
	static final int TAG_DETAIL = 37;
	static final int TAG_MESSAGESEND = 38;
	static final int TAG_XML_RESULT = 39;
	static final int TAG_ARRIVEPATHNUM = 40;
	static final int TAG_CHAT = 41;
	static final int TAG_MESSAGE = 42;
	static final int TAG_TEXT = 43;
	static final int TAG_ADDED = 44;
	static final int TAG_ID = 45;
	static final int TAG_MESSAGEINFO = 46;
	static final int TAG_PUSHS = 47;
	static final int TAG_PUSH = 48;
	static final int TAG_PUSHTYPE = 49;
	static final int TAG_MSGID = 50;
	static final int TAG_ETC = 51;
	
	/**
	 * This name is not in ELEMENTS and has no TAG_ code, so an index lookup through the paired
	 * arrays never finds it.
	 */
	static final String COIN_SEQ = "coinseq";
	
	// XML Tags in letter case consistent with XML document(case sensitive)
	static final String ELEMENT_ = "";
	/**
	 * Capitals count when matching: "Result", "UINara", "Coins", "Coin", "messageInfo", "pushType"
	 * and "msgId" match only in exactly this case, so a document sending "result" or "coin" does
	 * not match these entries.
	 */
	static final String ELEMENT_RESULT= "Result";
	static final String ELEMENT_INFOS = "infos";
	static final String ELEMENT_INFO = "info";
	static final String ELEMENT_INFODATE= "infodate";
	static final String ELEMENT_INFOTITLE= "infotitle";
	static final String ELEMENT_INFOCONTENT= "infocontent";
	static final String ELEMENT_XMLDATA = "xmldata";
	static final String ELEMENT_START = "start";
	static final String ELEMENT_UINARA = "UINara";
	static final String ELEMENT_USERNAME = "username";
	static final String ELEMENT_USERDOSI = "userdosi";
	static final String ELEMENT_USERWEBSITE = "userwebsite";
	static final String ELEMENT_USERBIRTHDAY = "userbirthday";
	static final String ELEMENT_USERSEX = "usersex";
	static final String ELEMENT_COINS = "Coins";
	static final String ELEMENT_COIN = "Coin";
	static final String ELEMENT_LONGITUDE = "longitude";
	static final String ELEMENT_LATITUDE = "latitude";
	static final String ELEMENT_COINSTARTTIME = "coinstarttime";
	static final String ELEMENT_RETURNTIME = "returntime";
	static final String ELEMENT_COINLIVE = "coinlive";
	static final String ELEMENT_LIKE = "like";
	static final String ELEMENT_HATE = "hate";
	static final String ELEMENT_INTEREST = "interest";
	static final String ELEMENT_MESSAGETEXT = "messagetext";
	static final String ELEMENT_COMENTNUMBER = "comentnumber";
	static final String ELEMENT_USERS = "users";
	static final String ELEMENT_USER = "user";
	static final String ELEMENT_USERID = "userid";
	static final String ELEMENT_USERNARA = "usernara";
	static final String ELEMENT_STARTTIME = "starttime";
	static final String ELEMENT_COMENT = "coment";
	static final String ELEMENT_WRITELATITUDE = "writelatitude";
	static final String ELEMENT_WRITELONGITUDE = "writelongitude";
	static final String ELEMENT_NUMBER = "number";
	static final String ELEMENT_ISLIKE = "islike";
	static final String ELEMENT_DETAIL = "detail";
	static final String ELEMENT_MESSAGESEND = "messagesend";
	static final String ELEMENT_XML_RESULT = "xmlresult";
	/**
	 * The text that gets matched is this literal, "arivepathnum", whose spelling differs from the
	 * constant's name.
	 */
	static final String ELEMENT_ARRIVEPATHNUM = "arivepathnum";
	static final String ELEMENT_CHAT = "chat";
	static final String ELEMENT_MESSAGE = "message";
	static final String ELEMENT_TEXT = "text";
	static final String ELEMENT_ADDED = "added";
	static final String ELEMENT_ID = "id";
	static final String ELEMENT_MESSAGEINFO = "messageInfo";
	static final String ELEMENT_PUSHS = "pushs";
	static final String ELEMENT_PUSH = "push";
	static final String ELEMENT_PUSHTYPE = "pushType";
	static final String ELEMENT_MSGID = "msgId";
	static final String ELEMENT_ETC = "etc";
	
	/**
	 * Order matters here: entry i must stay aligned with entry i of XML_TAGS below. Adding,
	 * removing or moving a name means making the same change at the same position there. Example:
	 * "Coin" sits at index 15 and XML_TAGS[15] is TAG_COIN, 16. Inserting a name before it without
	 * a matching code would pair "Coin" with the wrong code and shift every later pair. Both
	 * arrays hold 51 entries.
	 */
	static final String[] ELEMENTS = new String[]{
		ELEMENT_RESULT
		,ELEMENT_INFOS
		,ELEMENT_INFO
		,ELEMENT_INFODATE
		,ELEMENT_INFOTITLE
		,ELEMENT_INFOCONTENT
		,ELEMENT_XMLDATA
		,ELEMENT_START
		,ELEMENT_UINARA
		,ELEMENT_USERNAME
		,ELEMENT_USERDOSI 
		,ELEMENT_USERWEBSITE
		,ELEMENT_USERBIRTHDAY
		,ELEMENT_USERSEX 
		,ELEMENT_COINS
		,ELEMENT_COIN
		,ELEMENT_LONGITUDE
		,ELEMENT_LATITUDE
		,ELEMENT_COINSTARTTIME
		,ELEMENT_RETURNTIME
		,ELEMENT_COINLIVE
		,ELEMENT_LIKE
		,ELEMENT_HATE
		,ELEMENT_INTEREST
		,ELEMENT_MESSAGETEXT
		,ELEMENT_COMENTNUMBER
		,ELEMENT_USERS
		,ELEMENT_USER
		,ELEMENT_USERID
		,ELEMENT_USERNARA
		,ELEMENT_STARTTIME
		,ELEMENT_COMENT
		,ELEMENT_WRITELATITUDE
		,ELEMENT_WRITELONGITUDE
		,ELEMENT_NUMBER
		,ELEMENT_ISLIKE
		,ELEMENT_DETAIL
		,ELEMENT_MESSAGESEND
		,ELEMENT_XML_RESULT
		,ELEMENT_ARRIVEPATHNUM
		,ELEMENT_CHAT
		,ELEMENT_MESSAGE
		,ELEMENT_TEXT
		,ELEMENT_ADDED
		,ELEMENT_ID
		,ELEMENT_MESSAGEINFO
		,ELEMENT_PUSHS
		,ELEMENT_PUSH
		,ELEMENT_PUSHTYPE
		,ELEMENT_MSGID
		,ELEMENT_ETC
	};
	
	// for each XML element in the ELEMENTS array we create an INTEGER value
	// that will be used in tag matching
	static final int[] XML_TAGS = new int[] {
		TAG_RESULT
		,TAG_INFOS
		,TAG_INFO
		,TAG_INFODATE
		,TAG_INFOTITLE
		,TAG_INFOCONTENT
		,TAG_XMLDATA
		,TAG_START
		,TAG_UINARA
		,TAG_USERNAME
		,TAG_USERDOSI 
		,TAG_USERWEBSITE
		,TAG_USERBIRTHDAY
		,TAG_USERSEX
		,TAG_COINS 
		,TAG_COIN
		,TAG_LONGITUDE
		,TAG_LATITUDE
		,TAG_COINSTARTTIME
		,TAG_RETURNTIME
		,TAG_COINLIVE
		,TAG_LIKE
		,TAG_HATE
		,TAG_INTEREST
		,TAG_MESSAGETEXT
		,TAG_COMENTNUMBER
		,TAG_USERS
		,TAG_USER
		,TAG_USERID
		,TAG_USERNARA
		,TAG_STARTTIME
		,TAG_COMENT
		,TAG_WRITELATITUDE
		,TAG_WRITELONGITUDE
		,TAG_NUMBER
		,TAG_ISLIKE
		,TAG_DETAIL
		,TAG_MESSAGESEND
		,TAG_XML_RESULT
		,TAG_ARRIVEPATHNUM
		,TAG_CHAT
		,TAG_MESSAGE
		,TAG_TEXT
		,TAG_ADDED
		,TAG_ID
		,TAG_MESSAGEINFO
		,TAG_PUSHS
		,TAG_PUSH
		,TAG_PUSHTYPE
		,TAG_MSGID
		,TAG_ETC
	};

}
