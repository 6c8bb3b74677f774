/*
 * Adapter that shows one profile image per user, taken from its own copy of a user list. setData
 * replaces that copy. getView inflates or reuses a row and passes it, along with the cached image
 * file path derived from the user's download URL, to the base class's setImageView. getImageView
 * lets the base class find the row's ImageView through the view tag.
 */
package horizontallistview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsaza.android.ImageDownloadAdapter;
import com.garsaza.android.R;
import com.garsaza.android.entry.User;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;

import java.util.ArrayList;

public class HorizontalListAdapter extends ImageDownloadAdapter {

	private final Context mContext;
	/**
	 * setData copies the entries into this list, so later changes to the caller's list do not
	 * affect the adapter.
	 */
	private final ArrayList<User> likeUserList = new ArrayList<User>();

	public HorizontalListAdapter(Activity activity) {
		this.mContext = activity;
	}

	public int getCount() {
		return likeUserList.size();
	}

	 public void setData(ArrayList<User> likeUserList) {
	 DebugLogger.e("test", "likeUserList setData : " + likeUserList.size());
	 this.likeUserList.clear();
	 this.likeUserList.addAll(likeUserList);
	 }

	public Object getItem(int position) {
		return likeUserList.get(position);
	}

	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	private static ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugLogger.e("test", "likeUserList getView");
		// A row is inflated only when there is no recycled view; the ViewHolder stored as the tag
		// is what getImageView reads back.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.horizontal_listview_item,
					null);
			holder = new ViewHolder();
			holder.profileImageView = (ImageView) convertView.findViewById(R.id.imageview_profile);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = (User) getItem(position);
		// Image loading is skipped for null entries in the list.
		if (user != null) {
			String userImagePath = getSavedImageFilePath(position);
			setImageView(position, convertView,userImagePath);
		}

		DebugLogger.e("test", "likeUserList getView convertView : "+convertView);
		return convertView;
	}
	 private static class ViewHolder {
		   ImageView profileImageView; 
		  }

	public String getSavedImageFilePath(int position) {
		String path = ImageHelper.getSingleInstance().getSavedImageFilePath(
				getImageDownloadUrl(position));
		return path;
	}

	@Override
	public String getImageDownloadUrl(int position) {
		User user = (User) this.getItem(position);
		// A null user maps to an empty URL.
		return user == null ? "" : User.getImageDownloadUrl(user.getUserId());
	}


	@Override
	public ImageView getImageView(View itemView) {
		// Works only on rows created by getView, whose tag holds a ViewHolder.
		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		return viewHolder.profileImageView;
	}
}
