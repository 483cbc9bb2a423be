/*
 * Shows a user's profile page as a list: one header row at position 0, built from a
 * RolesProfileResponse, followed by one card per label in a RecommendDataV2. createItemViewHolder
 * inflates the header or card layout by view type. onBindViewHolder hands off to the holder's own
 * bindData, which reads the shared profile, data, roleId and context fields directly. The row
 * count is the label count plus one, so a card row maps to label index position minus 1. The
 * context must be an Activity, because the header's follower and fan rows start activities for a
 * result through it.
 */
package com.zenvolio.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.bean.RecommendDataV2;
import com.zenvolio.core.bean.RolesProfileResponse;
import com.zenvolio.core.contacts.activity.FansListActivity;
import com.zenvolio.core.contacts.activity.FollowerListActivity;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

public class RecommendAdapterV2 extends HeaderFooterAdapter {

    /**
     * Read on each header bind. It must be non-null with non-null roles and dynamic parts, since
     * bindData dereferences both without checks.
     */
    private RolesProfileResponse profile;

    /**
     * Its label list drives both the row count and each card's content.
     */
    private RecommendDataV2 data;
    private Context context;
    /**
     * Id of the profile being shown. It is used for the remark lookup and passed as an extra to
     * the follower, fan and feed screens.
     */
    private long roleId;

    /**
     * View-type codes for the two row kinds. createItemViewHolder treats any type other than
     * typeHeader as a card.
     */
    private int typeHeader = 10;
    private int typeCart = 11;

    public RecommendAdapterV2(Context context, RecommendDataV2 data, long roleId, RolesProfileResponse profile) {
        this.context = context;
        this.data = data;
        this.roleId = roleId;
        this.profile = profile;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header. For example, with three labels, positions 1, 2 and 3
        // are all cards.
        return position == 0 ? typeHeader : typeCart;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is not used here. Each holder works out its own data; the card does so from
        // getAdapterPosition.
        if (holder instanceof HeaderViewHolder){
            ((HeaderViewHolder)holder).bindData();
        }else if (holder instanceof CartViewHolder)
            ((CartViewHolder)holder).bindData();

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == typeHeader){
            View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.hold_user_profile_head, parent, false);
            vh = new HeaderViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.hold_cart, parent, false);
            vh = new CartViewHolder(view);

        }
        return vh;
    }

    @Override
    public int getDataCount() {
        // One extra row is added for the header. For example, 4 labels give 5 rows, and an empty
        // label list still shows the header alone.
        return data.getLabels().size() + 1;
    }

    /**
     * One recommendation card: a title with a type icon, an image and intro text for a single
     * label.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.smv_date)
        TextView tvTitle;
        @BindView(R.id.sort_content)
        ImageView ivImage;
        @BindView(R.id.tv_refund_sum_money)
        TextView tvDesc;
        @BindView(R.id.ll_action_submit)
        TextView tvGotoNext;

        CartViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(){
            // position 0 is the header, labels start at 1
            RecommendDataV2.Label label = data.getLabels().get(getAdapterPosition() - 1);
            tvTitle.setText(label.getTitle());
            tvDesc.setText(label.getIntro());
            ImageLoader.loadImage(label.getImg(), ivImage);
            // The label's type picks the icon placed left of the title: 1 gives ic_feed, 2 gives
            // ic_test, and every other value, 0 included, falls back to ic_history.
            if (label.getType() == 1){
                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_feed);
                // setCompoundDrawables draws a drawable at its own bounds. Without setting them to
                // the intrinsic size, the icon would have zero size and not appear.
                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                tvTitle.setCompoundDrawables(nav_up, null, null, null);

            } else if (label.getType() == 2){
                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_test);
                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                tvTitle.setCompoundDrawables(nav_up, null, null, null);
            } else {
                Drawable nav_up = ContextCompat.getDrawable(context, ResourceIds.DrawableRes2.ic_history);
                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                tvTitle.setCompoundDrawables(nav_up, null, null, null);
            }
        }
    }

    /**
     * The profile header: avatar, name, badge label, signature, points, rank, counters and
     * membership days, plus tap targets that open the follower, fan and feed lists.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.feedbackEdt)
        CircleImageView avatarIv;
        @BindView(R.id.llOtherWorldMention)
        EmojiconTextView nameTv;
        @BindView(R.id.tvOpen)
        TextView tvLable;
        @BindView(R.id.interestPanel)
        EmojiconTextView signature;
        @BindView(R.id.tvILike)
        TextView point;

        @BindView(R.id.llMyTags)
        TextView tvUserRange;
        @BindView(R.id.llCanChooseTags)
        TextView tvUserJf;
        @BindView(R.id.tagsView)
        TextView tvUserLh;
        @BindView(R.id.tvCanChoose)
        LinearLayout llUserJf;
        @BindView(R.id.publish_icon_two)
        TextView tvCkTime;

        @BindView(R.id.publish_icon_people)
        TextView vipTime;
        @BindView(R.id.activity_chooser_view_content)
        LinearLayout topPanel;
        @BindView(R.id.publish_icon_woman)
        TextView fans;
        @BindView(R.id.publish_icon_man)
        LinearLayout fansLL;
        @BindView(R.id.publish_icon_aa)
        TextView followers;
        @BindView(R.id.publish_icon_all)
        LinearLayout followersLL;

        @BindView(R.id.publish_icon_his)
        TextView feedsCountTv;
        @BindView(R.id.publish_icon_i)
        LinearLayout feedsCountLL;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(){
            // The points row, the daily time and the ranking are made visible on every bind,
            // before their text is filled in.
            llUserJf.setVisibility(View.VISIBLE);
            tvCkTime.setVisibility(View.VISIBLE);
            tvUserRange.setVisibility(View.VISIBLE);
            // Each of these lines joins a fixed label with a value from the dynamic part through
            // %s.
            tvUserJf.setText(String.format("积分：%s", profile.getDynamic().getGive_coin()));
            tvUserLh.setText(String.format("莲花：%s", profile.getDynamic().getCoinNum()));
            tvCkTime.setText(String.format("当天禅修时间：%s分钟", profile.getDynamic().getRunTime()));
            tvUserRange.setText(String.format("目前排名：%s", profile.getDynamic().getRank()));

            // Requests the avatar at 60 by 60 through CommonUtils.getImageUrl. It caches all
            // versions on disk, shows the placeholder while loading, cross-fades in and crops the
            // image to a circle with GlideCircleTransform.
            Glide.with(context).
                    load(CommonUtils.getImageUrl(profile.getRoles().getImg_path(), 60.0f, 60.0f)).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    placeholder(ResourceIds.DrawableRes2.placeholder_me_avatar).
                    crossFade().
                    transform(new GlideCircleTransform(context)).
                    into(avatarIv);


                // An empty or null badge label hides the view entirely, so no blank space is kept
                // for it.
                if (!TextUtils.isEmpty(profile.getRoles().getLabel())){
                    tvLable.setText(profile.getRoles().getLabel());
                    tvLable.setVisibility(View.VISIBLE);
                } else {
                    tvLable.setVisibility(View.GONE);
                }

            // A remark stored by the current user (its role is fetched with 3023L) for this roleId
            // takes precedence over the profile nickname. An empty or null remark falls back to
            // the nickname.
            String remark = RemarksHandler.getRemark2(BaseApplication.getCurrentUserRole(3023L).getId(), 1, roleId + "");
            if (!TextUtils.isEmpty(remark)){
                nameTv.setText(remark);
            } else {
                nameTv.setText(profile.getRoles().getNickname());
            }

            String sig = profile.getRoles().getSignature();
            if (!TextUtils.isEmpty(sig)){
                signature.setText(sig);
            } else{
                // Fixed placeholder text shown when the profile has no signature.
                signature.setText("暂无签名");
            }

            followers.setText(String.valueOf(profile.getDynamic().getFollow_num()));
            fans.setText(String.valueOf(profile.getDynamic().getFans_num()));
            point.setText("禅修指数：" + profile.getRoles().getPoint());
            // whole days left until the membership expires, counting the current day
            int timeLeft = (int) ((profile.getRoles().getInvalidTime() - System.currentTimeMillis()) / (1000 * 3600 * 24) + 1);
            // A non-positive count hides the row. The text below is set either way.
            if (timeLeft <= 0){
                vipTime.setVisibility(View.GONE);
            }
            vipTime.setText("会员到期时间：" + timeLeft + "天");
            feedsCountTv.setText(String.valueOf(profile.getDynamic().getFeed_num()));
            // Listeners are attached again on each bind and capture roleId. Results from the
            // follower and fan screens return to the hosting Activity under request codes 101 and
            // 102.
            followersLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FollowerListActivity.class);
                    intent.putExtra("role_id", roleId);
                    ((Activity)context).startActivityForResult(intent, 101);
                }
            });
            fansLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FansListActivity.class);
                    intent.putExtra("role_id", roleId);
                    ((Activity)context).startActivityForResult(intent, 102);
                }
            });
            // The feed list opens with a plain startActivity, so no result comes back. It receives
            // type 1, the role id, the nickname and a fixed title.
            feedsCountLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FeedListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", roleId);
                    intent.putExtra("name", profile.getRoles().getNickname());
                    intent.putExtra("extra_title", "论坛");
                    context.startActivity(intent);
                }
            });
        }
    }
}
