/*
 * Binds a list of feed actions to rows, each row showing the sender's name, formatted action time,
 * sex icon, signature and a circular avatar loaded through Glide. A row is inflated only once, and
 * its child views are cached in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.zenvolio.core.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.feed.FeedAction;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;

import java.util.List;

public class FeedActionAdapter extends ArrayAdapter<FeedAction> {
    private Activity activity;

    public FeedActionAdapter(Context context, int resource, List<FeedAction> objects) {
        super(context, resource, objects);
        // The context is cast to Activity, so the adapter must be built with an Activity; any
        // other Context fails here with a ClassCastException. The activity supplies the layout
        // inflater and scopes the Glide requests.
        this.activity = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedAction action = getItem(position);
        ViewHolder viewHolder;
        // Only a fresh row is inflated and has its children looked up. A recycled row gets its
        // holder back from the tag, so every field below must be overwritten to clear the previous
        // item's data.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_base_like_list,null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.signatureView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.sexView = (ImageView) convertView.findViewById(R.id.ivSex);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(action.getSenderName());
        viewHolder.timeView.setText(TimeUtils.formatLikeTime(action.getActionTime()));
        // Sex code 1 picks the male icon; every other value, unknown ones included, shows the
        // female icon.
        viewHolder.sexView.setImageResource(action.getSenderSex() == 1?R.drawable.user_man:R.drawable.user_woman);
        viewHolder.signatureView.setText(action.getSenderSignature());

        // The avatar is requested at the normal avatar size in pixels for both sides, then
        // center-cropped and cut to a circle. The placeholder shows until loading finishes.
        Glide.with(activity).load(CommonUtils.getImageUrl(action.getSenderImg(),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_avatar144)
                .centerCrop()
                .transform(new GlideCircleTransform(activity)).into(viewHolder.avatarView);

        return convertView;
    }

    static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView signatureView;
        public ImageView sexView;
    }
}
