/*
 * Adapts a list of User entries for a list view and overrides getImageDownloadUrl and getImageView
 * from ImageDownloadAdapter so each row's profile picture can be loaded. setListData replaces or
 * appends rows. getView inflates a row when none is recycled, attaches a new holder and fills in
 * the id, comment and image. A tap on the image is passed to the optional IImageClickListener.
 */
package com.garsaza.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaza.android.entry.User;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;

import java.util.ArrayList;

public class MessageUserListAdapter extends ImageDownloadAdapter {

	public interface IImageClickListener {
		public void onImageClicked(User user);
	}

	private IImageClickListener imageClickListener;
	/**
	 * setListData copies the caller's elements into this list, so later changes to the caller's
	 * list do not show here.
	 */
	private final ArrayList<User> itemList = new ArrayList<User>();
	private final Context mContext;

	public MessageUserListAdapter(Context context) {
		super();
		mContext = context;
	}

	public void setImageClickListener(IImageClickListener listener) {
		this.imageClickListener = listener;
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

	/**
	 * A null list is ignored and does not clear the rows. isAddMode false replaces the rows and
	 * true appends them. notifyDataSetChanged is not called here, so callers must call it.
	 */
	public void setListData(ArrayList<User> list, boolean isAddMode) {
		if (list == null) {
			return;
		}
		if (!(isAddMode)) {
			itemList.clear();
		}

		itemList.addAll(list);
		DebugLogger.i("test", "itemSize : " + itemList.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.message_user_list_item, null);
		}

		// A new holder is created and set on every call, even for recycled views.
		setViewHolder(convertView);

		fillContent(position, convertView);

		return convertView;
	}
	
	
	public String getSavedImageFilePath(int position) {
		return ImageHelper.getSingleInstance().getSavedImageFilePath(getImageDownloadUrl(position));
	}

	@Override
	public String getImageDownloadUrl(int position) {
		User user = (User) getItem(position);
		// A null user yields an empty URL.
		return user == null ? "" : User.getImageDownloadUrl(user.getUserId());
	}

	private void fillContent(int position, View convertView) {
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		if (holder == null) {
			return;
		}

		final User user = (User) getItem(position);
		if (user == null) {
			return;
		}

		String imageFilePath = getSavedImageFilePath(position);
		
		// setImageView comes from the base class and receives the cached file path for this row.
		setImageView(position, convertView, imageFilePath);

		// The listener is bound again on every call, so a recycled row passes on the user at its
		// current position.
		holder.profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageClickListener != null) {
					imageClickListener.onImageClicked(user);
				}
			}
		});

		holder.idTextView.setText(user.getUserId());

		String comment = user.getComent();

		// Users without a comment show the new-message text. Only real comments are marked
		// selected, the state a TextView needs for marquee scrolling.
		if (user.hasComment()) {
			holder.commentTextView.setText(comment);
			holder.commentTextView.setSelected(true);
		} else {
			holder.commentTextView.setText(mContext.getString(R.string.new_message_arrived));
		}
	}

	private void setViewHolder(View convertView) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.profileImageView = (ImageView) convertView.findViewById(R.id.imageview_profile);
		holder.idTextView = (TextView) convertView.findViewById(R.id.textview_id);
		holder.commentTextView = (TextView) convertView.findViewById(R.id.textview_comment);

		convertView.setTag(holder);
	}

	@Override
	public ImageView getImageView(View convertView) {
		ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
		return holder.profileImageView;
	}

	private static class ItemViewHolder {
		ImageView profileImageView;
		TextView commentTextView;
		TextView idTextView;
	}

}
