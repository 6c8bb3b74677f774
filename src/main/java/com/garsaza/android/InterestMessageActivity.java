/*
 * Lists the user's interest messages fetched from the server and lets the user open or delete
 * them. onCreate builds the list with a MessageListAdapter, then requests the list for the
 * logged-in user; the response fills the adapter, and the empty view is attached whether the
 * request fails or succeeds. A delete can come two ways: the edit-mode delete button asks for
 * confirmation and calls the delete endpoint, and a detail screen can report a deleted message ID
 * through onActivityResult. A progress dialog is shown while a request runs and is dismissed in
 * each callback.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.component.ImageListView;
import com.garsaza.android.component.Title;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageUtil;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.DeleteInterestMessageWorker;
import com.garsaza.android.worker.MessageListWorker;

import java.util.ArrayList;

public class InterestMessageActivity extends BaseActivity {

	private static final String TAG = "InterestMessageActivity";
	
	/**
	 * Result extra that a detail screen sets to the deleted message's ID; onActivityResult then
	 * removes that message from the list.
	 */
	public static final String EXTRA_DELETED_MESSAGE_ID = "EXTRA_DELETED_MESSAGE_ID";
	
	private ImageListView interestMessageListView;
	private MessageListAdapter interestMessageListAdapter;
	
	/**
	 * Kept so onDestroy can cancel the list request; the delete request is not stored.
	 */
	private ServerRequest interestMessageRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_favorite_message);
		
		initUi();
		setTitle();
		initBottomButton(MENU_INTEREST);
		requestInterestMessage();
	}
	
	private void setTitle() {
		final Title title = (Title) findViewById(R.id.layout_title);
		title.setTitleImageView(getResources().getDrawable(R.drawable.title_interest));
		title.setRightButtonDrawable(getResources().getDrawable(R.drawable.edit));
		title.setRightButtonVisible(true);
		
		title.setRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode toggles only while the list has items. The button shows the conclude
				// image in edit mode and the edit image otherwise.
				if(interestMessageListAdapter.getCount() > 0) {
					boolean editMode = !interestMessageListAdapter.getEditMode();
					if(editMode) {
						title.setRightButtonDrawable(getResources().getDrawable(R.drawable.conclude));
					} else {
						title.setRightButtonDrawable(getResources().getDrawable(R.drawable.edit));
					}
					
					interestMessageListAdapter.setEditMode(editMode);
					// Rebinds the rows so they reflect the new mode.
					interestMessageListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(interestMessageRequest != null) {
			interestMessageRequest.cancel();
		}
	}
	
	private void initUi() {
		interestMessageListView = (ImageListView) findViewById(R.id.listview_favorite_message);
		interestMessageListAdapter = new MessageListAdapter(this);
		interestMessageListView.setAdapter(interestMessageListAdapter);
		
		interestMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SerendipMessage message = (SerendipMessage) interestMessageListAdapter.getItem(position);
				startMessageDetailActivity(message);
			}
		});
	
		interestMessageListAdapter.setDeleteClickListener(new MessageListAdapter.IDeleteClickListener() {
			@Override
			public void onDeleteClicked(SerendipMessage item) {
				showDeleteConfirmPopup(item);
			}
		});
	}
	
	private void showDeleteConfirmPopup(final SerendipMessage message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.confirm);
		builder.setMessage(getString(R.string.msg_delete));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				requestDeleteInterestMessage(message);
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.create().show();
	}
	
	private void startMessageDetailActivity(SerendipMessage message) {
		if(message != null) {
			// The message is handed over through the TempDataManager singleton, not the intent.
			// The intent only flags that the detail screen came from this list, and the request
			// code lets onActivityResult pick up a deletion.
			TempDataManager.getSingleTon(InterestMessageActivity.this).setObject(message);
			Intent intent = new Intent(InterestMessageActivity.this, MessageRouteActivity.class);
			intent.putExtra(MessageRouteActivity.EXTRA_FROM_INTEREST_MESSAGE, true);
			startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_MESSAGE_DELETE_MODE);
			overridePendingTransition(0,0);
		}
	}

	private void requestDeleteInterestMessage(final SerendipMessage message) {
		// Nothing is sent unless isNetWorkConnectedAndShowDialog returns true.
		if (isNetWorkConnectedAndShowDialog()) {
			DeleteInterestMessageWorker worker = new DeleteInterestMessageWorker();

			// The query carries coinseq set to the message ID and userid set to the login ID, both
			// URI-encoded; for example, ID 42 and user ab give ?coinseq=42&userid=ab.
			String strId = "?coinseq=" + Uri.encode(message.getMessageId());
			String strUserId = "&userid=" + Uri.encode(LogInHelper.getSingleInstance().getLoginId());
			String strFullUrl = "http://www.sample-service.example/Serendip/deleteinterestmsg.php"
					+ strId
					+ strUserId; 

			ServerRequest serverRequest = worker.request(strFullUrl,
					new IServerRequestResultListener() {
						public void onListFailed(ServerRequest request) {
							ProgressDialogHelper.dismiss();
							Toast.makeText(InterestMessageActivity.this,
									getString(R.string.msg_error_delete_interest_message),
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onListCompleted(ServerRequest request) {
							ProgressDialogHelper.dismiss();
							String result = (String) request.getResult();
							
							// Only a reply equal to ServerAPIConstants.SUCCEEDED, ignoring case,
							// counts as success; an empty or different reply shows the same error
							// toast as a failure.
							if (!TextUtils.isEmpty(result)&& result.equalsIgnoreCase(ServerAPIConstants.SUCCEEDED)) {
								deleteMessage(message);
							} else {
								Toast.makeText(InterestMessageActivity.this, 
										getString(R.string.msg_error_delete_interest_message),
										Toast.LENGTH_SHORT).show();
							}	
						}

					});
			// The dialog is shown only when the worker returned a request, so a callback will be
			// there to dismiss it.
			if (serverRequest != null) {
				ProgressDialogHelper.show(this, false);
			}

		}
	}
	
	private void deleteMessage(SerendipMessage message) {
		// The cached picture is named after the message ID plus ".jpg", so it is deleted together
		// with the list entry.
		String pictureFileName = message.getMessageId() + ".jpg";
		ImageUtil.deleteImageFile(pictureFileName);
		
		interestMessageListAdapter.deleteMessage(message);
		interestMessageListAdapter.notifyDataSetChanged();
	}
	
	private void setListEmptyView() {
		FrameLayout emptyLayout = (FrameLayout) findViewById(R.id.layout_empty_view);
		// Attached only once a request has finished, so the empty layout is not shown while the
		// list is still loading.
		interestMessageListView.setEmptyView(emptyLayout);
		TextView nolistText = (TextView) findViewById(R.id.textView_nolist);
		nolistText.setText(getString(R.string.msg_no_favorite_message));
	}

	private void requestInterestMessage() {
		MessageListWorker worker = new MessageListWorker();
	
		// The list request carries only the URI-encoded login ID as userid.
		String strUserId = "?userid=" + Uri.encode(LogInHelper.getSingleInstance().getLoginId());
		String strFullUrl = "http://www.sample-service.example/Serendip/getseemmsg.php"
				+ strUserId;
		
		interestMessageRequest = worker.request(strFullUrl,
				new IServerRequestResultListener() {

					@Override
					public void onListFailed(ServerRequest request) {
						DebugLogger.i(TAG, "requestFavoriteMessage onListFailed");
						ProgressDialogHelper.dismiss();
						setListEmptyView();
					}

					@Override
					public void onListCompleted(ServerRequest request) {
						DebugLogger.i(TAG, "requestFavoriteMessage onListCompleted");
						ProgressDialogHelper.dismiss();
						
						ArrayList<SerendipMessage> itemList = (ArrayList<SerendipMessage>) request.getResult();
						
						DebugLogger.i(TAG, "requestFavoriteMessage onListCompleted itemList : " + itemList.size());
						
						setListEmptyView();
						
						interestMessageListAdapter.setListData(itemList, false);
						interestMessageListAdapter.notifyDataSetChanged();
					}

				});
		if (interestMessageRequest != null) {
			ProgressDialogHelper.show(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SerendipityConstants.REQUEST_CODE.REQUEST_MESSAGE_DELETE_MODE : {
				if(data != null) {
					String coinSeq = data.getStringExtra(EXTRA_DELETED_MESSAGE_ID);
					if(!TextUtils.isEmpty(coinSeq)) {
						// Here the adapter removes the entry by ID string; unlike deleteMessage
						// above, this path leaves the cached picture file in place.
						interestMessageListAdapter.deleteMessage(coinSeq);
						interestMessageListAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			
			
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the make-message layout if it is open; otherwise it asks whether to
		// exit.
		if (isMakeMessageLayoutVisible()) {
			closeMakeMessageLayout();
		} else {
			showExitPopUp();
		}
	}
}
