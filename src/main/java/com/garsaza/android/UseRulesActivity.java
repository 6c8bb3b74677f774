/*
 * Displays one rules text chosen by the starting Intent, which carries a title string and a string
 * resource id. The activity finishes when the Intent is missing, the title is empty or the id is
 * absent. Otherwise it sets the text and a title image picked by matching the title against the
 * known rules titles.
 */
package com.garsaza.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garsaza.android.component.Title;

public class UseRulesActivity extends BaseActivity
{
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_TEXT_RESID = "EXTRA_TEXT_RESID";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_use_rules);
        
        Intent getIntent = getIntent();
        // finish does not leave onCreate, so the remaining setup sits in the else branches and
        // runs only when every check passes.
        if(getIntent == null)
            finish();
        else
        {
            String titleText = getIntent.getStringExtra(EXTRA_TITLE);
            if(TextUtils.isEmpty(titleText))
                finish();
            else
            {
                // -1 is returned when the extra is absent, so it marks a missing id.
                int resId = getIntent.getIntExtra(EXTRA_TEXT_RESID, -1);
                if(resId == -1)
                    finish();
                else
                {
                    initBottomButton(MENU_SETTING);
                    setUseRulesText(resId);
                    
                    // title image is chosen by the rules title text
                    Title title = (Title) findViewById(R.id.layout_title);
                    Drawable drawable;
                    // A title matching neither the use-rule nor the private-info string falls
                    // through to the location-rule image.
                    if(titleText.equals(getString(R.string.user_userule)))
                        drawable = getResources().getDrawable(R.drawable.use_rule_title);
                    else if(titleText.equals(getString(R.string.privateinfo_userule)))
                        drawable = getResources().getDrawable(R.drawable.private_rule_title);
                    else
                        drawable = getResources().getDrawable(R.drawable.location_rule_title);
                    
                    title.setTitleCenterImageView(drawable);
                }
            }
        }
    }
    
    private void setUseRulesText(int aResId)
    {
        TextView rulesTextView = (TextView)findViewById(R.id.textview_use_rules);
        rulesTextView.setText(getString(aResId));
    }
}
