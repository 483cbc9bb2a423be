/*
 * Shows the current role's saved group chats and either opens the tapped group or, when launched
 * to share content, sends that content to it after a yes/no confirmation. onCreate reads the
 * "type" extra into sourceType, wires the list, then starts a background load of locally stored
 * groups; once that lands, the cached groups are shown and a server query starts, whose reply
 * replaces the list and is written back to local storage, or clears it when empty. groupItems is
 * the one list the adapter reads, and loading, querying and removal all change it in place. Clicks
 * either open ChatActivity or go to sendConversation, depending on sourceType.
 */
package com.zenvolio.core.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.database.bean.GroupChatListItem;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.GroupListHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroup;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupDestroyParam;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupQueryParam;
import com.zenvolio.core.network.restful.api.request.chat.RoleGroupQueryResponse;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.dialog.ListDialog;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表
 */

public class ChatGroupListActivity extends TitleBarActivity {
    /**
     * Bound in initListView; setEmptyViewIfNeeded also relies on its parent being a ViewGroup to
     * attach the empty view.
     */
    private ListView listView;
    /**
     * The adapter's backing list: starts empty, is refilled first from local storage and then from
     * the server reply, and shrinks in place when a group is removed. It is cleared and added to,
     * never reassigned, so the adapter always sees the same instance.
     */
    private List<GroupChatListItem> groupItems = new ArrayList<>();
    /**
     * Read from the "type" intent extra in onCreate; 0 (no extra) means plain browsing. Values 2,
     * 4, 5, 6, 7, 8 and 9 make a click send content instead of opening the chat, and 2, 4, 5 and 8
     * also leave out the long-press removal menu.
     */
    private int sourceType;//从分享进来的

    /**
     * Adapter over groupItems; each row shows the group's name and a circular avatar, and row
     * views are recycled through a GroupViewHolder kept in the view tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return groupItems == null ? 0 : groupItems.size();
        }

        @Override
        public Object getItem(int i) {
            return groupItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id, so ids shift when the list is refreshed; the click
            // handlers fetch items by position instead.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only inflate when nothing is recycled; a recycled view already carries its holder in
            // its tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_item_group_chat, null);
            }
            GroupViewHolder holder = getViewHolder(view);

            final GroupChatListItem item = (GroupChatListItem) getItem(position);

            // Falls back to the default name when the custom name is null or empty, the same rule
            // used for the dialog title and a new conversation's name.
            holder.nameView.setText(TextUtils.isEmpty(item.getGroupName()) ? item.getGroupDefaultName() : item.getGroupName());
            // Requests the image resized to the small avatar size on both sides, shows the
            // placeholder while it loads, and crops it into a circle.
            Glide.with(ChatGroupListActivity.this).load(CommonUtils.resizeImageUrl(item.getGroupImgPath(), getResources().getDimensionPixelSize(R.dimen.avatar_size_small), getResources().getDimensionPixelSize(R.dimen.avatar_size_small)))
                    .placeholder(R.drawable.placeholder_avatar120)
                    .transform(new GlideCircleTransform(ChatGroupListActivity.this))
                    .into(holder.avatarView);
            return view;
        }
    };

    /**
     * Lazily creates one holder per row view and caches it in the tag, so the child lookups run
     * once per inflated view rather than on every bind.
     */
    private GroupViewHolder getViewHolder(View view) {
        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.group_list);
        listView.setAdapter(adapter);
        // The removal menu is not attached for share modes 2, 4, 5 and 8, so a long press does
        // nothing there; modes 6, 7 and 9 still get it.
        if(sourceType != 4 && sourceType != 2 && sourceType != 5 && sourceType != 8) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads through the adapter so the item matches the row at the pressed
                    // position.
                    final GroupChatListItem item = (GroupChatListItem) parent.getAdapter().getItem(position);
                    ListDialog dialog = new ListDialog();
                    dialog.create(ChatGroupListActivity.this);
                    dialog.setTitle(TextUtils.isEmpty(item.getGroupName()) ? item.getGroupDefaultName() : item.getGroupName());
                    // The menu's single entry asks the server to drop this group from the role's
                    // contact list.
                    dialog.addItem("从通讯录移除", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The request carries only the access token and the group's channel
                            // id.
                            RoleGroupDestroyParam param = new RoleGroupDestroyParam(BaseApplication.getAccessToken());
                            param.setApiCid(item.getCid());
                            ApiRequest<ApiResponse> request = new ApiRequest<>(param, new MyResponseListener<ApiResponse>(ChatGroupListActivity.this) {
                                public void handleResponse(ApiResponse response) {
                                    // Runs the base listener's response handling before any local
                                    // update.
                                    super.onResponse(response);
                                    if (response.isSuccess()) {
                                        // Local state changes only after the server confirms: the
                                        // row leaves groupItems and the list redraws, the cached
                                        // group record is deleted by channel id, and the
                                        // conversation for the current role and this channel gets
                                        // its saved flag set to false.
                                        groupItems.remove(item);
                                        adapter.notifyDataSetChanged();
                                        GroupListHandler.deleteGroup2(item.getCid());
                                        ConversationHandler.updateConversationIsSaved2(BaseApplication.getCurrentUserRole(interestId).getId(),item.getCid(),false);
                                    } else {
                                        // On an unsuccessful reply the list and local storage stay
                                        // as they were and a retry toast is shown.
                                        CommonUtils.showToast(ChatGroupListActivity.this, "移除失败，请重试");
                                    }

                                }

                                @Override
                                public void onResponse(ApiResponse response) {
                                    handleResponse(response);
                                }
                            }, new MyResponseErrorListener(ChatGroupListActivity.this) {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                }
                            });
                            // Sent through the base activity's helper with false as the second
                            // argument, the same call the group query uses.
                            sendRequestWithProgress(request, false);
                        }
                    });

                    // Returning true consumes the long press so it does not also fire as a click.
                    return true;
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupChatListItem item = (GroupChatListItem) parent.getAdapter().getItem(position);
                // Reuses a stored conversation for the item's rid and cid when one exists, keeping
                // its own settings.
                MessageConversation conversation = ConversationHandler.getConversationByChannelId2(item.getRid(), item.getCid());
                // Otherwise an in-memory conversation is built from the list item: type 2, flagged
                // as saved to the contact list, with notifications on. It is not stored here.
                if (conversation == null) {
                    conversation = new MessageConversation();
                    conversation.setIsGroupSavedToContactList(true);
                    conversation.setType(2);
                    conversation.setAvatar(item.getGroupImgPath());
                    conversation.setName(TextUtils.isEmpty(item.getGroupName()) ? item.getGroupDefaultName() : item.getGroupName());
                    conversation.setRoleId(item.getRid());
                    conversation.setChannelId(item.getCid());
                    conversation.setIsNotify(true);
                }
                // Every share mode goes to sendConversation; any other value, including 0, 1 and
                // 3, opens the chat.
                if (sourceType == 4 || sourceType == 2 || sourceType == 5 || sourceType == 6 || sourceType == 8 || sourceType == 7 || sourceType == 9) {
                    sendConversation(conversation, sourceType);
                } else {
                    // The conversation travels as JSON under "obj", with "from" set to 2 and
                    // "type" copied from the conversation.
                    Intent intent = new Intent(ChatGroupListActivity.this, ChatActivity.class);
                    intent.putExtra("from", 2);
                    intent.putExtra("type",conversation.getType());
                    intent.putExtra("obj",GsonUtil.toJson(conversation));
                    startActivityForResult(intent,100);
                    // The list closes as soon as the chat is started.
                    finish();
                }
            }
        });
    }


    /**
     * Shows a yes/no dialog titled with the conversation name; "no" only dismisses it. On "yes",
     * modes 2, 5, 6, 7, 8 and 9 build a MessageBody from intent extras, send it through
     * ChatActivity.sendToConversation with the current role, set RESULT_OK with no data, finish
     * and toast. Mode 4 sends nothing itself and returns the conversation and payload to the
     * caller. A type with no case shows no dialog.
     */
    private void sendConversation(final MessageConversation conversation, int type) {

        // A null conversation shows no dialog and leaves the screen open.
        if (conversation == null)
            return;

        switch (type) {
            case 2: {
                // Read before the dialog opens, but parsed into a Feed only when "yes" is pressed.
                final String feedString = getIntent().getStringExtra("feed_string");

                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        MessageBody body = new MessageBody();
                        body.feedString = GsonUtil.gson.fromJson(feedString,Feed.class);
                        // Type 7 pairs with the Feed parsed from "feed_string", carried in
                        // feedString.
                        body.type = 7;
                        ChatActivity.sendToConversation(body, conversation,
                                BaseApplication.getCurrentUserRole(getInterestId2()));


                        // The result carries no data; the caller only learns that a send happened.
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(ChatGroupListActivity.this, "已发送");
                    }
                });
                break;
            }

            // Mode 4 hands the choice back instead of sending: the result intent holds the
            // conversation as JSON under "MessageConversation" and the untouched "obj" extra, for
            // the caller to deliver.
            case 4:
                final String obj = getIntent().getStringExtra("obj");
                TextDialog pc_dialog = new TextDialog().create(this);
                pc_dialog.setTitle("确定发送给：" + conversation.getName());
                pc_dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pc_dialog.dismiss();
                    }
                });
                pc_dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pc_dialog.dismiss();

                        Intent intent = new Intent();
                        intent.putExtra("MessageConversation",GsonUtil.toJson(conversation));
                        intent.putExtra("obj",obj);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                break;

            case 5: {

                // Same "obj" extra as mode 4, but here it is parsed as an OperateShareMsg when
                // "yes" is pressed and turned into a card.
                final String DuiBaObj = getIntent().getStringExtra("obj");
                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        MessageBody messageBody = new MessageBody();
                        OperateShareMsg operateShareMsg = GsonUtil.gson.fromJson(DuiBaObj, OperateShareMsg.class);
                        OperateCard operateCard = new OperateCard();
                        operateCard.setTitle(operateShareMsg.getTitle());
                        operateCard.setDesc(operateShareMsg.getDesc());
                        operateCard.setImgUrl(operateShareMsg.getImgUrl());
                        // The share link goes into the card's p field, and aid is fixed at 2 for
                        // every card built here.
                        operateCard.setP(operateShareMsg.getLink());
                        operateCard.setAid(2);
                        messageBody.operateCardString = operateCard;
                        // Type 11 carries the card in operateCardString.
                        messageBody.type = 11;
                        ChatActivity.sendToConversation(messageBody,conversation,
                                BaseApplication.getCurrentUserRole(getInterestId2()));
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(ChatGroupListActivity.this, "已发送");
                    }
                });
                break;
            }
            case 6: { //图片消息
                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        MessageBody body = new MessageBody();
                        body.imageUrl = getIntent().getStringExtra("imageUrl");
                        // Type 2 sends an image by URL, read from the "imageUrl" extra at the
                        // moment "yes" is pressed; a missing extra gives null.
                        body.type = 2;
                        ChatActivity.sendToConversation(body, conversation,
                                BaseApplication.getCurrentUserRole(getInterestId2()));
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(ChatGroupListActivity.this, "已发送");
                    }
                });
                break;
            }
            case 7: {//文字消息
                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MessageBody body = new MessageBody();
                        body.text = getIntent().getStringExtra("url");
                        // Type 1 is plain text, and the text is the "url" extra, so a shared link
                        // goes out as a text message.
                        body.type = 1;
                        ChatActivity.sendToConversation(body, conversation,
                                BaseApplication.getCurrentUserRole(getInterestId2()));
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(ChatGroupListActivity.this, "已发送");
                    }
                });
                break;
            }

            case 9: { //小视频
                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MessageBody body = new MessageBody();
                        body.videoImageUrl = getIntent().getStringExtra("imageUrl");
                        body.videoUrl = getIntent().getStringExtra("video_url");
                        // The length arrives as a long and is narrowed to int, 0 when the extra is
                        // absent. Type 4 carries thumbnail, video URL and length together.
                        body.videoLength = (int) getIntent().getLongExtra("video_length", 0);
                        body.type = 4;
                        ChatActivity.sendToConversation(body, conversation,
                                BaseApplication.getCurrentUserRole(getInterestId2()));
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(ChatGroupListActivity.this, "已发送");
                    }
                });
                break;
            }
            case 8: { // 自定义卡片消息
                final String cardObj = getIntent().getStringExtra("card_obj");
                TextDialog dialog = new TextDialog().create(this);
                dialog.setTitle("确定发送给：" + conversation.getName());
                dialog.addButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MessageBody body = new MessageBody();
                        body.cardString = GsonUtil.gson.fromJson(cardObj, CommonCard.class);
                        // Type 12 carries the CommonCard parsed from "card_obj".
                        body.type = 12;
                        ChatActivity.sendToConversation(body, conversation,
                                BaseApplication.getCurrentUserRole(getInterestId2()));
                        setResult(RESULT_OK);
                        finish();
                        CommonUtils.showToast(ChatGroupListActivity.this, "已发送");
                    }
                });
                break;
            }
        }


    }

    /**
     * Caches the three child views of a group row so the adapter does not look them up on every
     * bind.
     */
    private static class GroupViewHolder {
        TextView nameView;
        ImageView avatarView;
        TextView countView;

        public GroupViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.group_name_tv);
            this.avatarView = (ImageView) view.findViewById(R.id.group_item_iv);
            this.countView = (TextView) view.findViewById(R.id.group_count_tv);
        }
    }


    /**
     * Attaches the empty-state hint at most once; later calls find the existing empty view and do
     * nothing. It runs after both successful and failed group queries, so the hint appears only
     * once the server answers or errors, not during the local load.
     */
    private void setEmptyViewIfNeeded() {
        if(listView.getEmptyView() == null) {
            // Added as a sibling of the list in its parent, then registered so ListView switches
            // between the two by adapter count.
            View view = EmptyViewFactory.createEmptyView(layoutInflater, "你可以通过群聊中的“保存到通讯录”选项，将其保存到这里");
            ((ViewGroup)listView.getParent()).addView(view);
            listView.setEmptyView(view);
        }
    }


    /**
     * Kept so onDestroy can cancel a load still in flight.
     */
    private AsyncTask loadTask;
    private void loadLocalGroups() {
        CommonUtils.executeTask(loadTask = new AsyncTask() {
            // Filled on the background thread and read in onPostExecute, which AsyncTask runs on
            // the main thread after doInBackground finishes.
            private List<GroupChatListItem> loadedGroups;

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadGroups(objects);
            }

            protected ArrayList<MessageConversation> loadGroups(Object... objects) {
                // Only reads here; the adapter's list is refilled on the main thread.
                loadedGroups = GroupListHandler.getGroupListByMyRoleId2(BaseApplication.getCurrentUserRole(interestId).getId());

                // The groups travel in loadedGroups, so the task's result is null.
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                onGroupsLoaded((List<MessageConversation>) o);
            }

            protected void onGroupsLoaded(List<MessageConversation> channels) {

                // Replaces the list with the cached groups; a null result from storage leaves it
                // empty.
                groupItems.clear();
                if (loadedGroups != null) {
                    groupItems.addAll(loadedGroups);
                }
                // The server query starts only after the cached list is shown, so its reply
                // overwrites the cached rows instead of racing them.
                adapter.notifyDataSetChanged();
                //查询群聊
                queryRoleGroups();
                super.onPostExecute(channels);
            }
        }, new Object[0]);
    }

    /**
     * 角色关注的群组
     */
    private void queryRoleGroups() {

        // Queries by the current role's nickname rather than its id, looking the role up again
        // from interestId.
        RoleGroupQueryParam param = new RoleGroupQueryParam(BaseApplication.getAccessToken());
        param.setApiRoleName(BaseApplication.getCurrentUserRole(interestId).getNickname());
        ApiRequest<RoleGroupQueryResponse> request = new ApiRequest<>(param, new MyResponseListener<RoleGroupQueryResponse>(this){
            public void handleResponse(RoleGroupQueryResponse response) {
                super.onResponse(response);
                setEmptyViewIfNeeded();
                // A failed-status reply leaves the list, still holding the cached groups, and
                // local storage untouched.
                if(response.isSuccess()){
                    // A successful reply fully replaces the list, so groups gone on the server
                    // also vanish here.
                    groupItems.clear();
                    List<RoleGroup> groups = response.getGroups();
                    if(groups != null && groups.size() > 0) {
                        for(RoleGroup group : groups) {
                            // Each RoleGroup is converted by a JSON round trip, so only fields
                            // whose JSON names match carry over into GroupChatListItem.
                            GroupChatListItem item = GsonUtil.gson.fromJson(GsonUtil.toJson(group), GroupChatListItem.class);
                            groupItems.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // Writes the fresh list to local storage under the role id, where
                        // loadLocalGroups reads it next time.
                        GroupListHandler.saveGroupList2(groupItems,BaseApplication.getCurrentUserRole(interestId).getId());
                    } else {
                        adapter.notifyDataSetChanged();
                        // An empty or absent group list clears the role's stored groups, so the
                        // next local load shows none.
                        GroupListHandler.deleteGroupListByRoleId2(BaseApplication.getCurrentUserRole(interestId).getId());
                    }
                }

            }

            @Override
            public void onResponse(RoleGroupQueryResponse response) {
                handleResponse(response);
            }

        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network error the cached list stays visible and only the empty hint is set
                // up.
                setEmptyViewIfNeeded();
            }
        });

        // Same helper and flag as the removal request.
        sendRequestWithProgress(request, false);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_list);
        setTitle2(getString(R.string.group_chat));
        // Must be read before initListView, which decides the long-press menu from
        // it. A missing extra gives 0, normal browsing.
        sourceType = getIntent().getIntExtra("type",0);
        // Adapter and listeners are in place before any data arrives; loading starts right after.
        initListView();
        // Shows cached groups first; finishing this load is what starts the server query.
        loadLocalGroups();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending load from touching the adapter after the screen is gone,
        // since AsyncTask skips onPostExecute for a cancelled task.
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
