/*
 * First step of a password-recovery flow: the user types a login name, and each edit is checked
 * against an integer mode read from resources before the OK button turns on. The OK button asks
 * the server to send a verification code for that name and, only on success, opens
 * ForgetPwdActivity2 with the name under "user_name" and request code 100. When that screen comes
 * back with result code 100, this activity returns its data as RESULT_OK and closes itself.
 * onCreate must read inputType before calling initViews, because both the hint and the validation
 * use it.
 */
package com.zenvolio.core.account.activity;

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

import com.android.volley.VolleyError;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EditTextHelper;

public class ForgetPwdActivity extends TitleBarActivity {

    private EditText usernameEdt;
    private ImageView usernameClearImg;
    private Button okBtn;
    /**
     * Login-name mode from the input_login integer resource: 1 accepts an 11-digit number, 2 an
     * '@' address, 3 either; any other value never enables the OK button from the watcher.
     */
    private int inputType;

    private void initViews() {
        okBtn = (Button) findViewById(ResourceIds.IdRes.okBtn);
        usernameEdt = (EditText) findViewById(ResourceIds.IdRes.usernameEdt);
        EditTextHelper.setHintForType(inputType, usernameEdt);
        usernameClearImg = (ImageView) findViewById(ResourceIds.IdRes.usernameClearImg);


        okBtn.setOnClickListener(this);
        usernameClearImg.setOnClickListener(this);
        // Touching the content area hides the keyboard; returning false lets the touch still reach
        // the views beneath.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftInput(ForgetPwdActivity.this);

                return false;
            }
        });

        usernameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = usernameEdt.getText().toString();

                // An empty field hides the clear icon, disables OK and restores the normal
                // background, whatever the mode.
                if (username.equals("")) {
                    usernameClearImg.setVisibility(View.GONE);
                    okBtn.setEnabled(false);
                    usernameEdt.setBackgroundResource(ResourceIds.DrawableRes2.input_normal);
                } else {
                    usernameClearImg.setVisibility(View.VISIBLE);
                    usernameEdt.setBackgroundResource(ResourceIds.DrawableRes2.skin_input_bg_focus);
                    if (inputType == 1) {
                        // Mode 1, for example: "12345678901" (11 digits) enables OK, while
                        // "1234567890" (10 digits) or "1234567890a" disables it.
                        if (TextUtils.isDigitsOnly(username) && username.length() == 11) {
                            okBtn.setEnabled(true);
                        } else {
                            okBtn.setEnabled(false);
                        }
                    } else if (inputType == 2) {
                        // Mode 2 needs an '@' that is neither first nor last: "a@b" enables, "@b",
                        // "a@" and "ab" disable.
                        if (!username.contains("@") || username.endsWith("@") || username.startsWith("@")) {
                            okBtn.setEnabled(false);
                        } else {
                            okBtn.setEnabled(true);
                        }
                    }else if (inputType == 3) {
                        // Mode 3: a string made only of digits must be exactly 11 long; anything
                        // else must hold a non-digit and an inner '@'. For example "12345" and
                        // "abc" disable, "a@b" enables; matches tests the whole string.
                        if ((username.length()==11&&username.matches("[0-9]+"))||(!username.matches("[0-9]+")&&username.contains("@")&&!username.endsWith("@")&&!username.startsWith("@"))) {
                            okBtn.setEnabled(true);
                        } else {
                            okBtn.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the watcher is attached, so any text the helper fills in from the caller's
        // "user_name" extra also updates the clear icon and the OK button.
        String username = getIntent().getStringExtra("user_name");
        EditTextHelper.fillInputIfValid(inputType,usernameEdt,username);
    }

    /**
     * Sends the name as "loginName" to the verify-code endpoint. Error handling is left to the
     * base listeners, and a failed response does nothing beyond them.
     */
    private void requestVerifyCode(final String username) {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(Url.GET_PHONE_VERIFYCODE_V2_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("loginName", username);
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    Intent intent = new Intent(ForgetPwdActivity.this,ForgetPwdActivity2.class);
                    intent.putExtra("user_name", username);
                    // Request code 100 is the one onActivityResult checks; the name goes along so
                    // the next screen knows where the code was sent.
                    ForgetPwdActivity.this.startActivityForResult(intent,100);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Only result code 100, which ForgetPwdActivity2 sets after a successful reset,
                // closes this screen; pressing back there leaves this screen open for another try.
                if(resultCode == 100) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires the watcher, which disables OK again; ids not handled here go to
        // the title-bar base class.
        int i = v.getId();
        if (i == ResourceIds.IdRes.okBtn) {
            String username = usernameEdt.getText().toString();
            CommonUtils.hideSoftInput(this);
            requestVerifyCode(username);

        } else if (i == ResourceIds.IdRes.usernameClearImg) {
            usernameEdt.setText("");
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_forget_password);
        // "from" defaults to 1, so callers that pass nothing get the first title; values other
        // than 1 or 2 keep the layout's title.
        int from = getIntent().getIntExtra("from",1);
        if(from==1){
            setTitle2("忘记密码");
        }else if(from==2){
            setTitle2("修改密码");
        }
        // inputType must be set before initViews runs, since it is used there.
        inputType = getResources().getInteger(com.zenvolio.core.ResourceIds.IntegerRes.input_login);
        initViews();
    }
}
