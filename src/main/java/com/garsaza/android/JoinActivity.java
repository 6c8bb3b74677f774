/*
 * Runs the sign-up screen, which collects an id, a password, a nation picked in
 * NationSelectActivity, a profile picture and agreement to the use rules. Tapping join checks the
 * network and the fields, then shows a progress dialog. It then saves and uploads the picture as a
 * JPEG named after the id. Only after the upload succeeds does it send the join request through
 * the shared LogInHelper. A login success returns RESULT_OK to the caller and finishes. The fields
 * selectedBitmap, isSubViewVisible and joinRequest carry state between the click handlers, the
 * image callback and Back handling.
 */
package com.garsaza.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.downloader.IImageUploadListener;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.ViewAnimationHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JoinActivity extends BaseActivity {
    private static final String TAG = "JoinActivity";

    /**
     * Inclusive bounds on the trimmed id length: "abcd" (4) is rejected and "abcde" (5) is
     * accepted, and so is anything up to 20 characters.
     */
    private static final int MIN_ID_LENGTH = 5;
    private static final int MAX_ID_LENGTH = 20;

    /**
     * Inclusive bounds on the trimmed password length, so 4 to 10 characters pass and an
     * 11-character password is rejected.
     */
    private static final int MIN_PW_LENGTH = 4;
    private static final int MAX_PW_LENGTH = 10;

    private EditText idEditText;
    private EditText pwEditText;
    private TextView nationTextView;
    private ImageView profileImageView;

    private CheckBox useRulesCheckBox;

    private LinearLayout albumEditLayout;

    /**
     * True only while the photo-source panel is open, so that Back closes the panel before it does
     * anything else.
     */
    private boolean isSubViewVisible = false;
    /**
     * Stays null until processImageData delivers a picture; checkValidateInfo refuses to join
     * without it, and it is the image that gets uploaded.
     */
    private Bitmap selectedBitmap;

    /**
     * Non-null while a join request is in flight; both login callbacks reset it, and onBackPressed
     * ignores Back while it is set.
     */
    private ServerRequest joinRequest;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_join);

        initUi();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The final mode keeps the keyboard hidden on entry and pans the window rather than
        // resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void initUi() {
        idEditText = (EditText) findViewById(R.id.edittext_id);
        pwEditText = (EditText) findViewById(R.id.edittext_pw);
        nationTextView = (TextView) findViewById(R.id.textview_nation);
        profileImageView = (ImageView) findViewById(R.id.imageview_profile);
        useRulesCheckBox = (CheckBox) findViewById(R.id.checkbox_agree_userule);

        albumEditLayout = (LinearLayout) findViewById(R.id.layout_image_edit);

        // With a listener set the panel is clickable, so taps on its empty area stop there instead
        // of reaching the form underneath.
        albumEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to catch click event
            }
        });

        Button useRules = (Button) findViewById(R.id.button_userule);

        String userRuleText = getString(R.string.user_userule);
        String privateInfoText = getString(R.string.privateinfo_userule);
        String lbsText = getString(R.string.lbs_userule);
        // The button lists the three rule titles, one per line.
        useRules.setText(userRuleText + "\n" + privateInfoText + "\n" + lbsText);
    }

    /**
     * A null bitmap puts back the default profile drawable.
     */
    private void setPictureImageView(final Bitmap bitmap) {
        if (bitmap == null) {
            profileImageView.setImageResource(R.drawable.profile_picture);
        } else {
            profileImageView.setImageBitmap(bitmap);
        }
    }

    public void onNationClicked(final View view) {
        // The request code must match the case in onActivityResult that reads the selected nation.
        startActivityForResult(new Intent(this, NationSelectActivity.class), SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_NATION);
        // Passing 0 for both animations opens the next screen with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the panel only when it is not already showing; the flag is set before the animated
     * reveal, so Back can close the panel while it animates.
     */
    public void onAddProfileClicked(final View view) {
        if (albumEditLayout.getVisibility() != View.VISIBLE) {
            hideSubViews();

            isSubViewVisible = true;
            ViewAnimationHelper.setViewVisible(albumEditLayout, true);
        }
    }

    /**
     * Hides the panel at once with GONE, with no animation, and clears the flag that Back checks.
     */
    private void hideSubViews() {
        isSubViewVisible = false;
        albumEditLayout.setVisibility(View.GONE);
    }

    public void onUseRuleClicked(final View view) {
        startActivity(new Intent(this, AllRulesActivity.class));
        overridePendingTransition(0, 0);
    }

    public void onEmptyViewClicked(final View view) {
        // to catch click event
    }

    public void onJoinClicked(final View view) {
    	  DebugLogger.e("test", "profile image upload onJoinClicked"); 
        startJoin();
    }

    /**
     * Reached only from the upload-success callback, it reads the fields again and sends the join
     * request while the progress dialog from startJoin is still up.
     */
    private void requestJoin() {
      DebugLogger.i(TAG, "profile image upload requestJoin");  
        final String idText = idEditText.getText().toString();
        final String pwText = pwEditText.getText().toString();
        final String nationText = nationTextView.getText().toString();
        String nationUTF8 = nationText;
        try {
			// Form-encodes the nation so it can go into a request, e.g. "South Korea" becomes
			// "South+Korea"; if the encoding throws, nationUTF8 keeps the raw text.
			nationUTF8 = URLEncoder.encode(new String(nationText.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        final LogInHelper loginHelper = LogInHelper.getSingleInstance();
        // The listener is installed before join is called, so that request's outcome reports back
        // to this screen.
        loginHelper.setLoginListener(new LogInHelper.ILoginListener() {

                @Override
                public void loginSuccess() {
                    ProgressDialogHelper.dismiss();
                    joinRequest = null;
                    // RESULT_OK tells the caller that the new account is now logged in.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void loginFail(final String errorMessage) {
                    ProgressDialogHelper.dismiss();
                    Toast.makeText(JoinActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    // Clearing the request lets Back work again and lets the user edit the fields
                    // and join again.
                    joinRequest = null;
                }
            });

        joinRequest = loginHelper.join(idText, pwText, nationUTF8);

        // A null result means no request was started, so the dialog shown in startJoin is closed
        // here or it would stay up.
        if (joinRequest == null) {
          ProgressDialogHelper.dismiss();

        }
    }

    /*
     * 1.login info check
     * 2.profile image upload
     * 3.request join
     */
    private void startJoin() {
      DebugLogger.e("test", "profile image upload startJoin"); 
        // When offline the helper shows its own dialog and nothing else happens.
        if (isNetWorkConnectedAndShowDialog()) {
            final String idText = idEditText.getText().toString();
            final String pwText = pwEditText.getText().toString();
            final String nationText = nationTextView.getText().toString();

            final boolean checkResult = checkValidateInfo(idText, pwText, nationText);
            if (checkResult) {
                // This dialog stays up through the upload and the join, and is closed only by an
                // upload failure or a join outcome.
                ProgressDialogHelper.show(this, false);

                // The file name comes from the untrimmed id, e.g. "alice1" gives "alice1.jpg".
                final String profileFileName = idText + ".jpg";
                DebugLogger.i(TAG, "profile image upload saveImage profileFileName : " + profileFileName);
                String uploadServerUrl = "http://www.upload-server.example/serendipupface.php";
                // A new Handler made here on the UI thread receives the callbacks, so they can
                // show toasts and touch views.
                ImageHelper.getSingleInstance().saveBitmapAndUploadImage(uploadServerUrl, 
                		Bitmap.CompressFormat.JPEG, selectedBitmap, profileFileName,
                		new IImageUploadListener() {

                            @Override
                            public void onImageUploaded(final ServerRequest request) {
                                DebugLogger.i(TAG, "startJoin onImageUploaded");
                                requestJoin();
                            }

                            @Override
                            public void onImageUploadFailed(final ServerRequest request) {
                              DebugLogger.i(TAG, "startJoin onImageUploadFailed");
                                // After an upload failure no join is attempted and joinRequest
                                // stays null, so the user may press join again.
                                ProgressDialogHelper.dismiss();
                                Toast.makeText(JoinActivity.this,
                                    getString(R.string.msg_fail_join), Toast.LENGTH_SHORT).show();
                            }

                        }, new Handler());
            }
        }
    }

    /**
     * Checks the rules in a fixed order: id present, id length, password present, password length,
     * nation present, picture chosen, rules accepted. It shows a toast for the first rule that
     * fails and returns true only when all pass. For example, id "ab" with an empty password
     * reports only the id length.
     */
    private boolean checkValidateInfo(final String idText, final String pwText, final String nationText) {

        // Whitespace-only input such as "   " trims to length 0 and counts as empty.
        if (TextUtils.isEmpty(idText) || idText.trim().length() <= 0) {
            Toast.makeText(this, getString(R.string.msg_input_id), Toast.LENGTH_SHORT).show();
        } else {
            final int idLength = idText.trim().length();
            if (idLength < MIN_ID_LENGTH || idLength > MAX_ID_LENGTH) {
                Toast.makeText(this, getString(R.string.msg_input_id_length_error), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pwText)
                || pwText.trim().length() <= 0) {
                Toast.makeText(this, getString(R.string.msg_input_pw), Toast.LENGTH_SHORT).show();
            } else {
                final int pwLength = pwText.trim().length();
                if (pwLength < MIN_PW_LENGTH || pwLength > MAX_PW_LENGTH) {
                    Toast.makeText(this, getString(R.string.msg_input_pw_length_error), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(nationText)
                    || nationText.trim().length() <= 0) {
                    Toast.makeText(this, getString(R.string.msg_input_nation), Toast.LENGTH_SHORT).show();
                } else if (selectedBitmap == null) {
                    Toast.makeText(this, getString(R.string.msg_regist_profile), Toast.LENGTH_SHORT).show();
                } else if (!useRulesCheckBox.isChecked()) {
                    Toast.makeText(this, getString(R.string.msg_info_check_userules_confirm), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    public void onTakePictureClicked(final View v) {
        startCamera();
    }

    public void onSelectFromAlbumClicked(final View v) {
        startSelectImage();
    }

    public void onCancelClicked(final View v) {
        hideSubViews();
    }

    public void onUseRuleCheckClicked(final View v) {
        // Flips the box, so tapping a view other than the checkbox itself toggles agreement.
        if (!useRulesCheckBox.isChecked()) {
            useRulesCheckBox.setChecked(true);
        } else {
            useRulesCheckBox.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo panel; while a join is pending it is swallowed; otherwise it
        // does the default.
        if (isSubViewVisible) {
            hideSubViews();
        } else if (joinRequest == null) {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the delivered picture for validation and upload, previews it, and closes the photo
     * panel.
     */
    @Override
    public void processImageData(final Bitmap bitmap) {
        selectedBitmap = bitmap;
        setPictureImageView(selectedBitmap);
        hideSubViews();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_NATION:
                // A cancelled selection leaves the nation shown before unchanged.
                if (resultCode == RESULT_OK) {
                    final String nationName = data.getStringExtra(NationSelectActivity.EXTRA_SELECTED_NATION);
                    nationTextView.setText(nationName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void loginWithLocalInfo() {
        // do nothing
    }
}
