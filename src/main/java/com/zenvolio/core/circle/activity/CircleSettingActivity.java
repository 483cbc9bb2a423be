/*
 * Shows and changes the per-user settings of one circle and its chat conversation: the remark
 * name, mute and pin switches, history search and clearing, admin pages, who may join, and leaving
 * the circle. The club id, channel id, role and join type come from the launching Intent. The
 * stored conversation is loaded from the local database, and changes to it are written back and
 * pushed to each MessageListenerRegistry observer. Every exit path goes through finishWithResult,
 * which reports whether history was cleared or the circle was left. The join-permission dialog is
 * built once in initViews and reused for each selection.
 */
package com.zenvolio.core.circle.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ChatHistorySearchActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.activity.RemarkActivity;
import com.zenvolio.core.database.handler.CircleHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubsTypeGetResponse;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.listener.MessageListenerRegistry;
import com.zenvolio.core.view.dialog.TextDialog;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;

public class CircleSettingActivity extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {

    private long clubId;
    /**
     * Role read from the "club_role" extra, defaulting to 1. Value 1 hides the quit button, 2
     * hides the manager-setting row, and 3 hides the manager block and skips the join-type setup.
     */
    private int userRole = 1;

    private TextView remarkTv;
    private String remark;

    /**
     * The stored conversation for this channel. If none exists, it is a placeholder with id -1,
     * and listeners are then not notified of changes.
     */
    private MessageConversation conversation;
    private String channelId;
    private SwitchButton notifySwitch;
    private SwitchButton setTopSwitch;
    /**
     * Both flags are returned to the caller by finishWithResult.
     */
    private boolean clearedMessages;//clear message history
    private boolean exitedGroup;//exit group

    private TextView authTypeTv;
    private HashMap<Integer, String> authTypeNames;
    private Dialog permissionDialog;


    /**
     * Check marks for the three join options in the dialog. selectedIcon is the one currently
     * shown, so switching can hide the previous one.
     */
    private ImageView noAuthImg, needAuthImg, noAllAddImg;
    private View selectedIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_setting);
        setTitle2("设置");

        // The club id defaults to 0 when the extra is missing.
        clubId = getIntent().getLongExtra("apiCid", 0);
        channelId = getIntent().getStringExtra("channel_id");
        userRole = getIntent().getIntExtra("club_role", 1);

        initViews();
    }

    private void initViews() {
        // Looked up by the current role's id and the channel id passed in.
        conversation = ConversationHandler.getConversationByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
        boolean isNotify = false;
        boolean isTop = false;
        if (conversation == null) {
            conversation = new MessageConversation();
            conversation.setId(-1L);
        } else {
            isNotify = conversation.getIsNotify();
            isTop = conversation.getTopOrder() > 0;
        }

        // The quit button is shown only for roles other than 1.
        if (userRole != 1) {
            findViewById(R.id.quit_club_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.quit_club_btn).setOnClickListener(this);
        }

        notifySwitch = (SwitchButton) findViewById(R.id.notifyMsgSwitchButton);
        setTopSwitch = (SwitchButton) findViewById(R.id.setTopSwitchButton);

        remarkTv = (TextView)findViewById(R.id.tvRemark);
        // A saved remark is looked up with kind 3 and the club id as text. If it is empty, the
        // current role's nickname is shown instead.
        String savedRemark = RemarksHandler.getRemark2(BaseApplication.getCurrentUserRole(interestId).getId(), 3, "" + clubId);
        if (TextUtils.isEmpty(savedRemark)) {
            remark = BaseApplication.getCurrentUserRole(interestId).getNickname();
        } else {
            remark = savedRemark;
        }

        remarkTv.setText(remark);

        // Initial states are set before the listener is attached, so setting them doesn't trigger
        // onCheckedChanged or a database write.
        notifySwitch.setCheckedImmediately(isNotify);
        notifySwitch.setOnCheckedChangeListener(this);

        setTopSwitch.setCheckedImmediately(isTop);
        setTopSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.tvSearchMsg).setOnClickListener(this);
        findViewById(R.id.tvClearMsg).setOnClickListener(this);
        findViewById(R.id.notifyMsgPanel).setOnClickListener(this);
        findViewById(R.id.setTopPanel).setOnClickListener(this);
        findViewById(R.id.ll_set_manager).setOnClickListener(this);
        findViewById(R.id.ll_set_forbid).setOnClickListener(this);
        findViewById(R.id.ll_set_add_limit).setOnClickListener(this);
        findViewById(R.id.rlRemark).setOnClickListener(this);

        // The dialog's option rows and cancel button all route to this activity's onClick, which
        // tells them apart by view id.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_circle_add_permission, null);
        View ll_no_authentication = dialogView.findViewById(R.id.ll_no_authentication);
        View ll_need_authentication = dialogView.findViewById(R.id.ll_need_authentication);
        View ll_no_all_add = dialogView.findViewById(R.id.ll_no_all_add);
        ll_no_authentication.setTag(1);
        ll_need_authentication.setTag(2);
        ll_no_all_add.setTag(3);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this);
        ll_no_authentication.setOnClickListener(this);
        ll_need_authentication.setOnClickListener(this);
        ll_no_all_add.setOnClickListener(this);

        noAuthImg = (ImageView) dialogView.findViewById(R.id.img_no_authentication);
        needAuthImg = (ImageView) dialogView.findViewById(R.id.img_need_authentication);
        noAllAddImg = (ImageView) dialogView.findViewById(R.id.img_no_all_add);
        // Styled dialog anchored to the bottom of the window with a slide animation. It is shown
        // from the add-limit row and dismissed after a successful update or on cancel.
        permissionDialog = new Dialog(this, R.style.MyDialog);
        permissionDialog.setContentView(dialogView);
        permissionDialog.getWindow().setGravity(Gravity.BOTTOM);
        permissionDialog.getWindow().setWindowAnimations(R.style.SlideInUpSlideOutDownAnimation);

        authTypeTv = (TextView)findViewById(R.id.tv_au_type);
        updateManagerVisibility();
        // authTypeNames is only filled here, so showAuthType relies on this branch having run.
        if(userRole != 3) {
            authTypeNames = new HashMap<>();
            authTypeNames.put(1, "加入免身份验证    ");
            authTypeNames.put(2, "加入需要身份验证");
            authTypeNames.put(3, "不允许任何人加入");
            // Shows the join type passed in the Intent (default 2) at once, and then replaces it
            // with the server's value.
            showAuthType(getIntent().getIntExtra("club_into_type", 2));
            loadAuthType();
        }
    }

    /**
     * Moves the single visible check mark to the given join type and shows its label. It needs
     * authTypeNames and the dialog images, which initViews sets up first.
     */
    private void showAuthType(int type) {
        if(selectedIcon != null) {
            selectedIcon.setVisibility(View.INVISIBLE);
        }
        if (type == 1) {
            selectedIcon = noAuthImg;
        } else if (type == 2) {
            selectedIcon = needAuthImg;
        } else if (type == 3) {
            selectedIcon = noAllAddImg;
        } else {
            // Unknown types fall back to 1, so a value of 5 shows the first label and the first
            // check mark.
            type = 1;
            selectedIcon = noAuthImg;
        }
        authTypeTv.setText(authTypeNames.get(type));
        selectedIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the club's current join type. On success the result goes to
     * showAuthType; on failure a toast is shown and the Intent value stays.
     */
    private void loadAuthType() {
        ApiParam param = new ApiParam();
        param.setUrl(Url.CLUBS_TYPE_GET_URL);
        param.setResponseClazz(ClubsTypeGetResponse.class);
        param.putParam("cid", clubId);
        sendRequest(new ApiRequest(param, new MyResponseListener<ClubsTypeGetResponse>(this) {
            @Override
            public void onResponse(ClubsTypeGetResponse response) {
                super.onResponse(response);
                if(response.isSuccess()) {
                    showAuthType(response.getData());
                }else {
                    CommonUtils.showToast(CircleSettingActivity.this, "获取圈子认证权限失败");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Sends the chosen join type to the server. The screen and dialog change only after success,
     * so a failed update leaves the dialog open on the old choice.
     */
    private void updateAuthType(final int type) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.CLUBS_UPDATE_TYPE_URL);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("cid", clubId);
        param.putParam("intoType", type);
        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if(response.isSuccess()) {
                    showAuthType(type);
                    permissionDialog.dismiss();
                }else {
                    CommonUtils.showToast(CircleSettingActivity.this, "服务器出错");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Hides admin rows by role. Role 2 loses only the manager-setting row, and role 3 loses the
     * whole manager block.
     */
    private void updateManagerVisibility() {
        if(userRole == 2) {
            findViewById(R.id.ll_set_manager).setVisibility(View.GONE);
        }
        if(userRole == 3) {
            findViewById(R.id.ll_manager).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftBackClick() {
        // The title-bar back button and the system back button both return the same result.
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 100 is the remark editor started from the remark row. The new remark is
            // read only when that editor returns RESULT_OK.
            case 100:
                if(resultCode == RESULT_OK) {
                    remark = data.getStringExtra("result_new_remark");
                    remarkTv.setText(remark);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback that switches the notify or pinned status of the conversation.
     **/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == notifySwitch) {

            conversation.setIsNotify(isChecked);
            ConversationHandler.updateConversationNotify2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId, isChecked);

            // The notify change is saved to the database even for a placeholder conversation, but
            // only a stored conversation is sent to listeners.
            if (conversation.getId() != -1) {
                // Inform the listeners about the update of one conversation
                for (MessageListenerRegistry.MessageObserver mo : MessageListenerRegistry.getInstance().getListeners()) {
                    mo.onConversation(conversation);
                }
            }
        } else if (buttonView == setTopSwitch) {

            // Pinning is written to the database. The stored conversation is then reloaded so
            // listeners receive its new top order.
            ConversationHandler.setConversationPinned(BaseApplication.getCurrentUserRole(interestId).getId(), channelId, isChecked);

            if (conversation.getId() != -1) {
                conversation = ConversationHandler.getConversationByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
                // Inform the listeners about the update of one conversation
                for (MessageListenerRegistry.MessageObserver mo : MessageListenerRegistry.getInstance().getListeners()) {
                    mo.onConversation(conversation);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Always returns RESULT_OK. The two extras let the caller refresh after history was cleared or
     * the circle was left.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_is_clear_msg", clearedMessages);
        resultIntent.putExtra("extra_is_exit_group", exitedGroup);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rlRemark) {
            String title = "" + clubId;
            Intent i = RemarkActivity.createIntent(this, 3, title, remark);
            startActivityForResult(i, 100);
        } else if (viewId == R.id.notifyMsgPanel) {
            // Tapping the row toggles the switch, which then runs onCheckedChanged like a direct
            // tap.
            notifySwitch.toggle();
        } else if (viewId == R.id.setTopPanel) {
            setTopSwitch.toggle();
        } else if (viewId == R.id.tvSearchMsg) {
            Intent intent = new Intent(this, ChatHistorySearchActivity.class);
            intent.putExtra("channel_id", channelId);
            // The conversation's role id is used unless it is 0; then the current role's id is
            // used.
            intent.putExtra("role_id", conversation.getRoleId() != 0 ? conversation.getRoleId() : BaseApplication.getCurrentUserRole(interestId).getId());
            startActivity(intent);
        } else if (viewId == R.id.tvClearMsg) {
            // Messages change only after the user confirms. "否" just closes the dialog.
            TextDialog dialog = new TextDialog().create(this);
            dialog.setTitle("确定清空当前聊天记录？");
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the stored messages and the conversation's latest-message text for
                    // this channel, then sets the flag reported back through finishWithResult.
                    MessageHelper.clearMessageChatByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
                    ConversationHandler.updateConversationLatestMsg(BaseApplication.getCurrentUserRole(interestId).getId(), channelId, "", 1);
                    clearedMessages = true;
                    CommonUtils.showToast(CircleSettingActivity.this, "清空聊天记录成功");
                    // Listeners get the in-memory conversation object as it stands; it is not
                    // reloaded here.
                    if (conversation.getId() != -1) {
                        for (MessageListenerRegistry.MessageObserver mo : MessageListenerRegistry.getInstance().getListeners()) {
                            mo.onConversation(conversation);
                        }
                    }
                }
            });
        } else if (viewId == R.id.quit_club_btn) {
            TextDialog dialog = new TextDialog().create(this);
            dialog.setTitle("如果退出，本地聊天记录将会被删除？");
            dialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving runs only after confirmation. The dialog closes at once, and the
                    // outcome is shown by quitClub's toasts.
                    quitClub();
                    dialog.dismiss();
                }
            });
        } else if (viewId == R.id.ll_set_manager) {
            Intent intent = CircleSettingManagerActivity.createIntent(CircleSettingActivity.this, clubId);
            startActivity(intent);
        } else if (viewId == R.id.ll_set_forbid) {
            Intent i = CircleSettingForbidActivity.createIntent(this, clubId, userRole);
            startActivity(i);
        } else if (viewId == R.id.ll_set_add_limit) {
            // Shows the dialog built in initViews. Picking an option calls updateAuthType with 1,
            // 2 or 3.
            permissionDialog.show();
        } else if (viewId == R.id.ll_no_authentication) {
            updateAuthType(1);
        } else if (viewId == R.id.ll_need_authentication) {
            updateAuthType(2);
        } else if (viewId == R.id.ll_no_all_add) {
            updateAuthType(3);
        } else if (viewId == R.id.cancel) {
            permissionDialog.dismiss();
        } else {
            // Any other view, including title-bar views, is handled by TitleBarActivity.
            super.onClick(v);
        }
    }

    /**
     * Asks the server to remove the user from the circle. Local data is changed only after the
     * server reports success.
     */
    private void quitClub() {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.CLUBS_MEMBERS_LEAVE_URL);
        param.putParam("cid", clubId);//圈子ID
        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (!response.isSuccess()) {
                    CommonUtils.showToast(CircleSettingActivity.this.getApplicationContext(), "退出失败");
                } else {
                    CommonUtils.showToast(CircleSettingActivity.this.getApplicationContext(), "退出成功");
                    exitedGroup = true;
                    // Removes the club and its conversation from the local database. The
                    // conversation is found through the channel id derived from clubId, not the
                    // channel id from the Intent.
                    CircleHandler.deleteClub(clubId, BaseApplication.getCurrentUserRole(interestId).getId());
                    ConversationHandler.deleteConversationByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), ChatActivity.getClubChannelId(clubId));

                    // Sends the profile-update broadcast before returning to the caller with
                    // exitedGroup set.
                    BroadcastSender.sendProfileUpdate();
                    finishWithResult();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Network errors show the same failure toast as a failed response, and the screen
                // stays open.
                CommonUtils.showToast(CircleSettingActivity.this.getApplicationContext(), "退出失败");
            }
        }));
    }

}
