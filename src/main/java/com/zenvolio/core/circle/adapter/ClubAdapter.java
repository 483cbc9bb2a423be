/*
 * ArrayAdapter that draws each Club as a list_item_clubs_nearby row. getView inflates a row only
 * when none is recycled and keeps its child views in a ViewHolder stored as the view's tag. Each
 * call rebinds the name, the member count with a suffix, the location, the announcement, and a
 * circular avatar loaded through Glide. The context passed in must be an Activity, because the
 * constructor casts it.
 */
package com.zenvolio.core.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class ClubAdapter extends ArrayAdapter<Club> {

    private Activity activity;

    public ClubAdapter(Context context, int resource, List<Club> items) {
        super(context, resource, items);
        // The cast throws ClassCastException for any non-Activity context, such as the application
        // context.
        activity = (Activity) context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Club item = getItem(position);
        ViewHolder holder;
        // The tag set below lets recycled rows skip every findViewById lookup.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.list_item_clubs_nearby, null);

            holder = new ViewHolder();

            holder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) view.findViewById(R.id.tvName);
            holder.membersText = (TextView) view.findViewById(R.id.tvMembers);
            holder.addressText = (TextView) view.findViewById(R.id.tvAddress);
            holder.subjectText = (TextView) view.findViewById(R.id.tvSubject);
            holder.distanceText = (TextView) view.findViewById(R.id.tvDistance);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameText.setText(item.getClubName());
        holder.membersText.setText(item.getMemberNum() + "人");
        holder.addressText.setText(item.getLoc());

        // Both branches set visibility, so a recycled row that hid the announcement shows it again
        // when the next club has one.
        if (!TextUtils.isEmpty(item.getAnnouncement())) {
            holder.subjectText.setVisibility(View.VISIBLE);
            holder.subjectText.setText(item.getAnnouncement());
        } else {
            holder.subjectText.setVisibility(View.GONE);
        }

        // The same avatar_size_normal pixel size is requested for width and height. The
        // placeholder shows until Glide delivers the image.
        Glide.with(activity).load(CommonUtils.buildImageUrl(item.getImgPath(),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_club_icon)
                .transform(new GlideCircleTransform(activity)).into(holder.avatar);

        return view;

    }

    /**
     * Holds one row's child views so binding does not search the view tree each time.
     */
    static class ViewHolder {
        public TextView nameText;
        public TextView subjectText;
        public TextView membersText;
        public TextView addressText;
        public ImageView avatar;
        public TextView distanceText;
    }
}
