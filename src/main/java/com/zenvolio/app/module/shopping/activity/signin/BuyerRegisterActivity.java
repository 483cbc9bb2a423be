/*
 * Runs the buyer sign-up screen, where an account is registered with an 11-digit phone number, an
 * SMS verification code and a password. Clicking the verify button calls sendVerifyCode, and its
 * success starts a once-a-second countdown on countdownExecutor that keeps the button locked until
 * it reaches zero. onPause and onResume stop and restart that executor while countdownSeconds
 * holds the remaining time. submitRegister sends the encrypted password and, on success, stores
 * the new session and opens role creation via goToCreateRole. The same screen also wires the
 * Weibo, WeChat, QQ and agreement buttons and routes results from the login screen and third-party
 * logins through onActivityResult.
 */
package com.zenvolio.app.module.shopping.activity.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.login.QqLoginHelper;
import com.zenvolio.app.login.weibo.WeiboLogin;
import com.zenvolio.app.login.wechat.WeChatLogin;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserParam;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserResponse;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2SendCodeParam;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2SendCodeResponse;
import com.zenvolio.app.util.ExcludedCharFilter;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app.view.common.LoginButton;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.activity.setting.HtmlActivity;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.PrefsUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BuyerRegisterActivity extends TitleBarActivity implements View.OnFocusChangeListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private TextView verifyButton;
    private Button registerButton;
    private LoginButton weiboButton;
    private WeiboLogin weiboLoginHelper;
    private WeChatLogin weixinLoginHelper;
    private QqLoginHelper qqLoginHelper;
    /**
     * Taken from the "from" extra, default 0. It picks the title-bar action in onRightIconClick (0
     * opens the login screen, 1 or 3 return to the caller), and 3 also sets visibleFlag and clears
     * earlier activities before role creation.
     */
    private int sourceType;

    /**
     * Set from the create-user response and used both for CreateRoleActivity and as the suffix of
     * the invite preference keys.
     */
    private long uid;
    /**
     * Rebuilt on every onResume and after each successful code request, and shut down in onPause
     * or when the countdown ends.
     */
    private ScheduledExecutorService countdownExecutor;
    // -1 while no countdown runs; 0 is its last second, until the button is enabled again
    private int countdownSeconds = -1;
    /**
     * Prefilled phone number, from the launch intent or from the login screen's result.
     */
    private String userName;
    private LoginFlow activityResultHandler;

    /**
     * Needs initViews to have run first, because it writes to usernameInput and registerButton.
     */
    private void readIntentExtras() {
        sourceType = getIntent().getIntExtra("from", 0);
        if (sourceType == 3) {
            visibleFlag = true;
        }
        userName = getIntent().getStringExtra("user_name");
        // Values containing "@" are not put into the phone field, which only accepts 11 digits
        // anyway.
        if (!TextUtils.isEmpty(userName) && !userName.contains("@")) {
            usernameInput.setText(userName);
            // Places the cursor after the last character of the prefilled number.
            usernameInput.setSelection(userName != null ? userName.length() : 0);
            // The code and password fields are still empty at this point, so the button stays
            // disabled until the watchers see valid input.
            registerButton.setEnabled(false);
        }
    }

    /**
     * iid is the interest passed to role creation, where 0 means none. The result is RESULT_OK,
     * and the caller sees it once this screen finishes.
     */
    private void goToCreateRole(long iid) {
        if (sourceType == 3) {
            finishPreviousActivities();
        }
        CreateRoleActivity.start(this, iid, uid, usernameInput.getText().toString());
        setResult(RESULT_OK);
        finish();
    }

    private void initViews() {

        setTitle2(getString(R.string.buyer_register));
        setRightTextOnly(getString(R.string.buyer_login));

        weiboButton = (LoginButton) findViewById(R.id.weibo_btn);

        usernameInput = (EditText) findViewById(R.id.usernameEdt);
        passwordInput = (EditText) findViewById(R.id.passwordEdt);
        verifyCodeInput = (EditText) findViewById(R.id.verifyEdt);
        registerButton = (Button) findViewById(R.id.registerBtn);
        // Starts disabled; only the text watchers below enable it.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(this);
        verifyButton = (TextView) findViewById(R.id.verify_btn);
        verifyButton.setOnClickListener(this);
        usernameInput.setOnClickListener(this);
        usernameInput.setOnFocusChangeListener(this);
        passwordInput.setOnClickListener(this);
        passwordInput.setOnFocusChangeListener(this);
        verifyCodeInput.setOnClickListener(this);
        verifyCodeInput.setOnFocusChangeListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);

        // Spaces can't be typed into the password.
        ExcludedCharFilter.setExcludedChars(passwordInput, " ");
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher re-reads all three fields, so an edit in any one of them re-checks
                // the whole form.
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String verifyCode = verifyCodeInput.getText().toString();
                // Enabled only for exactly 11 digits, a password of at least 6 characters and a
                // 4-character code. For example "13800000000", "abc123" and "1234" enable it, but
                // a 10-digit number or the code "123" keeps it disabled.
                if (username.length() != 11 || !username.matches("[0-9]+")
                        || password.length() < 6 || verifyCode.length() != 4) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String verifyCode = verifyCodeInput.getText().toString();
                if (username.length() != 11 || !username.matches("[0-9]+")
                        || password.length() < 6 || verifyCode.length() != 4) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                String verifyCode = verifyCodeInput.getText().toString();
                if (username.length() != 11 || !username.matches("[0-9]+")
                        || password.length() < 6 || verifyCode.length() != 4) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.agreement).setOnClickListener(this);
    }

    private void sendVerifyCode() {
        // Disabled before the request so it can't be sent twice; both failure paths below enable
        // it again.
        verifyButton.setEnabled(false);
        String username = usernameInput.getText().toString();
        RegisterV2SendCodeParam param = new RegisterV2SendCodeParam(AppApplication.getAccessToken());
        param.setApiLoginName(username);
        // The create-user request in submitRegister sends the same source value, 1.
        param.setApiSource(1);
        addRequest(new ApiRequest(param, new MyResponseListener<RegisterV2SendCodeResponse>(this) {
            @Override
            public void onResponse(RegisterV2SendCodeResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // A fresh executor is needed because any earlier one was shut down when its
                    // countdown ended or in onPause.
                    countdownSeconds = 60;
                    countdownExecutor = Executors.newSingleThreadScheduledExecutor();
                    startCountdown();
                    CommonUtils.showToast(BuyerRegisterActivity.this, "验证码获取成功");
                } else {
                    verifyButton.setEnabled(true);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                verifyButton.setEnabled(true);
            }
        }));
    }

    /**
     * Uses countdownExecutor and countdownSeconds as they are, so a caller must create the
     * executor and set the counter first (sendVerifyCode or onResume).
     */
    private void startCountdown() {
        verifyButton.setTextColor(getResources().getColor(R.color.menu_text));
        // Ticks every 1000 ms and runs the first tick at once.
        countdownExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The test runs on the executor thread, but the display and the decrement happen
                // on the UI thread. Starting from 60, the label shows 60 down to 1, then the tick
                // that reads 0 resets everything.
                if (countdownSeconds > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyButton.setText(String.format("重发（%d'')", countdownSeconds));
                            countdownSeconds--;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops further ticks. Setting -1 tells onResume that no countdown
                            // needs restarting.
                            countdownExecutor.shutdown();
                            countdownSeconds = -1;
                            verifyButton.setTextColor(getResources().getColor(R.color.new_black));
                            verifyButton.setText("重新发送");
                            verifyButton.setEnabled(true);
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void setupThirdPartyLogin() {
        // An empty weixin_secret resource hides the WeChat entry, and the QQ and Weibo layouts are
        // then centred in both directions.
        if (TextUtils.isEmpty(getString(R.string.weixin_secret))) {
            findViewById(R.id.wx_layout).setVisibility(View.GONE);
            LinearLayout qq_linearlayout = (LinearLayout) findViewById(R.id.qq_layout);
            qq_linearlayout.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
            LinearLayout weibo_layout = (LinearLayout) findViewById(R.id.weibo_layout);
            weibo_layout.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        }
    }

    private void initWeiboLogin() {
        LoginButton login_weibo_btn = (LoginButton) findViewById(R.id.weibo_btn);
        weiboLoginHelper = new WeiboLogin(this, login_weibo_btn);
    }

    private void bindWxLoginButton() {
        TextView wx = (TextView) findViewById(R.id.wxLogin);
        wx.setOnClickListener(this);
    }

    private void bindQqLoginButton() {
        TextView qq = (TextView) findViewById(R.id.qqLogin);
        qq.setOnClickListener(this);
    }

    /**
     * Called whenever an input is clicked or gains focus. It scrolls 180 ms later, on the UI
     * thread.
     */
    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // smoothScrollTo clamps the target, so scrolling to the view's own height moves as
                // far toward the end as the content allows.
                scrollView.smoothScrollTo(0, scrollView.getHeight());
            }
        }, 180);
    }

    private void submitRegister() {
        final String username = usernameInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        String password = passwordInput.getText().toString();

        RegisterV2CreateUserParam param = new RegisterV2CreateUserParam(AppApplication.getAccessToken());

        param.setApiDeviceInfo(CommonUtils.getDeviceInfo(1));
        param.setApiLoginName(username);
        param.setApiVerifyCode(verifyCode);
        param.setApiSource(1);

        // The encrypted form combines the phone number, the literal "&FINGER&" and the password.
        // If encryption throws, this stays null, and null is both sent as the password and saved
        // in the account history.
        String secretPwd = null;
        try {
            secretPwd = CipherUtils.encrypt(username + "&FINGER&" + password, "YOUR_16_CHAR_KEY");
            param.setApiPassword(secretPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.setApiType(2);

        param.setApiPassword(secretPwd);
        // Sends the device UUID along with the device info from CommonUtils.
        param.setApiRegistImei(new DeviceIdHelper(this).getDeviceUuid().toString());
        final String finalPassword = secretPwd;
        addRequest(new ApiRequest(param, new MyResponseListener<RegisterV2CreateUserResponse>(this) {
            @Override
            public void onResponse(RegisterV2CreateUserResponse response) {
                super.onResponse(response);
                // Replaces the session state: role id 0, no interest list or role, and the new
                // token. The phone number and encrypted password are then saved to history before
                // leaving.
                if (response.isSuccess()) {
                    PrefsUtil.putInt3("discovery_show", response.getDiscoverType());
                    uid = response.getUid();
                    AppApplication.setCurrentRoleId(0L);
                    PrefsUtil.putString3("account_bind_phone", response.getLoginName());
                    AppApplication.setInterestList((List) null);
                    AppApplication.setCurrentRole(null);
                    AppApplication.setAccessToken(response.getToken());
                    HistoryAccountHandler.saveHistoryAccount(username, System.currentTimeMillis(), finalPassword, "");
                    // A default interest wins, then an invite interest from the response, then
                    // none. With no default and iid 7 for uid 42, the keys become
                    // "invite_interest_id42" and "invite_interest_name42", and role creation gets
                    // 7.
                    if (CommonUtils.hasDefaultInterest(BuyerRegisterActivity.this)) {
                        goToCreateRole(CommonUtils.getDefaultInterestId(BuyerRegisterActivity.this));
                    } else if (response.getIid() != 0) {
                        PrefsUtil.putLong2("invite_interest_id" + uid, response.getIid());
                        PrefsUtil.putString3("invite_interest_name" + uid, response.getInterestName());
                        goToCreateRole(response.getIid());
                    } else {
                        goToCreateRole(0);
                    }
                } else if ("login_name_not_unique".equals(response.getSubCode())) {
                    CommonUtils.showToast(BuyerRegisterActivity.this, getString(R.string.account_exist));
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        switch (sourceType) {
            // Opens the login screen with request code 2 and passes the typed number and password
            // along only when the number is 11 characters long. onActivityResult case 2 handles
            // the reply.
            case 0:
                Intent intent = new Intent(this, BuyerLoginActivity.class);
                String username = usernameInput.getText().toString();
                if (!TextUtils.isEmpty(username) && username.length() == 11) {
                    intent.putExtra("user_name", username);
                    intent.putExtra("user_password", passwordInput.getText().toString());
                }
                intent.putExtra("from", 1);
                startActivityForResult(intent, 2);
                break;
            case 1:
            // Returns the typed credentials to the caller as RESULT_OK if the number is 11
            // characters long. Otherwise it just finishes without setting a result here.
            case 3:
                String resultUsername = usernameInput.getText().toString();
                if (!TextUtils.isEmpty(resultUsername) && resultUsername.length() == 11) {
                    Intent data = new Intent();
                    data.putExtra("user_name", resultUsername);
                    data.putExtra("user_password", passwordInput.getText().toString());
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10100:
                hideProgress();
                break;
            case 1:
                // Only result code 1 from request 1 closes this screen and passes RESULT_OK up.
                if (resultCode == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                // A name sent back by the login screen refills the phone field unless it contains
                // "@". A missing name or missing data closes this screen instead.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        userName = data.getStringExtra("user_name");
                        if (!TextUtils.isEmpty(userName)) {
                            if (!userName.contains("@")) {
                                usernameInput.setText(userName);
                                usernameInput.setSelection(userName != null ? userName.length() : 0);
                            }
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 32973:
                if (resultCode == RESULT_OK) {
                    // Request code 32973 is passed to the Weibo button, but only when the result
                    // is RESULT_OK.
                    weiboButton.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verifyEdt:
                scrollToBottom();
                break;
            case R.id.verify_btn:
                String username = usernameInput.getText().toString();
                // The same phone rule as the register button: exactly 11 digits are needed before
                // a code can be requested.
                if (username.length() != 11 || !username.matches("[0-9]+")) {
                    CommonUtils.showToast(this, getString(R.string.input_right_phone));
                } else {
                    sendVerifyCode();
                }
                break;
            case R.id.passwordEdt:
                scrollToBottom();
                break;
            case R.id.usernameEdt:
                scrollToBottom();
                break;
            case R.id.wxLogin:
                showProgress2();
                // The WeChat helper is created once and kept for release in onDestroy, while the
                // QQ helper below is replaced on each click.
                if (weixinLoginHelper == null) {
                    weixinLoginHelper = new WeChatLogin(this);
                }
                if (WeixinShare.getInstance().isWeixinInstalled()) {
                    showProgress2();
                    WeixinShare.getInstance().login();
                } else {
                    // Hides the progress shown above when WeChat isn't installed.
                    hideProgress();
                    CommonUtils.showToast(this, getString(R.string.is_no_weixin));
                }
                break;
            case R.id.qqLogin:
                qqLoginHelper = new QqLoginHelper();
                qqLoginHelper.login(this);
                break;
            case R.id.registerBtn:
                submitRegister();
                break;
            case R.id.agreement:
                Intent htmlIntent = new Intent(this, HtmlActivity.class);
                htmlIntent.putExtra("type", 3);
                htmlIntent.putExtra("title", getString(R.string.sample_app_role));
                startActivity(htmlIntent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_buyer_register);
        // The views must exist before readIntentExtras fills them in.
        initViews();
        readIntentExtras();
        initWeiboLogin();
        bindQqLoginButton();
        bindWxLoginButton();
        setupThirdPartyLogin();
    }

    @Override
    protected void onDestroy() {
        if (weixinLoginHelper != null) {
            weixinLoginHelper.release();
        }
        if (weiboLoginHelper != null) {
            weiboLoginHelper.release();
        }
        if (qqLoginHelper != null) {
            qqLoginHelper.cancelDialog();
        }
        if (activityResultHandler != null) {
            activityResultHandler.cancelTasks();
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            scrollToBottom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks while countdownSeconds keeps its value, so the countdown can pick up
        // again in onResume.
        if (countdownExecutor != null) {
            countdownExecutor.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor is always created here because a shut-down executor can't be reused.
        countdownExecutor = Executors.newSingleThreadScheduledExecutor();
        // Continues from the remaining count with the button locked. A countdown paused at 35
        // restarts showing 35.
        if (countdownSeconds >= 0) {
            verifyButton.setEnabled(false);
            startCountdown();
        }
    }
}
