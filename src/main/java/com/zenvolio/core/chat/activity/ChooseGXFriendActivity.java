/*
 * Lets the user pick channel members to invite, then opens the live recorder for a group session.
 * initData reads the channel id, the type and an optional conversation from the intent, then asks
 * the chat service for the channel's info. The reply fills groupInfo and the friends list on the
 * main thread and sets up the list. When start is pressed, startGx builds or reuses the
 * conversation, packs the GX parameters and an invitation message body as JSON extras, launches
 * LiveRecorderActivity and closes this screen.
 */
package com.zenvolio.core.chat.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.chat.adapter.ChooseFriendAdapter;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.video.live.LiveRecorderActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ChooseGXFriendActivity extends BaseActivity{
    private ProductService productService;
    private String channelId;

    @BindView(R.id.rv_friends)
    RecyclerView rvFriends;
    @BindView(R.id.tv_start)
    TextView tvStart;
    /**
     * Members shown in the list; the adapter is given this same list, and startGx reads each
     * entry's isSelect flag from it.
     */
    private ArrayList<GroupChatMember> friends = new ArrayList<>();
    private ChooseFriendAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String groupJson;
    private MessageConversation conversation;
    private MessageGroupCreateResult groupInfo;
    /**
     * Conversation type from the intent, -1 when absent; copied into a newly built conversation
     * and passed on to the recorder.
     */
    private int type;
    private Gson gson;
    private GXParams gxParams;
    private long userId;

    public ChooseGXFriendActivity() {
        super(ResourceIds.LayoutRes.activity_choose_firend, 3);
    }

    private void loadChannelMembers() {
        try {
            // The reply arrives through OnDataHandler and is re-posted to the main thread below
            // before any field or view is touched.
            ChatManager.getChannelInfo(new JSONObject().put("cid", channelId), new OnDataHandler() {
                @Override
                public void onData(final MetallicaMessage.Message message) {
                    Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MetallicaMessage.Message>() {
                        @Override
                        public void call(MetallicaMessage.Message msg) {
                            // groupInfo stays null until this reply arrives, and startGx
                            // dereferences it. The start button therefore works only after the
                            // member list has loaded.
                            groupJson = msg.getBodyJson().toString();
                            groupInfo = new Gson().fromJson(groupJson, MessageGroupCreateResult.class);
                            // every member except the current user can be chosen
                            for (GroupChatMember gm : groupInfo.members) {
                                if (gm.uid != BaseApplication.getUserId())
                                    friends.add(gm);
                            }
                            initViews();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // Building the request JSON failed: the user is told loading failed and the screen
            // closes, since nothing can be chosen without the member list.
            e.printStackTrace();
            showToast("数据加载失败，请稍后再试");
            finish();
        }
    }

    private void initViews() {
        // Sets up the list only once; a later call keeps the existing adapter, which already
        // refers to the friends list.
        if (adapter == null) {
            adapter = new ChooseFriendAdapter(context, friends);
            layoutManager = new LinearLayoutManager(context);
            rvFriends.setLayoutManager(layoutManager);
            rvFriends.setAdapter(adapter);
        }
    }

    private void startGx() {
        // Pressing start before the channel reply arrives does nothing.
        if (groupInfo == null) {
            return;
        }
        // Reuses a conversation passed in by the caller; otherwise builds one from the channel
        // reply, with the current time as latest message time and notifications on.
        if (conversation == null) {
            conversation = new MessageConversation();
            conversation.setChannelId(channelId);
            conversation.setName(groupInfo.channel_name);
            conversation.setAvatar(groupInfo.logo);
            conversation.setType(type);
            conversation.setRoleId(BaseApplication.getCurrentUserRole(userId).getId());
            conversation.setLatestMsgTime(TimeUtils.now());
            conversation.setIsNotify(true);
        }

        // Joins the selected nicknames with 、: with A and B selected the loop yields A、B、 and the
        // trim below gives A、B; with none selected the string stays empty.
        String strFriends = "";
        for (GroupChatMember gm : friends) {
            strFriends = gm.isSelect == true ? strFriends + gm.nick_name + "、" : strFriends;
        }
        // Every channel member, the current user included, goes into the selected-user list of
        // gxParams.
        gxParams.getSelectUserIds().addAll(groupInfo.members);
        strFriends = strFriends.length() > 1 ? strFriends.substring(0, strFriends.length() - 1) : "";
        MessageBody body = new MessageBody();
        gxParams.setNeedAdd(true);
        // The parameters travel twice in the body: as JSON text in unknownTypeBody and as the
        // gxParams object itself.
        body.unknownTypeBody = gson.toJson(gxParams);
        // The first join user's nickname fills the first slot, or an empty string when the join
        // list is empty; the second slot takes the trimmed name list.
        body.text = String.format("%1s邀请%2s,参加禅修，点击查看", gxParams.getJoinUserIds().size() > 0 ? gxParams.getJoinUserIds().get(0).nick_name : "", strFriends);
        body.gxParams = gxParams;
        body.type = 15;

        // Conversation, parameters and body are serialised with the same Gson instance, and this
        // screen closes once the recorder is started.
        Intent intent = new Intent(this, LiveRecorderActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("conversation", gson.toJson(conversation));
        intent.putExtra("type", type);
        intent.putExtra("gxParams", gson.toJson(gxParams));
        intent.putExtra("msg", gson.toJson(body));
        startActivity(intent);
        finish();
    }

    @Override
    public void initData() throws Exception {
        setTitle("选择成员", true);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        channelId = getIntent().getStringExtra("channelId");
        type = getIntent().getIntExtra("type", -1);
        gson = new Gson();
        gxParams = new GXParams();
        // Gson returns null for a missing "conversation" extra; startGx then builds one.
        conversation = new Gson().fromJson(getIntent().getStringExtra("conversation"), MessageConversation.class);
        // userId holds the current interest id, which startGx passes to getCurrentUserRole to set
        // the new conversation's role.
        userId = BaseApplication.getCurrentInterestId();
        loadChannelMembers();
    }

    @OnClick(R.id.tv_start)
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.IdRes.tv_start) {
            startGx();
        }
    }
}
