/*
 * Shows a list of recommended feed posts that is requested once. onCreate binds the views, builds
 * a CustomConsumer and a ProductService client, then calls loadRecommendFeeds. When feeds arrive,
 * bindFeedContents parses each feed's content by type, and only then does initFeedList hand the
 * list to a FeedAdapter. Otherwise the list is hidden and the blank view is shown. Tapping a row,
 * or the comment action, opens FeedDetailActivity with the feed serialized as JSON.
 */
package com.zenvolio.core.activity.shop;

import rx.android.schedulers.AndroidSchedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.RecommendData;
import com.zenvolio.core.feed.adapter.FeedAdapter;
import com.zenvolio.core.feed.adapter.FeedListAdapter;
import com.zenvolio.core.feed.activity.FeedDetailActivity;
import com.zenvolio.core.feed.bean.FeedContentAd;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.bean.MyFeed;
import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.rx.CustomSubscriber;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.BlankView;
import com.zenvolio.core.view.LoadingMoreView;

import java.util.List;

public class RecommendFeedActivity extends TitleBarActivity {

    @BindView(R.id.endQQCb)ListView lsFeed;
    @BindView(R.id.rlSearch)BlankView blank;
    private Context context;
    /**
     * Used by both the request's doOnSubscribe and its subscriber, and created in onCreate before
     * any request is made.
     */
    protected CustomConsumer consumer;
    /**
     * Set from the response and reused as the adapter's backing list; it stays null when no feeds
     * arrive.
     */
    private List<MyFeed> feeds;
    private ProductService productService;
    private FeedAdapter feedAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_recommend_feed);
        ButterKnife.bind(this);
        // context and consumer must be assigned before loadRecommendFeeds, because the subscriber
        // is built with both of them.
        context=this;
        consumer=new CustomConsumer(context);
        productService=new RetrofitManager().getDefaultClient(ProductService.class);
        setTitle2("推荐文章");
        loadRecommendFeeds();
    }
    private void loadRecommendFeeds() {
        // Both subscription and observation run on the main thread, so onNext can change view
        // visibility and build the adapter directly.
        productService.queryCommendFeed()
                .doOnSubscribe(consumer)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<RecommendData>(context,consumer){

                    @Override
                    public void onNext(RecommendData responseData) {
                        // A null response or a null feed list shows the blank view. An empty but
                        // non-null list still goes through parsing and builds an empty adapter.
                        if (responseData != null&&responseData.getFeeds()!=null) {
                            lsFeed.setVisibility(View.VISIBLE);
                            blank.setVisibility(View.GONE);
                            feeds=responseData.getFeeds();
                            // Parsing runs before initFeedList, so each feed already carries its
                            // typed content and view type when the adapter is created.
                            bindFeedContents(feeds);
                            initFeedList();
                        }else {
                            lsFeed.setVisibility(View.GONE);
                            blank.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    /**
     * Replaces each feed's raw JSON content string with the typed object for its feed type,
     * changing the feeds in place. Types 1, 2, 3, 8 and 9 each fill one setter, and any other type
     * is left unparsed.
     */
    private void bindFeedContents(List<MyFeed> feeds) {
        for (MyFeed feed : feeds) {
            switch (feed.getFeedType()) {
                case 1 :
                    feed.setFeedContentText(GsonUtil.fromJson(feed.getFeedContent(), FeedContentText.class));
                    break;
                case 2 :
                    feed.setFeedContentImage(GsonUtil.fromJson(feed.getFeedContent(), FeedContentImage.class));
                    break;
                case 3 :
                    feed.setFeedContentVideo(GsonUtil.fromJson(feed.getFeedContent(), FeedContentVideo.class));
                    break;
                case 5 :
                    // a repost carries the original feed, whose content is parsed by its own type
                    FeedContentRepost repost = GsonUtil.fromJson(feed.getFeedContent(), FeedContentRepost.class);
                    feed.setFeedContentRepost(repost);
                    // The inner feed's type picks the parser. For example, a repost wrapping a
                    // type 2 feed ends up with both its repost object and an image content set on
                    // the outer feed. Inner types other than 1, 2, 3 and 8 set only the repost.
                    int feedType = repost.getFeed().getFeedType();
                    if (feedType == 1) {
                        feed.setFeedContentText(GsonUtil.fromJson(repost.getFeed().getFeedContent(), FeedContentText.class));
                    } else if (feedType == 2) {
                        feed.setFeedContentImage(GsonUtil.fromJson(repost.getFeed().getFeedContent(), FeedContentImage.class));
                    } else if (feedType == 3) {
                        feed.setFeedContentVideo(GsonUtil.fromJson(repost.getFeed().getFeedContent(), FeedContentVideo.class));
                    } else if (feedType == 8) {
                        feed.setFeedContentCard(GsonUtil.gson.fromJson(repost.getFeed().getFeedContent(), FeedContentCard.class));
                    }
                    break;
                case 8 :
                    feed.setFeedContentCard(GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentCard.class));
                    break;
                case 9:
                    feed.setFeedContentAd(GsonUtil.gson.fromJson(feed.getFeedContent(), FeedContentAd.class));
                    break;
                default:
                    break;
            }
            // Only a feed whose view type is still -100 gets one from
            // FeedListAdapter.resolveViewType, so a view type that is already set is kept. This
            // check runs for every feed, including those whose type matched no case.
            if (feed.getViewType() == -100) {
                feed.setViewType(FeedListAdapter.resolveViewType(feed));
            }
        }
    }
    private void initFeedList() {
        // The footer is added before setAdapter and shows a fixed finished text, since this screen
        // requests its feeds only once.
        feedAdapter=new FeedAdapter(context,0,feeds);
        LoadingMoreView loadingMoreView=new LoadingMoreView(context);
        loadingMoreView.setLoadingText("加载完毕！",false);
        lsFeed.addFooterView(loadingMoreView);
        lsFeed.setAdapter(feedAdapter);
        lsFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view type is 0 are ignored, and so are rows with no item, which
                // includes the footer added without data. The position is read through the list's
                // wrapping adapter.
                if (parent.getAdapter().getItemViewType(position) != 0 && parent.getAdapter().getItem(position) != null) {
                    MyFeed feed= (MyFeed) parent.getAdapter().getItem(position);
                    // A local feed is never opened; a toast instead reports whether its sending
                    // failed or is still pending.
                    if (feed.isLocalFeed()) {
                        if (feed.isSendingFailure()) {
                            CommonUtils.showToast(RecommendFeedActivity.this, "请重发...");
                        } else {
                            CommonUtils.showToast(RecommendFeedActivity.this, "动态发送中...");
                        }
                    } else {
                        openFeedDetail(feed, false);
                    }
                }
            }
        });
        feedAdapter.setActionListener(new FeedAdapter.FeedActionListener() {
            // onForward and onResend do nothing here. Only the comment action opens the detail
            // screen, passing along whether to show the keyboard.
            @Override
            public void onForward(MyFeed feed) {

            }

            @Override
            public void onResend(MyFeed feed) {

            }

            @Override
            public void onComment(MyFeed feed, boolean isShowKeyboard) {
                openFeedDetail(feed,isShowKeyboard);
            }
        });
    }
    /**
     * Sends the whole feed as a JSON string under "feed_string". "is_show_keyboard" is added only
     * when it is true, so it is absent otherwise. The screen is started for a result with request
     * code 201.
     */
    public void openFeedDetail(MyFeed feed, boolean isShowKeyboard) {
        Intent intent=new Intent(this, FeedDetailActivity.class);
        intent.putExtra("feed_string", GsonUtil.toJson(feed));
        if (isShowKeyboard) {
            intent.putExtra("is_show_keyboard", true);
        }
        startActivityForResult(intent,201);
    }
}
