/*
 * Shows one role's content in a single ListView with three tabs. The tv_cx and tv_jz tabs load
 * paged video lists through queryChanXiu with listType 1 or 2, and tv_wz loads feed posts through
 * queryWZ, which pages by a time cursor. onCreateView binds the views, builds the service, reads
 * roleId and loads the first video tab. Each tab click resets the paging state and reloads. A
 * first page installs a new adapter through setupVideoList or setupFeedList, and each of those
 * also sets click and scroll listeners; the scroll listener then requests further pages when the
 * list end is reached. The fields page, feedCursor, lastLoadedEnd and noMoreData, and the one
 * loadingMoreView footer, carry state between loads.
 */
package com.zenvolio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.adapter.VideoListAdapter;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.adapter.FeedAdapter;
import com.zenvolio.core.feed.adapter.FeedListAdapter;
import com.zenvolio.core.feed.bean.FeedContentAd;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.bean.MyFeedS;
import com.zenvolio.core.feed.fragment.FeedPagerFragment;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.video.bean.Videos;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class UserInfoFragment extends BaseFragment {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private VideoListAdapter videoAdapter;
    /**
     * Replaced by the server's list on page 1, and setupVideoList then gives that new list to a
     * new adapter; later pages are appended in place so the same adapter sees them.
     */
    private List<Video> videos=new ArrayList<Video>();
    private FeedAdapter feedAdapter;
    /**
     * This one list object is handed to FeedAdapter, so it is only ever cleared and refilled,
     * never reassigned, which keeps the adapter in sync.
     */
    private List<MyFeed> feeds=new ArrayList<MyFeed>();
    /**
     * Read from the "roleId" argument and sent with every video and feed query.
     */
    private Long roleId;
    /**
     * One-based video page; the video scroll listener increments it before each further load, and
     * every tab click resets it to 1.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Passed both to queryChanXiu and to VideoListAdapter; set only by the tab clicks.
     */
    private int listType = 1;//1、tv_cx 2、tv_jz
    private Context context;
    private ProductService productService;
    private CustomConsumer consumer;
    /**
     * List end position (first visible + visible count) at which a load was last started; repeated
     * onScroll callbacks at the same end are skipped, so one bottom reach starts only one request.
     * Rebuilding either list resets it to 10.
     */
    private int lastLoadedEnd = 10;
    private LoadingMoreView loadingMoreView;
    /**
     * Set true, together with the footer's finished text, once a short first page or an empty
     * later page arrives.
     */
    private boolean noMoreData = false;
    /**
     * Cursor sent with queryWZ. It starts at 0 (again on each tap of the posts tab), and before
     * each further load it is set to the feedTime of the last loaded feed.
     */
    private Long feedCursor=0l;
    /**
     * Size of the last feed batch; the feed scroll listener loads more only while it is above 0,
     * so an empty batch stops feed paging.
     */
    private int feedCount=0;
    @BindView(R.id.tv_cx)
    TextView tvCx;
    @BindView(R.id.tv_jz)
    TextView tvJz;
    @BindView(R.id.tv_wz)
    TextView tvWz;
    @BindView(R.id.rv_user_info)
    ListView rvUserInfo;
    @BindView(R.id.blanView)
    BlankView blankView;

    /**
     * Fetches page `page` of list type listType for roleId and handles the result on the main
     * thread, either building the list (page 1) or appending to it.
     */
    private void loadVideos(){
        productService.queryChanXiu(listType, page, roleId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<Videos>(context) {
                    @Override
                    public void onNext(Videos videos) {
                        // The list is shown when a list came back and it is non-empty or not the
                        // first page, so only an empty first page switches to blankView.
                        if (videos!=null&&videos.getVideos()!=null&&(videos.getVideos().size()>=1||page!=1)){
                            blankView.setVisibility(View.GONE);
                            rvUserInfo.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                UserInfoFragment.this.videos=videos.getVideos();
                                // For example, a first page of 7 videos is below 10, so it is
                                // treated as the whole list and the footer shows its finished text
                                // at once.
                                if (videos.getVideos().size()<10){
                                    noMoreData=true;
                                    loadingMoreView.setLoadingText("加载完毕",false);
                                }

                                setupVideoList();
                            } else {
                                // An empty later page, say page 3 with 0 videos, marks the end
                                // instead of refreshing the adapter.
                                if (videos.getVideos().size()>0){
                                    UserInfoFragment.this.videos.addAll(videos.getVideos());
                                    videoAdapter.notifyDataSetChanged();
                                }else {
                                    noMoreData=true;
                                    loadingMoreView.setLoadingText("加载完毕",false);
                                }
                            }
                        }else {
                            blankView.setVisibility(View.VISIBLE);
                            rvUserInfo.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends a praise request with the access token, plus the interest id and role id of the
     * current role for activity.getInterestId2(), keyed "onlineVideo_" plus the room number. On
     * success the video is updated locally rather than re-fetched: it is marked praised, the
     * current role is put first in praiseRoles (an empty list is created if there is none), and
     * the count goes up by one before the adapter refreshes.
     */
    private void praiseVideo(final Video video) {
        ComnPraiseParam request = new ComnPraiseParam(BaseApplication.getAccessToken());
        request.setApiIid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId());
        request.setApiRid(BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        request.setApiKeyPoint("onlineVideo_" + video.getRoomNo());
        sendRequest(new ApiRequest(request, new MyResponseListener(getActivity()) {
            public void onApiResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    video.setPraise(true);
                    UserRole role = BaseApplication.getCurrentUserRole(activity.getInterestId2());
                    if (video.getPraiseRoles() == null) {
                        video.setPraiseRoles(new ArrayList<UserRole>());
                    }
                    video.getPraiseRoles().add(0, role);
                    video.setPraise(true);
                    video.setPraiseNum(video.getPraiseNum() + 1);
                    videoAdapter.notifyDataSetChanged();
                    CommonUtils.showToast(getActivity(), "点赞成功");
                }
            }

            // Casts the raw response and forwards it to onApiResponse, which calls
            // super.onResponse first and only updates the video when isSuccess is true.
            @Override
            public void onResponse(Object response) {
                onApiResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(getActivity())));
    }

    /**
     * Parses each feed's feedContent JSON into the typed content object chosen by feedType (1, 2,
     * 3, 5, 8 or 9); any other type leaves the content unset. When add is true each feed is also
     * appended to this.feeds; loadFeeds passes false and appends the batch itself.
     */
    private void processFeeds(List<MyFeed> feeds, boolean add) {
        for (MyFeed feed : feeds) {

            switch (feed.getFeedType()) {//1文字 2图片 3视频 5转发 8.消息卡片 9广告
                case 1://文字
                    FeedContentText contentText = GsonUtil.fromJson(feed
                            .getFeedContent(), FeedContentText.class);
                    feed.setFeedContentText(contentText);
                    break;
                case 2://图片
                    FeedContentImage contentImage = GsonUtil.fromJson(
                            feed.getFeedContent(), FeedContentImage.class);
                    feed.setFeedContentImage(contentImage);
                    break;
                case 3://视频
                    FeedContentVideo contentVideo = GsonUtil.fromJson(
                            feed.getFeedContent(), FeedContentVideo.class);
                    feed.setFeedContentVideo(contentVideo);
                    break;
                case 5://转发
                    FeedContentRepost contentRepost = GsonUtil.fromJson(
                            feed.getFeedContent(), FeedContentRepost.class);
                    // A repost also carries its inner feed, whose content is parsed by the inner
                    // type and stored on the outer feed as well; inner types other than 1, 2, 3
                    // and 8 leave only the repost content set.
                    feed.setFeedContentRepost(contentRepost);
                    switch (contentRepost.getFeed().getFeedType()) {
                        case 1:
                            feed.setFeedContentText(GsonUtil.fromJson(
                                    contentRepost.getFeed().getFeedContent(),
                                    FeedContentText.class));
                            break;
                        case 2:
                            feed.setFeedContentImage(GsonUtil.fromJson(
                                    contentRepost.getFeed().getFeedContent(),
                                    FeedContentImage.class));
                            break;
                        case 3:
                            feed.setFeedContentVideo(GsonUtil.fromJson(
                                    contentRepost.getFeed().getFeedContent(),
                                    FeedContentVideo.class));
                            break;
                        case 8:
                            feed.setFeedContentCard(GsonUtil.gson.fromJson(
                                    contentRepost.getFeed().getFeedContent(),
                                    FeedContentCard.class));
                            break;
                    }
                    //转发类型
                    break;
                case 8: //消息卡片
                    FeedContentCard contentCard = GsonUtil.gson.fromJson(feed
                            .getFeedContent(), FeedContentCard.class);
                    feed.setFeedContentCard(contentCard);
                    break;
                case 9: //广告
                    FeedContentAd contentAd = GsonUtil.gson.fromJson(feed
                            .getFeedContent(), FeedContentAd.class);
                    feed.setFeedContentAd(contentAd);
                    break;
            }
            // Only a feed whose view type is still -100 gets one from
            // FeedListAdapter.resolveViewType, so a view type that is already set is kept.
            if (feed.getViewType() == -100) {
                feed.setViewType(FeedListAdapter.resolveViewType(feed));
            }
            if (add) {
                this.feeds.add(feed);
            }
        }
    }

    /**
     * Requests 20 feeds from feedCursor. Each non-empty batch is parsed and appended; the first
     * (cursor 0) replaces the list and is shown through a freshly built adapter.
     */
    private void loadFeeds(){
        productService.queryWZ(feedCursor,20,roleId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<MyFeedS>(context) {
                    @Override
                    public void onNext(MyFeedS myFeedS) {
                        // The same rule as for videos: only an empty first batch (cursor 0) shows
                        // blankView instead of the list.
                        if (myFeedS!=null&&myFeedS.getFeeds()!=null&&(myFeedS.getFeeds().size()>=1||feedCursor!=0)){
                            blankView.setVisibility(View.GONE);
                            rvUserInfo.setVisibility(View.VISIBLE);
                            // Recorded before branching, so an empty later batch sets it to 0 and
                            // the scroll listener stops asking for more.
                            feedCount=myFeedS.getFeeds().size();
                            if (myFeedS.getFeeds().size()>0){
                                // Content is parsed before the feeds are added, so the adapter
                                // never sees a feed without its typed content and view type.
                                processFeeds(myFeedS.getFeeds(),false);
                                // The first batch (cursor 0) replaces the list and builds its
                                // adapter; later batches are appended to it.
                                if (feedCursor==0){
                                    feeds.clear();
                                    setupFeedList();
                                }
                                feeds.addAll(myFeedS.getFeeds());
                                feedAdapter.notifyDataSetChanged();
                            }else {
                                noMoreData=true;
                                loadingMoreView.setLoadingText("加载完毕",false);
                            }
                        }else {
                            blankView.setVisibility(View.VISIBLE);
                            rvUserInfo.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Builds a FeedAdapter over the shared feeds list and replaces any video-list click and scroll
     * listeners on the ListView; lastLoadedEnd restarts at 10.
     */
    private void setupFeedList() {

        lastLoadedEnd=10;
        feedAdapter=new FeedAdapter(context, 0, feeds);
        // The footer is added only once, so repeated tab switches don't stack several loading
        // footers.
        if (rvUserInfo.getFooterViewsCount() == 0) {
            rvUserInfo.addFooterView(loadingMoreView);
        }
        rvUserInfo.setAdapter(feedAdapter);
        rvUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows of view type 0 are not opened. For other rows, a local feed only shows a
                // toast (resend or still sending), an ad (type 9) dispatches the OperateAction
                // parsed from its getP() content, and any other feed opens the detail screen.
                if (parent.getAdapter().getItemViewType(position) != 0) {
                    MyFeed feed = (MyFeed) parent.getAdapter().getItem(position);
                    if (feed == null) {
                        return;
                    }
                    if (feed.isLocalFeed()) {
                        if (feed.isSendingFailure()) {
                            CommonUtils.showToast(activity, "请重发...");
                        } else {
                            CommonUtils.showToast(activity, "动态发送中...");
                        }
                    } else {
                        if (feed.getFeedType() == 9) {
                            OperateAction action = GsonUtil.gson.fromJson(
                                    feed.getFeedContentAd().getP(), OperateAction.class);
                            ActionDispatcher.dispatch(activity, action);
                        } else {
                            openFeedDetail(feed, false);
                        }

                    }
                }
            }
        });
        // All three callbacks are empty, so resend, comment and forward actions from the adapter
        // do nothing on this screen.
        feedAdapter.setActionListener(new FeedAdapter.FeedActionListener() {
            @Override
            public void onResend(MyFeed feed) {

            }

            @Override
            public void onComment(MyFeed feed, boolean isComment) {

            }

            @Override
            public void onForward(MyFeed feed) {

            }
        });
        rvUserInfo.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, with 20 feeds plus the footer there are 21 rows. When rows 12 to 20
                // are shown, 9 are visible, so currentEnd is 21, which equals the total; since
                // lastLoadedEnd is 10, it becomes 21 and a load starts. Later callbacks at 21 are
                // skipped until the list grows.
                int currentEnd = firstVisibleItem + visibleItemCount;
                if (currentEnd == totalItemCount && lastLoadedEnd != currentEnd) {
                    // A last feed is needed to read the next cursor from, and feedCount > 0 stops
                    // paging after an empty batch.
                    if(feeds.size()>0&&feedCount>0){
                        lastLoadedEnd = currentEnd;
                        // The next query starts from the feedTime of the last feed shown.
                        Long time=feeds.get(feeds.size()-1).getFeedTime();
                        feedCursor=time;
                        loadFeeds();
                    }
                }
            }
        });

    }

    /**
     * Builds a VideoListAdapter over the current videos list for listType and replaces the feed
     * listeners; lastLoadedEnd restarts at 10 and the footer is added only if it isn't there yet.
     */
    private void setupVideoList() {
        lastLoadedEnd = 10;

        videoAdapter = new VideoListAdapter(context,
                videos, listType);
        if (rvUserInfo.getFooterViewsCount() == 0) {
            rvUserInfo.addFooterView(loadingMoreView);
        }
        rvUserInfo.setAdapter(videoAdapter);
        rvUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (videos == null || videos.size() == 0) {
                    return;
                }
                Intent intent = new Intent(getActivity(), VideoPlayNewVersionActivity.class);
                // A null item, such as the footer row added without data, is ignored.
                Video video = (Video) parent.getAdapter().getItem(position);
                if (video == null) {
                    return;
                }
                // The player is opened with the video's room number as "room_number" and request
                // code 10.
                intent.putExtra("room_number", video.getRoomNo());
                startActivityForResult(intent, 10);
            }
        });
        videoAdapter.setListener(new VideoListAdapter.VideoActionListener() {
            @Override
            public void onRoleClick(UserRole role) {
                if (role != null) {

                    // A role's page is opened only when its interest id matches the activity's
                    // getInterestId2() or the app id isn't 1000.
                    if (activity.getInterestId2() == role.getInterestId() || CommonUtils.getAppId(getActivity()) != 1000) {
                        Intent intent = RoleIntentFactory.createRoleIntent(getActivity(),
                                role.getId());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onVideoPraise(Video video) {
                praiseVideo(video);
            }

            @Override
            public void onPraiseListClick(String key) {
                // The like list for key is opened only when PendingStore.restartApp returns false.
                if (!PendingStore.restartApp(getActivity())) {
                    Intent intent = CommonLikeActivity
                            .newIntent(getActivity(), key);
                    startActivity(intent);
                }
            }
        });
        rvUserInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same end-of-list test as the feed list, but here page is incremented before
                // loadVideos, so each reach of a new end asks for the next page.
                int currentEnd = firstVisibleItem + visibleItemCount;
                if (currentEnd == totalItemCount && lastLoadedEnd != currentEnd) {
                    lastLoadedEnd = currentEnd;
                    page++;
                    loadVideos();
                }
            }
        });


    }

    /**
     * Grays all three tabs and clears their backgrounds, so that only the tab then styled by
     * onViewClicked stands out.
     */
    private void resetTabStyles() {
        tvCx.setTextColor(Color.GRAY);
        tvCx.setBackground(null);
        tvJz.setTextColor(Color.GRAY);
        tvJz.setBackground(null);
        tvWz.setTextColor(Color.GRAY);
        tvWz.setBackground(null);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields, so a load callback arriving after this would find
        // no views.
        unbinder.unbind();
    }

    /**
     * Every tab resets page to 1 (the posts tab its cursor to 0), so a tab switch replaces the
     * list instead of appending.
     */
    @OnClick({R.id.tv_cx, R.id.tv_jz, R.id.tv_wz})
    public void onViewClicked(View view) {
        resetTabStyles();
        switch (view.getId()) {
            case R.id.tv_cx:
                tvCx.setTextColor(ContextCompat.getColor(context, R.color.color_select));
                tvCx.setBackgroundResource(R.drawable.bg_selected_line);
                // Value 1 selects the tv_cx video list, both in the query and in the adapter.
                listType = 1;
                page=1;
                loadVideos();
                break;
            case R.id.tv_jz:
                tvJz.setTextColor(ContextCompat.getColor(context, R.color.color_select));
                tvJz.setBackgroundResource(R.drawable.bg_selected_line);
                // Value 2 selects the tv_jz video list.
                listType = 2;
                page=1;
                loadVideos();
                break;
            case R.id.tv_wz:
                tvWz.setTextColor(ContextCompat.getColor(context, R.color.color_select));
                tvWz.setBackgroundResource(R.drawable.bg_selected_line);
                // loadFeeds pages by feedCursor, so resetting it to 0 is what makes the posts tab
                // rebuild its list.
                page=1;
                feedCursor=0l;
                loadFeeds();
                break;
        }
    }


    /**
     * Passes the feed as JSON in "feed_string", and adds "is_show_keyboard" when isFacus is true.
     * With request code 201, the activity is started from a parent FeedPagerFragment when there is
     * one, so that the parent receives the result; otherwise it is started from this fragment.
     */
    public void openFeedDetail(MyFeed feed, boolean isFacus) {
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        intent.putExtra("feed_string", GsonUtil.toJson(feed));
        if (isFacus) {
            intent.putExtra("is_show_keyboard", true);
        }
        if (getParentFragment() != null && getParentFragment() instanceof FeedPagerFragment) {
            getParentFragment().startActivityForResult(intent, 201);
        } else {
            startActivityForResult(intent, 201);
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context=this.getContext();
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Binding happens before loadVideos because its callback uses blankView and rvUserInfo.
        unbinder = ButterKnife.bind(this, view);
        consumer=new CustomConsumer(context);
        // The footer view must exist before the first load, since a short first page sets its
        // text.
        loadingMoreView = new LoadingMoreView(context);
        productService = new RetrofitManager().getDefaultClient(ProductService.class);
        // Arguments must be present; a missing "roleId" key makes Bundle.getLong return 0.
        roleId = getArguments().getLong("roleId");
        loadVideos();
        return view;
    }
}
