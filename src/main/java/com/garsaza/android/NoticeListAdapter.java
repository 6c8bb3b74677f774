/*
 * Backs the notice list. It keeps the NoticeItem rows in an ArrayList that setListData replaces or
 * extends. Each row's date and title are bound into an inflated notice_list_item view through an
 * ItemViewHolder stored in the view's tag.
 */
package com.garsaza.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsaza.android.entry.NoticeItem;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter
{
    private final Context mContext;
    private ArrayList<NoticeItem> noticeList = new ArrayList<NoticeItem>();

    
    public NoticeListAdapter(Context aContext)
    {
        mContext = aContext;
    }
    
    @Override
    public int getCount()
    {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so callers pick items by position, as NoticeActivity does.
        return 0;
    }

    /**
     * With isAddMode false the list is cleared first: from [a,b], setListData([c], false) gives
     * [c], while true gives [a,b,c]. A null list is ignored and no redraw happens.
     */
    public void setListData(ArrayList<NoticeItem> aList, boolean isAddMode)
    {
        if (aList != null)
        {
            if (isAddMode == false)
            {
                noticeList.clear();
            }
            noticeList.addAll(aList);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = View.inflate(mContext, R.layout.notice_list_item, null);
        }
        // A holder is built on every call, so fillContent finds one for the current view whether
        // it is recycled or newly inflated.
        setViewHolder(convertView);
        fillContent(position, convertView);
        
        return convertView;
    }

    private void fillContent(int position, View convertView)
    {
        ItemViewHolder vh = (ItemViewHolder) convertView.getTag();
        // A view without a holder tag is left unfilled.
        if (vh != null)
        {
            NoticeItem item = (NoticeItem) getItem(position);
            if(item != null)
            {
                vh.dateTextView.setText(item.getDate());
                vh.titleTextView.setText(item.getTitle());
            }
        }
    }

    private static class ItemViewHolder
    {
        TextView dateTextView;
        TextView titleTextView;
    }

    private void setViewHolder(View aView)
    {
        ItemViewHolder vh = new ItemViewHolder();
        vh.dateTextView = (TextView) aView.findViewById(R.id.textview_date);
        vh.titleTextView = (TextView) aView.findViewById(R.id.textview_title);
        aView.setTag(vh);
    }
}
