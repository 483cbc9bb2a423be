/*
 * Builds the rows of a list of live and recorded videos, reusing row views through a ViewHolder
 * and filling them from a Video on every getView call. Each row shows the host's avatar, the
 * cover, title, counts and a strip of avatars of users who liked the video. Taps on the avatar,
 * comment and share controls open screens or a share dialog directly. Like, liked-user and "more"
 * taps go to the VideoActionListener instead. The listener must be set before those taps happen,
 * and the context must be a BaseActivity2 for sharing to work.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends BaseAdapter {
    private Context context;
    private List<Video> videos;
    private VideoActionListener listener;
    /**
     * Only read for live videos: 1 labels them 禅修, and any other value labels them 讲座.
     */
    private int category;

    public VideoListAdapter(Context context, List<Video> videos, int category){
        this.context = context;
        this.videos = videos;
        this.category = category;
    }

    /**
     * Packs the video into a card of type 0 whose click payload is JSON with an "aid" of 41. Its
     * "p" field holds the room parameters as a nested JSON string, e.g.
     * {"aid":41,"p":"{\"roomNo\":...}"}. The card is then shown in the share dialog on the hosting
     * activity.
     */
    private void sendVideoCard(final Video video){
        CommonCard commonCard = new CommonCard();
        commonCard.setCardTitle(video.getTitle());
        commonCard.setCardType(0);
        commonCard.setCardImage(video.getCover());
        commonCard.setCardDescr("时间: " + TimeUtils.formatDateTime(video.getCreateTime()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("aid", 41);
            JSONObject roomParams = new JSONObject();
            roomParams.put("roomNo", video.getRoomNo());
            jsonObject.put("p", roomParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonCard.setCardClick(jsonObject.toString());
        // The cast throws unless the adapter was created with a BaseActivity2 context.
        CardShareDialogFactory.create().show((BaseActivity2) context, commonCard);
    }

    /**
     * Fills the like strip. Child 0 of llDiggList is left alone, children 1 to the end are avatar
     * slots, and slot i shows roles.get(i). The last slot becomes a "more" button whenever there
     * are at least as many roles as slots. With 6 children there are 5 slots: 3 roles fill slots 0
     * to 2 and hide 3 and 4, while 7 roles fill slots 0 to 3 and turn slot 4 into "more".
     */
    private void bindPraiseRoles(final List<UserRole> roles, LinearLayout llDiggList, final String roomNo, final String type) {
        if (roles != null && roles.size() > 0) {
            llDiggList.setVisibility(View.VISIBLE);
        } else {
            llDiggList.setVisibility(View.GONE);
            // With no roles the whole strip is hidden, and its slots keep whatever they showed
            // before.
            return;
        }
        for (int i = 0; i < llDiggList.getChildCount() - 1; i++) {
            ImageView iv_user_avatar = (ImageView) llDiggList.getChildAt(i + 1);
            if (i < roles.size()) {
                iv_user_avatar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the empty slot's space in the row.
                iv_user_avatar.setVisibility(View.INVISIBLE);
                continue;
            }

            if (i == llDiggList.getChildCount() - 2) {
                //更多
                iv_user_avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The key joins the type and room number with an underscore, e.g.
                        // "onlineVideo_123".
                        listener.onPraiseListClick(type + "_" + roomNo);
                    }
                });
            } else {
                final UserRole role = roles.get(i);
                iv_user_avatar.setTag(role.getId());
                iv_user_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRoleClick(role);
                    }
                });
                // Each liker's avatar is requested at a small resized size, cropped to a circle,
                // with a placeholder shown until it loads.
                Glide.with(context).load(CommonUtils.resizeImageUrl(role.getImgPath(), 30.34f, 30.34f))
                        .placeholder(ResourceIds.DrawableRes2.placeholder_avatar108).bitmapTransform(new Transformation[]{new GlideCircleTransform(context)}).into(iv_user_avatar);
            }
        }
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and their ViewHolder is kept as the tag; a recycled row gets its
        // holder back from the tag. Every view below must therefore be set on each call, or it
        // keeps a previous video's value.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), ResourceIds.LayoutRes.list_item_video_live, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Video video = (Video) getItem(position);
        Glide.with(context).load(CommonUtils.resizeImageUrl(video.getImgPath(), 45.0f, 45.0f))
                .placeholder(ResourceIds.DrawableRes2.placeholder_avatar96).crossFade().
                bitmapTransform(new Transformation[]{new GlideCircleTransform(context)}).into(holder.avatarView);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = RoleIntentFactory.createRoleIntent(context, video.getRid());
                context.startActivity(intent);
            }
        });
        // Sex 1 gets the man badge, and any other value gets the woman badge.
        holder.avatarView.setDrawableRightBottomResource(video.getSex() == 1 ? ResourceIds.DrawableRes2.user_man : ResourceIds.DrawableRes2.user_woman);

        // Status 1 is shown as live, with the viewer count, a live GIF and the category label.
        // Every other status is shown as a replay with play count, duration and finish time.
        if (video.getStatus() == 1) { //直播
            holder.videoLengthView.setVisibility(View.GONE);
            holder.timeView.setText(TimeUtils.formatTime(video.getCreateTime()));
            holder.rightTopView.setText(video.getLiveNum() + "人在看");
            holder.liveIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(Integer.valueOf(ResourceIds.DrawableRes2.live_list_gif)).asGif().crossFade().into(holder.liveIcon);
            if(category == 1){
                holder.statusView.setText("禅修");
            }else {
                holder.statusView.setText("讲座");
            }
        } else { //回放
            holder.liveIcon.setVisibility(View.GONE);
            holder.videoLengthView.setVisibility(View.VISIBLE);
            holder.rightTopView.setText(video.getPlayTimes() + "人看过");
            holder.videoLengthView.setText(TimeUtils.formatDuration((int) video.getDur()));
            holder.timeView.setText(TimeUtils.formatTime(video.getFinishTime()));
            holder.statusView.setText("回放");
        }
        // The cover is requested at full screen width and 0.67 of that as height, e.g. 1080 by 723
        // on a screen 1080 pixels wide.
        Glide.with(context).load(CommonUtils.resizeImageUrl(video.getCover(), ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() * 0.67)))
                .placeholder(ResourceIds.ColorRes.default_img).crossFade().into(holder.coverView);
        holder.titleView.setText(video.getTitle());
        holder.nameView.setText(video.getNickname());
        if(TextUtils.isEmpty(video.getLabel())){
            holder.levelView.setVisibility(View.GONE);
        }else{
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText(video.getLabel());
        }
        holder.repostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVideoCard(video);
            }
        });
        // A zero count shows a word in its place instead of 0.
        holder.commentView.setText(video.getCommentNum() > 0 ? String.valueOf(video.getCommentNum()) : "评论");
        holder.diggView.setText(video.getPraiseNum() > 0 ? String.valueOf(video.getPraiseNum()) : "喜欢");
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ComCommentActivity.class);
                intent.putExtra("extra_title", video.getTitle());
                intent.putExtra("id", String.valueOf(video.getRoomNo()));
                intent.putExtra("load_type", 3);
                context.startActivity(intent);
            }
        });
        // A liked video gets no click listener, which also clears one left over from a recycled
        // row. An unliked video forwards the tap to onVideoPraise, and the selected state marks
        // which case applies.
        if (video.isPraise()) {
            holder.diggView.setOnClickListener(null);
            holder.diggView.setSelected(true);
        } else {
            holder.diggView.setSelected(false);
            holder.diggView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoPraise(video);
                }
            });
        }
        List<UserRole> praiseRoles = video.getPraiseRoles();
        // Likers are keyed by the room number under the type "onlineVideo".
        bindPraiseRoles(praiseRoles, holder.diggListLayout, String.valueOf(video.getRoomNo()), "onlineVideo");

        // An empty area falls back to fixed text so the location line is never blank.
        if(!TextUtils.isEmpty(video.getArea())){
            holder.locationView.setText(video.getArea());
        }else{
            holder.locationView.setText("火星");
        }
        return convertView;
    }

    /**
     * Looks up a row's views once and applies the settings that do not depend on the video. The
     * location and viewer count are made visible, the comment area is right-aligned with right
     * padding, and the LlDigg and ivShare views are hidden.
     */
    static class ViewHolder {
        TextView titleView,
                locationView,
                nameView,
                rightTopView,
                timeView,
                commentView,
                diggView,
                videoLengthView,
                statusView,
                levelView;
        ImageView coverView;
        CircleImageView avatarView;
        View repostView;
        public LinearLayout diggListLayout;
        public LinearLayout commentLayout;
        ImageView liveIcon;

        public ViewHolder(View view) {
            titleView = view.findViewById(ResourceIds.Id.title);
            locationView = view.findViewById(ResourceIds.Id.tvLocation);
            locationView.setVisibility(View.VISIBLE);
            nameView = view.findViewById(ResourceIds.Id.tvName);
            coverView = view.findViewById(ResourceIds.Id.video_image);
            rightTopView = view.findViewById(ResourceIds.Id.tvRightTop);
            rightTopView.setVisibility(View.VISIBLE);

            avatarView = view.findViewById(ResourceIds.Id.ivAvatar);
            timeView = view.findViewById(ResourceIds.Id.tvTime);
            repostView = view.findViewById(ResourceIds.Id.tvRepost);
            commentView = view.findViewById(ResourceIds.Id.tvComment);
            commentLayout = view.findViewById(ResourceIds.Id.llComment);
            commentLayout.setGravity(Gravity.RIGHT);
            commentView.setPadding(0,0, ScreenUtils.dpToPx(16.0f),0);
            diggView = view.findViewById(ResourceIds.Id.tvDigg);
            view.findViewById(ResourceIds.Id.LlDigg).setVisibility(View.GONE);
            diggListLayout = view.findViewById(ResourceIds.Id.llDiggList);

            videoLengthView = view.findViewById(ResourceIds.Id.tv_video_length);
            liveIcon = view.findViewById(ResourceIds.Id.iv_live);
            statusView = view.findViewById(ResourceIds.Id.tv_status);
            levelView = view.findViewById(ResourceIds.Id.tvLevel);
            view.findViewById(ResourceIds.Id.ivShare).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter calls these without a null check, so an implementation must be set before likes,
     * liker avatars or the "more" slot are tapped.
     */
    public interface VideoActionListener {
        void onVideoPraise(Video video);

        void onRoleClick(UserRole role);

        void onPraiseListClick(String key) ;
    }
}
