/*
 * Binds UserRole items into rows showing nickname, optional label, sex icon, signature and a
 * circular avatar. getView inflates a row only when no recycled view is passed in, and it caches
 * the row's child views in a ViewHolder stored as the view's tag so recycled rows skip the
 * lookups. Every bound field is reset on each call, so a recycled row never keeps values from its
 * previous item.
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
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class NearbyFriendsAdapter2 extends ArrayAdapter<UserRole> {

	private Activity activity;

	public NearbyFriendsAdapter2(Context context, int resource,
			List<UserRole> objects) {
		super(context, resource, objects);
		// The context is cast to Activity, so the adapter must be built with an Activity, because
		// getView uses its layout inflater and Glide.with.
		this.activity=(Activity)context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserRole item = getItem(position);
		ViewHolder holder;
		// The holder is created once per inflated row and read back from the tag when the row is
		// recycled.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					ResourceIds.LayoutRes.list_item_nearby_friends, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(ResourceIds.Id.ivAvatar);
			holder.name = (TextView) convertView
					.findViewById(ResourceIds.Id.tvName);
			holder.friendFlag = (TextView) convertView
					.findViewById(ResourceIds.Id.tvIsFriendsFlag);
			holder.userLabel = (TextView) convertView
					.findViewById(ResourceIds.Id.tv_user_label);
			holder.distance = (TextView) convertView
					.findViewById(ResourceIds.Id.tvDistance);
			holder.content = (TextView) convertView
					.findViewById(ResourceIds.Id.tv_content);
			holder.sex=(ImageView)convertView.findViewById(ResourceIds.Id.ivSex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getNickname());
		// The label is set VISIBLE explicitly because a recycled row may have been hidden for an
		// earlier item with no label.
		if (TextUtils.isEmpty(item.getLabel())) {
			holder.userLabel.setVisibility(View.GONE);
		} else {
			holder.userLabel.setVisibility(View.VISIBLE);
			holder.userLabel.setText(item.getLabel());
		}
		
		// Sex 1 shows the man icon; any other value, including 0, shows the woman icon.
		holder.sex.setImageResource(item.getSex()==1?ResourceIds.DrawableRes2.user_man:ResourceIds.DrawableRes2.user_woman);
		
		holder.content.setText(item.getSignature());
		// The URL asks for an image of avatar_size_normal in both dimensions; the placeholder
		// shows while it loads, and the circle transform crops the result.
		Glide.with(activity)
				.load(CommonUtils.getImageUrl(item.getImgPath(),
						activity.getResources().getDimensionPixelSize(
								ResourceIds.Dimens.avatar_size_normal),
						activity.getResources().getDimensionPixelSize(
								ResourceIds.Dimens.avatar_size_normal)))
				.placeholder(ResourceIds.DrawableRes2.placeholder_avatar144).centerCrop()
				.bitmapTransform(new GlideCircleTransform(activity))
				.into(holder.avatar);
		return convertView;
	}

	/**
	 * Holds one row's child views so getView looks them up only once per inflated row.
	 */
	static class ViewHolder {
		public ImageView avatar;
		public ImageView sex;
		public TextView name;
		public TextView friendFlag;
		public TextView distance;
		public TextView userLabel;
		public TextView content;
	}

}
