/*
 * Shows nearby roles as list rows with name, optional label, friend marker, sex icon, signature,
 * rounded distance and circular avatar. Each LocationRoles item wraps the role data under
 * getRoles() together with a distance. The hosting context must be an Activity, because the
 * constructor casts it and its inflater is used for rows.
 */
package com.zenvolio.core.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.ResourceIds.Dimens;
import com.zenvolio.core.ResourceIds.DrawableRes;
import com.zenvolio.core.ResourceIds.Id;
import com.zenvolio.core.ResourceIds.LayoutRes;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.LocationRoles;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class NearbyFriendsAdapter extends ArrayAdapter<LocationRoles> {

  private Activity activity;

  public NearbyFriendsAdapter(Context context, int resource, List<LocationRoles> objects) {
    super(context, resource, objects);
    activity = (Activity) context;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final LocationRoles userRole = getItem(position);
    ViewHolder vh = null;
    if (convertView == null) {
      // Inflated with a null parent, so the list does not apply the layout params of the row's
      // root view.
      convertView = activity.getLayoutInflater().inflate(LayoutRes.list_item_nearby_friends, null);
      vh = new ViewHolder();
      vh.avatar = (ImageView) convertView.findViewById(Id.ivAvatar);
      vh.name = (TextView) convertView.findViewById(Id.tvName);
      vh.friendFlag = (TextView) convertView.findViewById(Id.tvIsFriendsFlag);
      vh.label = (TextView) convertView.findViewById(Id.tv_user_label);
      vh.distance = (TextView) convertView.findViewById(Id.tvDistance);
      vh.content = (TextView) convertView.findViewById(Id.tv_content);
      vh.sexIcon = (ImageView) convertView.findViewById(Id.ivSex);
      convertView.setTag(vh);
    } else {
      vh = (ViewHolder) convertView.getTag();
    }
    // For non-friends the marker is set to empty text, so a recycled row does not keep an earlier
    // friend marker.
    if (userRole.getRoles().isFriend()) {
      vh.friendFlag.setText("(朋友)");
    } else {
      vh.friendFlag.setText("");
    }
    vh.name.setText(userRole.getRoles().getNickname());
    if (TextUtils.isEmpty(userRole.getRoles().getLabel())) {
      vh.label.setVisibility(View.GONE);
    } else {
      vh.label.setVisibility(View.VISIBLE);
      vh.label.setText(userRole.getRoles().getLabel());
    }
    // Sex 1 shows the user_man icon, and any other value shows user_woman.
    vh.sexIcon.setImageResource(
        userRole.getRoles().getSex() == 1 ? DrawableRes.user_man : DrawableRes.user_woman);
    // Below 1000 the distance is shown in metres as an upper bound in hundreds: 250 gives "<300m",
    // and exactly 300 gives "<400m". From 1000 upward, CommonUtils.formatDistance supplies the
    // kilometre figure.
    if (userRole.getDistance() < 1000) {
      if (userRole.getDistance() < 100) {
        vh.distance.setText("<100m");
      } else {
        // round up to the next hundred so the "<" bound holds
        vh.distance.setText("<" + ((int) (userRole.getDistance() / 100) + 1) * 100 + "m");
      }
    } else {
      vh.distance.setText("<" + CommonUtils.formatDistance(userRole.getDistance()) + "km");
    }
    vh.content.setText(userRole.getRoles().getSignature());

    // Requests the normal avatar size for both dimensions, then applies centerCrop and the circle
    // transform.
    Glide.with(activity)
        .load(CommonUtils.getThumbnailUrl(
            userRole.getRoles().getImgPath(),
            activity.getResources().getDimensionPixelSize(Dimens.avatar_size_normal),
            activity.getResources().getDimensionPixelSize(Dimens.avatar_size_normal)))
        .placeholder(DrawableRes.placeholder_avatar144)
        .centerCrop()
        .transform(new GlideCircleTransform(activity))
        .into(vh.avatar);
    return convertView;
  }

  static class ViewHolder {
    public ImageView avatar;
    public ImageView sexIcon;
    public TextView name;
    public TextView friendFlag;
    public TextView label;
    public TextView distance;
    public TextView content;
  }
}
