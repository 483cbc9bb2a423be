/*
 * Starts registration from a phone number or an email address, checks the chosen name with the
 * server and, if it is free, passes it to BusinessRegisterActivity for the remaining steps.
 * switchRegisterType shows one input panel and hides the other while flipping registerSwitchText,
 * and onClick reads that label to decide which field supplies the login name. Text watchers on
 * both fields enable the register button only for an 11-character phone entry or an email whose
 * "@" is neither first nor last. Child activities report back through onActivityResult by request
 * code, and the QQ and Weibo login helpers are released in onDestroy.
 */
package com.zenvolio.app.module.base.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.login.QqLoginHelper;
import com.zenvolio.app.login.weibo.WeiboLogin;
import com.zenvolio.app.view.common.LoginButton;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.activity.setting.HtmlActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.dialog.TextDialog;

/**
 * 注册
 */
public class RegisterActivity extends TitleBarActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    private EditText emailEdit;
    private Button registerButton;
    /**
     * Caller-supplied mode from the "from" extra. The login link opens LoginActivity for 100,
     * finishes this screen for 101 and ignores the tap for any other value.
     */
    private int from;
    private EditText phoneEdit;
    private ImageView emailClearImage;
    private RelativeLayout emailPanel;
    private ImageView phoneClearImage;
    private RelativeLayout phonePanel;
    /**
     * The label names the mode the user can switch to, not the active one. When it reads
     * email_register, the phone panel is showing and the phone field supplies the login name.
     * onClick and initViews both rely on this.
     */
    private TextView registerSwitchText;
    /**
     * A new helper is created on each QQ tap and only the latest is kept here, so onDestroy can
     * cancel its dialog.
     */
    private QqLoginHelper qqLoginHelper;
    private LoginButton loginButton;
    /**
     * Bound to loginButton in initWeiboLogin and kept so onDestroy can release it.
     */
    private WeiboLogin loginButtonHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setContentVisible(false);
        // Falls back to 100 when the caller sends no extra, so a plain launch behaves as mode 100.
        from = getIntent().getIntExtra("from", 100);
        AppApplication.setPendingLoginName((String) null);
        initViews();
        initWeiboLogin();
    }

    private void initViews() {
        findViewById(R.id.qqLogin).setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.emailEdt);
        registerButton = (Button) findViewById(R.id.registerBtn);
        phoneEdit = (EditText) findViewById(R.id.phoneNumEdt);
        emailClearImage = (ImageView) findViewById(R.id.emailClearImg);
        emailPanel = (RelativeLayout) findViewById(R.id.emailEdtPanel);
        phoneClearImage = (ImageView) findViewById(R.id.phoneNumClearImg);
        phonePanel = (RelativeLayout) findViewById(R.id.phoneNumEdtPanel);
        registerSwitchText = (TextView) findViewById(R.id.emailRegisterTv);

        emailEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        emailEdit.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        emailClearImage.setOnClickListener(this);
        phoneClearImage.setOnClickListener(this);
        registerSwitchText.setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.loginTv).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivLogo)).setImageResource(R.drawable.login_ic_default);

        // Each edit re-runs the phone check. Both watchers write the same registerButton, so the
        // field edited last decides its state until switchRegisterType re-checks the field that is
        // now visible.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePhoneState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateEmailState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Any touch on the form hides the keyboard. Returning false leaves the event unconsumed,
        // so the view still handles it normally.
        findViewById(R.id.scrollContent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(RegisterActivity.this);
                return false;
            }
        });

        String loginName = getIntent().getStringExtra("user_name");
        if (!TextUtils.isEmpty(loginName)) {
            if (loginName.contains("@")) {
                if (!registerSwitchText.getText().toString().equals(getString(R.string.phone_register))) {
                    switchRegisterType();
                }
                emailEdit.setText(loginName);
                emailEdit.setSelection(loginName.length());
            } else {
                if (!registerSwitchText.getText().toString().equals(getString(R.string.email_register))) {
                    switchRegisterType();
                }
                phoneEdit.setText(loginName);
                phoneEdit.setSelection(loginName.length());
            }
        }
    }

    /**
     * Posts loginName to the login-name check. Success means the name can be used and opens
     * BusinessRegisterActivity with it under request code 100. Error code "5" means the account
     * exists and offers a login dialog. Any other failure gets only the base listeners' handling.
     */
    private void register(final String loginName) {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.CHECK_LOGIN_NAME_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("loginName", loginName);

        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener(
                this) {

            public void handleResponse(ApiResponse response) {
                // Runs the base listener's onResponse before this screen's branching.
                super.onResponse(response);
                if (response.isSuccess()) {
                    Intent intent = new Intent(RegisterActivity.this,
                            BusinessRegisterActivity.class);
                    intent.putExtra("user_name", loginName);
                    startActivityForResult(intent, 100);
                } else {
                    if ("5".equals(response.getErrorCode())) {
                        showAccountExistDialog(getString(R.string.account_exist),
                                loginName);
                    }
                }
            }

            @Override
            public void onResponse(Object response) {
                // The cast matches the ApiResponse class set on apiParam above.
                handleResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);
    }

    /**
     * The confirm button only closes the dialog. The login button closes it and opens
     * LoginActivity with from=3 and the name under request code 101, so a successful login there
     * also finishes this screen.
     */
    private void showAccountExistDialog(String title,
                                        final String userName) {
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle(title);
        dialog.addButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton(getString(R.string.to_login), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("from", 3);
                intent.putExtra("user_name", userName);
                startActivityForResult(intent, 101);
            }
        });
    }

    private void initWeiboLogin() {
        loginButton = (LoginButton) findViewById(R.id.upload_btn);
        loginButtonHelper = new WeiboLogin(this, loginButton);
    }

    /**
     * Code 100 is the business-registration step: its result code 1 means registration finished,
     * so this screen reports RESULT_OK to its own caller and closes. Code 101 is LoginActivity,
     * and RESULT_OK there closes this screen. Code 102 only hides the progress indicator. Other
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 102:
                hideProgress();
                break;
            case 32973:
                // The Weibo SSO result (request code 32973) is forwarded to loginButton only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    loginButton.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 100:
                if (resultCode == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty field hides the clear icon and disables the button. Otherwise only the length
     * decides: "1380013800" (10 characters) keeps the button disabled, and any 11 characters
     * enable it.
     */
    private void updatePhoneState() {
        String phoneNum = phoneEdit.getText().toString();
        if (phoneNum.equals("")) {
            phoneClearImage.setVisibility(View.GONE);
            registerButton.setEnabled(false);
        } else {
            phoneClearImage.setVisibility(View.VISIBLE);
            if (phoneNum.length() != 11) {
                registerButton.setEnabled(false);
            } else {
                registerButton.setEnabled(true);
            }
        }
    }

    private void updateEmailState() {
        String email = emailEdit.getText().toString();
        if (email.equals("")) {
            emailClearImage.setVisibility(View.GONE);
            registerButton.setEnabled(false);
        } else {
            emailClearImage.setVisibility(View.VISIBLE);
            if (!email.contains("@") || email.endsWith("@") || email.startsWith("@")) {
                registerButton.setEnabled(false);
            } else {
                registerButton.setEnabled(true);
            }
        }
    }

    /**
     * The label is read before it changes. email_register means the phone panel is active, so the
     * email panel is shown; any other text shows the phone panel. Re-running the matching update
     * method makes the button reflect the newly shown field rather than the hidden one. The label
     * is then swapped to name the mode the user can switch back to.
     */
    private void switchRegisterType() {
        if (registerSwitchText.getText().toString().equals(getString(R.string.email_register))) {
            emailPanel.setVisibility(View.VISIBLE);
            phonePanel.setVisibility(View.GONE);
            updateEmailState();
        } else {
            emailPanel.setVisibility(View.GONE);
            updatePhoneState();
            phonePanel.setVisibility(View.VISIBLE);
        }
        if (registerSwitchText.getText().toString().equals(getString(R.string.email_register))) {
            registerSwitchText.setText(getString(R.string.phone_register));
        } else {
            registerSwitchText.setText(getString(R.string.email_register));
        }
        registerSwitchText.setVisibility(View.VISIBLE);
    }

    /**
     * Posted with a 180 ms delay, so the scroll runs after the current event is handled. The
     * ScrollView's own height is used as the target y, and smoothScrollTo clamps it to the end of
     * the content.
     */
    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getHeight());
            }
        }, 180L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBtn:
                CommonUtils.hideKeyboard(this);
                // Follows the label rule: email_register means phone mode, so the phone text is
                // sent; otherwise the email text is sent.
                String loginName = registerSwitchText.getText().toString().equals(getString(R.string.email_register))
                        ? phoneEdit.getText().toString() : emailEdit.getText().toString();
                register(loginName);
                break;
            case R.id.loginTv:
                switch (from) {
                    case 100:
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("from", 3);
                        // Request code 101 lets onActivityResult close this screen after a
                        // successful login.
                        startActivityForResult(intent, 101);
                        break;
                    case 101:
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // Opens the user agreement in HtmlActivity with type 3 and a title built from the app
            // name.
            case R.id.agreement: {
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", getString(R.string.app_name) + "用户协议");
                startActivity(intent);
                break;
            }

            // Tapping a field that already has focus fires no focus change, so the tap itself also
            // scrolls the form down.
            case R.id.phoneNumEdt:
            case R.id.emailEdt:
                scrollToBottom();
                break;
            case R.id.phoneNumClearImg:
                // Clearing the text fires the watcher, which hides the icon and disables the
                // button.
                phoneEdit.setText("");
                break;
            case R.id.emailClearImg:
                emailEdit.setText("");
                break;
            case R.id.emailRegisterTv:
                switchRegisterType();
                break;
            case R.id.qqLogin:
                qqLoginHelper = new QqLoginHelper();
                qqLoginHelper.login(this);
                break;
            default:
                // Any id not handled here goes to TitleBarActivity's click handling.
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before any QQ tap, or before initWeiboLogin
        // has run.
        if (qqLoginHelper != null) {
            qqLoginHelper.cancelDialog();
        }

        if (loginButtonHelper != null) {
            loginButtonHelper.release();
        }

        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus in either field scrolls the form so the lower part stays in view.
        if (hasFocus)
            scrollToBottom();
    }

}
