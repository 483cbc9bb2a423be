/*
 * Shows feed notifications as list rows. Each row has the sender's avatar and name, a content line
 * whose form depends on the notification type, a preview that is a thumbnail, a placeholder image
 * or descriptive text, and a formatted time. The adapter reads the list it is given directly, so
 * later changes to that list appear when the view refreshes. Recycled rows reuse the ViewHolder
 * stored in their tag, and every variable part is reset before binding.
 */
package com.zenvolio.core.feed.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedNotifyAdapter extends BaseAdapter {

    private List<FeedNotifyBean> notifications = new ArrayList<>();
    private LayoutInflater inflater;
    private BaseActivity2 activity;

    public FeedNotifyAdapter(  List<FeedNotifyBean> feedMessages , BaseActivity2 activity) {
        // The passed list replaces the empty default and is used as it is, without copying.
        notifications = feedMessages;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, so callers that need the notification
        // must read their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedNotifyBean notify = notifications.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_feed_message, null);
            holder = new ViewHolder();
            holder.notifyIcon = (ImageView) convertView.findViewById(R.id.notify_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.videoIcon = convertView.findViewById(R.id.video_icon);
            holder.descView = (TextView) convertView.findViewById(R.id.des_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears any icon and text a recycled row may hold from another type. Type 4 sets only an
        // icon and types outside 1 to 5 set nothing, so without this reset those rows would show
        // stale content.
        holder.contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.contentView.setText("");
        Glide.with(activity).load(CommonUtils.getImageUrl(notify.getSenderImg(),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_circle_head_image_small)
                .centerCrop()
                .transform(new GlideCircleTransform(activity)).into(holder.notifyIcon);

        switch (notify.getType()) {
            case 1:
                // Types 1 and 5 put a fixed bracketed label in front of the content. Only that
                // label, from index 0 to its length, is colored with the link color.
                SpannableString ss = new SpannableString("[提醒你看]" + notify.getContent());
                ss.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(R.color.blue_link_color)), 0, "[提醒你看]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(ss);
                break;
            case 2:
                holder.contentView.setText(notify.getContent());
                break;
            case 3:
                holder.contentView.setText("回复你："+notify.getContent());
                break;
            case 4:
                // Like notifications show only the like icon, to the left of empty text.
                holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_like_pressed,0,0,0);
                break;
            case 5:
                SpannableString forwardText = new SpannableString("[转发]" + notify.getContent());
                forwardText.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(R.color.blue_link_color)), 0, "[转发]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(forwardText);
                break;
        }

        holder.nameView.setText(notify.getSenderName());
        // All three preview views start hidden, so only the branch below decides which one shows.
        holder.image.setVisibility(View.GONE);
        holder.videoIcon.setVisibility(View.GONE);
        holder.descView.setVisibility(View.GONE);
        LogUtil2.logError("mm", "notifyDesc = " + notify.getNotifyDesc());
        // A description that starts with http is treated as an image URL and loaded at 56 dp
        // square; feed type 3 also shows the video icon. An empty description shows the
        // placeholder image, and any other text is shown after passing through
        // SpanUtil.replaceActions.
        if (notify.getNotifyDesc().startsWith("http")) {
            Glide.with(activity).load(CommonUtils.getImageUrlByDp(notify.getNotifyDesc(), 56.0f, 56.0f)).placeholder(R.drawable.placeholder_feed_notify).centerCrop().into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
            if (notify.getFeedType() == 3) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (TextUtils.isEmpty(notify.getNotifyDesc())){
                holder.image.setImageResource(R.drawable.placeholder_feed_notify);
                holder.image.setVisibility(View.VISIBLE);
            }else{
                holder.descView.setText(SpanUtil.replaceActions(notify.getNotifyDesc()));
                holder.descView.setVisibility(View.VISIBLE);
            }
        }
        holder.timeView.setText(TimeUtils.formatNotifyTime(notify.getTime()));
        return convertView;
    }


    static class ViewHolder {
        ImageView notifyIcon;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        ImageView image;
        View videoIcon;
        TextView descView;
    }
}
