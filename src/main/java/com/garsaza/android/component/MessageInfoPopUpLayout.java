/*
 * Shows one message: the last user's id, profile image and distance, the message text, a message
 * image and, in popup mode, like, interest and comment counts. Only the AttributeSet constructor
 * inflates the layout and binds the child views; the one-argument constructor leaves every view
 * field null. setIsMessagePopup sets the mode. The mode in force when setMessage runs decides the
 * image size and scaling and which text view gets the text. setMessage stores the message,
 * rebuilds the image view, fills the texts and starts image loads, downloading through ImageHelper
 * on a miss when the network is up.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsaza.android.R;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;
import com.garsaza.android.utils.NetworkStater;

import java.util.Locale;

public class MessageInfoPopUpLayout extends LinearLayout {

    private final Context mContext;
    /**
     * Read again by the profile download callback and compared by reference, so a result for an
     * older message is dropped.
     */
    private SerendipMessage currentMessage;
    private LinearLayout profileInfoLayout;
    private ImageView profileImageView;
    private TextView idTextView;
    private TextView messageTextView;
    private TextView routeMessageTextView;
    private TextView distanceTextView;
    private LinearLayout messageInfoLayout;
    private FrameLayout imageViewLayout;
    private LinearLayout messageCountLayout;
    /**
     * False until setIsMessagePopup is called, so the non-popup layout applies by default.
     */
    private boolean isPopupMessage;

    /**
     * Null until the first setMessage with a message, then a new view each time.
     */
    private ImageView messageImageView;
    private TextView likeCountText;
    private TextView favoriteCountText;
    private TextView commentCountText;

    public MessageInfoPopUpLayout(Context context) {
        super(context);
        mContext = context;
    }

    public MessageInfoPopUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the inflated views under this layout, which the findViewById
        // calls below rely on.
        inflater.inflate(R.layout.message_detail_popup_layout, this, true);
        profileInfoLayout = (LinearLayout) findViewById(R.id.layout_profile_info);
        profileImageView = (ImageView) findViewById(R.id.imageview_profile);
        idTextView = (TextView) findViewById(R.id.textview_id);
        distanceTextView = (TextView) findViewById(R.id.textview_distance);
        messageInfoLayout = (LinearLayout) findViewById(R.id.layout_message_info);
        imageViewLayout = (FrameLayout) findViewById(R.id.layout_message_image);
        messageCountLayout = (LinearLayout) findViewById(R.id.layout_message_count);
        messageTextView = (TextView) findViewById(R.id.textview_message);
        routeMessageTextView = (TextView) findViewById(R.id.textview_message_route);
        likeCountText = (TextView) findViewById(R.id.textview_like);
        favoriteCountText = (TextView) findViewById(R.id.textview_favorite);
        commentCountText = (TextView) findViewById(R.id.textview_comment);
    }

    /**
     * Reads the current padding first and sets it again after the background change, adding the
     * drawable's own padding: a view with top padding 10 and a drawable with top padding 4 ends at
     * 14. With a null drawable the old padding comes back unchanged.
     */
    private void setBackgroundAndKeepPadding(View view, Drawable d) {
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        if (d != null) {
            Rect padding = new Rect();
            d.getPadding(padding);
            paddingTop += padding.top;
            paddingLeft += padding.left;
            paddingRight += padding.right;
            paddingBottom += padding.bottom;
        }
        view.setBackgroundDrawable(d);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setIsMessagePopup(boolean isPopUp) {
        this.isPopupMessage = isPopUp;
        DebugLogger.i("test", "imageview setIsMessagePopup : " + isPopupMessage);
        if (this.isPopupMessage) {
            // Popup mode removes the info background but keeps its padding; the non-popup branch
            // leaves the background as it is.
            setBackgroundAndKeepPadding(messageInfoLayout, null);
            messageCountLayout.setVisibility(View.VISIBLE);
            routeMessageTextView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
        } else {
            messageCountLayout.setVisibility(View.GONE);
            routeMessageTextView.setVisibility(View.GONE);
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call replaces the earlier ImageView with a new one at index 0 of imageViewLayout.
     */
    public void setMessage(SerendipMessage message, boolean isFromNewMessage) {
        currentMessage = message;
        updateMessageInfo(isFromNewMessage);
    }

    /**
     * isGone matters only when isVisible is false: GONE frees the space, INVISIBLE keeps it.
     */
    public void setProfileInfoLayoutVisible(boolean isVisible, boolean isGone) {
        if (isVisible) {
            profileInfoLayout.setVisibility(View.VISIBLE);
        } else {
            if (isGone) {
                profileInfoLayout.setVisibility(View.GONE);
            } else {
                profileInfoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public ImageView getMessageImageView() {
        return messageImageView;
    }

    public LinearLayout getProfileLayout() {
        return profileInfoLayout;
    }

    private void updateMessageInfo(boolean isFromNewMessage) {
        // A null message changes nothing, the old image view included.
        if (currentMessage != null) {
            imageViewLayout.removeView(messageImageView);
            messageImageView = new ImageView(mContext);
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int displayWidth = display.getWidth();
            // The image is square by default, as tall as the display is wide.
            int imageViewHeight = displayWidth;
            if (isPopupMessage) {
                imageViewHeight = getImageViewHeight(display);
                messageImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Non-popup mode sets 5 px side padding on the container and stretches the image
                // with FIT_XY; popup mode crops it to fill.
                imageViewLayout.setPadding(5, 0, 5, 0);
                messageImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // LayoutParams here is LinearLayout's nested type, reached through inheritance.
            messageImageView.setLayoutParams(new LayoutParams(displayWidth, imageViewHeight));
            // Index 0 puts the image first in the FrameLayout, so its other children draw over it.
            imageViewLayout.addView(messageImageView, 0);

            User lastUser = currentMessage.getLastUser(isFromNewMessage);
            idTextView.setText(lastUser.getUserId());
            String messageText = currentMessage.getMessageText();
            if (isPopupMessage) {
                routeMessageTextView.setText(messageText);
            } else {
                messageTextView.setText(messageText);
            }
            int distanceFromCurrentLocationToLastUser = lastUser.getDistanceFromCurrentLocation();
            DebugLogger.i("test", "imageView distanceFromCurrentLocationToLastUser : " + distanceFromCurrentLocationToLastUser);
            // A negative distance hides the distance text; zero or more shows it.
            if (distanceFromCurrentLocationToLastUser < 0) {
                distanceTextView.setVisibility(View.GONE);
            } else {
                distanceTextView.setVisibility(View.VISIBLE);
                // The distance is treated as metres and shown in km. It is rounded to three places
                // and then parsed back so trailing zeros drop: 1500 gives 1.500, then 1.5 km, and
                // 0 gives 0.0 km.
                double distance = distanceFromCurrentLocationToLastUser * 0.001;
                // Shown if formatting or parsing throws.
                String distanceText = "0 km";
                try {
                    // Locale.US keeps the decimal point parseable by Double.parseDouble
                    distanceText = Double.parseDouble(String.format(Locale.US, "%.3f", distance)) + " km";
                } catch (Exception e) {
                }
                DebugLogger.i("test", "imageView distanceFromCurrentLocationToLastUser distanceText : " + distanceText);
                distanceTextView.setText(distanceText);
            }
            updateProfileImageView(lastUser);
            setMessageImage();
            if (isPopupMessage) {
                likeCountText.setText(currentMessage.getLikeCount());
                favoriteCountText.setText(currentMessage.getInterestCount());
                commentCountText.setText(currentMessage.getComentNumber());
            }
        }
    }

    /**
     * Half the display height less three dimension sizes: on a 1280 px tall display, sizes of 100,
     * 50 and 80 px give 640 - 100 - 50 - 80 = 410. The view's own height is only logged.
     */
    private int getImageViewHeight(Display display) {
        DebugLogger.i("test", "imageView getHeight : " + getHeight());
        int halfDisplayHeight = display.getHeight() / 2;
        DebugLogger.i("test", "imageView halfDisplayHeight : " + halfDisplayHeight);
        int messageProfileInfoHeight = getResources().getDimensionPixelSize(R.dimen._65px);
        DebugLogger.i("test", "imageView messageProfileInfoHeight : " + messageProfileInfoHeight);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
        DebugLogger.i("test", "imageView titleHeight : " + titleHeight);
        int returnValue = halfDisplayHeight - messageProfileInfoHeight - titleHeight;
        int messageTextViewHeight = getResources().getDimensionPixelSize(R.dimen._90px);
        returnValue = returnValue - messageTextViewHeight;
        DebugLogger.i("test", "imageView returnValue : " + returnValue);
        return returnValue;
    }

    /**
     * Looks only at disk: null when ImageHelper knows no saved path for the URL, else whatever
     * ImageUtil.decode returns.
     */
    private Bitmap getMessageImageBitmap(String downloadUrl) {
        Bitmap bitmap = null;
        String savedImageFilePath = ImageHelper.getSingleInstance().getSavedImageFilePath(downloadUrl);
        if (!TextUtils.isEmpty(savedImageFilePath)) {
            bitmap = ImageUtil.decode(savedImageFilePath);
        }
        return bitmap;
    }

    private void updateProfileImageView(User lastUser) {
        // A bitmap already held for the user wins. Otherwise a download starts only with a URL and
        // a connected network, and until then the view keeps the image it showed before.
        Bitmap profileImageBitmap = User.getProfileImageBitmap(lastUser.getUserId());
        if (profileImageBitmap != null) {
            profileImageView.setImageBitmap(profileImageBitmap);
        } else {
            final String downloadUrl = User.getImageDownloadUrl(lastUser.getUserId());
            if (!TextUtils.isEmpty(downloadUrl) && NetworkStater.getInstance().isNetworkConnected()) {
                // The message at request time, compared later with currentMessage.
                final SerendipMessage message = currentMessage;
                // Item index 0 is passed; this callback does not read it.
                ImageHelper.getSingleInstance().requestImageDownload(downloadUrl, 0, new IImageDownloadListener() {

                    @Override
                    public void onThumbnailDownloaded(ImageDownloadRequest request) {
                        String savedImageFilePath = request.getSavedFilePath();
                        Bitmap tempBitmap = null;
                        if (!TextUtils.isEmpty(savedImageFilePath)) {
                            // A saved file is preferred; the bitmap carried by the request is the
                            // fallback.
                            tempBitmap = ImageUtil.decode(savedImageFilePath);
                        } else {
                            tempBitmap = request.getBitmap();
                        }
                        // Exceptions while setting the image are dropped. A later setMessage keeps
                        // its own sender's image.
                        try {
                            if (message == currentMessage) {
                                profileImageView.setImageBitmap(tempBitmap);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    private void setMessageImage() {
        if (currentMessage != null) {
            // With no URL, or a cache miss while offline, the new image view stays empty.
            String downloadUrl = currentMessage.getImageDownloadUrl();
            if (!TextUtils.isEmpty(downloadUrl)) {
                Bitmap messageImageBitmap = getMessageImageBitmap(downloadUrl);
                if (messageImageBitmap != null) {
                    messageImageView.setImageBitmap(messageImageBitmap);
                } else if (NetworkStater.getInstance().isNetworkConnected()) {
                    // Captured at request time; setMessage removes a replaced view from
                    // imageViewLayout, so a late result is drawn on a view that is no longer
                    // shown.
                    final ImageView imageView = messageImageView;
                    ImageHelper.getSingleInstance().requestImageDownload(downloadUrl, 0, new IImageDownloadListener() {
                        @Override
                        public void onThumbnailDownloaded(ImageDownloadRequest request) {
                            String savedImageFilePath = request.getSavedFilePath();
                            Bitmap tempBitmap = null;
                            if (!TextUtils.isEmpty(savedImageFilePath)) {
                                tempBitmap = ImageUtil.decode(savedImageFilePath);
                            } else {
                                tempBitmap = request.getBitmap();
                            }
                            try {
                                // The ImageView of the message that asked for it, even after a
                                // later setMessage.
                                imageView.setImageBitmap(tempBitmap);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }
}
