/*
 * Completes registration for a login name passed in the intent, which may be a phone number or an
 * email address. The screen opens as if a code has just been sent: the user types a 4-digit code
 * into a grid view and a password, then submits. The confirm button is enabled only while the code
 * has at least four characters and the password at least six. A 120-second countdown, started on
 * the first onResume, locks the resend label inside the code view; a resend request restarts it,
 * or on failure unlocks the label at once. On successful registration the role state and token are
 * reset, and the screen hands over to role creation with an interest id, then finishes.
 */
package com.zenvolio.app.module.base.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.PrefsUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 注册
 */

public class BusinessRegisterActivity extends TitleBarActivity implements View.OnFocusChangeListener {

    private Button                  okBtn;
    private EditText                passwordEdt;
    private ImageView               clearPwdImg;
    private GridPasswordView        codeInputView;
    private TextView                resendView;
    /**
     * Login name from the "user_name" intent extra; it is sent as loginName with both requests.
     */
    private String                  userName;
    /**
     * Set from the register response and passed to role creation; it also suffixes the invite
     * preference keys.
     */
    private long                    uid;
    /**
     * Starts at 120 in onCreate, so the first onResume runs a full countdown without a new
     * request.
     */
    private int                     countdown;

    /**
     * Single-thread ticker for the countdown; rebuilt in onResume and before each restart, and
     * shut down in onPause and when the count reaches zero.
     */
    private ScheduledExecutorService scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        setTitle2("注册");
        userName = getIntent().getStringExtra("user_name");
        countdown = 120;
        initViews();
    }

    private void initViews() {
        // 绑定控件
        okBtn = (Button) findViewById(R.id.okBtn);
        passwordEdt = (EditText) findViewById(R.id.passwordEdt);
        clearPwdImg = (ImageView) findViewById(R.id.passwordClearImg);

        // 设置点击事件
        okBtn.setOnClickListener(this);
        clearPwdImg.setOnClickListener(this);
        findViewById(R.id.switch_over).setOnClickListener(this);
        // 初始化
        TextView infoTv = (TextView) findViewById(R.id.infoTv);
        // A name containing "@" is treated as an email address; any other name gets the +86 phone
        // wording.
        if (userName != null && userName.contains("@")) {
            infoTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_text_size_small));
            infoTv.setText("邮件已发至 " + userName + "，如果长时间没有收到邮件，请检查是否被当做垃圾邮件过滤。");
            infoTv.setText("验证码已发送到邮箱：" + userName + "，如果长时间没有收到邮件，请检查是否被当做垃圾邮件过滤。");
        } else {
            infoTv.setText("验证码已经发送到手机：+86 " + userName);
        }

        codeInputView = (GridPasswordView) findViewById(R.id.gpv_passwordType);
        // Shows the entered code digits instead of masking them.
        codeInputView.togglePasswordVisibility();
        // The resend label belongs to the grid view; its look and click handling are set here.
        resendView = codeInputView.getOtherView();
        resendView.setBackgroundResource(R.drawable.btn_send_verify_code_textview_selector);
        resendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_micro));
        resendView.setTextColor(getResources().getColorStateList(R.color.send_verify_text_selector));
        resendView.setClickable(true);
        resendView.setOnClickListener(this);
        // Clearing the transformation method makes the label display its text exactly as set.
        resendView.setTransformationMethod(null);
        // Focus on the code view or on the password field scrolls the form to its bottom through
        // onFocusChange.
        codeInputView.setOnFocusChangeListener(this);
        codeInputView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onInputFinish(String psw) {

            }

            @Override
            public void onTextChanged(String psw) {
                // Enables only with at least 4 code characters and a non-empty password of at
                // least 6; e.g. code "1234" with password "abc12" stays disabled, while "abc123"
                // enables it.
                if (psw.length() < 4) {
                    okBtn.setEnabled(false);
                } else {
                    String password = passwordEdt.getText().toString();
                    if (!password.equals("")) {
                        if (password.length() < 6) {
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setEnabled(true);
                        }
                    } else {
                        okBtn.setEnabled(false);
                    }
                }
            }
        });
        passwordEdt.setOnFocusChangeListener(this);
        passwordEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordEdt.getText().toString();
                if (password.equals("")) {
                    clearPwdImg.setVisibility(View.GONE);
                    okBtn.setEnabled(false);
                } else {
                    clearPwdImg.setVisibility(View.VISIBLE);
                    // With fewer than 4 code characters, a non-empty password leaves the button's
                    // state as it was, and the code listener above decides it.
                    if (codeInputView.getPassWord().length() >= 4) {
                        if (password.length() < 6) {
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 使滚动中键盘自动消失
        findViewById(R.id.scrollContent).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the scroll view still receive the touch, so scrolling works
                // while the keyboard is hidden.
                CommonUtils.hideKeyboard(BusinessRegisterActivity.this);
                return false;
            }
        });
    }

    /**
     * Passes the chosen interest id plus the stored uid and name to role creation, and sets result
     * code 1 before this screen closes.
     */
    private void openCreateRole(long iid) {
        CreateRoleActivity.start(this, iid, uid, userName);
        setResult(1);
        finish();
    }

    private void startCountdown() {
        // Requires a live scheduler. Each tick shows the seconds left, e.g. 120秒 then 119秒; once
        // countdown is 0, the next tick shuts the executor down and shows 重新发送 with the label
        // enabled.
        scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // Checked on the scheduler thread; the label update and decrement run on the UI
                // thread.
                if (countdown > 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            resendView.setText(countdown + "秒");
                            countdown--;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            scheduler.shutdown();
                            resendView.setText("重新发送");
                            resendView.setEnabled(true);
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void sendVerifyCode() {
        // Resetting to 120 before the request makes a restarted countdown begin from the full
        // value.
        countdown = 120;
        // Disabled during the request, so further taps send nothing until the result arrives.
        resendView.setEnabled(false);
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.REGISTER_SEND_VERIFY_CODE_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("loginName", userName);
        sendRequest(new ApiRequest(apiParam, new MyResponseListener(this) {

            @Override
            public void onResponse(Object response) {
                onSendCodeResponse((ApiResponse) response);
            }

            public void onSendCodeResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (userName != null && userName.contains("@")) {
                        CommonUtils.showToast(BusinessRegisterActivity.this, "验证码已发送到邮箱：" + userName + "，如果长时间没有收到邮件，请检查是否被当做垃圾邮件过滤。");
                    } else {
                        CommonUtils.showToast(BusinessRegisterActivity.this, "验证码已经发送到手机：+86 " + userName);
                    }
                    // Replaces the ticker started in onResume or by an earlier request, so only
                    // one of them decrements the counter.
                    if (scheduler != null) {
                        scheduler.shutdown();
                    }
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                    startCountdown();
                } else {
                    // On rejection or error, zero makes a running ticker restore 重新发送 on its next
                    // tick and stop, and the label is enabled at once.
                    countdown = 0;
                    resendView.setEnabled(true);
                }
            }
        }, new MyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                countdown = 0;
                resendView.setEnabled(true);
            }
        }));
    }

    private void registerAccount() {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.REGISTER_CREATE_USER_URL);
        apiParam.setResponseClazz(RegisterV2CreateUserResponse.class);
        apiParam.putParam("deviceInfo", CommonUtils.getDeviceInfo(1));
        // The code is read from the grid view at submit time; the button rule has already required
        // at least four characters.
        apiParam.putParam("verifyCode", codeInputView.getPassWord());
        apiParam.putParam("loginName", userName);
        apiParam.putParam("password", passwordEdt.getText().toString());
        apiParam.putParam("registImei", new DeviceIdHelper(this).getDeviceId().toString());
        sendRequest(new ApiRequest(apiParam, new MyResponseListener(this) {

            @Override
            public void onResponse(Object response) {
                onRegisterResponse((RegisterV2CreateUserResponse) response);
            }

            public void onRegisterResponse(RegisterV2CreateUserResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // uid is stored before openCreateRole runs, because that method reads it.
                    uid = response.getUid();
                    // Resets the current role id, role list and current role, records the returned
                    // login name under account_bind_phone, and stores the new access token.
                    AppApplication.setCurrentRoleId(0L);
                    PrefsUtil.putString3("account_bind_phone", response.getLoginName());
                    AppApplication.setRoleList((List) null);
                    AppApplication.setCurrentRole(null);
                    AppApplication.setAccessToken(response.getToken());

                    // Chooses the interest in this order: a default interest saved on the device,
                    // then the invite interest from the response when iid is non-zero, otherwise
                    // 0.
                    if (CommonUtils.hasDefaultInterest(BusinessRegisterActivity.this)) {
                        openCreateRole(CommonUtils.getDefaultInterestId((Context) BusinessRegisterActivity.this));
                    } else if (response.getIid() != 0) {
                        // The invite id and name are saved under keys suffixed with the uid, so
                        // each account keeps its own invite.
                        PrefsUtil.putLong2("invite_interest_id" + uid, response.getIid());
                        PrefsUtil.putString3("invite_interest_name" + uid, response.getInterestName());
                        openCreateRole(response.getIid());
                    } else {
                        openCreateRole(0);
                    }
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
    public void onClick(View v) {
        // Compared by reference because the label comes from the grid view rather than from this
        // layout's ids.
        if (resendView == v) {
            sendVerifyCode();
        } else {
            switch (v.getId()) {
                case R.id.switch_over: {
                    // Selected state tracks visibility: selected shows the password as plain text,
                    // unselected masks it.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        v.setSelected(true);
                        passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                }
                case R.id.passwordClearImg: {
                    // Setting empty text fires the password watcher, which hides the clear icon
                    // and disables the confirm button.
                    passwordEdt.setText("");
                    break;
                }
                case R.id.okBtn: {
                    CommonUtils.hideKeyboard(BusinessRegisterActivity.this);
                    registerAccount();
                    break;
                }
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus scrolls; losing focus does nothing.
        if (hasFocus) {
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // 延迟执行滚动任务
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getHeight());
            }
        }, 180);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while hidden; countdown keeps the seconds left for onResume.
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh executor is needed because the one shut down in onPause cannot take new tasks.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Continues the countdown; with none left it re-enables the control at once. The value is
        // 120 on first resume.
        if (countdown > 1) {
            resendView.setEnabled(false);
        }
        // Runs even at 0 or 1 seconds left: at 0 the first tick restores the label, and at 1 it
        // shows 1秒 and finishes on the next tick.
        startCountdown();
    }
}
