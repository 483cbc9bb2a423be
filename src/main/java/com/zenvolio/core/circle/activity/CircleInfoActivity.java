/*
 * Shows a circle's profile screen: logo, announcement, description, creator, up to four member
 * avatars, the latest feed item, location, and a bottom action that depends on the viewer's club
 * role. onCreate reads apiCid and channel_id from the intent and posts message 0. When the handler
 * receives it, initViews binds the views and calls loadCachedProfile. That method parses any
 * profile JSON cached in SharedPreferences on a background task, shows it through showProfile, and
 * then always calls loadProfile for a fresh copy. A successful server response is shown the same
 * way and written back under the same key. Clicks open editors, lists and chats with request codes
 * 100 to 105, which onActivityResult handles by reloading or by patching the views in place.
 */
package com.zenvolio.core.circle.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.SpanUtil;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.database.handler.CircleHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentNews;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.restful.api.request.circle.ClubsMembersApplyParam;
import com.zenvolio.core.network.restful.api.request.circle.ClubsProfileResponse;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ObservableScrollViewCallbacks so the scroll view bound in initViews can fade the
 * title bar as the page scrolls.
 */
public class CircleInfoActivity extends TitleBarActivity implements
        ObservableScrollViewCallbacks {

    private ImageView logoIv;//圈子logo
    private TextView bottomTv;
    private TextView introduceTv;//介绍
    private TextView memberCountTv;
    private ImageView member1Img;//成员
    private ImageView member2Img;
    private ImageView member3Img;
    private ImageView member4Img;
    private TextView addressTv;//地址
    private TextView creatorTv;//创建者姓名
    private ImageView creatorImg;//创建者头像
    private TextView dynamicTv;//动态
    private ImageView dynamicImg;//动态图
    private TextView announcementTv;//公告
    private ImageView announcementImg;//公告图
    private TextView inviteTv;//邀请
    private ImageView bottomImage;

    /**
     * Scroll distance, in the raw units scrollY uses, over which the title bar goes from
     * transparent to opaque; onScrollChanged only begins the fade after half of it.
     */
    private float headerHeight;

    /**
     * Set by showProfile and replaced by the edit result in onActivityResult; click handlers
     * return early or show a toast while it is still null.
     */
    private Club club;
    /**
     * Circle id from the intent extra "apiCid" (0 when absent). It is the request parameter "cid"
     * and the suffix of the SharedPreferences cache key.
     */
    private long apiCid;
    private String channelId;

    /**
     * First member whose club role is 1, chosen in showProfile; the creator row's click handler
     * shows a toast while it is null.
     */
    private ClubMember creator;// 创建者
    /**
     * Member list from the last response shown; the invite click uses it being non-null as the
     * sign that profileResponse is also loaded, since showProfile assigns both.
     */
    private List<ClubMember> members;//成员

    private SharedPreferences preferences;
    /**
     * Kept so the member and invite clicks can pass the response's member ids to the next screen.
     */
    private ClubsProfileResponse profileResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the transparent status bar is requested before the base
        // activity sets up its window.
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_circle_info_detail);
        resetTopViewColor();

        adjustForStatusBar();
        //设置初始的背景透明色
        setTopViewBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(ResourceIds.ColorRes2.blue)));
        //设置title
        setTitle2("圈子信息");
        resetTopViewColor();

        // The intent extras are read here, but the views are bound later in initViews, so onCreate
        // only stores the ids and preferences.
        apiCid = getIntent().getLongExtra("apiCid", 0);
        channelId = getIntent().getStringExtra("channel_id");
        // Private preferences file for this screen; it holds one JSON profile per circle under
        // "sp_club_info_key" + apiCid.
        preferences = getSharedPreferences("CircleInfoActivity", MODE_PRIVATE);
        // View fields are bound only when this message is handled in initViews, after onCreate
        // has returned; until then every view field is null, so nothing in onCreate may touch
        // them.
        handler.sendEmptyMessage(0);

        // Assigned after the message is posted, but the handler cannot run until onCreate returns,
        // so onScrollChanged never sees 0 here.
        headerHeight  = 160;
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Alpha is 0 up to half the header height, then rises to 1 at the full height. With
        // headerHeight 160: scrollY 80 gives 0; scrollY 120 gives 1 - 40/80 = 0.5; scrollY 200
        // gives 1 - max(0, -40)/80 = 1.
        int baseColor = getResources().getColor(ResourceIds.ColorRes2.blue);
        if (scrollY > headerHeight / 2) {
            float alpha = 1 - (Math.max(0, headerHeight - scrollY)) / (headerHeight / 2);
            setTopViewBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        } else {
            setTopViewBackgroundColor(ScrollUtils.getColorWithAlpha(0, baseColor));
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Only message 0 does anything; it defers view binding and the first load until after
     * onCreate.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initViews();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills every section from one profile response. It is called once with the cached copy and
     * again with each server copy, so each branch sets or clears its view rather than assuming a
     * fresh layout.
     */
    private void showProfile(ClubsProfileResponse response) {
        club = response.getClub();
        profileResponse = response;
        /**
         * 同步ClubList和Conversation的logo和名称
         */
        syncClubCache(club.getClubName(),club.getImgPath(),apiCid);

        // The header logo is requested at screen width by 240dp, while the other images use 90 by
        // 90.
        Glide.with(this).load(CommonUtils.getResizedImageUrl(club.getImgPath(), ScreenUtils.getScreenWidth(), ScreenUtils.dp2px(240.0F))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(logoIv);
        setTitle2(club.getClubName());
        // The placeholder text appears only when both the announcement text and the notice image
        // are empty. If only the image exists, the text view keeps whatever it already showed.
        if (!TextUtils.isEmpty(club.getAnnouncement())) {
            announcementTv.setText(club.getAnnouncement());
        } else if (TextUtils.isEmpty(club.getNoticeImg())) {
            announcementTv.setText("圈子还没有发布公告");
        }
        if (!TextUtils.isEmpty(club.getNoticeImg())) {
            announcementImg.setVisibility(View.VISIBLE);
            Glide.with(this).load(CommonUtils.getResizedImageUrl(club.getNoticeImg(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.cloud_video_placeholder).centerCrop().into(announcementImg);
        } else {
            announcementImg.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(club.getClubDesc())) {
            introduceTv.setText(club.getClubDesc());
        } else {
            introduceTv.setText("没有圈子介绍");
        }
        members = response.getMembers();
        // With a null or empty member list, the creator row and the four avatar slots keep their
        // previous state.
        if (members != null && members.size() > 0) {
            for (ClubMember clubMember : members) {
                if (clubMember.getClubRole() == 1) {
                    // The creator avatar is resized to the measured size of the first member
                    // avatar. Layout params are only replaced when they differ, which avoids a
                    // relayout on every reload.
                    ViewGroup.LayoutParams params = creatorImg.getLayoutParams();
                    if (params.height != member1Img.getHeight() || params.width != member1Img.getWidth()) {
                        params.height = member1Img.getHeight();
                        params.width = member1Img.getWidth();
                        creatorImg.setLayoutParams(params);
                    }
                    creatorTv.setText(clubMember.getRole().getNickname());
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(clubMember.getRole().getImgPath(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.placeholder_circle_head_image_small).bitmapTransform(new GlideCircleTransform(this)).into(creatorImg);
                    creator = clubMember;
                    break;
                }
            }

            // All four slots are hidden first so that a smaller list than the previous one leaves
            // no stale avatars. INVISIBLE keeps their space in the row.
            member1Img.setVisibility(View.INVISIBLE);
            member2Img.setVisibility(View.INVISIBLE);
            member3Img.setVisibility(View.INVISIBLE);
            member4Img.setVisibility(View.INVISIBLE);
            // memberCount is min(size, 4). The switch below has no breaks, so it falls through
            // from the highest slot down. With 2 members, case 2 fills member2Img from index 1,
            // then case 1 fills member1Img from index 0, and slots 3 and 4 stay hidden.
            int memberCount= 4> members.size()?members.size():4;
            switch (memberCount) {
                case 4:
                    member4Img.setVisibility(View.VISIBLE);
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(members.get(3).getRole().getImgPath(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.placeholder_circle_head_image_small).bitmapTransform(new GlideCircleTransform(this)).into(member4Img);
                case 3:
                    member3Img.setVisibility(View.VISIBLE);
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(members.get(2).getRole().getImgPath(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.placeholder_circle_head_image_small).bitmapTransform(new GlideCircleTransform(this)).into(member3Img);
                case 2:
                    member2Img.setVisibility(View.VISIBLE);
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(members.get(1).getRole().getImgPath(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.placeholder_circle_head_image_small).bitmapTransform(new GlideCircleTransform(this)).into(member2Img);
                case 1:
                    member1Img.setVisibility(View.VISIBLE);
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(members.get(0).getRole().getImgPath(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.placeholder_circle_head_image_small).bitmapTransform(new GlideCircleTransform(this)).into(member1Img);
            }
        }
        // Only club roles 1 and 2 see the invite entry; the same two roles may edit the logo and
        // announcement in onClick.
        if (club.getUseRoleClubRole() != 1 && club.getUseRoleClubRole() != 2) {
            inviteTv.setVisibility(View.GONE);
        } else {
            inviteTv.setVisibility(View.VISIBLE);
        }

        memberCountTv.setText(club.getMemberNum() + "人");

        // Only the first feed in the response is previewed; with no feeds the image is hidden and
        // an invitation text is shown.
        List<Feed> feeds = response.getFeeds();
        if (feeds != null && feeds.size() >=1) {
            showFeed(feeds.get(0));
        } else {
            dynamicImg.setVisibility(View.GONE);
            dynamicTv.setText("圈子还没人分享动态，去分享一个吧");
        }
        addressTv.setText(club.getLoc());
        // The bottom action is re-enabled on every show, so case 4 below must disable it again
        // when an application is already pending.
        bottomImage.setVisibility(View.VISIBLE);
        bottomTv.setVisibility(View.VISIBLE);
        findViewById(ResourceIds.Id.bottom_club_action).setEnabled(true);
        // Roles 1 to 3 get the settings icon and a chat button. Role 4 gets a join button, unless
        // bottomTv already holds the label applyToJoin sets after a successful request, in which
        // case the button stays disabled. Any other value leaves the button's previous text and
        // icon.
        switch (club.getUseRoleClubRole()) {
            case 1:
                setRightIconResource(ResourceIds.DrawableRes2.appbar_settings_selector);
                bottomTv.setText("开始聊天");
                bottomImage.setImageResource(ResourceIds.DrawableRes2.circle_ic_chat);
                break;
            case 2:
            case 3:
                setRightIconResource(ResourceIds.DrawableRes2.appbar_settings_selector);
                bottomTv.setText("开始聊天");
                bottomImage.setImageResource(ResourceIds.DrawableRes2.circle_ic_chat);
                break;
            case 4:
                if ("已申请".equals(bottomTv.getText())) {
                    bottomImage.setVisibility(View.GONE);
                    findViewById(ResourceIds.Id.bottom_club_action).setEnabled(false);
                } else {
                    bottomTv.setText(getString(ResourceIds.StringRes.apply_club));
                    bottomImage.setImageResource(ResourceIds.DrawableRes2.circle_ic_join);
                }
                break;
        }
    }

    /**
     * Parses feed.getFeedContent() as JSON into the content class for the feed type and renders it
     * into the dynamic text and thumbnail. Types not listed leave both views unchanged.
     */
    private void showFeed(Feed feed) {
        switch (feed.getFeedType()) {
            case 1: {
                FeedContentText feedContentText = GsonUtil.fromJson(feed.getFeedContent(), FeedContentText.class);
                Spanned spanned = SpanUtil.linkifyClubs2(feedContentText.getText(), this);
                dynamicImg.setVisibility(View.GONE);
                dynamicTv.setText(spanned);
            }
            break;
            case 2: {
                FeedContentImage feedContentImage = GsonUtil.fromJson(feed.getFeedContent(), FeedContentImage.class);
                Spanned spanned = SpanUtil.linkifyClubs2(feedContentImage.getText(), this);
                dynamicTv.setText(spanned);
                dynamicImg.setVisibility(View.VISIBLE);
                // Only the first image of an image feed is used as the thumbnail.
                Glide.with(this).load(CommonUtils.getResizedImageUrl(feedContentImage.getImages()[0], 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.cloud_video_placeholder).centerCrop().into(dynamicImg);
            }
            break;
            case 3: {
                dynamicImg.setVisibility(View.VISIBLE);
                FeedContentVideo feedContentVideo = GsonUtil.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                Spanned spanned = SpanUtil.linkifyClubs2(feedContentVideo.getText(), this);
                dynamicTv.setText(spanned);
                Glide.with(this).load(CommonUtils.getResizedImageUrl(feedContentVideo.getVideoImage(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.cloud_video_placeholder).centerCrop().into(dynamicImg);
            }
            break;
            // Types 6 and 7 share the news layout: the title is shown, and the thumbnail is hidden
            // when there is no news image.
            case 6:
            case 7: {
                FeedContentNews news = GsonUtil.fromJson(feed.getFeedContent(), FeedContentNews.class);
                dynamicTv.setText(news.getNewsTitle());
                if (TextUtils.isEmpty(news.getNewsImage())) {
                    dynamicImg.setVisibility(View.GONE);
                } else {
                    dynamicImg.setVisibility(View.VISIBLE);
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(news.getNewsImage(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.cloud_video_placeholder).centerCrop().into(dynamicImg);
                }
            }
            break;
            // A card feed only loads its image; the text view and the image visibility keep their
            // previous state.
            case 8: {
                FeedContentCard card = GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentCard.class);
                Glide.with(this).load(CommonUtils.getResizedImageUrl(card.getImage(), 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.cloud_video_placeholder).centerCrop().into(dynamicImg);
            }
            break;
            // A repost renders the feed it wraps by recursing, so the inner feed's type decides
            // the final text and may hide the image made visible here.
            case 5: {
                dynamicImg.setVisibility(View.VISIBLE);
                FeedContentRepost repost = GsonUtil.fromJson(feed.getFeedContent(), FeedContentRepost.class);
                showFeed(repost.getFeed());
            }
            break;
        }
    }

    /**
     * 将Club的名称和logo同步到本地圈子和会话中
     */
    private void syncClubCache(String clubName,String clubInfoImgPath,long apiCid){
        // Every local club row for this id is updated, so each role that has joined the circle
        // gets the new name and logo in its conversation.
        List<LocalClub> localClubs = CircleHandler.getClubById(apiCid);
        for(LocalClub lc:localClubs){
            if(lc!=null){
                long roleId = lc.getRoleid();
                // The channel id is derived from apiCid, not taken from the channelId field, which
                // this local variable hides.
                String channelId = ChatActivity.getClubChannelId(apiCid);
                // The name is written only when it is non-empty and a conversation for this role
                // and channel exists; the logo follows the same rule below.
                if(!TextUtils.isEmpty(clubName)&& ConversationHandler.getConversationByChannelId2(roleId,channelId)!=null)ConversationHandler.updateConversationName2(roleId, channelId, clubName);
                if(!TextUtils.isEmpty(clubInfoImgPath)){
                    // Changes only the LocalClub object returned by the query; this method writes
                    // nothing further for it.
                    lc.setImgPath(clubInfoImgPath);
                    if(ConversationHandler.getConversationByChannelId2(roleId,channelId)!=null)ConversationHandler.updateConversationLogo2(roleId, channelId, clubInfoImgPath);
                }
            }
        }
    }

    /**
     * Requests the profile from the server; the flag is passed straight to
     * sendRequestWithProgress. The cache path passes true and reloads after child screens pass
     * false.
     */
    private void loadProfile(boolean keep_showing_progress) {
        ApiParam paramR = new ApiParam();
        paramR.setUrl(Url.CLUBS_PROFILE_URL);
        paramR.setResponseClazz(ClubsProfileResponse.class);
        paramR.putParam("cid", apiCid);
        // interestId comes from the current user role, so the server answers in that role's
        // context.
        paramR.putParam("interestId", BaseApplication.getCurrentUserRole(interestId) .getInterestId());
        ApiRequest request = new ApiRequest(paramR, new MyResponseListener(this) {

            // A response without a club is neither shown nor cached, so the last good cache
            // survives a partial reply.
            public void handleProfileResponse(ClubsProfileResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if(response.getClub()!=null){
                        // The response is shown first and then cached as JSON under the key
                        // loadCachedProfile reads on the next open.
                        showProfile(response);

                        //缓存请求数据
                        preferences.edit().putString("sp_club_info_key"+apiCid, GsonUtil.toJson(response)).commit();
                    }
                }
            }

            @Override
            public void onResponse(Object response) {
                // The generic listener hands over an Object; the cast relies on setResponseClazz
                // above.
                handleProfileResponse((ClubsProfileResponse) response);
            }

        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown before the base error handling runs.
                CommonUtils.showToast(getApplicationContext(), "数据加载失败");
                super.onErrorResponse(error);
            }
        });
        sendRequestWithProgress(request, keep_showing_progress);
    }

    /**
     * Runs from the handler after onCreate, binds every view field, then starts the
     * cache-then-network load. No other method may touch the view fields before this runs.
     */
    private void initViews(){
        logoIv = (ImageView) findViewById(ResourceIds.Id.club_logo_iv);
        bottomTv = (TextView) findViewById(ResourceIds.Id.club_info_bottom_tv);
        introduceTv = (TextView) findViewById(ResourceIds.Id.club_introduce_tv);
        memberCountTv = (TextView)findViewById(ResourceIds.Id.member_count);
        member1Img = (ImageView) findViewById(ResourceIds.Id.member1_img);
        member2Img = (ImageView) findViewById(ResourceIds.Id.member2_img);
        member3Img = (ImageView) findViewById(ResourceIds.Id.member3_img);
        member4Img = (ImageView) findViewById(ResourceIds.Id.member4_img);
        addressTv = (TextView) findViewById(ResourceIds.Id.club_address_tv);
        creatorTv = (TextView) findViewById(ResourceIds.Id.club_creater_tv);
        creatorImg = (ImageView) findViewById(ResourceIds.Id.club_creater_img);
        dynamicTv = (TextView) findViewById(ResourceIds.Id.club_dynamic_tv);
        dynamicImg = (ImageView) findViewById(ResourceIds.Id.club_dynamic_img);
        announcementTv = (TextView) findViewById(ResourceIds.Id.club_activity_tv);
        announcementImg = (ImageView) findViewById(ResourceIds.Id.club_activity_img);
        inviteTv = (TextView) findViewById(ResourceIds.Id.invite_tv);
        bottomImage = (ImageView) findViewById(ResourceIds.Id.bottom_image);

        ObservableScrollView scrollView = (ObservableScrollView)findViewById(ResourceIds.Id.scroll_view);
        scrollView.setScrollViewCallbacks(this);
        // 禁止动态分享时隐藏动态模块
        if (FunctionConfig.isForbiddenFeedShare(getInterestId2())) {
            // Both the feed block and its divider are hidden when feed sharing is forbidden for
            // the current interest id. The feed block keeps its click listener below.
            findViewById(ResourceIds.Id.club_dynamic_ll).setVisibility(View.GONE);
            findViewById(ResourceIds.Id.club_dynamic_ll_divider).setVisibility(View.GONE);
        }

        // All clickable views share this activity's onClick, which branches on the view id.
        logoIv.setOnClickListener(this);
        inviteTv.setOnClickListener(this);
        findViewById(ResourceIds.Id.club_dynamic_ll).setOnClickListener(this);
        findViewById(ResourceIds.Id.member_ll_parent).setOnClickListener(this);
        findViewById(ResourceIds.Id.bottom_club_action).setOnClickListener(this);
        findViewById(ResourceIds.Id.club_creater_ll).setOnClickListener(this);
        findViewById(ResourceIds.Id.club_activity_ll).setOnClickListener(this);
        findViewById(ResourceIds.Id.rl_share).setOnClickListener(this);
        // Loading starts only after every view is bound, because showProfile writes to all of
        // them.
        loadCachedProfile();
    }

    @Override
    public void onRightIconClick() {
        // The settings icon is only set in showProfile, after club is assigned. The result comes
        // back under request code 104.
        Intent intent = new Intent(CircleInfoActivity.this, CircleSettingActivity.class);
        intent.putExtra("apiCid", apiCid);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("club_role", club.getUseRoleClubRole());
        // An into type of 0 is sent to the settings screen as 2; any other value is passed
        // through.
        if(club.getIntoType()==0){
            intent.putExtra("club_into_type", 2);
        }else{
            intent.putExtra("club_into_type", club.getIntoType());
        }
        startActivityForResult(intent, 104);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 100 announcement editor, 101 info editor, 102 member list, 103 feed list,
        // 104 settings, 105 creator's role page.
        switch (requestCode) {
            // After the feed list returns OK, the profile is reloaded so the preview shows the
            // newest feed.
            case 103:
                if (resultCode == RESULT_OK)
                    loadProfile(false);
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    String content = data.getStringExtra("content");
                    String url = data.getStringExtra("path");
                    // The announcement is patched into club and the views without a reload. The
                    // cached JSON is not changed here.
                    club.setAnnouncement(content);
                    club.setNoticeImg(url);
                    announcementTv.setText(content);
                    if (TextUtils.isEmpty(url)) {
                        announcementImg.setVisibility(View.GONE);
                    } else {
                        announcementImg.setVisibility(View.VISIBLE);
                        Glide.with(this).load(CommonUtils.getResizedImageUrl(url, 90.0F, 90.0F)).placeholder(ResourceIds.DrawableRes2.cloud_video_placeholder).centerCrop().into(announcementImg);
                    }
                }
                break;
            // The editor returns the whole club as JSON; it replaces club, and the name,
            // description, logo and address are redrawn.
            case 101:
                if (resultCode == RESULT_OK) {
                    String clubString = data.getStringExtra("club");
                    club =  GsonUtil.gson
                            .fromJson(clubString, Club.class);
                    // A null parse skips both the redraw and setResult.
                    if (club == null) return;
                    if (!TextUtils.isEmpty(club.getClubDesc())) {
                        introduceTv.setText(club.getClubDesc());
                    } else {
                        introduceTv.setText("没有圈子介绍");
                    }
                    setTitle2(club.getClubName());
                    Glide.with(this).load(CommonUtils.getResizedImageUrl(club.getImgPath(), ScreenUtils.getScreenWidth(), ScreenUtils.dp2px(240.0F))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(ResourceIds.ColorRes2.default_img).centerCrop().into(logoIv);
                    addressTv.setText(club.getLoc());

                    // Marks this screen's own result as OK so its caller knows the circle info
                    // changed.
                    setResult(RESULT_OK);
                }
                break;
            // The settings result is read from "extra_is_exit_group" but passed on as
            // "extra_is_quit_group", together with the clear-messages flag.
            case 104:
                if (resultCode == RESULT_OK) {
                    boolean isClearMsg = data.getBooleanExtra(
                            "extra_is_clear_msg", false);// 是否清空了聊天记录
                    boolean isQuit = data.getBooleanExtra(
                            "extra_is_exit_group", false);// 是否退出了圈子
                    // Leaving the circle ends this screen as well. Clearing messages alone sets
                    // the result and stays open.
                    if (isQuit) {
                        Intent clearIntent = new Intent();
                        clearIntent.putExtra("extra_is_clear_msg",
                                isClearMsg);
                        clearIntent
                                .putExtra("extra_is_quit_group", true);
                        setResult(RESULT_OK, clearIntent);
                        finish();
                    } else if (isClearMsg) {
                        Intent clearIntent=new Intent();
                        clearIntent.putExtra("extra_is_clear_msg", true);
                        clearIntent.putExtra("extra_is_quit_group", isQuit);
                        setResult(RESULT_OK, clearIntent);
                    }
                }
                break;
            // The role page (105) and member list (102) both trigger a fresh profile load on OK.
            case 105:
                if (resultCode == RESULT_OK) {
                    loadProfile(false);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    loadProfile(false);
                }
                break;
        }
        // The base class is called after every branch, including requests this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every branch except the creator row and the invite entry first checks that a profile has
        // loaded.
        int id = v.getId();
        if (id == ResourceIds.Id.club_logo_iv) {
                if (club == null) return;
                // Roles 1 and 2 open the info editor with the club as JSON; other roles get a
                // preview of the logo.
                if (club.getUseRoleClubRole() == 1
                        || club.getUseRoleClubRole() == 2) {
                    String json = GsonUtil.gson.toJson(club);
                    Intent intent = new Intent(CircleInfoActivity.this,
                            CircleInfoEditActivity.class);
                    intent.putExtra("club", json);
                    startActivityForResult(intent, 101);
                } else {
                    CommonUtils.previewImage(this,
                            CommonUtils.getResizedImageUrl(club.getImgPath(),
                                    121.33F,
                                    121.33F), club.getImgPath(),
                            true);
                }
        } else if (id == ResourceIds.Id.club_activity_ll) {
                // The announcement row opens the editor for roles 1 and 2 and a read-only detail
                // page for everyone else. The editor receives apiCid under "channel_id".
                if (club != null) {
                    if (club.getUseRoleClubRole() == 1
                            || club.getUseRoleClubRole() == 2) {
                        Intent editIntent = new Intent(this,
                                CircleAnnouncementWriteActivity.class);
                        editIntent.putExtra("channel_id", apiCid);
                        editIntent.putExtra("content",
                                club.getAnnouncement());
                        editIntent.putExtra("url", club.getNoticeImg());
                        startActivityForResult(editIntent, 100);
                    } else {
                        Intent intent = new Intent(this,
                                CircleBulletinDetailActivity.class);
                        intent.putExtra("content",
                                club.getAnnouncement());
                        intent.putExtra("url", club.getNoticeImg());
                        startActivity(intent);
                    }
                } else {
                    CommonUtils.showToast(this, "加载失败");
                }
        } else if (id == ResourceIds.Id.club_dynamic_ll) {
                if (club == null) return;
                Intent intent = new Intent(this, FeedListActivity.class);
                // The feed list is opened with type 2 and the club's id, logo and role; request
                // 103 reloads the profile when it returns OK.
                intent.putExtra("type", 2);
                intent.putExtra("club_id", club.getId());
                intent.putExtra("club_logo", club.getImgPath());
                intent.putExtra("club_role", club.getUseRoleClubRole());
                startActivityForResult(intent, 103);
        } else if (id == ResourceIds.Id.bottom_club_action) {
                if (club == null) return;
                // Roles 1 to 3 open the chat. Role 4 applies to join unless the into type is 3,
                // which only shows a refusal toast. Other role values do nothing.
                switch (club.getUseRoleClubRole()) {
                    case 1:
                    case 2:
                    case 3:
                        openChat();
                        break;
                    case 4:
                        if (club.getIntoType() == 3) {
                            CommonUtils.showToast(CircleInfoActivity.this, "此圈子不允许任何人加入");
                        }else {
                            applyToJoin();
                        }
                        break;
                }
        } else if (id == ResourceIds.Id.club_creater_ll) {
                if (creator != null) {
                    // The third argument is whether the creator's role id equals 1000. A return
                    // under 105 reloads the profile.
                    startActivityForResult(RoleIntentFactory.createRoleIntent(this,
                                    creator.getRole().getId(),
                                    creator.getRole().getId() == 1000L),
                            105);
                } else {
                    CommonUtils.showToast(this, "数据加载失败");
                }
        } else if (id == ResourceIds.Id.member_ll_parent) {
                if (club == null || profileResponse == null) return;
                // The member screen receives the response's member ids; request 102 reloads on OK.
                startActivityForResult(CircleMembersActivity.createIntent(this,club.getId(),club.getUseRoleClubRole(), (ArrayList)profileResponse.getMemberIds()), 102);
        } else if (id == ResourceIds.Id.invite_tv) {
                // When members is non-null, profileResponse has been set by the same showProfile
                // call, so reading its member ids below cannot see null.
                if (members != null) {
                    Intent chooseIntent = new Intent(this,
                            ContactsChooseActivity.class);
                    chooseIntent.putExtra("from", 104);
                    chooseIntent.putExtra("apiCid", apiCid);
                    chooseIntent.putExtra("club_id", (ArrayList)profileResponse.getMemberIds());
                    this.startActivity(chooseIntent);
                } else {
                    CommonUtils.showToast(this, "数据加载失败");
                }
        } else if (id == ResourceIds.Id.rl_share) {
                if (club == null) return;
                // Builds a share card of type 31 from the club's logo, name and description, with
                // a JSON click payload holding only the club id.
                CommonCard share = new CommonCard();
                share.setCardType(31);
                share.setCardImage(club.getImgPath());
                share.setCardTitle(club.getClubName());
                share.setCardDescr(club.getClubDesc());
                JSONObject jsonobj = new JSONObject();
                try {
                    // put can only throw for invalid keys or non-finite numbers, so the catch only
                    // logs.
                    jsonobj.put("id", club.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                share.setCardClick(jsonobj.toString());

                // 分享到聊天
               Intent i= new Intent(this, ConversationChooseActivity.class);
                // The card is passed as JSON to the conversation chooser with type 8; no result is
                // awaited.
                i.putExtra("type", 8);
                i.putExtra("card_obj", GsonUtil.toJson(share));
                this.startActivity(i);
        } else {
                // Ids not handled here, such as title bar buttons, go to the base activity.
                super.onClick(v);
        }
    }

    /**
     * Reads and parses the cached JSON on a background thread, then on the UI thread shows it if
     * present and always starts the network load.
     */
    private void loadCachedProfile(){
        AsyncTask<Object, Void, ClubsProfileResponse> task = new AsyncTask<Object, Void, ClubsProfileResponse>() {
            @Override
            protected ClubsProfileResponse doInBackground(Object... params) {
                // A missing key gives "", which skips parsing and leaves the result null.
                String clubInfoJson = preferences.getString("sp_club_info_key"+apiCid, "");
                ClubsProfileResponse  clubInfo = null;
                if (!TextUtils.isEmpty(clubInfoJson)) {
                    clubInfo = GsonUtil.fromJson(clubInfoJson,
                            ClubsProfileResponse.class);
                }
                return clubInfo;
            }

            @Override
            protected void onPostExecute(ClubsProfileResponse result) {
                super.onPostExecute(result);
                if(result!=null)
                    showProfile(result);
                // Called even when a cache was shown; true is passed here, unlike the reload
                // paths.
                loadProfile(true);
            }
        };
        // Started through the CommonUtils helper with an empty parameter array; doInBackground
        // ignores its params.
        CommonUtils.executeTask(task,new Object[0]);
    }

    private  void openChat(){
        Intent intent;
        intent = new Intent(this, ChatActivity.class);
        // The chat is opened with from 4 and type 3, and the club passed as JSON; without a club
        // only a toast is shown.
        intent.putExtra("from", 4);
        intent.putExtra("type", 3);
        if (club != null) {
            intent.putExtra("club_json", GsonUtil.toJson(club));
            startActivity(intent);
        }else {
            CommonUtils.showToast(this, "获取信息失败");
        }
    }

    /**
     * Sends a join request with the access token and apiCid. On success the bottom button becomes
     * a disabled applied state, and showProfile keeps it disabled on later reloads.
     */
    private  void applyToJoin(){
        ClubsMembersApplyParam param = new ClubsMembersApplyParam(BaseApplication.getAccessToken());
        param.setApiCid(apiCid);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener(CircleInfoActivity.this) {
                    public void handleApplyResponse(ApiResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            CommonUtils.showToast(CircleInfoActivity.this,
                                    "申请已发送");
                            // This label is what showProfile's role 4 branch checks to keep the
                            // button disabled after a reload.
                            bottomTv.setText("已申请");
                            bottomImage.setVisibility(View.GONE);
                            findViewById(ResourceIds.Id.bottom_club_action).setEnabled(false);
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleApplyResponse((ApiResponse) response);
                    }
                }, new MyResponseErrorListener(CircleInfoActivity.this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        CommonUtils.showToast(CircleInfoActivity.this,
                                "申请发送失败");
                    }
                });
        sendRequest(request);
    }

}
