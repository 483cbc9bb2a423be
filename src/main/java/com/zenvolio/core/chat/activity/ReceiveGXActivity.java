/*
 * Shows an incoming GX invitation for one chat channel, with the members who have already joined,
 * and lets the user accept or reject it. initData parses the invitation JSON from the intent,
 * registers a chat listener and requests channel info asynchronously, then builds the views.
 * Incoming chat messages are passed to the main-thread handler. It replaces the shared joinUsers
 * list in place, refreshes the grid, and may finish the screen. Accepting opens the recorder
 * activity with the serialized state, while rejecting or backing out sends a GX message to the
 * conversation.
 */
package com.zenvolio.core.chat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity;
import com.zenvolio.core.util.listener.MessageListener;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.chat.adapter.GXOnlineFriendAdapter;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.video.live.LiveRecorderActivity;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReceiveGXActivity extends BaseActivity {
    @BindView(R.id.rv_online_friend)
    RecyclerView rvOnlineFriend;
    @BindView(R.id.tv_accept)
    TextView tvAccept;
    @BindView(R.id.tv_reject)
    TextView tvReject;

    @BindView(R.id.iv_invite_logo)
    ImageView ivInviteLogo;
    @BindView(R.id.tv_invite_name)
    TextView tvInviteName;
    private GridLayoutManager layoutManager;
    private GXOnlineFriendAdapter onlineAdapter;
    /**
     * The same list instance the adapter holds. Later updates must mutate it, with clear and
     * addAll, rather than reassign it, or the grid would keep showing stale members.
     */
    private List<GroupChatMember> joinUsers;
    /**
     * Latest invitation state. It starts from the intent extra and is replaced by each matching
     * chat message, so accept and reject act on the newest copy.
     */
    private GXParams gxParams;
    private Gson gson;
    private String channelId;
    /**
     * Filled asynchronously by loadChannelInfo and may still be null when sendGxMessage runs.
     */
    private MessageGroupCreateResult groupCreateResult;
    /**
     * Built lazily on the first sendGxMessage call and reused afterwards, so its name and avatar
     * come from whatever channel info had arrived by then.
     */
    private MessageConversation conversation;
    /**
     * Non-null once the auto-finish timer has started. It is used to start the timer at most once
     * and to cancel it in onDestroy.
     */
    private Subscription endTimer;

    public ReceiveGXActivity() {
        super(ResourceIds.Layout.activity_receive_gx, 3);
    }

    /**
     * Receives every chat message routed through ChatService. It only posts messages addressed to
     * the current role to messageHandler, so all view and list changes happen on the handler's
     * thread.
     */
    private MessageListener chatListener = new MessageListener() {
        @Override
        public void onMessage(MessageObj messageObj, long uid) {
            if (BaseApplication.getCurrentUserRole(3023L).getId() == uid && messageObj != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = messageObj;
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread. This lets it touch views and the adapter.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    MessageObj obj = (MessageObj) msg.obj;
                    // Only handles messages for this invitation's channel, and ignores ones the
                    // current user sent, so the user's own broadcasts don't re-trigger updates.
                    if (channelId.equals(obj.content.cid) && BaseApplication.getUserId() != obj.content.sender.uid) {
                        // Messages without a GX payload body carry nothing to parse and are
                        // skipped.
                        if (TextUtils.isEmpty(obj.content.body.unknownTypeBody)) {
                            break;
                        }
                        GXParams receivedParams = gson.fromJson(obj.content.body.unknownTypeBody, GXParams.class);
                        joinUsers.clear();
                        joinUsers.addAll(receivedParams.getJoinUserIds());
                        onlineAdapter.notifyDataSetChanged();
                        Log.i(TAG, "handleMessage: hahhahahahahahahahaha");
                        gxParams = gson.fromJson(obj.content.body.unknownTypeBody, GXParams.class);
                        joinUsers.clear();
                        joinUsers.addAll(gxParams.getJoinUserIds());
                        onlineAdapter.notifyDataSetChanged();
                        // Starts the finish timer only on the first message carrying an end time.
                        // The timer closes the screen 60 seconds after that message, not at the
                        // end time itself.
                        if (gxParams.getEndTime() != null && endTimer == null) {
                            endTimer = Observable.timer(60L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    finish();
                                }
                            });
                        }
                        // The invitation is over when nobody remains joined or the sender marked
                        // it closed.
                        if (gxParams.getJoinUserIds().size() < 1 || gxParams.isClose()) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void initData() throws Exception {
        // The gxParams extra holds JSON for GXParams, and channelId identifies the channel that
        // messages are matched against.
        String msgStr = getIntent().getStringExtra("gxParams");
        channelId = getIntent().getStringExtra("channelId");
        gson = new Gson();
        gxParams = gson.fromJson(msgStr, GXParams.class);
        // joinUsers must be set before initViews, because the adapter is created around this exact
        // list.
        joinUsers = gxParams.getJoinUserIds();
        // Registered here and removed in onDestroy, so messages stop reaching a destroyed
        // activity.
        ChatService.addMessageReceiver(chatListener);
        loadChannelInfo();
        initViews();
    }

    /**
     * Requests channel metadata and stores the parsed reply in groupCreateResult on the main
     * thread. JSONException can only come from building the request object.
     */
    private void loadChannelInfo() {
        try {
            JSONObject params = new JSONObject().put("cid", channelId);
            ChatManager.getChannelInfo(params, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    Observable.just(message).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<MetallicaMessage.Message>() {
                                @Override
                                public void call(MetallicaMessage.Message message) {
                                    String s = message.getBodyJson().toString();
                                    groupCreateResult = new Gson().fromJson(s, MessageGroupCreateResult.class);

                                }
                            });

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's answer to the invitation. It removes the current user from the selected
     * users, clears needAdd, and serializes gxParams into a type-15 body. Joining hands everything
     * to the recorder activity, while declining posts the body straight to the conversation.
     */
    private void sendGxMessage(boolean isJoin) {
        // Conversation type 2 and the current role id mark it as this channel's conversation. Name
        // and avatar stay null if channel info has not arrived yet.
        if (conversation == null) {
            conversation = new MessageConversation();
            conversation.setChannelId(channelId);
            conversation.setName(groupCreateResult != null ? groupCreateResult.channel_name : null);
            conversation.setAvatar(groupCreateResult != null ? groupCreateResult.logo : null);
            conversation.setType(2);
            conversation.setRoleId(BaseApplication.getCurrentUserRole(3023L).getId());
            conversation.setLatestMsgTime(TimeUtils.getCurrentTime());
            conversation.setIsNotify(true);
        }
        // Uses the iterator's remove so that entries matching the current user id can be dropped
        // during the loop without a ConcurrentModificationException.
        Iterator<GroupChatMember> iterator = gxParams.getSelectUserIds().iterator();
        while (iterator.hasNext()) {
            GroupChatMember next = iterator.next();
            if (BaseApplication.getUserId() == next.uid) {
                iterator.remove();
            }
        }
        MessageBody mb = new MessageBody();
        // Cleared before serialization, so both the JSON body and the object copy carry needAdd as
        // false.
        gxParams.setNeedAdd(false);
        mb.unknownTypeBody = gson.toJson(gxParams);
        mb.gxParams = gxParams;
        mb.text = "";
        mb.type = 15;
        // On join, no message is sent here. The conversation, params and body go to the recorder
        // activity as JSON extras.
        if (isJoin) {
            Intent intent = new Intent(this, LiveRecorderActivity.class);
            intent.putExtra("channelId", channelId);
            intent.putExtra("type", 2);
            intent.putExtra("gxParams", gson.toJson(gxParams));
            intent.putExtra("conversation", gson.toJson(conversation));
            intent.putExtra("msg", gson.toJson(mb));
            startActivity(intent);
        } else {
            ChatActivity.sendToConversation(mb, conversation, BaseApplication.getCurrentUserRole(3023L));
        }
    }

    private void initViews() {
        // Five-column grid. The adapter sizes each avatar to 15% of screen width, for example 162
        // px on a 1080 px screen.
        layoutManager = new GridLayoutManager(context, 5);
        onlineAdapter = new GXOnlineFriendAdapter(context, joinUsers, .15f);
        rvOnlineFriend.setLayoutManager(layoutManager);
        rvOnlineFriend.setAdapter(onlineAdapter);

        // The first joined member is treated as the inviter. Their avatar is sized to 10% of
        // screen width (108 px on a 1080 px screen) and their nickname fills the invite text.
        if (gxParams.getJoinUserIds().size() > 0) {
            ViewGroup.LayoutParams lp = ivInviteLogo.getLayoutParams();
            lp.width = (int) (ScreenUtils.getScreenWidth() * .1f);
            lp.height = (int) (ScreenUtils.getScreenWidth() * .1f);
            ImageLoader.loadTransformedImage(gxParams.getJoinUserIds().get(0).avatar, ivInviteLogo);
            tvInviteName.setText(String.format("%s发起的共修，已有以下好友加入", gxParams.getJoinUserIds().get(0).nick_name));
        }
        // The toolbar back action declines the invitation before closing.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭
                sendGxMessage(false);
                finish();
            }
        });
    }

    @OnClick({R.id.tv_accept, R.id.tv_reject})
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.Id.tv_accept) {
            //加入共修
            if (gxParams.getEndTime() != null && gxParams.getEndTime() - System.currentTimeMillis() / 1000 <= 0) {
                showToast("共修已开始");
            } else {
                tvAccept.setEnabled(false);
                sendGxMessage(true);
            }
            // The screen closes after either branch, whether or not the user actually joined.
            finish();
        } else if (view.getId() == ResourceIds.Id.tv_reject) {
            // Accept is disabled before declining, so a queued accept click can't follow the
            // decline.
            tvAccept.setEnabled(false);
            //拒绝共修
            sendGxMessage(false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen and then also sends a decline.
        super.onBackPressed();
        sendGxMessage(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending finish timer so it can't call finish on a destroyed activity.
        ChatService.removeMessageReceiver(chatListener);
        if (endTimer != null) {
            endTimer.unsubscribe();
        }
    }
}
