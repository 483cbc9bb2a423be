/*
 * Shows and edits the settings of one group chat channel: the member grid, group name, remark, pin
 * and notification switches, the save-to-contacts flag, clearing the history and leaving the
 * group. onCreate reads the channel id and the local conversation. initViews then wires the
 * controls and asks the server whether the group is saved to contacts. loadGroupData fills the
 * grid, first from the local cache and then from the chat server. Socket and REST replies are
 * routed through two Handlers: uiHandler refreshes the title, counts and grid by message code, and
 * handler hides progress and, on code 0, finishes with a result intent that carries the
 * cleared-messages and quit-group flags.
 */
package com.zenvolio.core.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.bean.MessageGroupMembersAddResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.util.listener.OnConversationChangedListener;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.contacts.activity.RemarkActivity;
import com.zenvolio.core.database.bean.GroupChatListItem;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.GroupChatHandler;
import com.zenvolio.core.database.handler.GroupListHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroup;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupCreateParam;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupDestroyParam;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupSelectParam;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupSelectResponse;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.view.MyGridView;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the checked-change listener only for the save-to-contacts switch; the pin and
 * notification switches get their own anonymous listeners in initViews.
 */
public class ChatGroupSettingActivity extends TitleBarActivity implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView groupNameText, allMemberText, remarkText;
    private View settingView;
    private ScrollView rootScroll;

    private SwitchButton topSwitch, notifySwitch, saveContactSwitch;
    private MyGridView gridView;
    private GroupMemberAdapter adapter;
    /**
     * Backing list of the grid adapter. Real members come first, then the add item (uid -100) and,
     * for the group master only, the remove item (uid -200), so the special entries always sit at
     * the tail.
     */
    private ArrayList<GroupChatMember> members = new ArrayList<>();

    private String channelId;
    private MessageConversation conversation;
    private MessageGroupCreateResult createResult;
    /**
     * Full member count reported by the server. It can exceed the number of real entries in
     * members, because applyGroupInfo caps the grid at 40 entries.
     */
    private int memberCount;
    /**
     * Set by setGroupName when the server name is blank, so the rename dialog opens with empty
     * input instead of the conversation's stored name.
     */
    private boolean groupNameEmpty;
    /**
     * Reported back to the caller by finishWithResult; both start false and are only ever set to
     * true.
     */
    private boolean clearedMsg, quitGroup;

    private Gson gson = new Gson();

    /**
     * Static, so it is shared by every instance of this screen. addListener does not check for
     * duplicates, so a listener added twice is notified twice per event.
     */
    private static List<OnConversationChangedListener> listeners = new ArrayList<>();

    public static void addListener(OnConversationChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnConversationChangedListener listener) {
        // List.remove(Object) drops only the first matching occurrence.
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Every message hides the progress indicator; only code 0 (successful quit) also finishes the
     * screen. quitGroup sends 1 on failure, which only hides progress.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case 0:
                    finishWithResult();
                    break;
            }
        }
    };

    /**
     * Builds a fresh adapter over the cleared list, then applies the cached JSON without re-saving
     * it. It then asks the chat server for the channel. The reply is applied on uiHandler with
     * canSave true, so the fresh copy overwrites the cache. If the cache holds nothing,
     * applyGroupInfo ignores the null and only the server reply fills the grid.
     */
    private void loadGroupData() {
        members.clear();
        adapter = new GroupMemberAdapter(this, 0, members);
        gridView.setAdapter(adapter);

        String groupInfoJson = GroupChatHandler.getGroupChannelDetail(BaseApplication
                .getCurrentUserRole(interestId).getId(), channelId);
        applyGroupInfo(groupInfoJson, false);

        // A JSONException can only come from put; the server request is then skipped and only
        // cached data is shown.
        try {
            JSONObject obj = new JSONObject().put("cid", channelId);
            ChatManager.getChannelInfo(obj, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    final String json = message.getBodyJson().toString();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyGroupInfo(json, true);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the group JSON and does nothing for null input or a code other than 200. Otherwise it
     * rebuilds members from scratch: the special items are added first and the real members are
     * inserted at index 0, so the specials end up at the tail.
     */
    private void applyGroupInfo(String groupInfoJson, boolean canSave) {
        if (groupInfoJson != null) {
            createResult = gson.fromJson(groupInfoJson, MessageGroupCreateResult.class);
            if (createResult.code == 200) {
                members.clear();
                addItem = new GroupChatMember();
                addItem.uid = -100;
                addItem.nick_name = "";
                members.add(addItem);
                // The remove item is only offered to the group master, the user whose id equals
                // createResult.master.
                if (BaseApplication.getUserId().longValue() == createResult.master) {
                    removeItem = new GroupChatMember();
                    removeItem.uid = -200;
                    removeItem.nick_name = "";
                    members.add(removeItem);
                }
                memberCount = createResult.members.size();
                int formerSize = members.size();
                // The grid holds at most 40 entries, specials included. Example: for a master of a
                // 50-member group, formerSize is 2 and toAddCount is 38. The first 38 members are
                // inserted, so the grid holds 40 entries while memberCount stays 50.
                int toAddCount = 40
                        - formerSize;
                if (createResult.members.size() > toAddCount) {
                    members.addAll(0, createResult.members.subList(0,
                            toAddCount));
                } else {
                    members.addAll(0, createResult.members);
                }
                // Message 1 makes uiHandler update the title and group name, redraw the grid and
                // scroll back to the top.
                uiHandler.sendEmptyMessage(1);
                // Only server replies are written back; re-applying cached JSON would just store
                // the same text again.
                if (canSave) {
                    GroupChatHandler.saveOrUpdateGroupChannelInfo2(BaseApplication
                                    .getCurrentUserRole(interestId).getId(), createResult.id,
                            groupInfoJson);
                }
            }
        }
    }

    /**
     * Copies the grid list, strips the add and remove items, points createResult.members at that
     * copy and stores createResult as JSON in the local cache on a background task. After
     * scheduling the task, it points createResult.members back at the live grid list on the
     * calling thread.
     */
    private void saveGroupMembers() {
        CommonUtils.executeTask(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                ArrayList<GroupChatMember> list = new ArrayList<GroupChatMember>();
                list.addAll(members);
                list.remove(removeItem);
                list.remove(addItem);
                createResult.members = list;
                GroupChatHandler.saveOrUpdateGroupChannelInfo2(BaseApplication
                                .getCurrentUserRole(interestId).getId(), channelId,
                        GsonUtil.toJson(createResult));
                return list;
            }
        }, new Object[0]);
        createResult.members = members;
    }

    /**
     * Must run after conversation is set, because the switches take their initial states from it.
     * The panels route their clicks to onClick, which toggles the matching switch.
     */
    protected void initViews() {
        settingView = findViewById(R.id.setting_v);
        remarkText = (TextView) findViewById(R.id.tvRemark);
        gridView = (MyGridView) findViewById(R.id.m_gridView);
        groupNameText = (TextView) findViewById(R.id.tvGroupName);
        rootScroll = (ScrollView) findViewById(R.id.rootScroll);

        allMemberText = (TextView) findViewById(R.id.group_all_member);
        topSwitch = (SwitchButton) findViewById(R.id.setTopSwitchButton);
        notifySwitch = (SwitchButton) findViewById(R.id.notifyNewMsgSwitchButton);
        saveContactSwitch = (SwitchButton) findViewById(R.id.saveToContactsSwitchButton);

        allMemberText.setOnClickListener(this);
        allMemberText.setOnClickListener(this);
        findViewById(R.id.tvClearMsg).setOnClickListener(this);
        findViewById(R.id.tvSearchMsg).setOnClickListener(this);
        findViewById(R.id.setTopPanel).setOnClickListener(this);
        findViewById(R.id.notifyMsgPanel).setOnClickListener(this);
        findViewById(R.id.rlGroupChatName).setOnClickListener(this);
        findViewById(R.id.btnDelAndQuitGroup).setOnClickListener(this);
        findViewById(R.id.saveToContactPanel).setOnClickListener(this);
        findViewById(R.id.rlRemark).setOnClickListener(this);

        // A top order greater than zero means the conversation is pinned.
        topSwitch.setCheckedImmediately(conversation.getTopOrder() > 0);
        // Unchecking unpins the conversation. Checking pins it afresh when its top order is 0, or
        // re-applies its existing top order otherwise. Either way every registered listener is
        // then told the conversation changed.
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    ConversationHandler.setConversationPinned(BaseApplication
                                    .getCurrentUserRole(interestId).getId(), channelId,
                            false);
                } else {
                    if (conversation.getTopOrder() == 0) {
                        ConversationHandler.setConversationPinned(BaseApplication
                                        .getCurrentUserRole(interestId).getId(), channelId,
                                true);
                    } else {
                        ConversationHandler.setConversationTopOrder(BaseApplication
                                        .getCurrentUserRole(interestId).getId(), channelId,
                                conversation.getTopOrder());
                    }
                }
                if (listeners != null && listeners.size() > 0) {
                    for (OnConversationChangedListener listener : listeners) {
                        listener.onEvent();
                    }
                }
            }
        });

        if (conversation.getIsNotify()) {
            notifySwitch.setCheckedImmediately(true);
        } else {
            notifySwitch.setCheckedImmediately(false);
        }
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new notify flag for this channel under the current role, then
                // notifies the listeners.
                ConversationHandler.updateConversationNotify2(BaseApplication
                        .getCurrentUserRole(interestId).getId(), channelId, isChecked);
                if (listeners != null && listeners.size() > 0) {
                    for (OnConversationChangedListener listener : listeners) {
                        listener.onEvent();
                    }
                }
            }
        });
        // Type 2 looks up a channel remark keyed by the channel id; with none stored, the current
        // role's nickname is shown instead.
        String remark = RemarksHandler.getRemark2(BaseApplication
                .getCurrentUserRole(interestId).getId(), 2, channelId);
        if (TextUtils.isEmpty(remark)) {
            remarkText.setText(BaseApplication.getCurrentUserRole(interestId).getNickname());
        } else {
            remarkText.setText(remark);
        }
        // First shows the locally stored saved flag; the server lookup below may then correct it.
        if (conversation.getIsGroupSavedToContactList()) {
            saveContactSwitch.setCheckedImmediately(true);
        } else {
            saveContactSwitch.setCheckedImmediately(false);
        }
        // The listener is attached only after the initial state is set, so the setup does not fire
        // a create or destroy request.
        saveContactSwitch.setOnCheckedChangeListener(this);

        // Asks the server for the saved group matching this channel and role nickname. A
        // successful reply whose group has the same cid marks the conversation as saved; any other
        // successful or failed reply marks it as not saved.
        RoleGroupSelectParam roleGroupSelectParam = new RoleGroupSelectParam(BaseApplication.getAccessToken());
        roleGroupSelectParam.setApiCid(channelId);
        roleGroupSelectParam.setApiRoleName(BaseApplication.getCurrentUserRole(interestId).getNickname());
        ApiRequest s = new ApiRequest<RoleGroupSelectResponse>(
                roleGroupSelectParam, new MyResponseListener<RoleGroupSelectResponse>(this) {
            @Override
            public void onResponse(RoleGroupSelectResponse roleGroupSelectResponse) {
                super.onResponse(roleGroupSelectResponse);
                if (roleGroupSelectResponse.isSuccess()) {
                    RoleGroup group = roleGroupSelectResponse.getGroup();
                    if (group != null && channelId.equals(group.getCid())) {
                        //已经保存到通讯录中    服务器中有这个群数据
                        ConversationHandler.updateConversationIsSaved2(
                                conversation.getRoleId(), channelId, true);
                        // Detaching the listener around setCheckedImmediately keeps this
                        // correction from firing onCheckedChanged and sending a create or destroy
                        // request.
                        saveContactSwitch.setOnCheckedChangeListener(null);
                        saveContactSwitch.setCheckedImmediately(true);
                        saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);
                    } else {
                        ConversationHandler.updateConversationIsSaved2(
                                conversation.getRoleId(), channelId, false);
                        saveContactSwitch.setOnCheckedChangeListener(null);
                        saveContactSwitch.setCheckedImmediately(false);
                        saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);
                    }
                } else {

                    ConversationHandler.updateConversationIsSaved2(
                            conversation.getRoleId(), channelId, false);
                    saveContactSwitch.setOnCheckedChangeListener(null);
                    saveContactSwitch.setCheckedImmediately(false);
                    saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);
                }
            }
        }, new MyResponseErrorListener(this) {
            // On a network error the local flag and the switch keep the values they already had.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        });

        sendRequestWithProgress(s, false);
    }

    /**
     * Codes: 1 after group info is applied, 2 after a member is kicked, 3 after members are added,
     * 100 after a failed kick. Every code then redraws the grid, reveals the settings view and
     * rewrites the all-members label with memberCount.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A count of 0 leaves the plain title set in onCreate.
                    if (memberCount > 0) {
                        setTitle2("详情(" + memberCount + "人)");
                    }
                    setGroupName(createResult.channel_name);
                    break;
                case 2:
                    hideProgress();
                    // The kick callback posts the list removal just before sending this message to
                    // the same handler, so the removal runs first. The redraw below therefore no
                    // longer shows the kicked member.
                    memberCount--;
                    setTitle2("详情(" + memberCount + "人)");
                    break;
                case 3:
                    setTitle2("详情(" + memberCount + "人)");
                    break;
                case 100:
                    hideProgress();
                    break;
            }
            adapter.notifyDataSetChanged();
            settingView.setVisibility(View.VISIBLE);
            allMemberText.setText("全部群成员（" + String.valueOf(memberCount) + "）");
            // Only a full info load scrolls back to the top; the smaller updates keep the current
            // scroll position.
            if (msg.what == 1) {
                rootScroll.scrollTo(0, 0);
            }
        }
    };

    /**
     * The title-bar back button returns the same result as the hardware back key.
     */
    @Override
    public void onLeftBackClick() {
        finishWithResult();
    }

    /**
     * References to the special entries created in applyGroupInfo, kept so saveGroupMembers can
     * strip them. removeItem is assigned only when the current user is the master.
     */
    private GroupChatMember addItem, removeItem;

    /**
     * Request codes: 100 for adding members, 101 for viewing all members, 102 for deleting members
     * and 103 for editing the remark.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // 返回添加成员结果
                if (resultCode == 100) {
                    // The member chooser signals success with result code 100 rather than
                    // RESULT_OK and passes the added members as the serializable extra "obj".
                    MessageGroupMembersAddResult addResult = (MessageGroupMembersAddResult) data
                            .getSerializableExtra("obj");
                    // New members go in just before the special tail. The master has two special
                    // entries and other users one. Example: [A, B, add, remove] has size 4, so C
                    // is inserted at 2, giving [A, B, C, add, remove].
                    if (BaseApplication.getUserId() == createResult.master) {
                        members.addAll(members.size() - 2, addResult.append_members);
                    } else {
                        members.addAll(members.size() - 1, addResult.append_members);
                    }
                    // The count is bumped by the number added, message 3 retitles the screen, and
                    // the new list is written to the local cache.
                    memberCount = memberCount + addResult.append_members.size();
                    uiHandler.sendEmptyMessage(3);
                    saveGroupMembers();
                }
                break;
            case 101:
                // 返回查看所有群成员
                if (resultCode == RESULT_OK) {
                    // Rebuilds the grid from the locally cached group JSON without writing it
                    // back.
                    applyGroupInfo(GroupChatHandler.getGroupChannelDetail(
                                    BaseApplication.getCurrentUserRole(interestId).getId(), channelId),
                            false);
                }
                break;
            case 102:
                // 返回删除群成员
                if (resultCode == RESULT_OK) {
                    applyGroupInfo(GroupChatHandler.getGroupChannelDetail(
                                    BaseApplication.getCurrentUserRole(interestId).getId(), channelId),
                            false);
                }
                break;
            case 103:
                //修改备注
                if (RESULT_OK == resultCode) {
                    // Shows the new remark returned by RemarkActivity; nothing is stored here.
                    String newRemark = data.getStringExtra("result_new_remark");
                    remarkText.setText(newRemark);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Always returns RESULT_OK, with the two flags telling the caller whether the history was
     * cleared and whether the user left the group.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("extra_is_clear_msg", clearedMsg);
        data.putExtra("extra_is_quit_group", quitGroup);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Leaves the group by kicking the current user and role from the channel. Reply codes 200 and
     * 3007 both count as left. In that case the quit flag is set, message 0 hides progress and
     * finishes, and the local group entry and stored messages of the channel are deleted. Any
     * other code sends message 1, which only hides progress.
     */
    private void quitGroup() {
        CommonUtils.showToast(this, "删除并退出群");
        JSONObject request = new JSONObject();
        // A JSONException can only come from put; the request is still sent with whatever fields
        // were added before it.
        try {
            request.put("cid", channelId);
            request.put("uid", BaseApplication.getUserId().longValue());
            request.put("iid", interestId);
            request.put("rid", BaseApplication.getCurrentUserRole(interestId).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress2();
        ChatManager.kickChannel2(request, new OnDataHandler() {

            @Override
            public void onData(MetallicaMessage.Message message) {
                LogUtil2.logError("kickChannel",
                        message.getBodyJson().toString());
                if (message.getBodyJson().optInt("code") == 200 ||
                        message.getBodyJson().optInt("code") == 3007) {
                    quitGroup = true;
                    handler.sendEmptyMessage(0);
                    GroupListHandler.deleteGroup2(channelId);
                    MessageHelper.clearMessageChatByChannelId2(BaseApplication
                                    .getCurrentUserRole(interestId).getId(),
                            channelId);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The resource id 0 passed to ArrayAdapter is never used, because getView inflates its own
     * layout.
     */
    private class GroupMemberAdapter extends ArrayAdapter<GroupChatMember> {

        public GroupMemberAdapter(Context context, int resource, List<GroupChatMember> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = layoutInflater.inflate(
                        R.layout.list_item_setting_avatar_group, null);
            }

            ViewHolder holder = getViewHolder(convertView);
            // A position at or past getCount falls back to the last item instead of indexing out
            // of range.
            int index = position >= getCount() ? getCount() - 1 : position;
            final GroupChatMember member = getItem(index);
            //-200这个值用来判断这个member是不是删除成员 的特殊Item
            if (member.uid == -200 && createResult != null &&
                    (createResult.master != BaseApplication.getUserId().longValue())) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            // The click action depends on the entry. The add item opens the member chooser, the
            // remove item opens the delete screen, a member showing the kick icon is kicked, and
            // any other member opens that role's profile.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (member.uid == -100) {
                        // Adding is blocked once the group has 150 members. Before leaving, every
                        // kick marker is cleared and the chooser gets a copy of the list with the
                        // special entries stripped.
                        if (memberCount < 150) {
                            for (GroupChatMember grMember : members) {
                                grMember.isShowKikedIcon = false;
                            }
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent(ChatGroupSettingActivity.this,
                                    ContactsChooseActivity.class);
                            intent.putExtra("from", 101);
                            intent.putExtra("channel_id", channelId);
                            ArrayList<GroupChatMember> list = new ArrayList<GroupChatMember>();
                            list.addAll(members);
                            removeSpecialItems(list);
                            intent.putExtra("list", list);
                            startActivityForResult(intent, 100);
                        } else {
                            CommonUtils.showToast(ChatGroupSettingActivity.this, "已超群上限");
                        }
                    } else if (member.uid == -200) {
                        Intent intent = new Intent(ChatGroupSettingActivity.this,
                                ChatGroupMembersDelActivity.class);
                        intent.putExtra("channel_id", channelId);
                        startActivityForResult(intent, 102);
                    } else if (member.isShowKikedIcon != null && member.isShowKikedIcon) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("cid", channelId);
                            request.put("uid", member.uid);
                            request.put("iid", interestId);
                            request.put("rid", member.rid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Progress is shown only while both the chat connection and the network
                        // are available; otherwise the request is sent without it.
                        if (ChatManager.isChatConnected() && NetworkReceiver.isNetworkAvailable()) {
                            showProgress2();
                        }
                        ChatManager.kickChannel2(request, new OnDataHandler() {
                            @Override
                            public void onData(MetallicaMessage.Message message) {
                                LogUtil2.logError("kickChannel", message.getBodyJson().toString());
                                // Code 200 removes the member through uiHandler and then sends
                                // message 2, which decrements the count. Any other code sends 100,
                                // which only hides progress.
                                if (message.getBodyJson().optInt("code") == 200) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            members.remove(member);
                                        }
                                    });
                                    android.os.Message uiMessage = new android.os.Message();
                                    uiMessage.what = 2;
                                    uiHandler.sendMessage(uiMessage);
                                } else {
                                    uiHandler.sendEmptyMessage(100);
                                }
                            }
                        });
                    } else {
                        // A plain member tap opens that member's role page built from its role id.
                        Intent intent = RoleIntentFactory
                                .createRoleIntent(ChatGroupSettingActivity.this, member.rid);
                        startActivity(intent);
                    }
                }
            });

            // Name precedence is the local remark of type 1 keyed by the member's role id, then
            // the server's remark_name, then nick_name.
            String remark = RemarksHandler.getRemark2(BaseApplication.getCurrentUserRole(getInterestId2())
                    .getId(), 1, member.rid + "");
            if (!TextUtils.isEmpty(remark)) {
                holder.nickText.setText(remark);
            } else if (!TextUtils.isEmpty(member.remark_name)) {
                holder.nickText.setText(member.remark_name);

            } else {
                holder.nickText.setText(member.nick_name);
            }

            // Special entries load an empty URL so Glide shows only the add or remove drawable as
            // the placeholder; they never show the kick icon.
            if (member.uid == -100) {
                Glide
                        .with(ChatGroupSettingActivity.this)
                        .load("")
                        .placeholder(ContextCompat.getDrawable(ChatGroupSettingActivity.this,
                                R.drawable.ic_app_panel_add))
                        .into(holder.avatarView);
                holder.kickIcon.setVisibility(View.GONE);
            } else if (member.uid == -200) {
                Glide
                        .with(ChatGroupSettingActivity.this)
                        .load("")
                        .placeholder(ContextCompat.getDrawable(ChatGroupSettingActivity.this,
                                R.drawable.ic_app_panel_remove))
                        .into(holder.avatarView);
                holder.kickIcon.setVisibility(View.GONE);
            } else {
                // Real members load the avatar URL sized to 62 by 62 with a circle crop. The kick
                // icon shows only when isShowKikedIcon is true, and a null flag counts as false.
                Glide
                        .with(ChatGroupSettingActivity.this)
                        .load(CommonUtils.getImageUrl(member.avatar, 62.0F, 62.0F))
                        .placeholder(R.drawable.placeholder_circle)
                        .transform(new GlideCircleTransform(ChatGroupSettingActivity.this))
                        .into(holder.avatarView);
                if (member.isShowKikedIcon != null && member.isShowKikedIcon) {
                    holder.kickIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.kickIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the holder in the view's tag, so a recycled row reuses its looked-up views instead of
     * calling findViewById again.
     */
    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Holds the name text, the avatar and the kick-marker views of one grid cell.
     */
    private static class ViewHolder {
        TextView nickText;
        ImageView avatarView, kickIcon;

        public ViewHolder(View convertView) {
            nickText = (TextView) convertView.findViewById(R.id.tvName);
            kickIcon = (ImageView) convertView.findViewById(R.id.ivKick);
            avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
        }
    }

    /**
     * The order matters: channelId and conversation must be set before initViews reads them, and
     * initViews must create gridView before loadGroupData attaches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_chat_setting);
        setTitle2("详情");
        channelId = getIntent().getStringExtra("channel_id");
        conversation = ConversationHandler.getConversationByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
        // Without a stored conversation an empty one is used, so later code can read it without
        // null checks. Its role id may then be 0, which the search branch in onClick covers.
        if (conversation == null) {
            conversation = new MessageConversation();
        }
        initViews();
        loadGroupData();
    }

    /**
     * Disables the switch so it cannot be toggled again while a request is pending. It then waits
     * 250 ms on the switch's view queue before sending the request, using the captured isChecked
     * value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (buttonView == saveContactSwitch) {
            saveContactSwitch.setEnabled(false);
            buttonView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSaveToContacts(isChecked);
                }
            }, 250);

        }
    }

    /**
     * Skips the request if the screen is already finishing by the time the delayed call runs.
     */
    private void updateSaveToContacts(boolean isChecked) {
        if (isFinishing()) {
            return;
        }
        //保存到通讯录   或者  移除  保存到通讯录
        if (!isChecked) {
            //应该移除    删除群
            RoleGroupDestroyParam roleGroupDestroyParam = new RoleGroupDestroyParam(BaseApplication.getAccessToken());
            roleGroupDestroyParam.setApiCid(channelId);
            ApiRequest s = new ApiRequest<ApiResponse>(
                    roleGroupDestroyParam, new MyResponseListener<ApiResponse>(this) {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    super.onResponse(apiResponse);

                    if (apiResponse.isSuccess()) {
                        CommonUtils.showToast(ChatGroupSettingActivity.this, "已从通讯录中移出");
                        GroupListHandler.deleteGroup2(channelId);
                        ConversationHandler.updateConversationIsSaved2(conversation.getRoleId(), channelId, false);
                    } else {
                        saveContactSwitch.setOnCheckedChangeListener(null);
                        saveContactSwitch.setCheckedImmediately(true);
                        saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);
                    }
                    saveContactSwitch.setEnabled(true);
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    saveContactSwitch.setEnabled(true);
                    saveContactSwitch.setOnCheckedChangeListener(null);
                    saveContactSwitch.setCheckedImmediately(true);
                    saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);
                }
            });
            sendRequestWithProgress(s, false);
        } else {
            //应该保存   创建群
            RoleGroupCreateParam roleGroupCreateParam = new RoleGroupCreateParam(BaseApplication.getAccessToken());
            roleGroupCreateParam.setApiCid(channelId);
            ApiRequest s = new ApiRequest<ApiResponse>(
                    roleGroupCreateParam, new MyResponseListener<ApiResponse>(this) {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    super.onResponse(apiResponse);
                    if (apiResponse.isSuccess()) {
                        CommonUtils.showToast(ChatGroupSettingActivity.this, "已保存到通讯录");
                        //保存群
                        GroupChatListItem item = new GroupChatListItem();
                        item.setCid(channelId);
                        item.setGroupName(conversation.getName());
                        item.setRid(conversation.getRoleId());
                        item.setGroupImgPath(conversation.getAvatar());
                        GroupListHandler.saveGroup2(item);
                        ConversationHandler.updateConversationIsSaved2(conversation.getRoleId(), channelId, true);
                    } else {
                        saveContactSwitch.setOnCheckedChangeListener(null);
                        saveContactSwitch.setCheckedImmediately(false);
                        saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);
                    }
                    saveContactSwitch.setEnabled(true);
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    saveContactSwitch.setEnabled(true);
                    saveContactSwitch.setOnCheckedChangeListener(null);
                    saveContactSwitch.setCheckedImmediately(false);
                    saveContactSwitch.setOnCheckedChangeListener(ChatGroupSettingActivity.this);

                }
            });
            sendRequestWithProgress(s, false);
        }


    }

    @Override
    public void onClick(View v) {
        // Every click, handled or not, is also passed to TitleBarActivity.onClick at the end.
        int i = v.getId();
        if (i == R.id.rlRemark) {
            // Type 2 marks the remark as a channel remark keyed by channelId; the current text is
            // passed as the starting value, and the result returns under request code 103.
            startActivityForResult(RemarkActivity.createIntent(ChatGroupSettingActivity.this,
                    2, channelId, remarkText.getText().toString()),
                    103);

        } else if (i == R.id.rlGroupChatName) {
            final EditTextDialog dialog = new EditTextDialog(this);

            dialog.setTitle(getString(R.string.group_name));
            // Group names are limited to 16 characters in the dialog.
            dialog.setMaxLength(16);
            dialog.setInput(groupNameEmpty ? "" : conversation.getName());
            dialog.setLeftBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("cid", channelId);
                        JSONObject upsert = new JSONObject();
                        // Blank or whitespace-only input is rejected with a toast and the dialog
                        // stays open. Other input is sent untrimmed as channel_name in the upsert
                        // object.
                        if (dialog.getInputText() != null
                                && dialog.getInputText().trim().length() > 0) {
                            final String inputText = dialog.getInputText();
                            upsert.put("channel_name", inputText);
                            request.put("upsert", upsert);
                            ChatManager.updateChannelInfo2(request,
                                    new OnDataHandler() {
                                        @Override
                                        public void onData(MetallicaMessage.Message message) {
                                            // Runnables posted to handler run on its thread
                                            // without passing through handleMessage, so no
                                            // progress is hidden here. On success the name is
                                            // shown and the dialog dismissed; on failure a toast
                                            // appears and the dialog stays open.
                                            if (message.getBodyJson().optInt("code") == 200) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setGroupName(inputText);
                                                    }
                                                });
                                                dialog.dismiss();
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtils.showToast(BaseApplication
                                                                .getContext(), "修改失败请重试");
                                                    }
                                                });
                                            }
                                        }
                                    });
                        } else {
                            CommonUtils.showToast(BaseApplication.getContext(), "群聊名称不允许为空");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.show();
        } else if (i == R.id.setTopPanel) {
            topSwitch.toggle();
        } else if (i == R.id.notifyMsgPanel) {
            notifySwitch.toggle();
        } else if (i == R.id.saveToContactPanel) {
            // The switch is disabled while a save or remove request is pending, so taps on the
            // panel are ignored until it completes.
            if (saveContactSwitch.isEnabled()) {
                saveContactSwitch.toggle();
            }
        } else if (i == R.id.tvSearchMsg) {
            Intent searchMsgIntent = new Intent(ChatGroupSettingActivity.this, ChatHistorySearchActivity.class);
            searchMsgIntent.putExtra("channel_id", channelId);
            // Falls back to the current role's id when the conversation has no role id, as with
            // the empty conversation created in onCreate.
            searchMsgIntent.putExtra("role_id", conversation.getRoleId() != 0 ? conversation.getRoleId() :
                    BaseApplication.getCurrentUserRole(interestId).getId());
            startActivity(searchMsgIntent);

        } else if (i == R.id.tvClearMsg) {
            final TextDialog dialog = new TextDialog().create(
                    ChatGroupSettingActivity.this);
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
                    // Deletes the channel's stored messages, blanks the conversation's
                    // latest-message preview, records the clear for the result intent and notifies
                    // the listeners.
                    MessageHelper.clearMessageChatByChannelId2(
                            BaseApplication.getCurrentUserRole(interestId)
                                    .getId(), channelId);
                    ConversationHandler.updateConversationLatestMsg(
                            BaseApplication.getCurrentUserRole(interestId)
                                    .getId(), channelId, "",
                            1);
                    clearedMsg = true;
                    CommonUtils.showToast(ChatGroupSettingActivity.this, "清空聊天记录成功");
                    if (listeners != null && listeners.size() > 0) {
                        for (OnConversationChangedListener listener : listeners) {
                            listener.onEvent();
                        }
                    }
                }
            });

        } else if (i == R.id.btnDelAndQuitGroup) {
            final TextDialog dialog = new TextDialog().create(
                    ChatGroupSettingActivity.this);
            dialog.setTitle("如果退出，本地聊天记录将会被删除");
            dialog.addButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quitGroup shows its own progress and finishes the screen only when the
                    // server confirms the quit.
                    quitGroup();
                    dialog.dismiss();
                }
            });

        } else if (i == R.id.group_all_member) {
            // Opens the full member list; its RESULT_OK reply re-reads the cached group under
            // request code 101.
            Intent intent = new Intent(ChatGroupSettingActivity.this,
                    ChatGroupMembersActivity.class);
            intent.putExtra("channel_id", channelId);
            startActivityForResult(intent, 101);
        }
        super.onClick(v);
    }

    /**
     * A null or blank name only sets groupNameEmpty and leaves both the shown name and the
     * conversation's name unchanged. Any other name updates both and clears the flag.
     */
    public void setGroupName(String groupName) {
        if (groupName == null || "".equals(groupName.trim())) {
            groupNameEmpty = true;
            return;
        }
        groupNameEmpty = false;
        groupNameText.setText(groupName);
        conversation.setName(groupName);
    }

    /**
     * Removes every add or remove entry, identified by uid -100 or -200, through the iterator so
     * removing while iterating is allowed.
     */
    private void removeSpecialItems(List<GroupChatMember> list) {
        Iterator<GroupChatMember> iterator = list.iterator();
        while (iterator.hasNext()) {
            GroupChatMember member = iterator.next();
            if (member.uid == -100 || member.uid == -200) {
                iterator.remove();
            }
        }
    }
}
