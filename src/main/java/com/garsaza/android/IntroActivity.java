/*
 * Intro screen with a paged control. Its login and join buttons open the login and join screens
 * for a result, and pressing back ends the whole process.
 */
package com.garsaza.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsaza.android.pagecontrol.PageControlLayout;

public class IntroActivity extends BaseActivity {

	private PageControlLayout pcLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_intro);
		initPageControlLayout();
	}

	private void initPageControlLayout() {
		pcLayout = (PageControlLayout) findViewById(R.id.page_control_layout);
		// The page control is initialised before its data is set.
		pcLayout.initPageControl();
		pcLayout.setData();
	}

	public void onLoginClicked(View v) {
		// login request
		startActivityForResult(new Intent(this, LoginActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
		overridePendingTransition(0,0);
	}
	
	public void onJoinClicked(View v) {
		// join request
		startActivityForResult(new Intent(this, JoinActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_JOINACTIVITY);
		overridePendingTransition(0,0);
	}	
	 
	@Override
	public void loginWithLocalInfo() {}
	 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the default back handling finishes this activity, the app's process is killed,
		// which ends every activity and all in-memory state.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	 
}
