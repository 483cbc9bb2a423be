/*
 * Shows the roles that follow a given role. Each row has a nickname, signature, optional label, a
 * gender badge on a round avatar and, on the user's own list only, a follow button. Tapping the
 * button sends a follow or unfollow request depending on whether the follow is already mutual. A
 * successful reply flips the follower's bilateral flag, redraws the list and broadcasts a profile
 * update. Row views are recycled, with their child views cached in a FansViewHolder stored as the
 * view tag.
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
import com.zenvolio.core.contacts.activity.FansListActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.network.restful.api.request.account.RolesFollower;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;

public class FansListAdapter extends BaseAdapter{

    private FansListActivity activity;
    /**
     * Must be non-null because getCount reads its size without a check; setFans replaces it.
     */
    private ArrayList<RolesFollower> fans;
    private LayoutInflater inflater;

    public FansListAdapter(FansListActivity activity, ArrayList<RolesFollower> fans) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.fans = fans;
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int position) {
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its tag, so getViewHolder finds the holder made when the view was
        // first bound.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_fans, null);
        }
        FansViewHolder viewHolder = getViewHolder(convertView);
        final RolesFollower follower = fans.get(position);
        viewHolder.nameView.setText(follower.getRole().getNickname());
        viewHolder.signatureView.setText(follower.getRole().getSignature());
        if(TextUtils.isEmpty(follower.getRole().getLabel())){
            viewHolder.labelView.setVisibility(View.GONE);
        }else{
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(follower.getRole().getLabel());
        }
        // The relation button is hidden when the list shows another role's fans, so follow and
        // unfollow are offered only on the user's own list.
        if (activity.isOtherRole()) {
            viewHolder.relationView.setVisibility(View.GONE);
        } else {
            viewHolder.relationView.setVisibility(View.VISIBLE);
            viewHolder.relationView.setImageResource(follower.isBilateralFollow() ? R.drawable.ic_follow_each : R.drawable.ic_add);
            // A new listener is set on each bind, so a recycled button acts on the row's current
            // follower rather than the one it was first bound to.
            viewHolder.relationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A mutual follow counts as followed, so the tap unfollows; otherwise it
                    // follows.
                    if (follower.isBilateralFollow()) {
                        unfollow(follower);
                    } else {
                        follow(follower);
                    }
                }
            });
        }
        // A uid of 1000 gets a transparent badge. For everyone else, sex 1 gives user_man and any
        // other value gives user_woman.
        if (follower.getRole().getUid() == 1000) {
            viewHolder.avatarView.setDrawableRightBottomResource(R.color.transparent);
        } else {
            viewHolder.avatarView.setDrawableRightBottomResource(follower.getRole().getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);
        }
        // Requests the avatar at avatar_size_normal in both dimensions and crops it to a circle,
        // showing placeholder_avatar144 until it loads.
        Glide.with(activity).load(CommonUtils.buildImageUrl(follower.getRole().getImgPath(), activity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal), activity.getResources()
                .getDimensionPixelSize(R.dimen.avatar_size_normal)))
                .placeholder(R.drawable.placeholder_avatar144)
                .bitmapTransform(new GlideCircleTransform(activity)).into(viewHolder.avatarView);
		return convertView;
	}

    /**
     * Reuses the holder stored as the view's tag, creating and storing one only the first time a
     * view is bound.
     */
    private FansViewHolder getViewHolder(View convertView){
        FansViewHolder viewHolder = (FansViewHolder)convertView.getTag();
        if(viewHolder == null){
            viewHolder = new FansViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Swaps the backing list and redraws; the new list must also be non-null.
     */
    public void setFans(ArrayList<RolesFollower> fans) {
        this.fans = fans;
        notifyDataSetChanged();
    }

    /**
     * Posts the row's role id as rid to the create endpoint through the activity. The base
     * listener's onResponse runs before the success check. An unsuccessful reply leaves the row
     * unchanged, and errors go only to the base error listener.
     */
    private void follow(final RolesFollower follower) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.FRIENDSHIPS_CREATE_URL);
        param.setResponseClazz(FriendshipsCreateResponse.class);
        param.putParam("rid", follower.getRole().getId());
        activity.sendRequest(new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleFollowResponse((FriendshipsCreateResponse) response);
            }
            // Marks the follow as mutual only on success, so the redraw that follows shows
            // ic_follow_each.
            public void handleFollowResponse(FriendshipsCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    follower.setBilateralFollow(true);
                    notifyDataSetChanged();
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
     * Mirrors follow against the destroy endpoint and expects a plain ApiResponse. On success the
     * follower is no longer marked mutual, and the button shows ic_add again.
     */
    private void unfollow(final RolesFollower follower) {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(Url.FRIENDSHIPS_DESTROY_URL);
        param.putParam("rid", follower.getRole().getId());
        activity.sendRequest(new ApiRequest(param, new MyResponseListener(activity) {
            @Override
            public void onResponse(Object response) {
                handleUnfollowResponse((ApiResponse) response);
            }
            public void handleUnfollowResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    follower.setBilateralFollow(false);
                    notifyDataSetChanged();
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
     * Looks up each child view once by id from list_item_fans, which FollowerListAdapter inflates
     * as well.
     */
    static class FansViewHolder {
        private EmojiconTextView nameView;
        private TextView signatureView;
        private CircleImageView avatarView;
        private TextView labelView;
        private ImageView relationView;

        public FansViewHolder(View convertView){
            nameView = (EmojiconTextView)convertView.findViewById(R.id.textView);
            avatarView = (CircleImageView) convertView.findViewById(R.id.imageView);
            labelView = (TextView)convertView.findViewById(R.id.textView3);
            relationView = (ImageView) convertView.findViewById(R.id.relationImg);
            signatureView = (TextView) convertView.findViewById(R.id.textView2);
        }
    }
}
