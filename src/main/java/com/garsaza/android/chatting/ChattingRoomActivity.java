/*
 * Shows a one-to-one chat between the logged-in member and the friend named in the launching
 * intent, and sends new messages from it. Setup goes through checkLogin, which proceeds at once,
 * waits on an auto-login request, or opens LoginActivity, whose result re-enters initProcess.
 * initProcess validates the intent, builds the views, shows stored messages and then fetches newer
 * ones from the server. All database calls use a table name built from both member ids, so those
 * ids must be set first. Outgoing messages are saved locally, shown with a send state and handed
 * to ChattingHelper.
 */
package com.garsaza.android.chatting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garsaza.android.BaseActivity;
import com.garsaza.android.HomeActivity;
import com.garsaza.android.LoginActivity;
import com.garsaza.android.R;
import com.garsaza.android.SerendipityConstants;
import com.garsaza.android.component.Title;
import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.User;
import com.garsaza.android.gcm.PushNotiManager;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.StringUtils;
import com.garsaza.android.utils.TimeStringUtils;

import java.util.ArrayList;

public class ChattingRoomActivity extends BaseActivity{

	private static final String TAG = "ChattingRoomActivity";
	/**
	 * Singleton taken in onCreate; every database access and server request for this room goes
	 * through it.
	 */
	private ChattingHelper chattingHelper ;
	
	private ChattingRoomLayout chattingRoomLayout;
	private EditText chattingEditText;
	private ListView chattingListView;
	private ChattingListAdapter chattingListAdapter;
	private Button chattingSendButton;
	
	/**
	 * Read from the launching intent; when true, back navigation opens HomeActivity instead of the
	 * default behavior.
	 */
	private boolean isStartFromNoti = false;
	
	/**
	 * Held only while a request is pending so onDestroy can cancel it; each callback sets it back
	 * to null when it finishes.
	 */
	private ServerRequest loginRequest = null;
	private ServerRequest chattingListRequest = null;
	
	/**
	 * Filled by checkValidState from the logged-in member info; until then it is empty, and any
	 * table name built from it would be wrong.
	 */
	private String myMemberId = "";
	private String friendMemberId = "";
	private String friendMemberName = "";
	/**
	 * Optional extra, possibly null; passed along with each sent message and used to clear the
	 * chat badge after the first fetch completes.
	 */
	private String messageId;
	
	public static final String EXTRA_FRIENDS_MEMBER_ID = "EXTRA_FRIENDS_MEMBER_ID";
	public static final String EXTRA_FRIENDS_NAME = "EXTRA_FRIENDS_NAME";
	public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_chatting_room);

		chattingHelper = ChattingHelper.getInstance();
		
		isStartFromNoti = getIntent().getBooleanExtra(PushNotiManager.EXTRA_START_FROM_NOTI, false);
		
		checkLogin();
	}
	
	private void checkLogin(){
			
		if(LogInHelper.getSingleInstance().isLoggedIn()){
			initProcess();
		}
		else{
			
			// A null return is treated as no login attempt running and sends the user straight to
			// LoginActivity; otherwise a progress dialog covers the wait until one of these
			// callbacks fires.
			loginRequest = LogInHelper.getSingleInstance().startAutoLogin(new LogInHelper.ILoginListener() {
				
				@Override
				public void loginSuccess() {
					ProgressDialogHelper.dismiss();
					
					// Cleared before initProcess so onDestroy won't cancel a request that has
					// already finished.
					loginRequest = null;
					initProcess();
				}
				
				@Override
				public void loginFail(String errorText) {
					
					loginRequest = null;
					ProgressDialogHelper.dismiss();
					// The request code must match the check in onActivityResult, which resumes
					// setup after a successful login.
					startActivityForResult(new Intent(ChattingRoomActivity.this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
					overridePendingTransition(0, 0);
				}
			});
			
			if(loginRequest == null){
				
				startActivityForResult(new Intent(this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
				overridePendingTransition(0, 0);
				
			}
			else{
				ProgressDialogHelper.show(this);
			}
		}
	}
	
	/**
	 * Order matters: checkValidState fills the member ids that initUi hands to the adapter and
	 * that every table-name lookup uses, and initUi creates the adapter that initChattingListData
	 * fills, so reordering these calls would reach a null adapter.
	 */
	private void initProcess(){
		
		if(!checkValidState()){
			finish();
		}
		else{
			
			initUi();
			setTitle();
			
			initChattingListData();
			
			//채팅하고 있는 유저를 등록 
			chattingHelper.setCurrentChattingMembers(myMemberId, friendMemberId);
		}
	}
	
	/**
	 * Set title
	 */
	private void setTitle(){
		
		Title title = (Title) findViewById(R.id.layout_title);
		
		// Falls back to the raw member id when the intent carried no display name.
		if(!TextUtils.isEmpty(friendMemberName)){
			title.setTitle(friendMemberName);
		}
		else{
			title.setTitle(friendMemberId);
		}
		
		title.setLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left button goes to HomeActivity and closes this screen rather than
				// returning to the previous one.
				startActivity(new Intent(ChattingRoomActivity.this, HomeActivity.class));
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		title.setRightButtonVisible(true);
		title.setRightButtonDrawable(getResources().getDrawable(R.drawable.runout));
		title.setRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showLeaveChattingRoomPopup();
			}
		});
	}
	
	
	private void showLeaveChattingRoomPopup(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.infomation);
		builder.setMessage(getString(R.string.msg_chatting_room_leave));
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Confirming drops this pair's whole local message table before closing the room.
				chattingHelper.deleteChattingDataTable(getChattingRoomTableName());
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		//채팅하고 있는 유저를 미설정 
		chattingHelper.initCurrentChattingMembers();
		
		// Cancels any login or message-list request still pending when the screen closes.
		if(loginRequest != null){
			loginRequest.cancel();
		}
		
		if(chattingListRequest != null){
			chattingListRequest.cancel();
		}
	}

	@Override
	public void updateChattingList() {
		// Called through BaseActivity when new chat data should be shown; refetches without the
		// badge cleanup done on the first fetch.
		requestChattingList(false);
	}
	
	private void initChattingListData(){
		
		DebugLogger.i(TAG, "initChattingListData");
		
		// Stored messages are shown and scrolled to the end before the network fetch starts, so
		// the room has content even when offline.
		ArrayList<ChattingItem> chattingList = chattingHelper.getChattingList(getChattingRoomTableName());
		chattingListAdapter.setListData(chattingList);
		scrollToLastListItem(true);
			
		DebugLogger.i(TAG, "initChattingListData request chattingList");
			
		requestChattingList(true);
		setOtherProfileImage();

	}
	
	private void setOtherProfileImage(){
		
		// Uses a cached copy of the friend's image when one decodes from disk and downloads only
		// otherwise.
		String otherImageDownloadUrl = User.getImageDownloadUrl(friendMemberId);
		
		String thumbnailFilePath = ImageHelper.getSingleInstance().getSavedImageFilePath(otherImageDownloadUrl);
		
		Bitmap profileImageBitmap = null;
		
		if (!TextUtils.isEmpty(thumbnailFilePath)) {
			profileImageBitmap = ImageUtil.decode(thumbnailFilePath);
		}
		
		if(profileImageBitmap != null){
			chattingListAdapter.setProfileImageBitmap(profileImageBitmap);
		}
		else{
			
			ImageHelper.getSingleInstance().requestImageDownload(otherImageDownloadUrl, 0, new IImageDownloadListener() {
				
				@Override
				public void onThumbnailDownloaded(ImageDownloadRequest request) {
					
					Bitmap imageBitmap;
					
					String imageFilePath = request.getSavedFilePath();
					
					// Prefers the saved file and falls back to the bitmap held by the request.
					if( !TextUtils.isEmpty(imageFilePath) ){
						imageBitmap = ImageUtil.decode(imageFilePath);
					}
					else{
						imageBitmap = request.getBitmap();
					}
					chattingListAdapter.setProfileImageBitmap(imageBitmap);
				}
			});
		}
	}

	private String getChattingRoomTableName(){
		
		// Recomputed on every call from both ids, so it is only meaningful after checkValidState
		// has succeeded.
		String ordering = StringUtils.orderingASC(myMemberId, friendMemberId);
		String chattingRoomTableName = "chat"+ordering;
		
		return chattingRoomTableName;
	}
	
	private void requestChattingList(final boolean isInit){
		
		// Without a connection nothing is fetched and no callback runs, so the list keeps only the
		// locally stored messages.
		if(isNetWorkConnected()){
			
			final String chattingRoomTableName = getChattingRoomTableName();
			
			IServerRequestResultListener serverRequestListener = new IServerRequestResultListener() {
				
				@Override
				public void onListFailed(ServerRequest request) {
					
					DebugLogger.i(TAG, "initChattingListData request chattingList onListFail");
					// A failed fetch still goes through addListData with an empty list, so the
					// list is redrawn and scrolled the same way as on success.
					ArrayList<ChattingItem> serverChattingList = new ArrayList<ChattingItem>();
					addListData(serverChattingList);
					chattingListRequest = null;
				}
				
				@Override
				public void onListCompleted(ServerRequest request) {
					
					DebugLogger.i(TAG, "initChattingListData request chattingList onListCompleted");
					
					ArrayList<ChattingItem> serverChattingList = new ArrayList<ChattingItem>();
					
					if(request != null){
						// Each server message is written to the local table before being added to
						// the adapter, so the next initChattingListData shows it from disk.
						serverChattingList = (ArrayList<ChattingItem>) request.getResult();
						
						DebugLogger.i(TAG, "initChattingListData request chattingList onListCompleted serverChattingList : "+serverChattingList);
					
						if(serverChattingList != null && serverChattingList.size() > 0){
							
							DebugLogger.i(TAG, "initChattingListData request chattingList onListCompleted serverChattingList.size() : "+serverChattingList.size());
							for( ChattingItem chattingItem : serverChattingList ){
								chattingHelper.saveChattingMessageToDataBase(getChattingRoomTableName(), chattingItem);
							}
						}
					}
					
					// Badge cleanup happens only for the fetch started when the room opens, not
					// for later updateChattingList refreshes.
					if(isInit){
						BadgeManager.removeBadgeInfo("chat", messageId);
					}
					
					addListData(serverChattingList);
					chattingListRequest = null;
				}
			};
			
			chattingListRequest = chattingHelper.requestMessageList(chattingRoomTableName, friendMemberId, serverRequestListener);
		}
	}
	
	
	private void addListData(ArrayList<ChattingItem> listData){
		
		DebugLogger.i(TAG, "initListData");
		
		// updateChattingList can run before initUi has created the adapter; fetched data is then
		// only logged and not shown.
		if(chattingListAdapter == null){
			DebugLogger.i(TAG, "chattingListAdapter == null");
		}
		else{
			
			chattingListAdapter.addListArray(listData);
			chattingListAdapter.notifyDataSetChanged();
			scrollToLastListItem(false);
		}
	}
	
	private void initUi() {
		chattingRoomLayout = (ChattingRoomLayout)findViewById(R.id.layout_chattingroom);
		
		chattingRoomLayout.setOnResizeEventListener(new ChattingRoomLayout.ViewResizeEventListener() {
			
			@Override
			public void onResized() {
				
				// Keeps the newest message in view on resize only when the user was already at the
				// bottom: with 20 items and last visible position 19, 20 <= 20 scrolls; with last
				// visible position 15 the position is kept.
				if(chattingListView != null && chattingListAdapter != null){
					int chattingListViewCount = chattingListAdapter.getCount();
					
					if(chattingListViewCount > 0){
						if( chattingListViewCount <= (chattingListView.getLastVisiblePosition()+1) ){
							scrollToLastListItem(false);
						}
					}
				}
			}
		});

		chattingEditText = (EditText) findViewById(R.id.chatting_edittext);
		chattingEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				//대화 내용의 공백 유무에 따라 버튼 enble 여부 변경
				String editTextString = s.toString();
				
				// Whitespace-only input such as three spaces trims to length 0 and keeps the
				// button disabled.
				if(TextUtils.isEmpty(editTextString) || editTextString.trim().length() <= 0 ){
					chattingSendButton.setEnabled(false);
				}
				else{
					chattingSendButton.setEnabled(true);
				}
			}
		});
		
		chattingListView = (ListView) findViewById(R.id.chatting_listview);
		
		chattingListAdapter = new ChattingListAdapter(this);
		chattingListView.setAdapter(chattingListAdapter);
		chattingListView.setSelector(R.drawable.listitem_no_selector);
		// Relies on myMemberId having been set by checkValidState before initUi runs.
		chattingListAdapter.setMyMemberId(myMemberId);
		
		chattingListAdapter.setMessageErrorButtonClickListener( new ChattingListAdapter.onMessageSendErrorButtonClickListener() {
			
			@Override
			public void onReSendButtonClicked(ChattingItem chattingItem) {
				
				if(chattingItem != null){
					
					// The old row is deleted and the item gets the current time before sendMessage
					// saves it again, so the resent message is stored with its new time.
					chattingHelper.deleteChattingItem(getChattingRoomTableName(), chattingItem);
					chattingItem.setMsgDate(TimeStringUtils.getCurrentMessageTime());
					
					sendMessage(chattingItem);
				}
			}

			@Override
			public void onCancelButtonClicked(ChattingItem chattingItem) {
				
				if(chattingItem != null){
					// Cancelling removes the failed message both from the local table and from the
					// on-screen list.
					chattingHelper.deleteChattingItem(getChattingRoomTableName(), chattingItem);
					chattingListAdapter.removeItem(chattingItem);
				}
			}
		});
		
		chattingSendButton = (Button) findViewById(R.id.chatting_send_button);
		// Starts disabled because the edit text is empty; the watcher above enables it once
		// non-blank text appears.
		chattingSendButton.setEnabled(false);
		chattingSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Send Message Button click
				ChattingItem chattingItem = makeChattingItem();
				
				// The item is built from the text before setText("") clears it; clearing also
				// fires the watcher, which disables the send button again.
				chattingListAdapter.addListItem(chattingItem);
				chattingListAdapter.notifyDataSetChanged();
				chattingEditText.setText("");
				
				sendMessage(chattingItem);
			}
		});
	}
	
	private ChattingItem makeChattingItem(){
		
		String message = chattingEditText.getText().toString();
		
		ChattingItem.Builder chattingItemBuilder = new ChattingItem.Builder();
		
		// Each locally composed message gets msg id "-1" and SENDING state, with sender, receiver
		// and current time taken from this screen's fields.
		chattingItemBuilder.setMsgId("-1");
		chattingItemBuilder.setSendMemberId( myMemberId );
		chattingItemBuilder.setReceiveMemberId( friendMemberId );
		chattingItemBuilder.setMessage( message );
		chattingItemBuilder.setMessageDate( TimeStringUtils.getCurrentMessageTime() );
		chattingItemBuilder.setSendState(ChattingItem.SENDSTATE.SENDING);
		
		return chattingItemBuilder.build();
	}
	
	private void sendMessage(ChattingItem chattingItem){
		
		DebugLogger.i(TAG, "sendMessage");
		
		final String chattingRoomTableName = getChattingRoomTableName();
		
		/* 1. Chatting item data save to local database */
		final int queryResult = chattingHelper.saveChattingMessageToDataBase(chattingRoomTableName, chattingItem);
		
		/* 2. Chatting item send and state save */
		if(queryResult < 0){
			// A negative result from the first save marks the item failed only in memory, because
			// the second save below runs only on the success branch.
			chattingItem.setSendState(ChattingItem.SENDSTATE.FAIL);
		}
		else{ //DB 저장 시도 값이 성공. ( 성공시 값은 saveChattingMessageToDataBase 함수 참조 )
			
			DebugLogger.i(TAG, "sendMessage isSaved == true");
			
			if(!isNetWorkConnected()){	// No network connection, the message can't be sent
				chattingItem.setSendState(ChattingItem.SENDSTATE.FAIL);
			}
			else{
				// Set explicitly because items passed in from the resend button keep whatever
				// state they had before.
				chattingItem.setSendState(ChattingItem.SENDSTATE.SENDING);
				
				sendNoti(chattingItem);
			}
			
			// The second save stores the state chosen above for the same item.
			chattingHelper.saveChattingMessageToDataBase(chattingRoomTableName, chattingItem);
		}
		
		// Runs on every path so the message's state is redrawn even when nothing was sent.
		chattingListAdapter.notifyDataSetChanged();
		scrollToLastListItem(false);
	}
	
	private void notifyListAdapter(){
		
		if(chattingListAdapter != null){
			chattingListAdapter.notifyDataSetChanged();
		}
	}
	
	private void sendNoti(ChattingItem chattingItem){
		
		String chattingRoomTableName = getChattingRoomTableName();
		
		// Passes the friend's name and messageId with the item; sendNotiListener only redraws the
		// list when the request ends, so the list then shows whatever state the item holds.
		chattingHelper.sendChattingMessage(chattingRoomTableName, messageId, friendMemberName, chattingItem, sendNotiListener);	
	}
	
	private final IServerRequestResultListener sendNotiListener = new IServerRequestResultListener() {
		
		@Override
		public void onListFailed(ServerRequest request) {	
			notifyListAdapter();
		}
		
		@Override
		public void onListCompleted(ServerRequest request) {
			notifyListAdapter();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the login request code is handled: success resumes setup, and any other result
		// closes the room because setup can't proceed without a login.
		if(resultCode == RESULT_OK && requestCode == SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY){
			initProcess();
		}
		else if(requestCode == SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY){
			finish();
		}
	}
	
	private void scrollToLastListItem(boolean isImmediately){
		
		DebugLogger.i(TAG, "scrollToLastListItem");
		
		// The count is read before posting, so the deferred scroll targets the size at call time.
		final int listSize = chattingListAdapter.getCount();
		
		if(listSize > 0){
			
			if(isImmediately){
				// Selection is set at once on the initial load; otherwise it is posted so it runs
				// after the list has laid out items just added with notifyDataSetChanged.
				chattingListView.setSelection(listSize);
			}
			else{
				chattingListView.post(new Runnable() {
					
					@Override
					public void run() {
						chattingListView.setSelection(listSize);
					}
				});	
			}
		}
	}
	
	private boolean checkValidState(){
		
		// Fills friendMemberId, friendMemberName, messageId and myMemberId as side effects, and
		// returns true only when the intent exists, the friend id is non-empty, member info exists
		// and its login id is non-empty.
		boolean isValid = false;
		
		DebugLogger.i(TAG, "checkValidState");
		
		Intent intent = getIntent();
		
		if(intent == null){
			DebugLogger.i(TAG, "checkValidState intent == null");
		}
		else{
			
			friendMemberId = intent.getStringExtra(EXTRA_FRIENDS_MEMBER_ID);
			
			friendMemberName = intent.getStringExtra(EXTRA_FRIENDS_NAME);
			messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
			
			if(TextUtils.isEmpty(friendMemberId)){
				DebugLogger.i(TAG, "checkValidState otherMemberId == null");
			}
			else{
				
				MemberInfo memberInfo = LogInHelper.getSingleInstance().getMemberInfo();
				
				if(memberInfo==null){
					DebugLogger.i(TAG, "checkValidState memberInfo == null");
				}
				else{
					
					myMemberId = memberInfo.getLoginId();
						
					if(TextUtils.isEmpty(myMemberId)){
						
						DebugLogger.i(TAG, "checkValidState myMemberId == null");
					}
					else{
						
						DebugLogger.i(TAG, "checkValidState otherMemberId : "+friendMemberId);
						DebugLogger.i(TAG, "checkValidState myMemberId : "+myMemberId);
						isValid = true;
					}
				}
			}
		}
		
		return isValid;
	}
	
	@Override
	public void onBackPressed() {
		
		// When opened from a notification, back opens HomeActivity and closes this screen instead
		// of using the default back behavior.
		if(isStartFromNoti){
			startActivity(new Intent(this, HomeActivity.class));
			overridePendingTransition(0, 0);
			finish();
		}
		else{
			super.onBackPressed();
		}
	}
}
