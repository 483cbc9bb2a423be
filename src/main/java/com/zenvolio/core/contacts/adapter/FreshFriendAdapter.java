/*
 * Shows pending friend requests and club invitations as list rows, and carries out the accept
 * action when a row's status button is tapped. getView picks the text, the colours and the
 * button's action from each item's syscode and status. A tap on a status-1 row does one of two
 * things: for some syscodes it sends an accept request through the hosting activity, and for 30008
 * and 30011 it opens FriendApplyVerifyActivity for a result. On a successful response the item's
 * status becomes 2 and the list redraws at once. A background task then marks the item read and,
 * for accepted friends, saves the contact and a welcome message with its conversation. The hosting
 * context must be a BaseActivity2, because requests, the current role and resources all go through
 * it.
 */
package com.zenvolio.core.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.zenvolio.core.ResourceIds.ColorRes;
import com.zenvolio.core.ResourceIds.Dimens;
import com.zenvolio.core.ResourceIds.DrawableRes;
import com.zenvolio.core.ResourceIds.Id;
import com.zenvolio.core.ResourceIds.LayoutRes;
import com.zenvolio.core.ResourceIds.StringRes;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.listener.MessageListenerRegistry;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.contacts.activity.NewFriendsActivity;
import com.zenvolio.core.database.bean.ApplyFriend;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.LocalMessageObj;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ApplyFriendHandler;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsAcceptParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAcceptResponse;
import com.zenvolio.core.network.restful.api.request.account.RoleFriend;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.circle.ClubMemberAgreeInviteParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubMemberAgreeInviteResponse;
import com.zenvolio.core.network.restful.api.request.circle.ClubsMembersAcceptParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubsMembersAcceptResponse;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PinyinUtil;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.CircleImageView;

import java.util.Date;
import java.util.List;

public class FreshFriendAdapter extends ArrayAdapter<ApplyFriend> {

  /**
   * Context cast once in the constructor; it supplies sendRequest, getInterestId2 for looking up
   * the current role, the layout inflater and resources.
   */
  private BaseActivity2 activity;

  public FreshFriendAdapter(Context context, int resource, List<ApplyFriend> objects) {
    super(context, resource, objects);
    // Throws ClassCastException if the context is not a BaseActivity2; the click path further
    // casts it to NewFriendsActivity.
    activity = (BaseActivity2) context;
  }

  /**
   * Writes a local, already-read message into the one-to-one channel between the current role and
   * the new friend, and creates that channel's conversation only if none exists yet. It is called
   * from a background task, so the database work and the observer callbacks below run off the main
   * thread.
   */
  private void insertFriendWelcomeMessage(long uid, long rid, String headImg, String name,
      String label) {
    // Channel id is built from the friend's uid and rid plus the local user id and current role
    // id; the message and the conversation below are both keyed by it.
    String channelId = ChatActivity.getP2PChannelId(uid, rid,
        BaseApplication.getUserId(),
        BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());

    LocalMessageObj msg = new LocalMessageObj();
    msg.setMyRoleId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
    msg.setIsUnRead(false);
    msg.setText("你们已经是好友了，现在可以开始聊天了。");
    msg.setCid(channelId);
    msg.setDate(TimeUtils.now());
    msg.setTime(TimeUtils.now());
    msg.setType(9);

    // The new message takes the id of the channel's latest stored message when there is one, and 0
    // when the channel has none.
    MessageObj latestMessage
        = MessageHelper.getLatestMessageObj(msg.getMyRoleId(), channelId);
    if (latestMessage != null) {
      msg.setId(latestMessage.id);
    } else {
      msg.setId(0L);
    }

    // Send time is shown only when MessageHelper.isMessageExpired reports true for this channel
    // and role at the current time.
    long nowTime = new Date().getTime();
    if (MessageHelper.isMessageExpired(nowTime, channelId,
        BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId())) {
      msg.setIsShowSendTime(true);
    } else {
      msg.setIsShowSendTime(false);
    }
    MessageHelper.saveNativeMessage(msg);

    // An existing conversation is left untouched, so an earlier chat keeps its name, avatar and
    // unread count.
    MessageConversation conversation =
        ConversationHandler.getConversationByChannelId2(msg.getMyRoleId(), msg.getCid());
    if (conversation == null) {
      conversation = new MessageConversation();
      conversation.setAvatar(headImg);
      conversation.setRoleId(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
      conversation.setType(1);
      conversation.setChannelId(channelId);
      conversation.setName(name);
      conversation.setIsNotify(true);
      conversation.setUnreadNumber(0);
      conversation.setLatestMsgType(msg.getType());
      conversation.setLatestMsgTime(TimeUtils.now());
      conversation.setLabel(label);
      ConversationHandler.saveConversation2(conversation);
      // Observers hear about the conversation only when it was just created here; they receive an
      // empty string as the second argument.
      for (MessageListenerRegistry.MessageObserver observer : MessageListenerRegistry.getInstance()
          .getListeners()) {
        observer.onConversationUpdate(conversation, "");
      }
    }
  }

  /**
   * Sends the friend accept request with the item's rid and verify code. On success it builds a
   * Contact from the returned role, copying each field only when it is non-null or non-zero, so
   * Contact's own defaults stay for missing values.
   */
  private void acceptFriendRequest(final ApplyFriend applyFriend) {

    FriendsAcceptParam param = new FriendsAcceptParam(BaseApplication.getAccessToken());
    param.setApiFriendsId(applyFriend.getRid());
    param.setApiVerifyCode(applyFriend.getVerifyCode());
    activity.sendRequest(new ApiRequest(param,
        new MyResponseListener(activity) {
          @Override
          public void onResponse(Object response) {
            // The generic callback casts to FriendsAcceptResponse; a response of any other type
            // throws ClassCastException here.
            onAcceptResponse((FriendsAcceptResponse) response);
          }

          public void onAcceptResponse(FriendsAcceptResponse response) {
            // Base listener handling runs before the success check, for failed responses as well.
            super.onResponse(response);
            if (response.isSuccess()) {
              RoleFriend friend = response.getRoleFriend();
              // Status 2 switches the row to its accepted look, and further taps do nothing
              // because onClick acts only on status 1.
              applyFriend.setStatus(2);
              final Contact contact = new Contact();
              if (0 != friend.getAddTime()) {
                contact.setAddtime(friend.getAddTime());
              }
              if (friend.getSource() != 0) {
                contact.setSource(friend.getSource());
              }
              UserRole userRole = friend.getRole();
              contact.setId(userRole.getId());
              if (userRole.getImgPath() != null) {
                contact.setImgPath(userRole.getImgPath());
              }
              if (0l != userRole.getBirthdate()) {
                contact.setBirthdate(userRole.getBirthdate());
              }
              if (userRole.getNickname() != null) {
                contact.setNickename(userRole.getNickname());
              }
              if (0l != userRole.getInterestId()) {
                contact.setInterestId(userRole.getInterestId());
              }
              if (userRole.getSex() != 0) {
                contact.setSex(userRole.getSex());
              }
              if (userRole.getLevel() != 0) {
                contact.setLevel(userRole.getLevel());
              }
              if (0 != userRole.getUid()) {
                contact.setUserId(userRole.getUid());
              }

              // The contact is tied to the role current for the activity's interest, the same role
              // whose channel receives the welcome message.
              contact.setMyRoleId(
                  BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
              contact.setLabel(userRole.getLabel());
              // Redraw happens before the background work starts, so the row shows the new status
              // without waiting for the database writes.
              notifyDataSetChanged();
              CommonUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                  // Background order: mark the request read, derive the contact's index letter,
                  // save the contact, then write the welcome message from the contact's user id,
                  // role id, avatar, nickname and label.
                  applyFriend.setIsUnRead(1);
                  ApplyFriendHandler.getInstance().updateRead2(applyFriend);
                  String chineseStr = PinyinUtil.toPinyinInitials(contact.getNickename());
                  // Index letter is the first pinyin initial upper-cased, e.g. initials "zs" give
                  // "Z"; any title that CommonUtils.isLetterTitle rejects becomes "#".
                  contact.setTitle(chineseStr.toUpperCase().charAt(0) + "");
                  if (!CommonUtils.isLetterTitle(contact.getTitle())) {
                    contact.setTitle("#");
                  }
                  ContactHandler.getInstance().saveContact2(contact);
                  insertFriendWelcomeMessage(contact.getUserId(), contact.getId(),
                      contact.getImgPath(), contact.getNickename(),
                      contact.getLabel());
                  return null;
                }
              });
            }
          }
        }, new MyResponseErrorListener(activity) {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A failed request shows the add_err toast before the base error handling runs.
        CommonUtils.showToast(activity, activity.getString(StringRes.add_err));
        super.onErrorResponse(error);
      }
    }), true);
  }

  /**
   * Accepts a club invitation on behalf of the current role: rid is the current role, toRid the
   * item's rid, cid the club. Success only sets status 2, redraws and marks the item read in the
   * background; no contact or message is written.
   */
  private void agreeClubInvite(final ApplyFriend applyFriend) {
    ClubMemberAgreeInviteParam param =
        new ClubMemberAgreeInviteParam(BaseApplication.getAccessToken());
    param.setApiRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
    param.setApiToRid(applyFriend.getRid());
    param.setApiCid(applyFriend.getCid());
    param.setApiVerifyCode(applyFriend.getVerifyCode());
    activity.sendRequest(new ApiRequest(param,
        new MyResponseListener(activity) {

          public void onAgreeResponse(ClubMemberAgreeInviteResponse response) {
            super.onResponse(response);
            if (response.isSuccess()) {
              applyFriend.setStatus(2);
              notifyDataSetChanged();

              CommonUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                  applyFriend.setIsUnRead(1);
                  ApplyFriendHandler.getInstance().updateRead2(applyFriend);
                  return null;
                }
              });
            }
          }

          @Override
          public void onResponse(Object response) {
            onAgreeResponse((ClubMemberAgreeInviteResponse) response);
          }
        }, new MyResponseErrorListener(activity) {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Errors go to the base handler only, with no toast from this adapter.
        super.onErrorResponse(error);
      }
    }), true);
  }

  /**
   * Accepts a club member request using the item's verify code, rid and cid; unlike
   * agreeClubInvite, it sends no current-role id. Success sets status 2, redraws and marks the
   * item read in the background, and failure shows the add_err toast.
   */
  private void acceptClubMemberInvite(final ApplyFriend applyFriend) {
    ClubsMembersAcceptParam param = new ClubsMembersAcceptParam(BaseApplication.getAccessToken());


    /**
     * 成员接受群邀请的验证码
     */
    param.setApiVerifyCode(applyFriend.getVerifyCode());

    param.setApiRid(applyFriend.getRid());

    /**
     * 俱乐部id
     */
    param.setApiCid(applyFriend.getCid());
    activity.sendRequest(new ApiRequest(param,
        new MyResponseListener(activity) {

          public void onAcceptMemberResponse(ClubsMembersAcceptResponse response) {
            super.onResponse(response);
            if (response.isSuccess()) {
              applyFriend.setStatus(2);
              notifyDataSetChanged();

              CommonUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                  applyFriend.setIsUnRead(1);
                  ApplyFriendHandler.getInstance().updateRead2(applyFriend);
                  return null;
                }
              });
            }
          }

          @Override
          public void onResponse(Object response) {
            onAcceptMemberResponse((ClubsMembersAcceptResponse) response);
          }
        }, new MyResponseErrorListener(activity) {
      @Override
      public void onErrorResponse(VolleyError error) {
        CommonUtils.showToast(activity, activity.getString(StringRes.add_err));
        super.onErrorResponse(error);
      }
    }), true);
  }

  /**
   * Binds one row. Views are reused through ViewHolder, so every view property set here overwrites
   * what a recycled row showed for an earlier item.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ApplyFriend applyFriend = getItem(position);
    ViewHolder vh = null;
    if (convertView == null) {
      // Inflated with a null parent, so the list does not apply the layout params of the item's
      // root view.
      convertView =
          activity.getLayoutInflater().inflate(LayoutRes.list_item_fresh_friend, null);
      vh = new ViewHolder();
      vh.avatar = (CircleImageView) convertView.findViewById(Id.ivAvatar);
      vh.name = (TextView) convertView.findViewById(Id.tvName);
      vh.label = (TextView) convertView.findViewById(Id.tv_user_label);
      vh.statusButton = (TextView) convertView.findViewById(Id.tvStatus);
      vh.description = (TextView) convertView.findViewById(Id.tvActionDescr);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }

    // A new listener is attached on every bind so that it captures this row's item and position;
    // taps do nothing unless the status is 1.
    vh.statusButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (applyFriend.getStatus() == 1) {
          // Syscodes 30001, 30002 and 30009 send an accept request directly, 30008 and 30011 open
          // verification, and any other code ignores the tap.
          switch (applyFriend.getSyscode()) {
            case 30001:
              acceptFriendRequest(applyFriend);
              break;
            case 30002:
              acceptClubMemberInvite(applyFriend);
              break;
            case 30009:
              agreeClubInvite(applyFriend);
              break;
            case 30008:
            case 30011:
              ((NewFriendsActivity) activity).setSelectedPosition(position);
              // The row position is stored on the host before launching, with request code 101 and
              // the friend's rid as "role_id". The line above casts the host to
              // NewFriendsActivity, so the adapter must live in one for these syscodes.
              Intent intent = new Intent(activity, FriendApplyVerifyActivity.class);
              intent.putExtra("role_id", applyFriend.getRid());
              activity.startActivityForResult(intent, 101);
              break;
            default:
              break;
          }
        }
      }
    });

    vh.name.setText(applyFriend.getNickName());
    if (TextUtils.isEmpty(applyFriend.getLabel())) {
      vh.label.setVisibility(View.GONE);
    } else {
      vh.label.setVisibility(View.VISIBLE);
      vh.label.setText(applyFriend.getLabel());
    }

    // Appearance depends on syscode, then status: status 1 gets the blue selector and an action
    // label, while the other handled statuses get a grey label on a transparent background.
    switch (applyFriend.getSyscode()) {
      case 30001:
        if (applyFriend.getStatus() == 1) {
          vh.statusButton.setText("接受");
          vh.statusButton.setTextColor(activity.getResources().getColor(ColorRes.blue));
          vh.statusButton.setBackgroundResource(DrawableRes.skin_btn_blue_selector2);
        } else {
          vh.statusButton.setText("已接受");
          vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
          vh.statusButton.setBackgroundColor(Color.TRANSPARENT);
        }
        // Falls back to a fixed request sentence when the item carries no message.
        if (!TextUtils.isEmpty(applyFriend.getMessage())) {
          vh.description.setText(applyFriend.getMessage());
        } else {
          vh.description.setText("请求添加你为好友");
        }
        break;
      case 30002:
        switch (applyFriend.getStatus()) {
          case 1:
            vh.statusButton.setText(StringRes.agree);
            vh.statusButton.setTextColor(activity.getResources().getColor(ColorRes.blue));
            vh.statusButton.setBackgroundResource(DrawableRes.skin_btn_blue_selector2);
            break;
          case 2:
            vh.statusButton.setText(StringRes.already_agree);
            vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
            vh.statusButton.setBackgroundColor(Color.TRANSPARENT);
            break;
          default:
            break;
        }
        // Description is a fixed prefix followed by the item's club name.
        vh.description.setText("申请加入圈子 " + applyFriend.getClubName());
        break;
      case 30009:
        if (applyFriend.getStatus() == 1) {
          vh.statusButton.setText("接受");
          vh.statusButton.setTextColor(activity.getResources().getColor(ColorRes.blue));
          vh.statusButton.setBackgroundResource(DrawableRes.skin_btn_blue_selector2);
        } else {
          vh.statusButton.setText("已接受");
          vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
          vh.statusButton.setBackgroundColor(Color.TRANSPARENT);
        }
        // The item's message is shown as it is, with no fallback text.
        vh.description.setText(applyFriend.getMessage());
        break;
      case 30008:
        switch (applyFriend.getStatus()) {
          case 1:
            vh.statusButton.setText(StringRes.add);
            vh.statusButton.setTextColor(activity.getResources().getColor(ColorRes.blue));
            vh.statusButton.setBackgroundResource(DrawableRes.skin_btn_blue_selector2);
            if (!TextUtils.isEmpty(applyFriend.getMessage())) {
              vh.description.setText(applyFriend.getMessage());
            } else {
              // Pronoun follows sex: 1 picks the male form, and any other value picks the female
              // form.
              vh.description.setText("添加" + (applyFriend.getSex() == 1 ? "他" : "她") + "为你的好友");
            }
            break;
          case 2:
            vh.statusButton.setText(StringRes.already_add);
            vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
            vh.statusButton.setBackgroundColor(Color.TRANSPARENT);

            vh.description.setText("你们已经是好友");
            break;
          case 3:
            vh.statusButton.setBackgroundColor(Color.TRANSPARENT);
            vh.statusButton.setText(StringRes.wait_for_verify);
            vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
            vh.description.setText("等待" + (applyFriend.getSex() == 1 ? "他" : "她") + "通过验证");
            break;
          default:
            break;
        }

        break;
      case 30011:
        switch (applyFriend.getStatus()) {
          case 1:
            vh.statusButton.setText(StringRes.add);
            vh.statusButton.setTextColor(activity.getResources().getColor(ColorRes.blue));
            vh.statusButton.setBackgroundResource(DrawableRes.skin_btn_blue_selector2);
            break;
          case 2:
            vh.statusButton.setText(StringRes.already_add);
            vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
            vh.statusButton.setBackgroundColor(Color.TRANSPARENT);

            break;
          case 3:
            vh.statusButton.setBackgroundColor(Color.TRANSPARENT);
            vh.statusButton.setText(StringRes.wait_for_verify);
            vh.statusButton.setTextColor(Color.parseColor("#97a2b7"));
            break;
          default:
            break;
        }
        // Description is set only when there is a message; otherwise it keeps whatever text the
        // view held before.
        if (!TextUtils.isEmpty(applyFriend.getMessage())) {
          vh.description.setText(applyFriend.getMessage());
        }
        break;
    }
    // Sex 1 badges the avatar with user_man, and any other value badges it with user_woman.
    vh.avatar.setDrawableRightBottomResource(
        applyFriend.getSex() == 1 ? DrawableRes.user_man : DrawableRes.user_woman);
    // Thumbnail URL requests the small avatar size for both width and height; the placeholder
    // shows until the image loads, and the image is drawn as a circle.
    Glide.with(activity)
        .load(CommonUtils.getThumbnailUrl(applyFriend.getHeadImg(),
            activity.getResources().getDimensionPixelSize(Dimens.avatar_size_small),
            activity.getResources().getDimensionPixelSize(Dimens.avatar_size_small)))
        .placeholder(DrawableRes.placeholder_avatar120)
        .transform(new GlideCircleTransform(activity))
        .into(vh.avatar);
    return convertView;
  }

  static class ViewHolder {
    public CircleImageView avatar;
    public TextView name;
    public TextView label;
    public TextView statusButton;
    public TextView description;
  }
}
