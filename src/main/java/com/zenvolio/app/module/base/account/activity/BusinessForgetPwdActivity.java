/*
 * Resets a forgotten password in two steps: the user requests a verification code for an 11-digit
 * phone number, then submits that number, the code and a new password. Three text watchers keep
 * the submit button enabled only while all three fields pass the same length checks. Each code
 * request starts a 120-second countdown on a single-thread scheduler, whatever its result. The
 * countdown disables the resend control and updates its label through the UI thread. The scheduler
 * is shut down in onPause and rebuilt in onResume, and the countdown field keeps the remaining
 * seconds across the pause.
 */
package com.zenvolio.app.module.base.account.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ForgetV2SendCodeResponse;
import com.zenvolio.core.util.CommonUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 忘记密码
 */

public class BusinessForgetPwdActivity extends TitleBarActivity {

    /**
     * Resend control; disabled while a countdown runs and re-enabled once the countdown has passed
     * zero.
     */
    private TextView                resendCodeView;

    /**
     * Drives the once-per-second countdown ticks; a new instance is created before each start
     * because a shut-down executor cannot take new tasks.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Seconds left before the code can be requested again; set to 120 per request and decremented
     * on the UI thread by each tick.
     */
    private int                     countdown;

    /**
     * Read from the "from" intent extra, 0 when absent, and sent as "source" with both the code
     * request and the reset request.
     */
    private int                     source;            // 来源

    private EditText                verifyCodeEdt;

    private EditText                phoneEdt;
    private EditText                newPasswordEdt;
    private ImageView               phoneClearImg;
    private ImageView               passwordClearImg;
    /**
     * Submits the reset request (see onClick); only the text watchers below enable it.
     */
    private Button                  sendCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password3);
        setTitle2("忘记密码");
        source = getIntent().getIntExtra("from", 0);
        initViews();
    }

    private void initViews() {
        resendCodeView = (TextView) findViewById(R.id.verify_btn);
        verifyCodeEdt = (EditText) findViewById(R.id.verifyEdt);
        phoneEdt = (EditText) findViewById(R.id.usernameEdt);
        newPasswordEdt = (EditText) findViewById(R.id.passwordEdt);
        phoneClearImg = (ImageView) findViewById(R.id.usernameClearImg);
        passwordClearImg = (ImageView) findViewById(R.id.passwordClearImg);
        sendCodeBtn = (Button) findViewById(R.id.sendVerifyCodeBtn);
        // The prefill happens before the watchers are attached, so it neither enables the submit
        // button nor shows the clear icon until a field is edited.
        String text = getIntent().getStringExtra("user_name");
        if (!TextUtils.isEmpty(text)) {
            phoneEdt.setText(text);
            phoneEdt.setSelection(text.length());
        }
        // 设置点击事件
        resendCodeView.setOnClickListener(this);
        phoneClearImg.setOnClickListener(this);
        passwordClearImg.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
        sendCodeBtn.setEnabled(false);
        // Each watcher re-reads all three fields, so editing any one of them re-evaluates the
        // whole rule. Example: phone "13800000000" (11 digits), code "1234" and password "abc123"
        // enable the button; deleting one password character disables it again.
        phoneEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = newPasswordEdt.getText().toString();
                String username = phoneEdt.getText().toString();
                String verifyCode = verifyCodeEdt.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    phoneClearImg.setVisibility(View.GONE);
                } else {
                    phoneClearImg.setVisibility(View.VISIBLE);
                }
                // Rule: password of at least 6 characters, phone of exactly 11 characters that are
                // all digits, and a code of exactly 4 characters of any kind.
                if (pwd.length() >= 6 && username.length() == 11 && username.matches("[0-9]+") && verifyCode.length() == 4) {
                    sendCodeBtn.setEnabled(true);
                } else {
                    sendCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Applies the same rule as the phone watcher, without a clear icon to toggle.
        verifyCodeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = newPasswordEdt.getText().toString();
                String username = phoneEdt.getText().toString();
                String verifyCode = verifyCodeEdt.getText().toString();
                if (pwd.length() >= 6 && username.length() == 11 && username.matches("[0-9]+") && verifyCode.length() == 4) {
                    sendCodeBtn.setEnabled(true);
                } else {
                    sendCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPasswordEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = newPasswordEdt.getText().toString();
                String username = phoneEdt.getText().toString();
                String verifyCode = verifyCodeEdt.getText().toString();
                // Shows the password clear icon only while there is text to clear.
                if (TextUtils.isEmpty(pwd)) {
                    passwordClearImg.setVisibility(View.GONE);
                } else {
                    passwordClearImg.setVisibility(View.VISIBLE);
                }
                if (pwd.length() >= 6 && username.length() == 11 && username.matches("[0-9]+") && verifyCode.length() == 4) {
                    sendCodeBtn.setEnabled(true);
                } else {
                    sendCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_btn: {
                String phoneStr = phoneEdt.getText().toString();
                // Uses the same phone check as the watchers; a wrong number only shows a toast and
                // sends nothing.
                if (phoneStr.length() == 11 && phoneStr.matches("[0-9]+")) {
                    sendVerifyCode(phoneStr);
                } else {
                    CommonUtils.showToast(BusinessForgetPwdActivity.this, "请输入正确的手机号码");
                }
                break;
            }
            case R.id.usernameClearImg: {
                // Clearing through the Editable fires the phone watcher, which hides the icon and
                // disables the submit button.
                phoneEdt.getText().clear();
                break;
            }
            case R.id.passwordClearImg: {
                newPasswordEdt.getText().clear();
                break;
            }
            case R.id.sendVerifyCodeBtn: {
                String newPwd = newPasswordEdt.getText().toString();
                // Fields are sent as typed; the watchers' rule is the only check made before this
                // request.
                resetPassword(phoneEdt.getText().toString(), verifyCodeEdt.getText().toString(), newPwd);
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    private void sendVerifyCode(String phoneStr) {
        // Resetting before the request means the countdown started afterwards begins at 120, even
        // if an earlier countdown was partway through.
        countdown = 120;
        // Disabled at once so another tap cannot send a second request while this one is pending.
        resendCodeView.setEnabled(false);
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.GET_PHONE_VERIFYCODE_V2_URL);
        apiParam.setResponseClazz(ForgetV2SendCodeResponse.class);
        apiParam.putParam("source", source);
        apiParam.putParam("loginName", phoneStr);
        sendRequest(new ApiRequest(apiParam, new MyResponseListener(this) {

            @Override
            public void onResponse(Object response) {
                onSendCodeResponse((ForgetV2SendCodeResponse) response);
            }

            public void onSendCodeResponse(ForgetV2SendCodeResponse response) {
                super.onResponse(response);
                // Only the toast depends on success; the countdown below starts whatever the
                // result.
                if (response.isSuccess()) {
                    CommonUtils.showToast(BusinessForgetPwdActivity.this, "验证码发送成功");
                }
                // Shutting down any earlier scheduler first leaves a single ticker running, so the
                // label is not decremented twice per second.
                if (scheduler != null) { scheduler.shutdown(); }
                scheduler = Executors.newSingleThreadScheduledExecutor();
                startCountdown();
            }
        }, new MyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed request also starts the countdown, as the success path does.
                if (scheduler != null) { scheduler.shutdown(); }
                scheduler = Executors.newSingleThreadScheduledExecutor();
                startCountdown();
            }
        }));
    }

    private void resetPassword(String phoneNum, String verifyCode, String newPwd) {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.FORGET_PWD_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("source", source);
        apiParam.putParam("mobile", phoneNum);
        apiParam.putParam("password", newPwd);
        apiParam.putParam("verifyCode", verifyCode);
        apiParam.putParam("type", "");
        sendRequest(new ApiRequest(apiParam, new MyResponseListener(this) {

            @Override
            public void onResponse(Object response) {
                onResetResponse((ApiResponse) response);
            }

            public void onResetResponse(ApiResponse response) {
                super.onResponse(response);
                // Only a successful reset shows the toast and closes the screen; otherwise the
                // fields stay as entered.
                if (response.isSuccess()) {
                    CommonUtils.showToast(BusinessForgetPwdActivity.this, "新密码设置成功");
                    finish();
                }
            }

        }, new MyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    private void startCountdown() {
        // Requires scheduler to be a live executor; every caller creates a fresh one just before
        // calling.
        resendCodeView.setTextColor(this.getResources().getColor(R.color.menu_text));
        // Runs with zero initial delay, then every 1000 ms. From 120, the first tick shows
        // 重发（120'') and leaves 119; after 120 ticks the value is 0, and the next tick restores
        // 重新发送, the original colour and the enabled state.
        scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // The check runs on the scheduler thread, while the label update and decrement run
                // later on the UI thread.
                if (countdown > 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            resendCodeView.setText(String.format("重发（%d'')", countdown));
                            countdown--;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Shutdown cancels the periodic task, so no further ticks run.
                            scheduler.shutdown();
                            resendCodeView.setText("重新发送");
                            resendCodeView.setTextColor(BusinessForgetPwdActivity.this.getResources().getColor(R.color.new_black));
                            resendCodeView.setEnabled(true);
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while the screen is hidden; countdown keeps the seconds left so onResume
        // can continue from there.
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a new executor on each resume, since the one shut down in onPause cannot be
        // reused.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Continues while seconds are left or the control is still disabled, so the first resume,
        // at 0, starts nothing.
        if (countdown > 0 || !resendCodeView.isEnabled()) {
            resendCodeView.setEnabled(false);
            startCountdown();
        }
    }

}
