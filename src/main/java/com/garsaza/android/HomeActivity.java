/*
 * Runs the home screen, which shows the logged-in user's messages in two lists: messages still
 * traveling and messages that have traveled. On each resume, init makes sure the user is logged
 * in, by auto-login or by opening LoginActivity. It then runs initInfo, which resets the views,
 * requests the message list from the server and loads the profile and background images.
 * messageRequestListener splits the server result by isTraveled into two adapters, and only one of
 * the two list frames is visible at a time. The static flag SerendipityConstants.isMessageRefresh
 * gates reloading: onCreate sets it and processInitInfo clears it, so a later resume does not
 * refetch unless the flag is set again.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.component.HeaderListView;
import com.garsaza.android.component.Title;
import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.DeleteMessageWorker;
import com.garsaza.android.worker.MessageListWorker;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

	/**
	 * Selects which of the two list frames, tabs and title buttons updateViewState shows.
	 */
	private enum ListViewState {
		TRAVELING_LISTVIEW, TRAVELED_LISTVIEW };
		
	private static final String TAG = "HomeActivity";

	private FrameLayout travelingListLayout, traveledListLayout;

	/**
	 * Starts on the traveling list, and initInfo resets it to that value on every reload.
	 */
	private ListViewState listViewState = ListViewState.TRAVELING_LISTVIEW;

	private ListView travelingListView, traveledListView;
	private MessageListAdapter travelingListAdapter, traveledListAdapter;

	private LinearLayout travelingTabLayout, traveledTabLayout;
	/**
	 * Copies of the tab bar inside each list frame, which HeaderListView uses as a pinned header.
	 * They are separate from homeTabLayout, which scrolls as a list row, so their counts and
	 * selection must be updated on their own.
	 */
	private LinearLayout travelingFakeHomeTabLayout, traveledFakehomeTabLayout;

	private TextView travelingCountTextView, traveledCountTextView;
	private LinearLayout homeTabLayout;

	private TextView myNickNameTextView;
	private ImageView profileImageView;
	private FrameLayout profileLayout;

	private ImageView backgroundImageView;
	/**
	 * Holds the latest launch intent, which onNewIntent replaces; processInitInfo passes it to
	 * initInfo, which does not read its extras.
	 */
	private Intent receivedIntent;

	/**
	 * The pending auto-login request; both login callbacks clear it, and onDestroy cancels it if
	 * it is still set.
	 */
	private ServerRequest loginRequest;
	
	/**
	 * Set from the login id in initInfo. The download listener compares incoming URLs against the
	 * URLs built from it, so a result for another user is ignored.
	 */
	public String currentHomeUserId;
	
	public Title title;

	/**
	 * Applies a finished download only if its URL equals the current user's profile or background
	 * image URL. It decodes the saved file when there is one and otherwise uses the in-memory
	 * bitmap; a null bitmap leaves the placeholder in place.
	 */
	private final IImageDownloadListener imageDownloadListener = new IImageDownloadListener() {
		@Override
		public void onThumbnailDownloaded(ImageDownloadRequest request) {
			String savedFilePath = request.getSavedFilePath();
			
			DebugLogger.i("test", "onThumbnailDownloaded savedFilePath : " + savedFilePath);
			
			String requestUrl = request.requestUrl.toString();
			
			String imageDownloadUrl = User.getImageDownloadUrl(currentHomeUserId);
			String backGroundImageDownloadUrl = ImageHelper.getSingleInstance().getBackGroundImageDownloadUrl(currentHomeUserId);
			
			if (requestUrl.equals(imageDownloadUrl) || requestUrl.equals(backGroundImageDownloadUrl)) {
				ImageView imageView = request.getImageView();

				if (imageView != null) {
					Bitmap bitmap = null;
					
					if (!TextUtils.isEmpty(savedFilePath)) { 			
						bitmap = ImageUtil.decode(savedFilePath);
					} else {
						bitmap = request.getBitmap();
					}					

					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	};

	/**
	 * The message-list request started by requestMyMessage; onDestroy cancels it if it is still
	 * set.
	 */
	public ServerRequest newMessageRequest;
	public final IServerRequestResultListener messageRequestListener = new IServerRequestResultListener() {

		@Override
		public void onListFailed(ServerRequest request) {
			DebugLogger.i(TAG, "requestMessage onListFailed");
			// Closes the progress dialog that requestMyMessage opened before it shows the network
			// error dialog.
			ProgressDialogHelper.dismiss();
			showDialog(DIALOG_NETWORK_NOT_CONNECTED);
		}

		@Override
		public void onListCompleted(ServerRequest request) {
			DebugLogger.i(TAG, "requestMessage onListCompleted");
			ProgressDialogHelper.dismiss();

			@SuppressWarnings("unchecked")
			ArrayList<SerendipMessage> messageList = (ArrayList<SerendipMessage>)request.getResult();
			
			// A null result is treated as an empty list, so both lists are cleared and both counts
			// show 0.
			if (messageList == null) {
				messageList = new ArrayList<SerendipMessage>();
			}

			ArrayList<SerendipMessage> travelingList = new ArrayList<SerendipMessage>();
			ArrayList<SerendipMessage> traveledList = new ArrayList<SerendipMessage>();

			// The result is split by isTraveled. Example: five messages, two of them traveled,
			// give a traveling list of 3 and a traveled list of 2.
			for (final SerendipMessage message : messageList) {
				if (message.isTraveled()) {
					traveledList.add(message);
				} else {
					travelingList.add(message);
				}
			}

			setListData(travelingList, traveledList);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_home);
		initUi();
		setTitle();
		setHeaderInfoView();
		initBottomButton(MENU_HOME);
		SerendipityConstants.isMessageRefresh = true;
		receivedIntent = getIntent();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		receivedIntent = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	
	/**
	 * Wraps each adapter in a HeaderViewListAdapter that puts the profile row and the tab row
	 * above the messages. The same two view instances go into both lists, which works because only
	 * one list is visible. The click handlers subtract 2 on the assumption that both rows are
	 * present.
	 */
	private void setHeaderInfoView() {
		ArrayList<ListView.FixedViewInfo> mHeaderViewInfos = new ArrayList<ListView.FixedViewInfo>();

		if(profileLayout != null) {
			ListView.FixedViewInfo headerViewInfo = travelingListView.new FixedViewInfo();

			headerViewInfo.view = profileLayout;
			headerViewInfo.data = null;
			headerViewInfo.isSelectable = false;

			mHeaderViewInfos.add(headerViewInfo);
		}

		if(homeTabLayout != null) {
			ListView.FixedViewInfo headerViewTab = travelingListView.new FixedViewInfo();

			headerViewTab.view = homeTabLayout;
			headerViewTab.data = null;
			headerViewTab.isSelectable = false;

			mHeaderViewInfos.add(headerViewTab);
		}

		// Replaces the plain adapter set in initTravelingListView; data still flows through
		// travelingListAdapter, whose notifyDataSetChanged reaches the wrapper.
		travelingListView.setAdapter(new HeaderViewListAdapter(mHeaderViewInfos, null, travelingListAdapter));


		ArrayList<ListView.FixedViewInfo> mHeaderViewInfos2 = new ArrayList<ListView.FixedViewInfo>();

		if(profileLayout != null) {
			ListView.FixedViewInfo headerViewInfo = traveledListView.new FixedViewInfo();

			headerViewInfo.view = profileLayout;
			headerViewInfo.data = null;
			headerViewInfo.isSelectable = false;

			mHeaderViewInfos2.add(headerViewInfo);
		}

		if(homeTabLayout != null) {
			ListView.FixedViewInfo headerViewTab = traveledListView.new FixedViewInfo();

			headerViewTab.view = homeTabLayout;
			headerViewTab.data = null;
			headerViewTab.isSelectable = false;

			mHeaderViewInfos2.add(headerViewTab);
		}

		traveledListView.setAdapter(new HeaderViewListAdapter(mHeaderViewInfos2, null, traveledListAdapter));
	}
	
	/**
	 * Reloads at most once per raised flag. The flag is cleared before the intent check, so a null
	 * receivedIntent also consumes it.
	 */
	private void processInitInfo () {
		if(SerendipityConstants.isMessageRefresh) {
			SerendipityConstants.isMessageRefresh = false;

			if(receivedIntent != null) {

				initInfo(receivedIntent);
			}
		}
	}

	/**
	 * When not logged in, it starts auto-login. A null request means auto-login could not start,
	 * so LoginActivity opens at once; on RESULT_OK, onActivityResult calls processInitInfo.
	 */
	private void init() {
		if (LogInHelper.getSingleInstance().isLoggedIn()) {
			processInitInfo();
		} else {
			loginRequest = LogInHelper.getSingleInstance().startAutoLogin(new LogInHelper.ILoginListener() {
				@Override
				public void loginSuccess() {
					ProgressDialogHelper.dismiss();
					loginRequest = null;
					
					processInitInfo();
				}

				@Override
				public void loginFail(String errorMessage) {
					ProgressDialogHelper.dismiss();
					loginRequest = null;

					startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
					overridePendingTransition(0, 0);
				}
			});

			if (loginRequest == null) {
				startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
				overridePendingTransition(0, 0);
			} else {
				ProgressDialogHelper.show(this);
			}
		}
	}

	/**
	 * Resets the screen for the logged-in user, then starts the message request and both image
	 * loads. The intent argument is not read.
	 */
	public void initInfo (Intent intent) {
		currentHomeUserId = LogInHelper.getSingleInstance().getLoginId();
		
		// Clears both adapters and sets the counts to 0, so earlier rows are not shown while the
		// new request is pending.
		setListData(null, null);
		
		setBottomLayoutVisible(true);
		listViewState = ListViewState.TRAVELING_LISTVIEW;
		title.setLeftButtonVisible(false);
		title.setTitleImageView(getResources().getDrawable(R.drawable.title_serendip));
		
		MemberInfo memberInfo = LogInHelper.getSingleInstance().getMemberInfo();
		
		if (memberInfo != null) {
			setMyInfo(memberInfo.getNickName(), memberInfo.getWebSite());
		}

		requestMyMessage(currentHomeUserId);
		// Called after listViewState is reset, so the traveling list is shown, scrolled to the
		// top.
		updateViewState();
		setProfileImageView(currentHomeUserId);
		setBackGroundImageView(currentHomeUserId);
	}
	
	/**
	 * Shows the bundled background first. It then uses the image file ImageHelper has saved for
	 * this URL, or else requests a download that imageDownloadListener applies to
	 * backgroundImageView later.
	 */
	public void setBackGroundImageView (String userId) {
		DebugLogger.i("test", "setBackGroundImageView");
		
		backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_image));
		
		ImageHelper imageHelper = ImageHelper.getSingleInstance();
		
		String backGroundImageDownloadUrl = imageHelper.getBackGroundImageDownloadUrl(userId);
		
		DebugLogger.i("test", "setBackGroundImageView backGroundImageDownloadUrl : " + backGroundImageDownloadUrl);
		
		String savedBGImageFilePath = imageHelper.getSavedImageFilePath(backGroundImageDownloadUrl);		
		
		DebugLogger.i("test", "setBackGroundImageView savedBGImageFilePath : " + savedBGImageFilePath);
		
		if (!TextUtils.isEmpty(savedBGImageFilePath)) {				
			Bitmap bitmap = ImageUtil.decode(savedBGImageFilePath);
			backgroundImageView.setImageBitmap(bitmap);
		} else {			
			imageHelper.requestImageDownload(backGroundImageDownloadUrl, 0, backgroundImageView, imageDownloadListener);
		}			
	}
	
	/**
	 * Same flow as setBackGroundImageView, but with the URL from User.getImageDownloadUrl and the
	 * profile placeholder.
	 */
	public void setProfileImageView (String userId) {
		DebugLogger.i("test", "setProfileImageView");

		profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_picture));
		
		String imageDownloadUrl = User.getImageDownloadUrl(userId);
		
		DebugLogger.i("test", "setProfileImageView imageDownloadUrl : " + imageDownloadUrl);
		
		ImageHelper imageHelper = ImageHelper.getSingleInstance();
				
		String savedUserImageFilePath = imageHelper.getSavedImageFilePath(imageDownloadUrl);		
		
		DebugLogger.i("test", "setProfileImageView savedUserImageFilePath : " + savedUserImageFilePath);
		
		if (!TextUtils.isEmpty(savedUserImageFilePath)) {				
			Bitmap bitmap = ImageUtil.decode(savedUserImageFilePath);
			profileImageView.setImageBitmap(bitmap);
		} else {			
			imageHelper.requestImageDownload(imageDownloadUrl, 0, profileImageView, imageDownloadListener);
		}					
	}
	
	public void setMyInfo(String nickName, String webSite) {
		myNickNameTextView.setText(nickName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (newMessageRequest != null) {
			newMessageRequest.cancel();
		}

		if (loginRequest != null) {
			loginRequest.cancel();
		}
	}
	
	/**
	 * Builds a GET URL with the login id as the userid query; for example, id "abc" gives
	 * getmymessage.php?userid=abc. The progress dialog opens only when the worker returns a
	 * request, and messageRequestListener closes it.
	 */
	private void requestMyMessage (String loginId) {
		DebugLogger.i(TAG, "requestMessage");

		MessageListWorker worker = new MessageListWorker();

		String query = "?userid=" + loginId;
		String requestUrl = "http://www.app-server.example/Serendip/getmymessage.php" + query;

		newMessageRequest = worker.request(requestUrl, messageRequestListener);

		if (newMessageRequest != null) {
			ProgressDialogHelper.show(this);
		}
	}

	/**
	 * For each list, a non-empty list sets the count text, hands the data to the adapter and
	 * refreshes its badges, while null or empty shows "0" and clears it. Example: 3 traveling and
	 * null traveled show "3" and "0". The counts are then copied to the pinned tabs and both
	 * adapters redraw.
	 */
	private void setListData(ArrayList<SerendipMessage> travelingList, ArrayList<SerendipMessage> traveledList) {
		int travelingCount = 0;
		int traveledCount = 0;
		
		if (travelingList != null && travelingList.size() > 0) {
			travelingCount = travelingList.size();
			travelingCountTextView.setText(travelingList.size() + "");
			travelingListAdapter.setListData(travelingList, false);
			travelingListAdapter.updateBadgeInfo();
		} else {
			travelingCountTextView.setText("0");
			travelingListAdapter.clearListData();
		}

		if (traveledList != null && traveledList.size() > 0) {
			traveledCount = traveledList.size();
			traveledCountTextView.setText(traveledList.size() + "");
			traveledListAdapter.setListData(traveledList, false);
			traveledListAdapter.updateBadgeInfo();
		} else {
			traveledCountTextView.setText("0");
			traveledListAdapter.clearListData();
		}
		
		setFakeTabTextCount (travelingCount, traveledCount);
		travelingListAdapter.notifyDataSetChanged();
		traveledListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each pinned tab copy holds its own pair of count views, so all four are set to keep them
	 * equal to the counts in homeTabLayout.
	 */
	private void setFakeTabTextCount (int traveling, int traveled) {
		TextView travelingCountTextView1 = (TextView) travelingFakeHomeTabLayout.findViewById(R.id.textview_travling_count);
		TextView traveledCountTextView1 = (TextView) travelingFakeHomeTabLayout.findViewById(R.id.textview_travled_count);
		
		TextView travelingCountTextView2 = (TextView) traveledFakehomeTabLayout.findViewById(R.id.textview_travling_count);
		TextView traveledCountTextView2 = (TextView) traveledFakehomeTabLayout.findViewById(R.id.textview_travled_count);
		
		travelingCountTextView1.setText(traveling + "");
		travelingCountTextView2.setText(traveling + "");
		
		traveledCountTextView1.setText(traveled + "");
		traveledCountTextView2.setText(traveled + "");
	}

	/**
	 * The right title button toggles edit mode on the traveled adapter. Its icon shows conclude
	 * while editing and edit otherwise, and updateViewState shows the button only in the traveled
	 * state.
	 */
	private void setTitle() {
		title =  (Title)findViewById(R.id.layout_title);
		
		title.setTitleImageView(getResources().getDrawable(R.drawable.title_serendip));
		title.setRightButtonDrawable(getResources().getDrawable(R.drawable.edit));
		title.setRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCount here is the plain adapter's, so header rows are not counted; with no
				// traveled messages, pressing the button does nothing.
				if (traveledListAdapter.getCount() > 0) {
					boolean updateEditMode = !traveledListAdapter.getEditMode();
					
					if (updateEditMode) {
						title.setRightButtonDrawable(getResources().getDrawable(R.drawable.conclude));
					} else {
						title.setRightButtonDrawable(getResources().getDrawable(R.drawable.edit));
					}
					
					traveledListAdapter.setEditMode(updateEditMode);
					traveledListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void refreshListView() {
		if (traveledListAdapter != null) {
			traveledListAdapter.updateBadgeInfo();
			traveledListAdapter.notifyDataSetChanged();
		}

		if (travelingListAdapter != null) {
			travelingListAdapter.updateBadgeInfo();
			travelingListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Finds the list in its frame and maps a clicked row to an adapter index by subtracting the
	 * two header rows, so position 2 is the first message. The cast needs the list to be a
	 * HeaderListView, whose pinned header is the fake tab, set from the adapter's header state for
	 * the first visible row on each scroll.
	 */
	private void initTravelingListView() {
		travelingListLayout = (FrameLayout) findViewById(R.id.traveling_headerlistview);
		travelingListView = (ListView) travelingListLayout.findViewById(R.id.listview_headerlistview);
		
		travelingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// skip the profile and tab header rows
				int changedPosition = position - 2;
				
				SerendipMessage message = (SerendipMessage) travelingListAdapter.getItem(changedPosition);
				startMessageDetailActivity(message, false);
			}
		});
		
		// This plain adapter is replaced later by the header wrapper in setHeaderInfoView.
		travelingListAdapter = new MessageListAdapter(this);
		travelingListView.setAdapter(travelingListAdapter);

		travelingFakeHomeTabLayout = (LinearLayout) travelingListLayout.findViewById(R.id.layout_hometab);
		((HeaderListView) travelingListView).setHeaderView(travelingFakeHomeTabLayout);

		travelingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				((HeaderListView) travelingListView).configureHeaderView(travelingListAdapter.getHeaderState(firstVisibleItem));
			}
		});
	}
	
	/**
	 * Same setup as the traveling list, but with a delete callback for edit mode, and details open
	 * in traveled mode so a deletion can be reported back.
	 */
	private void initTraveledListView() {
		traveledListLayout = (FrameLayout) findViewById(R.id.traveled_headerlistview);
		traveledListView = (ListView) traveledListLayout.findViewById(R.id.listview_headerlistview);

		traveledListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// skip the profile and tab header rows
				int changedPosition = position - 2;
				
				SerendipMessage message = (SerendipMessage) traveledListAdapter.getItem(changedPosition);
				startMessageDetailActivity(message, true);
			}
		});
		
		traveledListAdapter = new MessageListAdapter(this);
		// Deletion from edit mode goes through a confirmation dialog before any server request is
		// made.
		traveledListAdapter.setDeleteClickListener(new MessageListAdapter.IDeleteClickListener() {
			@Override
			public void onDeleteClicked(SerendipMessage item) {
				showDeleteConfirmPopup(item);
			}
		});
		
		traveledListView.setAdapter(traveledListAdapter);

		traveledFakehomeTabLayout = (LinearLayout) traveledListLayout.findViewById(R.id.layout_hometab);
		
		((HeaderListView) traveledListView).setHeaderView(traveledFakehomeTabLayout);

		traveledListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				((HeaderListView) traveledListView).configureHeaderView(traveledListAdapter.getHeaderState(firstVisibleItem));
			}
		});
	}
	
	/**
	 * Inflated without a parent because it becomes a list header row; both counts start at "0"
	 * until setListData runs.
	 */
	private void initTabButtonLayout() {
		homeTabLayout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_home_tab, null);
		travelingTabLayout = (LinearLayout) homeTabLayout.findViewById(R.id.layout_traveling);
		traveledTabLayout = (LinearLayout)homeTabLayout.findViewById(R.id.layout_traveled);
		travelingCountTextView = (TextView) homeTabLayout.findViewById(R.id.textview_travling_count);
		traveledCountTextView = (TextView) homeTabLayout.findViewById(R.id.textview_travled_count);
		
		travelingCountTextView.setText("0");
		traveledCountTextView.setText("0");
	}
	
	/**
	 * Builds the profile header row. Tapping the picture opens the saved image file for the
	 * current user; before initInfo sets the user id, the tap does nothing.
	 */
	private void initProfileViews() {
		profileLayout = (FrameLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_home_profile, null);
		myNickNameTextView = (TextView) profileLayout.findViewById(R.id.textview_user_nickname);
		profileImageView = (ImageView) profileLayout.findViewById(R.id.imageview_my_profile);
		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = getMemberId();
				if (!TextUtils.isEmpty(userId)) {
					ImageHelper imageHelper = ImageHelper.getSingleInstance();
					String savedUserImageFilePath = imageHelper.getSavedImageFilePath(User.getImageDownloadUrl(userId));
					imageHelper.showImageFileByIntent(HomeActivity.this, savedUserImageFilePath);
				}
			}
		});

		backgroundImageView = (ImageView) profileLayout.findViewById(R.id.imageview_background);
	}

	/**
	 * The list views are created before the header views; all of them must exist before
	 * setHeaderInfoView runs.
	 */
	private void initUi() {
		initTravelingListView();
		initTraveledListView();
		initTabButtonLayout();
		initProfileViews();
	}
	
	public String getMemberId() {
		return currentHomeUserId;
	}
	
	/**
	 * Yes starts the server delete; No only closes the dialog.
	 */
	private void showDeleteConfirmPopup(final SerendipMessage message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.confirm);
		builder.setMessage(getString(R.string.msg_delete));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDeleteMessage(message);
			}
		});

		builder.setNegativeButton(android.R.string.no, null);
		builder.create().show();
	}
	
	/**
	 * Runs only when isNetWorkConnectedAndShowDialog returns true, and sends the message id as
	 * coinseq. The progress dialog opens only when the worker returns a request.
	 */
	private void requestDeleteMessage(final SerendipMessage message) {			
		if (isNetWorkConnectedAndShowDialog()) {
			String coinSeq = message.getMessageId();

			DeleteMessageWorker deleteMessageListWorker = new DeleteMessageWorker();
			
			String query = "?coinseq=" + coinSeq;
			
			String requestUrl = "http://www.app-server.example/Serendip/enddeletemsg.php" + query;

			// the message is removed locally once the server has answered; a failed request keeps it
			ServerRequest request = deleteMessageListWorker.request(requestUrl, new IServerRequestResultListener() {
				@Override
				public void onListFailed(ServerRequest request) {
					ProgressDialogHelper.dismiss();
					Toast.makeText(HomeActivity.this, getString(R.string.msg_error_delete_message), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onListCompleted(ServerRequest request) {
					ProgressDialogHelper.dismiss();
					deleteMessage(message);
				}												
			});

			if (request != null) {
				ProgressDialogHelper.show(this);
			}	
		}		
	}
	
	/**
	 * Removes the locally stored image named after the message id, for example "42.jpg" for id
	 * "42", then drops the row from the traveled list.
	 */
	private void deleteMessage(SerendipMessage message) {
		String messageImageFileName = message.getMessageId() + ".jpg";
		ImageUtil.deleteImageFile(messageImageFileName);

		traveledListAdapter.deleteMessage(message);
		traveledListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hands the message over through the TempDataManager singleton instead of an intent extra.
	 * Traveled messages open for a result so the detail screen can report a deletion, and a null
	 * message does nothing.
	 */
	public void startMessageDetailActivity(SerendipMessage message, boolean isTraveled) {
		if (message != null) {
			TempDataManager.getSingleTon(this).setObject(message);
			
			Intent intent = new Intent(HomeActivity.this, MessageRouteActivity.class);	
			
			if (isTraveled) {
				intent.putExtra(MessageRouteActivity.EXTRA_FROM_TRAVELED_MESSAGE, true);
				startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_MESSAGE_DELETE_MODE);
			} else {
				startActivity(intent);
			}
			
			overridePendingTransition(0, 0);
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK){
			switch(requestCode){
			case SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY:					
				processInitInfo();
				break;
			case SerendipityConstants.REQUEST_CODE.REQUEST_MESSAGE_DELETE_MODE:
				if (data != null) {					
					String coinSeq = data.getStringExtra(InterestMessageActivity.EXTRA_DELETED_MESSAGE_ID);

					if (!TextUtils.isEmpty(coinSeq)) {
						traveledListAdapter.deleteMessage(coinSeq);
						traveledListAdapter.notifyDataSetChanged();
					}							
				}
				break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * Acts only when the state actually changes, so tapping the tab that is already active does
	 * not scroll its list back to the top.
	 */
	public void onTravelingMsgClicked(View v) {
		if (listViewState != ListViewState.TRAVELING_LISTVIEW) {
			listViewState = ListViewState.TRAVELING_LISTVIEW;
			updateViewState();
		}
	}

	/**
	 * Same as onTravelingMsgClicked, for the traveled tab.
	 */
	public void onTraveledMsgClicked(View v) {
		if (listViewState != ListViewState.TRAVELED_LISTVIEW) {
			listViewState = ListViewState.TRAVELED_LISTVIEW;
			updateViewState();
		}
	}
	
	/**
	 * Shows one list frame and hides the other, marks the matching tab in the shared tab row, and
	 * shows the edit button only for the traveled list. It then scrolls to the top and hides both
	 * pinned headers, since the real tab row is visible at the top.
	 */
	public void updateViewState() {
		if (listViewState == ListViewState.TRAVELING_LISTVIEW) {
			traveledListLayout.setVisibility(View.GONE);
			travelingListLayout.setVisibility(View.VISIBLE);
			
			travelingTabLayout.setSelected(true);
			traveledTabLayout.setSelected(false);
			
			title.setRightButtonVisible(false);
			
			travelingListView.setSelection(0);
		} else {
			travelingListLayout.setVisibility(View.GONE);
			traveledListLayout.setVisibility(View.VISIBLE);
			
			travelingTabLayout.setSelected(false);
			traveledTabLayout.setSelected(true);

			title.setRightButtonVisible(true);
			
			traveledListView.setSelection(0);
		}
		
		updateFakeTabLayout();
				
		((HeaderListView) travelingListView).configureHeaderView(HeaderListView.HeaderAdapter.HEADER_GONE);
		((HeaderListView) traveledListView).configureHeaderView(HeaderListView.HeaderAdapter.HEADER_GONE);
	}
	
	/**
	 * Each pinned tab copy lives in one list frame, so only the copy in the frame shown for the
	 * current state is updated.
	 */
	private void updateFakeTabLayout () {
		LinearLayout travelingTabLayout1 = (LinearLayout) travelingFakeHomeTabLayout.findViewById(R.id.layout_traveling);
		LinearLayout traveledTabLayout1 =  (LinearLayout) travelingFakeHomeTabLayout.findViewById(R.id.layout_traveled);
		
		LinearLayout travelingTabLayout2 = (LinearLayout) traveledFakehomeTabLayout.findViewById(R.id.layout_traveling);
		LinearLayout traveledTabLayout2 =  (LinearLayout) traveledFakehomeTabLayout.findViewById(R.id.layout_traveled);
		
		if (listViewState == ListViewState.TRAVELING_LISTVIEW) {
			travelingTabLayout1.setSelected(true);
			traveledTabLayout1.setSelected(false);
		} else {
			travelingTabLayout2.setSelected(false);
			traveledTabLayout2.setSelected(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (isMakeMessageLayoutVisible()) {
			closeMakeMessageLayout();
		} else {
			showExitPopUp();
		}
	}
}
