/*
 * Collects a phone number, SMS verification code, name and optional remark for opening a
 * membership, then hands off to PayIntegralActivity. Text watchers on the fields toggle the clear
 * icons and call updateCommitButton. The verify button calls requestVerifyCode, whose success
 * starts a 60-second countdown kept as an Integer tag on that button and decremented by a Timer.
 * The commit button calls submitVip, which checks the code with the server and on success opens
 * PayIntegralActivity with the form values plus the count and type received in the launching
 * intent. When that screen returns, this one finishes.
 */
package com.zenvolio.app.module.base.integral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BindVipPhoneActivity extends TitleBarActivity {
    private EditText phoneEt;
    private EditText verifyEt;
    private EditText nameEt;
    private EditText addressEt;
    private Button commitButton;
    private TextView verifyButton;
    private ImageView phoneDel;
    private ImageView nameDel;
    private ImageView addressDel;
    /**
     * Timer and task that tick the resend countdown; both are cancelled in onDestroy so the task
     * stops touching the views once the activity is destroyed.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * count and type are read from the launching intent in onCreate, defaulting to 0, and are only
     * passed on to PayIntegralActivity; the "type" parameter sent in submitVip is a fixed 3, not
     * this field.
     */
    private long count;
    private int type;

    /**
     * Binds the views and routes clicks on the three clear icons and both buttons to onClick; it
     * must run after setContentView, which onCreate does first.
     */
    private void initViews() {
        setTitle2("开通会员");
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        verifyEt = (EditText) findViewById(R.id.verifyEdt);
        nameEt = (EditText) findViewById(R.id.nameEt);
        addressEt = (EditText) findViewById(R.id.addressEt);
        commitButton = (Button) findViewById(R.id.btn_commit);
        verifyButton = (TextView) findViewById(R.id.verify_btn);
        phoneDel = (ImageView) findViewById(R.id.phoneDel);
        nameDel = (ImageView) findViewById(R.id.nameDel);
        addressDel = (ImageView) findViewById(R.id.addressDel);

        phoneDel.setOnClickListener(this);
        nameDel.setOnClickListener(this);
        addressDel.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // The phone watcher shows the clear icon only while the field has text and rechecks the
        // commit button, since the phone length decides whether commit is allowed.
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    phoneDel.setVisibility(View.GONE);
                } else {
                    phoneDel.setVisibility(View.VISIBLE);
                }
                updateCommitButton();
            }
        });

        // The code field has no clear icon, so its watcher only rechecks the commit button.
        verifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    nameDel.setVisibility(View.GONE);
                } else {
                    nameDel.setVisibility(View.VISIBLE);
                }
                updateCommitButton();
            }
        });

        // The address field only toggles its clear icon; it is optional and never affects whether
        // commit is enabled.
        addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    addressDel.setVisibility(View.GONE);
                } else {
                    addressDel.setVisibility(View.VISIBLE);
                }
            }
        });
        // Prefills the phone with the saved login name only when it consists of digits, so a
        // non-numeric account name is not offered as a phone. setText fires the phone watcher,
        // which shows the clear icon and rechecks the button; setSelection puts the cursor at the
        // end.
        String phone = PrefsUtil.getString3("login_username", null);
        if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone)) {
            phoneEt.setText(phone);
            phoneEt.setSelection(phone.length());
        }
    }

    /**
     * Long toast whose message is centered, padded, given 1.5x line spacing and white text, drawn
     * on a rounded background and shown in the middle of the screen; used for the server's
     * messages and the code-sent notice.
     */
    private void showToast(String words) {
        Toast toast = Toast.makeText(getApplicationContext(), words, Toast.LENGTH_LONG);
        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        message.setPadding(8, 32, 8, 32);
        message.setLineSpacing(0f, 1.5f);
        message.setTextColor(getResources().getColor(R.color.white));
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.toast_bg_shape_corners_18px);
        toast.show();
    }

    // Enables the commit button only when phone, verify code and name are filled in
    private void updateCommitButton() {
        // Only the length of the phone is checked, not its digits. Example: a 10-character phone
        // keeps the button disabled even when code and name are filled.
        if (phoneEt.getText().toString().length() == 11 && !TextUtils.isEmpty(verifyEt.getText().toString())
                && !TextUtils.isEmpty(nameEt.getText().toString())) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    /**
     * Asks the server to send a code to the typed phone for the current role. On success the
     * button stays unclickable and the countdown starts; on a failed response or a network error
     * the button becomes clickable again so the user can retry.
     */
    private void requestVerifyCode() {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.GET_VIP_PHONE_VERIFYCODE_URL);

        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("loginName", phoneEt.getText().toString());
        apiParam.putParam("baseRoleId", AppApplication.getCurrentRole(interestId).getId());

        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    // onClick already disabled the button before sending; from here the countdown
                    // is what re-enables it.
                    verifyButton.setClickable(false);
                    startCountdown();
                    showToast("验证码已经发送到您的手机\n请查收");
                } else {
                    showToast(response.getMsg());
                    verifyButton.setClickable(true);
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showToast(BindVipPhoneActivity.this, "发送验证码失败");
                verifyButton.setClickable(true);
            }
        }), false);
    }

    /**
     * Sends the typed phone and code with the fixed type 3 for the server to check. Only after the
     * server accepts it is PayIntegralActivity started, with request code 1001, which
     * onActivityResult matches.
     */
    private void submitVip() {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.VIP_CHECK_VERIFY);

        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("loginName", phoneEt.getText().toString());
        apiParam.putParam("verifyCode", verifyEt.getText().toString());
        apiParam.putParam("type", 3);
        apiParam.putParam("baseRoleId", AppApplication.getCurrentRole(interestId).getId());

        sendRequestWithProgress(new ApiRequest(apiParam, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                if (response.isSuccess()) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", phoneEt.getText().toString());
                    intent.putExtra("name", nameEt.getText().toString());
                    intent.putExtra("remark", addressEt.getText().toString());
                    intent.putExtra("count", count);
                    intent.putExtra("type", type);
                    intent.setClass(BindVipPhoneActivity.this, PayIntegralActivity.class);
                    startActivityForResult(intent, 1001);
                } else {
                    showToast(response.getMsg());
                    // The tag holds the remaining countdown seconds. The verify button is
                    // re-enabled only when no countdown is running, meaning there is no tag yet or
                    // it has reached 0, so a failed submit cannot unlock a new code request
                    // mid-countdown.
                    Object tag = verifyButton.getTag();
                    if (tag == null || (Integer) tag <= 0) {
                        verifyButton.setClickable(true);
                    }
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showToast(BindVipPhoneActivity.this, "开通会员失败");
                Object tag = verifyButton.getTag();
                if (tag == null || (Integer) tag <= 0) {
                    verifyButton.setClickable(true);
                }
            }
        }), false);
    }

    /**
     * Cancels any earlier timer so only one countdown ticks, then sets the tag to 60 and shows it
     * at once. It decrements once per second, starting one second later. Example: at 60 the first
     * tick makes 59 and relabels the button; the 60th tick reaches 0, cancels the task and
     * restores the original label, clickability and black text.
     */
    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so every view change below is posted through
                // runOnUiThread.
                verifyButton.setTag(((Integer) verifyButton.getTag()) - 1);
                int t = ((Integer) verifyButton.getTag());
                if (t <= 0) {
                    // Cancels only this task; the Timer object stays until the next startCountdown
                    // or onDestroy.
                    cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyButton.setText("获取验证码");
                            verifyButton.setClickable(true);
                            verifyButton.setTextColor(getResources().getColor(R.color.black));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyButton.setText("重发（" + verifyButton.getTag().toString() + "″）");
                            verifyButton.setClickable(false);
                            verifyButton.setTextColor(getResources().getColor(R.color.login_gray));
                        }
                    });
                }
            }
        };
        // The tag must be set before scheduling, because each tick casts it to Integer and reads
        // it.
        verifyButton.setTag(60);
        verifyButton.setText("重发（" + verifyButton.getTag().toString() + "″）");
        verifyButton.setTextColor(getResources().getColor(R.color.login_gray));
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_vip_phone);
        type = getIntent().getIntExtra("type", 0);
        count = getIntent().getLongExtra("count", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * super.onClick runs first, so clicks the base class handles still reach it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.verify_btn:
                // The button is disabled right after sending, so repeated taps cannot fire
                // duplicate requests while the first is in flight; the response listeners restore
                // it on failure.
                if (!TextUtils.isEmpty(phoneEt.getText()) && phoneEt.getText().length() == 11) {
                    requestVerifyCode();
                    verifyButton.setClickable(false);
                } else {
                    CommonUtils.showToast(this, "手机号码格式有问题");
                }
                break;
            // Clearing a field fires its watcher, which hides the icon and, for phone and name,
            // rechecks the commit button.
            case R.id.phoneDel:
                phoneEt.getText().clear();
                break;
            case R.id.nameDel:
                nameEt.getText().clear();
                break;
            case R.id.addressDel:
                addressEt.getText().clear();
                break;
            case R.id.btn_commit:
                submitVip();
                break;
        }
    }

    /**
     * Finishes on any returned result. The pay screen's data is passed back to this activity's
     * caller only when it reported RESULT_OK for request 1001; otherwise the caller gets this
     * activity's default result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
