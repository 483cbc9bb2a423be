/*
 * Shows a list of clubs for one role and either lets the user open or create clubs, or acts as a
 * picker whose chosen club is forwarded, returned to the caller or sent content in its chat. The
 * "type" extra (chooseType) picks the picker mode, and for mode 3 the "club_send_type" extra
 * (clubSendType) picks which payload showSendConfirm sends. When the listed role is the current
 * user's role, clubs cached in the local database are shown first from a background task, then
 * refreshed from the server, which also rewrites the cache. For any other role only the server
 * list is fetched, and the cache is left untouched. The shared clubs list backs the adapter, so
 * click positions index straight into it.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.circle.adapter.LocalClubAdapter;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.CircleHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.RolesClub;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.network.restful.api.request.circle.RolesClubListParam;
import com.zenvolio.core.network.restful.api.request.circle.RolesClubListResponse;
import com.zenvolio.core.network.restful.api.request.circle.UsersCreateClubVerifyParam;
import com.zenvolio.core.network.restful.api.request.circle.UsersCreateClubVerifyResponse;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的俱乐部，可以创建俱乐部
 */
public class CircleListActivity extends TitleBarActivity {

    /**
     * Starts true and turns false in initListView when circleId is not the current role's id.
     * While false, the cache is never deleted or written, no empty view is added and child results
     * never trigger a reload.
     */
    private boolean isOwnCircle = true; //是圈子主还是圈子外（不是自己的圈子则只能看下，不能创建圈子）
    /**
     * Copied from the "feed_string" extra and passed on unchanged to FeedPublishActivity in picker
     * mode 1. It is null if the extra is absent.
     */
    private String feedString = "";

    private ListView listView;
    private LocalClubAdapter adapter;
    /**
     * Backing list owned by this activity and handed to the adapter. It is always changed in place
     * and followed by notifyDataSetChanged, so the adapter keeps seeing the same list instance.
     */
    private List<LocalClub> clubs = new ArrayList<>();

    /**
     * Filled only from a successful server list response. While it is non-empty, tapping the
     * create button shows it as a toast instead of asking the server for create permission.
     */
    private String createClubMessage = "";
    /**
     * Kept so onDestroy can cancel the local cache load.
     */
    private AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_clubs);
        setTitle2(getIntent().getStringExtra("extra_title"));
        // A missing "type" extra gives 0, which falls into the plain browse branch of the click
        // listener. In that branch the create button can show.
        chooseType = getIntent().getIntExtra("type", 0);
        // Compared with the current role's id in initListView. A missing extra gives 0, which only
        // matches if the current role id is 0.
        circleId = getIntent().getLongExtra("id", 0);
        feedString = getIntent().getStringExtra("feed_string");
        clubSendType = getIntent().getIntExtra("club_send_type", 0);
        // All extras must be read before this call, because initListView branches on circleId and
        // chooseType straight away.
        initListView();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) keeps AsyncTask from calling onPostExecute. showLocalClubs therefore never
        // touches the list or starts a request after the activity is gone.
        if(loadTask != null){
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Picker mode: 1 opens FeedPublishActivity, 2 returns the club as the result, 3 sends content
     * into the club's chat, 4 returns the club as a card. Any other value opens
     * CircleInfoActivity.
     */
    private int chooseType; //上个页面调用是用于把本页面的俱乐部显示个用户选择，选完就发出去

    /**
     * Read only in mode 3. showSendConfirm handles 2, 4, 5, 6, 7, 8 and 9, and any other value
     * shows nothing.
     */
    private int clubSendType; //选中俱乐部后要发送给它的内容类型
    /**
     * Role whose clubs are listed. It becomes the apiRid of the server request.
     */
    private long circleId; //要显示圈子列表的角色id，是当前角色时可以创建圈子

    /**
     * 显示俱乐部列表
     */
    private void initListView() {

        listView = (ListView) findViewById(R.id.listView);
        adapter = new LocalClubAdapter(clubs,CircleListActivity.this);
        listView.setAdapter(adapter);
        // Dispatches on chooseType. Every branch reads clubs.get(position), so the position must
        // still match the list the adapter is showing.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Mode 1 hands the club id, logo and feed to the publishing screen, then finishes.
                // As a result this list does not stay on the back stack.
                if (chooseType == 1) {
                    Intent intent = new Intent(CircleListActivity.this, FeedPublishActivity.class);
                    intent.putExtra("apiCid", clubs.get(position).getId());
                    intent.putExtra("club_logo", clubs.get(position).getImgPath());
                    intent.putExtra("feed_string",feedString);
                    intent.putExtra("from", "from_club_repost");
                    startActivity(intent);
                    finish();
                } else if (chooseType == 2) {
                    // Mode 2 returns the club id and logo to the caller through RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("apiCid", clubs.get(position).getId());
                    intent.putExtra("club_logo", clubs.get(position).getImgPath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (chooseType == 3){
                    // Mode 3 looks up the current role's conversation for the club's channel. If
                    // there is none, it builds one with zero unread and notifications on, and
                    // saves it before confirming, so the send targets a stored conversation.
                    LocalClub localClub = clubs.get(position);
                    String channelId = ChatActivity.getClubChannelId(localClub.getId());
                    MessageConversation conversation = ConversationHandler.getConversationByChannelId2(BaseApplication.getCurrentUserRole(interestId).getId(), channelId);
                    if(conversation == null){
                        conversation = new MessageConversation();
                        conversation.setAvatar(localClub.getImgPath());
                        conversation.setRoleId(BaseApplication.getCurrentUserRole(interestId).getId());
                        conversation.setType(3);
                        conversation.setChannelId(channelId);
                        conversation.setName(localClub.getClubName());
                        conversation.setIsNotify(true);
                        conversation.setUnreadNumber(0);
                        ConversationHandler.saveConversation(conversation);
                    }
                    showSendConfirm(conversation,clubSendType);
                } else if(chooseType == 4){
                    // Mode 4 only asks for confirmation here; sendClubCard does the returning.
                    LocalClub localClub = clubs.get(position);
                    if(localClub != null){
                        sendClubCard(localClub);
                    }
                } else {

                    // Browse mode opens the club detail screen with request code 100. A RESULT_OK
                    // from it reloads the list in onActivityResult.
                    Intent intent = new Intent(CircleListActivity.this, CircleInfoActivity.class);
                    intent.putExtra("apiCid", clubs.get(position).getId());
                    intent.putExtra("channel_id", ChatActivity.getClubChannelId(clubs.get(position).getId()));
                    startActivityForResult(intent, 100);
                }
            }

        });
        // The activity itself is the listener. Its onClick override handles createClub and passes
        // every other view to the superclass.
        findViewById(R.id.createClub).setOnClickListener(this);

        // Example: chooseType 0 with circleId equal to the current role id shows the create button
        // and loads the cache first. chooseType 0 with another role's id hides the button, marks
        // the list as not owned and fetches with a progress indicator.
        if (circleId == BaseApplication.getCurrentUserRole(interestId).getId()) {
            if (chooseType == 1 || chooseType == 2 || chooseType == 3 || chooseType == 4) {
                findViewById(R.id.createClub).setVisibility(View.GONE);
            } else {
                findViewById(R.id.createClub).setVisibility(View.VISIBLE);
            }
            loadLocalClubs();
        } else {
            isOwnCircle = false;
            loadClubs(true);
            findViewById(R.id.createClub).setVisibility(View.GONE);
        }
    }

    /**
     * 提取本地的俱乐部信息
     */
    private void loadLocalClubs() {

        // doInBackground reads the database off the main thread, and onPostExecute hands the rows
        // to showLocalClubs on the main thread.
        loadTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                return CircleHandler.getClubs(BaseApplication.getCurrentUserRole(getInterestId()).getId());
            }

            @Override
            protected void onPostExecute(Object o) {
                showLocalClubs((List<LocalClub>) o);
            }
        };
        // Run through the shared helper with an empty parameter array; doInBackground ignores its
        // parameters.
        CommonUtils.executeAsyncTask(loadTask, new Object[0]);
    }

    /**
     * 显示本地加载的俱乐部
     */
    private void showLocalClubs(List<LocalClub> list){

        // An empty or null cache leads to a fetch with a progress indicator. Otherwise the cached
        // clubs show at once and the server refresh runs without one. Example: three cached clubs
        // appear immediately, then loadClubs(false) replaces them.
        if (list == null || list.size() == 0){
            loadClubs(true);
        } else {
            clubs.addAll(list);
            adapter.notifyDataSetChanged();
            loadClubs(false);
        }
    }

    /**
     * 提取远程获取的我的俱乐部列表
     */
    private void loadClubs(boolean showProgress) {

        // Every call builds the same request, keyed by circleId. Each successful response
        // therefore replaces the whole list rather than adding a page.
        RolesClubListParam param = new RolesClubListParam(BaseApplication.getAccessToken());
        param.setApiRid(circleId);
        param.setApiNumber(100);
        param.setApiIsHomePage(true);
        param.setApiQueryTimestamp(0L);
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((RolesClubListResponse) response);
            }

            public void handleResponse(RolesClubListResponse response) {
                super.onResponse(response);

                // Called before the success check and also on error, so the empty view is in place
                // whenever the list ends up empty.
                showEmptyView();
                if (response.isSuccess()) {
                    // For the own role the cache is first emptied and then refilled club by club
                    // below, so it mirrors the latest server list.
                    if(isOwnCircle){
                        CircleHandler.deleteClubsByRid(BaseApplication.getCurrentUserRole(interestId).getId());
                    }

                    // Clearing first stops cached entries that are already shown from appearing
                    // twice.
                    clubs.clear();
                    for (RolesClub rc : response.getRolesClubs()) {

                        LocalClub localClub = new LocalClub();
                        Club club = rc.getClub();

                        localClub.setId(club.getId());
                        localClub.setLoc(club.getLoc());
                        localClub.setMemberNum(club.getMemberNum());
                        localClub.setAddTime(rc.getAddTime());
                        localClub.setAnnouncement(club.getAnnouncement());
                        localClub.setClubCode(club.getClubCode());
                        localClub.setClubDesc(club.getClubDesc());
                        localClub.setClubName(club.getClubName());
                        localClub.setCreateDate(club.getCreateDate());
                        localClub.setFeedNum(club.getFeedNum());
                        localClub.setType(club.getType());
                        localClub.setStatus(club.getStatus());
                        // Always the current role's id, even when viewing another role's clubs;
                        // those entries are never saved, because isOwnCircle is false then.
                        localClub.setRoleid(BaseApplication.getCurrentUserRole(interestId).getId());
                        localClub.setImgPath(club.getImgPath());
                        localClub.setClubRole(rc.getClubRole());
                        // Both role fields get the same value from the membership record.
                        localClub.setUseRoleClubRole(rc.getClubRole());

                        if(isOwnCircle){
                            CircleHandler.saveClub(localClub);
                        }
                        clubs.add(localClub);
                    }
                    adapter.notifyDataSetChanged();
                    // Updated only on success, so a failed request keeps the previous message.
                    createClubMessage = response.getCreateClubMessage();
                }

            }

        }, new MyResponseErrorListener(this){

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showEmptyView();
            }
        }), showProgress);
    }

    private void showEmptyView() {
        // Runs at most once, because a set empty view makes getEmptyView non-null, and only for
        // the own role's list. The casts below require the list's parent to be a RelativeLayout.
        if (listView.getEmptyView() == null && isOwnCircle) {
            View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, R.drawable.empty_ic_club, "你还没有加入圈子（▼へ▼メ)");
            ((ViewGroup) listView.getParent()).addView(emptyView);
            // Once set, ListView shows this view itself whenever the adapter has no items.
            listView.setEmptyView(emptyView);
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            emptyView.setLayoutParams(l);
        }
    }

    /**
     * 如果是圈子的创建人，则可以创建新的俱乐部
     */
    public void checkAndCreateClub() {
        // Asks the server whether the user may create a club. If the flag is set, the create
        // screen opens with request code 101. If not, a dialog offers to chat with the role named
        // in the response. A response that is not successful shows a toast.
        UsersCreateClubVerifyParam param = new UsersCreateClubVerifyParam(BaseApplication.getAccessToken());
        sendRequest(new ApiRequest(param, new MyResponseListener(CircleListActivity.this) {
            @Override
            public void onResponse(Object response) {
                handleVerifyResponse((UsersCreateClubVerifyResponse) response);
            }

            public void handleVerifyResponse(final UsersCreateClubVerifyResponse verifyResponse) {
                super.onResponse(verifyResponse);
                if (verifyResponse.isSuccess()) {
                    if (verifyResponse.isFlag()) {
                        Intent intent = new Intent(CircleListActivity.this, CircleCreateActivity.class);
                        startActivityForResult(intent, 101);
                    } else {
                        // The dialog title and the chat contact both come from the role in the
                        // response.
                        final TextDialog textDialog = new TextDialog().create(CircleListActivity.this);
                        textDialog.setTitle("请联系" + verifyResponse.getRole().getNickname() + "申请创建圈子的权限");
                        textDialog.addButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                textDialog.dismiss();
                            }
                        });
                        textDialog.addButton("联系管理员", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                textDialog.dismiss();
                                Intent intent = new Intent(CircleListActivity.this, ChatActivity.class);
                                intent.putExtra("from", 1);
                                // The contact is built from the response role's id, user id,
                                // avatar and nickname so ChatActivity can open a one-to-one chat
                                // with that role.
                                Contact contact = new Contact();
                                contact.setId(verifyResponse.getRole().getId());
                                contact.setUserId(verifyResponse.getRole().getUid());
                                contact.setImgPath(verifyResponse.getRole().getImgPath());
                                contact.setNickename(verifyResponse.getRole().getNickname());
                                intent.putExtra("contact", contact);
                                intent.putExtra("type", 1);

                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    CommonUtils.showToast(CircleListActivity.this, "服务器出错");
                }
            }
        }, new MyResponseErrorListener(CircleListActivity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Detail (100) and create (101) results share one handling. Only RESULT_OK on the own
        // role's list reloads, without a progress indicator; other codes are ignored.
        switch (requestCode) {
            case 100: //CircleInfoActivity
            case 101: //CircleCreateActivity

                if(resultCode == RESULT_OK){
                    if(isOwnCircle){
                        loadClubs(false);
                    }
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.createClub) {
            // A message from the last list response blocks the verify request. Example: after a
            // successful load with a non-empty message, a tap only shows that text.
            if (!TextUtils.isEmpty(createClubMessage)){
                CommonUtils.showToast(getApplicationContext(), createClubMessage);
            } else {
                checkAndCreateClub();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Does nothing for a null conversation. For each handled type, the payload extras are read
     * when the dialog is built. On "是" the payload is sent through
     * ChatActivity.sendToConversation, RESULT_OK is set, the activity finishes and a toast
     * confirms. Type 4 instead returns the data to the caller.
     */
    private void showSendConfirm(MessageConversation conversation, int sendType) {

        if (conversation != null) {
            switch (sendType) {
                // Sends the "url" extra as a message of type 1 with the URL as its text.
                case 7: {

                    final String url = getIntent().getStringExtra("url");
                    final TextDialog dialog = new TextDialog().create(this);
                    dialog.setTitle("确定发送给：" + conversation.getName());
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

                            MessageBody messageBody = new MessageBody();
                            messageBody.text = url;
                            messageBody.type = 1;
                            ChatActivity.sendToConversation(messageBody, conversation, BaseApplication.getCurrentUserRole(getInterestId()));

                            setResult(RESULT_OK);
                            finish();

                            CommonUtils.showToast(getApplicationContext(), "已发送");
                        }
                    });

                    return;
                }
                // Sends the "imageUrl" extra as a message of type 2.
                case 6: {

                    final String imageUrl = getIntent().getStringExtra("imageUrl");
                    final TextDialog dialog = new TextDialog().create(this);
                    dialog.setTitle("确定发送给：" + conversation.getName());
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

                            MessageBody messageBody = new MessageBody();
                            messageBody.imageUrl = imageUrl;
                            messageBody.type = 2;
                            ChatActivity.sendToConversation(messageBody, conversation, BaseApplication.getCurrentUserRole(getInterestId()));
                            setResult(RESULT_OK);
                            finish();
                            CommonUtils.showToast(getApplicationContext(), "已发送");
                        }
                    });

                    return;
                }

                // Sends a message of type 4 with the video URL, cover image and length. The long
                // length is cast to int, so a value above Integer.MAX_VALUE wraps.
                case 9: {

                    final String videoUrl = getIntent().getStringExtra("video_url");
                    final String videoImageUrl = getIntent().getStringExtra("imageUrl");
                    final long videoLength = getIntent().getLongExtra("video_length", 0);
                    final TextDialog dialog = new TextDialog().create(this);
                    dialog.setTitle("确定发送给：" + conversation.getName());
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

                            MessageBody messageBody = new MessageBody();
                            messageBody.videoImageUrl = videoImageUrl;
                            messageBody.videoUrl = videoUrl;
                            messageBody.videoLength = (int) videoLength;
                            messageBody.type = 4;
                            ChatActivity.sendToConversation(messageBody, conversation, BaseApplication.getCurrentUserRole(getInterestId()));
                            setResult(RESULT_OK);
                            finish();
                            CommonUtils.showToast(getApplicationContext(), "已发送");
                        }
                    });

                    return;
                }
                // Sends nothing itself. It returns the conversation as JSON and the raw "obj"
                // extra so the caller can do the sending.
                case 4: {

                    final String objJson = getIntent().getStringExtra("obj");
                    final TextDialog dialog = new TextDialog().create(this);
                    dialog.setTitle("确定发送给：" + conversation.getName());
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

                            Intent intent = new Intent();
                            intent.putExtra("MessageConversation", GsonUtil.toJson(conversation));
                            intent.putExtra("obj", objJson);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                    return;
                }
                // Parses "obj" as an OperateShareMsg and copies its title, description, image and
                // link (into p) into an OperateCard with aid 2, which goes out as a message of
                // type 11.
                case 5: {

                    final String objJson = getIntent().getStringExtra("obj");
                    final TextDialog dialog = new TextDialog().create(this);
                    dialog.setTitle("确定发送给：" + conversation.getName());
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

                            MessageBody messageBody = new MessageBody();
                            OperateShareMsg share = GsonUtil.gson.fromJson(objJson, OperateShareMsg.class);
                            OperateCard operateCard = new OperateCard();
                            operateCard.setTitle(share.getTitle());
                            operateCard.setDesc(share.getDesc());
                            operateCard.setImgUrl(share.getImgUrl());
                            operateCard.setP(share.getLink());
                            operateCard.setAid(2);
                            messageBody.operateCardString = operateCard;
                            messageBody.type = 11;
                            ChatActivity.sendToConversation(messageBody, conversation, BaseApplication.getCurrentUserRole(getInterestId()));
                            setResult(RESULT_OK);
                            finish();
                            CommonUtils.showToast(getApplicationContext(), "已发送");
                        }
                    });

                    return;
                } case 2: {

                    // Reads the extra again into a local that shadows the field of the same name.
                    // The actual sending is left to OnClickLis.
                    String feedString = getIntent().getStringExtra("feed_string");
                    final TextDialog textDialog = new TextDialog().create(this);
                    textDialog.setTitle("确定发送给：" + conversation.getName());
                    textDialog.addButton("否", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            textDialog.dismiss();
                        }
                    });
                    textDialog.addButton("是", new OnClickLis(textDialog, conversation, feedString, sendType));
                    break;
                }
                case 8: {

                    // The user card JSON is handed to OnClickLis with sendType 8 and parsed only
                    // when "是" is tapped.
                    String userCard = getIntent().getStringExtra("card_obj");

                    final TextDialog textDialog = new TextDialog().create(this);
                    textDialog.setTitle("确定发送给：" + conversation.getName());
                    textDialog.addButton("否", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            textDialog.dismiss();
                        }
                    });
                    textDialog.addButton("是", new OnClickLis(textDialog, conversation, userCard, sendType));
                    break;
                }
                // Unhandled send types show no dialog, so the tap has no visible effect and the
                // list stays open.
                default:
                    break;
            }
        }
    }

    /**
     * 确认后发送动态（sendType 2）或名片（sendType 8）
     */
    private class OnClickLis implements View.OnClickListener {

        /**
         * Holds the raw JSON, the target conversation, the dialog and the send type captured when
         * the dialog was built.
         */
        private String objJson;
        private MessageConversation conversation;
        public OnClickLis(TextDialog textDialog, MessageConversation conversation, String objJson, int sendType) {
            this.textDialog = textDialog;
            this.objJson = objJson;
            this.conversation = conversation;
            this.sendType = sendType;
        }

        @Override
        public void onClick(View v) {

            textDialog.dismiss();
            MessageBody messageBody = new MessageBody();

            // Defaults to 7 for a feed and is switched to 12 only when a card is sent.
            messageBody.type = 7;
            // Any sendType other than 8 is parsed as a Feed; the callers pass only 2 or 8.
            if(sendType == 8){
                CommonCard commonCard = GsonUtil.gson.fromJson(objJson,CommonCard.class);
                messageBody.cardString = commonCard;
                messageBody.type = 12;
            } else {
                Feed feed = GsonUtil.gson.fromJson(objJson,Feed.class);
                messageBody.feedString = feed;
            }

            // Sends as the current role, then closes the picker with RESULT_OK so the caller knows
            // the send happened.
            ChatActivity.sendToConversation(messageBody, conversation, BaseApplication.getCurrentUserRole(getInterestId()));
            setResult(RESULT_OK);
            finish();

            CommonUtils.showToast(getApplicationContext(), "已发送");

        }

        private TextDialog textDialog;
        private int sendType;
    }

    /**
     * Shows a confirmation dialog. "是" returns the whole club as JSON under "club" with RESULT_OK
     * and finishes, leaving the caller to send the card into its chat; "否" only closes the dialog.
     */
    public void sendClubCard(final LocalClub localClub){
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("确定发送" + localClub.getClubName() +"的名片到当前聊天？");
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

                Intent intent = new Intent();
                intent.putExtra("club", GsonUtil.toJson(localClub));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
