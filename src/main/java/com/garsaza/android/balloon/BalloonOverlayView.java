/*
 * Shows a balloon over a map item with the item's title and a profile picture of the user named by
 * that title. The constructor inflates the balloon layout into an inner LinearLayout and makes a
 * tap on the title hide it. setData resets the picture to a default, shows the balloon and sets
 * the title, then loads the user's image. The image comes from a saved file when one exists,
 * otherwise from an asynchronous download. currentUserId holds the user the balloon shows now, so
 * a download that finishes after the balloon has moved to another user is dropped. Once an image
 * is applied, tapping it opens a popup with that bitmap.
 */
package com.garsaza.android.balloon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.garsaza.android.R;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.utils.ActivityStack;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;

/**
 * The view to display a balloon item 아이템을 선택했을 때 보여지는 말풍선 클래스
 */
public class BalloonOverlayView extends FrameLayout {

	private final Context mContext;
	
	/**
	 * Updated on every setData call and read by download callbacks to tell whether their result
	 * still belongs to the shown user.
	 */
	private String currentUserId;

	private final LinearLayout layout;

	/**
	 * Shows the item title (the user id); tapping it hides the balloon
	 */
	private final TextView title;

	private final ImageView userImageView;
	
	/**
	 * Create the balloon view for an ItemizedOverlay item
	 * 
	 * @param context
	 *            - The context to use
	 * @param balloonBottomOffset
	 *            - The extra padding to apply to fit the displayed balloon
	 *            pointer to the map
	 */
	public BalloonOverlayView(final Context context, int balloonBottomOffset) {
		super(context);

		mContext = context;

		// Puts 10 pixels on the left and right, and balloonBottomOffset below the balloon.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);

		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root the inflated views are attached to layout and layout itself is
		// returned, so the findViewById calls below search inside it.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);

		title = (TextView) v.findViewById(R.id.balloon_item_title);
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the inner layout is hidden, not this frame; the next setData makes it
				// visible again.
				layout.setVisibility(View.GONE);
			}
		});
		
		userImageView = (ImageView)v.findViewById(R.id.imageview_profile);		

		// Wrap-content size with no gravity places the balloon at the frame's top-left, inside the
		// padding.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item 프로필 표시
	 * 
	 * @param item
	 *            - The overlay item containing the relevant view data (title)
	 */
	public void setData(final OverlayItem item) {
		
		
		// Resets the default picture and removes the old tap handler, so a reused balloon never
		// shows or pops up the previous user's picture while the new one loads.
		userImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_picture));
		userImageView.setOnClickListener(null);
		
		layout.setVisibility(View.VISIBLE);

		// Without a title the title view is removed from the layout; the image lookup below still
		// runs.
		if (item.getTitle() != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		
		setUserImage(item);
	}
	
	private void setUserImage(final OverlayItem item) {
		try{
			// The final local is captured by the callback, while the field keeps changing with
			// each later setData.
			final String userId = item.getTitle();
			currentUserId = item.getTitle();
			String imageDownloadUrl = User.getImageDownloadUrl(userId);
			// An empty URL skips loading, so the default picture stays and the image has no tap
			// handler.
			if(!TextUtils.isEmpty(imageDownloadUrl)) {
				String savedFilePath = ImageHelper.getSingleInstance().getSavedImageFilePath(imageDownloadUrl);
				// A non-empty saved path means the image was downloaded before, so it is decoded
				// at once without a request.
				if(!TextUtils.isEmpty(savedFilePath)) {
					setUserImageBitmap(userId, ImageUtil.decode(savedFilePath));
				} else {
					ImageHelper.getSingleInstance().requestImageDownload(imageDownloadUrl, 0, new IImageDownloadListener() {
						
						@Override
						public void onThumbnailDownloaded(ImageDownloadRequest request) {
							// Example: setData for "a" starts a download, then setData for "b"
							// sets currentUserId to "b"; when "a" finishes, the check fails and
							// b's picture stays.
							if(currentUserId.equals(userId)) {
								setImage(userId, request);
							}
							
						}
					});
				}
			}
		} catch(Exception e) {
			// Any failure is only logged; the balloon keeps the default picture.
			DebugLogger.i("test", "setUserImage : " + e.getMessage());
		}
	}
	
	private void setUserImageBitmap(final String userId, final Bitmap bitmap) {
		// A null bitmap keeps the current picture, but the tap handler is still installed and
		// hands that null to the popup.
		if(bitmap != null) {
			userImageView.setImageBitmap(bitmap);
		}
		userImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup opens on the activity at the top of ActivityStack when the tap
				// happens.
				ImageHelper.getSingleInstance().showImageBitmapPopup(ActivityStack.getTopActivity(), userId, bitmap);
			}
		});
	}	
	

	/**
	 * Prefers decoding the file the download saved, and uses the request's in-memory bitmap only
	 * when no path was recorded.
	 */
	private void setImage(final String userId, final ImageDownloadRequest request) {
		try {
			String savedFilePath = request.getSavedFilePath();
			DebugLogger.i("test", "onThumbnailDownloaded savedFilePath : " + savedFilePath);
			Bitmap bitmap = null;
			if(!TextUtils.isEmpty(savedFilePath)) {
				bitmap = ImageUtil.decode(savedFilePath);
			} else {
				bitmap = request.getBitmap();
			}
			
			setUserImageBitmap(userId, bitmap);
		} catch (Exception e) {
			DebugLogger.i("test", "onThumbnailDownloaded : " + e.getMessage());
		}
	}	
}
