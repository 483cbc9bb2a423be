/*
 * Shows the details of a video series: title, creation time, author, play count, avatar, a row of
 * avatars of users who praised it, a follow button and a horizontal list of its episodes. The host
 * hands in the data with setDetails; onCreateView inflates the layout, and initViews finds the
 * views and binds them from that data. Taps on the praise icon, follow button and episode count
 * all go through onClick, which either sends a network request or shows and hides the episode
 * list. Successful responses update the buttons' selected state and the shared details object, and
 * tapping an episode opens the player for it.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.video.activity.ChargeVideoPlayActivity;
import com.zenvolio.app.module.base.video.bean.ChargeVideoDetails;
import com.zenvolio.app.module.base.video.bean.ChargeVideoItemBean;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click listener for its own praise icon, follow button and episode count
 * label, and tells them apart by view id.
 */
public class VideoDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView timeView;
    private TextView authorNameView;
    private TextView totalNumView;
    private TextView lookNumView;
    public View diggView;
    private CircleImageView avatarView;
    private LinearLayout diggListLayout;
    private Button followButton;
    private RecyclerView videoListView;

    private VideoListAdapter adapter;
    /**
     * Set from outside before the view is built, read by every request method and changed in place
     * when praise succeeds; the request methods dereference it without a null check.
     */
    private ChargeVideoDetails details;

    /**
     * Fills a bar whose last two children are not avatar slots, so only the first getChildCount()
     * - 2 children are cast to ImageView. Slots below the role count become visible, the rest go
     * invisible. With 8 children and 3 roles, slots 0 to 2 show avatars and 3 to 5 are hidden. A
     * null or empty list changes nothing, not even the bar's visibility.
     */
    private void showPraiseRoles(List<UserRole> roles, LinearLayout bar, String key, String commonLike) {
        if (roles != null && roles.size() > 0) {
            bar.setVisibility(View.VISIBLE);
            for (int i = 0; i < bar.getChildCount() - 2; i++) {
                ImageView imageView = (ImageView) bar.getChildAt(i);

                if (i < roles.size()) {
                    imageView.setVisibility(View.VISIBLE);
                    // The last avatar slot opens the full list of likers instead of a profile, so
                    // the bar shows at most childCount - 3 avatars. With 8 children that is 5
                    // avatars, and slot 5 opens the list once there are 6 or more roles.
                    if (i == bar.getChildCount() - 3) {
                        imageView.setOnClickListener(new CommonLikeClickListener(commonLike + "_" + key));
                    } else {
                        UserRole role = roles.get(i);
                        // The tag holds the role id, which the click listener does not use.
                        imageView.setTag(Long.valueOf(role.getId()));
                        imageView.setOnClickListener(new RoleClickListener(role));
                        Glide.with(activity)
                                .load(CommonUtils.getImageUrl(role.getImgPath(), 30.34f, 30.34f))
                                .placeholder(R.drawable.placeholder_avatar108)
                                .bitmapTransform(new GlideCircleTransform(activity))
                                .into(imageView);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the empty slots' space, so the remaining
                    // avatars stay in place.
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Needs rootView to be inflated already, which is why onCreateView calls it after inflating.
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.videoTitle);
        timeView = (TextView) rootView.findViewById(R.id.videoTime);
        authorNameView = (TextView) rootView.findViewById(R.id.nameTv);
        totalNumView = (TextView) rootView.findViewById(R.id.totalNum);
        lookNumView = (TextView) rootView.findViewById(R.id.lookNum);
        diggView = rootView.findViewById(R.id.ivDigg);

        avatarView = (CircleImageView) rootView.findViewById(R.id.avatarIv);
        diggListLayout = (LinearLayout) rootView.findViewById(R.id.llDiggList);
        followButton = (Button) rootView.findViewById(R.id.followBt);
        videoListView = (RecyclerView) rootView.findViewById(R.id.videoListLl);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // The episodes scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoListView.setLayoutManager(linearLayoutManager);
        diggView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        totalNumView.setOnClickListener(this);

        // Binding happens only here, once per view creation, so details set after onCreateView are
        // not shown until the view is rebuilt.
        bindDetails();
    }

    /**
     * With null details the views keep their layout defaults.
     */
    private void bindDetails() {
        if (details != null) {
            titleView.setText(details.getName());
            timeView.setText(DateUtil2.formatTime(details.getCreateTime()));
            authorNameView.setText(details.getNickname());
            // Without items no adapter is set, so the episode list stays empty and the count label
            // keeps its layout text.
            if (details.getItems() != null) {
                // The episode count is placed into the label through the %d slot.
                totalNumView.setText(String.format("全部课程 共（%d）节", details.getItems().size()));
                adapter = new VideoListAdapter(activity, details.getItems());
                videoListView.setAdapter(adapter);
            }
            lookNumView.setText(details.getPlayTimes() + "人看过");
            // The author avatar is requested at 49dp square, converted to pixels for this screen.
            Glide.with(this).load(CommonUtils.getImageUrl(details.getImgPath(),
                    ScreenUtils.dpToPx(49.0f), ScreenUtils.dpToPx(49.0f)))
                    .placeholder(R.color.default_img)
                    .centerCrop()
                    .bitmapTransform(new GlideCircleTransform(activity)).into(avatarView);
            // The key passed here becomes "svideo_" plus the details id, the same key praiseVideo
            // sends.
            showPraiseRoles(details.getPraiseRoles(), diggListLayout, String.valueOf(details.getId()), "svideo");
            // These flags only turn selection on; a false value leaves whatever the layout set.
            if (details.getPraise()) {
                diggView.setSelected(true);
            }

            if (details.isFollow()) {
                followButton.setSelected(true);
                followButton.setText("√ 已关注");
            }
        }
    }

    /**
     * Follows the series for the user's role in the activity's interest, using the video id and
     * not the details id. The button changes only on success; on failure the error listener just
     * runs its base handling and the button keeps its old state.
     */
    private void followVideo() {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.FOLLOW_VIDEO_GET);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("videoId", details.getVideoId());
        param.putParam("baseRoleId", BaseApplication.getUserRole(activity.getInterestId2()).getId());

        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                super.onResponse(apiResponse);
                if (apiResponse.isSuccess()) {
                    followButton.setText("√ 已关注");
                    followButton.setSelected(true);
                    CommonUtils.showToast(activity, "关注成功");
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError apiError) {
                super.onErrorResponse(apiError);
            }
        }), false);
    }

    /**
     * The reverse of followVideo with the same parameters; on success the button goes back to its
     * unselected "follow" text.
     */
    private void cancelFollowVideo() {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.CANCEL_FOLLOW_VIDEO_GET);
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid", activity.getInterestId2());
        param.putParam("videoId", details.getVideoId());
        param.putParam("baseRoleId", BaseApplication.getUserRole(activity.getInterestId2()).getId());

        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                super.onResponse(apiResponse);
                if (apiResponse.isSuccess()) {
                    followButton.setText("+ 关注系列课程");
                    followButton.setSelected(false);
                    CommonUtils.showToast(activity, "已取消关注");
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError apiError) {
                super.onErrorResponse(apiError);
            }
        }), false);
    }

    /**
     * Praises the series under the key point "svideo_" plus the details id. On success the current
     * user's role goes first in the praise list, which is created if it was null, and the avatar
     * row is redrawn so that user appears in slot 0.
     */
    public void praiseVideo() {
        ComnPraiseParam param = new ComnPraiseParam(BaseApplication.getAccessToken());
        param.setApiIid(BaseApplication.getUserRole(activity.getInterestId2()).getInterestId());
        param.setApiRid(BaseApplication.getUserRole(activity.getInterestId2()).getId());
        param.setApiKeyPoint("svideo_" + details.getId());

        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                super.onResponse(apiResponse);
                if (apiResponse.isSuccess()) {
                    diggView.setSelected(true);
                    // Updating the shared details keeps the praise flag right if the view is bound
                    // again from them.
                    details.setPraise(true);
                    if (details.getPraiseRoles() != null) {
                        details.getPraiseRoles().add(0, BaseApplication.getUserRole(activity.getInterestId2()));
                    } else {
                        List<UserRole> userList = new ArrayList<>();
                        userList.add(0, BaseApplication.getUserRole(activity.getInterestId2()));
                        details.setPraiseRoles(userList);
                    }
                    showPraiseRoles(details.getPraiseRoles(), diggListLayout, String.valueOf(details.getId()), "svideo");
                    CommonUtils.showToast(activity, "点赞成功");
                }
            }
        }, new MyResponseErrorListener(activity)));
    }

    /**
     * Must be called before the view is created, because bindDetails reads this only during
     * onCreateView.
     */
    public void setDetails(ChargeVideoDetails details) {
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivDigg) {
            // Praise only goes one way: once the icon is selected, taps do nothing and there is no
            // un-praise request.
            if (!diggView.isSelected()) {
                praiseVideo();
            }
        } else if (id == R.id.followBt) {
            // The button's selected state serves as the follow flag, so the request sent depends
            // on what the last successful response or binding set.
            if (followButton.isSelected()) {
                cancelFollowVideo();
            } else {
                followVideo();
            }
        } else if (id == R.id.totalNum) {
            // Tapping the count label shows or hides the episode list and swaps the arrow drawable
            // on the label's right to match.
            if (videoListView.getVisibility() == View.GONE) {
                videoListView.setVisibility(View.VISIBLE);
                totalNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_order_up, 0);
            } else {
                videoListView.setVisibility(View.GONE);
                totalNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_order_down, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the base fragment's inflater rather than the one passed in
        rootView = layoutInflater.inflate(R.layout.fragment_special_detail, container, false);
        // initViews must follow inflation since every lookup goes through rootView.
        initViews();
        return rootView;
    }

    /**
     * Lists the series' episodes; it keeps the list it is given and reads it on each bind.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoItemHolder> {

        private LayoutInflater inflater;
        private List<ChargeVideoItemBean> items;

        public VideoListAdapter(Context context, List<ChargeVideoItemBean> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public VideoListAdapter.VideoItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(VideoListAdapter.VideoItemHolder videoItemHolder, int i) {
            bindItemHolder(videoItemHolder, i);
        }


        /**
         * Binds one episode: its name and a thumbnail requested at 136 by 91 dp, cropped to fill.
         */
        public void bindItemHolder(VideoItemHolder holder, int position) {
            final ChargeVideoItemBean item = items.get(position);
            holder.titleTextView.setText(item.getName());
            Glide.with(activity)
                    .load(CommonUtils.getImageUrl(item.getThumb(),
                            ScreenUtils.dpToPx(136.0f), ScreenUtils.dpToPx(91.0f)))
                    .placeholder(R.color.default_img)
                    .centerCrop()
                    .into(holder.thumbView);
            // The item is final so the anonymous listener can read it.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ChargeVideoPlayActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                    // Finishing the current activity means the player replaces this screen rather
                    // than stacking on top of it.
                    activity.finish();
                }
            });
        }

        /**
         * Looks each child view up once per holder, so binding never has to search the item layout
         * again.
         */
        public VideoItemHolder createItemHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.horizontal_video_item,
                    viewGroup, false);
            VideoItemHolder videoItemHolder = new VideoItemHolder(itemView);
            videoItemHolder.thumbView = (ImageView) itemView
                    .findViewById(R.id.id_index_gallery_item_image);
            videoItemHolder.titleTextView = (TextView) itemView.findViewById(R.id.id_index_gallery_item_text);
            videoItemHolder.rootView = itemView.findViewById(R.id.rootView);
            return videoItemHolder;
        }

        /**
         * Its fields are filled by createItemHolder, not by the constructor.
         */
        public class VideoItemHolder extends RecyclerView.ViewHolder {

            public VideoItemHolder(View itemView) {
                super(itemView);
            }

            ImageView thumbView;
            TextView titleTextView;
            View rootView;
        }
    }

    /**
     * Opens the profile page of one user shown in the praise row.
     */
    class RoleClickListener implements View.OnClickListener {
        private UserRole role;

        public RoleClickListener(UserRole role) {
            this.role = role;
        }

        @Override
        public void onClick(View v) {
            // A null role makes the tap do nothing.
            if (role != null) {
                // The page opens only when the role belongs to the activity's current interest, or
                // when CommonUtils.getAppId returns anything other than 1000; otherwise the tap is
                // ignored.
                if (activity.getInterestId2() == role.getInterestId()
                        || CommonUtils.getAppId((Context) activity) != 1000L) {
                    Intent intent = RoleIntentFactory.createRoleIntent(activity, role.getId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the full list of likers for one key, built as "svideo_" plus the details id.
     */
    class CommonLikeClickListener implements View.OnClickListener {
        String key;

        public CommonLikeClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            // The likers screen opens only when PendingStore.restartApp returns false.
            if (!PendingStore.restartApp(activity)) {
                Intent intent = CommonLikeActivity.newIntent(activity, key);
                startActivity(intent);
            }
        }
    }

}
