/*
 * Second step of password recovery: the user enters the verification code in a grid view plus a
 * new password and submits both to the reset endpoint. The send-code button is an extra view owned
 * by the grid; each send disables it, and after the server answers, a 120-second countdown runs on
 * a single-thread scheduler that posts each tick to the UI thread. The scheduler is shut down in
 * onPause and rebuilt in onResume, which continues from the remaining seconds. In auto mode the
 * stored login name replaces the passed one and the code is sent at once from onCreate. A
 * successful reset returns result code 100 with the starting intent, which tells ForgetPwdActivity
 * to close too.
 */
package com.zenvolio.core.account.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ForgetV2SendCodeResponse;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ForgetPwdActivity2 extends TitleBarActivity implements View.OnFocusChangeListener {

    /**
     * sendCodeBtn is not found by a layout id but taken from the grid view, so onClick matches it
     * by reference.
     */
    private TextView infoTv, sendCodeBtn;
    private EditText passwordEdt;
    private ImageView passwordClearImg;
    private String userName;
    private GridPasswordView passwordView;
    private Button okBtn;
    /**
     * Read from the intent; cleared by the first onResume or by the first send response, whichever
     * comes first.
     */
    private boolean autoSendCode;// note:是否自动触发验证码发送

    private void initViews() {
        infoTv = (TextView) findViewById(ResourceIds.IdRes.infoTv);
        okBtn = (Button) findViewById(ResourceIds.IdRes.okBtn);
        passwordEdt = (EditText) findViewById(ResourceIds.IdRes.passwordEdt);
        passwordClearImg = (ImageView) findViewById(ResourceIds.IdRes.passwordClearImg);

        okBtn.setOnClickListener(this);
        passwordClearImg.setOnClickListener(this);

        if (autoSendCode) {
            // In auto mode a non-empty stored login name overrides the "user_name" extra, and the
            // status line shows sending until the response replaces it.
            String username = PrefsUtil.getString3("login_username", null);
            if (!TextUtils.isEmpty(username)) {
                userName = username;
            }
            infoTv.setText("正在发送验证码...");
        } else if (userName != null && userName.contains("@")) {
            infoTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_small));
            infoTv.setText("邮件已发至 " + userName + "，如果长时间没有收到邮件，请检查是否被当做垃圾邮件过滤。");
        } else
            infoTv.setText("+86    " + DateUtil.formatPhone(userName));


        passwordView = (GridPasswordView) findViewById(ResourceIds.IdRes.gpv_passwordType);
        passwordView.togglePasswordVisibility();
        sendCodeBtn = passwordView.getOtherView();
        sendCodeBtn.setBackgroundResource(ResourceIds.DrawableRes2.btn_send_verify_code_textview_selector);
        sendCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.zenvolio.core.ResourceIds.Dimens.text_size_micro));
        sendCodeBtn.setTextColor(getResources().getColorStateList(com.zenvolio.core.ResourceIds.ColorRes2.send_verify_text_selector));
        sendCodeBtn.setClickable(true);
        sendCodeBtn.setOnClickListener(this);
        // Clears any transformation the grid applies, so the countdown and resend text show as
        // written.
        sendCodeBtn.setTransformationMethod(null);

        passwordView.setEditOnFocusChangeListener(this);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // OK needs a code of at least 4 characters and a password of at least 6: code
                // "1234" with "abc123" enables; code "123" disables whatever the password.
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

            @Override
            public void onInputFinish(String psw) {

            }
        });

        passwordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordEdt.getText().toString();

                if (password.equals("")) {
                    passwordClearImg.setVisibility(View.GONE);
                    okBtn.setEnabled(false);
                } else {
                    passwordClearImg.setVisibility(View.VISIBLE);
                    // This path checks only that the code is non-empty, not its length; with an
                    // empty code the button keeps its current state.
                    if (!passwordView.getPassWord().equals("")) {
                        if (password.length() < 6) {
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdt.setOnFocusChangeListener(this);


        // Touching the scroll content hides the keyboard; false lets scrolling continue.
        findViewById(ResourceIds.IdRes.scrollContent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftInput(ForgetPwdActivity2.this);
                return false;
            }
        });
    }

    private void resetPassword(final String code, String pwd) {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(Url.FORGET_PWD_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        // The name is sent as "mobile" whether it is a number or an address.
        apiParam.putParam("mobile", userName);
        //note:将密码拼接上userName加密
        try {
            // The password is joined to the name with a fixed separator before encryption; if
            // encryption throws, the method returns and no request is sent.
            pwd = CipherUtils.encrypt(userName + "&FINGER&" + pwd, "YOUR_CIPHER_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        apiParam.putParam("password", pwd);
        apiParam.putParam("verifyCode", code);
        apiParam.putParam("source", "");
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(ForgetPwdActivity2.this, "设置成功");

                    // Result code 100 with the intent that started this screen is what
                    // ForgetPwdActivity waits for before closing itself.
                    ForgetPwdActivity2.this.setResult(100, ForgetPwdActivity2.this.getIntent());
                    ForgetPwdActivity2.this.finish();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(apiRequest);
    }

    @Override
    public void onClick(View v) {
        // Checked first because the grid's button is compared by reference, not by id.
        if (sendCodeBtn == v) {
            sendVerifyCode();
        } else {
            int i = v.getId();
            if (i == ResourceIds.IdRes.okBtn) {
                CommonUtils.hideSoftInput(this);
                String pwd = passwordEdt.getText().toString();
                // The code comes from the grid view and the new password from the edit text.
                resetPassword(passwordView.getPassWord(), pwd);
            } else if (i == ResourceIds.IdRes.passwordClearImg) {
                passwordEdt.setText("");
            } else {
                super.onClick(v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_forget_password2);
        setTitle2("设置新密码");
        userName = getIntent().getStringExtra("user_name");
        autoSendCode = getIntent().getBooleanExtra("extra_send_verify_code_auto", false);
        // Set before initViews and before onResume, which starts a countdown only while this is
        // above zero or the button is disabled.
        countdownSeconds = 120;
        initViews();
        if (autoSendCode) {
            sendVerifyCode();
        }
    }

    private int countdownSeconds;
    private ScheduledExecutorService scheduler;

    /**
     * Needs a scheduler that has not been shut down, since scheduling on a shut-down executor
     * throws RejectedExecutionException. Ticks start at once and repeat every 1000 ms; the check
     * runs on the scheduler thread while the decrement runs on the UI thread. From 120 the button
     * shows "120秒", then "119秒" and so on; once the value reaches 0, a tick shuts the scheduler
     * down, shows the resend text and enables the button.
     */
    private void startCountdown() {
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeBtn.setText(countdownSeconds + "秒");
                            countdownSeconds--;
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scheduler.shutdown();
                            sendCodeBtn.setText("重新发送");
                            sendCodeBtn.setEnabled(true);
                        }
                    });

                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void sendVerifyCode() {
        // Resets the counter and disables the button before the request, so the button cannot be
        // pressed again while the request is in flight.
        countdownSeconds = 120;
        sendCodeBtn.setEnabled(false);
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(Url.GET_PHONE_VERIFYCODE_V2_URL);
        apiParam.setResponseClazz(ForgetV2SendCodeResponse.class);
        apiParam.putParam("loginName", userName);
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<ForgetV2SendCodeResponse>(this) {
            @Override
            public void onResponse(ForgetV2SendCodeResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (userName != null && userName.contains("@")) {
                        infoTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ForgetPwdActivity2.this.getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_small));
                        infoTv.setText("邮件已发至 " + userName + "，如果长时间没有收到邮件，请检查是否被当做垃圾邮件过滤。");
                    } else {
                        infoTv.setText("+86    " + DateUtil.formatPhone(userName));
                    }
                    if (!autoSendCode) {
                        if (userName != null && userName.contains("@")) {
                            infoTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ForgetPwdActivity2.this.getResources().getDimensionPixelSize(ResourceIds.Dimens.new_text_size_small));
                            infoTv.setText("邮件已发至 " + userName + "，如果长时间没有收到邮件，请检查是否被当做垃圾邮件过滤。");
                        } else {
                            infoTv.setText("+86    " + DateUtil.formatPhone(userName));
                        }
                    }
                } else {
                    // A failed response still runs the countdown below, so the user waits before
                    // retrying.
                    infoTv.setText("发送验证码失败");
                }
                // Cleared here too, so a later onResume treats the screen as normal; a fresh
                // scheduler is made because the previous one may already be shut down.
                autoSendCode = false;
                scheduler = Executors.newSingleThreadScheduledExecutor();
                startCountdown();
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error follows the same path as a failed response: failure text, then
                // the countdown.
                infoTv.setText("发送验证码失败");
                autoSendCode = false;
                scheduler = Executors.newSingleThreadScheduledExecutor();
                startCountdown();
            }
        });
        sendRequest(apiRequest);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the code grid or the password field scrolls the form to the bottom.
        if (hasFocus) {
            scrollToBottom();
        }
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(ResourceIds.IdRes.scrollView);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passes the view's own height as y; ScrollView clamps the scroll to its maximum,
                // so this reaches the bottom.
                scrollView.smoothScrollTo(0, scrollView.getHeight());
            }
        }, 180);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scheduler != null) {
            // Stops the ticks while the screen is hidden; countdownSeconds keeps its value for
            // onResume.
            scheduler.shutdown();
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate. Without auto mode the counter is still 120
        // there, so opening this screen starts the lockout at once. In auto mode the send is still
        // in flight, so only the flag is cleared and the response starts the countdown. The
        // countdown resumes while seconds are left or the button is still disabled.
        super.onResume();
        if (autoSendCode) {
            autoSendCode = false;
        } else {
            if (scheduler != null) {
                scheduler.shutdown();
            }
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // For example, paused at 45 seconds, the countdown resumes from 45. If it had reached
            // 0 but the button was still disabled, the restarted countdown hits its zero branch on
            // the first tick and enables the button.
            if (countdownSeconds > 0 || !sendCodeBtn.isEnabled()) {
                sendCodeBtn.setEnabled(false);
                startCountdown();
            }
        }
    }

}
