/*
 * Shows one notice's title, date and content, taken from the NoticeItem in the starting Intent;
 * the activity finishes without showing anything when the Intent or that item is missing.
 */
package com.garsaza.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garsaza.android.entry.NoticeItem;

public class NoticeDetailActivity extends BaseActivity
{
    public static final String EXTRA_NOTICEITEM = "EXTRA_NOTICEITEM";
    
    private TextView titleText;
    private TextView dateText;
    private TextView contentText;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.page_notice_detail);
        // initUi must run before setData, which writes into the three TextViews that initUi looks
        // up.
        initUi();
        
        initBottomButton(MENU_SETTING);
        
        Intent getIntent = getIntent();
        if(getIntent == null)
        {
            finish();
        }
        else
        {
            // Read as a Parcelable under EXTRA_NOTICEITEM, the key NoticeActivity uses when
            // opening this screen.
            NoticeItem item = getIntent.getParcelableExtra(EXTRA_NOTICEITEM);
            if(item == null)
            {
                finish();
            }
            else
            {
                setData(item);
            }
        }
    }
    
    private void initUi()
    {
        titleText = (TextView)findViewById(R.id.textview_notice_title);
        dateText = (TextView)findViewById(R.id.textview_notice_date);
        contentText = (TextView)findViewById(R.id.textview_notice_content);
    }
    
    private void setData(NoticeItem aItem)
    {
        titleText.setText(aItem.getTitle());
        dateText.setText(aItem.getDate());
        contentText.setText(aItem.getContent());
    }
}
