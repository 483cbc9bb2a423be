/*
 * Drives a RecyclerView page for one role with four data rows: a profile header, a feed list, a
 * video list and a product list, in that order. getItemViewType maps each position to a section
 * type, createItemViewHolder inflates the matching layout and holder, and onBindViewHolder calls
 * that holder's bindData. The header reads the RolesProfileResponse, while the other three read
 * lists from the shared RecommendData and each builds a fresh inner list adapter on every bind.
 * Most click handlers start screens by casting context to Activity, so the adapter needs an
 * Activity context.
 */
package com.zenvolio.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.bean.RecommendData;
import com.zenvolio.core.bean.RolesProfileResponse;
import com.zenvolio.core.contacts.activity.FansListActivity;
import com.zenvolio.core.contacts.activity.FollowerListActivity;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.adapter.FeedAdapter;
import com.zenvolio.core.feed.adapter.FeedListAdapter;
import com.zenvolio.core.feed.bean.FeedContentAd;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.MyListView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.List;

public class RecommendAdapter extends HeaderFooterAdapter {
    /**
     * Used to inflate layouts and load images and, cast to Activity, to start screens for a
     * result.
     */
    private Context context;
    /**
     * Source of every value in the header row; its getRoles and getDynamic parts are read on each
     * header bind.
     */
    private RolesProfileResponse profile;
    /**
     * Id of the role being shown; it is passed as role_id or id to the list screens and is the key
     * for the remark lookup.
     */
    private long roleId;
    /**
     * Holds the feed, video and product lists; the feed items are changed in place when their
     * content is parsed.
     */
    private RecommendData recommendData;
    /**
     * Each of these three adapters is replaced by a new instance every time its holder binds.
     */
    private FeedAdapter feedAdapter;
    private ProductAdapter productAdapter;
    private VideoListAdapter videoAdapter;

    /**
     * Section view types. Each value must differ from the others, because getItemViewType and
     * createItemViewHolder compare against them to choose the holder.
     */
    private int headerViewType = 0x300;
    private int feedViewType = 0x301;
    private int videoViewType = 0x302;
    private int productViewType = 0x303;

    /**
     * Only keeps the passed objects; nothing is loaded here, so profile and recommendData must
     * already hold their data when the rows bind.
     */
    public RecommendAdapter(Context context, RolesProfileResponse profile, RecommendData recommendData, long roleId) {
        this.context = context;
        this.profile = profile;
        this.recommendData = recommendData;
        this.roleId = roleId;
    }

    @Override
    public int getDataCount() {
        // Always four data rows, one per section, even when a list is empty.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, 1 the feeds and 2 the videos; any other position, such as 3,
        // gets the product type.
        return position == 0 ? headerViewType : position == 1 ? feedViewType : position == 2 ? videoViewType : productViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the position; a holder of any other
        // class is left unbound.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData();
        } else if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).bindData();
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bindData();
        } else if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bindData();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == headerViewType) {
            View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.hold_user_profile_head, parent, false);
            holder = new HeaderViewHolder(view);
        }else if(viewType==feedViewType){
            View    view = LayoutInflater.from(context).inflate(ResourceIds.Layout.hold_feeds, parent, false);
            holder = new FeedViewHolder(view);
        } else if (viewType == videoViewType) {
            View    view = LayoutInflater.from(context).inflate(ResourceIds.Layout.hold_video, parent, false);
            holder = new VideoViewHolder(view);
        }
        else {
            // Any type not matched above, including productViewType, lands in this branch, so the
            // method never returns null.
            View    view = LayoutInflater.from(context).inflate(ResourceIds.Layout.hold_product, parent, false);
            holder = new ProductViewHolder(view);
        }
        return holder;
    }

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

        HeaderViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the annotated fields through the matching view binding; a
            // missing required view throws here, while the holder is created.
            ButterKnife.bind(this, view);
        }

        /**
         * Rewrites every header view from profile on each bind, and forces the three stat rows
         * visible each time.
         */
        void bindData() {
            llUserJf.setVisibility(View.VISIBLE);
            tvCkTime.setVisibility(View.VISIBLE);
            tvUserRange.setVisibility(View.VISIBLE);
            tvUserJf.setText(String.format("积分：%s", profile.getDynamic().getGive_coin()));
            tvUserLh.setText(String.format("莲花：%s", profile.getDynamic().getCoinNum()));
            tvCkTime.setText(String.format("当天禅修时间：%s分钟", profile.getDynamic().getRunTime()));
            tvUserRange.setText(String.format("目前排名：%s", profile.getDynamic().getRank()));
            // The avatar is requested at 60 by 60 through CommonUtils.getImageUrl, cached on disk
            // in all forms, shown with a placeholder until loaded, and cropped to a circle.
            Glide.with(context).load(CommonUtils.getImageUrl(profile.getRoles().getImg_path(), 60.0F, 60.0F))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(ResourceIds.Drawable.placeholder_me_avatar)
                    .crossFade()
                    .transform(new GlideCircleTransform(context))
                    .into(avatarIv);
            // The label view is hidden entirely when the label is null or empty, so no blank space
            // is left.
            if (!TextUtils.isEmpty(profile.getRoles().getLabel())) {
                tvLable.setText(profile.getRoles().getLabel());
                tvLable.setVisibility(View.VISIBLE);
            } else
                tvLable.setVisibility(View.GONE);
            // A remark stored by the current user for this roleId takes precedence over the role's
            // nickname.
            String remarkName = RemarksHandler.getRemark2(
            BaseApplication.getCurrentUserRole(3023L).getId(), 1, roleId + "");
            if (!TextUtils.isEmpty(remarkName)) {
                nameTv.setText(remarkName);
            } else {
                nameTv.setText(profile.getRoles().getNickname());
            }

            String signatureStr = profile.getRoles().getSignature();
            // A null or empty signature is replaced by fixed placeholder text.
            if (!TextUtils.isEmpty(signatureStr)) {
                signature.setText(signatureStr);
            } else {
                signature.setText("暂无签名");
            }
            followers.setText(String.valueOf(profile.getDynamic().getFollow_num()));
            fans.setText(String.valueOf(profile.getDynamic().getFans_num()));
            point.setText("禅修指数：" + profile.getRoles().getPoint());
            // Milliseconds left until getInvalidTime; negative once that moment has passed.
            long expire = profile.getRoles().getInvalidTime() - System
            .currentTimeMillis();
            // Whole days by integer division, plus one: 1.5 days left (129600000 ms) gives 1 + 1 =
            // 2, and 2 days past (-172800000 ms) gives -2 + 1 = -1, which hides the row.
            int day = (int) (expire / 86400000L + 1L);
            if (day <= 0) {
                vipTime.setVisibility(View.GONE);
            }
            vipTime.setText("会员到期时间：" + day + "天");
            feedsCountTv.setText(String.valueOf(profile.getDynamic().getFeed_num()));
            // The follower and fan lists each start for a result with their own request code, 101
            // here and 102 below, so the two results can be told apart.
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

            // The feed list is started without a result, with type 1 and the role's id, nickname
            // and a title as extras.
            feedsCountLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FeedListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", roleId);
                    intent.putExtra("name", profile.getRoles().getNickname());
                    intent.putExtra("extra_title", "论坛");
                    ((Activity)context).startActivity(intent);
                }
            });
        }
    }


    class FeedViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_order_price)
        MyListView lvFeed;

        FeedViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Parses each feed's JSON feedContent into the typed object chosen by feedType: 1 text, 2
         * image, 3 video, 5 repost, 8 card, 9 ad. Any other type leaves the feed unparsed. The
         * items are changed in place, so the same list passed to FeedAdapter later already carries
         * them.
         */
        private void convertFeedContents(List<MyFeed> mfs) {
            for (MyFeed mf : mfs) {
                switch (mf.getFeedType()) {
                    case 1:
                        FeedContentText fct = GsonUtil.fromJson(mf.getFeedContent(),
                                FeedContentText.class);
                        mf.setFeedContentText(fct);
                        break;
                    case 2:
                        FeedContentImage fci = GsonUtil.fromJson(mf.getFeedContent(),
                                FeedContentImage.class);
                        mf.setFeedContentImage(fci);
                        break;
                    case 9:
                        FeedContentAd ai = GsonUtil.gson.fromJson(mf.getFeedContent(),
                                FeedContentAd.class);
                        mf.setFeedContentAd(ai);
                        break;
                    case 8:
                        FeedContentCard fcc = GsonUtil.gson.fromJson(mf.getFeedContent(),
                                FeedContentCard.class);
                        mf.setFeedContentCard(fcc);
                        break;
                    case 3:
                        FeedContentVideo fcv = GsonUtil.fromJson(mf.getFeedContent(),
                                FeedContentVideo.class);
                        mf.setFeedContentVideo(fcv);
                        break;
                    case 5:
                        FeedContentRepost fcr = GsonUtil.fromJson(mf.getFeedContent(),
                                FeedContentRepost.class);
                        mf.setFeedContentRepost(fcr);

                        // For a repost, the inner feed's content is also parsed and stored on the
                        // outer feed beside the repost object. Inner types other than 1, 2, 3 and
                        // 8 add nothing.
                        switch (fcr.getFeed().getFeedType()) {
                            case 1:
                                fct = GsonUtil.fromJson(fcr.getFeed().getFeedContent(),
                                        FeedContentText.class);
                                mf.setFeedContentText(fct);
                                break;
                            case 2:
                                fci = GsonUtil.fromJson(fcr.getFeed().getFeedContent(),
                                        FeedContentImage.class);
                                mf.setFeedContentImage(fci);
                                break;
                            case 3:
                                fcv = GsonUtil.fromJson(fcr.getFeed().getFeedContent(),
                                        FeedContentVideo.class);
                                mf.setFeedContentVideo(fcv);
                                break;
                            case 8:
                                fcc = GsonUtil.gson.fromJson(fcr.getFeed().getFeedContent(),
                                        FeedContentCard.class);
                                mf.setFeedContentCard(fcc);
                                break;
                        }
                        break;
                }

                // -100 marks a feed whose view type is not set yet. It is resolved only after the
                // parsing above, and a feed that already has a type keeps it.
                if (mf.getViewType() == -100) {
                    mf.setViewType(FeedListAdapter.resolveViewType(mf));
                }
            }
        }

        /**
         * The whole feed goes to the detail screen as a JSON string; the keyboard extra is added
         * only when showKeyWord is true.
         */
        void openFeedDetail(MyFeed item, boolean showKeyWord) {
            Intent intent = new Intent(context, FeedDetailActivity.class);
            intent.putExtra("feed_string", GsonUtil.toJson(item));
            if (showKeyWord) {
                intent.putExtra("is_show_keyboard", true);
            }
            ((Activity)context).startActivityForResult(intent, 201);
        }

        void bindData() {
            // Parsing must come before the adapter is built, so that each feed has its content
            // objects and view type; it reruns on every bind over the same items.
            convertFeedContents(recommendData.getFeeds());
            feedAdapter = new FeedAdapter(context, 0, recommendData.getFeeds());
            lvFeed.setAdapter(feedAdapter);
            lvFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows whose inner view type is 0 are ignored; only the other rows are cast to
                    // MyFeed.
                    if (parent.getAdapter().getItemViewType(position) != 0) {
                        MyFeed item = (MyFeed) parent.getAdapter().getItem(position);
                        // A local feed is never opened; a toast shows instead, telling whether its
                        // send failed or is still in progress.
                        if (item.isLocalFeed()) {
                            if (item.isSendingFailure()) {
                                CommonUtils.showToast(context, "请重发...");
                            } else {
                                CommonUtils.showToast(context, "动态发送中...");
                            }
                        } else {
                            openFeedDetail(item, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 该产品展示
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_submit_order)
        MyListView lvFeed;

        ProductViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindData() {
            productAdapter = new ProductAdapter(context, recommendData.getProducts());
            lvFeed.setAdapter(productAdapter);
            lvFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes recommendData's products directly, so the rows
                    // must match that list one to one; this screen starts without the Activity
                    // cast.
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("productId",
                            recommendData.getProducts().get(position).getPid());
                    context.startActivity(intent);
                }
            });
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iamge_show)
        MyListView lvFeed;

        VideoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindData() {
            // The handler below checks this same list reference that the adapter was given.
            final List<Video> videos = recommendData.getVideos();
            videoAdapter = new VideoListAdapter(context, videos, 1);
            lvFeed.setAdapter(videoAdapter);
            lvFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Taps do nothing when the list is null or empty; otherwise the room number
                    // comes from the adapter's item at the tapped position, and the player starts
                    // with request code 10.
                    if (videos == null || videos.size() == 0) {
                        return;
                    }
                    Intent intent=new Intent(context,VideoPlayNewVersionActivity.class);
                    intent.putExtra("room_number",((Video)parent
                    .getAdapter().getItem(position)).getRoomNo());
                    ((Activity)context).startActivityForResult(intent,10);
                }
            });

            videoAdapter.setListener(new VideoListAdapter.VideoActionListener() {
                @Override
                public void onVideoPraise(Video video) {
                }

                @Override
                public void onPraiseListClick(String targetId) {
                    // The likes screen opens only when PendingStore.restartApp returns false for
                    // this context.
                    if (!PendingStore.restartApp(context)) {
                        Intent intent = CommonLikeActivity.newIntent(
                                ((Activity)context), targetId);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onRoleClick(UserRole userRole) {
                    // A null role is ignored. Otherwise the role page opens when the current
                    // role's id, held in appId, equals the role's getInterestId, or when
                    // getCurrentUserId returns anything other than 1000.
                    if (userRole != null) {
                        long appId = BaseApplication.getCurrentUserRole(3023L).getId();
                        if (appId == userRole.getInterestId() ||
                                CommonUtils.getCurrentUserId(context)!=1000L) {
                            Intent intent = RoleIntentFactory.createRoleIntent(context, userRole.getId());
                            context.startActivity(intent);
                        }
                    }
                }
            });

        }
    }
}
