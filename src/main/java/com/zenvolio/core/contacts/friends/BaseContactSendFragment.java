/*
 * Lets a contact-picking screen send one prepared item to a single contact, or to a new group chat
 * built from the selected contacts. Text, an image, a video, a feed, a card or an operate card can
 * be sent this way, and the same screen can also add members to a channel, invite contacts to a
 * club or delete a friend. The host sets the payload and the mode through the setters before the
 * user acts. sendSelected and sendWithoutContact then pick a send method by mode, and each send
 * method asks for confirmation in a TextDialog before building a MessageBody. Group creation and
 * member adding run asynchronously through ChatManager, and their callbacks post to a shared
 * Handler that hides the progress indicator and redraws. Results go back to the calling activity
 * through setResult codes and intent extras, and then the activity finishes.
 */
package com.zenvolio.core.contacts.friends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ChatGroupListActivity;
import com.zenvolio.core.chat.activity.ChooseContactSendActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageGroupCreateResult;
import com.zenvolio.core.chat.bean.MessageGroupMembersAddResult;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.contacts.activity.NewFriendsActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ClubMemberInviteParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsDestroyParam;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply refreshView, which the confirmation dialogs, the progress handler and
 * finishWithSelection all call to redraw the list.
 */
public abstract class BaseContactSendFragment extends BaseFragment implements ApplyFriendHandler.ApplyFriendListener, ContactHandler.ContactListener{
    /**
     * The working selection that group creation, member adding, inviting, name joining and
     * finishWithSelection read. It starts as an ArrayList, and finishWithSelection's cast depends
     * on that.
     */
    protected List<Contact> selectedContacts = new ArrayList<>();
    /**
     * Derived only in setMode and never set directly in this class.
     */
    protected boolean multiSelect;
    protected CommonCard commonCard;
    protected OperateShareMsg shareMsg;
    /**
     * Read only by createGroupAndOpenChat, which adds it as an extra member. The send methods take
     * their own contact parameter, which hides this field inside them.
     */
    protected Contact contact;
    /**
     * Chooses the send method in sendSelected and sendWithoutContact: 2 feed, 4 contact result, 5
     * operate card, 6 image, 7 text, 8 card, 9 video. Any other value sends nothing.
     */
    protected int mode;
    protected long videoLength;
    protected Feed feed;
    protected String channelId;
    protected List<GroupChatMember> groupMembers;
    protected List<Contact> contacts = new ArrayList<>();
    protected ArrayList<Long> ids = new ArrayList<>();
    protected long clubId;
    /**
     * Returned unchanged under the "obj" extra in the results built by sendContactResult and
     * createGroupChat.
     */
    protected String objJson;
    /**
     * Read only when the user confirms a dialog, not when the dialog opens. In sendVideoTo it is
     * the video's preview image.
     */
    protected String imagePath;
    protected String videoPath;
    protected String text;
    protected int from;

    protected abstract void refreshView();

    public void setMode(int mode){
        this.mode = mode;
        // Modes 0 and 1 are single-select. Any other value, for example 2, turns multi-select on.
        this.multiSelect = mode != 0 && mode != 1;
    }

    public void setClubId(long clubId){
        this.clubId = clubId;
    }

    /**
     * Hides the keyboard from the window of the focused view in the host activity. It runs only
     * while the input method reports an active view.
     */
    public void hideKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // While the fragment is detached, getActivity() is null, so focus stays null and the
        // keyboard is left alone.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setCommonCard(CommonCard commonCard){
        this.commonCard = commonCard;
    }

    public void setShareMsg(OperateShareMsg shareMsg){
        this.shareMsg = shareMsg;
    }

    public void setContact(Contact contact){
        this.contact = contact;
    }

    /**
     * Returns a picked contact card (type 0, after confirmation) or a club name (type 1) to the
     * calling activity with RESULT_OK. Any other type does nothing. The type 1 path never reads
     * contact, which is why onActivityResult can pass null here.
     */
    public void onContactPicked(Contact contact ,String clubName, int type) {
        if (type == 0) {
            // Copied into a final local so the click listener below can put it into the result
            // intent.
            final int contactType = type;
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送" + contact.getNickename() + "的名片到当前聊天？");
            // Every way the dialog closes, including "否", ends in a redraw.
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result carries "type" 0 and the Parcelable/Serializable contact, then
                    // the host finishes.
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("type",contactType);
                    intent.putExtra("contact",contact);
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }
            });
        } else if (type == 1) {
            // Type 1 skips the dialog and returns the club name at once.
            Intent intent = new Intent();
            intent.putExtra("type",type);
            intent.putExtra("club",clubName);
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        }
    }

    /**
     * Confirms and then sends commonCard as a type 12 message. With createGroup the group comes
     * from selectedContacts and contact may be null; otherwise contact must be non-null, because
     * its nickname is read before the dialog opens.
     */
    public void sendCardTo(final Contact contact, final boolean createGroup) {
        // Outside ChooseContactSendActivity the call does nothing: no dialog and no send.
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                // Group titles list every selected contact, for example "确定发送给：Ann、Bo".
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws before dismissing; the dismiss listener above may redraw again.
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    MessageBody body = new MessageBody();
                    body.cardString = commonCard;
                    // The card payload travels in cardString, and the type tells the chat layer
                    // how to read the body.
                    body.type = 12;
                    if (createGroup) {
                        // false means the new group receives the body instead of being returned to
                        // the caller.
                        createGroupChat(body, false);
                    } else {
                        // A direct send goes straight to the contact's chat under the current
                        // role. The host then finishes with result code 101, the code all direct
                        // sends here use.
                        ChatActivity.sendToContact(body, contact.getNickename(), contact.getImgPath(), contact.getUserId(), contact.getId(), BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                        activity.setResult(101);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    public void setFeed(Feed feed){
        this.feed = feed;
    }

    public void setChannelId(String channelId){
        this.channelId = channelId;
    }

    public void setIds(ArrayList<Long> ids){
        this.ids = ids;
    }

    public void setGroupMembers(List<GroupChatMember> members){
        this.groupMembers = members;
    }

    /**
     * Joins selected nicknames with "、" and cuts the trailing separator, so [Ann, Bo] gives
     * "Ann、Bo". Callers need at least one selected contact, because the cut always removes one
     * character.
     */
    protected String joinContactNames(){
        String content = "";
        for (int i = 0; i < selectedContacts.size(); i++){
            Contact c = selectedContacts.get(i);
            content += c.getNickename() + "、";
        }
        content = content.substring(0, content.length() - 1);
        return content;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * Single-contact entry point: sends contact c with the method that matches mode, always
     * passing createGroup false.
     */
    protected void sendSelected(Contact c){
        switch (mode){
            case 4:
                sendContactResult(c, false);
                break;
            case 2:
                sendFeedTo(c, false);
                break;
            case 5:
                sendOperateCardTo(c, false);
                break;
            case 6:
                sendImageTo(c, false);
                break;
            case 9:
                sendVideoTo(c, false);
                break;
            case 7:
                sendTextTo(c, false);
                break;
            case 8:
                sendCardTo(c, false);
                break;
        }
    }

    /**
     * Sends the text field as a type 1 message, following the same dialog and result flow as
     * sendCardTo.
     */
    public void sendTextTo(final Contact contact, final boolean createGroup) {
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    MessageBody body = new MessageBody();
                    // text is read at confirmation time, so a setText call made after the dialog
                    // opened still takes effect.
                    body.text = text;
                    body.type = 1;
                    if (createGroup) {
                        createGroupChat(body, false);
                    } else {
                        ChatActivity.sendToContact(body, contact.getNickename(), contact.getImgPath(), contact.getUserId(), contact.getId(), BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                        activity.setResult(101);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    public void setText(String text){
        this.text = text;
    }

    public void setContacts(List<Contact> contacts){
        this.contacts = contacts;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that created the fragment. The group callbacks send message 0 here, and what is ignored:
     * every message hides progress and redraws.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.hideProgress();
            refreshView();
        }
    };


    /**
     * Opens the group list without expecting a result.
     */
    public void openGroupList() {
        Intent intent = new Intent(getActivity(), ChatGroupListActivity.class);
        startActivity(intent);
    }



    /**
     * from is forwarded unchanged as the "from" extra of NewFriendsActivity.
     */
    public void openNewFriends(int from) {
        Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
        intent.putExtra("from", from);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then deletes the friend on the server. Only after a successful
     * response does it remove the local contact, remove the one-to-one conversation and notify the
     * parent fragment.
     */
    protected void deleteFriend(final Contact contact) {
        // Returns without any dialog for a null contact, a non-positive contact id, or user id
        // 1000.
        if (contact == null || contact.getId() <= 0 || contact.getUserId() == 1000) return;
        final TextDialog dialog = new TextDialog().create(getActivity());
        dialog.setTitle("将联系人“" + contact.getNickename() + "”删除，同时删除与该联系人的聊天记录");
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
                // The request is authorised with the current access token and names the friend by
                // contact id.
                FriendsDestroyParam deleteParam = new FriendsDestroyParam(BaseApplication.getAccessToken());
                deleteParam.setApiFriendsId(contact.getId());
                sendRequest(new ApiRequest(deleteParam,
                        new MyResponseListener(getActivity()){
                            public void onApiResponse(ApiResponse response) {
                                // Calls the base onResponse directly; because onResponse is
                                // overridden below, this avoids looping back into it.
                                super.onResponse(response);
                                if (response.isSuccess()){
                                    ContactHandler.getInstance().deleteContact(contact);
                                    // The conversation is found by rebuilding the one-to-one
                                    // channel id from both users' ids and role ids. The same id is
                                    // then deleted locally and passed to the parent
                                    // FriendsFragment, so this fragment must live inside one.
                                    String channelId = ChatActivity.getP2PChannelId(contact.getUserId(), contact.getId(), BaseApplication.getUserId(), BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                                    ConversationHandler.deleteConversationByChannelId2(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), channelId);
                                    ((FriendsFragment) getParentFragment()).sendMessage(channelId);
                                    CommonUtils.showToast(getActivity(), "删除成功");
                                }
                            }

                            @Override
                            public void onResponse(Object o) {
                                // Every response goes through onApiResponse, which expects an
                                // ApiResponse.
                                onApiResponse((ApiResponse) o);
                            }
                        },
                        new MyResponseErrorListener(getActivity()){
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                            }
                        }));
            }
        });
    }

    /**
     * Sends shareMsg as an operate card (type 11), using the same dialog and result flow as
     * sendCardTo. setShareMsg must have been called before the user confirms.
     */
    protected void sendOperateCardTo(final Contact contact, final boolean createGroup) {
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    MessageBody body = new MessageBody();

                    // Copies the field into a local of the same name; the title, description,
                    // image URL and link are moved into a new OperateCard, with the link stored
                    // through setP.
                    OperateShareMsg shareMsg =  BaseContactSendFragment.this.shareMsg;
                    OperateCard card = new OperateCard();
                    card.setTitle(shareMsg.getTitle());
                    card.setDesc(shareMsg.getDesc());
                    card.setImgUrl(shareMsg.getImgUrl());
                    card.setP(shareMsg.getLink());
                    card.setAid(2);
                    body.operateCardString = card;
                    body.type = 11;
                    if (createGroup) {
                        createGroupChat(body, false);
                    } else {
                        ChatActivity.sendToContact(body, contact.getNickename(), contact.getImgPath(), contact.getUserId(), contact.getId(), BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                        activity.setResult(101);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    public void setImagePath(String imagePath){
        this.imagePath = imagePath;
    }

    /**
     * Opens the circle list titled "圈子" for the current role's id.
     */
    public void openCircleList() {
        Intent intent = new Intent(getActivity(), CircleListActivity.class);
        intent.putExtra("extra_title", "圈子");
        intent.putExtra("id", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        startActivity(intent);
    }

    /**
     * Returns a picked contact instead of sending a message. Directly it returns "type" 1 with the
     * contact and objJson; with createGroup it creates a group and returns the new conversation.
     */
    public void sendContactResult(final Contact contact,final boolean createGroup) {
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    // The intent is used only in the direct branch; the group branch builds its
                    // own result in createGroupChat.
                    Intent intent = new Intent();
                    if (createGroup) {
                        // null body and returnResult true: the new conversation is returned as a
                        // type 2 result instead of a message being sent.
                        createGroupChat(null,true);
                    } else {
                        intent.putExtra("type", 1);
                        intent.putExtra("contact", contact);
                        intent.putExtra("obj", objJson);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Multi-select entry point: sends to a new group made from selectedContacts, with the method
     * that matches mode. Contact is null, which every createGroup path accepts.
     */
    protected void sendWithoutContact(){
        switch (mode){
            case 4:
                sendContactResult(null, true);
                break;
            case 2:
                sendFeedTo(null, true);
                break;
            case 5:
                sendOperateCardTo(null, true);
                break;
            case 6:
                sendImageTo(null, true);
                break;
            case 7:
                sendTextTo(null, true);
                break;
            case 8:
                sendCardTo(null, true);
                break;
            case 9:
                sendVideoTo(null, true);
                break;
        }
    }

    /**
     * Sends the feed field as a type 7 message, using the same dialog and result flow as
     * sendCardTo.
     */
    public void sendFeedTo(final Contact contact,final boolean createGroup) {
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    MessageBody body = new MessageBody();
                    // Qualified with the outer class because the field is read inside the
                    // anonymous listener.
                    body.feedString = BaseContactSendFragment.this.feed;
                    body.type = 7;
                    if (createGroup) {
                        createGroupChat(body, false);
                    } else {
                        ChatActivity.sendToContact(body, contact.getNickename(), contact.getImgPath(), contact.getUserId(), contact.getId(),BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                        activity.setResult(101);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    /**
     * Stored for the "obj" extra of later results.
     */
    public void setObjJson(String json){
        this.objJson = json;
    }

    // Creates a group with the selected contacts, then either returns the conversation or sends the body into it
    private void createGroupChat(final MessageBody body, final boolean returnResult){
        // A copy, so that adding the current user below, or selection changes made while the
        // server is working, do not alter selectedContacts or the list the callback reads. An
        // empty selection returns without a request or a progress indicator.
        final List<Contact> contacts = new ArrayList<>(selectedContacts);
        if (contacts.size() > 0) {
            JSONObject jsonObj = new JSONObject();
            try {
                // The current user's role is put first as a member, so the group always contains
                // the creator.
                Contact contact = new Contact();
                contact.setUserId(BaseApplication.getUserId());
                contact.setId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                contact.setImgPath(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getImgPath());
                contact.setNickename(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getNickname());
                contacts.add(0, contact);

                // Each member carries uid, rid, nick_name and avatar. The request also names the
                // interest id and the creator's uid and rid.
                JSONArray m = new JSONArray();
                for (int i = 0; i < contacts.size(); i++) {
                    Contact c = contacts.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("uid", c.getUserId());
                    obj.put("rid", c.getId());
                    obj.put("nick_name", c.getNickename());
                    obj.put("avatar", c.getImgPath());
                    m.put(obj);
                }
                jsonObj.put("members", m);
                jsonObj.put("iid", activity.getInterestId2());
                jsonObj.put("uid", BaseApplication.getUserId());
                jsonObj.put("rid", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress indicator is hidden by handler when the reply arrives, whatever its
            // code.
            activity.showProgress2();
            ChatManager.createGroupChannel2(jsonObj, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    handler.sendEmptyMessage(0);
                    LogUtil2.logInfo("create_group_result", message.getBodyJson().toString());
                    MessageGroupCreateResult groupCreateResult = new Gson().fromJson(message.getBodyJson().toString(), MessageGroupCreateResult.class);
                    // 403 re-initialises the application context; 200 records the group; any other
                    // code only hides progress.
                    if (groupCreateResult.code == 403) {
                        ((BaseApplication) activity.getApplication()).initContext(activity, false);
                    } else if(groupCreateResult.code == 200) {
                        // The server's channel name is replaced with the members' nicknames,
                        // leaving out entries with the current role id. For example, self, Ann and
                        // Bo give "Ann、Bo" once the trailing "、" is cut.
                        groupCreateResult.channel_name = "";
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact c = contacts.get(i);
                            if (c.getId() != BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
                                groupCreateResult.channel_name += c.getNickename() + "、";
                            }
                        }
                        groupCreateResult.channel_name = groupCreateResult.channel_name.substring(0, groupCreateResult.channel_name.length() - 1);

                        // Saved locally as a type 2 conversation with notifications on and the
                        // current time as its latest message, so it can be listed before any
                        // message arrives.
                        final MessageConversation conversation = new MessageConversation();
                        conversation.setRoleId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                        conversation.setAvatar(groupCreateResult.logo);
                        conversation.setChannelId(groupCreateResult.id);
                        conversation.setLatestMsgTime(System.currentTimeMillis());
                        conversation.setType(2);
                        conversation.setName(groupCreateResult.channel_name);
                        conversation.setIsNotify(true);
                        ConversationHandler.saveConversation2(conversation);
                        // The result and finishing work is posted with runOnUiThread, so it runs
                        // on the main thread whatever thread delivers onData. It is skipped if the
                        // fragment is no longer in ChooseContactSendActivity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof ChooseContactSendActivity) {
                                    if (returnResult) {
                                        Intent intent = new Intent();
                                        intent.putExtra("type", 2);
                                        // The conversation goes back as JSON under
                                        // "MessageConversation", in the same form that
                                        // onActivityResult forwards for request 201.
                                        intent.putExtra("MessageConversation", GsonUtil.toJson(conversation));
                                        intent.putExtra("obj", objJson);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                    } else {
                                        // Otherwise the body is sent into the new conversation and
                                        // the result code is 101, as for direct sends.
                                        ChatActivity.sendToConversation(body, conversation, BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                                        activity.setResult(101);
                                    }
                                    activity.finish();
                                    CommonUtils.showToast(getActivity(), "已发送");
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Creates a group from the selection plus the current user, and this.contact if it is set,
     * then opens the group's chat and finishes. Nothing happens when the selection is empty.
     */
    protected void createGroupAndOpenChat(){
        List<Contact> contacts = new ArrayList<>(selectedContacts);
        if (contacts.size() > 0) {
            JSONObject jsonObj = new JSONObject();
            try {
                Contact contact = new Contact();
                contact.setUserId(BaseApplication.getUserId());
                contact.setId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                contact.setImgPath(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getImgPath());
                contact.setNickename(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getNickname());
                contacts.add(0, contact);
                // Added at index 0 after the current user, so the order becomes [contact, self,
                // selected…]. With contact Cy and selection Ann, Bo, the built name is
                // "Cy、Ann、Bo".
                if (this.contact != null){
                    contacts.add(0, this.contact);
                }

                JSONArray m = new JSONArray();
                for (int i = 0; i < contacts.size(); i++) {
                    Contact c = contacts.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("uid", c.getUserId());
                    obj.put("rid", c.getId());
                    obj.put("nick_name", c.getNickename());
                    obj.put("avatar", c.getImgPath());
                    m.put(obj);
                }
                jsonObj.put("members", m);
                jsonObj.put("iid", activity.getInterestId2());
                jsonObj.put("uid", BaseApplication.getUserId());
                jsonObj.put("rid", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            activity.showProgress2();
            ChatManager.createGroupChannel2(jsonObj, new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    handler.sendEmptyMessage(0);
                    LogUtil2.logInfo("create_group_result", message.getBodyJson().toString());
                    MessageGroupCreateResult groupCreateResult = new Gson().fromJson(message.getBodyJson().toString(), MessageGroupCreateResult.class);
                    if (groupCreateResult.code == 403) {
                        ((BaseApplication) activity.getApplication()).initContext(activity, false);
                    } else if(groupCreateResult.code == 200) {
                        // Same naming rule as createGroupChat: every member except the current
                        // role, joined with "、".
                        groupCreateResult.channel_name = "";
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact c = contacts.get(i);
                            if (c.getId() != BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId()) {
                                groupCreateResult.channel_name += c.getNickename() + "、";
                            }
                        }
                        groupCreateResult.channel_name = groupCreateResult.channel_name.substring(0, groupCreateResult.channel_name.length() - 1);

                        MessageConversation conversation = new MessageConversation();
                        conversation.setRoleId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                        conversation.setAvatar(groupCreateResult.logo);
                        conversation.setChannelId(groupCreateResult.id);
                        conversation.setType(2);
                        conversation.setName(groupCreateResult.channel_name);
                        conversation.setIsNotify(true);
                        ConversationHandler.saveConversation2(conversation);
                        // The chat opens with the server result under "obj", "from" 3 and "type"
                        // 2, and CLEAR_TOP is set. The picker finishes right after.
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("obj", groupCreateResult);
                        intent.putExtra("from", 3);
                        intent.putExtra("type", 2);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }

            });
        }
    }

    /**
     * Sends imagePath as a type 2 message, using the same dialog and result flow as sendCardTo.
     */
    public void sendImageTo(final Contact contact,final boolean createGroup) {
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    MessageBody body = new MessageBody();
                    body.imageUrl = imagePath;
                    body.type = 2;
                    if (createGroup) {
                        createGroupChat(body, false);
                    } else {
                        ChatActivity.sendToContact(body, contact.getNickename(), contact.getImgPath(), contact.getUserId(), contact.getId(),BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                        activity.setResult(101);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    /**
     * Adds selectedContacts to the channel set by setChannelId and returns the server result with
     * result code 100. Unlike group creation, the current user is not added as a member.
     */
    protected void addGroupMembers(){
        JSONObject jsonObject = new JSONObject();
        // Not a copy: the live selection is read while the request is built.
        List<Contact> contacts = selectedContacts;
        if (contacts.size() > 0) {
            JSONArray m = new JSONArray();
            try {
                jsonObject.put("cid", channelId);
                for (int i = 0; i < contacts.size(); i++) {
                    Contact contact = contacts.get(i);
                    JSONObject obj = new JSONObject();
                    obj.put("uid", contact.getUserId());
                    obj.put("rid", contact.getId());
                    obj.put("nick_name", contact.getNickename());
                    obj.put("avatar", contact.getImgPath());
                    m.put(obj);
                }
                jsonObject.put("members", m);
                jsonObject.put("iid", activity.getInterestId2());
                jsonObject.put("uid", BaseApplication.getUserId());
                jsonObject.put("rid", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
                // Progress is shown only after the JSON built without error; a JSON error skips
                // the request.
                activity.showProgress2();
                ChatManager.addMembersToChannel2(jsonObject, new OnDataHandler() {
                    @Override
                    public void onData(MetallicaMessage.Message message) {
                        handler.sendEmptyMessage(0);
                        MessageGroupMembersAddResult result = new Gson().fromJson(message.getBodyJson().toString(), MessageGroupMembersAddResult.class);
                        // Only code 200 returns a result and finishes; any other code just hides
                        // progress through handler.
                        if (result.code == 200) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("obj", result);
                            activity.setResult(100, intent);
                            activity.finish();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a type 4 message with imagePath as the preview, videoPath as the video and videoLength
     * narrowed to int. The dialog and result flow is the same as in sendCardTo.
     */
    public void sendVideoTo(final Contact contact,final boolean createGroup) {
        if (getActivity() instanceof ChooseContactSendActivity) {
            String content = "";
            if (createGroup) {
                content = joinContactNames();
            } else {
                content = contact.getNickename();
            }
            final TextDialog dialog = new TextDialog().create(getActivity());
            dialog.setTitle("确定发送给：" + content);
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshView();
                }
            });
            dialog.addButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                }
            });
            dialog.addButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshView();
                    dialog.dismiss();
                    MessageBody body = new MessageBody();
                    body.videoImageUrl = imagePath;
                    body.videoUrl = videoPath;
                    body.videoLength = (int) videoLength;
                    body.type = 4;
                    if (createGroup) {
                        createGroupChat(body, false);
                    } else {
                        ChatActivity.sendToContact(body, contact.getNickename(), contact.getImgPath(), contact.getUserId(), contact.getId(),BaseApplication.getCurrentUserRole(activity.getInterestId2()));
                        activity.setResult(101);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                }
            });
        }
    }

    /**
     * Returns the whole selection under "list" with result code 101 and finishes.
     */
    protected void finishWithSelection(){
        refreshView();
        Intent intent = new Intent();
        // The cast holds as long as selectedContacts is still the ArrayList it starts as; putExtra
        // then stores it as Serializable.
        intent.putExtra("list", (ArrayList<Contact>)selectedContacts);
        activity.setResult(101,intent);
        activity.finish();
    }

    /**
     * Invites every selected contact to clubId on behalf of the current role. On success it shows
     * a toast and finishes; errors go to the base error listener.
     */
    protected void inviteMembers(){
        ClubMemberInviteParam param = new ClubMemberInviteParam(BaseApplication.getAccessToken());
        param.setApiCid(clubId);
        param.setApiRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        String receivers = "";
        // Role ids are joined with a trailing comma, so ids 7 and 9 give "7,9,". An empty
        // selection sends an empty string.
        for (Contact c : selectedContacts){
            receivers += c.getId() + ",";
        }
        param.setApiToRidString(receivers);
        // The response is routed into onApiResponse in the same way as in deleteFriend.
        sendRequest(new ApiRequest(param, new MyResponseListener(activity){
            public void onApiResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()){
                    CommonUtils.showToast(activity, "已发送邀请");
                    activity.finish();
                }
            }

            @Override
            public void onResponse(Object o) {
                onApiResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Handles results from screens opened from here. Anything other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // 201 passes the child's conversation JSON and "obj" back unchanged as a type 2
                // result, the same shape that createGroupChat returns.
                case 201:
                    if (getActivity() instanceof ChooseContactSendActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("MessageConversation",data.getStringExtra("MessageConversation"));
                        intent.putExtra("obj", data.getStringExtra("obj"));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        CommonUtils.showToast(getActivity(), "已发送");
                    }
                    break;
                // These request codes only finish this screen; nothing from data is passed back.
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 209:
                    activity.finish();
                    break;
                case 208:
                    // 208 returns the club name the child picked, through the type 1 path of
                    // onContactPicked.
                    onContactPicked(null, data.getStringExtra("club"), 1);
                    break;
        }
        }
    }
}
