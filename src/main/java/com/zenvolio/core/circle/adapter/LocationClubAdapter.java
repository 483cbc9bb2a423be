/*
 * ArrayAdapter for search results in which each LocationClub wraps a Club plus a distance and a
 * city. Rows use list_item_clubs_nearby with a ViewHolder kept in the view's tag, as in
 * ClubAdapter. Name, member count, announcement and avatar come from the wrapped Club. Distance is
 * turned into a rounded "<" label, and the address line ends up showing the city. The context must
 * be an Activity because the constructor casts it.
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
import com.zenvolio.core.network.restful.api.request.circle.LocationClub;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class LocationClubAdapter extends ArrayAdapter<LocationClub> {
    private Activity activity;

    public LocationClubAdapter(Context context, int resource, List<LocationClub> items) {
        super(context, resource, items);
        // Any non-Activity context makes this cast throw.
        activity = (Activity) context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LocationClub item = getItem(position);
        ViewHolder holder;
        // Rows are inflated only when no recycled view is given, so each layout does its
        // findViewById lookups once.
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

        // Every text except distance and city comes from this wrapped Club.
        Club club = item.getClub();
        holder.nameText.setText(club.getClubName());
        holder.membersText.setText(club.getMemberNum() + "人");
        // This location is replaced by the city further down, so the row never shows it.
        holder.addressText.setText(club.getLoc());

        // Below 1000 the distance is shown in metres. Below 100 it shows "<100m". From 100 it is
        // raised to the next whole hundred, e.g. 356 becomes "<400m". From 1000 up,
        // CommonUtils.formatDistance gives the km text.
        if (item.getDistance() < 1000) {
            if (item.getDistance() < 100) {
                holder.distanceText.setText("<100m");
            } else {
                // Example: 100 gives 1 × 100 + 100, which is "<200m". 999 gives 9 × 100 + 100,
                // which is "<1000m". The label is always above the true distance.
                holder.distanceText.setText("<" + ((int) (item.getDistance() / 100) * 100 + 100) + "m");
            }
        } else {
            // The formatted kilometre text is wrapped as "<…km", matching the metre labels.
            holder.distanceText.setText("<" + CommonUtils.formatDistance(item.getDistance()) + "km");
        }

        // Both branches set visibility, so a recycled row never keeps the previous club's hidden
        // or shown state.
        if (!TextUtils.isEmpty(club.getAnnouncement())) {
            holder.subjectText.setVisibility(View.VISIBLE);
            holder.subjectText.setText(club.getAnnouncement());
        } else {
            holder.subjectText.setVisibility(View.GONE);
        }
        // Overwrites the club location set above, so the address line shows the city.
        holder.addressText.setText(item.getCity());

        // Requests a square image of avatar_size_normal, shows the club placeholder while loading
        // and crops it to a circle.
        Glide.with(activity).load(CommonUtils.buildImageUrl(club.getImgPath(),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_club_icon)
                .transform(new GlideCircleTransform(activity)).into(holder.avatar);

        return view;
    }

    static class ViewHolder {
        public TextView nameText;
        public TextView subjectText;
        public TextView membersText;
        public TextView addressText;
        public ImageView avatar;
        public TextView distanceText;
    }
}
