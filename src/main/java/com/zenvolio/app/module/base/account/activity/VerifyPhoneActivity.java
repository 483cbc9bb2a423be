/*
 * Binds the phone number passed in the "phone" extra to the account. The user enters a
 * verification code in a GridPasswordView and a password, and both are posted to the bind-phone
 * endpoint. The grid's extra view serves as the send-code button, and a 120-second countdown on a
 * single-thread scheduled executor keeps it disabled after the screen opens and after each
 * send-code request. Listeners on the grid and the password field enable OK only while the code
 * has at least 4 characters and the password at least 6. A successful bind returns RESULT_OK with
 * the starting intent, and onDestroy stops the countdown executor.
 */
package com.zenvolio.app.module.base.account.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VerifyPhoneActivity extends TitleBarActivity implements View.OnFocusChangeListener {

    private String phone;
    private TextView infoText;
    private EditText passwordEdit;
    private Button okButton;
    private GridPasswordView passwordView;
    private TextView sendCodeButton;
    /**
     * Set to false as soon as initViews starts the opening countdown. From then on, every
     * successful send-code response also shows a toast.
     */
    private boolean firstRequest = true;
    private ImageView passwordClearImage;
    /**
     * Holds the executor of the latest countdown run. The zero-tick branch and onDestroy shut it
     * down.
     */
    private ScheduledExecutorService countdownExecutor;
    /**
     * Seconds remaining. It is checked on the executor thread and decremented on the UI thread.
     */
    private int countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfy_phone);
        setTitle2("手机号验证");

        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        infoText = (TextView) findViewById(R.id.infoTv);
        passwordView = (GridPasswordView) findViewById(R.id.gpv_passwordType);
        passwordView.togglePasswordVisibility();
        // The grid's extra TextView is styled as the send-code button. onClick recognises it by
        // reference, not by id.
        sendCodeButton = passwordView.getOtherView();
        sendCodeButton.setBackgroundResource(R.drawable.btn_send_verify_code_textview_selector);
        sendCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_micro));
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.send_verify_text_selector));
        sendCodeButton.setClickable(true);
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setTransformationMethod(null); //大小写转化

        passwordEdit = (EditText) findViewById(R.id.passwordEdt);
        okButton = (Button) findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);
        passwordClearImage = (ImageView) findViewById(R.id.passwordClearImg);
        passwordClearImage.setOnClickListener(this);
        findViewById(R.id.scrollContent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(VerifyPhoneActivity.this);
                return false;
            }
        });
        passwordView.setEditOnFocusChangeListener(this);
        // Fewer than 4 code characters disable OK. Otherwise OK follows the password length: code
        // "1234" with password "abc123" enables it, and with "abc12" it stays disabled.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String psw) {
                if (psw.length() < 4) {
                    okButton.setEnabled(false);
                } else {
                    String password = passwordEdit.getText().toString();
                    if (!password.equals("")) {
                        if (password.length() < 6) {
                            okButton.setEnabled(false);
                        } else {
                            okButton.setEnabled(true);
                        }
                    } else {
                        okButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });
        // An empty password always hides the clear icon and disables OK. While the grid is empty
        // the button is left unchanged, because the grid listener has already disabled it.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordEdit.getText().toString();
                if (password.equals("")) {
                    passwordClearImage.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                } else {
                    passwordClearImage.setVisibility(View.VISIBLE);
                    if (!passwordView.getPassWord().equals("")) {
                        if (password.length() < 6 || passwordView.getPassWord().length() < 4) {
                            okButton.setEnabled(false);
                        } else {
                            okButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.scrollContent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(VerifyPhoneActivity.this);
                return false;
            }
        });

        passwordEdit.setOnFocusChangeListener(this);
        // On first setup the number is shown after "+86" and a 120-second countdown starts without
        // requesting a code.
        if (firstRequest) {
            infoText.setText("+86    " + DateUtil.formatPhone(phone));
            firstRequest = false;
            countdown = 120;
            startCountdown();
        }
    }

    /**
     * The password is joined as phone + "&FINGER&" + password and encrypted before sending. For
     * example, "13800138000" with "abc123" becomes "13800138000&FINGER&abc123". If encryption
     * throws, a toast is shown and no request is made. On success the screen returns RESULT_OK
     * with its starting intent and closes; failures get only the base listeners' handling.
     */
    private void bindPhone(final String phoneNum, String verifyCode, String pwd) {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.BIND_PHONE_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("loginName", phoneNum);
        try {
            pwd = phoneNum+"&FINGER&"+pwd;
            pwd = CipherUtils.encrypt(pwd, "YOUR_PASSWORD_KEY");
            apiParam.putParam("passWord", pwd);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToastWithDuration(this, "密码加密失败！", Toast.LENGTH_SHORT);
            return;
        }
        apiParam.putParam("verifyCode", verifyCode);
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(VerifyPhoneActivity.this, "绑定成功 ");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }

            @Override
            public void onResponse(Object response) {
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
     * Ticks every 1000 ms with no initial delay. Each tick with countdown above zero posts a UI
     * update that shows the seconds and decrements the count. Once the count reads 0, the posted
     * task shuts down the executor, sets the retry label and re-enables the button. From 120 the
     * button shows "120秒" first and becomes usable again about 120 s later.
     */
    private void startCountdown() {
        countdownExecutor = Executors.newSingleThreadScheduledExecutor();
        countdownExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (countdown > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeButton.setEnabled(false);
                            sendCodeButton.setText(countdown + "秒");
                            countdown--;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownExecutor.shutdown();
                            sendCodeButton.setText("重新发送");
                            sendCodeButton.setEnabled(true);
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * The count is reset and the button disabled at once, so taps during the request cannot send
     * another one. The countdown starts only when the request returns, whether with success, a
     * failure response or a network error. Until then the button stays disabled.
     */
    private void requestVerifyCode() {
        countdown = 120;
        sendCodeButton.setEnabled(false);

        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(MallApiUrls.GET_PHONE_VERIFYCODE_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("mobile", phone);
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // A successful send restores the number line, which an earlier failure may
                    // have replaced with an error message.
                    infoText.setText("+86    " + DateUtil.formatPhone(phone));
                    if (!firstRequest)
                        CommonUtils.showToast(VerifyPhoneActivity.this, "验证码已经发送到手机：+86 " + phone);
                } else {
                    infoText.setText("发送验证码失败");
                }
                firstRequest = false;
                startCountdown();
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                infoText.setText("发送验证码失败");
                firstRequest = false;
                startCountdown();
            }
        });
        sendRequest(request);
    }

    @Override
    public void onClick(View v) {
        // The send-code button comes from the grid, so it is matched by reference before the id
        // switch.
        if (sendCodeButton == v) {
            requestVerifyCode();
        } else {
            switch (v.getId()) {
                case R.id.okBtn:
                    CommonUtils.hideKeyboard(this);
                    String password = passwordEdit.getText().toString();
                    String code = passwordView.getPassWord();
                    // A missing or empty phone number shows a toast instead of sending the bind
                    // request.
                    if (!TextUtils.isEmpty(phone))
                        bindPhone(phone, code, password);
                    else
                        CommonUtils.showToast(this, "手机号码错误");
                    break;
                case R.id.passwordClearImg:
                    // Clearing the text fires the password watcher, which hides the icon and
                    // disables OK.
                    passwordEdit.getText().clear();
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    /**
     * Waits 180 ms and then smooth-scrolls toward the end of the form. The target y is clamped by
     * smoothScrollTo.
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
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            scrollToBottom();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops any pending ticks, so none post UI updates after the screen is
        // destroyed.
        if (countdownExecutor != null)
            countdownExecutor.shutdownNow();
        super.onDestroy();
    }
}
