/*
 * Shows the roles a given role follows, using the same row layout as the fans list. Each entry is
 * wrapped in a LocalRolesFollow that adds a local followed flag to the server data. The relation
 * icon reflects that flag together with the mutual-follow flag. Tapping the icon sends an unfollow
 * or follow request, and a successful reply updates the flag, redraws the list, reports to the
 * activity through updateFollowState and broadcasts a profile update. Row views are recycled, with
 * their children cached in a FollowerViewHolder tag.
 */
package com.zenvolio.core.contacts.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.activity.FollowerListActivity;
import com.zenvolio.core.contacts.bean.LocalRolesFollow;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.CircleImageView;

import java.util.ArrayList;

public class FollowerListAdapter extends BaseAdapter {

    private FollowerListActivity activity;
    /**
     * Must be non-null because getCount reads its size directly.
     */
    private ArrayList<LocalRolesFollow> follows;
    private LayoutInflater inflater;

    public FollowerListAdapter(FollowerListActivity activity, ArrayList<LocalRolesFollow> follows) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.follows = follows;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so rows show the new data only on
     * the list's next refresh.
     */
    public void setFollows(ArrayList<LocalRolesFollow> follows) {
        this.follows = follows;
    }

    @Override
    public int getCount() {
        return follows.size();
    }

    @Override
    public Object getItem(int position) {
        return follows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_fans, null);
        }
        FollowerViewHolder viewHolder = getViewHolder(convertView);
        final LocalRolesFollow follow = follows.get(position);
        viewHolder.nameView.setText(follow.getRolesFollow().getRole().getNickname());
        viewHolder.signatureView.setText(follow.getRolesFollow().getRole().getSignature());
        if(TextUtils.isEmpty(follow.getRolesFollow().getRole().getLabel())){
            viewHolder.labelView.setVisibility(View.GONE);
        }else{
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(follow.getRolesFollow().getRole().getLabel());
        }
        // The relation icon is hidden when the list shows another role's follows.
        if (activity.isOtherRole()) {
            viewHolder.relationView.setVisibility(View.GONE);
        } else {
            viewHolder.relationView.setVisibility(View.VISIBLE);
            // A followed entry shows ic_follow_each when the follow is mutual and ic_followed
            // otherwise; an entry that is not followed shows ic_add.
            if (follows.get(position).isFollowed()) {
                viewHolder.relationView.setImageResource(follow.getRolesFollow().isBilateralFollow() ? R.drawable.ic_follow_each : R.drawable.ic_followed);
            } else {
                viewHolder.relationView.setImageResource(R.drawable.ic_add);
            }

        }
        // Set on every bind and outside the visibility check, so the listener is attached even
        // while the icon is hidden for another role's list. At click time it reads the followed
        // flag from the list at the captured position.
        viewHolder.relationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (follows.get(position).isFollowed()) {
                    unfollow(follow);
                } else {
                    follow(follow);
                }
            }
        });
        // A uid of 1000 gets a transparent badge; otherwise sex 1 gives user_man and any other
        // value gives user_woman.
        if(follow.getRolesFollow().getRole().getUid()==1000){
            viewHolder.avatarView.setDrawableRightBottomResource(R.color.transparent);
        }else{
            viewHolder.avatarView.setDrawableRightBottomResource(follow.getRolesFollow().getRole().getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);
        }
        Glide.with(activity).load(CommonUtils.buildImageUrl(follow.getRolesFollow().getRole().getImgPath(), activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal), activity.getResources()
                .getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_avatar144)
                .bitmapTransform(new GlideCircleTransform(activity)).into(viewHolder.avatarView);
        return convertView;
    }

    /**
     * Reuses the holder stored as the view's tag, creating and storing one only on a view's first
     * bind.
     */
    private FollowerViewHolder getViewHolder(View convertView){
        FollowerViewHolder viewHolder = (FollowerViewHolder) convertView.getTag();
        if(viewHolder == null){
            viewHolder = new FollowerViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Posts the role id as rid to the create endpoint. On success only the local followed flag
     * changes, and the server's mutual flag is left as it was. So the icon becomes ic_follow_each
     * if the entry was already mutual, else ic_followed.
     */
    private void follow(final LocalRolesFollow follow) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.FRIENDSHIPS_CREATE_URL);
        param.setResponseClazz(FriendshipsCreateResponse.class);
        param.putParam("rid", follow.getRolesFollow().getRole().getId());
        activity.sendRequest(new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleFollowResponse((FriendshipsCreateResponse) response);
            }

            public void handleFollowResponse(FriendshipsCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    follow.setFollowed(true);
                    notifyDataSetChanged();
                    // Reports the role id and the new followed state to the activity after the
                    // local flag has changed.
                    activity.updateFollowState(follow.getRolesFollow().getRole().getId(), true);
                    BroadcastSender.sendProfileUpdate();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Mirrors follow against the destroy endpoint. On success the followed flag is cleared, so the
     * row shows ic_add whatever its mutual flag is, and the activity is told the new state.
     */
    private void unfollow(final LocalRolesFollow follow) {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.FRIENDSHIPS_DESTROY_URL);
        param.putParam("rid", follow.getRolesFollow().getRole().getId());
        activity.sendRequest(new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleUnfollowResponse((ApiResponse) response);
            }

            public void handleUnfollowResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    follow.setFollowed(false);
                    notifyDataSetChanged();
                    activity.updateFollowState(follow.getRolesFollow().getRole().getId(), false);
                    BroadcastSender.sendProfileUpdate();
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Looks up each child view once by id from the shared list_item_fans layout.
     */
    class FollowerViewHolder {
        private TextView nameView;
        private TextView labelView;
        private TextView signatureView;
        private CircleImageView avatarView;
        private ImageView relationView;

        public FollowerViewHolder(View convertView) {
            signatureView = (TextView) convertView.findViewById(R.id.textView2);
            relationView = (ImageView) convertView.findViewById(R.id.relationImg);
            nameView = (TextView) convertView.findViewById(R.id.textView);
            labelView = (TextView) convertView.findViewById(R.id.textView3);
            avatarView = (CircleImageView) convertView.findViewById(R.id.imageView);
        }
    }
}
