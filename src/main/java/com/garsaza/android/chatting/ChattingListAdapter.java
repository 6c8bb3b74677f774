/*
 * Feeds a chat ListView from an in-memory list of ChattingItem objects, drawing each row as either
 * the user's own message or the other person's. getView inflates or reuses a row, setViewHolder
 * looks up its child views, attaches the cancel and resend buttons to the row's item and stores
 * them as the view's tag, and fillContent then reads that tag to fill in the row. The side a row
 * is drawn on comes from comparing each item's sender id with myMemberId. A date header is shown
 * only on the first row and on rows whose day differs from the previous row's, so the order of the
 * list decides where headers appear.
 */
package com.garsaza.android.chatting;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsaza.android.R;
import com.garsaza.android.utils.TimeStringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ChattingListAdapter extends BaseAdapter{
	
	/**
	 * Rows are shown in this list's order; getView reads it by position, and each row's date
	 * header depends on the item just before it.
	 */
	private final ArrayList<ChattingItem> itemList;
	private final Context mContext;
	/**
	 * Compared with each item's sender id; until it is set, every row is drawn as the other
	 * person's message.
	 */
	private String myMemberId;
	/**
	 * Optional; cancel and resend clicks do nothing while it is null.
	 */
	private onMessageSendErrorButtonClickListener listener;
	/**
	 * One bitmap is shared by all of the other person's rows; while it is null, the default
	 * profile drawable is used.
	 */
	private Bitmap friendsProfileBitmap;
	
	public interface onMessageSendErrorButtonClickListener {
		public void onCancelButtonClicked(ChattingItem item);
		public void onReSendButtonClicked(ChattingItem item);
	}
	
 	public ChattingListAdapter(Context context){
		this.itemList = new ArrayList<ChattingItem>();
		this.mContext = context;
	}
	
	public void setMessageErrorButtonClickListener(onMessageSendErrorButtonClickListener listener){
		this.listener = listener;
	}
	
	public void setMyMemberId(String myMemberId) {
		this.myMemberId = myMemberId;
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.chatting_listview_item, null);
		}
		
		// Must run before fillContent, because fillContent gets the holder from the tag that
		// setViewHolder stores.
		setViewHolder(position, convertView);
		fillContent(position, convertView);
		
		return convertView;
	}
	
	/**
	 * Replaces the whole contents, and a null list leaves it empty; no sorting is done here and
	 * the list is not notified.
	 */
	public void setListData(ArrayList<ChattingItem> list){
		itemList.clear();
		if (list != null) {
			itemList.addAll(list);
		}
	}
	
	/**
	 * Appends the new items, then re-sorts the whole list with DateTimeComparator, so older and
	 * newer batches end up interleaved by that order.
	 */
	public void addListArray(ArrayList<ChattingItem> list){
		if (list != null) {			
			itemList.addAll(list);
			Collections.sort(itemList, new DateTimeComparator());
		}
	}
	
	/**
	 * Appends at the end without sorting and without notifying the list.
	 */
	public void addListItem(ChattingItem item){
		
		if(item != null){
			itemList.add(item);
		}
	}
	
	/**
	 * ArrayList.remove removes the first element equal to the item, then the list is refreshed at
	 * once.
	 */
	public void removeItem(ChattingItem item){

		if(item!=null){
			itemList.remove(item);
			notifyDataSetChanged();
		}
	}
	
	private void fillContent(int position, View view){
		
		ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
		
		if (viewHolder != null) {
			ChattingItem item = (ChattingItem) getItem(position);
			
			if (item != null) {
				String sendMemberId = item.getSendMemberId();
				String message = item.getMsg();
				
				setTimeView(viewHolder, item, position);
				
				// A null or empty sender id, or an unset myMemberId, makes the row render as the
				// other person's message.
				if ( !TextUtils.isEmpty(sendMemberId) && sendMemberId.equals(myMemberId) ) {
					
					viewHolder.otherChattingMessageLayout.setVisibility(View.GONE);
					viewHolder.myChattingMessageLayout.setVisibility(View.VISIBLE);
					viewHolder.myChattingMessageTextView.setText(message);
					viewHolder.sendErrorLayout.setVisibility(View.GONE);
					viewHolder.sendingTimeTextView.setVisibility(View.GONE);
					
					ChattingItem.SENDSTATE sendState = item.getSendState();
					
					// Each state starts from both the error buttons and the status text hidden:
					// SENDING shows fixed text, SUCCESS shows the formatted message time, and FAIL
					// shows the cancel and resend buttons in place of the time.
					switch(sendState){
					case SENDING: 
						/* 채팅이 아직 서버에 업로드 되기 전일 경우. */
						viewHolder.sendingTimeTextView.setVisibility(View.VISIBLE);
						viewHolder.sendingTimeTextView.setText("Sending...");
						viewHolder.sendErrorLayout.setVisibility(View.GONE);
						break;
					case SUCCESS:
						/* 채팅이 서버에 업로드된 경우. 시간을 표시한다*/
						viewHolder.sendingTimeTextView.setVisibility(View.VISIBLE);
						String msgTime = item.getMsgDate();
						viewHolder.sendingTimeTextView.setText(TimeStringUtils.getMsgTime(msgTime));
						
						break;
					case FAIL: 
						/* 채팅 업로드에 실패한 경우, 재전송/취소 버튼을 표시한다*/
						viewHolder.sendingTimeTextView.setVisibility(View.GONE);
						viewHolder.sendErrorLayout.setVisibility(View.VISIBLE);
						
						break;
					default:
						/* 알 수 없는 메세지 상태인 경우 */
						viewHolder.sendErrorLayout.setVisibility(View.VISIBLE);
						break;
					}
					
				} else {
					viewHolder.myChattingMessageLayout.setVisibility(View.GONE);
					viewHolder.otherChattingMessageLayout.setVisibility(View.VISIBLE);
					setProfileImageView(viewHolder.otherProfileImageView);
					viewHolder.otherChattingMessageTextView.setText(message);
					String msgTime = item.getMsgDate();
					viewHolder.otherChattingMessageTime.setText(TimeStringUtils.getMsgTime(msgTime));
				}
			}
		}
	}
	
	/**
	 * Uses the shared friend bitmap when one has been set, otherwise the bundled profile_picture
	 * drawable.
	 */
	private void setProfileImageView(ImageView profileImageView) {
		if (friendsProfileBitmap == null) {
			profileImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_picture));
		} else {
			profileImageView.setImageBitmap(friendsProfileBitmap);
		}
	}
	
	public void setProfileImageBitmap(Bitmap bitmap) {
		friendsProfileBitmap = bitmap;
	}
	
	/**
	 * Shows the header only when this row starts a new day. Position 0 always shows it; at
	 * position 3, the day of the item at position 3 is compared with the day of the item at
	 * position 2, and the header stays hidden when compareEachTimeString reports they match.
	 */
	private void setTimeView(ItemViewHolder viewHolder, ChattingItem currentChattingItem, int myPosition){
		
		viewHolder.chattingDateTextView.setVisibility(View.GONE);
		
		String myMessageTime = currentChattingItem.getMsgDate();
		myMessageTime = TimeStringUtils.cutDayTime(myMessageTime);
		
		/* 전 메세지에 쓰여진 시간 형태와 비교한다.
		 * 둘의 연, 월, 일자를 비교해서 달라진 채팅에만 형시한다.
		 * 전 메세지의 형식과 현재 메세지 형식아 같으면 표시하지 않는다.
		 * */
		
		if(myPosition > 0){
			ChattingItem originPreviousChattingItem = (ChattingItem) getItem(myPosition - 1);
			// If the previous item is null, the header stays hidden.
			if(originPreviousChattingItem == null) return;
			String originPreviousMessageTime = originPreviousChattingItem.getMsgDate();
			String previousMessageTime = TimeStringUtils.cutDayTime(originPreviousMessageTime);
			
			if(TimeStringUtils.compareEachTimeString(myMessageTime, previousMessageTime)){
				return;
			}
		}
		
		/* 달라진 채팅 날자만 화면에 표시한다. 
		 * 먼저 요일을 계산 한 후 문자열로 채팅날짜 옆에 표시한다.
		 * */
		
		viewHolder.chattingDateTextView.setVisibility(View.VISIBLE);
		// The first three dash-separated parts of the day string are passed to getDayOfWeek, and
		// its result is added after the date.
		String[] token = myMessageTime.split("-");
		String dayText = TimeStringUtils.getDayOfWeek(token[0], token[1], token[2]);
		viewHolder.chattingDateTextView.setText(myMessageTime + " " + dayText);
	}
	
	/**
	 * A new holder is built on every call rather than reused from the tag. Because of that, a
	 * recycled row's buttons are always attached to the item at its current position, since the
	 * listeners capture that item.
	 */
	private void setViewHolder(int position, View convertView){
		
		final ChattingItem item = (ChattingItem) getItem(position);
		ItemViewHolder viewHolder = new ItemViewHolder();
		
		viewHolder.chattingDateTextView = (TextView)convertView.findViewById(R.id.textview_chatting_date);
		viewHolder.myChattingMessageLayout = (LinearLayout)convertView.findViewById(R.id.layout_my_message);
		viewHolder.myChattingMessageTextView = (TextView)convertView.findViewById(R.id.textview_my_message);
		viewHolder.sendingTimeTextView = (TextView)convertView.findViewById(R.id.textview_my_time);
		viewHolder.sendErrorLayout = (LinearLayout)convertView.findViewById(R.id.layout_chat_send_error);
		viewHolder.sendCancelButton = (Button)convertView.findViewById(R.id.button_chatting_cancel);
		viewHolder.sendCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onCancelButtonClicked(item);
				}
			}
		});
		viewHolder.sendRetryButton = (Button)convertView.findViewById(R.id.button_chatting_resend);
		viewHolder.sendRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onReSendButtonClicked(item);
				}
			}
		});
		
		viewHolder.otherChattingMessageLayout = (LinearLayout)convertView.findViewById(R.id.layout_other_message);
		viewHolder.otherProfileImageView = (ImageView)convertView.findViewById(R.id.imageview_profile);
		viewHolder.otherChattingMessageTextView = (TextView)convertView.findViewById(R.id.textview_other_message);
		viewHolder.otherChattingMessageTime = (TextView)convertView.findViewById(R.id.textview_other_time);
		
		convertView.setTag(viewHolder);
	}
	
	/**
	 * Holds the child views of one row; both the "my message" and "other message" layouts live in
	 * the same row, and fillContent hides one of them.
	 */
	private static class ItemViewHolder{
		
		/* 메세지를 보낸 날짜 */
		TextView chattingDateTextView;
		
		/* 자신이 보낸 메세지 */
		LinearLayout myChattingMessageLayout;
		TextView myChattingMessageTextView;
		
		TextView sendingTimeTextView;

		LinearLayout sendErrorLayout;
		Button sendCancelButton;
		Button sendRetryButton;
		
		/* 다른 사람이 보낸 메세지 */
		LinearLayout otherChattingMessageLayout;
		ImageView otherProfileImageView;
		TextView otherChattingMessageTextView;
		TextView otherChattingMessageTime;
	}
}
