/*
 * Registers an account from a name and password alone. onCreate records the caller's from value,
 * which defaults to 1, and prefills the fields from extras. It wires both fields to a watcher that
 * enables the register button only while LoginFlow accepts the input. register encrypts the
 * credentials and posts them. On success it resets the app's session state, stores the account in
 * history, opens role creation and finishes with RESULT_OK. The login link returns the typed
 * values to callers that passed from 2 or 3, and otherwise opens the login screen.
 */
package com.zenvolio.app.module.base.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserResponse;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DeviceIdHelper;

import java.util.List;

/**
 * Registration with account name and password only, no verification code. Opened by
 * LoginActivity (extra "from" 2 or 3, with "user_name"/"pass_word" to prefill) and on the first
 * start by IntroductionActivity (no extras). A successful registration continues to role
 * creation and ends with RESULT_OK and no data; the login link hands the typed name and password
 * back to LoginActivity as RESULT_OK data, or opens LoginActivity when this screen was not
 * started from there.
 */
public class NoVerifyCodeRegisterActivity extends TitleBarActivity {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button registerButton;
    /**
     * Defaults to 1 when the extra is absent. Only 2 and 3 make the login link return data instead
     * of starting the login screen.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_verify_code_register);
        setTitle2("注册");
        from = getIntent().getIntExtra("from", 1);

        usernameEdit = (EditText) findViewById(R.id.usernameEdt);
        passwordEdit = (EditText) findViewById(R.id.passwordEdt);
        registerButton = (Button) findViewById(R.id.registerBtn);
        // The activity is the click listener. Ids other than the two handled in onClick fall
        // through to the base class.
        registerButton.setOnClickListener(this);
        findViewById(R.id.loginTv).setOnClickListener(this);

        // Only onTextChanged matters here: every edit of either field re-evaluates the button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        usernameEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);

        String userName = getIntent().getStringExtra("user_name");
        // The password is prefilled only together with a non-empty name, so a password extra on
        // its own is ignored.
        if (!TextUtils.isEmpty(userName)) {
            usernameEdit.setText(userName);
            // Puts the caret after the prefilled name. For example, a 5-character name puts it at
            // index 5.
            usernameEdit.setSelection(userName.length());
            String passWord = getIntent().getStringExtra("pass_word");
            if (passWord != null) {
                passwordEdit.setText(passWord);
            }
        }
        // Needed for the no-extras case, where no setText fired the watcher, so the initial button
        // state is still computed.
        updateRegisterButton();
    }

    private void updateRegisterButton() {
        // Enabling depends entirely on LoginFlow.isInputValid applied to the raw field text.
        registerButton.setEnabled(LoginFlow.isInputValid(0, usernameEdit.getText().toString(),
                passwordEdit.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBtn:
                CommonUtils.hideKeyboard(this);
                register();
                break;
            case R.id.loginTv:
                // For callers 2 and 3, the typed values go back under the same user_name and
                // pass_word keys this screen reads for prefill, so the two screens can hand values
                // to each other.
                if (from == 2 || from == 3) {
                    Intent data = new Intent();
                    data.putExtra("user_name", usernameEdit.getText().toString());
                    data.putExtra("pass_word", passwordEdit.getText().toString());
                    setResult(Activity.RESULT_OK, data);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                // finish runs in both branches, so this screen does not stay on the back stack
                // under the login screen.
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Creates the account the way LoginActivity's one-tap registration does: the password goes
     * out encrypted as "name&FINGER&password", with the device id and type 2.
     */
    private void register() {
        final String name = usernameEdit.getText().toString();
        String password = null;
        try {
            // The name is joined to the password with a separator before encryption. For example,
            // name amy and password pw1 give amy&FINGER&pw1.
            password = CipherUtils.encrypt(name + "&FINGER&" + passwordEdit.getText().toString(),
                    "CIPHER_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local so the response listener can save the exact string sent to the
        // server into account history.
        final String encrypted = password;
        ApiParam params = new ApiParam();
        params.setResponseClazz(RegisterV2CreateUserResponse.class);
        params.setUrl(MallApiUrls.REGISTER_CREATE_USER_URL);
        params.putParam("deviceInfo", CommonUtils.getDeviceInfo());
        params.putParam("loginName", name);
        params.putParam("password", encrypted);
        params.putParam("type", 2);
        // The device id comes from getDeviceId here, while the WeChat and Weibo sign-ins use
        // getDeviceUuid.
        params.putParam("registImei", new DeviceIdHelper(this).getDeviceId().toString());
        sendRequest(new ApiRequest(params, new MyResponseListener<RegisterV2CreateUserResponse>(this) {
            @Override
            public void onResponse(RegisterV2CreateUserResponse response) {
                super.onResponse(response);
                // A failed reply triggers nothing beyond the base listener, and the screen stays
                // open for another attempt.
                if (response.isSuccess()) {
                    AppApplication.setAccessToken(response.getToken());
                    // User id, roles and current role are cleared so nothing from an earlier
                    // account carries into role creation. Only the new token is kept.
                    AppApplication.setUserId(0);
                    AppApplication.setUserRoles((List<UserRole>) null);
                    AppApplication.setCurrentRole(null, false);
                    HistoryAccountHandler.saveHistoryAccount(name, System.currentTimeMillis(), encrypted, "");
                    // A fixed interest configured in the app takes precedence over the interest id
                    // from the reply.
                    long iid = CommonUtils.hasFixedInterest(NoVerifyCodeRegisterActivity.this)
                            ? CommonUtils.getFixedInterestId(NoVerifyCodeRegisterActivity.this) : response.getIid();
                    CreateRoleActivity.start(NoVerifyCodeRegisterActivity.this, iid, response.getUid(), name);
                    // RESULT_OK without data tells the caller that an account was created. This is
                    // distinct from the login link's RESULT_OK, which carries a name and password.
                    setResult(Activity.RESULT_OK);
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
}
