/*
 * Shows another user's character decoded from scanned JSON and offers one action, chosen by the
 * payload's friend type. onCreate checks the "extra_data" extra and hands it to showRole. showRole
 * stores the parsed RoleScanInfo in roleInfo, fills the name, signature, community and avatar, and
 * wires the button to one of three actions: open the friend-apply screen, open a chat, or, for a
 * character in another community, join that community and then apply for friendship. The last path
 * chains joinInterest, a background update of the app's role state, sendFriendApply and enterRole,
 * and each step relies on roleInfo having been set by showRole.
 */
package com.zenvolio.app.activity.qc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RoleScanInfo;
import com.zenvolio.app.network.restful.api.request.account.RolesV2CreateResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PrefsUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * 扫描人物信息页
 */
public class ScanRoleInfoActivity extends TitleBarActivity {

    private TextView nameText, worldText, hintText, signText;
    private ImageView headImage;
    private Button actionButton;
    /**
     * Set once in showRole. Later read by the click handlers and by the friend-apply response
     * handler.
     */
    private RoleScanInfo roleInfo;

    /**
     * interestId is the community to join, targetRole is the scanned character's id to befriend,
     * and nickname_joining goes into the apply message. The new role copies its profile from the
     * role for currentInterestId.
     */
    private void joinInterest(final long interestId, final long targetRole, final String nickname_joining) {
        int sex = AppApplication.getUserRole(currentInterestId).getSex();
        long uid = AppApplication.getUserRole(currentInterestId).getUid();
        final String nickName = AppApplication.getUserRole(currentInterestId).getNickname();
        final String imgPath = AppApplication.getUserRole(currentInterestId).getImgPath();
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ROLES_V2_CREATE);
        param.setResponseClazz(RolesV2CreateResponse.class);
        param.putParam("uid", uid);
        param.putParam("deviceInfo", CommonUtils.getDeviceInfo());
        // Only the scanned character's community is sent in interestIds.
        param.putParam("interestIds", interestId);
        param.putParam("nickname", nickName);
        param.putParam("sex", sex);
        param.putParam("imgPath", imgPath);
        sendRequest(new ApiRequest<RolesV2CreateResponse>(param,
                new MyResponseListener<RolesV2CreateResponse>(this, false) {
                    @Override
                    public void onResponse(final RolesV2CreateResponse response) {
                        super.onResponse(response);
                        // On success a toast says joining worked and the friend request is under
                        // way. A non-success response shows a failure toast and ends the chain
                        // there.
                        if (response.isSuccess()) {
                            CommonUtils.showToast(ScanRoleInfoActivity.this, "加入成功，正在添加好友");
                            CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                                @Override
                                protected Object doInBackground(Object... params) {
                                    List<UserRole> roles = response.getRolesList();

                                    // Each returned role is flagged true in prefs under its id
                                    // string, as in ScanInterestInfoActivity.
                                    if (roles != null) {
                                        for (UserRole userRole : roles) {
                                            PrefsUtil.putBoolean3(userRole.getId() + "", true);
                                        }
                                    }
                                    PrefsUtil.putString3("avatar_url", imgPath);
                                    // The role list is replaced even when it is null. The first
                                    // returned role becomes current only when the list is
                                    // non-empty.
                                    AppApplication.setUserRoles(roles);
                                    AppApplication.setAvatars(response.getAvatars());
                                    if (roles != null && !roles.isEmpty()) {
                                        AppApplication.setCurrentRole(roles.get(0),false);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    // This runs on the main thread after doInBackground has stored
                                    // the new roles. sendFriendApply resolves the user's role in
                                    // the joined interest from that stored state, so the order
                                    // matters.
                                    sendFriendApply(targetRole, nickname_joining, interestId, true);
                                }
                            }, new Object[0]);

                        } else {
                            CommonUtils.showToast(ScanRoleInfoActivity.this, "加入失败");
                        }
                    }
                },
                new MyResponseErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }
        ));
    }

    private void sendFriendApply(final long targetRole, final String nickname_joining, final long interestid, final boolean fromJoin) {
        // The request is authenticated with the app's access token and targets the character id in
        // targetRole.
        FriendsApplyParam request = new FriendsApplyParam(AppApplication.getAccessToken());
        request.setApiApplyId(targetRole);
        // The message is the fixed prefix followed by the joining user's nickname.
        request.setApiMessage("我是" + nickname_joining);
        // The sender side is the user's own role id in interestid, which is the freshly created
        // role when this follows a join.
        request.setApiWorldRid(AppApplication.getRoleId(interestid));
        sendRequest(new ApiRequest<>(request, new MyResponseListener<FriendsApplyResponse>(this) {
            @Override
            public void onResponse(FriendsApplyResponse response) {
                super.onResponse(response);
                // Any non-success result shows a toast and leaves the screen open.
                if (!response.isSuccess()) {
                    CommonUtils.showToast(ScanRoleInfoActivity.this, "申请好友失败");
                } else {
                    // When the request follows a join, the user enters the role matching
                    // roleInfo's interest name, if one exists, and the screen closes. Otherwise a
                    // profile-update broadcast is sent and RESULT_OK is returned to the caller
                    // before closing.
                    if (fromJoin) {
                        if(AppApplication.getRoleByInterestName(roleInfo.getInterestName())!=null)
                            enterRole(AppApplication.getRoleByInterestName(roleInfo.getInterestName()));
                        CommonUtils.showToast(getApplicationContext(), "好友申请已发送");
                        finish();
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "好友申请已发送");
                        BroadcastSender.sendProfileUpdate();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors get the base handling plus a failure toast, and the screen stays
                // open.
                super.onErrorResponse(error);
                CommonUtils.showToast(getApplicationContext(), "好友申请发送失败");
            }
        }));
    }

    /**
     * Unlike the version in ScanInterestInfoActivity, this one does not switch role. It opens the
     * index screen only for a logged-in user with a non-empty role list and always finishes.
     */
    private void enterRole(UserRole role) {
        if(AppApplication.getUserId()!=0&&role!=null){
            List<UserRole> roles = AppApplication.getUserRoles();
            if(roles!=null&&roles.size()>0) {
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    private void showRole(String extraData) {
        roleInfo = new Gson()
                .fromJson(extraData, RoleScanInfo.class);
        nameText.setText(roleInfo.getNickname());
        // A null or empty signature shows placeholder text.
        if (TextUtils.isEmpty(roleInfo.getSignature())) {
            signText.setText("暂无签名");
        } else {
            signText.setText(roleInfo.getSignature());
        }
        worldText.setText("来自 “" + roleInfo.getInterestName() + "” 的人物");
        Glide.with(this)
                .load(CommonUtils.getResizedImageUrl(roleInfo.getImgPath(), 60, 60))
                .placeholder(R.drawable.placeholder_circle_head_image)
                .centerCrop()
                .bitmapTransform(new GlideCircleTransform(this))
                .into(headImage);

        // Sex 1 selects the male pronoun; every other value selects the female one. The pronoun is
        // used only in the case 4 hint.
        String target = (roleInfo.getSex() == 1 ? "他" : "她");

        // Only friend types 1 to 5 wire the button. Any other value leaves the button with its
        // layout text and no listener.
        switch (roleInfo.getFriendType()) {
            case 1:
                actionButton.setText("加好友");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the friend-apply screen with only the target character's id.
                        Intent intent = new Intent(ScanRoleInfoActivity.this, FriendApplyVerifyActivity.class);
                        intent.putExtra("role_id", roleInfo.getId());
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                actionButton.setText("发消息");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat contact is built from the scanned character. The chat opens
                        // with from=1 and type=1, and this screen closes.
                        Contact contact = new Contact();
                        contact.setId(roleInfo.getId());
                        contact.setUserId(roleInfo.getUid());
                        contact.setImgPath(roleInfo.getImgPath());
                        contact.setNickename(roleInfo.getNickname());

                        Intent intent = new Intent(ScanRoleInfoActivity.this, ChatActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("contact", contact);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case 5:
                actionButton.setText("加好友");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ScanRoleInfoActivity.this, FriendApplyVerifyActivity.class);
                        intent.putExtra("role_id", roleInfo.getId());
                        // Unlike case 1, this also passes interest_id, which holds the user's own
                        // role id in the scanned character's interest, not the interest id itself.
                        intent.putExtra("interest_id", AppApplication.getRoleId(roleInfo.getInterestId()));
                        startActivity(intent);
                    }
                });
                break;
            case 3:
                actionButton.setText("发消息");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The channel id is derived from both sides' user ids and role ids. The
                        // user's side is the role held in the scanned character's interest.
                        long groupRoleId = AppApplication.getRoleId(roleInfo.getInterestId());
                        String channelId = ChatActivity.getP2PChannelId(roleInfo.getUid(), roleInfo.getId(), AppApplication.getUserId(), groupRoleId);

                        MessageConversation conversation = new MessageConversation();
                        conversation.setChannelId(channelId);
                        conversation.setRoleId(groupRoleId);
                        // The receiving role is the role for currentInterestId, while the
                        // conversation's own role is groupRoleId.
                        conversation.setReceiveRoleId(AppApplication.getUserRole(currentInterestId).getId());
                        conversation.setAvatar(roleInfo.getImgPath());
                        conversation.setName(roleInfo.getNickname());
                        conversation.setType(1);
                        // The timestamp is set to now, and the conversation is saved locally
                        // before it is passed to ChatActivity as JSON.
                        conversation.setLatestMsgTime(System.currentTimeMillis());
                        conversation.setLabel(roleInfo.getLabel());
                        ConversationHandler.saveConversation2(conversation);

                        Intent intent = new Intent(ScanRoleInfoActivity.this, ChatActivity.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("type", conversation.getType());
                        intent.putExtra("obj", GsonUtil.toJson(conversation));
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case 4:
                //不同社团人物
                hintText.setVisibility(View.VISIBLE);
                // The hint is shown only in this case. It names the community the user must join
                // and uses the pronoun chosen above.
                hintText.setText("你必须加入 ”" + roleInfo.getInterestName() + "” 才能添加" + target + "为你的好友，加入后自动发送好友申请");
                actionButton.setText("加入 ”" + roleInfo.getInterestName() + "“并加好友");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When canJoin refuses, the click does nothing. The nickname sent in the
                        // friend request is that of the current role.
                        if(canJoin(roleInfo.getInterestId(),roleInfo.getOperateType()))
                            joinInterest(roleInfo.getInterestId(), roleInfo.getId(), AppApplication.getUserRole(currentInterestId).getNickname());
                    }
                });
                break;
        }
    }

    /**
     * Same rule as in ScanInterestInfoActivity: false for interest id 0 or operateType 1, and true
     * otherwise.
     */
    private boolean canJoin(long interestId, int operateType) {
        if(interestId == 0){
            return false;
        }
        if(operateType == 1){
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sacned_role_info);
        setTitle2("详细资料");

        nameText = (TextView) findViewById(R.id.name);
        hintText = (TextView) findViewById(R.id.hint);
        actionButton = (Button) findViewById(R.id.action);
        worldText = (TextView) findViewById(R.id.world);
        signText= (TextView) findViewById(R.id.sign_result);
        headImage = (ImageView) findViewById(R.id.head_img);

        String extraDat = getIntent().getStringExtra("extra_data");
        // A missing or empty payload shows a load-failure toast and closes the screen before
        // showRole can set roleInfo.
        if (TextUtils.isEmpty(extraDat)) {
            CommonUtils.showToast(this, "数据加载失败");
            finish();
            return;
        }
        showRole(extraDat);
    }
}
