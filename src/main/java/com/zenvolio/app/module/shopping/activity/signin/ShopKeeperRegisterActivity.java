/*
 * Runs the shop-owner sign-up screen. Four text fields are re-validated on every keystroke to
 * enable the register button, and a separate button requests an SMS code for an 11-digit phone
 * number, then counts down sixty seconds on a scheduled executor. Register posts the invite code,
 * phone, code and encrypted password; a successful reply stores the session, then either opens
 * role creation when the account has no roles or picks a role in a background task, possibly
 * through a dialog. Once a role is current, the friend list is fetched and written to the local
 * contact store, and IndexActivity replaces this screen. The countdown and background tasks are
 * stopped or rebuilt in onPause, onResume and onDestroy.
 */
package com.zenvolio.app.module.shopping.activity.signin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.util.ExcludedCharFilter;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserShopParam;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2CreateUserShopResponse;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2SendCodeParam;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2SendCodeResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.activity.setting.HtmlActivity;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.image.imagepicker.ImageItem;
import com.zenvolio.core.util.CipherUtils;
import com.zenvolio.core.util.DeviceIdHelper;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PinyinUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.RoleFriend;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the click listener for its buttons, so every tap routes through onClick,
 * with unknown ids passed on to TitleBarActivity.
 */
public class ShopKeeperRegisterActivity extends TitleBarActivity {
    private Button registerBtn;
    private EditText inviteCodeEdt;
    private EditText usernameEdt;
    private EditText passwordEdt;
    private EditText verifyEdt;
    private TextView verifyBtn;

    /**
     * Launch origin from the "from" extra, 0 when absent. Value 3 makes a successful sign-up
     * finish earlier activities. For the right title button, 0 opens the login screen, while 1 and
     * 3 return to the caller instead.
     */
    private int source = 0;
    // -1 while no countdown runs; 0 is its last second, until the button is enabled again
    private int countdownSine = -1;
    /**
     * Replaced on each successful code request and on every onResume, and shut down in onPause, so
     * no ticks are scheduled while the screen is paused; the remaining seconds survive in
     * countdownSine.
     */
    private ScheduledExecutorService countdownExecutor;

    /**
     * Kept only so onDestroy can cancel them if the screen closes while roles or contacts are
     * still being processed.
     */
    private AsyncTask loadRolesTask;
    private AsyncTask syncContactsTask;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usernameClearImg:
                usernameEdt.getText().clear();
                break;
            case R.id.registerBtn:
                register();
                break;
            case R.id.apply_invite_code:
                startActivity(new Intent(this, ApplyInviteActivity.class));
                break;
            case R.id.verify_btn:
                String username = usernameEdt.getText().toString();
                // Same 11-digit, all-numeric rule that isInputValid applies, checked here so no
                // code request goes out for a malformed number; for example "12345" shows the
                // toast instead.
                if (username.length() == 11 && username.matches("[0-9]+")) {
                    sendVerifyCode();
                } else {
                    BarcodeLauncher.showToast(this, this.getString(R.string.input_right_phone));
                }
                break;
            case R.id.agreement:
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", this.getString(R.string.sample_app_role));
                startActivity(intent);
                break;
            default:
                // Any other id falls through to TitleBarActivity's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_keeper_register);
        // initViews must run first because readIntentExtras and setListeners use the view fields
        // it assigns. readIntentExtras runs before the watchers are attached, so a prefilled
        // username does not trigger validation.
        initViews();
        readIntentExtras();
        setListeners();
    }

    //初始化界面
    private void initViews() {
        registerBtn = (Button) this.findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);

        this.setTitle2(this.getString(R.string.open_shop));
        this.setRightTextOnly(this.getString(R.string.shopkeeper_login));

        inviteCodeEdt = (EditText) findViewById(R.id.invite_code);
        usernameEdt = (EditText) this.findViewById(R.id.usernameEdt);
        passwordEdt = (EditText) this.findViewById(R.id.passwordEdt);
        verifyEdt = (EditText) this.findViewById(R.id.verifyEdt);
        // Spaces are blocked in the password field through ExcludedCharFilter.
        ExcludedCharFilter.setExcludedChars(passwordEdt, " ");
        verifyBtn = (TextView) this.findViewById(R.id.verify_btn);
    }

    //获取上个页面传过来的参数
    private void readIntentExtras() {
        source = this.getIntent().getIntExtra("from", 0);
        if (source == 3) {
            this.visibleFlag = true;
        }

        String username = this.getIntent().getStringExtra("user_name");
        // A name is copied in only when it is non-empty and has no '@', so an email-style name
        // leaves the field blank. The cursor is moved to the end of the copied text.
        if (!TextUtils.isEmpty(username) && !username.contains("@")) {
            usernameEdt.setText(username);
            usernameEdt.setSelection(username != null ? username.length() : 0);
            registerBtn.setEnabled(false);
        }
    }

    private void setListeners() {
        verifyBtn.setOnClickListener(this);
        findViewById(R.id.usernameClearImg).setOnClickListener(this);
        findViewById(R.id.apply_invite_code).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);

        // Starts disabled. Each of the four watchers below re-runs isInputValid after any edit in
        // its own field, so the button reflects all four fields together, not just the one being
        // typed in.
        registerBtn.setEnabled(false);
        inviteCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isInputValid()) {
                    registerBtn.setEnabled(true);
                } else {
                    registerBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        usernameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isInputValid()) {
                    registerBtn.setEnabled(true);
                } else {
                    registerBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isInputValid()) {
                    registerBtn.setEnabled(true);
                } else {
                    registerBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isInputValid()) {
                    registerBtn.setEnabled(true);
                } else {
                    registerBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //检查输入的注册信息是否有效
    private boolean isInputValid() {
        String code = inviteCodeEdt.getText().toString();
        String account = usernameEdt.getText().toString();
        String password = passwordEdt.getText().toString();
        String verify = verifyEdt.getText().toString();
        // Trace: invite code "ABC123" (6 chars), an 11-digit phone, password "abcdef" (6 chars)
        // and code "1234" all pass. A 9-character invite code, a 12-digit phone, a 5-character
        // password or a 3-digit code each returns false. Only lengths and digits are checked here,
        // not the content.
        if (!(code.length() >= 6 && code.length() <= 8)) {
            return false;
        }
        // String.matches tests the whole string, so every character must be a digit.
        if (!(account.length() == 11 && account.matches("[0-9]+"))) {
            return false;
        }
        if (password.length() < 6) {
            return false;
        }
        if (verify.length() != 4) {
            return false;
        }
        return true;
    }

    //请求注册接口
    private void register() {
        final String username = usernameEdt.getText().toString();
        String verify = verifyEdt.getText().toString();
        final String password = passwordEdt.getText().toString();
        String code = inviteCodeEdt.getText().toString();

        // Built with the current access token. Source 2 and type 2 are constants sent with each
        // shop registration.
        RegisterV2CreateUserShopParam param = new RegisterV2CreateUserShopParam(AppApplication.getAccessToken());
        param.setApiDeviceInfo(BarcodeLauncher.getDeviceInfo(1));
        param.setApiLoginName(username);
        param.setApiVerifyCode(verify);
        param.setApiSellerCode(code);
        param.setApiSource(2);
        String encryptString = null;
        try {
            // The username, the literal separator and the password are joined and passed through
            // CipherUtils.encrypt, and the encrypted result is what goes into the password
            // parameter.
            String content = username + "&FINGER&" + password;
            encryptString = CipherUtils.encrypt(content,
                    "YOUR_CIPHER_KEY");
            param.setApiPassword(encryptString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.setApiType(2);
        param.setApiPassword(encryptString);
        // Registration also carries a device id from DeviceIdHelper.
        param.setApiRegistImei(new DeviceIdHelper(this).getDeviceId().toString());

        ApiRequest req = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                // Casts the generic response to the shop-registration response type before
                // handling it.
                handleCreateResponse((RegisterV2CreateUserShopResponse) response);
            }

            public void handleCreateResponse(final RegisterV2CreateUserShopResponse response) {
                // Base handling runs first, before either the success or the failure branch.
                super.onResponse(response);
                if (response.isSuccess()) {
                    PrefsUtil.putInt3("discovery_show", response.getDiscoverType());
                    final String accessToken = response.getAccessToken();
                    PrefsUtil.putString3("login_username", username);
                    // The uid from the reply is boxed and passed through
                    // BarcodeLauncher.toLongValue before being stored as the app's uid.
                    AppApplication.setUid(BarcodeLauncher.toLongValue(Long.valueOf(response.getUid())).longValue());
                    PrefsUtil.putString3("account_bind_phone", response.getLoginName());
                    HistoryAccountHandler.saveHistoryAccount(username, System.currentTimeMillis(), password, "");
                    // An account with no roles (null or empty list) skips role selection. The
                    // token is stored, any cached roles, current role and avatars are cleared, and
                    // CreateRoleActivity is started with the interest id, the uid and the saved
                    // login name.
                    if (response.getRoles() == null || response.getRoles().size() == 0) {
                        AppApplication.setAccessToken(accessToken);
                        hideProgress();
                        AppApplication.setRoles((List<UserRole>) null);
                        AppApplication.setCurrentRole(null);
                        AppApplication.setAvatars((List) null);
                        if (source == 3) {
                            finishPreviousActivities();
                        }
                        long interestId = BarcodeLauncher.getCurrentInterestId(ShopKeeperRegisterActivity.this);
                        CreateRoleActivity.startForResult(ShopKeeperRegisterActivity.this, 2, interestId, AppApplication
                                .getUid().longValue(), PrefsUtil.getString3("login_username", null));
                        return;
                    }
                    // When roles exist, loadRoles runs off the UI thread and its result reaches
                    // onRolesLoaded on the UI thread, where dialogs may be shown. The task is kept
                    // in a field so it can be cancelled.
                    loadRolesTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return loadRoles(response, accessToken);
                        }
                        @Override
                        protected void onPostExecute(Object result) {
                            onRolesLoaded((List<UserRole>) result);
                        }
                    };
                    BarcodeLauncher.executeTask(loadRolesTask, new Object[0]);
                } else {
                    // Only a duplicate-login-name failure gets a toast; the error code and
                    // sub-message of any failure are logged.
                    if ("login_name_not_unique".equals(response.getSubCode())) {
                        BarcodeLauncher.showToast(ShopKeeperRegisterActivity.this, ShopKeeperRegisterActivity.this.getString(R.string.exists_account));
                    }
                    LogUtil2.logError("mm", "code = " + response.getErrorCode() + " msg = " + response.getSubMsg());
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(req);
    }

    private void sendVerifyCode() {
        // Disabled at once so repeated taps cannot send several requests. It is re-enabled on a
        // failed reply or a network error, and after a successful one only when the countdown
        // ends.
        verifyBtn.setEnabled(false);
        final String username = usernameEdt.getText().toString();
        RegisterV2SendCodeParam param = new RegisterV2SendCodeParam(AppApplication.getAccessToken());
        param.setApiLoginName(username);
        param.setApiSource(2);
        ApiRequest req = new ApiRequest(param, new MyResponseListener(ShopKeeperRegisterActivity.this) {
            @Override
            public void onResponse(Object response) {
                handleSendCodeResponse((RegisterV2SendCodeResponse) response);
            }

            public void handleSendCodeResponse(RegisterV2SendCodeResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Any earlier executor is shut down before a new one is made, so the old
                    // countdown stops scheduling ticks before the new one starts.
                    if (countdownExecutor != null) {
                        countdownExecutor.shutdown();
                    }
                    // Sixty seconds: with a tick every 1000 ms starting at once, the button shows
                    // 60 down to 1 over sixty ticks. The sixty-first tick, at about 60 s, finds 0
                    // and re-enables the button.
                    countdownSine = 60;
                    countdownExecutor = Executors.newSingleThreadScheduledExecutor();
                    startCountdown();
                    BarcodeLauncher.showToast(ShopKeeperRegisterActivity.this, "验证码获取成功");
                } else {
                    verifyBtn.setEnabled(true);
                }
            }
        }, new MyResponseErrorListener(ShopKeeperRegisterActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                verifyBtn.setEnabled(true);
            }
        });
        sendRequest(req);
    }

    private void startCountdown() {
        // Text uses menu_text while counting and is set back to new_black when the countdown
        // finishes.
        verifyBtn.setTextColor(this.getResources().getColor(R.color.menu_text));
        // The check runs on the executor thread, but every view change and the decrement are
        // posted with runOnUiThread, because views may only be touched on the UI thread.
        countdownExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (countdownSine > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // resend_second is used as a format string for the remaining seconds,
                            // with two apostrophes appended.
                            verifyBtn.setText(String.format(ShopKeeperRegisterActivity.this.getString(R.string.resend_second) + "''", countdownSine));
                            countdownSine--;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The executor shuts itself down from the final tick, and -1 tells
                            // onResume that there is no countdown to resume.
                            countdownExecutor.shutdown();
                            countdownSine = -1;
                            verifyBtn.setText(ShopKeeperRegisterActivity.this.getString(R.string.resend));
                            verifyBtn.setTextColor(ShopKeeperRegisterActivity.this.getResources().getColor(R.color.new_black));
                            verifyBtn.setEnabled(true);
                        }
                    });
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Applies a role picked from the list dialog. Its avatar and nickname go to preferences and
     * account history, it becomes the current role, and then friends are synced before entering
     * the app.
     */
    private void selectRole(UserRole role) {
        PrefsUtil.putString3("avatar_url", role.getImgPath());
        AppApplication.setCurrentRole(role);
        HistoryAccountHandler.updateUserImg(PrefsUtil.getString3("login_username",null), role.getImgPath());
        PrefsUtil.putString3("login_nickname", role.getNickname());
        syncFriendsAndEnterApp();
    }

    /**
     * Runs inside loadRolesTask's doInBackground. Stores the token, roles and avatars, then looks
     * for the role whose id equals the reply's last-used role id and saves that role's avatar and
     * nickname. If no role matches, or the match has a status other than 2, the match becomes the
     * current role (null when none matched) and null is returned. Only a match with status 2
     * returns the full role list so the user can choose.
     */
    private List<UserRole> loadRoles(RegisterV2CreateUserShopResponse response, String accessToken) {
        AppApplication.setAccessToken(accessToken);
        AppApplication.setRoles(response.getRoles());
        AppApplication.setAvatars(response.getAvatars());

        // 读取上次登录的角色信息
        UserRole lastUsedRole = null;
        for (UserRole r : response.getRoles()) {
            if (r.getId() == response.getLastUsedRole()) {
                lastUsedRole = r;
                PrefsUtil.putString3("avatar_url", r.getImgPath());
                HistoryAccountHandler.updateUserImg(PrefsUtil.getString3("login_username",null), r.getImgPath());
                PrefsUtil.putString3("login_nickname", r.getNickname());
                break;
            }
        }

        boolean hasNormalRole = false;
        // Example: with roles 5 and 7 and last used 7 at status 1, role 7 becomes current and null
        // is returned. The same case with status 2 returns both roles and leaves the current role
        // as it was.
        if (lastUsedRole == null || lastUsedRole.getStatus() != 2) {
            AppApplication.setCurrentRole(lastUsedRole);
        } else {
            hasNormalRole = true;
        }
        return hasNormalRole ? response.getRoles() : null;
    }

    /**
     * A null list means role selection is already settled, so friends are synced straight away.
     * Otherwise the current role is cleared and a ListDialog gets one entry per role whose status
     * is not 2, labelled with the nickname and the interest name.
     */
    private void onRolesLoaded(final List<UserRole> normalRoles) {
        if (normalRoles == null) {
            syncFriendsAndEnterApp();
        } else {
            AppApplication.setCurrentRole(null);
            ListDialog dialog = null;
            String tips = "";
            for (final UserRole r : normalRoles) {
                if (r.getStatus() == 2) {
                    continue;
                }
                if (dialog == null) {
                    dialog = new ListDialog().create(ShopKeeperRegisterActivity.this);
                }
                final ListDialog listDialog = dialog;
                dialog.addItem(r.getNickname() + "（" + r.getInterestName() + "）", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listDialog.dismiss();
                        selectRole(r);
                    }
                });
            }
            // When every role has status 2, no ListDialog is created. A TextDialog offers
            // CreateRoleActivity instead, and its message depends on the count: one role uses a
            // fixed alert string, several use forst_role_num_title formatted with the number.
            if (dialog != null) {
                dialog.setTitle(this.getString(R.string.frost_role_title));
            } else {
                final TextDialog textDialog = new TextDialog().create(ShopKeeperRegisterActivity.this);
                textDialog.setCanceledOnTouchOutside(false);
                if (normalRoles.size() == 1) {
                    tips = this.getString(R.string.select_frost_role_alert);
                } else {
                    tips = String.format(this.getString(R.string.forst_role_num_title), normalRoles.size());
                }
                textDialog.setHead(tips);
                textDialog.setTitle(this.getString(R.string.invite_forst_role_title));
                textDialog.addButton(this.getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                        CreateRoleActivity.startForResult(ShopKeeperRegisterActivity.this, 2,
                                AppApplication.getUid().longValue(), PrefsUtil.getString3("login_username", null));
                    }
                });
            }
            // Progress is hidden here for both dialog paths; on the null-list path it is left to
            // the friend sync.
            hideProgress();
        }
    }

    /**
     * Fetches all friends with the stored access token through sendRequestWithProgress. On success
     * it mirrors them into the local contact store and then enters the app; a null or empty friend
     * list enters the app directly. Progress is hidden before either exit.
     */
    public void syncFriendsAndEnterApp() {
        FriendsAllParam param = new FriendsAllParam(AppApplication.getAccessToken());
        ApiRequest req = new ApiRequest(param, new MyResponseListener(ShopKeeperRegisterActivity.this, false) {
            @Override
            public void onResponse(Object response) {
                handleFriendsResponse((FriendsAllResponse) response);
            }

            public void handleFriendsResponse(FriendsAllResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Filled by loadContacts on the background thread; created here so the task
                    // can capture it.
                    final List<Contact> contacts = new ArrayList<>();
                    final List<RoleFriend> friends = response.getFriends();
                    if (friends == null || friends.size() == 0) {
                        hideProgress();
                        enterAppAndFinish();
                        return;
                    }

                    syncContactsTask = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected ArrayList<ImageItem> doInBackground(Object[] params) {
                            return loadContacts(friends, contacts);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            hideProgress();
                            enterAppAndFinish();
                        }
                    };
                    BarcodeLauncher.executeTask(syncContactsTask, new Object[0]);
                }
            }

            // Runs on the background thread. Contacts for the role that matches this activity's
            // interestId are deleted first, then rebuilt from the friend list and saved in one
            // call, so the store mirrors the reply instead of merging with older rows. Friends
            // without a role are skipped, and zero or null fields are left unset on the Contact.
            // onPostExecute ignores the return value.
            protected ArrayList<ImageItem> loadContacts(List<RoleFriend> friends, List<Contact> contacts) {
                ContactHandler.getInstance().deleteAll(AppApplication.getRoleByInterestId(ShopKeeperRegisterActivity.this.interestId).getId());
                for (RoleFriend f : friends) {
                    Contact contact = new Contact();

                    if (0 != f.getAddTime()) {
                        contact.setAddtime(f.getAddTime());
                    }

                    if (f.getSource() != 0) {
                        contact.setSource(f.getSource());
                    }

                    UserRole role = f.getRole();
                    if (role == null) {
                        continue;
                    }

                    contact.setId(role.getId());

                    if (role.getImgPath() != null) {
                        contact.setImgPath(role.getImgPath());
                    }

                    if (0 != role.getBirthdate()) {
                        contact.setBirthdate(role.getBirthdate());
                    }

                    if (role.getNickname() != null) {
                        contact.setNickename(role.getNickname());
                        // The title is the first pinyin initial of the nickname in upper case; for
                        // example, initials "zs" give "Z". If BarcodeLauncher.isLetter rejects
                        // that character, the title becomes "#".
                        contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0) + "");
                        if (!BarcodeLauncher.isLetter(contact.getTitle())) {
                            contact.setTitle("#");
                        }
                    }

                    if (0 != role.getInterestId()) {
                        contact.setInterestId(role.getInterestId());
                    }

                    if (role.getSex() != 0) {
                        contact.setSex(role.getSex());
                    }

                    if (role.getLevel() != 0) {
                        contact.setLevel(role.getLevel());
                    }

                    if (0 != role.getUid()) {
                        contact.setUserId(role.getUid());
                    }

                    // Each contact is tied to the same role id that the delete and save calls use.
                    contact.setMyRoleId(AppApplication.getRoleByInterestId(ShopKeeperRegisterActivity.this.interestId).getId());
                    contact.setLabel(role.getLabel());
                    contacts.add(contact);
                }
                ContactHandler.getInstance().saveContactList(contacts, AppApplication.getRoleByInterestId(ShopKeeperRegisterActivity.this.interestId).getId());
                return null;
            }

        }, new MyResponseErrorListener(ShopKeeperRegisterActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequestWithProgress(req, false);
    }

    /**
     * Final step after friends are synced. It clears first_login, reports RESULT_OK to the caller
     * and finishes earlier activities when source is 3, then opens IndexActivity and closes this
     * screen.
     */
    private void enterAppAndFinish() {
        PrefsUtil.putBoolean3("first_login", false);
        setResult(RESULT_OK);
        if (source == 3) {
            finishPreviousActivities();
        }

        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The right title button switches to login. From source 0 it opens ShopKeeperLoginActivity for
     * a result, with from set to 1 and an 11-character name and password passed in. From 1 or 3 it
     * hands those values back as this screen's result and finishes. Other sources do nothing
     * beyond the base handling.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        switch (source) {
            case 0:
                Intent intent = new Intent(this, ShopKeeperLoginActivity.class);
                String username = usernameEdt.getText().toString();
                // Only the length is checked here, not the digits as in isInputValid.
                if (!TextUtils.isEmpty(username) && username.length() == 11) {
                    intent.putExtra("user_name", username);
                    intent.putExtra("user_password", passwordEdt.getText().toString());
                }
                intent.putExtra("from", 1);
                startActivityForResult(intent, 2);
                break;
            case 1:
            case 3:
                String usname = usernameEdt.getText().toString();
                if (!TextUtils.isEmpty(usname) && usname.length() == 11) {
                    Intent it = new Intent();
                    it.putExtra("user_name", usname);
                    it.putExtra("user_password", passwordEdt.getText().toString());
                    setResult(RESULT_OK, it);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftBackClick() {
        super.onLeftBackClick();
    }

    /**
     * Request code 2 is the one used to start the login screen. A RESULT_OK from it is passed on
     * to this screen's caller and this screen closes; any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * cancel(true) may interrupt the background work and stops onPostExecute from running, so no
     * dialog or navigation happens after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadRolesTask != null) {
            loadRolesTask.cancel(true);
        }
        if (syncContactsTask != null) {
            syncContactsTask.cancel(true);
        }
    }

    /**
     * Stops tick scheduling while paused. countdownSine keeps its value so onResume can continue
     * from it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countdownExecutor != null) {
            countdownExecutor.shutdown();
        }
    }

    /**
     * A fresh executor is made each time because a shut-down executor cannot be reused. If a
     * countdown was running (countdownSine 0 or more), the button stays disabled and ticks resume
     * from the saved value, so a countdown paused at 42 shows 42 again. On first start
     * countdownSine is -1 and nothing is scheduled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        countdownExecutor = Executors.newSingleThreadScheduledExecutor();
        if (countdownSine >= 0) {
            verifyBtn.setEnabled(false);
            startCountdown();
        }
    }


}
