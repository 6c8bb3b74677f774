/*
 * Lists notices fetched from the server and opens a selected one in NoticeDetailActivity. onCreate
 * sets up the title, list and bottom menu, then starts the fetch. The completed callback replaces
 * the adapter's data, and a failure shows the network dialog. The request is cancelled when the
 * progress dialog is cancelled or when the activity is destroyed.
 */
package com.garsaza.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsaza.android.component.Title;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.NoticeItem;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.worker.NoticeListWorker;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity
{
    private ListView noticeListView;
    private NoticeListAdapter noticeListAdapter;
    /**
     * The pending fetch, kept so both the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    private ServerRequest noticeRequest;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.page_notice);
        Title title = (Title) findViewById(R.id.layout_title);
        title.setTitleCenterImageView(getResources().getDrawable(R.drawable.notice_title));
        
        initUi();
        
        initBottomButton(MENU_SETTING);

        requestNoticeList();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (noticeRequest != null)
        {
            noticeRequest.cancel();
        }
    }
    
    private void initUi()
    {
        noticeListView = (ListView)findViewById(R.id.listview_notice);
        noticeListView.setSelector(R.drawable.listitem_no_selector);
        noticeListAdapter = new NoticeListAdapter(this);
        noticeListView.setAdapter(noticeListAdapter);
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The whole NoticeItem is passed as a Parcelable extra, which NoticeDetailActivity
                // reads back with getParcelableExtra.
                NoticeItem selectItem = (NoticeItem)noticeListAdapter.getItem(position);
                if (selectItem != null)
                {
                    Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                    intent.putExtra(NoticeDetailActivity.EXTRA_NOTICEITEM, selectItem);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void requestNoticeList()
    {
        NoticeListWorker noticeListWorker = new NoticeListWorker();
        String url = "http://www.app-server.example/Serendip/getinfopage.php";
        
        noticeRequest = noticeListWorker.request(url, new IServerRequestResultListener()
        {
            @Override
            public void onListCompleted(ServerRequest aRequest)
            {
                ProgressDialogHelper.dismiss();
                ArrayList<NoticeItem> itemList = (ArrayList<NoticeItem>)aRequest.getResult();
                
                // With false the current rows are replaced; setListData ignores a null result,
                // leaving the list unchanged, and redraws by itself otherwise.
                noticeListAdapter.setListData(itemList, false);
            }

            @Override
            public void onListFailed(ServerRequest aRequest)
            {
                ProgressDialogHelper.dismiss();
                showDialog(DIALOG_NETWORK_NOT_CONNECTED);
            }
        });
        // A null request means the fetch was not started, so no dialog is shown.
        if (noticeRequest != null)
        {
            // Cancelling the progress dialog also cancels the fetch, so its callbacks do not fill
            // the list afterwards.
            ProgressDialogHelper.show(this, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if(noticeRequest != null)
                    {
                        noticeRequest.cancel();
                    }
                }
            });
        }
    }
}
