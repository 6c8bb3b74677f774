/*
 * Shows the details of one message passed in through TempDataManager and lets the viewer pass it
 * on, delete it, open a chat or jump to another member's profile. onCreate reads the message and
 * the intent flags, then builds the views, sets which buttons show for the entry mode and fills
 * the like and comment lists. Passing runs from a confirmation dialog, through a location request,
 * to passMessage, which builds a query URL from the selected feel buttons and the comment.
 * Deletion goes from a confirmation dialog to one of two delete endpoints. Each network result
 * dismisses the shared progress dialog and, on success, finishes with RESULT_OK.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.chatting.ChattingRoomActivity;
import com.garsaza.android.component.CommentInputLayout;
import com.garsaza.android.component.MessageInfoPopUpLayout;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.GPSInfo;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.DeleteInterestMessageWorker;
import com.garsaza.android.worker.DeleteMessageWorker;
import com.garsaza.android.worker.PassMessageWorker;

import horizontallistview.HorizontalListAdapter;
import horizontallistview.HorizontalListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MessagePostManActivity extends BaseMapViewActivity {
	private static final String TAG = "MessagePostManActivity";

	/**
	 * Entry-mode flags read once from the intent in onCreate; they stay false when there is no
	 * intent. They decide button visibility, badge clearing, the delete endpoint and which last
	 * user is shown.
	 */
	private boolean isFromOtherMemberHome;
	private boolean isFromNewMessage;
	private boolean isFromInterestMessage;
	private boolean isFromTraveledMessage;

	/**
	 * Message taken from TempDataManager; every method below reads it, so the activity finishes at
	 * once if it is absent.
	 */
	private SerendipMessage currentMessage;
	private LinearLayout messageInfoLayout;
	private ListView peopleListView;
	private MessageUserListAdapter listAdapter;
	/**
	 * Header popup inside the list header view; it is assigned in initMessageInfoHeaderView, so it
	 * is null until initUi has run.
	 */
	private MessageInfoPopUpLayout messageInfoPopupLayout;

	private TextView postmanCountTextView;
	private TextView likeCountTextView;
	private TextView commentCountTextView;

	private CommentInputLayout commentInputView;
	/**
	 * Panel of feel buttons, hidden at start and shown or hidden by onOptionButtonClicked.
	 */
	private LinearLayout feelInputLayout;

	private ImageButton deleteButton;
	private ImageButton checkImageButton;
	/**
	 * These three toggle buttons only hold a selected state; passMessage reads that state to raise
	 * the counts it sends.
	 */
	private Button likeButton;
	private Button interestButton;
	private Button hateButton;
	private ImageButton chattingButton;

	private EditText commentEditText;

	private HorizontalListView horizontalListView;
	private HorizontalListAdapter horizontalListAdapter;
	private LinearLayout likeMemberLayout;
	private View likeMemberLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_message_postman);
		// Precondition: the caller must store the message in TempDataManager before starting this
		// activity, or it closes with no UI.
		currentMessage = (SerendipMessage) TempDataManager.getSingleTon(this)
				.getObject();

		if (currentMessage == null) {
			finish();
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				isFromOtherMemberHome = intent
						.getBooleanExtra(
								OtherMemberHomeActivity.EXTRA_ISOTHERMEMBER_HOME,
								false);
				isFromNewMessage = getIntent().getBooleanExtra(
						MessageRouteActivity.EXTRA_NEW_MESSAGE, false);
				isFromInterestMessage = getIntent().getBooleanExtra(
						MessageRouteActivity.EXTRA_FROM_INTEREST_MESSAGE,
						false);
				isFromTraveledMessage = getIntent().getBooleanExtra(
						MessageRouteActivity.EXTRA_FROM_TRAVELED_MESSAGE, false);
			}

			// Order matters: initUi assigns the views and header popup that setViewVisibleState,
			// setUserListData and the lines below dereference.
			initUi();
			setViewVisibleState();
			setUserListData();

			messageInfoPopupLayout.setMessage(currentMessage,
					isFromNewMessage);
			// Tapping the message image opens the locally saved file for its download URL; an
			// empty URL does nothing.
			messageInfoPopupLayout.getMessageImageView().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = currentMessage.getImageDownloadUrl();
							if (!TextUtils.isEmpty(url)) {
								ImageHelper helper = ImageHelper.getSingleInstance();
								String pathName = helper.getSavedImageFilePath(url);
								helper.showImageFileByIntent(MessagePostManActivity.this , pathName);
							}
						}
					});
		}
	}

	/**
	 * Inflates the summary header with no parent and adds it above the people list; it relies on
	 * listAdapter having been created earlier in initUi.
	 */
	private void initMessageInfoHeaderView() {

		messageInfoLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.message_detail_info_layout, null);

		messageInfoPopupLayout = (MessageInfoPopUpLayout) messageInfoLayout
				.findViewById(R.id.layout_message_detail_popup);
		messageInfoPopupLayout.setIsMessagePopup(false);
		messageInfoPopupLayout.setPadding(5, 0, 5, 0);

		messageInfoPopupLayout.getProfileLayout().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Which user counts as "last" depends on whether the message was opened as
						// a new message.
						User user = currentMessage.getLastUser(isFromNewMessage);
						onOtherProfileClicked(user);
					}
				});

		likeMemberLayout = (LinearLayout) messageInfoLayout
				.findViewById(R.id.layout_likelist);
		likeMemberLine = messageInfoLayout
				.findViewById(R.id.view_likemember_line);
		horizontalListView = (HorizontalListView) messageInfoLayout
				.findViewById(R.id.listview_horizontal);

		horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The position maps to a like user, since setUserListData fills this
						// adapter with the like list only.
						User tempUser = (User) horizontalListAdapter.getItem(arg2);
						onOtherProfileClicked(tempUser);
					}

				});

		// Created here, but attached to the horizontal view only in setUserListData when the
		// message has users.
		horizontalListAdapter = new HorizontalListAdapter(this);
		postmanCountTextView = (TextView) messageInfoLayout
				.findViewById(R.id.textview_postman_count);

		likeCountTextView = (TextView) messageInfoLayout
				.findViewById(R.id.textview_like_count);
		commentCountTextView = (TextView) messageInfoLayout
				.findViewById(R.id.textview_commentcount);

		// The header is added before setAdapter, the order older ListView versions require for
		// headers.
		peopleListView.addHeaderView(messageInfoLayout);
		peopleListView.setAdapter(listAdapter);
	}

	/**
	 * Sets the defaults first, then applies the first matching flag, so the flags act in priority
	 * order. For example, a message opened from another member's home with the new-message flag
	 * also set still hides chat and delete and shows no comment input. Profile info is hidden only
	 * for the other-member-home and traveled modes.
	 */
	private void setViewVisibleState() {
		commentInputView.setVisibility(View.GONE);
		chattingButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);

		boolean isShowProfileInfo = true;
		if (isFromOtherMemberHome) {
			chattingButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			isShowProfileInfo = false;
		} else if (isFromNewMessage) {
			commentInputView.setVisibility(View.VISIBLE);
			chattingButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			// The new-message mode also hides the ad view, leaving room for the comment input
			// shown above.
			setAdViewGone();
		} else if (isFromInterestMessage) {
			chattingButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		} else if (isFromTraveledMessage) {
			chattingButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			isShowProfileInfo = false;
		}
		messageInfoPopupLayout.setProfileInfoLayoutVisible(isShowProfileInfo , true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBadgeInfo();
	}

	/**
	 * Runs on every resume; it clears the message's badge of type "new" or "pass" and skips the
	 * other-member-home and interest modes.
	 */
	private void updateBadgeInfo() {
		if (!isFromOtherMemberHome && !isFromInterestMessage) {
			String type;
			if (isFromNewMessage) {
				type = "new";
			} else {
				type = "pass";
			}
			DebugLogger.i(TAG, "updateBadgeInfo : " + type);
			BadgeManager.removeBadgeInfo(type, currentMessage.getMessageId());
		}
	}

	/**
	 * Removes the message from the user's interest list. Success needs a non-empty result equal,
	 * ignoring case, to ServerAPIConstants.SUCCEEDED; anything else shows the same error toast as
	 * a network failure.
	 */
	private void requestDeleteFavoriteMessage(SerendipMessage msg) {
		if (isNetWorkConnectedAndShowDialog()) {
			DeleteInterestMessageWorker worker = new DeleteInterestMessageWorker();
			// Builds the query as ?coinseq=<message id>&userid=<login id>.
			String coinseq = "?coinseq=" + msg.getMessageId();
			String userId = "&userid="
					+ LogInHelper.getSingleInstance().getLoginId();
			ServerRequest request = worker.request(
					"http://www.postbox.example/Serendip/deleteinterestmsg.php" + coinseq
							+ userId, new IServerRequestResultListener() {

						@Override
						public void onListFailed(ServerRequest request) {
							ProgressDialogHelper.dismiss();
							Toast.makeText(
									MessagePostManActivity.this,
									getString(R.string.msg_error_delete_interest_message),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onListCompleted(ServerRequest request) {
							ProgressDialogHelper.dismiss();
							String result = (String) request.getResult();
							if (!TextUtils.isEmpty(result)
									&& result.equalsIgnoreCase(ServerAPIConstants.SUCCEEDED)) {
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(
										MessagePostManActivity.this,
										getString(R.string.msg_error_delete_interest_message),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			// The progress dialog is shown only when the worker returned a request; both callbacks
			// dismiss it.
			if (request != null) {
				ProgressDialogHelper.show(this, false);
			}
		}
	}

	/**
	 * Deletes the message itself. Any completed request is treated as success: the result is set,
	 * the message's badges are cleared and the activity closes, with no check of the result text.
	 */
	private void requestDeleteMessage(SerendipMessage msg) {
		if (isNetWorkConnectedAndShowDialog()) {
			String coinseq = msg.getMessageId();
			DeleteMessageWorker worker = new DeleteMessageWorker();
			ServerRequest request = worker.request(
					"http://www.postbox.example/Serendip/enddeletemsg.php" + "?coinseq="
							+ coinseq, new IServerRequestResultListener() {

						@Override
						public void onListFailed(ServerRequest request) {
							ProgressDialogHelper.dismiss();
							Toast.makeText(MessagePostManActivity.this,
									getString(R.string.msg_error_delete_message),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onListCompleted(ServerRequest request) {
							ProgressDialogHelper.dismiss();
							setResult(RESULT_OK);
							BadgeManager
									.removeBadgeInfo(currentMessage
											.getMessageId());
							finish();
						}
					});
			if (request != null) {
				ProgressDialogHelper.show(this);
			}
		}
	}

	/**
	 * After confirmation, interest-mode messages go to the interest-removal endpoint and all
	 * others to the message delete endpoint.
	 */
	private void showDeletePopup() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.confirm);
		dialog.setMessage(getString(R.string.msg_delete));
		dialog.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isFromInterestMessage) {
							requestDeleteFavoriteMessage(currentMessage);
						} else {
							requestDeleteMessage(currentMessage);
						}
					}
				});
		dialog.setNegativeButton(android.R.string.no, null);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Opens a chat only when the network is up, a last user exists and that user is not the
	 * logged-in one; otherwise the tap does nothing.
	 */
	private void startChattingActivity() {
		if (isNetWorkConnectedAndShowDialog()) {
			User user = currentMessage.getLastUser(isFromNewMessage);
			if (user != null) {
				String userId = LogInHelper.getSingleInstance().getLoginId();
				if (!userId.equals(user.getUserId())) {

					// Clears the chat badge flag on the shared message object before the chat
					// opens.
					currentMessage.isChatbadge = false;

					Intent i = new Intent(this, ChattingRoomActivity.class);
					i.putExtra(
							ChattingRoomActivity.EXTRA_FRIENDS_MEMBER_ID,
							user.getUserId());
					i.putExtra(ChattingRoomActivity.EXTRA_FRIENDS_NAME,
							user.getUserName());
					i.putExtra(ChattingRoomActivity.EXTRA_MESSAGE_ID,
							currentMessage.getMessageId());
					startActivity(i);
					overridePendingTransition(0, 0);
				}
			}
		}
	}

	/**
	 * Wires every button and the people-list adapter. initMessageInfoHeaderView is called last
	 * because it needs peopleListView and listAdapter to exist.
	 */
	private void initUi() {

		chattingButton = (ImageButton) findViewById(R.id.button_chatting);
		chattingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startChattingActivity();
			}
		});

		deleteButton = (ImageButton) findViewById(R.id.button_message_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeletePopup();
			}
		});

		peopleListView = (ListView) findViewById(R.id.listview_people);
		listAdapter = new MessageUserListAdapter(this);
		listAdapter.setImageClickListener(new MessageUserListAdapter.IImageClickListener() {

			@Override
			public void onImageClicked(User user) {
				onOtherProfileClicked(user);
			}
		});

		commentInputView = (CommentInputLayout) findViewById(R.id.layout_comment_layout);

		feelInputLayout = (LinearLayout) findViewById(R.id.layout_feel_input);
		feelInputLayout.setVisibility(View.GONE);

		// Each toggle only flips its selected state; no request is sent until the message is
		// passed.
		likeButton = (Button) findViewById(R.id.button_like);
		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (likeButton.isSelected()) {
					likeButton.setSelected(false);
				} else {
					likeButton.setSelected(true);
				}
			}
		});

		interestButton = (Button) findViewById(R.id.button_favorite);
		interestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (interestButton.isSelected()) {
					interestButton.setSelected(false);
				} else {
					interestButton.setSelected(true);
				}
			}
		});

		hateButton = (Button) findViewById(R.id.button_hate);
		hateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hateButton.isSelected()) {
					hateButton.setSelected(false);
				} else {
					hateButton.setSelected(true);
				}
			}
		});

		checkImageButton = (ImageButton) findViewById(R.id.imagebutton_check);
		commentEditText = (EditText) findViewById(R.id.edittext_comment);

		initMessageInfoHeaderView();
	}

	/**
	 * Keeps the check button's selected state in step with the feel panel: a visible panel is
	 * hidden and deselected, a hidden one is shown and selected.
	 */
	public void onOptionButtonClicked(View v) {
		if (feelInputLayout.getVisibility() == View.VISIBLE) {
			checkImageButton.setSelected(false);
			feelInputLayout.setVisibility(View.GONE);
		} else {
			checkImageButton.setSelected(true);
			feelInputLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the pass request using the location from the GPS callback. Counts arrive as strings
	 * and are parsed, then raised by one for each selected toggle. For example, a like count of
	 * "3" with like selected sends msglikenum=4, while an unselected button sends the stored count
	 * unchanged. isinterest is 1 only when interest is selected.
	 */
	private void passMessage(Location location) {
		int likeCount = Integer.parseInt(currentMessage.getLikeCount());
		int hateCount = Integer.parseInt(currentMessage.getHateCount());
		int interestCount = Integer.parseInt(currentMessage.getInterestCount());
		int isInterestMessage = 0;

		if (likeButton.isSelected()) {
			likeCount = likeCount + 1;
		}

		if (hateButton.isSelected()) {
			hateCount = hateCount + 1;
		}

		if (interestButton.isSelected()) {
			interestCount = interestCount + 1;
			isInterestMessage = 1;
		}

		String comment = commentEditText.getText().toString();
		try {
			// URL-encodes the comment so spaces, '&' or '=' in the text cannot split the query
			// string.
			comment = URLEncoder.encode(new String(comment.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// userid is the first parameter and opens the query with '?'; every later parameter starts
		// with '&'.
		String userId = "?userid="
				+ LogInHelper.getSingleInstance().getLoginId();
		String latitude = "&userlatitude=" + location.getLatitude();
		String longitude = "&userlongitude=" + location.getLongitude();
		String messageId = "&messageID=" + currentMessage.getMessageId();
		String messageComment = "&coment=" + comment;
		String pathNo = "&pathnum=" + currentMessage.getArrivePathNum();
		String messageLikeCount = "&msglikenum=" + likeCount;
		String messageHateCount = "&msghatenum=" + hateCount;
		String messageInterestCount = "&msginterestnum=" + interestCount;
		String messageReturnTime = "&msgreturntime=" + getReturnTime();
		String interestFlag = "&isinterest=" + isInterestMessage;

		PassMessageWorker worker = new PassMessageWorker();
		// The progress dialog was already shown by showSendMessageDialog, so each callback below
		// has to dismiss it.
		worker.request("http://www.postbox.example/Serendip/passmessage.php" + userId + latitude
				+ longitude + messageId + messageComment + pathNo + messageLikeCount
				+ messageHateCount + messageInterestCount + messageReturnTime
				+ interestFlag, new IServerRequestResultListener() {

			@Override
			public void onListFailed(ServerRequest request) {
				ProgressDialogHelper.dismiss();
				Toast.makeText(MessagePostManActivity.this,
						getString(R.string.msg_error_send_message),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onListCompleted(ServerRequest request) {
				ProgressDialogHelper.dismiss();
				String result = (String) request.getResult();
				if (!TextUtils.isEmpty(result)) {
					// Success returns the message id to the caller under EXTRA_SENDED_MESSAGE_ID
					// and clears the message's badges. Any other non-empty server reply is shown
					// to the user as is.
					if (result.equalsIgnoreCase(ServerAPIConstants.SUCCESSED)) {
						Intent i = new Intent();
						i.putExtra(
								NewMessageActivity.EXTRA_SENDED_MESSAGE_ID,
								currentMessage.getMessageId());
						setResult(RESULT_OK, i);
						BadgeManager.removeBadgeInfo(currentMessage
								.getMessageId());

						Toast.makeText(MessagePostManActivity.this,
								getString(R.string.msg_send_complete),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(MessagePostManActivity.this, result,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MessagePostManActivity.this,
							getString(R.string.msg_error_send_message),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Strips '-', ':' and spaces from the message's return time for the query; for example
	 * "12:30:05" becomes "123005".
	 */
	private String getReturnTime() {
		String temp = currentMessage.getReturnTime().replace("-", "");
		temp = temp.replace(":", "");
		temp = temp.replace(" ", "");
		temp = temp.trim();

		return temp;
	}

	/**
	 * The confirmation dialog appears only when the network check passes; otherwise that check
	 * shows its own dialog.
	 */
	public void onSendClicked(View v) {
		DebugLogger.i("test", "onSendClicked");
		if (isNetWorkConnectedAndShowDialog())
			showSendMessageDialog();
	}

	/**
	 * On confirmation it shows a non-cancelable progress dialog, then asks for the current
	 * location; passMessage runs in the location callback, and its server listener closes the
	 * dialog.
	 */
	private void showSendMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.confirm);
		dialog.setMessage(getString(R.string.pass_message_alert_message));
		dialog.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProgressDialogHelper.show(
								MessagePostManActivity.this, false);

						requestCurrentLocation(new GPSInfo.ILocationChangedListener() {

							@Override
							public void onLocationChanged(Location location) {
								passMessage(location);
							}

						});
					}
				});
		dialog.setNegativeButton(android.R.string.no, null);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();

	}

	public void onEmptyClicked(View v) {
	}

	/**
	 * Always opens the member home, even for the logged-in user's own profile. Only for another
	 * user does it set the global message-refresh flag and mark the target as another member's
	 * home.
	 */
	public void onOtherProfileClicked(User user) {
		boolean isOtherMemberHome = false;
		String paramUserId = user.getUserId();
		String userId = LogInHelper.getSingleInstance().getLoginId();
		if (!paramUserId.equals(userId)) {
			SerendipityConstants.isMessageRefresh = true;
			isOtherMemberHome = true;
		}
		Intent i = new Intent(this, OtherMemberHomeActivity.class);
		i.putExtra(OtherMemberHomeActivity.EXTRA_ISOTHERMEMBER_HOME,
				isOtherMemberHome);
		i.putExtra(OtherMemberHomeActivity.EXTRA_OTHERMEMBER_ID, paramUserId);
		i.putExtra(OtherMemberHomeActivity.EXTRA_OTHERMEMBER_DETAIL,
				user.getDetail());
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	/**
	 * Splits the message's users into like users for the horizontal strip and commenting users for
	 * the main list. The postman count is the total number of users. For example, 5 users with 2
	 * likes and 3 comments, one of them the viewer's own, shows 5 postmen, 2 likes and 2 comments.
	 */
	private void setUserListData() {
		ArrayList<User> userList = currentMessage.getUserList();
		int userCount = 0;
		int likeCount = 0;
		int commentCount = 0;

		if (userList != null && userList.size() > 0) {
			ArrayList<User> commentUserList = new ArrayList<User>();
			ArrayList<User> likeUserList = new ArrayList<User>();

			for (User u : userList) {
				if (u.isLikeUser()) {
					likeUserList.add(u);
				}

				// The logged-in user's own comment is left out of the list.
				if (u.hasComment()) {
					String tempUserId = u.getUserId();
					// Users with an empty id are kept in the comment list, because only a matching
					// login id excludes one.
					if (TextUtils.isEmpty(tempUserId)
							|| !tempUserId.equals(LogInHelper
									.getSingleInstance().getLoginId())) {
						commentUserList.add(u);
					}
				}
			}

			likeCount = likeUserList.size();
			commentCount = commentUserList.size();
			userCount = userList.size();

			horizontalListAdapter.setData(likeUserList);
			horizontalListView.setAdapter(horizontalListAdapter);

			listAdapter.setListData(commentUserList, false);
		}

		// With no like users, including when the message has no users at all, the like strip and
		// its divider are hidden.
		if (likeCount <= 0) {
			likeMemberLayout.setVisibility(View.GONE);
			likeMemberLine.setVisibility(View.GONE);
		}

		postmanCountTextView.setText(String.format(
				getString(R.string.postman_count), userCount));
		likeCountTextView.setText(likeCount + "");
		commentCountTextView.setText(commentCount + "");

		// Called even when no list data was set, so the list header still shows the zero counts.
		listAdapter.notifyDataSetChanged();
	}
	
}
