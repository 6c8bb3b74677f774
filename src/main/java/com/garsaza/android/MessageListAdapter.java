/*
 * Keeps an in-memory list of messages and turns each one into a list row with a thumbnail, several
 * count and time fields, and a small status icon or a delete button. setListData fills or extends
 * the list, and updateBadgeInfo then reads three stored id lists from BadgeManager and flags every
 * message whose id appears in them. The adapter needs setListData before updateBadgeInfo, because
 * flags are set only on items already held. getView reuses or inflates a row, rebuilds its holder
 * and fills it. The thumbnail comes from a saved file looked up by the message's download URL, and
 * edit mode decides between the delete button and the status icon.
 */
package com.garsaza.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaza.android.component.HeaderListView;
import com.garsaza.android.component.ImageListViewAdapter;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageListAdapter extends ImageListViewAdapter implements HeaderListView.HeaderAdapter {

	private final Context mContext;
	/**
	 * The only store for rows; it is final and never reassigned, so getCount and getItem always
	 * read the same list.
	 */
	private final ArrayList<SerendipMessage> itemList = new ArrayList<SerendipMessage>();

	/**
	 * Split id arrays cached by the last updateBadgeInfo run that had items; they stay null until
	 * then.
	 */
	private String[] chatBadgeInfo = null;
	private String[] passBadgeInfo = null;
	private String[] newBadgeInfo = null;

	public MessageListAdapter(Context context) {
		mContext = context;
	}

	public interface IDeleteClickListener {
		void onDeleteClicked(SerendipMessage item);
	}

	/**
	 * Read only inside fillContent, so a change shows up only on rows filled afterwards.
	 */
	private boolean isEditMode = false;

	private IDeleteClickListener deleteClickListener;
	public void setDeleteClickListener(IDeleteClickListener listener) {
		this.deleteClickListener = listener;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position yields null instead of throwing, and fillContent and
		// getImageDownloadUrl both check for that null.
		SerendipMessage item = null;
		try {
			item = itemList.get(position);
		} catch(Exception ex) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void setEditMode(boolean value) {
		this.isEditMode = value;
	}
	public boolean getEditMode() {
		return this.isEditMode;
	}

	/**
	 * For each message, compares its id with every entry of the "new", "pass" and "chat" arrays
	 * and sets the matching flag. For example, if the "new" array is {"5","9"}, a message with id
	 * "9" gets isNewbadge true. With an empty list nothing is read and the cached arrays keep
	 * their old values.
	 */
	public void updateBadgeInfo() {
		if (this.itemList != null && this.itemList.size() > 0) {
			this.chatBadgeInfo = BadgeManager.getSplitPreferenceValue("chat");
			this.passBadgeInfo = BadgeManager.getSplitPreferenceValue("pass");
			this.newBadgeInfo = BadgeManager.getSplitPreferenceValue("new");

			for (SerendipMessage message : this.itemList) {
				String coinSeq = message.getMessageId();
				// Each flag is cleared before the search, so an id no longer stored loses its flag
				// on this run.
				message.isNewbadge = false;
				if (this.newBadgeInfo != null && this.newBadgeInfo.length > 0) {
					for (int idx = 0; idx < this.newBadgeInfo.length; idx++) {
						String seq = this.newBadgeInfo[idx];
						if (seq.equals(coinSeq)) {
							message.isNewbadge = true;
							break;
						}
					}
				}
				message.isPassbadge = false;
				if (this.passBadgeInfo != null && this.passBadgeInfo.length > 0) {
					for (int idx = 0; idx < this.passBadgeInfo.length; idx++) {
						String seq = this.passBadgeInfo[idx];
						if (seq.equals(coinSeq)) {
							message.isPassbadge = true;
							break;
						}
					}
				}
				message.isChatbadge = false;
				if (this.chatBadgeInfo != null && this.chatBadgeInfo.length > 0) {
					for (int idx = 0; idx < this.chatBadgeInfo.length; idx++) {
						String seq = this.chatBadgeInfo[idx];
						if (seq.equals(coinSeq)) {
							message.isChatbadge = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Removes only the first message whose id equals coinSeq. An empty or null id removes nothing.
	 */
	public void deleteMessage(String coinSeq) {
		if (!TextUtils.isEmpty(coinSeq) && this.itemList != null && this.itemList.size() > 0) {
			Iterator<SerendipMessage> iterator = this.itemList.iterator();
			while (iterator.hasNext()) {
				SerendipMessage message = iterator.next();
				if (message != null && coinSeq.equals(message.getMessageId())) {
					// Removal goes through the list rather than the iterator, so the break is what
					// prevents the next iteration step from failing with
					// ConcurrentModificationException.
					this.itemList.remove(message);
					break;
				}
			}
		}
	}

	/**
	 * Matches by the target's id, not by object identity, so a different instance carrying the
	 * same id is the one removed.
	 */
	public void deleteMessage(SerendipMessage target) {
		if (target != null && this.itemList != null && this.itemList.size() > 0) {
			String coinSeq = target.getMessageId();
			if (!TextUtils.isEmpty(coinSeq)) {
				Iterator<SerendipMessage> iterator = this.itemList.iterator();
				while (iterator.hasNext()) {
					SerendipMessage message = iterator.next();
					if (message != null && coinSeq.equals(message.getMessageId())) {
						this.itemList.remove(message);
						break;
					}
				}
			}
		}
	}

	/**
	 * With isAddMode false the list is replaced, and with true the items are appended with no
	 * duplicate check. A null list leaves the current data untouched.
	 */
	public void setListData(ArrayList<SerendipMessage> list, boolean isAddMode) {
		if (list != null) {
			if (isAddMode == false) {
				this.itemList.clear();
			}
			itemList.addAll(list);
		}
	}

	public void clearListData() {
		if (this.itemList != null) {
			this.itemList.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, but its holder is still rebuilt on every call by
		// setViewHolder.
		View retView = convertView;
		if (convertView == null) {
			retView = View.inflate(mContext, R.layout.message_list_item, null);
		}
		setViewHolder(retView);
		fillContent(position, retView);
		return retView;
	}

	private void fillContent(int position, View view) {
		ItemViewHolder holder = (ItemViewHolder)view.getTag();
		if (holder != null) {
			final SerendipMessage item = (SerendipMessage) getItem(position);
			if (item != null) {
				String savedUserImageFilePath = getSavedImageFilePath(position);
				DebugLogger.i("test", "savedUserImageFilePath : " + savedUserImageFilePath);
				setImageView(position, view, savedUserImageFilePath);

				// Concatenating with an empty string turns the count into a String, so setText
				// receives text.
				holder.passThroughTextView.setText("" + item.passThroughCount());
				holder.startTextView.setText(item.getCoinStartTime() + " ~");
				holder.endTextView.setText(item.getReturnTime());
				holder.heartTextView.setText(item.getLikeCount());
				holder.commentTextView.setText(item.getComentNumber());
				holder.favoriteTextView.setText(item.getInterestCount());

				if (this.isEditMode) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					// A fresh listener is attached on each bind and captures this position's item,
					// so a recycled row deletes the message it currently shows.
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (deleteClickListener != null) {
								deleteClickListener.onDeleteClicked(item);
							}
						}
					});
					// The status icon is hidden while the delete button shows. setSubImageView
					// makes it visible again outside edit mode.
					holder.subImageView.setVisibility(View.GONE);
				}
				else {
					holder.deleteButton.setVisibility(View.GONE);
					setSubImageView(holder.subImageView, item);
				}
			}
		}
	}

	private void setSubImageView(ImageView subImageView, SerendipMessage item) {
		// Priority order: new or pass wins over chat, and chat wins over the default icon. For
		// example, a message with both isPassbadge and isChatbadge set shows alarm_fostman.
		if (item.isNewbadge || item.isPassbadge) {
			subImageView.setImageResource(R.drawable.alarm_fostman);
		}
		else {
			if (item.isChatbadge) {
				subImageView.setImageResource(R.drawable.alarm_chat);
			}
			else {
				subImageView.setImageResource(R.drawable.next);
			}
		}
		subImageView.setVisibility(View.VISIBLE);
	}

	private void setViewHolder(View view) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.messageImageView = (ImageView)view.findViewById(R.id.imageview_message);
		holder.passThroughTextView = (TextView)view.findViewById(R.id.textview_title);
		holder.startTextView = (TextView)view.findViewById(R.id.textview_start);
		holder.endTextView = (TextView)view.findViewById(R.id.textview_end);
		holder.heartTextView = (TextView)view.findViewById(R.id.textview_heart);
		holder.commentTextView = (TextView)view.findViewById(R.id.textview_comment);
		holder.favoriteTextView = (TextView)view.findViewById(R.id.textview_favorite);
		holder.subImageView = (ImageView)view.findViewById(R.id.imageview_sub);
		holder.deleteButton = (Button)view.findViewById(R.id.button_delete);
		view.setTag(holder);
	}

	@Override
	public String getSavedImageFilePath(int position) {
		// Looks up the saved path by download URL. A missing item passes an empty URL.
		return ImageHelper.getSingleInstance().getSavedImageFilePath(getImageDownloadUrl(position));
	}

	@Override
	public String getImageDownloadUrl(int position) {
		SerendipMessage message = (SerendipMessage)getItem(position);
		if (message == null) {
			return "";
		}
		return message.getImageDownloadUrl();
	}

	@Override
	public Object isImageSetted(View view) {
		// Returns the TAG_THUMB_NULL or TAG_THUMB_EXIST marker that setImageViewBitmap last stored
		// on the thumbnail view, or null when the row has no holder.
		ItemViewHolder holder = (ItemViewHolder)view.getTag();
		if (holder == null) {
			return null;
		}
		return holder.messageImageView.getTag();
	}

	@Override
	public void setImageViewTag(View view, Object tag) {
		ItemViewHolder holder = (ItemViewHolder)view.getTag();
		// Expects a row already passed through setViewHolder, since the holder is not checked
		// here.
		holder.messageImageView.setTag(tag);
	}

	@Override
	public void setImageViewBitmap(View view, Bitmap bitmap) {
		ItemViewHolder holder = (ItemViewHolder)view.getTag();
		if (bitmap == null) {
			// A missing or undecodable image shows the profile_picture placeholder and is marked
			// TAG_THUMB_NULL.
			holder.messageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_picture));
			setImageViewTag(view, TAG_THUMB_NULL);
		}
		else {
			holder.messageImageView.setImageBitmap(bitmap);
			setImageViewTag(view, TAG_THUMB_EXIST);
		}
	}

	@Override
	public void setImageView(int position, View view, String savedUserImageFilePath) {
		Bitmap bitmap = null;
		// An empty path skips decoding, so the row falls through to the placeholder.
		if (!TextUtils.isEmpty(savedUserImageFilePath)) {
			bitmap = ImageUtil.decode(savedUserImageFilePath);
		}
		setImageViewBitmap(view, bitmap);
	}

	// Only the first row hides the header; every other row shows it.
	@Override
	public int getHeaderState(int position) {
		if (position < 1) {
			return HEADER_GONE;
		}
		return HEADER_VISIBLE;
	}

	/**
	 * Caches the row's child views on the row's tag, so fillContent and the image methods can
	 * reach them without another lookup.
	 */
	private static class ItemViewHolder {
		public ImageView messageImageView;
		public TextView passThroughTextView;
		public TextView startTextView;
		public TextView endTextView;
		public TextView heartTextView;
		public TextView commentTextView;
		public TextView favoriteTextView;
		public Button deleteButton;
		public ImageView subImageView;
	}
}
