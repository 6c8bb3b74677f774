/*
 * Reuses HomeActivity to show another member's home. initInfo reads the member id and a detail
 * string from the Intent, hides the bottom bar and title buttons, and fills the profile header. It
 * then fetches that member's messages through the inherited newMessageRequest and
 * messageRequestListener. Tapping a message opens MessageRouteActivity flagged as another member's
 * home, and Back just finishes.
 */
package com.garsaza.android;

import android.content.Intent;
import android.text.TextUtils;

import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.MessageListWorker;

public class OtherMemberHomeActivity extends HomeActivity
{
    private static final String TAG = "OtherMemberHomeActivity";
    
    public static final String EXTRA_OTHERMEMBER_ID = "EXTRA_OTHERMEMBER_ID";
    public static final String EXTRA_ISOTHERMEMBER_HOME = "EXTRA_ISOTHERMEMBER_HOME";
    public static final String EXTRA_OTHERMEMBER_DETAIL = "EXTRA_OTHERMEMBER_DETAIL";
    
    /**
     * Starts empty, so getMemberId returns "" until initInfo reads an id; getStringExtra gives
     * null when the extra is absent.
     */
    private String otherMemberId = "";
    @Override
    public String getMemberId()
    {
        return otherMemberId;
    }
    @Override
    public void initInfo(Intent aIntent)
    {
        if (aIntent != null)
        {
            otherMemberId = aIntent.getStringExtra(EXTRA_OTHERMEMBER_ID);
            String otherMemberDetail = aIntent.getStringExtra(EXTRA_OTHERMEMBER_DETAIL);
            
            // The id also replaces the inherited currentHomeUserId, which the profile, background
            // and message calls below use.
            currentHomeUserId = otherMemberId;
            
            setBottomLayoutVisible(false);
            
            title.setLeftButtonVisible(false);
            title.setRightButtonVisible(false);
            title.setTitle(otherMemberId);

            if(!TextUtils.isEmpty(otherMemberDetail))
            {
                try
                {
                    // detail is "/"-separated; first and third fields are used
                    String[] details = otherMemberDetail.split("/");
                    // For "a/b/c" this calls setMyInfo("a", "c"); a string with fewer than three
                    // fields, such as "a/b", throws on details[2], and the catch falls back to the
                    // member id and an empty string.
                    setMyInfo(details[0], details[2]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    setMyInfo(currentHomeUserId, "");
                }
                
            }

            requestFriendMessage(currentHomeUserId);
        }

        // These three calls run even when aIntent is null, and then use the unchanged
        // currentHomeUserId.
        updateViewState();
        setProfileImageView(currentHomeUserId);
        setBackGroundImageView(currentHomeUserId);
    }

    @Override
    public void updateViewState()
    {
        super.updateViewState();
        // Re-hides the right title button after the parent's update, so it stays hidden on this
        // screen.
        title.setRightButtonVisible(false);
    }
    
    private void requestFriendMessage(String aLoginId)
    {
        DebugLogger.i(TAG, "requestMessage");
        MessageListWorker worker = new MessageListWorker();

        StringBuffer url = new StringBuffer();
        url.append("http://www.app-server.example/Serendip/getFriendMsg.php?");
        url.append("userid=").append(aLoginId);
        
        // The inherited listener handles the reply, so this screen shares HomeActivity's handling
        // of message results.
        newMessageRequest = worker.request(url.toString(), messageRequestListener);

        if (newMessageRequest != null)
        {
            ProgressDialogHelper.show(this);
        }
    }
    
    @Override
    public void startMessageDetailActivity(SerendipMessage message, boolean isTraveled)
    {
        if (message != null)
        {
            TempDataManager.getSingleTon(this).setObject(message);
            
            Intent intent = new Intent(this, MessageRouteActivity.class);
            intent.putExtra(EXTRA_ISOTHERMEMBER_HOME, true);
            
            // Started without a request code, unlike the new-message flow, so no result comes back
            // to this screen.
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        overridePendingTransition(0, 0);
        finish();
    }
}
