/*
 * Runs the screen where a user creates a role by entering a nickname, choosing a gender and an
 * avatar, and optionally adding an invite code. When OK is tapped, the nickname and avatar are
 * checked. A local image is first uploaded to OSS; a network or third-party avatar is sent as is.
 * Then the role-creation request is posted. On success, an AsyncTask stores the returned roles and
 * preferences in the background. After that, fetchTagsOrFinish either opens tag selection or
 * finishes with RESULT_OK. The avatarUrl field is shared by the gender listener, the image-picker
 * result, the upload callback and the OK handler.
 */
package com.zenvolio.app.module.base.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RolesV2CreateResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.core.activity.TagsChooseActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.InterestInterestGetTagsWithRoleResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.dialog.TextDialog;
import com.zenvolio.core.weibo.ThirdUserInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 创建角色页面
 */
public class CreateRoleActivity extends TitleBarActivity {
    private ImageView avatarView;
    private Button okButton;
    private RadioButton manRadio;
    private EditText nicknameEdit;
    private EditText inviteCodeEdit;
    private ImageView nicknameClearView;

    /**
     * Starts as the default male avatar URL. The default male and female URLs mean no avatar has
     * been chosen yet, and the OK button refuses them. Otherwise this holds a network URL, a
     * third-party avatar URL, or a local file path from the image picker.
     */
    private String avatarUrl = "http://avatars.example/default/default_avatar_man.png";
    /**
     * Non-null only when the intent carried the third_user_info extra. initViews uses it to
     * prefill the nickname, avatar and gender.
     */
    private ThirdUserInfo thirdUserInfo;
    private long uid;
    private String username;
    /**
     * Each createIntent call puts true, and onCreate also defaults to true when the extra is
     * absent. When true, the role list is replaced, the user id is set and back presses ask for
     * confirmation.
     */
    private boolean firstRole;
    /**
     * Kept so onDestroy can cancel the background persistence if the screen goes away while it
     * runs.
     */
    private AsyncTask task;

    /**
     * Static, so it stays set for the life of the process once a role has been stored; nothing in
     * this class resets it to false.
     */
    public static boolean roleCreated = false;

    /**
     * 跳转到创建角色页面
     *
     * @param activity   需要回调的Activity
     * @param requestId  跳转的请求ID
     * @param interestId 兴趣圈ID
     * @param uid        用户ID
     * @param username   用户名
     */
    public static void startForResult(Activity activity, int requestId, long interestId,
                                      long uid, String username) {
        Intent intent = createIntent(activity, interestId, uid, username, null);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * 跳转到创建角色页面
     *
     * @param activity  需要回调的Activity
     * @param requestId 跳转的请求ID
     * @param uid       用户ID
     * @param username  用户名
     */
    public static void startForResult(Activity activity, int requestId,
                                      long uid, String username) {
        // Passes 0 as the interest id, so createIntent leaves out the interest extra, and
        // createRole later reads its default of 0.
        Intent intent = createIntent(activity, 0, uid, username, null);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * 直接跳转到创建角色页面
     *
     * @param activity   跳转Activity
     * @param interestId 兴趣圈ID
     * @param uid        用户ID
     * @param username   用户名
     */
    public static void start(Activity activity, long interestId, long uid, String username) {
        activity.startActivity(createIntent(activity, interestId, uid, username, null));
    }

    /**
     * 直接跳转到创建角色页面
     *
     * @param activity      跳转Activity
     * @param interestId    兴趣圈ID
     * @param uid           用户ID
     * @param username      用户名
     * @param thirdUserInfo 用三方登录 不为NULL
     */
    public static void start(Activity activity, long interestId,
                             long uid, String username, ThirdUserInfo thirdUserInfo) {
        activity.startActivity(createIntent(activity, interestId, uid, username, thirdUserInfo));
    }

    /**
     * Every entry point goes through here, so the extras read in onCreate and createRole are
     * always written with these same keys.
     */
    private static Intent createIntent(Context context, long interestId,
                                       long uid, String username, ThirdUserInfo info) {
        Intent intent = new Intent(context, CreateRoleActivity.class);
        // An interest id of 0 means none; the extra is omitted and getLongExtra falls back to 0.
        if (interestId != 0) {
            intent.putExtra("extra_interest_id", interestId);
        }
        intent.putExtra("extra_uid", uid);
        intent.putExtra("extra_username", username);
        intent.putExtra("extra_first_role", true);
        if (info != null) {
            // Stored as a Serializable extra, which onCreate reads back with getSerializableExtra.
            intent.putExtra("third_user_info", info);
        }
        return intent;
    }

    // 初始化
    private void initViews() {
        // Must run after setContentView and after onCreate has read thirdUserInfo, because the
        // prefill below depends on that field.
        okButton = (Button) findViewById(R.id.okBtn);
        manRadio = (RadioButton) findViewById(R.id.manRdt);
        nicknameEdit = (EditText) findViewById(R.id.nicknameEdt);
        inviteCodeEdit = (EditText) findViewById(R.id.invitationEdt);
        avatarView = (ImageView) findViewById(R.id.avatarImg);
        nicknameClearView = (ImageView) findViewById(R.id.nicknameClearImg);
        // The activity itself is the click listener, so all four views are dispatched through the
        // switch in onClick.
        avatarView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        nicknameEdit.setOnClickListener(this);
        nicknameClearView.setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.rgSex))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Swaps only between the two default avatars. For example, a picked local
                        // path or a third-party URL is kept when the gender changes, but the male
                        // default becomes the female default.
                        if ("http://avatars.example/default/default_avatar_man.png".equals(avatarUrl)
                                || "http://avatars.example/default/default_avatar_woman.png".equals(avatarUrl)) {
                            if (group.getCheckedRadioButtonId() == R.id.manRdt) {
                                avatarUrl = "http://avatars.example/default/default_avatar_man.png";
                            } else {
                                avatarUrl = "http://avatars.example/default/default_avatar_woman.png";
                            }
                        }
                    }
                });
        if (thirdUserInfo != null) {
            // Nicknames longer than 10 characters are cut. A 12-character third-party nickname
            // keeps its first 10 characters.
            if (thirdUserInfo.nickname != null && thirdUserInfo.nickname.length() > 10) {
                nicknameEdit.setText(thirdUserInfo.nickname.substring(0, 10));
            } else {
                nicknameEdit.setText(thirdUserInfo.nickname);
            }
            // Puts the cursor after the prefilled text.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
            // The TextWatcher is only added further down, so this setText does not trigger it; OK
            // must be enabled by hand here.
            okButton.setEnabled(true);
            // Because this equals thirdUserInfo.avatarUrl, the OK handler will create the role
            // with it directly instead of uploading.
            avatarUrl = thirdUserInfo.avatarUrl;
            // Requests the image resized to avatar_size_normal in both dimensions, shows a
            // placeholder while loading and crops it to a circle.
            Glide.with(this)
                    .load(BarcodeLauncher.getResizedImageUrl(avatarUrl, getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                    .placeholder(R.drawable.placeholder_avatar144).bitmapTransform(new GlideCircleTransform(this)).into(avatarView);
            // Only "m" selects male; any other gender value checks the female button.
            if (thirdUserInfo.gender.equals("m")) {
                manRadio.setChecked(true);
            } else {
                RadioButton womanRadio = (RadioButton) findViewById(R.id.womanRdt);
                womanRadio.setChecked(true);
            }
        }

        View scrollView = findViewById(R.id.scrollView);
        // Any touch on the scroll area hides the keyboard. Returning false lets the ScrollView
        // still handle the touch and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BarcodeLauncher.hideSoftInput(CreateRoleActivity.this);
                return false;
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty nickname hides the clear icon and disables OK, so the OK handler never
                // sees an empty field typed by the user.
                if (nicknameEdit.getText().toString().equals("")) {
                    nicknameClearView.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                } else {
                    nicknameClearView.setVisibility(View.VISIBLE);
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows progress, then uploads the local file at avatarPath with a key built from the client
     * id. The upload callback is the only path from here to createRole.
     */
    private void uploadAvatar(final String nickname, final int sex, final String avatarPath) {
        showProgress2();
        sendOssRequest(OSSManager.uploadFile(AppApplication.getCurrentUserId(), 2, avatarPath,
                BarcodeLauncher.buildUploadKey(BarcodeLauncher.getClientId(this)),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result,
                                          String folder, String img) {
                        // Replaces the local path with the uploaded image value returned by
                        // OSSManager, so the server receives that value instead of a device path.
                        avatarUrl = img;
                        createRole(nickname, sex, avatarUrl);
                    }

                    @Override
                    public void onFailure(boolean isOnlyClient, PutObjectRequest request,
                                          ClientException clientException,
                                          ServiceException serviceException) {
                        // Only failures not marked isOnlyClient fall back to creating the role
                        // with the default user head image; when isOnlyClient is true, this
                        // callback creates no role.
                        if (!isOnlyClient) {
                            createRole(nickname, sex, "http://avatars.example/default/default_user_head.png");
                        }
                    }
                }));
    }

    /**
     * Always sets RESULT_OK and finishes. It passes true to also open IndexActivity, and false
     * when TagsChooseActivity has just been started instead.
     */
    private void finishSetup(boolean isFinishActivity) {
        setResult(RESULT_OK);
        if (isFinishActivity) {
            Intent intent = new Intent(CreateRoleActivity.this, IndexActivity.class);
            startActivity(intent);
        }
        finish();
    }

    // 角色创建成功后, 运营类型为 12 且尚未记录标签选择时, 检查是否需要选择兴趣标签
    private void fetchTagsOrFinish() {
        // Both checks use the role that AppApplication now holds for currentInterestId, so this
        // must run only after the background task has stored the new roles.
        if (AppApplication.getRoleByInterestId(currentInterestId).getInterest().getOperateType() == 12
                && !InterestUtil.isInterestSaved(AppApplication.getRoleByInterestId(currentInterestId).getId())) {
            // 进入选择 兴趣
            ApiParam param = new ApiParam();
            param.setUrl(MallApiUrls.GET_TAGS_BY_ROLE_URL);
            param.setResponseClazz(InterestInterestGetTagsWithRoleResponse.class);
            param.putParam("rid", AppApplication.getRoleByInterestId(currentInterestId).getId());
            param.putParam("iid", currentInterestId);
            // onResponse casts the untyped response and delegates to handleTagsResponse, which
            // calls super.onResponse first so the base listener's handling still runs.
            ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
                public void handleTagsResponse(InterestInterestGetTagsWithRoleResponse response) {
                    super.onResponse(response);
                    boolean finish = true;
                    // When the request succeeds with a non-empty T1 and an empty or null T2, tag
                    // selection opens and the index is skipped. A non-empty T2 records the role as
                    // saved so it is not asked again. A failed response or an empty T1 goes
                    // straight to the index.
                    if (response.isSuccess() && response.getT1() != null && response.getT1().size() > 0) {
                        if (response.getT2() == null || response.getT2().size() == 0) {
                            // 进入 选择兴趣界面
                            Intent intent = new Intent(CreateRoleActivity.this, TagsChooseActivity.class);
                            startActivity(intent);
                            finish = false;
                        } else {
                            // 后台返回该用户已经选过 不需要再选
                            InterestUtil.setInterestSaved(AppApplication.getRoleByInterestId(currentInterestId).getId(), true);
                        }
                    }
                    finishSetup(finish);
                }

                @Override
                public void onResponse(Object response) {
                    handleTagsResponse((InterestInterestGetTagsWithRoleResponse) response);
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // A network error still completes setup and opens the index, so the user is
                    // never left on this screen after the role exists.
                    finishSetup(true);
                }
            });
            sendRequestWithProgress(request, true);
        } else {
            finishSetup(true);
        }
    }

    // 创建角色
    private void createRole(final String nickname, final int sex, final String img) {
        // The interest id is 0 when the screen was opened without one; it is sent as interestIds
        // either way.
        final long interestId = getIntent().getLongExtra("extra_interest_id", 0);
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ROLES_V2_CREATE);
        param.setResponseClazz(RolesV2CreateResponse.class);
        param.putParam("uid", uid);
        param.putParam("deviceInfo", BarcodeLauncher.getDeviceInfo());
        param.putParam("interestIds", interestId);
        param.putParam("nickname", nickname);
        param.putParam("sex", sex);
        param.putParam("imgPath", img);
        // The invite code is only sent when the field is non-empty.
        if (!TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
            param.putParam("inviteCode", inviteCodeEdit.getText().toString());
        }
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this, false) {
            public void handleRolesResponse(final RolesV2CreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // The roles, preferences and application state are written off the main
                    // thread. onPostExecute then runs on the main thread to move on.
                    task = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            List<UserRole> roles = response.getRolesList();
                            if (roles != null) {
                                for (UserRole role : roles) {
                                    // Writes one boolean flag per returned role, keyed by the role
                                    // id as a string; for example, role 42 sets key "42".
                                    PrefsUtil.putBoolean3("" + role.getId(), true);
                                }
                            }
                            // img is the value sent in this request, which after a failed upload
                            // is the default head image rather than avatarUrl.
                            PrefsUtil.putString3("avatar_url", img);
                            // Only for username logins; third-party logins leave the saved login
                            // name and nickname untouched.
                            if (username != null && thirdUserInfo == null) {
                                PrefsUtil.putString3("login_username", username);
                                HistoryAccountHandler.updateUserImg(PrefsUtil.getString3("login_username", null), avatarUrl);
                                PrefsUtil.putString3("login_nickname", nickname);
                            }
                            // A first role resets the user id and replaces the role list;
                            // otherwise the new roles are appended to the existing ones.
                            if (firstRole) {
                                AppApplication.setUserId(uid);
                                AppApplication.setRoles(roles);
                            } else {
                                AppApplication.addRoles(roles);
                            }
                            AppApplication.setAvatars(response.getAvatars());
                            // The first role in the response becomes the current role.
                            AppApplication.setCurrentRole(roles.get(0), false);

                            // Clears the three invite preferences stored under this uid, for
                            // example "invite_interest_id" followed by the uid.
                            PrefsUtil.remove2("invite_interest_name" + uid);
                            PrefsUtil.remove2("invite_interest_id" + uid);
                            PrefsUtil.remove2("invite_interest_operate_type" + uid);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // Set before fetchTagsOrFinish, which may finish the activity at once.
                            roleCreated = true;
                            hideProgress();
                            fetchTagsOrFinish();
                        }
                    };
                    BarcodeLauncher.executeTask(task);
                } else {
                    // An unsuccessful response only hides progress, leaving the form filled so OK
                    // can be tapped again.
                    hideProgress();
                }
            }

            @Override
            public void onResponse(Object response) {
                handleRolesResponse((RolesV2CreateResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                hideProgress();
            }
        });
        sendRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 101 is the request code passed to pickImage in onClick. 100 propagates RESULT_OK from
        // the started screen and closes this one.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // The picker returns a local file path. Storing it in avatarUrl makes the OK
                    // handler upload it before creating the role.
                    avatarUrl = intent.getStringExtra("extra_single_image_path");
                    Glide.with(this).load(new File(avatarUrl)).bitmapTransform(new GlideCircleTransform(this)).into(avatarView);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In first-role mode, back shows a confirmation dialog, and confirming finishes without
        // setting a result. Cancel only dismisses the dialog.
        if (firstRole) {
            final TextDialog dialog = new TextDialog();
            dialog.create(this);
            dialog.setTitle("退出操作将在下次登录时引导你完成未完成的操作\n\n确定要退出操作吗？");
            dialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                BarcodeLauncher.hideSoftInput(this);
                String nickname = nicknameEdit.getText().toString();
                // Rejects a nickname that starts with an ASCII space or a full-width space; the
                // next check does the same for trailing ones.
                if (nickname.startsWith(" ") || nickname.startsWith("　")) {
                    BarcodeLauncher.showToast(this, "昵称输入不规范");
                    break;
                }
                if (nickname.endsWith(" ") || nickname.endsWith("　")) {
                    BarcodeLauncher.showToast(this, "昵称输入不规范");
                    break;
                }
                // Rejects @, #, % and / in both ASCII and full-width form anywhere in the
                // nickname. For example, "ab#c" and "ab＠c" both fail.
                if (nickname.matches(".*@.*|.*#.*|.*%.*|.*/.*|.*％.*|.*＃.*|.*＠.*|.*／.*")) {
                    BarcodeLauncher.showToast(this, "昵称含有特殊字符");
                    return;
                }
                // Sex is sent as 1 when male is checked and 2 otherwise.
                final int sex = manRadio.isChecked() ? 1 : 2;
                if (avatarUrl.equals("http://avatars.example/default/default_avatar_man.png")
                        || avatarUrl.equals("http://avatars.example/default/default_avatar_woman.png")) {
                    BarcodeLauncher.showToast(this, "请设置头像后，再进行下一步");
                    return;
                } else {
                    // Network URLs and the unchanged, non-empty third-party avatar are sent
                    // directly. Anything else is a local picker path and goes through uploadAvatar
                    // first.
                    if (BarcodeLauncher.isNetworkUrl(avatarUrl)
                            || (thirdUserInfo != null && avatarUrl.equals(thirdUserInfo.avatarUrl)
                            && !TextUtils.isEmpty(thirdUserInfo.avatarUrl))) {
                        createRole(nickname, sex, avatarUrl);
                    } else {
                        uploadAvatar(nickname, sex, avatarUrl);
                    }
                }
                break;
            case R.id.avatarImg:
                // The request code 101 must match the case in onActivityResult that reads the
                // picked image path.
                BarcodeLauncher.pickImage(this, 1, 1, 101);
                break;
            case R.id.nicknameEdt:
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                // After 180 ms, scrolls by the view's height; smoothScrollTo clamps this to the
                // bottom so the lower fields come into view.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, scrollView.getHeight());
                    }
                }, 180);
                break;
            case R.id.nicknameClearImg:
                // Clearing the text fires the TextWatcher, which hides this icon and disables OK.
                nicknameEdit.setText("");
                break;
        }
        // Branches that end with break reach this call; the special-character and default-avatar
        // checks return and skip it.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_role);
        // The extras are read before initViews because that method uses thirdUserInfo to prefill
        // the form.
        uid = getIntent().getLongExtra("extra_uid", 0);
        username = getIntent().getStringExtra("extra_username");
        firstRole = getIntent().getBooleanExtra("extra_first_role", true);
        thirdUserInfo = (ThirdUserInfo) getIntent().getSerializableExtra("third_user_info");
        if (firstRole) {
            // First-role mode hides the title bar's left icon, so leaving goes through
            // onBackPressed's confirmation.
            setLeftIconVisible(false);
            setTitle2("注册");
        } else {
            setTitle2("创建角色");
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // Cancelling the task means onPostExecute will not run, so no tag request or
            // finishSetup follows after the activity is destroyed.
            task.cancel(true);
        }
        super.onDestroy();
    }
}
