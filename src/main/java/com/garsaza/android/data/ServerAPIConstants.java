/*
 * Holds the fixed strings used to talk to the server: success markers, endpoint URLs in URL and
 * request field names in PARAM. Every field is a compile-time constant, so even the fields of the
 * non-static nested classes are read by class name, such as ServerAPIConstants.URL.JOIN.
 */
package com.garsaza.android.data;

public class ServerAPIConstants {

	/**
	 * SUCCESSED and SUCCEEDED differ in spelling and case, so an equals check against one will not
	 * match the other.
	 */
	public static final String SUCCESSED = "successed";

	public static final String SUCCEEDED = "Succeeded";

	/**
	 * A string, not an int, so it matches only the text 1.
	 */
	public static final String MAKE_MESSAGE_SUCCEED = "1";

	public static final String EMAIL_ADDRESS = "support@app-server.example";

	public static final String ANDROID = "Android";


	/**
	 * Endpoints are built by appending a script name to MAIN_ADDRESS, so changing the base moves
	 * every endpoint in this group except the image URLs below, which carry their own full base.
	 */
	public class URL {
		public static final String MAIN_ADDRESS = "http://www.app-server.example/Serendip/";
		public static final String DELETE_PUSH_MESSAGE = MAIN_ADDRESS + "deletePush.php";
		public static final String DELETE_INTEREST_MESSAGE = MAIN_ADDRESS + "deleteinterestmsg.php";
		public static final String JOIN = MAIN_ADDRESS + "serendipmember.php";
		public static final String LOGIN = MAIN_ADDRESS + "serendipidcheck.php";
		public static final String PASS_MESSAGE = MAIN_ADDRESS + "passmessage.php";
		public static final String DELETE_MESSAGE = MAIN_ADDRESS + "enddeletemsg.php";
		public static final String GET_MY_MESSAGE = MAIN_ADDRESS + "getmymessage.php";
		public static final String GET_ALL_CHATTING_MESSAGE = MAIN_ADDRESS + "messagesAnd.php";
		public static final String GET_PUSH_MESSAGE = MAIN_ADDRESS + "getPush.php";
		public static final String GET_FAVORITE_MESSAGE = MAIN_ADDRESS + "getseemmsg.php";
		public static final String GET_ARRIVE_MESSAGE = MAIN_ADDRESS + "getarivemessage.php";
		public static final String GET_FRIENDS_MESSAGE = MAIN_ADDRESS + "getFriendMsg.php";
		public static final String NOTICE = MAIN_ADDRESS + "getinfopage.php";
		public static final String LOCATION_UPDATE = MAIN_ADDRESS + "locationupdate.php";
		public static final String UPDATE_USER_PROFILE = MAIN_ADDRESS + "serendipInfoUpdate.php";
		public static final String LEAVE_CHATTING_ROOM = MAIN_ADDRESS + "dropchat.php";
		public static final String SEND_CHATTING_MESSAGE = MAIN_ADDRESS + "addAnd.php";
		public static final String MAKE_MESSAGE = MAIN_ADDRESS + "addmessage.php";
		public static final String MAKE_CHATTING_ROOM = MAIN_ADDRESS + "Chat.php";
		public static final String DELETE_ACCOUNT = MAIN_ADDRESS + "deleteUser.php";

		/**
		 * Each image kind has an upload script and a download folder; the download URLs end in a
		 * slash so a file name appended to them forms the image address.
		 */
		public static final String USER_IMAGE_UPLOAD_URL = "http://www.app-server.example/serendipupface.php";
		public static final String USER_IMAGE_DOWNLOAD_URL = "http://www.app-server.example/serendipface/";

		public static final String BACKGROUND_IMAGE_UPLOAD_URL = "http://www.app-server.example/serendipupbackimage.php";
		public static final String BACKGROUND_IMAGE_DOWNLOAD_URL = "http://www.app-server.example/serendipBackImage/";

		public static final String MESSAGE_IMAGE_UPLOAD_URL = "http://www.app-server.example/serendipUpMsg.php";
		public static final String MESSAGE_IMAGE_DOWNLOAD_URL = "http://www.app-server.example/serendipMsg/";
	}

	/**
	 * Every value ends in "=", so appending a value gives a ready name=value pair.
	 */
	public class PARAM {
		public static final String APP_VERSION = "appversion=";
		public static final String MODELNAME = "modelname=";
		/**
		 * MESSAGEID, MESSAGEID_BIG and MESSAGEID2 differ only in letter case, as do USER_ID and
		 * USER_ID_BIG; the names are sent as exact text, so one cannot stand in for another.
		 */
		public static final String MESSAGEID = "messageid=";
		public static final String MESSAGEID_BIG = "messageId=";
		public static final String MESSAGEID2 = "messageID=";
		public static final String COINSEQ = "coinseq=";
		public static final String PATHNUM = "pathnum=";
		public static final String ARRIVEPATHNUM = "arrivepathnum=";
		public static final String RETURNTIME = "returntime=";
		public static final String RECEIVEMEMBERID = "receiveMemberId=";
		public static final String MESSAGE = "message=";
		public static final String USERNARA = "usernara=";
		public static final String LATITUDE = "latitude=";
		public static final String LONGITUDE = "longitude=";
		public static final String DEVICETOKEN = "deviceToken=";
		public static final String USER = "user=";

		public static final String USER_ID = "userid=";
		public static final String USER_ID_BIG = "userId=";
		public static final String USER_PASSWORD = "userpassword=";
		public static final String USER_NAME = "username=";
		public static final String USER_DOSI = "userdosi=";
		public static final String USER_SEX = "usersex=";
		public static final String USERLATITUDE = "userlatitude=";
		public static final String USERLONGITUDE = "userlongitude=";
		public static final String USER_BIRTHDAY = "userbirthday=";
		public static final String USERNATION = "userNation=";
		public static final String USER_WEB_SITE = "userwebsite=";

		public static final String MSGRETURNTIME = "msgreturntime=";
		public static final String MESSAGETEXT = "messagetext=";
		public static final String SENDMEMBERID = "sendMemberId=";
		public static final String SENDMEMBERNAME = "sendMemberName=";
		/**
		 * Sends the name exactly as spelled here, so code should use this constant rather than
		 * retype the name.
		 */
		public static final String COMMENT = "coment=";
		public static final String PHJWHERE = "phjwhere=";
		public static final String TABLENAME = "tableName=";
		public static final String MSGHATECOUNT = "msghatenum=";
		public static final String MSGINTERESTINGCOUNT = "msginterestnum=";
		public static final String MSGLIKECOUNT = "msglikenum=";
		public static final String ISINTEREST = "isinterest=";

	}

}
