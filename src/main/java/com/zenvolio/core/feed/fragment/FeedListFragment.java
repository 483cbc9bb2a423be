/*
 * Shows a pull-to-refresh list of feed posts for one of the list kinds chosen by listType. The
 * list is filled first from the local database and then from paged server timelines, and the first
 * page of each timeline is written back to that database. Server items are filtered to displayable
 * feed types, parsed by prepareFeeds, merged into the feeds list and redrawn through
 * FeedListAdapter. Posts made on the device are inserted as local feeds and sent by sendFeed. Each
 * is later matched by its temporary id to take its server id or a failure mark. Local broadcasts
 * registered in onCreate and released in onDestroy carry reposts, edits, send results and
 * notification reads.
 */
package com.zenvolio.core.feed.fragment;

import com.alibaba.sdk.android.oss.ServiceException;

import com.alibaba.sdk.android.oss.ClientException;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.bean.Location;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.FeedNotifyBean;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.FeedHandler;
import com.zenvolio.core.database.handler.FeedNotifyHandler;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedNotifyCenterActivity;
import com.zenvolio.core.feed.adapter.FeedListAdapter;
import com.zenvolio.core.feed.bean.FeedContentAd;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.feed.util.FeedVideoPublishTask;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.network.restful.api.request.feed.FeedCardCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedCreateResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedImageCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedSubjectListResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedTextCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedVideoCreateParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsClubTimelineParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsForwardParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsHomeTimelineParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsSquareTimelineParam;
import com.zenvolio.core.network.restful.api.request.feed.FeedsTimelineResponse;
import com.zenvolio.core.network.restful.api.request.feed.FeedsUserTimelineParam;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.launch.ActivityLauncher;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.TextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment behind every feed list screen. setListType and setCompactMode have to be called before
 * onActivityCreated, because initListView reads both values once, when it builds the adapter. Its
 * own click listener serves the four recommended-subject labels, its item listener serves feed
 * rows, and its notify listener serves new feed notifications on the square list.
 */
public class FeedListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, FeedNotifyHandler.FeedNotifyListener {

    /**
     * Request code for FeedDetailActivity. openFeedDetail starts the activity with it, and
     * onActivityResult checks for it before it applies an edited or deleted feed.
     */
    private static final int REQUEST_CODE_DETAIL = 201;

    /**
     * Built once in initListView over the feeds list. Code that runs before that point checks it
     * for null before it calls notifyDataSetChanged.
     */
    private FeedListAdapter feedAdapter;

    /**
     * Header that holds up to four hot subjects on the square list. It is inflated once in
     * fetchRecommendSubjects and is attached to the list only when at least four subjects arrive.
     */
    private View subjectHeader;
    /**
     * 分类：0 首页，1 个人，2 俱乐部，3 广场，4 话题
     */
    private int listType;
    /**
     * Number of feeds removed from this list, either through a detail result code of 100 or
     * through confirmDeleteFeed. Read from outside through getRemovedCount.
     */
    private int removedCount;

    private PullToRefreshListView listView;
    private LoadingFooter footer;
    /**
     * Single list of rows that the adapter draws. The cache load, the timeline responses, local
     * sends and broadcast receivers all change it, and each change is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private List<MyFeed> feeds = new ArrayList<>();
    private View emptyView;
    /**
     * Query position sent with timeline requests. getBaseTimestamp sets it to 0 for a refresh, and
     * onLastItemVisible sets it to the feedTime of the last row before it loads more.
     */
    private long timestamp;
    /**
     * Passed to the adapter as admin mode in initListView. Changing it later has no effect on an
     * adapter that already exists.
     */
    private boolean compactMode;
    /**
     * Guards sendFeed so only one send runs at a time. Response and error listeners clear it, as
     * do upload failures, LocalFeedReceiver and the cancel button of the Wifi dialog.
     */
    private boolean sending;

    /**
     * Set on the first onRestoreState. Until then loadLocalFeeds does not show the empty view for
     * an empty cache.
     */
    private boolean initialized;
    /**
     * Maps a local image path to the server URL it was uploaded to. A retried image send reuses
     * these URLs instead of uploading the same file again. The map lives only as long as this
     * fragment instance.
     */
    private HashMap<String, String> uploadedUrls;

    /**
     * Latest background tasks for cache writing and cache reading, kept so onDestroy can cancel
     * them. Each new first-page response overwrites loadTask, so only the most recent cache write
     * can be cancelled.
     */
    private AsyncTask loadTask, initTask;


    /**
     * Used to register and unregister the four receivers below.
     */
    private LocalBroadcastManager broadcastManager;

    private NotifyReadReceiver readReceiver;
    private FeedUpdateReceiver feedUpdateReceiver;
    private RepostReceiver repostReceiver;
    private LocalFeedReceiver localFeedReceiver;

    private View headerView;
    private ImageView notifyIcon;
    private TextView notifyCount;
    private View notifyLayout;
    /**
     * Last unread notification read when the square header is built. It supplies the avatar that
     * is shown on that header.
     */
    private FeedNotifyBean notifyBean;
    /**
     * Unread notification count shown on the square header. It is read from FeedNotifyHandler at
     * setup, raised by onFeedNotify and reset to zero by hideNewFeedNotify.
     */
    private long unreadCount;

    /**
     * Created when the fragment is constructed. Runnables posted here run on that thread's looper,
     * which is how onFeedNotify moves its view changes off the notifier's thread.
     */
    private Handler handler = new Handler();

    private TextView subjectView1;
    private TextView subjectView2;
    private TextView subjectView3;
    private TextView subjectView4;
    /**
     * Latest hot subjects from the server, in server order. Only the first four are shown.
     */
    private List<String> subjects = new ArrayList<>();

    /**
     * Parses the JSON string in feedContent of each feed into the typed content object for its
     * feedType: 1 text, 2 image, 3 video, 8 card, 9 ad. Type 5 is a repost: the repost wrapper is
     * parsed first, and then the inner feed's content is parsed by the inner feed's own type into
     * the same typed slot. A feed whose view type still holds -100 gets one from
     * FeedListAdapter.resolveViewType after parsing. When required is true, each feed is also
     * appended to feeds, which is how loadLocalFeeds fills the list. Other callers pass false and
     * add the feeds themselves.
     */
    private void prepareFeeds(List<MyFeed> p, boolean required) {
        for (MyFeed tmp : p) {
            switch (tmp.getFeedType()) {
                case 1:
                    tmp.setFeedContentText(GsonUtil.fromJson(tmp.getFeedContent(),
                            FeedContentText.class));
                    break;
                case 2:
                    tmp.setFeedContentImage(GsonUtil.fromJson(tmp.getFeedContent(),
                            FeedContentImage.class));
                    break;
                case 3:
                    tmp.setFeedContentVideo(GsonUtil.fromJson(tmp.getFeedContent(),
                            FeedContentVideo.class));
                    break;
                case 5:
                    FeedContentRepost feedContentRepost = GsonUtil.fromJson(
                            tmp.getFeedContent(), FeedContentRepost.class);
                    tmp.setFeedContentRepost(feedContentRepost);
                    // A repost's inner feed of a type other than 1, 2, 3 or 8 gets no typed
                    // content, only the repost wrapper.
                    int feedType = feedContentRepost.getFeed().getFeedType();
                    if (feedType == 1) {
                        tmp.setFeedContentText(GsonUtil.fromJson(
                                feedContentRepost.getFeed().getFeedContent(), FeedContentText.class));
                    } else if (feedType == 2) {
                        tmp.setFeedContentImage(GsonUtil.fromJson(
                                feedContentRepost.getFeed().getFeedContent(), FeedContentImage.class));
                    } else if (feedType == 3) {
                        tmp.setFeedContentVideo(GsonUtil.fromJson(
                                feedContentRepost.getFeed().getFeedContent(), FeedContentVideo.class));
                    } else if (feedType == 8) {
                        tmp.setFeedContentCard(GsonUtil.gson.fromJson(
                                feedContentRepost.getFeed().getFeedContent(), FeedContentCard.class));
                    }
                    break;
                case 8:
                    tmp.setFeedContentCard(GsonUtil.gson.fromJson(
                            tmp.getFeedContent(), FeedContentCard.class));
                    break;
                case 9:
                    tmp.setFeedContentAd(GsonUtil.gson.fromJson(
                            tmp.getFeedContent(), FeedContentAd.class));
                    break;
                default:
                    break;
            }
            // The view type is resolved after the content is parsed, so resolveViewType can see
            // the typed content.
            if(tmp.getViewType()==-100){
                tmp.setViewType(FeedListAdapter.resolveViewType(tmp));
            }
            if (required) {
                feeds.add(tmp);
            }
        }
    }

    /**
     * For each incoming feed, removes the first entry in feeds that has the same feedId. Entries
     * are removed from feeds, never from list. When the caller then adds list, the fresh server
     * copy replaces the older one. Example: feeds holds ids 5, 4, 3 and a page brings 3, 2; id 3
     * is removed from feeds, and after addAll the list is 5, 4, 3, 2.
     */
    private void removeDuplicateFeeds(List<MyFeed> list) {
        for (MyFeed feed : list) {
            Iterator<MyFeed> iterator = feeds.iterator();
            while (iterator.hasNext()) {
                MyFeed cached = iterator.next();
                // Feed ids are compared as primitives with ==, so matching is by value.
                if (feed.getFeedId() == cached.getFeedId()) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Wraps one feed in a list so that prepareFeeds parses its content. Nothing redraws here, so
     * callers follow it with updateFeed, notifyDataSetChanged or an insert of their own.
     */
    private void addFeedAndRefresh(MyFeed feed, boolean required) {
        List<MyFeed> list = new ArrayList<>();
        list.add(feed);
        prepareFeeds(list, required);
    }

    /**
     * Feed types the list can draw, matching the types that prepareFeeds parses. Server feeds of
     * any other type are dropped before they reach feeds.
     */
    private boolean isDisplayableType(int type) {
        return 1 == type
                || 2 == type
                || 3 == type
                || 5 == type
                || 8 == type
                || 9 == type;
    }

    /**
     * Timestamp that a fresh first-page query starts from. Refresh paths set timestamp to this
     * value, and the square branch of loadFeeds treats 0 as a first page when it decides to fetch
     * subjects.
     */
    private long getBaseTimestamp() {
        return 0;
    }

    /**
     * Requests one page of the timeline selected by listType, with timestamp as the query
     * position. Every branch follows the same response steps. It ends the pull-to-refresh spinner
     * and sets the footer to TheEnd when fewer than 10 feeds come back, or to Idle otherwise. It
     * round-trips each displayable Feed through Gson into a MyFeed, parses the content and drops
     * older copies from feeds. When loadMore is true the page is appended. Otherwise the first
     * page is cached in the background and merged as described in each branch. An unknown listType
     * sends nothing.
     */
    private void loadFeeds(final boolean loadMore) {
        switch (listType) {
            case 0:
                FeedsHomeTimelineParam homeTimelineParam = new FeedsHomeTimelineParam(
                        BaseApplication.getAccessToken());
                // Page size of 10, which is the threshold the response checks below use. Example:
                // a page of 7 feeds sets the footer to TheEnd, so onLastItemVisible stops asking
                // for more.
                homeTimelineParam.setApiNumber(10);
                homeTimelineParam.setApiIsBefore(true);
                homeTimelineParam.setApiQueryTimestamp(timestamp);
                sendRequest(
                        new ApiRequest(
                                homeTimelineParam,
                                new MyResponseListener<FeedsTimelineResponse>(activity) {
                                    @Override
                                    public void onResponse(
                                            FeedsTimelineResponse response) {
                                        super.onResponse(response);
                                        updateEmptyView();
                                        listView.onRefreshComplete();
                                        if (response.isSuccess()) {
                                            if (response.getFeeds().size() < 10) {
                                                footer.setState(
                                                        LoadingFooter.State.TheEnd,
                                                        500);
                                            } else {
                                                footer.setState(LoadingFooter.State.Idle);
                                            }
                                            // Copying through Gson turns the network Feed into the
                                            // MyFeed type the adapter and the cache use, field by
                                            // field as they share JSON names.
                                            List<MyFeed> list = new ArrayList<>();
                                            for (Feed feed : response
                                                    .getFeeds()) {
                                                if (isDisplayableType(feed
                                                        .getFeedType())) {
                                                    list.add(GsonUtil.fromJson(
                                                            GsonUtil
                                                                    .toJson(feed),
                                                            MyFeed.class));
                                                }
                                            }
                                            prepareFeeds(list, false);
                                            removeDuplicateFeeds(list);
                                            // A load-more page goes after the rows that are
                                            // already there, so the list keeps its order from
                                            // newest to oldest.
                                            if (loadMore) {
                                                feeds.addAll(list);
                                            } else {
                                                // 缓存第一页的消息
                                                CommonUtils
                                                        .executeAsync(
                                                                loadTask = new AsyncTask<Object, Object, Void>() {
                                                                    @Override
                                                                    protected Void doInBackground(
                                                                            Object... params) {
                                                                        // Overwrites the cached first page for the current
                                                                        // role and this listType. Because it runs in the
                                                                        // background, it can finish after the in-memory list
                                                                        // has already changed.
                                                                        FeedHandler
                                                                                .replaceFeedList(
                                                                                        list,
                                                                                        BaseApplication
                                                                                                .getCurrentUserRole(
                                                                                                        activity.getInterestId2())
                                                                                                .getId(),
                                                                                        listType);
                                                                        return null;
                                                                    }


                                                                    @Override
                                                                    protected void onPostExecute(
                                                                            Void r) {
                                                                        super.onPostExecute(r);
                                                                    }
                                                                });
                                                // A refresh of the home timeline replaces the whole
                                                // in-memory list, local unsent posts included, with
                                                // the new first page.
                                                feeds.clear();
                                                feeds.addAll(0, list);
                                            }
                                            feedAdapter
                                                    .notifyDataSetChanged();
                                        } else {
                                            footer.setState(LoadingFooter.State.Idle);
                                        }
                                    }
                                },
                                new MyResponseErrorListener(activity) {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        updateEmptyView();
                                        listView.onRefreshComplete();
                                        footer.setState(LoadingFooter.State.Idle, 500);
                                    }
                                }), false);
                break;
            case 1:
                FeedsUserTimelineParam userTimelineParam = new FeedsUserTimelineParam(
                        BaseApplication.getAccessToken());
                userTimelineParam.setApiNumber(10);
                // The personal timeline asks for the user that the hosting FeedListActivity names.
                // This cast assumes that host for list type 1.
                userTimelineParam.setApiRid(((FeedListActivity) activity)
                        .getListUserId());
                userTimelineParam.setApiQueryTimestamp(timestamp);
                sendRequest(
                        new ApiRequest(
                                userTimelineParam,
                                new MyResponseListener<FeedsTimelineResponse>(activity) {

                                    @Override
                                    public void onResponse(
                                            FeedsTimelineResponse response) {
                                        super.onResponse(response);
                                        updateEmptyView();
                                        listView.onRefreshComplete();
                                        if (response.isSuccess()) {
                                            if (response.getFeeds().size() < 10) {
                                                footer.setState(
                                                        LoadingFooter.State.TheEnd,
                                                        500);
                                            } else {
                                                footer.setState(LoadingFooter.State.Idle);
                                            }
                                            List<MyFeed> list = new ArrayList<>();
                                            for (Feed feed : response.getFeeds()) {
                                                if (isDisplayableType(feed.getFeedType())) {
                                                    list.add(GsonUtil.fromJson(GsonUtil.toJson(feed), MyFeed.class));
                                                }
                                            }
                                            prepareFeeds(list, false);
                                            removeDuplicateFeeds(list);
                                            if (loadMore) {
                                                feeds.addAll(list);
                                            } else {
                                                // 缓存第一页的消息
                                                if (activity instanceof FeedListActivity && ((FeedListActivity) activity).getListUserId() == BaseApplication
                                                        .getCurrentUserRole(activity.getInterestId2())
                                                        .getId()) {
                                                    CommonUtils
                                                            .executeAsync(
                                                                    loadTask = new AsyncTask<Object, Object, Void>() {
                                                                        @Override
                                                                        protected Void doInBackground(
                                                                                Object... params) {
                                                                            FeedHandler.replaceFeedList(list, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), listType);
                                                                            return null;
                                                                        }


                                                                        @Override
                                                                        protected void onPostExecute(Void r) {
                                                                            super.onPostExecute(r);
                                                                        }
                                                                    });
                                                }
                                                feeds.clear();
                                                feeds.addAll(0, list);
                                            }
                                            feedAdapter.notifyDataSetChanged();
                                        } else {
                                            footer.setState(LoadingFooter.State.Idle);
                                        }
                                    }
                                },
                                new MyResponseErrorListener(activity) {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        updateEmptyView();
                                        footer.setState(LoadingFooter.State.Idle, 500);
                                        listView.onRefreshComplete();
                                    }
                                }), false);
                break;
            case 2:
                FeedsClubTimelineParam clubTimelineParam = new FeedsClubTimelineParam(
                        BaseApplication.getAccessToken());
                // The club timeline reads its club id from the hosting FeedListActivity.
                clubTimelineParam.setApiCid(((FeedListActivity) activity)
                        .getClubId());
                clubTimelineParam.setApiNumber(10);
                clubTimelineParam.setApiQueryTimestamp(timestamp);
                sendRequest(
                        new ApiRequest(
                                clubTimelineParam,
                                new MyResponseListener<FeedsTimelineResponse>(activity) {

                                    @Override
                                    public void onResponse(
                                            FeedsTimelineResponse response) {
                                        super.onResponse(response);
                                        updateEmptyView();
                                        listView.onRefreshComplete();
                                        if (response.isSuccess()) {
                                            if (response.getFeeds().size() < 10) {
                                                footer.setState(
                                                        LoadingFooter.State.TheEnd,
                                                        500);
                                            } else {
                                                footer.setState(LoadingFooter.State.Idle);
                                            }
                                            List<MyFeed> list = new ArrayList<MyFeed>();
                                            for (Feed feed : response
                                                    .getFeeds()) {
                                                if (isDisplayableType(feed
                                                        .getFeedType())) {
                                                    list.add(GsonUtil.fromJson(
                                                            GsonUtil
                                                                    .toJson(feed),
                                                            MyFeed.class));
                                                }
                                            }
                                            prepareFeeds(list, false);
                                            removeDuplicateFeeds(list);
                                            if (loadMore) {
                                                feeds.addAll(list);
                                            } else {
                                                // 缓存第一页的消息
                                                CommonUtils
                                                        .executeAsync(
                                                                loadTask = new AsyncTask<Object, Object, Void>() {
                                                                    @Override
                                                                    protected Void doInBackground(
                                                                            Object... params) {
                                                                        FeedHandler.replaceFeedList(list, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), listType);
                                                                        return null;
                                                                    }


                                                                    @Override
                                                                    protected void onPostExecute(Void r) {
                                                                        super.onPostExecute(r);
                                                                    }
                                                                });
                                                // On refresh the club list keeps only local posts
                                                // and posts that failed to send, then adds the new
                                                // page after them. A user's pending or failed posts
                                                // therefore survive a pull to refresh.
                                                Iterator<MyFeed> iterator = feeds.iterator();
                                                while (iterator.hasNext()) {
                                                    MyFeed next = iterator.next();
                                                    if (!next.isLocalFeed()
                                                            && !next.isSendingFailure()) {
                                                        iterator.remove();
                                                    }
                                                }
                                                removeDuplicateFeeds(list);
                                                feeds.addAll(list);
                                            }
                                            feedAdapter.notifyDataSetChanged();
                                        } else {
                                            footer.setState(LoadingFooter.State.Idle);
                                        }
                                    }
                                },
                                new MyResponseErrorListener(activity) {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        updateEmptyView();
                                        footer.setState(LoadingFooter.State.Idle, 500);
                                        listView.onRefreshComplete();
                                    }
                                }), false);
                break;
            case 3:
                // A first page of the square list also refreshes the recommended-subject header.
                if (timestamp == 0) {
                    fetchRecommendSubjects();
                }
                FeedsSquareTimelineParam squareTimelineParam = new FeedsSquareTimelineParam(
                        BaseApplication.getAccessToken());
                squareTimelineParam.setApiIid(BaseApplication
                        .getCurrentUserRole(activity.getInterestId2())
                        .getInterestId());
                // The square request sends the position as an after-time and sets no page size,
                // but the same check against 10 still decides the footer state.
                squareTimelineParam.setApiAfterTime(timestamp);
                sendRequest(
                        new ApiRequest(
                                squareTimelineParam,
                                new MyResponseListener<FeedsTimelineResponse>(activity) {
                                    @Override
                                    public void onResponse(
                                            FeedsTimelineResponse response) {
                                        super.onResponse(response);
                                        // While the unread-notification header is showing, a
                                        // square response leaves the empty view alone, so the
                                        // header stays visible over an empty list.
                                        if (notifyLayout
                                                .getVisibility() == View.GONE) {
                                            updateEmptyView();
                                        }
                                        listView.onRefreshComplete();
                                        if (response.isSuccess()) {
                                            if (response.getFeeds().size() < 10) {
                                                footer.setState(
                                                        LoadingFooter.State.TheEnd,
                                                        500);
                                            } else {
                                                footer.setState(LoadingFooter.State.Idle);
                                            }
                                            List<MyFeed> list = new ArrayList<MyFeed>();
                                            for (Feed feed : response
                                                    .getFeeds()) {
                                                if (isDisplayableType(feed
                                                        .getFeedType())) {
                                                    list.add(GsonUtil.fromJson(
                                                            GsonUtil
                                                                    .toJson(feed),
                                                            MyFeed.class));
                                                }
                                            }
                                            prepareFeeds(list, false);
                                            removeDuplicateFeeds(list);
                                            if (loadMore) {
                                                feeds.addAll(list);
                                            } else {
                                                // 缓存第一页的消息
                                                CommonUtils
                                                        .executeAsync(
                                                                loadTask = new AsyncTask<Object, Object, Void>() {
                                                                    @Override
                                                                    protected Void doInBackground(
                                                                            Object... params) {
                                                                        FeedHandler.replaceFeedList(list, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), listType);
                                                                        return null;
                                                                    }


                                                                    @Override
                                                                    protected void onPostExecute(Void r) {
                                                                        super.onPostExecute(r);
                                                                    }
                                                                });
                                                // Same merge as the club list: server rows are
                                                // dropped, and local or failed posts are kept ahead
                                                // of the new page.
                                                Iterator<MyFeed> iterator = feeds
                                                        .iterator();
                                                while (iterator.hasNext()) {
                                                    MyFeed next = iterator
                                                            .next();
                                                    if (!next.isLocalFeed()
                                                            && !next.isSendingFailure()) {
                                                        iterator.remove();
                                                    }
                                                }
                                                feeds.addAll(list);
                                            }
                                            feedAdapter.notifyDataSetChanged();
                                        } else {
                                            footer.setState(LoadingFooter.State.Idle);
                                        }
                                    }
                                },
                                new MyResponseErrorListener(activity) {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        updateEmptyView();
                                        footer.setState(LoadingFooter.State.Idle, 500);
                                        listView.onRefreshComplete();
                                    }
                                }), false);
                break;
            case 4:
                // The subject list uses a plain ApiParam built by hand for the by-subject URL,
                // rather than a typed timeline parameter class.
                ApiParam param = new ApiParam();
                param.setUrl(Url.FEED_LIST_BY_SUBJECT);
                param.setResponseClazz(FeedsTimelineResponse.class);
                param.putParam("baseRoleId", BaseApplication
                        .getCurrentUserRole(activity.getInterestId2()).getId());
                param.putParam("", activity.getInterestId2());
                param.putParam("queryTimestamp", timestamp);

                // The subject and club id are added only when the host is a FeedListActivity. Any
                // other host sends the request without them.
                if (activity instanceof FeedListActivity) {
                    param.putParam("source",
                            ((FeedListActivity) activity).getSubject());
                    param.putParam("",
                            ((FeedListActivity) activity).getClubId());
                }

                sendRequest(
                        new ApiRequest(
                                param,
                                new MyResponseListener<FeedsTimelineResponse>(activity) {

                                    @Override
                                    public void onResponse(
                                            FeedsTimelineResponse response) {
                                        super.onResponse(response);
                                        updateEmptyView();
                                        listView.onRefreshComplete();
                                        if (response.isSuccess()) {
                                            if (response.getFeeds().size() < 10) {
                                                footer.setState(
                                                        LoadingFooter.State.TheEnd,
                                                        500);
                                            } else {
                                                footer.setState(LoadingFooter.State.Idle);
                                            }
                                            List<MyFeed> list = new ArrayList<MyFeed>();
                                            for (Feed feed : response
                                                    .getFeeds()) {
                                                if (isDisplayableType(feed
                                                        .getFeedType())) {
                                                    list.add(GsonUtil.fromJson(
                                                            GsonUtil
                                                                    .toJson(feed),
                                                            MyFeed.class));
                                                }
                                            }
                                            prepareFeeds(list, false);
                                            removeDuplicateFeeds(list);
                                            if (loadMore) {
                                                feeds.addAll(list);
                                            } else {
                                                // 缓存第一页的消息
                                                CommonUtils
                                                        .executeAsync(
                                                                loadTask = new AsyncTask<Object, Object, Void>() {
                                                                    @Override
                                                                    protected Void doInBackground(
                                                                            Object... params) {
                                                                        FeedHandler.replaceFeedList(
                                                                                list,
                                                                                BaseApplication
                                                                                        .getCurrentUserRole(
                                                                                                activity.getInterestId2())
                                                                                        .getId(),
                                                                                listType);
                                                                        return null;
                                                                    }


                                                                    @Override
                                                                    protected void onPostExecute(
                                                                            Void r) {
                                                                        super.onPostExecute(r);
                                                                    }
                                                                });
                                                // Same merge as the club list, with duplicates
                                                // removed again right before the page is added.
                                                Iterator<MyFeed> iterator = feeds
                                                        .iterator();
                                                while (iterator.hasNext()) {
                                                    MyFeed next = iterator.next();
                                                    if (!next.isLocalFeed()
                                                            && !next.isSendingFailure()) {
                                                        iterator.remove();
                                                    }
                                                }
                                                removeDuplicateFeeds(list);
                                                feeds.addAll(list);
                                            }
                                            feedAdapter.notifyDataSetChanged();
                                        } else {
                                            footer.setState(LoadingFooter.State.Idle);
                                        }
                                    }
                                },
                                new MyResponseErrorListener(activity) {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        super.onErrorResponse(error);
                                        updateEmptyView();
                                        listView.onRefreshComplete();
                                        footer.setState(LoadingFooter.State.Idle, 500);
                                    }
                                }), false);
                break;

            default:
                break;
        }
    }

    /**
     * Applies a send result to the local feed whose temporary id is oldId. On success it clears
     * the local flag and failure mark and takes newId. On failure it only sets the failure mark.
     * The changed row is then saved through FeedHandler.updateLocalFeedStatus, which is still
     * keyed by oldId. Only the first match is changed. If no row matches, nothing is saved, but
     * the adapter is still notified. The search and the database write run in doInBackground, and
     * the redraw runs in onPostExecute.
     */
    private void onFeedSent(final long oldId, final long newId, final boolean success) {
        CommonUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                for (int i = 0; i < feeds.size(); i++) {
                    MyFeed tmp = feeds.get(i);
                    if (tmp.getFeedId() == oldId) {
                        if (success) {
                            tmp.setLocalFeed(false);
                            tmp.setFeedId(newId);
                            tmp.setSendingFailure(false);
                        } else {
                            tmp.setSendingFailure(true);
                        }
                        FeedHandler.updateLocalFeedStatus(oldId, tmp,
                                BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), listType);
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                feedAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Like onFeedSent, but on success it also writes server media URLs into the raw feedContent
     * JSON. For an image feed, the images array is replaced with the uploaded URLs when that list
     * is not empty. For a video feed, the video URL and cover image are replaced by whichever of
     * the two arguments are not empty. Only the JSON string changes, so the parsed content objects
     * already set on the row stay as they were. A row with empty feedContent keeps it unchanged.
     */
    private void onFeedSentWithMedia(final long oldId, final long newId,
                                     final boolean success, final String videoUrl, final String videoThumbNnailUrl, final ArrayList<String> images) {
        CommonUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                for (int i = 0; i < feeds.size(); i++) {
                    MyFeed tmp = feeds.get(i);
                    if (tmp.getFeedId() == oldId) {
                        if (success) {
                            tmp.setLocalFeed(false);
                            tmp.setFeedId(newId);
                            tmp.setSendingFailure(false);
                            // An empty content string is skipped, because there is no JSON to
                            // rewrite.
                            if(!TextUtils.isEmpty(tmp.getFeedContent())) {
                                if (tmp.getFeedType() == 2 && images != null && images.size() > 0) {
                                    FeedContentImage content = GsonUtil.fromJson(tmp.getFeedContent(), FeedContentImage.class);
                                    content.setImages(images.toArray(new String[images.size()]));
                                    tmp.setFeedContent(GsonUtil.toJson(content));
                                }
                                if (tmp.getFeedType() == 3) {
                                    FeedContentVideo videoContent = GsonUtil.fromJson(tmp.getFeedContent(), FeedContentVideo.class);
                                    if(!TextUtils.isEmpty(videoUrl)) {
                                        videoContent.setVideoUrl(videoUrl);
                                    }
                                    if(!TextUtils.isEmpty(videoThumbNnailUrl)){
                                        videoContent.setVideoImage(videoThumbNnailUrl);
                                    }
                                    tmp.setFeedContent(GsonUtil.toJson(videoContent));
                                }
                            }
                        } else {
                            tmp.setSendingFailure(true);
                        }
                        FeedHandler.updateLocalFeedStatus(oldId, tmp,
                                BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId(), listType);
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                feedAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends a card feed. On success it broadcasts a profile update, swaps in the server id through
     * onFeedSent and dismisses the loading indicator. A failed response shows a toast and leaves
     * the row marked local. Both the response path and the network-error path clear sending, so
     * the user can retry.
     */
    private void sendCardFeed(FeedCardCreateParam param, final long localFeedId) {
        sendRequest(
                new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(
                        activity) {
                    @Override
                    public void onResponse(FeedCreateResponse response) {
                        super.onResponse(response);
                        sending = false;
                        if (response.isSuccess()) {
                            BroadcastSender.sendProfileUpdate();
                            onFeedSent(localFeedId, response.getFeedId(), true);
                            CommonUtils.dismissLoading(true);
                        } else {
                            CommonUtils.showToast(activity, "发送失败，请重新发送!");
                        }
                    }
                }, new MyResponseErrorListener(activity) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        sending = false;
                    }
                }), false);
    }

    /**
     * Sends an image feed after its images have been uploaded. On success the JSON array in the
     * param's images is read back into a list of URLs and handed to onFeedSentWithMedia, so the
     * local row points at server copies. If that JSON cannot be parsed, the list stays partial or
     * empty. An empty list leaves the row's image paths unchanged.
     */
    private void sendImageFeed(final FeedImageCreateParam param, final long localFeedId) {
        sendRequest(
                new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(
                        activity) {
                    @Override
                    public void onResponse(FeedCreateResponse response) {
                        super.onResponse(response);
                        sending = false;
                        if (response.isSuccess()) {
                            BroadcastSender.sendProfileUpdate();
                            ArrayList<String> urls = new ArrayList<String>();
                            try {
                                JSONArray obj = new JSONArray(param.getApiImages());
                                for(int i = 0; i < obj.length(); i++) {
                                    urls.add(obj.optString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onFeedSentWithMedia(localFeedId, response.getFeedId(), true, null, null, urls);
                            CommonUtils.dismissLoading(true);
                        } else {
                            CommonUtils.showToast(BaseApplication.getContext(), "发送失败，请重新发送!");
                        }
                    }
                }, new MyResponseErrorListener(activity) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        sending = false;
                    }
                }), false);
    }

    /**
     * Gets a server URL for every image and then sends the feed. Images already in uploadedUrls
     * reuse their URL. The others are compressed and uploaded one at a time through uploadImage,
     * which finally calls sendImageFeed. Example: images a, b, c where only b was uploaded before
     * give uploaded = [url(b)] and uploads = [a, c], so the array that is sent lists b, a, c.
     * Reused images come first, whatever order they were picked in. A null or empty array returns
     * at once and sends nothing.
     */
    private void uploadImagesThenSend(final FeedImageCreateParam param,
                                      String[] images, final long localFeedId) {
        if (images == null || images.length == 0) {
            return;
        }
        final List<String> allImages = new ArrayList<String>(
                Arrays.asList(images));
        final JSONArray uploaded = new JSONArray();
        // 已上传过的图片直接复用服务器地址
        Iterator<String> iterator = allImages.iterator();
        while (iterator.hasNext()) {
            String image = iterator.next();
            String url = uploadedUrls.get(image);
            if (url != null) {
                uploaded.put(url);
                iterator.remove();
            }
        }
        final String[] uploads = new String[allImages.size()];
        allImages.toArray(uploads);

        // When every image was reused, nothing needs compressing and the feed goes straight to the
        // server.
        if (uploads.length == 0) {
            param.setApiImages(uploaded.toString());
            sendImageFeed(param, localFeedId);
        } else {
            BitmapCompressUtils.compressAsync(uploads,
                    new BitmapCompressUtils.CompressCallback() {
                        @Override
                        public void onCompressed(
                                String[] compressedPaths,
                                String[] originalPaths) {
                            // Compression passes back the compressed paths and the paths they came
                            // from. Both are kept so the cache can be keyed by the original path
                            // while the compressed file is what gets uploaded.
                            uploadImage(param, originalPaths,
                                    compressedPaths, 0, localFeedId,
                                    uploaded);
                        }
                    });
        }
    }

    /**
     * Uploads uploads[index] to OSS and recurses on success, so the images go up one after another
     * in array order. The URL of each success is appended to uploaded, and after the last one the
     * JSON array is set on the param and the feed is sent. A failure stops the chain, deletes that
     * compressed file, clears sending and shows a toast. URLs from earlier successes stay in
     * uploadedUrls, so a retry skips those images.
     */
    private void
    uploadImage(final FeedImageCreateParam param,
                final String[] originPaths, final String[] uploads,
                final int index, final long localFeedId,
                final JSONArray uploaded) {
        OSSManager.uploadFile(BaseApplication.getUserId(), 2,
                uploads[index], CommonUtils.getOssDirectory(BaseApplication
                        .getCurrentUserRole(activity.getInterestId2()).getId()),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result, String localPath, String url) {
                        // The compressed temporary file is deleted once it is uploaded. The
                        // original image at originPaths[index] is not touched.
                        CommonUtils.deleteFile(localPath);
                        // The URL is recorded in memory for retries during this fragment's life
                        // and, through cacheImageUrl, in the database against the original path.
                        uploadedUrls.put(originPaths[index], url);
                        cacheImageUrl(url, originPaths[index]);
                        uploaded.put(url);
                        if (index + 1 < uploads.length) {
                            uploadImage(param, originPaths, uploads,
                                    index + 1, localFeedId, uploaded);
                        } else {
                            param.setApiImages(uploaded.toString());
                            sendImageFeed(param, localFeedId);
                        }
                    }

                    @Override
                    public void onFailure(boolean isClientError,
                                          PutObjectRequest request,
                                          ClientException firstException,
                                          ServiceException secondException) {
                        CommonUtils.deleteFile(uploads[index]);
                        sending = false;
                        CommonUtils.showToast(BaseApplication.getContext(),
                                "发送失败，请重新发送!");
                    }
                });
    }

    /**
     * Saves the link between the server URL and the local original path in a background task.
     * Nothing waits for it, and the upload chain goes on right away.
     */
    private void cacheImageUrl(final String url, final String originPath) {
        CommonUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                CommonHandler.setupServerUrlLocalPathRelationship2(url,
                        originPath);
                return null;
            }
        });
    }

    /**
     * Sends a text feed, with the same success, failure and error handling as sendCardFeed.
     */
    private void sendTextFeed(final FeedTextCreateParam param, final long localFeedId) {
        sendRequest(
                new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(
                        activity) {
                    @Override
                    public void onResponse(FeedCreateResponse response) {
                        super.onResponse(response);
                        sending = false;
                        if (response.isSuccess()) {
                            BroadcastSender.sendProfileUpdate();
                            onFeedSent(localFeedId, response.getFeedId(), true);
                            CommonUtils.dismissLoading(true);
                        } else {
                            CommonUtils.showToast(activity, "发送失败，请重新发送!");
                        }
                    }
                }, new MyResponseErrorListener(activity) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        sending = false;
                    }
                }), false);
    }

    /**
     * Sends a repost, with the same success, failure and error handling as sendCardFeed.
     */
    private void sendForwardFeed(FeedsForwardParam param, final long localFeedId) {
        sendRequest(
                new ApiRequest(param, new MyResponseListener<FeedCreateResponse>(
                        activity) {
                    @Override
                    public void onResponse(FeedCreateResponse response) {
                        super.onResponse(response);
                        sending = false;
                        if (response.isSuccess()) {
                            BroadcastSender.sendProfileUpdate();
                            onFeedSent(localFeedId, response.getFeedId(), true);
                            CommonUtils.dismissLoading(true);
                        } else {
                            CommonUtils.showToast(activity, "发送失败，请重新发送!");
                        }
                    }
                }, new MyResponseErrorListener(activity) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        sending = false;
                    }
                }), false);

    }

    /**
     * Inflates the feed layout through this.inflater rather than the inflater argument and keeps
     * it in rootView, which initListView reads later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = this.inflater.inflate(R.layout.fragment_feeds, container, false);
        return rootView;
    }

    /**
     * Fills the list from the database before any network result arrives, and resets timestamp to
     * a first-page position. For a personal list of another user it returns null, so nothing is
     * shown from cache. A club list reads the club's feeds by belong id. Every other case reads by
     * role id and listType. A non-null result replaces feeds, and prepareFeeds both parses the
     * rows and adds them.
     */
    private void loadLocalFeeds() {
        timestamp = getBaseTimestamp();
        CommonUtils.executeAsync(initTask = new AsyncTask<Object, Object, List<MyFeed>>() {

            @Override
            protected List<MyFeed> doInBackground(Object... params) {
                if (activity instanceof FeedListActivity
                        && ((FeedListActivity) activity).getListUserId() != BaseApplication
                        .getCurrentUserRole(activity.getInterestId2()).getId()
                        && listType == 1) {
                    return null;
                }
                if (activity instanceof FeedListActivity
                        && listType == 2) {
                    return FeedHandler.getFeedListByBelongId(BaseApplication
                            .getCurrentUserRole(activity.getInterestId2())
                            .getId(), listType,
                            ((FeedListActivity) activity).getClubId());
                }
                return FeedHandler.getFeedListByRoleId2(BaseApplication
                        .getCurrentUserRole(activity.getInterestId2()).getId(), listType);
            }


            @Override
            protected void onPostExecute(List<MyFeed> result) {
                // A null result leaves whatever the list already holds. An empty list clears it.
                if (result != null) {
                    feeds.clear();
                    prepareFeeds(result, true);
                    feedAdapter.notifyDataSetChanged();
                }
                // The empty view appears here only after onRestoreState has set initialized, so an
                // empty cache on first creation does not flash the empty message.
                if (feeds.size() == 0 && initialized) {
                    updateEmptyView();
                }
            }
        });
    }

    /**
     * Builds the list: footer, pull-from-start refresh, load-more on the last row, item clicks,
     * and the adapter over feeds with source and admin mode taken from the current fields. The
     * square list's notification header is built in a posted runnable, so it is added after the
     * current setup pass has returned.
     */
    private void initListView() {
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_refresh_list);
        listView.getRefreshableView()
                .setSelector(R.color.transparent);
        footer = new LoadingFooter(activity);
        listView.getRefreshableView().addFooterView(footer
                .getView());
        // Pull to refresh always reloads the first page from the base timestamp.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                timestamp = getBaseTimestamp();
                loadFeeds(false);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The last row's feedTime becomes the query position for the next page. With an
                // empty list the previous timestamp is kept.
                if (feeds.size() > 0) {
                    timestamp = feeds.get(feeds.size() - 1).getFeedTime();
                }

                // Ignored while a page is loading or after the end was reached. This stops
                // repeated loads as the last row stays visible during scrolling.
                if (footer.getState() == LoadingFooter.State.Loading
                        || footer.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                footer.setState(LoadingFooter.State.Loading);
                loadFeeds(true);
            }
        });

        ListView lv = listView.getRefreshableView();
        this.registerForContextMenu(lv);
        feedAdapter = new FeedListAdapter(this, activity, 0, feeds);
        feedAdapter.setSource(listType);
        feedAdapter.setAdminMode(compactMode);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        lv.setAdapter(feedAdapter);
        listView.getRefreshableView().setOnItemClickListener(this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the square list has the notification header, and only it registers with
                // FeedNotifyHandler. onDestroy removes the listener under the same condition.
                if (listType == 3) {
                    FeedNotifyHandler.getInstance().addListener(FeedListFragment.this);
                    unreadCount = FeedNotifyHandler.getInstance()
                            .getUnReadCount2(BaseApplication
                                    .getCurrentUserRole(activity.getInterestId2())
                                    .getId());
                    headerView = inflater.inflate(
                            R.layout.header_feed_msg, null);
                    notifyLayout = headerView
                            .findViewById(R.id.feedNotifyLayout);
                    listView.getRefreshableView().addHeaderView(headerView);

                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the header broadcasts the read action, which
                            // NotifyReadReceiver turns into hideNewFeedNotify, and then opens the
                            // notification center.
                            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.app.FeedListFragment.read"));
                            Intent intent = new Intent(getActivity(),
                                    FeedNotifyCenterActivity.class);
                            startActivity(intent);
                            updateEmptyView();
                        }
                    });
                    notifyIcon = (ImageView) headerView
                            .findViewById(R.id.feed_msg_icon);
                    notifyCount = (TextView) headerView
                            .findViewById(R.id.feed_msg_count_tv);
                    notifyBean = FeedNotifyHandler.getInstance()
                            .getLastUnReadFeedNotify2(BaseApplication.
                                    getCurrentUserRole(activity.getInterestId2())
                                    .getId());
                    // Without an unread notification, the header stays inflated but notifyLayout
                    // keeps its layout visibility until onFeedNotify shows it.
                    if (notifyBean != null) {
                        Glide.with(getActivity())
                                .load(CommonUtils
                                        .resizeImageUrl(
                                                notifyBean.getSenderImg(), 27.0F, 27.0F))
                                .placeholder(
                                        R.drawable.placeholder_circle_head_image_small)
                                .centerCrop()
                                .bitmapTransform(
                                        new Transformation[]{new GlideCircleTransform(getActivity())})
                                .into(notifyIcon);
                        // At 100 or more, the count label shows a fixed text instead of the
                        // number.
                        if (unreadCount >= 100) {
                            notifyCount.setText("");
                        } else {
                            notifyCount.setText(unreadCount + "");
                        }
                        notifyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Handles a tap on a row. Rows of view type 0 are ignored. A local feed, whether still pending
     * or failed, shows only a toast and never opens. An ad feed, type 9, parses its action from
     * the ad content and dispatches it. Every other feed opens its detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getAdapter().getItemViewType(position) == 0) {
            return;
        }
        MyFeed tmp = (MyFeed) parent.getAdapter().getItem(position);
        if (tmp == null) {
            return;
        }
        if (tmp.isLocalFeed()) {
            if (tmp.isSendingFailure()) {
                CommonUtils.showToast(activity, "");
            } else {
                CommonUtils.showToast(activity, "");
            }
        } else if (tmp.getFeedType() == 9) {
            OperateAction operateAction = GsonUtil.gson.fromJson(tmp.getFeedContentAd()
                    .getP(), OperateAction.class);
            ActionDispatcher.dispatch(activity, operateAction);
        } else {
            openFeedDetail(tmp, false);
        }
    }

    /**
     * Builds the video create request from a local video feed and runs FeedVideoPublishTask on a
     * new thread. This method neither waits for the task nor reads its result. When the video path
     * is a local file, a frame thumbnail is made and saved under a name built from the current
     * timestamp, and that saved path goes to the task as the cover. A video path starting with
     * http skips this, and the cover stays null.
     */
    private void uploadVideoFeed(final MyFeed feedObj) {
        final FeedContentVideo feedContentVideo = GsonUtil.gson.fromJson(feedObj
                .getFeedContent(), FeedContentVideo.class);
        FeedVideoCreateParam param = new FeedVideoCreateParam(
                BaseApplication.getAccessToken());
        param.setApiPhoneType(feedObj.getPhoneType());
        param.setApiBelongId(feedObj.getFeedBelongId());

        // Location is stored on the feed as JSON and is copied into the param only when present.
        if (feedObj.getLocation() != null) {
            Location location = GsonUtil.gson.fromJson(feedObj.getLocation(), Location.class);
            param.setApiLat((float) location.latitude);
            param.setApiLng((float) location.longitude);
            param.setLoc(location.address);
        }

        param.setApiIsBelongClub(feedObj.isBelongClub());
        param.setApiFeedContent(feedContentVideo.getText());
        String coverImagePath = null;
        //网络视频不要去制作缩略图了
        if (!feedContentVideo.getVideoUrl().startsWith("http")) {
            Bitmap frameThumbnail = VideoThumbnails.
                    createFrameThumbnail(feedContentVideo.getVideoUrl(), 1);
            coverImagePath = BitmapUtils.saveImage("" + TimeUtils.getTimestamp(),frameThumbnail);
        }
        FeedVideoPublishTask publishTask = new FeedVideoPublishTask(feedObj.getFeedId(), param, feedContentVideo.getVideoUrl(), feedContentVideo.getVideoImage(), (int) feedContentVideo.getDuration(), coverImagePath, BaseApplication
                .getCurrentUserRole(activity.getInterestId2()).getId());
        Thread thread = new Thread(publishTask);
        thread.start();
    }

    /**
     * Hides the square notification header and resets the unread count. It does nothing when the
     * header is missing or already hidden. When the host activity's class is assignable from the
     * launcher's target activity, it also broadcasts the hidden-point action for that screen.
     */
    private void hideNewFeedNotify() {
        if (notifyLayout == null || notifyLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        notifyLayout.setVisibility(View.GONE);
        unreadCount = 0;
        if (getActivity().getClass().isAssignableFrom(ActivityLauncher.getTargetActivity())) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.zenvolio.IndexActivity.hidden_feed_new_point"));
        }
    }

    /**
     * initListView must run before loadLocalFeeds, because the cache task's onPostExecute calls
     * feedAdapter.notifyDataSetChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        loadLocalFeeds();
    }

    /**
     * Applies what FeedDetailActivity reports back. RESULT_OK with an edited feed parses its
     * content and replaces the row with the same id. Result code 100 removes the row whose id is
     * given and counts it in removedCount. If no row has that id, which includes the default of
     * -1, nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DETAIL:
                    MyFeed feed = GsonUtil.fromJson(
                            data.getStringExtra("feed_string"), MyFeed.class);
                    // prepareFeeds parses the typed content before updateFeed swaps the row in.
                    // The false flag keeps it from also adding the feed.
                    addFeedAndRefresh(feed, false);
                    updateFeed(feed);
                    break;

                default:
                    break;
            }
        } else if (resultCode == 100) {
            switch (requestCode) {
                case REQUEST_CODE_DETAIL:
                    long id = data.getLongExtra("",
                            -1);
                    MyFeed localFindFeed = findFeed(id);
                    if (localFindFeed != null) {
                        feeds.remove(localFindFeed);
                        feedAdapter.notifyDataSetChanged();
                        removedCount++;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the empty view for an empty list. It first makes any existing empty view visible
     * again, which undoes the hiding done in onFeedNotify, and returns early when feeds has rows.
     * The message is chosen by listType. The view is created once and then reused, and it is
     * attached to the list on every call.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (feeds.size() > 0) {
            return;
        }
        String str = "";
        switch (listType) {
            case 0:
                str = "";
                break;
            case 1:
                str = "";
                break;
            case 2:
                str = "";
                break;
            case 3:
                str ="";
                break;
            case 4:
                str = "";
                break;
            default:
                str = "";
                break;
        }

        if (emptyView == null) {
            emptyView = EmptyViewFactory.createEmptyView(inflater, R.drawable.empty_ic_find, str);
            emptyView.setBackgroundColor(getResources().getColor(R.color.new_bg_gray));
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * Loads hot subjects for the square list and fills the four labels, each prefixed with #. The
     * header view and its click wiring are created only on the first call. The header is added
     * when the fourth subject is filled. It is removed first so repeated refreshes do not stack
     * copies. Example: three subjects set the first three labels and then the loop ends, so the
     * header is never added; six subjects fill all four labels, and the loop stops at the fourth.
     */
    private void fetchRecommendSubjects() {
        if (subjectHeader == null) {
            subjectHeader = inflater.inflate(R.layout.layout_recommend_subject, null);
            // An empty click listener on the header itself keeps taps outside the four labels from
            // reaching anything beneath.
            subjectHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            subjectView1 = (TextView) subjectHeader.findViewById(R.id.tvSubject1);
            subjectView2 = (TextView) subjectHeader.findViewById(R.id.tvSubject2);
            subjectView3 = (TextView) subjectHeader.findViewById(R.id.tvSubject3);
            subjectView4 = (TextView) subjectHeader.findViewById(R.id.tvSubject4);
            subjectView1.setOnClickListener(this);
            subjectView2.setOnClickListener(this);
            subjectView3.setOnClickListener(this);
            subjectView4.setOnClickListener(this);
        }

        ApiParam apiParam = new ApiParam();
        apiParam.setResponseClazz(FeedSubjectListResponse.class);
        apiParam.setUrl(Url.HOT_FEED_SUBJECT);
        apiParam.putParam("", activity.getInterestId2());
        apiParam.putParam("baseRoleId", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());

        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<FeedSubjectListResponse>(activity) {
            @Override
            public void onResponse(FeedSubjectListResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getData() != null && response.getData().size() > 0) {
                    subjects.clear();
                    subjects.addAll(response.getData());
                    for (int i = 0; i < subjects.size(); i++) {
                        String s = subjects.get(i);
                        switch (i) {
                            case 0:
                                subjectView1.setText("#" + s);
                                break;
                            case 1:
                                subjectView2.setText("#" + s);
                                break;
                            case 2:
                                subjectView3.setText("#" + s);
                                break;
                            case 3:
                                subjectView4.setText("#" + s);
                                break;
                            default:
                                break;
                        }
                        if (i >= 3) {
                            listView.getRefreshableView().removeHeaderView(subjectHeader);
                            listView.getRefreshableView().addHeaderView(subjectHeader);
                            break;
                        }
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(apiRequest, false);

    }

    /**
     * Opens the subject list, list type 4, for a tapped label after stripping at most one # from
     * each end. Example: "#run#" and "#run" both become "run". Empty text opens nothing.
     */
    private void openSubject(String subjectOriginal) {
        if (TextUtils.isEmpty(subjectOriginal)) {
            return;
        }
        String subject = subjectOriginal;
        if(subjectOriginal.startsWith("#")) {
            subject = subjectOriginal.substring(1);
        }
        if(subject.endsWith("#")) {
            subject = subject.substring(0, subject.length()-1);
        }
        Intent intent = new Intent(activity, FeedListActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("subject", subject);
        activity.startActivity(intent);
    }

    /**
     * Adds a reposted feed, sent as JSON, to the top of the list as a local feed. Only list types
     * other than 1, 2 and 3 take it.
     */
    class RepostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras().containsKey("feed_string")) {
                if(listType != 2
                        && listType != 1
                        && listType != 3) {
                    MyFeed forwardFeed = GsonUtil.gson.fromJson(intent.getStringExtra("feed_string"), MyFeed.class);
                    insertLocalFeed(forwardFeed);
                }
            }
        }
    }


    /**
     * Hides the unread-notification header when the header itself broadcasts the read action. Only
     * the square list reacts.
     */
    class NotifyReadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.zenvolio.app.FeedListFragment.read")) {
                if(listType == 3) {
                    hideNewFeedNotify();
                }
            }
        }
    }

    /**
     * Needs both the feed JSON and the repost flag. A repost raises the forward count of the
     * original feed in this list. Any other update parses the feed and replaces the row with the
     * same id.
     */
    class FeedUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras().containsKey("feed_string") && intent.getExtras().containsKey("feed_is_repost")) {
                boolean isRepost = intent.getBooleanExtra("feed_is_repost", false);
                if(isRepost){
                    MyFeed forwardFeed = GsonUtil.fromJson(intent.getStringExtra("feed_string"), MyFeed.class);
                    increaseForwardCount(forwardFeed);
                }else{
                    MyFeed feed = GsonUtil.fromJson(intent.getStringExtra("feed_string"), MyFeed.class);
                    addFeedAndRefresh(feed, false);
                    updateFeed(feed);
                }
            }
        }
    }

    /**
     * Receives the result of a background send, such as the video publish task. It clears sending
     * in both cases. Success passes the new id and any server video, thumbnail and image URLs to
     * onFeedSentWithMedia, so the row's content points at server media. Failure marks the row as
     * failed through onFeedSent.
     */
    class LocalFeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras().containsKey("is_success")) {
                sending = false;
                long id = intent.getLongExtra("", 0);
                if (intent.getExtras().getBoolean("is_success")) { // 发送成功
                    long newId = intent.getLongExtra("new_id", 0);
                    String videoUrl = intent.getStringExtra("video_url");
                    String videoThumbnailUrl = intent.getStringExtra("video_thumb_url");
                    ArrayList<String> images = intent.getStringArrayListExtra("extra_image_url");
                    onFeedSentWithMedia(id, newId, true, videoUrl, videoThumbnailUrl, images);
                } else { // 发送失败
                    onFeedSent(id, 0, false);
                }
            }
        }
    }


    /**
     * Routes taps on the four subject labels to openSubject with the label text, # prefix
     * included.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            int id = v.getId();
            if (id == R.id.tvSubject1) {
                openSubject(((TextView) v).getText().toString());
            } else if (id == R.id.tvSubject2) {
                openSubject(((TextView) v).getText().toString());
            } else if (id == R.id.tvSubject3) {
                openSubject(((TextView) v).getText().toString());
            } else if (id == R.id.tvSubject4) {
                openSubject(((TextView) v).getText().toString());
            }
        }
    }

    /**
     * A fragment with a parent callback reports itself to that callback. Otherwise, 500 ms later,
     * it calls setRefreshing on the list with whether feeds is still empty.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null) {
            callback.onChildAttached(this);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(feeds.size() == 0);
                }
            }, 500);
        }
    }

    /**
     * Returns the first row with the given id, or null when there is none.
     */
    private MyFeed findFeed(long id) {
        for (MyFeed tmp : feeds) {
            if (tmp.getFeedId() == id) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Swaps the first row with the same id for the given feed in the same position. It does
     * nothing when the id is not in the list.
     */
    private void replaceFeed(MyFeed feed) {
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getFeedId() == feed.getFeedId()) {
                feeds.remove(i);
                feeds.add(i, feed);
                break;
            }
        }
    }

    /**
     * Creates the upload cache and registers the four local broadcast receivers. They are
     * registered here, before any view exists, and unregistered in onDestroy, so their lifetime
     * matches the fragment's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadedUrls = new HashMap<String, String>();

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        // 注册转发feed的广播
        repostReceiver = new RepostReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LocalBroadcastUtils.ACTION_FEED_LIST_REPOST_FEED");
        broadcastManager.registerReceiver(repostReceiver, filter);

        //notifyIcon点击事件广播
        readReceiver = new NotifyReadReceiver();
        IntentFilter readFilter = new IntentFilter();
        readFilter.addAction("com.zenvolio.app.FeedListFragment.read");
        broadcastManager.registerReceiver(readReceiver,readFilter);

        //feed 更新广播
        feedUpdateReceiver = new FeedUpdateReceiver();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE");
        broadcastManager.registerReceiver(feedUpdateReceiver,
                updateFilter);

        //注册本地发送的动态广播
        localFeedReceiver = new LocalFeedReceiver();
        IntentFilter localFeedFilter = new IntentFilter();
        localFeedFilter.addAction("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED");
        broadcastManager.registerReceiver(localFeedReceiver, localFeedFilter);
    }

    /**
     * Releases everything onCreate and initListView took on: the four receivers, the square list's
     * notify listener and the latest cache read and write tasks. Cancelling with interruption set
     * stops their onPostExecute from touching views after destruction.
     */
    @Override
    public void onDestroy() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(feedUpdateReceiver);
            broadcastManager.unregisterReceiver(repostReceiver);
            broadcastManager.unregisterReceiver(localFeedReceiver);
            broadcastManager.unregisterReceiver(readReceiver);
        }
        if (listType == 3) {
            FeedNotifyHandler.getInstance().removeListener(this);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (initTask != null) {
            initTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The first restore marks the fragment initialized and, 500 ms later, calls setRefreshing with
     * whether feeds is empty. A later restore that finds the list empty calls setRefreshing(true)
     * after the same delay.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (!initialized) {
            initialized = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(feeds.size() == 0);
                }
            }, 500);
        } else if (feeds.size() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(true);
                }
            }, 500);
        }
    }

    /**
     * Called by FeedNotifyHandler when a notification arrives. Notifications for another role are
     * ignored, and so is a null one. The view work is posted to the handler. It shows the header,
     * loads the sender's avatar, raises the unread count and hides the empty view and the list's
     * empty view, so the header is not covered by the empty message.
     */
    @Override
    public void onFeedNotify(final FeedNotifyBean msgBean, long baseRoleId) {
        if (msgBean == null) {
            return;
        }
        if (baseRoleId == BaseApplication.getCurrentUserRole(activity.getInterestId2())
                .getId()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (notifyLayout != null) {
                        notifyLayout.setVisibility(View.VISIBLE);
                    }
                    Glide.with(FeedListFragment.this)
                            .load(CommonUtils
                                    .resizeImageUrl(msgBean.getSenderImg(),
                                            27.0F, 27.0F))
                            .placeholder(
                                    R.drawable.placeholder_circle_head_image_small)
                            .centerCrop()
                            .bitmapTransform(new Transformation[]{new GlideCircleTransform(getActivity())})
                            .into(notifyIcon);
                    unreadCount++;
                    if (unreadCount >= 100) {
                        notifyCount.setText("");
                    } else {
                        notifyCount.setText(unreadCount + "");
                    }

                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.getRefreshableView().setEmptyView(null);
                }
            });
        }
    }

    /**
     * Sends a local feed by its type, with one send at a time because of the sending flag. Text,
     * repost and card feeds copy source, club flag, location, belong id, phone type and content
     * into a create request. An image feed uploads its images first. A video feed asks for
     * confirmation when not on Wifi and then hands off to uploadVideoFeed. The feed's own id is
     * its temporary local id, which the result paths use to find the row again.
     */
    public void sendFeed(final MyFeed feedObj) {
        if (sending) {
            return;
        }
        sending = true;
        switch (feedObj.getFeedType()) {
            case 2:
                final FeedImageCreateParam imageParam = new FeedImageCreateParam(
                        BaseApplication.getAccessToken());
                imageParam.setApiSource(feedObj.getSource());
                imageParam.setApiIsBelongClub(feedObj.isBelongClub());
                Location imageLocation = null;
                if (feedObj.getLocation() != null) {
                    imageLocation = GsonUtil.gson
                            .fromJson(feedObj.getLocation(), Location.class);
                }
                if (imageLocation != null) {
                    imageParam.setApiLat((float) imageLocation.latitude);
                    imageParam.setApiLng((float) imageLocation.longitude);
                    imageParam.setLoc(imageLocation.address);
                }
                imageParam.setApiBelongId(feedObj.getFeedBelongId());
                imageParam.setApiPhoneType(feedObj.getPhoneType());
                FeedContentImage image = GsonUtil.gson.fromJson(feedObj.getFeedContent(), FeedContentImage.class);
                imageParam.setApiFeedContent(image.getText());
                uploadImagesThenSend(imageParam, image.getImages(), feedObj.getFeedId());
                break;
            case 1:
                FeedTextCreateParam textParam = new FeedTextCreateParam(
                        BaseApplication.getAccessToken());
                textParam.setApiSource(feedObj.getSource());
                textParam.setApiIsBelongClub(feedObj.isBelongClub());
                Location textLocation = null;
                if (feedObj.getLocation() != null) {
                    textLocation = GsonUtil.gson
                            .fromJson(feedObj.getLocation(), Location.class);
                }
                if (textLocation != null) {
                    textParam.setApiLat((float) textLocation.latitude);
                    textParam.setApiLng((float) textLocation.longitude);
                    textParam.setLoc(textLocation.address);
                }
                textParam.setApiBelongId(feedObj.getFeedBelongId());
                textParam.setApiPhoneType(feedObj.getPhoneType());
                textParam.setApiFeedContent(GsonUtil.gson.fromJson(
                        feedObj.getFeedContent(), FeedContentText.class).getText());
                sendTextFeed(textParam, feedObj.getFeedId());
                break;
            case 3:
                // Off Wifi, the first button clears sending and gives up, and the second goes on
                // with the upload. On Wifi the row's failure mark is cleared and redrawn before
                // the upload starts, so a retried video no longer shows as failed.
                if (!NetworkUtils.isWifiConnected()) {
                    final TextDialog dialog = new TextDialog().create(getActivity());
                    dialog.setTitle("当前未连接Wifi网络，建议连接Wifi网络后重新发送，否则将可能导致发送缓慢以及带来额外的流量费用损失");
                    dialog.addButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sending = false;
                        }
                    });
                    dialog.addButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            uploadVideoFeed(feedObj);
                        }
                    });
                } else {
                    feedObj.setSendingFailure(false);
                    feedAdapter.notifyDataSetChanged();
                    uploadVideoFeed(feedObj);
                }
                break;
            case 5:
                FeedsForwardParam apiParam = new FeedsForwardParam(BaseApplication.getAccessToken());
                apiParam.setApiSource(feedObj.getSource());
                apiParam.setApiIsBelongClub(feedObj.isBelongClub());
                Location location = null;
                if (feedObj.getLocation() != null) {
                    location = GsonUtil.gson.fromJson(feedObj.getLocation(), Location.class);
                }
                if (location != null) {
                    apiParam.setApiLat((float) location.latitude);
                    apiParam.setApiLng((float) location.longitude);
                    apiParam.setLoc(location.address);
                }
                apiParam.setApiBelongId(feedObj.getFeedBelongId());
                apiParam.setApiPhoneType(feedObj.getPhoneType());
                FeedContentRepost repostContent = GsonUtil.gson.
                        fromJson(feedObj.getFeedContent(), FeedContentRepost.class);
                apiParam.setApiFeedContent(repostContent.getText());
                // A repost sends the id of the feed inside the repost wrapper, not the local
                // feed's own id.
                apiParam.setApiForwardFeedId(repostContent.getFeed().getFeedId());
                sendForwardFeed(apiParam, feedObj.getFeedId());
                break;
            case 8:
                FeedCardCreateParam cardCreateParam = new FeedCardCreateParam(BaseApplication.getAccessToken());
                cardCreateParam.setApiSource(feedObj.getSource());
                cardCreateParam.setApiIsBelongClub(feedObj.isBelongClub());
                Location card_loc = null;
                if (feedObj.getLocation() != null) {
                    card_loc = GsonUtil.gson.fromJson(feedObj.getLocation(), Location.class);
                }
                if (card_loc != null) {
                    cardCreateParam.setApiLat((float) card_loc.latitude);
                    cardCreateParam.setApiLng((float) card_loc.longitude);
                    cardCreateParam.setLoc(card_loc.address);
                }
                cardCreateParam.setApiBelongId(feedObj.getFeedBelongId());
                cardCreateParam.setApiPhoneType(feedObj.getPhoneType());
                FeedContentCard feedContentCard = GsonUtil.gson.fromJson(feedObj.getFeedContent(), FeedContentCard.class);
                cardCreateParam.setApiFeedContent(feedContentCard.getText());
                cardCreateParam.setApiType(feedContentCard.getType());
                cardCreateParam.setApiTitle(feedContentCard.getTitle());
                cardCreateParam.setApiDescr(feedContentCard.getDescr());
                cardCreateParam.setApiImage(feedContentCard.getImage());
                cardCreateParam.setApiUrl(feedContentCard.getUrl());
                cardCreateParam.setApiClick(feedContentCard.getClick());

                sendCardFeed(cardCreateParam, feedObj.getFeedId());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the detail screen with the feed as JSON and this listType, and asks for the keyboard
     * when requested. Under a FeedPagerFragment parent the activity is started from the parent, so
     * the result arrives in the parent's onActivityResult rather than this fragment's.
     */
    public void openFeedDetail(MyFeed feed, boolean showKeyboard) {
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        intent.putExtra("feed_string", GsonUtil.toJson(feed));
        intent.putExtra("type", listType);

        if (showKeyboard) {
            intent.putExtra("is_show_keyboard", true);
        }
        if (getParentFragment() != null
                && getParentFragment() instanceof FeedPagerFragment) {
            getParentFragment().startActivityForResult(intent, REQUEST_CODE_DETAIL);
        } else {
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
    }

    /**
     * Asks for confirmation before deleting a feed on the server. The first button only closes the
     * dialog. The second sends the delete request through the activity's request queue. On success
     * the feed object is removed from feeds through equals, the list redraws, a profile update is
     * broadcast and removedCount goes up.
     */
    public void confirmDeleteFeed(final Feed feed) {
        final TextDialog dialog = new TextDialog();
        dialog.create(activity).setTitle("").addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).addButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ApiParam param = new ApiParam();
                param.setResponseClazz(ApiResponse.class);
                param.setUrl(Url.FEEDS_USER_DESTROY_URL);
                param.putParam("feedId", feed.getFeedId());
                ApiRequest<ApiResponse> request = new ApiRequest<ApiResponse>(
                        param,
                        new MyResponseListener<ApiResponse>(activity) {
                            @Override
                            public void onResponse(ApiResponse response) {
                                super.onResponse(response);
                                if (response.isSuccess()) {
                                    feeds.remove(feed);
                                    feedAdapter.notifyDataSetChanged();
                                    BroadcastSender.sendProfileUpdate();
                                    removedCount++;
                                }
                            }
                        },
                        new MyResponseErrorListener(activity) {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                            }
                        });
                activity.addRequest(request);
            }
        });
    }

    public void setCompactMode(boolean compact) {
        compactMode = compact;
    }


    /**
     * Jumps to the first row and reloads the first page.
     */
    public void scrollToTopAndRefresh() {
        listView.getRefreshableView().setSelection(0);
        timestamp = getBaseTimestamp();
        loadFeeds(false);
    }

    /**
     * Replaces the row with the same id and redraws when the adapter exists. Callers that need
     * parsed content run prepareFeeds first.
     */
    public void updateFeed(MyFeed feed) {
        replaceFeed(feed);
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the first page and then jumps to the top. The same steps as scrollToTopAndRefresh
     * run in a different order.
     */
    public void refreshFeeds() {
        timestamp = getBaseTimestamp();
        loadFeeds(false);
        listView.getRefreshableView().setSelection(0);
    }

    /**
     * Marks the feed local, parses its content, puts it at the top and scrolls there once the list
     * is built. It is then saved as a local feed for this role and listType. The save runs on the
     * calling thread.
     */
    public void insertLocalFeed(MyFeed forwardFeed) {
        forwardFeed.setLocalFeed(true);
        addFeedAndRefresh(forwardFeed,false);
        feeds.add(0, forwardFeed);
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
            listView.getRefreshableView().setSelection(0);
        }
        FeedHandler.saveLocalFeed(forwardFeed, BaseApplication
                .getCurrentUserRole(activity.getInterestId2()).getId(), listType);
    }

    /**
     * Adds one to the forward count of the first row that has the same id. Redraws even when no
     * row matched.
     */
    public void increaseForwardCount(MyFeed feed) {
        for (int i = 0; i < feeds.size(); i++) {
            MyFeed tmp = feeds.get(i);
            if (tmp.getFeedId() == feed.getFeedId()) {
                tmp.setForwardNum(tmp.getForwardNum() + 1);
                break;
            }
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    public int getRemovedCount() {
        return removedCount;
    }

    /**
     * Must be set before onActivityCreated, because the adapter source, the header setup and every
     * load read listType.
     */
    public void setListType(int type) {
        listType = type;
    }

    /**
     * Sends a coin exchange for a feed. The secret parameter encodes a comma-joined string of the
     * role's uid, the role id, the current time in milliseconds and the coin sum. Example: uid 7,
     * role 42, time T and 5 coins give "7,42,T,5". If encoding throws, the exception is printed
     * and the request goes out without a secret. The response shows a toast whether or not the
     * server reports success.
     */
    public void exchangeCoins(int coinSum, long feedId){
        ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
        apiParam.setUrl(Url.EX_CHANGE_URL);
        apiParam.setResponseClazz(ApiResponse.class);
        StringBuilder sb = new StringBuilder();
        sb.append(BaseApplication
                .getCurrentUserRole(activity.getInterestId2()).getUid()).append(",")
                .append(BaseApplication
                        .getCurrentUserRole(activity.getInterestId2()).getId()).append(",")
                .append(System.currentTimeMillis()).append(",")
                .append(coinSum);
        try {
            String encode = GoodsIdCodec.encode(sb.toString(), "");
            apiParam.putParam("secret", encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiParam.putParam("channel", "feed");
        apiParam.putParam("", BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
        apiParam.putParam("", feedId);
        apiParam.putParam("coinNum",coinSum);
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<ApiResponse>(activity) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                Toast.makeText(activity, "",
                        Toast.LENGTH_SHORT).show();

            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(apiRequest, false);
    }

}
