/*
 * Account deletion screen where the user types their password again to confirm. Either the goodbye
 * button or the keyboard's done action opens a confirm dialog, and only its confirm button starts
 * the deletion. startDelete checks the network and the password, then sends the login id and
 * encoded password, with a progress dialog shown until a callback answers. On a success reply the
 * stored login is erased, the activity stack is told to finish all activities, and the app's
 * launch screen is started again.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.component.Title;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.ActivityStack;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;
import com.garsaza.android.worker.DeleteAccountWorker;

public class DeleteAccountActivity extends BaseActivity {

	private EditText pwEditText;
	/**
	 * Holds the pending request. Both callbacks clear it, and whether it is non-null right after
	 * the call decides if the progress dialog is shown.
	 */
	private ServerRequest deleteAccountRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_delete_account);
		Title title = (Title) findViewById(R.id.layout_title);
		title.setTitleCenterImageView(getResources().getDrawable(R.drawable.delete_account_title));
		initBottomButton(MENU_SETTING);
		pwEditText = (EditText) findViewById(R.id.edittext_pw);
		
		pwEditText.setOnEditorActionListener(editorActionListener);
		setAdViewGone();
	}

	/**
	 * Only asks for confirmation; deletion waits for the dialog's confirm button.
	 */
	public void onGoodByeClicked(View v) {
		showDeleteConfirmPopup();
	}
	
	private void showDeleteConfirmPopup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.infomation);
		builder.setMessage(getString(R.string.msg_delete_account_confirm));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDelete();
					}
				});

		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(final TextView textView, int actionId,
				KeyEvent event) {

			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				showDeleteConfirmPopup();
				break;
			default:
				break;
			}

			// Returning false lets the editor still run its default handling for the action.
			return false;
		}
	};

	private void startDelete(){
		if(isNetWorkConnectedAndShowDialog()){
			String pw = pwEditText.getText().toString();
	        // Rejects null, empty and whitespace-only input such as "   " with a toast instead of
	        // sending a request.
	        if(!(TextUtils.isEmpty(pw) || pw.trim().length()==0))
	        {
	        	DeleteAccountWorker worker = new DeleteAccountWorker();
	        	String loginId = "?userid=" + LogInHelper.getSingleInstance().getLoginId();
	        	// Uri.encode keeps characters such as & or = in the password from breaking the
	        	// query; for example "a&b" is sent as "a%26b".
	        	String loginPw = "&userpassword=" + Uri.encode(pw);
	        	
	        	deleteAccountRequest = worker.request("http://www.server.example/Serendip/deleteUser.php" + loginId + loginPw, new IServerRequestResultListener() {
	    			
	    			@Override
	    			public void onListFailed(ServerRequest request) {
	    				ProgressDialogHelper.dismiss();
	    				deleteAccountRequest = null;
	    				showDialog(DIALOG_FAIL_DELETE_ACCOUNT);
	    			}
	    			
	    			@Override
	    			public void onListCompleted(ServerRequest request) {
	    				ProgressDialogHelper.dismiss();
	    				deleteAccountRequest = null;
	    				String result = (String) request.getResult();
	    				// An empty reply counts as failure. A reply equal to SUCCEEDED in any
	    				// letter case deletes the local login, and any other text is shown to the
	    				// user as the server returned it.
	    				if(!TextUtils.isEmpty(result))
	    				{
		    				if (result.equalsIgnoreCase(ServerAPIConstants.SUCCEEDED)) {
		    					deleteLoginInfo();
		    					restartFirstActivity();
		    					finish();
		    				}else{
		    					showAlertOkPopup(result);
		    				}
	    				}else{
	    					showDialog(DIALOG_FAIL_DELETE_ACCOUNT);
	    				}
	    			}
	    		});
	        	
	        	// Shown only when a request object came back; both callbacks dismiss it.
	        	if(deleteAccountRequest != null){
	        		ProgressDialogHelper.show(this, false);
	        	}
	        }else{
	        	Toast.makeText(this, getString(R.string.msg_input_pw), Toast.LENGTH_SHORT).show();
	        }
		}
	}
	
	/**
	 * Finishes the stacked activities first, then starts the package's launch intent to reopen the
	 * app's entry screen.
	 */
	private void restartFirstActivity(){
		ActivityStack.finishAllActivities();
		Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		startActivity(launchIntent);
		overridePendingTransition(0, 0);
	}
	
    /**
     * Clears both the in-memory member info and the login info saved through
     * SharedPreferenceHelper.
     */
    private void deleteLoginInfo(){
		LogInHelper.getSingleInstance().setMemberInfo(null);
		SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
		helper.initLoginInfo();
    }
}
