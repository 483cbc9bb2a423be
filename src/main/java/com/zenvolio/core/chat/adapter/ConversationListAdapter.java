/*
 * Binds each MessageConversation in the list to a reused row view that shows the avatar, display
 * name, time, unread badge, latest-message icon and text, and background colour. getView inflates
 * a row only once and keeps its child views in a ViewHolder stored as the view's tag, so a
 * recycled row skips the findViewById lookups. Because rows are recycled, every optional view is
 * put into a definite state on each call, not only when it is shown. Any exception thrown while
 * binding is caught, and the view is returned as it stands.
 */
package com.zenvolio.core.chat.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.chat.service2.ChatIdUtils;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;

import java.util.List;

public class ConversationListAdapter
        extends ArrayAdapter<MessageConversation> {
    /**
     * Supplies the layout inflater, the resources for sizes and colours, and the Glide context.
     */
    private BaseActivity2 activity;

    public ConversationListAdapter(BaseActivity2 activity, int textViewResourceId,
                                   List<MessageConversation> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
    }

    /**
     * 得到每个Item view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageConversation msg = null;
        try {
            msg = getItem(position);
            ViewHolder holder;
            // A non-null convertView is a row this method inflated earlier, so its tag already
            // holds the ViewHolder.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_msg_conversation,
                        null);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tvContent);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.ivAvatar);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tvName);
                holder.time = (TextView) convertView
                        .findViewById(R.id.tvTime);
                holder.redDot = (ImageView) convertView
                        .findViewById(R.id.ivRedDot);
                holder.statusIcon = (ImageView) convertView
                        .findViewById(R.id.status_iv);
                holder.userLabel = (TextView) convertView
                        .findViewById(R.id.tv_user_label);
                holder.interestName = (TextView) convertView
                        .findViewById(R.id.tvInterestName);
                // The layout's root must be a RelativeLayout; it is kept so the background can be
                // set on it later.
                holder.root = (RelativeLayout) convertView;
                holder.newMessageTip = (TextView) convertView
                        .findViewById(R.id.new_message_tip_tv);
                holder.clubLogo = (ImageView) convertView.findViewById(R.id.ivClubLogo);
                convertView.setTag(holder);
            }
            // Requests the avatar resized to the normal avatar dimension on both sides and cropped
            // to a circle, showing a placeholder until it loads.
            Glide.with(activity).load(CommonUtils
                    .getResizedImageUrl(msg.getAvatar(), activity
                            .getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                            activity
                                    .getResources()
                                    .getDimensionPixelSize(R.dimen.avatar_size_normal))).placeholder(R.drawable.placeholder_avatar144)
                    .transform(new GlideCircleTransform(activity)).into(holder.avatar);
            // Type 3 shows the club logo and any other type hides it, which clears state left over
            // from a recycled row.
            if (msg.getType() == 3) {
                holder.clubLogo.setVisibility(View.VISIBLE);
            } else {
                holder.clubLogo.setVisibility(View.GONE);
            }
            // The user label is hidden on every call and never shown by this method.
            holder.userLabel.setVisibility(View.GONE);
            String remark = "";
            // For type 1 only, the peer's id is derived from the role and channel ids and used to
            // look up a remark; a non-empty remark replaces the conversation name.
            if (msg.getType() == 1) {
                long chatUserId = ChatIdUtils.getPeerRoleId(msg.getRoleId(), msg.getChannelId());
                remark = RemarksHandler.getRemark2(msg.getRoleId(), 1, chatUserId + "");
            }
            if (TextUtils.isEmpty(remark)) {
                holder.name.setText(msg.getName());
            } else {
                holder.name.setText(remark);
            }

            holder.time.setText(TimeUtils.formatConversationTime(msg.getLatestMsgTime()));

            // Type 5 adds a line naming the interest the conversation came from; all other types
            // hide that line.
            if (msg.getType() == 5) {
                holder.interestName.setVisibility(View.VISIBLE);
                holder.interestName.setText("来自\"" + msg.getFromInterestName() + "\"的会话");
            } else {
                holder.interestName.setVisibility(View.GONE);
            }

            // Badge rules: a count from 1 to 99 is shown as the number, so 42 shows "42"; 100 or
            // more shows "..."; 0 or less leaves the badge hidden.
            holder.newMessageTip.setVisibility(View.GONE);

            if (msg.getUnreadNumber() > 0 && msg.getUnreadNumber() <= 99) {
                holder.newMessageTip.setVisibility(View.VISIBLE);
                holder.newMessageTip.setText(String
                        .valueOf(msg.getUnreadNumber()));
            } else if (msg.getUnreadNumber() > 99) {
                holder.newMessageTip.setVisibility(View.VISIBLE);
                holder.newMessageTip.setText("...");
            }
            // Both icons are reset first; the red dot is never made visible in this method.
            holder.redDot.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            // The latest message is shown when the user was mentioned or no draft exists;
            // otherwise the draft takes its place, so a mention outranks a draft.
            if (msg.getIsMentioned() || TextUtils.isEmpty(msg.getDraft())) {
                // 按最新消息类型显示图标
                switch (msg.getLatestMsgType()) {
                    // Type codes not listed in this switch, such as 9 or 13, leave the icon hidden
                    // by the reset above.
                    case 1:
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_img);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_voice);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_video);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_position);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_share_dynamic);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_link);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        holder.statusIcon.setImageResource(R.drawable.skin_icon_chatting_card);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                }
                // The mention prefix is added only while unread messages remain; the colour span
                // covers its 7 characters, indices 0 to 7.
                if (msg.getIsMentioned() && msg.getUnreadNumber() > 0) {
                    SpannableString ss = new SpannableString("[有人@我] " + msg.getLatestMsgDesc());
                    int textColor = activity.getResources().getColor(R.color.mention_red);
                    ss.setSpan(new ForegroundColorSpan(textColor), 0, "[有人@我] ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.content.setText(ss);
                } else {
                    holder.content
                            .setText(msg.getLatestMsgDesc());
                }
            } else {
                // The draft prefix "[草稿] " is 5 characters, so the colour span covers indices 0 to
                // 5 and the draft text keeps the default colour.
                SpannableString ss = new SpannableString("[草稿] " + msg.getDraft());
                int textColor = activity.getResources().getColor(R.color.mention_red);
                ss.setSpan(new ForegroundColorSpan(textColor), 0, "[草稿] ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(ss);
            }

            // A positive topOrder gets the top_msg background; every other row is reset to
            // transparent because it may have been recycled from a highlighted one.
            int backgroundRes = android.R.color.transparent;
            if (msg.getTopOrder() > 0) {
                backgroundRes = R.color.top_msg;
            }
            holder.root.setBackgroundResource(backgroundRes);

        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that a recycled row can be rebound without looking them up
     * again.
     */
    static class ViewHolder {
        TextView content;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView interestName;
        ImageView redDot;
        ImageView statusIcon;
        ImageView clubLogo;
        TextView userLabel;
        TextView newMessageTip;
        RelativeLayout root;
    }

}
