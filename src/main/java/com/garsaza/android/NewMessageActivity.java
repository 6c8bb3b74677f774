/*
 * Shows the signed-in user's newly arrived messages in a list, logging in first when needed.
 * onCreate builds the list and title, then init either fetches messages at once or starts an
 * automatic login. A successful login triggers the fetch; a failed one opens LoginActivity for a
 * result. The fetched list fills MessageListAdapter. Tapping a row stores the message in
 * TempDataManager and opens MessageRouteActivity, and a sent-message id returned from there
 * removes that row. Both pending ServerRequest fields are cancelled in onDestroy.
 */
package com.garsaza.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsaza.android.component.ImageListView;
import com.garsaza.android.component.Title;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.MessageListWorker;

import java.util.ArrayList;

public class NewMessageActivity extends BaseActivity
{
    private static final String TAG = "NewMessageActivity";
    
    /**
     * Result extra key read in onActivityResult: when the detail screen returns RESULT_OK with
     * this id, the matching message is removed from the list.
     */
    public static final String EXTRA_SENDED_MESSAGE_ID = "EXTRA_SENDED_MESSAGE_ID";
    
    private ImageListView newMessageListView;
    private MessageListAdapter messageListAdapter;
    
    /**
     * In-flight fetch, kept so onDestroy can cancel it.
     */
    private ServerRequest newMessageRequest;
    /**
     * In-flight automatic login; both login callbacks set it back to null, so onDestroy does not
     * cancel a login that has already ended.
     */
    private ServerRequest loginRequest;

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        DebugLogger.i(TAG, "onCreate");
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.page_new_message);
        // initUi must run before init, because the fetch callbacks use the adapter and list view
        // that initUi creates.
        initUi();
        setTitle();
        initBottomButton(MENU_NEW);

        init();
    }

    private void setTitle()
    {
        Title title = (Title) findViewById(R.id.layout_title);
        title.setTitleImageView(getResources().getDrawable(R.drawable.title_new));
    }

    private void init()
    {
        if (LogInHelper.getSingleInstance().isLoggedIn())
        {
            requestNewMessage();
        }
        else
        {
            // A null return means no login request was started, and that case goes straight to
            // LoginActivity below.
            loginRequest = LogInHelper.getSingleInstance().startAutoLogin(new LogInHelper.ILoginListener()
            {
                @Override
                public void loginSuccess()
                {
                    // Closes the dialog shown while the auto login runs; requestNewMessage then
                    // shows its own.
                    ProgressDialogHelper.dismiss();
                    loginRequest = null;
                    requestNewMessage();
                }

                @Override
                public void loginFail(String aErrorMessage)
                {
                    ProgressDialogHelper.dismiss();
                    loginRequest = null;
                    // Login failed, so LoginActivity is opened for a result, and a RESULT_OK from
                    // it triggers the fetch in onActivityResult.
                    startActivityForResult(new Intent(NewMessageActivity.this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
                    overridePendingTransition(0, 0);
                }

            });
            if (loginRequest == null)
            {
                startActivityForResult(new Intent(this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
                overridePendingTransition(0, 0);

            }
            else
            {
                // A login is running, so a progress dialog covers the wait; both login callbacks
                // dismiss it.
                ProgressDialogHelper.show(this);
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling here keeps a late reply from reaching callbacks that would show dialogs and
        // update views of an activity already destroyed.
        if (newMessageRequest != null)
        {
            newMessageRequest.cancel();
        }
        if (loginRequest != null)
        {
            loginRequest.cancel();
        }
    }

    @Override
    public void refreshListView()
    {
        // Re-reads badge info in the adapter before redrawing; does nothing if initUi has not yet
        // created the adapter.
        if (messageListAdapter != null)
        {
            messageListAdapter.updateBadgeInfo();
            messageListAdapter.notifyDataSetChanged();
        }
    }
    
    private void initUi()
    {
        newMessageListView = (ImageListView) findViewById(R.id.listview_new_message);
        messageListAdapter = new MessageListAdapter(this);
        
        newMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId)
            {
                // The adapter returns the item for the tapped position; startMessageDetailActivity
                // ignores a null item.
                SerendipMessage message = (SerendipMessage) messageListAdapter.getItem(aPosition);
                startMessageDetailActivity(message);
            }
        });
        newMessageListView.setAdapter(messageListAdapter);
    }

    private void startMessageDetailActivity(SerendipMessage message)
    {
        if (message != null)
        {
            // The message is handed over through the TempDataManager singleton, not as an Intent
            // extra; EXTRA_NEW_MESSAGE marks that the route screen was opened from the new-message
            // list.
            TempDataManager.getSingleTon(this).setObject(message);
            
            Intent intent = new Intent(this, MessageRouteActivity.class);
            intent.putExtra(MessageRouteActivity.EXTRA_NEW_MESSAGE, true);
            // This request code lets onActivityResult recognise the return from this screen and
            // read EXTRA_SENDED_MESSAGE_ID.
            startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_NEW_MESSAGE_DETAIL_MODE);
            overridePendingTransition(0, 0);
        }
    }
    
    /**
     * Attaches the empty-state layout to the list and sets its no-new-message text. Both fetch
     * callbacks call it, so a failed or empty fetch shows that text rather than a blank list.
     */
    private void setListEmptyView()
    {
        FrameLayout emptyLayout = (FrameLayout)findViewById(R.id.layout_empty_view);
        newMessageListView.setEmptyView(emptyLayout);
        
        TextView nolistText = (TextView)findViewById(R.id.textView_nolist);
        nolistText.setText(getString(R.string.msg_no_new_message));
    }
    
    private void requestNewMessage()
    {
        MessageListWorker worker = new MessageListWorker();
        
        StringBuffer url = new StringBuffer();
        url.append("http://www.app-server.example/Serendip/getarivemessage.php?");
        // The login id is the only query parameter; for login id "abc" the query ends in
        // userid=abc.
        url.append("userid=").append(LogInHelper.getSingleInstance().getLoginId());
        
        newMessageRequest = worker.request(url.toString(), new IServerRequestResultListener()
        {
            @Override
            public void onListFailed(ServerRequest aRequest)
            {
                DebugLogger.i(TAG, "requestNewMessage onListFailed");
                
                ProgressDialogHelper.dismiss();
                showDialog(DIALOG_NETWORK_NOT_CONNECTED);
                setListEmptyView();
            }

            @Override
            public void onListCompleted(ServerRequest aRequest)
            {
                DebugLogger.i(TAG, "requestNewMessage onListCompleted");
                
                ProgressDialogHelper.dismiss();
                ArrayList<SerendipMessage> itemList = (ArrayList<SerendipMessage>) aRequest.getResult();
                
                setListEmptyView();
                // An empty result clears the stored "new" badge value through BadgeManager.
                if(itemList.size() <= 0)
                    BadgeManager.setPreferenceValue("new", "");
                
                messageListAdapter.setListData(itemList, false);
                messageListAdapter.updateBadgeInfo();
                messageListAdapter.notifyDataSetChanged();
            }
        });
        
        // The progress dialog is shown only when the worker returned a request.
        if (newMessageRequest != null)
        {
            ProgressDialogHelper.show(this);
        }
    }
    
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
    {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        
        // Only RESULT_OK returns are handled; any other result leaves the screen as it is.
        if(aResultCode == RESULT_OK)
        {
            if((aRequestCode == SerendipityConstants.REQUEST_CODE.REQUEST_NEW_MESSAGE_DETAIL_MODE)&&(aData!=null))
            {
                String sendedMessageId = aData.getStringExtra(EXTRA_SENDED_MESSAGE_ID);
                if(!TextUtils.isEmpty(sendedMessageId))
                {
                    // Removes the row for the message sent from the detail screen, then redraws;
                    // an empty or missing id changes nothing.
                    messageListAdapter.deleteMessage(sendedMessageId);
                    messageListAdapter.notifyDataSetChanged();
                }
            }
            else if(aRequestCode == SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY)
            {
                // Login through LoginActivity succeeded, so the fetch that init could not make is
                // made now.
                requestNewMessage();
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back first closes the make-message layout if it is visible; only when it is already
        // closed does it show the exit popup.
        if (isMakeMessageLayoutVisible())
        {
            closeMakeMessageLayout();
        }
        else
        {
            showExitPopUp();
        }
    }
}
