/*
 * Runs the manual login form, which sends the id and password through the shared LogInHelper. The
 * login button and the keyboard's Done action both lead to startLogin. startLogin checks the
 * network and that neither field is blank. It installs a listener and starts the request, showing
 * a progress dialog while the request is pending. Success sets RESULT_OK and finishes back to the
 * caller, such as LoadingActivity; failure shows the server's message and allows another try.
 */
package com.garsaza.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    private EditText idEditText;
    private EditText pwEditText;

    /**
     * Non-null while a login is pending; both callbacks reset it, and Back is ignored until then.
     */
    private ServerRequest loginRequest;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_login);

        initUi();
    }

    private void initUi() {
        idEditText = (EditText) findViewById(R.id.edittext_id);
        pwEditText = (EditText) findViewById(R.id.edittext_pw);

        pwEditText.setOnEditorActionListener(editorActionListener);
    }

    /**
     * The keyboard's Done key on the password field acts like the login button; returning false
     * leaves the event to the default editor handling as well.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startLogin();
                }

                return false;
            }
        };

    @Override
    public void onBackPressed() {
        // Back does nothing while a login request is pending.
        if (loginRequest == null) {
            super.onBackPressed();
        }
    }

    public void onLoginClicked(final View view) {
        startLogin();
    }

    private void startLogin() {
        if (isNetWorkConnectedAndShowDialog()) {
            DebugLogger.i(TAG, "startLogin");
            final String idText = idEditText.getText().toString();
            final String pwText = pwEditText.getText().toString();
            
            // Whitespace-only input counts as empty; unlike sign-up, no length limits are checked
            // here.
            if (TextUtils.isEmpty(idText) || idText.trim().length() <= 0) {
                Toast.makeText(this, getString(R.string.msg_input_id), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pwText)
                || pwText.trim().length() <= 0) {
                Toast.makeText(this, getString(R.string.msg_input_pw), Toast.LENGTH_SHORT).show();
            } else {
                final LogInHelper loginHelper = LogInHelper.getSingleInstance();
                // The listener goes in before login is called, so that request's outcome reaches
                // this screen.
                loginHelper.setLoginListener(new LogInHelper.ILoginListener() {

                        @Override
                        public void loginSuccess() {
                            ProgressDialogHelper.dismiss();
                            loginRequest = null;
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void loginFail(final String errorMessage) {
                            ProgressDialogHelper.dismiss();
                            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            loginRequest = null;
                        }
                    });

                loginRequest = loginHelper.login(idText, pwText);

                // A null request means nothing was sent, so no dialog is shown and Back stays
                // enabled.
                if (loginRequest != null) {
                	ProgressDialogHelper.show(this);
                }
            }
        }
    }

    @Override
    public void loginWithLocalInfo() {
        // do nothing
    }
}
