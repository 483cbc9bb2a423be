/*
 * Shows a role's profile (avatar, nickname, signature, sex, level) from intent extras and, when it
 * is the current user's own profile, lets the user edit it. The nickname and signature dialogs,
 * the sex radio buttons and a chosen image all lead to updateRoleInfo, which sends one update
 * request carrying only the changed field. An avatar is first uploaded by uploadAvatar, and the
 * returned URL is then passed to updateRoleInfo. On success a background task rewrites the cached
 * roles, then the UI thread refreshes the views, writes the new values into the launching intent
 * and returns it as the result. A failed sex change is rolled back by revertSexChoice.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.RolesInfoUpdateParam;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.dialog.EditTextDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the radio buttons' checked-change listener; onClick overrides the parent's
 * handler and passes any view it does not recognize to super.onClick.
 */
public class UserInfoEditActivity extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * True means a read-only view of someone else's profile; onCreate defaults it to true, so the
     * screen opens read-only unless the caller passes false.
     */
    private boolean isOtherPeople;
    /**
     * Passed to every updateRoleInfo call; after a successful update it picks result code 100
     * (non-null and non-empty) or RESULT_OK.
     */
    private long[] roleIds;
    private ImageView avatarView;
    private TextView nameView;
    private TextView signatureView;
    private RadioButton girlRadio;
    private RadioButton boyRadio;
    /**
     * Used only to build the upload key for a new avatar.
     */
    private long roleId;
    /**
     * Avatar URL from the intent, used for the first load and the preview; updateRoleInfo has a
     * parameter of the same name that shadows this field.
     */
    private String avatarUrl;
    /**
     * Holds the latest role-cache update task so onDestroy can cancel it.
     */
    private AsyncTask updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        isOtherPeople = getIntent().getBooleanExtra("extra_other_people", true);
        roleId = getIntent().getLongExtra("role_id", 0);
        roleIds = getIntent().getLongArrayExtra("extra_role_ids");
        avatarUrl = getIntent().getStringExtra("extra_avatar_url");
        initViews();
    }


    private void initViews() {
        // Missing extras default to level 1 and sex 1, and sex 1 selects the male radio below.
        int level = getIntent().getIntExtra("extra_level", 1);
        int sex = getIntent().getIntExtra("user_sex", 1);
        String extraTitle = getIntent().getStringExtra("extra_title");
        String signature = getIntent().getStringExtra("extra_signature");
        String nickname = getIntent().getStringExtra("user_name");

        // An explicit title always wins; otherwise read-only mode gets a fixed title and own mode
        // shows the current role's interest name in parentheses.
        if (extraTitle != null) {
            setTitle2(extraTitle);
        } else {
            if (isOtherPeople) {
                setTitle2("详情");
            } else {
                setTitle2("个人信息(" + BaseApplication.getCurrentUserRole(interestId).getInterestName() + ")");
            }
        }

        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.nameTv);
        boyRadio = (RadioButton) findViewById(R.id.manRdt);
        signatureView = (TextView) findViewById(R.id.signatureTv);
        girlRadio = (RadioButton) findViewById(R.id.womanRdt);

        // Own mode makes the name and signature panels clickable; read-only mode removes the text
        // views' compound drawables and turns off clicking.
        if (!isOtherPeople) {
            findViewById(R.id.namePanel).setOnClickListener(this);
            findViewById(R.id.signaturePanel).setOnClickListener(this);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            signatureView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nameView.setClickable(false);
            signatureView.setClickable(false);
        }

        // The placeholder differs by mode, and showSignatureDialog matches the own-mode
        // placeholder exactly so the dialog opens empty instead of pre-filled with it.
        if (signature != null && !signature.isEmpty()) {
            signatureView.setText(signature);
        } else {
            if (isOtherPeople) {
                signatureView.setText("暂无签名");
            } else {
                signatureView.setText("编辑签名");
            }
        }

        nameView.setText(nickname);

        TextView levelTv = (TextView) findViewById(R.id.levelTv);

        levelTv.setText(level + "级");

        String desc = "关闭后，在\"" + BaseApplication.getCurrentUserRole(interestId).getInterestName() + "\"社团你的手机联系人将不能通过\"添加手机联系人\"添加你为朋友";
        ((TextView) findViewById(R.id.tvDesc)).setText(desc);


        // Any value other than 1, including 0, selects the female radio.
        if (sex == 1) {
            boyRadio.setChecked(true);
        } else {
            girlRadio.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked above, so showing the stored
        // sex does not send an update request.
        if (!isOtherPeople) {
            girlRadio.setOnCheckedChangeListener(this);
            boyRadio.setOnCheckedChangeListener(this);
        } else {
            // Read-only mode hides the unselected option and removes the drawable from the
            // remaining one.
            if (boyRadio.isChecked()) {
                girlRadio.setVisibility(View.GONE);
                boyRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                boyRadio.setVisibility(View.GONE);
                girlRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        // A caller-supplied title also hides the level, signature and privacy panels.
        if (extraTitle != null) {
            findViewById(R.id.levelPanel).setVisibility(View.GONE);
            findViewById(R.id.signaturePanel).setVisibility(View.GONE);
            findViewById(R.id.privatePanel).setVisibility(View.GONE);
        }

        if (!isOtherPeople) {
            // Groups the user's roles by nickname and avatar
            List<UserRole> userRoles = BaseApplication.getUserRoles();
            Map<String, List<UserRole>> map = new HashMap<>();
            for (int i = 0; i < userRoles.size(); i++) {
                UserRole userRole = userRoles.get(i);
                // Roles are grouped when their nickname and image path concatenate to the same
                // string; a null part becomes the text "null" in the key.
                String key = userRole.getNickname() + userRole.getImgPath();

                if (map.containsKey(key)) {
                    List<UserRole> userRoleList = map.get(key);
                    userRoleList.add(userRole);
                } else {
                    List<UserRole> userRoleList = new ArrayList<>();
                    userRoleList.add(userRole);
                    map.put(key, userRoleList);
                }
            }
        }

        // The avatar is requested at the avatar_size_normal pixel size in both dimensions and
        // circle-cropped. The panel listener is set in both modes because onClick chooses between
        // preview and chooser.
        int imgSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_normal);
        Glide.with(this).load(CommonUtils.getResizedImageUrl(avatarUrl, imgSize, imgSize)).placeholder(R.drawable.placeholder_avatar144).bitmapTransform(new GlideCircleTransform(this)).into(avatarView);
        findViewById(R.id.avatarPanel).setOnClickListener(this);
    }

    /**
     * Takes the sex whose update failed and re-checks the other option: 1 restores the female
     * radio, 2 restores the male one, and any other value does nothing. The listener is removed
     * around setChecked so the rollback does not fire onCheckedChanged and send a second request.
     */
    private void revertSexChoice(int sex) {
        if (sex == 1) {
            girlRadio.setOnCheckedChangeListener(null);
            girlRadio.setChecked(true);
            girlRadio.setOnCheckedChangeListener(this);
        } else if (sex == 2) {
            boyRadio.setOnCheckedChangeListener(null);
            boyRadio.setChecked(true);
            boyRadio.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Loads the cached role by id and applies only the fields that are set, using the same
     * convention as updateRoleInfo: null, or 0 for sex, means unchanged. An empty signature is
     * still applied, so a cleared signature is stored as "". The result is written back through
     * BaseApplication.updateRole.
     */
    private void updateLocalRole(long id, final String nickname, final int sex, final String avatar, final String signature, final Boolean rolePublic) {
        UserRole userRole = BaseApplication.getUserRoleById(id);
        if (nickname != null) {
            userRole.setNickname(nickname);
        }

        if (sex != 0) {
            userRole.setSex(sex);
        }

        if (avatar != null) {
            userRole.setImgPath(avatar);
        }

        if (signature != null) {
            userRole.setSignature(signature);
        }

        if (rolePublic != null) {
            userRole.setRolePublic(rolePublic);
        }

        BaseApplication.updateRole(userRole);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Read-only mode previews the resized and full-size avatar. Own mode opens the image
        // chooser with request code 100, which onActivityResult handles.
        if (id == R.id.avatarPanel) {
            if (isOtherPeople) {
                int imgSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_normal);
                CommonUtils.showImagePreview(this, CommonUtils.getResizedImageUrl(avatarUrl, imgSize, imgSize), avatarUrl, true);
            } else {
                CommonUtils.startImageChooser(this, 1, 1, 100);
            }
        } else if (id == R.id.namePanel) {
            showNicknameDialog(nameView.getText().toString());
        } else if (id == R.id.signaturePanel) {
            // Passes the displayed text, which may be the placeholder; showSignatureDialog maps
            // the own-mode placeholder to an empty input.
            showSignatureDialog(signatureView.getText().toString());
        } else {
            super.onClick(view);
        }
    }

    /**
     * The confirm button checks input in this order: empty, whitespace only, leading or trailing
     * ASCII or ideographic (U+3000) space, then more than 10 chars. trim() only strips chars up to
     * U+0020, so an input made only of U+3000 passes the trim check and is caught by the
     * startsWith check. " Tom" is rejected, but "Tom Lee" is accepted because inner spaces are
     * allowed. Only valid input closes the dialog and sends the nickname alone.
     */
    private void showNicknameDialog(final String nickname) {
        final EditTextDialog dialog = new EditTextDialog(this);
        dialog.setTitle("昵称");
        dialog.setMaxLength(10);
        dialog.setHint("输入你的昵称");
        dialog.setInput(nickname);
        dialog.setLeftBtn(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.getInputText().isEmpty()) {
                    CommonUtils.showToast(UserInfoEditActivity.this,
                            "请输入昵称");
                } else if (dialog.getInputText().trim().equals("")) {
                    CommonUtils.showToast(UserInfoEditActivity.this,
                            "昵称输入不规范");
                } else if (dialog.getInputText().startsWith(" ") || dialog.getInputText().startsWith("\u3000")) {
                    CommonUtils.showToast(UserInfoEditActivity.this,
                            "昵称输入不规范");
                } else if (dialog.getInputText().endsWith(" ") || dialog.getInputText().endsWith("\u3000")) {

                    CommonUtils.showToast(UserInfoEditActivity.this,
                            "昵称输入不规范");
                } else if (dialog.getInputText().length() > 10) {
                    CommonUtils.showToast(UserInfoEditActivity.this,
                            "昵称输入过长");
                } else {
                    dialog.dismiss();
                    updateRoleInfo(roleIds, null, null, dialog.getInputText(), 0, null, null);
                }
            }
        });
        dialog.show();
    }

    /**
     * The own-mode placeholder becomes an empty input. The only check is a length of at most 15.
     * The text is trimmed before sending, so all-blank input arrives as "" and updateRoleInfo
     * turns that into a clear-signature request.
     */
    private void showSignatureDialog(String signature) {
        final EditTextDialog dialog = new EditTextDialog(this);
        dialog.setTitle("签名");
        dialog.setMaxLength(15);
        dialog.setHint("输入你的个性签名");
        dialog.setInput(signature.equals("编辑签名") ? "" : signature);
        dialog.setLeftBtn(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.getInputText().length() > 15) {
                    CommonUtils.showToast(UserInfoEditActivity.this,
                            "签名输入过长");
                } else {
                    dialog.dismiss();

                    updateRoleInfo(roleIds, null, null, null, 0, dialog.getInputText().trim(), null);
                }
            }
        });
        dialog.show();
    }


    /**
     * Null strings or Boolean, and sex 0, mean "leave unchanged", so each caller sets one field.
     * The request always uses the current role's id and uid for interestId and the access token.
     * avatarPath is a local file path used only to redisplay the new avatar. roleIds only affects
     * the result code.
     */
    private void updateRoleInfo(final long[] roleIds, final String avatarUrl, final String avatarPath, final String nickname, final int sex, final String signature, final Boolean
            rolePublic) {
        RolesInfoUpdateParam requestParam = new RolesInfoUpdateParam(BaseApplication.getAccessToken());
        requestParam.setApiRid(BaseApplication.getCurrentUserRole(interestId).getId());
        requestParam.setApiUid(BaseApplication.getCurrentUserRole(interestId).getUid());
        if (avatarUrl != null) {
            requestParam.setApiImgPath(avatarUrl);
        }

        if (nickname != null) {
            requestParam.setApiNickname(nickname);
        }

        if (sex != 0) {
            requestParam.setApiSex(sex);
        }

        // An empty signature sets the clear flag instead of sending an empty value; null leaves
        // the signature out of the request.
        if (signature != null) {
            if (TextUtils.isEmpty(signature)) {
                requestParam.setApiIsClearSignature(true);
            } else {
                requestParam.setApiSignature(signature);
            }
        }

        if (rolePublic != null) {
            requestParam.setApiRolePublic(rolePublic);
        }

        sendRequest(new ApiRequest(requestParam,
                new MyResponseListener(UserInfoEditActivity.this, false) {
                    // Runs the parent listener's onResponse first, then applies this activity's
                    // success or failure handling.
                    public void handleResponse(ApiResponse apiResponse) {
                        super.onResponse(apiResponse);
                        if (apiResponse.isSuccess()) {
                            // The role-cache rewrite runs off the main thread; the task is stored
                            // in updateTask so onDestroy can cancel it.
                            CommonUtils.executeTask(updateTask = new AsyncTask<Object, Object, Object>() {

                                @Override
                                protected Object doInBackground(Object... params) {
                                    List<UserRole> list = BaseApplication.getUserRoles();
                                    // Creates a list of list.size() nulls because Collections.copy
                                    // throws if the destination is smaller than the source; the
                                    // loop then walks this snapshot of role references.
                                    List<UserRole> copiedRoles = new ArrayList<UserRole>(
                                            Arrays.asList(new UserRole[list.size()]));
                                    Collections.copy(copiedRoles, list);

                                    for (UserRole role : copiedRoles) {
                                        // Every cached role receives the same changed fields, not
                                        // only the role with the current id.
                                        updateLocalRole(role.getId(), nickname, sex, avatarUrl, signature, rolePublic);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    hideProgress();
                                    Intent intent = getIntent();
                                    // The toast depends on which field was set. A nickname-only
                                    // call (null, 0, null, null) fails the first test because
                                    // nickname is set and matches the second. The first test does
                                    // not check sex, so any call with the other four fields null
                                    // counts as a sex change. A call with several fields set gets
                                    // the general message.
                                    if (avatarUrl == null && nickname == null && signature == null && rolePublic == null)
                                        Toast.makeText(UserInfoEditActivity.this, "性别已修改",
                                                Toast.LENGTH_SHORT).show();
                                    else if (avatarUrl == null && sex == 0 && signature == null && rolePublic == null) {
                                        Toast.makeText(UserInfoEditActivity.this, "昵称已修改",
                                                Toast.LENGTH_SHORT).show();
                                        // A changed nickname is also saved under the
                                        // login_nickname preference key.
                                        PrefsUtil.putString3("login_nickname", nickname);
                                    } else if (nickname == null && sex == 0 && signature == null && rolePublic == null)
                                        Toast.makeText(UserInfoEditActivity.this, "头像已修改",
                                                Toast.LENGTH_SHORT).show();
                                    else if (avatarUrl == null && nickname == null && sex == 0 && rolePublic == null)
                                        Toast.makeText(UserInfoEditActivity.this, "签名已修改", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(UserInfoEditActivity.this, "角色信息已修改",
                                                Toast.LENGTH_SHORT).show();

                                    if (avatarUrl != null) {
                                        String url = avatarPath == null ? CommonUtils.getScaledImageUrl(avatarUrl, 60f, 60f) : "file://" + avatarPath;
                                        Glide.with(UserInfoEditActivity.this).load(url).placeholder(R.drawable.placeholder_avatar180).bitmapTransform(new GlideCircleTransform(UserInfoEditActivity
                                                .this)).into(avatarView);
                                        intent.putExtra("extra_avatar_url", avatarUrl);
                                        BroadcastSender.sendProfileUpdate();
                                    }

                                    if (nickname != null) {
                                        nameView.setText(nickname);
                                        intent.putExtra("user_name", nickname);
                                        BroadcastSender.sendProfileUpdate();
                                    }

                                    // The user already checked this button, and setChecked on an
                                    // already-checked button does not notify the listener, so this
                                    // does not send another request.
                                    if (sex != 0) {
                                        if (sex == 1) {
                                            boyRadio.setChecked(true);
                                        } else {
                                            girlRadio.setChecked(true);
                                        }
                                        intent.putExtra("user_sex", sex);
                                        BroadcastSender.sendProfileUpdate();
                                    }

                                    if (signature != null) {
                                        if (!signature.isEmpty()) {
                                            signatureView.setText(signature);
                                        } else {
                                            if (isOtherPeople) {
                                                signatureView.setText("暂无签名");
                                            } else {
                                                signatureView.setText("编辑签名");
                                            }
                                        }

                                        // May store "" after the signature is cleared. Unlike the
                                        // other fields, a signature change sends no profile-update
                                        // broadcast; the sliding-menu broadcast below is sent
                                        // after every success.
                                        intent.putExtra("extra_signature", signature);
                                    }
                                    BroadcastSender.sendSlidingMenuUpdate();
                                    // The result intent is the launching intent with its extras
                                    // updated under the keys onCreate read, so the caller can read
                                    // the new values directly.
                                    if (roleIds != null && roleIds.length != 0) {
                                        setResult(100, intent);
                                    } else {
                                        setResult(RESULT_OK, intent);
                                    }
                                }
                            }, new Object[]{});

                        } else {
                            // Only sex or signature edits reach revertSexChoice. A signature edit
                            // passes sex 0, so only a failed sex change is rolled back.
                            hideProgress();
                            if (avatarUrl == null && nickname == null) {
                                revertSexChoice(sex);
                            }

                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((ApiResponse) response);
                    }
                }, new MyResponseErrorListener(UserInfoEditActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error triggers the same sex rollback as an unsuccessful response,
                // after the parent listener's handling.
                if (avatarUrl == null && nickname == null) {
                    revertSexChoice(sex);
                }
            }
        }
        ));
    }

    /**
     * Shows progress, then uploads the file with the user id, type 2 and a key built from roleId.
     * On success the progress stays visible until updateRoleInfo's response hides it. Only a
     * failure that was not a cancellation hides progress and shows the upload-failed toast.
     */
    private void uploadAvatar(String path) {
        showProgress2();
        addRequest(OSSManager.uploadFile(BaseApplication.getUserId(), 2, path, CommonUtils.buildUploadKey(roleId),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String filePath, String url) {
                        updateRoleInfo(roleIds, url, filePath, null, 0, null, null);
                    }

                    @Override
                    public void onFailure(boolean cancelled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        if (!cancelled) {
                            hideProgress();
                            Toast.makeText(UserInfoEditActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 matches the startImageChooser call in onClick; a result other than RESULT_OK,
        // such as a cancelled chooser, is ignored.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("extra_single_image_path");
                    uploadAvatar(path);

                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching options fires once for the button being unchecked and once for the one being
        // checked; acting only on isChecked sends one request. Woman maps to 2 and man to 1, the
        // same coding initViews reads.
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.womanRdt) {
                updateRoleInfo(roleIds, null, null, null, 2, null, null);
            } else if (id == R.id.manRdt) {
                updateRoleInfo(roleIds, null, null, null, 1, null, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the AsyncTask stops onPostExecute from running, so the views and result of a
        // destroyed activity are not updated.
        if (updateTask != null) {
            updateTask.cancel(true);
        }
        super.onDestroy();
    }
}
