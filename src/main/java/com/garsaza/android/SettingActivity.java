/*
 * Settings screen whose public handlers each open a page. Notices open only when the network check
 * passes. Profile editing and account deletion open only for a logged-in user, otherwise the
 * need-login dialog is shown. The three rules texts open through UseRulesActivity, and feedback
 * email goes through a chooser. It also shows the app version, and Back closes the make-message
 * layout before offering to exit.
 */
package com.garsaza.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsaza.android.component.Title;
import com.garsaza.android.utils.ApplicationManageUtil;
import com.garsaza.android.utils.LogInHelper;

public class SettingActivity extends BaseActivity
{
    private TextView appVersionTextView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_setting);

        setAppVersionTextView();
        setTitle();

        initBottomButton(MENU_SETTING);
    }

    private void setTitle()
    {
        Title title = (Title) findViewById(R.id.layout_title);
        title.setTitleImageView(getResources().getDrawable(R.drawable.title_setting));
    }

    private void setAppVersionTextView()
    {
        appVersionTextView = (TextView)findViewById(R.id.textview_appversion);
        // app_version_info is a format string whose placeholder receives the version name from
        // ApplicationManageUtil.
        appVersionTextView.setText(String.format(getString(R.string.app_version_info), ApplicationManageUtil.getAppVersionName()));
    }
    
    /**
     * The public void name(View) signature is the form an android:onClick layout attribute binds
     * to, as are the other on...Clicked handlers here.
     */
    public void onNoticeClicked(View view)
    {
        // Notices open only when this inherited BaseActivity check returns true.
        if (isNetWorkConnectedAndShowDialog())
        {
            Intent intent = new Intent(this, NoticeActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
    
    public void onEmailClicked(View view)
    {
        sendEmail();
    }
    
    public void onEditProfileClicked(View view)
    {
        if(!LogInHelper.getSingleInstance().isLoggedIn())
        {
            showDialog(DIALOG_NEED_LOGIN);
        }
        else
        {
            Intent intent = new Intent(this, EditProfileActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
    
    public void onDeleteAccountClicked(View view)
    {
        if(!LogInHelper.getSingleInstance().isLoggedIn())
        {
            showDialog(DIALOG_NEED_LOGIN);
        }
        else
        {
            Intent intent = new Intent(this, DeleteAccountActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
    
    public void onUserRulesClicked(View view)
    {
        // Each rules page passes a title text and a text resource id; UseRulesActivity finishes if
        // either is missing, and picks its title image by comparing the title with these same
        // string resources.
        Intent intent = new Intent(this, UseRulesActivity.class);
        intent.putExtra(UseRulesActivity.EXTRA_TITLE, getString(R.string.user_userule));
        intent.putExtra(UseRulesActivity.EXTRA_TEXT_RESID, R.string.use_rule_text);
        
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    
    public void onPrivateInfoRulesClicked(View view)
    {
        Intent intent = new Intent(this, UseRulesActivity.class);
        intent.putExtra(UseRulesActivity.EXTRA_TITLE, getString(R.string.privateinfo_userule));
        intent.putExtra(UseRulesActivity.EXTRA_TEXT_RESID, R.string.private_rule_text);
        
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    
    public void onLbsRulesClicked(View view)
    {
        Intent intent = new Intent(this, UseRulesActivity.class);
        intent.putExtra(UseRulesActivity.EXTRA_TITLE, getString(R.string.lbs_userule));
        intent.putExtra(UseRulesActivity.EXTRA_TEXT_RESID, R.string.location_rule_text);
        
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void sendEmail()
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // message/rfc822 offers the chooser only apps that handle that type; when none exists
        // startActivity throws ActivityNotFoundException, caught below.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});

        try
        {
            startActivity(Intent.createChooser(emailIntent, "Select..."));
            overridePendingTransition(0, 0);
        }
        catch (ActivityNotFoundException e)
        {
            // fall back to a plain-text share when no mail handler is available
            Intent intentEmail = new Intent(android.content.Intent.ACTION_SEND);
            // The fallback keeps the same recipient but uses text/plain, a type more apps accept.
            intentEmail.setType("text/plain");
            intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
            startActivity(Intent.createChooser(intentEmail, "Select..."));
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back first closes the make-message layout if it is visible, otherwise it shows the exit
        // popup.
        if(isMakeMessageLayoutVisible())
        {
            closeMakeMessageLayout();
        }
        else
        {
            showExitPopUp();
        }
    }
}
