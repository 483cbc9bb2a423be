/*
 * Signs a shop owner in with an account name and password, and links to registration and password
 * reset. The "from" extra read in onCreate decides whether other activities are finished, whether
 * back reopens GuideViewActivity, whether the token is kept, and where the register action leads.
 * The password field's tag may carry an already encrypted password. The text watchers drop that
 * tag as soon as either field is edited, and both login() and onRightIconClick() read the tag when
 * present and the typed text otherwise. login() sends the encrypted credentials and, on success,
 * saves account data and hands the response to a LoginFlow, whose tasks onDestroy cancels.
 */
package com.zenvolio.app.module.shopping.activity.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.BusinessForgetPwdActivity;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginParam;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginResponse;
import com.zenvolio.app.util.ExcludedCharFilter;
import com.zenvolio.app.util.LoginFlow;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.database.bean.HistoryAccount;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;

import java.util.List;

public class ShopKeeperLoginActivity extends TitleBarActivity {

    private EditText phoneEdit;
    private ImageView usernameClear;
    private ImageView passwordClear;
    private EditText passwordEdit;
    private Button loginButton;
    /**
     * Value of the "from" extra, 0 when absent. 0 finishes other activities and makes back reopen
     * GuideViewActivity, 1 returns credentials instead of opening registration, and 3 keeps the
     * access token.
     */
    private int from;
    /**
     * Created on the first successful login and reused after that; onDestroy cancels its tasks.
     */
    private LoginFlow loginHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the register screen that onRightIconClick opens, and request 3 from
        // the forgotten-password screen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String userName = data.getStringExtra("user_name");
                        if (!TextUtils.isEmpty(userName)) {
                            // A returned name containing "@" leaves the form untouched; any other
                            // non-empty name fills the phone field and rechecks the login button.
                            if (userName.contains("@")) {
                                return;
                            }
                            phoneEdit.setText(userName);
                            phoneEdit.setSelection(userName == null ? 0 : userName.length());
                            updateLoginButton();
                            return;
                        }
                        // A RESULT_OK without a name, or without any data, is passed on as
                        // RESULT_OK and closes this screen too.
                        setResult(RESULT_OK);
                        this.finish();
                        return;
                    }
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            case 2:
                // On success for request 2 the result is passed up and this screen closes.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // The reset screen's user name replaces the phone field; the cursor moves to
                    // its end only when the name is non-empty.
                    String userName = data.getStringExtra("user_name");
                    phoneEdit.setText(userName);
                    if (userName != null && !userName.isEmpty()) {
                        phoneEdit.setSelection(userName.length());
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With from 0, onCreate finished every other activity, so the guide is reopened before
        // this screen leaves.
        if (from == 0) {
            startActivity(new Intent(this, GuideViewActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usernameClearImg:
                phoneEdit.getText().clear();
                break;
            case R.id.passwordClearImg:
                passwordEdit.getText().clear();
                break;
            case R.id.loginBtn:
                login();
                break;
            case R.id.forgetPasswordTv:
                // The reset screen gets from 2 and the current field text; its reply is handled
                // under request 3.
                String username = phoneEdit.getText().toString();
                Intent intent = new Intent(this, BusinessForgetPwdActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("user_name",username);
                startActivityForResult(intent,3);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        from = getIntent().getIntExtra("from", 0);

        // Only from 0 clears other activities; chat notifications are cancelled on every launch.
        if (from == 0) {
            finishAllActivities();
        }

        ChatService.cancelAllNotifications();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_keeper_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginHelper != null) {
            loginHelper.cancelTasks();
        }
    }

    @Override
    public void onLeftBackClick() {
        // Same as back: from 0 reopens the guide first.
        if (from == 0) {
            startActivity(new Intent(this, GuideViewActivity.class));
        }
        super.onLeftBackClick();
    }

    @Override
    public void onRightIconClick() {
        Intent intent;
        String username = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            username = null;
        } else {
            if (!TextUtils.isDigitsOnly(username) || username.length() != 11) {
                username = null;
            }
        }
        switch (from) {
            case 0:
            case 2:
            case 3:
                intent = new Intent(this, ShopKeeperRegisterActivity.class);
                // From 3 is passed on unchanged, while 0 and 2 become 1; the result comes back
                // under request 1.
                if (from == 3) {
                    intent.putExtra("from", 3);
                } else {
                    intent.putExtra("from", 1);
                }
                // The name and password are attached only for a valid 11-digit name; otherwise the
                // register screen opens with no extras beyond from.
                if (!TextUtils.isEmpty(username) && username.length() == 11) {
                    intent.putExtra("user_name", username);
                    // A tag means the field holds a stored encrypted password. login() builds it
                    // as account&FINGER&password, so the part after the second '&' is the plain
                    // password. If decrypting throws, no password is passed.
                    if (passwordEdit.getTag() == null) {
                        intent.putExtra("user_password", passwordEdit.getText().toString());
                    } else {
                        try {
                            String[] args = CipherUtils.decrypt(passwordEdit.getTag().toString(), "YOUR_CIPHER_KEY").split("&", 3);
                            if (args != null && args.length > 0) {
                                intent.putExtra("user_password", args[args.length - 1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                startActivityForResult(intent, 0x1);
                break;
            // With from 1, the credentials go back to the caller as the result instead of opening
            // registration. Without a valid name the screen just closes with no result set.
            case 1:
                if (!TextUtils.isEmpty(username) && username.length() == 11) {
                    intent = new Intent();
                    intent.putExtra("user_name", username);
                    if (passwordEdit.getTag() == null) {
                        intent.putExtra("user_password", passwordEdit.getText().toString());
                    } else {
                        try {
                            // Same decryption as in the register branch above; a failure leaves
                            // out only the password.
                            String[] args = CipherUtils.decrypt(passwordEdit.getTag().toString(), "YOUR_CIPHER_KEY").split("&", 3);
                            if (args != null && args.length > 0) {
                                intent.putExtra("user_password", args[args.length - 1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    this.setResult(RESULT_OK, intent);
                }
                this.finish();
                break;
        }
    }

    private void initViews() {
        // From 3 keeps the session and sets visibleFlag, which later chooses LoginFlow mode 2
        // instead of 0. Every other value clears the token and sets the logout flag.
        if (from != 3) {
            AppApplication.setAccessToken(null);
            PrefsUtil.putBoolean3("logout", true);
        } else {
            visibleFlag = true;
        }

        setRightTextOnly(getString(R.string.open_shop));
        setTitle2(getString(R.string.shopkeeper_login));
        findViewById(R.id.forgetPasswordTv).setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.usernameEdt);
        passwordEdit = (EditText) findViewById(R.id.passwordEdt);
        // Spaces cannot be typed into the password.
        ExcludedCharFilter.setExcludedChars(passwordEdit, " ");
        usernameClear = (ImageView) findViewById(R.id.usernameClearImg);
        passwordClear = (ImageView) findViewById(R.id.passwordClearImg);
        loginButton = (Button) findViewById(R.id.loginBtn);

        usernameClear.setOnClickListener(this);
        passwordClear.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Stays disabled until the watchers or updateLoginButton accept both fields.
        loginButton.setEnabled(false);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = phoneEdit.getText().toString();
                // A tag on the password field holds a stored encrypted password; it no longer fits a new account
                if (passwordEdit.getTag() != null) {
                    passwordEdit.setTag(null);
                    passwordEdit.getText().clear();
                }
                // The button is re-evaluated only when the password is non-empty; with an empty
                // password it keeps its previous state.
                if (input.equals("")) {
                    usernameClear.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                } else {
                    usernameClear.setVisibility(View.VISIBLE);
                    String str = passwordEdit.getText().toString();
                    if (!str.equals("")) {
                        // Rejected: digits of any length but 11, text that is neither digits nor
                        // contains "@", or text starting or ending with "@". Example: "user@" and
                        // "abc" disable the button, while "a@b" and an 11-digit number enable it.
                        if ((input.length() != 11 && input.matches("[0-9]+"))
                                || (!input.matches("[0-9]+") && !input.contains("@")) || input.endsWith("@") || input.startsWith("@")) {
                            loginButton.setEnabled(false);
                        } else {
                            loginButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence savedText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps only the characters inserted by this change, for example "x" when one
                // letter is typed.
                if (count > 0) {
                    savedText = s.subSequence(start, start + count);
                }
                // Fewer than 6 characters always disables login; the clear icon shows for 1 to 5
                // characters.
                if (passwordEdit.getText().toString().length() < 6) {
                    if (passwordEdit.getText().toString().length() == 0) {
                        passwordClear.setVisibility(View.GONE);
                    } else {
                        passwordClear.setVisibility(View.VISIBLE);
                    }
                    loginButton.setEnabled(false);
                } else {
                    passwordClear.setVisibility(View.VISIBLE);
                    // With 6 or more characters the account gets the same checks as in the phone
                    // watcher.
                    String str = phoneEdit.getText().toString();
                    if (!str.equals("")) {
                        if ((str.length() != 11 && str.matches("[0-9]+"))
                                || (!str.matches("[0-9]+") && !str.contains("@")) || str.endsWith("@") || str.startsWith("@")) {
                            loginButton.setEnabled(false);
                        } else {
                            loginButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing a stored password replaces it with only the newly typed text
                if (passwordEdit.getTag() != null) {
                    // The tag is cleared before setText so that the nested watcher call takes the
                    // else branch. For example, typing "x" into a field holding a stored password
                    // leaves just "x".
                    passwordEdit.setTag(null);
                    passwordEdit.setText(savedText);
                    if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        passwordEdit.setSelection(passwordEdit.getText().toString().length());
                    }
                } else {
                    // Without a tag nothing needs restoring, so the saved insertion is dropped.
                    savedText = null;
                }
            }
        });

        List<HistoryAccount> list = HistoryAccountHandler.getHistoryAccounts("");
        // Prefill order is a user_name extra, else the first history account's phone, else the
        // saved login_username. Only the extra path calls updateLoginButton directly.
        String userName = getIntent().getStringExtra("user_name");
        if (!TextUtils.isEmpty(userName)) {
            phoneEdit.setText(userName);
            phoneEdit.setSelection(userName == null ? 0 : userName.length());
            updateLoginButton();
        } else {
            if (list != null && list.size() > 0) {
                fillPhone(list.get(0));
            } else {
                String username = PrefsUtil.getString3("login_username", null);
                if (!TextUtils.isEmpty(username)) {
                    phoneEdit.setText(username);
                    phoneEdit.setSelection(username == null ? 0 : username.length());
                }
            }
        }
    }

    private void fillPhone(HistoryAccount account) {
        String phone = account.getPhone();
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phone == null ? 0 : phone.length());
    }

    private void updateLoginButton() {
        String input = phoneEdit.getText().toString();
        if ((input.length() != 11 && input.matches("[0-9]+"))
                || (!input.matches("[0-9]+")) || passwordEdit.getText().toString().length() < 6) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void login() {
        final String account = phoneEdit.getText().toString();
        CommonUtils.hideKeyboard(this);

        // Source 2 and the device info are sent, with the raw account text as the login name.
        RegisterV2LoginParam param = new RegisterV2LoginParam("");
        param.setApiDeviceInfo(CommonUtils.getDeviceInfo());

        param.setApiLoginName(account);
        param.setApiSource(2);
        String pwd = null;
        // Typed text is encrypted as account&FINGER&password; if encryption throws, pwd stays null
        // and is sent that way.
        if (passwordEdit.getTag() == null) {
            String password = passwordEdit.getText().toString();
            try {
                pwd = CipherUtils.encrypt(account + "&FINGER&" + password, "YOUR_CIPHER_KEY");
            } catch (Exception e) {
            }
        } else {
            // A tagged field already holds the encrypted form, so it is sent unchanged.
            pwd = passwordEdit.getTag().toString();
        }
        param.setApiPassWord(pwd);
        // This encrypted value is the one stored in the history account on success.
        final String password = pwd;
        sendRequest(new ApiRequest<RegisterV2LoginResponse>(param,
                new MyResponseListener<RegisterV2LoginResponse>(ShopKeeperLoginActivity.this, false) {

                    @Override
                    public void onResponse(RegisterV2LoginResponse response) {
                        super.onResponse(response);
                        // On failure the token is cleared and progress hidden. A toast appears
                        // only for subCode "5" whose message equals the account_not_exist string.
                        if (!response.isSuccess()) {
                            ShopKeeperLoginActivity.this.hideProgress();
                            AppApplication.setAccessToken(null);
                            if ("5".equals(response.getSubCode()) && getString(R.string.account_not_exist).equals(response.getSubMsg())) {
                                if (account.contains("@")) {
                                    CommonUtils.showToast(ShopKeeperLoginActivity.this, getString(R.string.account_not_exist));
                                } else {
                                    CommonUtils.showToast(ShopKeeperLoginActivity.this, getString(R.string.account_not_exist));
                                }
                            }
                            return;
                        }
                        // Success stores the discover type, login name, uid and bound phone before
                        // the history entry is saved with the current time.
                        PrefsUtil.putInt3("discovery_show", response.getDiscoverType());
                        PrefsUtil.putString3("login_username", account);
                        AppApplication.setUid(CommonUtils.toLongValue(Long.valueOf(response.getUid())).longValue());
                        PrefsUtil.putString3("account_bind_phone", response.getLoginName());

                        HistoryAccountHandler.saveHistoryAccount(account, System.currentTimeMillis(), password, "");
                        // The helper is created once, with mode 2 when visibleFlag is set (as
                        // initViews does for from 3) and 0 otherwise; login then runs with 2.
                        if (loginHelper == null) {
                            loginHelper = new LoginFlow(ShopKeeperLoginActivity.this, visibleFlag ? 2 : 0);
                        }
                        loginHelper.login(response, 2);
                    }

                }, new MyResponseErrorListener(ShopKeeperLoginActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error clears the token; the failure toast shows only when a network is
                // available.
                AppApplication.setAccessToken(null);
                if (NetworkReceiver.isNetworkAvailable()) {
                    CommonUtils.showToast(AppApplication.getAppContext(), getString(R.string.login_failure));
                }
            }
        }));
    }

}
