/*
 * Shows the recommendation texts for one goods item in a pull-to-refresh list whose header is an
 * image carousel with one dot per image. onRefresh and onLastItemVisible both call loadRecommends,
 * which fills the recommends list shared with the list adapter. On refresh only, it also fills the
 * images list shared with the pager adapter, then resizes the dots and starts or stops
 * auto-scrolling. The pager loops by offering 10000 virtual pages mapped onto the images by
 * modulo, and a scheduler advances it every five seconds on the UI thread. Touches on the
 * carousel, onPause and onResume stop and restart that scheduler.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.adapter.RecommendWordsAdapter;
import com.zenvolio.app.network.restful.api.request.business.PraiseParam;
import com.zenvolio.app.network.restful.api.request.business.PraiseResponse;
import com.zenvolio.app.network.restful.api.request.business.RecommendWordsParam;
import com.zenvolio.app.network.restful.api.request.business.RecommendWordsResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecommendWordsActivity extends TitleBarActivity implements View.OnTouchListener, PullToRefreshBase
        .OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Null until the first startAutoScroll; a shut-down instance is never reused, because each
     * restart creates a new executor.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Virtual pager position from 0 to 9999, kept in step by onPageSelected and advanced by
     * AutoScrollTask; the real image index is currentIndex % images.size().
     */
    private int currentIndex;
    private PullToRefreshListView listView;
    private LoadingFooter loadingFooter;
    private LinearLayout pointerPanel;
    /**
     * Next page to request on load-more; a successful refresh sets it to 2, and each successful
     * load-more adds one.
     */
    private int pageNumber;
    private RecommendWordsAdapter recommendAdapter;
    /**
     * Same list object as the pager adapter's urls, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<String> images;
    /**
     * Same list object the RecommendWordsAdapter was built with; change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<RecommendWordsResponse.Recommends> recommends;
    private ViewPager viewPager;
    private RecommendPagerAdapter pagerAdapter;
    /**
     * Read from the "id" extra in onCreate.
     */
    private long goodsId;

    /**
     * Adds or removes dot views so the panel holds exactly totalItem of them; a negative count, or
     * one equal to the current count, changes nothing. Extra dots are removed from the front: 5
     * dots and totalItem 3 removes the view at index 0 twice. New dots share one 8 dp square
     * layout with 3.33 dp side margins and a selector background, so their look follows
     * setSelected.
     */
    private void setPointerCount(int totalItem) {
        if (totalItem != pointerPanel.getChildCount() && totalItem >= 0) {
            int oldCount = pointerPanel.getChildCount();
            if (totalItem > oldCount) {
                int itemSize = ScreenUtils.dpToPx(8);
                int itemMargin = ScreenUtils.dpToPx(3.33F);
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(itemSize, itemSize);
                lllp.setMargins(itemMargin, 0, itemMargin, 0);
                for (int i = 0; i < totalItem - oldCount; i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(lllp);
                    imageView.setBackgroundResource(R.drawable.recommend_words_header_pointer_selector);
                    pointerPanel.addView(imageView);
                }
            } else {
                for (int i = 0; i < oldCount - totalItem; i++) {
                    pointerPanel.removeViewAt(0);
                }
            }
        }
    }

    /**
     * The goods id travels in the "id" extra that onCreate reads back.
     */
    public static void start(Activity activity, long goodsId) {
        Intent intent = new Intent(activity, RecommendWordsActivity.class);
        intent.putExtra("id", goodsId);
        activity.startActivity(intent);
    }

    /**
     * Requests one page of 20 recommendations for goodsId as the current user role. With refresh
     * it asks for page 1 and replaces both the recommendation and image lists; otherwise it asks
     * for pageNumber and appends. The success and error paths both end the pull-to-refresh
     * spinner.
     */
    private void loadRecommends(final boolean refresh) {
        RecommendWordsParam param = new RecommendWordsParam();
        UserRole role = AppApplication.getCurrentUserRole(interestId);
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setGoodsId(goodsId);
        param.setPageSize(20);
        param.setPageNumber(refresh ? 1 : pageNumber);
        sendRequestWithProgress(new ApiRequest<>(param, new MyResponseListener<RecommendWordsResponse>(this) {
            @Override
            public void onResponse(RecommendWordsResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Page bookkeeping happens only on success, so a failed load-more asks for the
                    // same page again.
                    if (!refresh) {
                        pageNumber++;
                    } else {
                        pageNumber = 2;
                    }
                    if (refresh) {
                        recommends.clear();
                    }
                    if (response.getRecommends() != null) {
                        recommends.addAll(response.getRecommends());
                        // A full page of 20 means more may follow, so the footer returns to Idle
                        // and load-more stays enabled; a short or missing page sets TheEnd, which
                        // onLastItemVisible will not load past.
                        if (response.getRecommends().size() >= 20) {
                            loadingFooter.setState(LoadingFooter.State.Idle);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                        }
                    } else {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    }
                    recommendAdapter.notifyDataSetChanged();
                    // The carousel is rebuilt only on refresh; load-more pages leave the images
                    // alone.
                    if (refresh) {
                        images.clear();
                        images.addAll(response.getImages());
                        // The adapter is attached on the first refresh, once the images are known;
                        // later refreshes only notify it.
                        if (viewPager.getAdapter() == null) {
                            viewPager.setAdapter(pagerAdapter);
                            // Starts deep inside the virtual pages, on a multiple of the image
                            // count, so the first image shows and the user can swipe either way.
                            // With 3 images this gives 3000; with 7 it gives 7000, capped to 5000
                            // - 5000 % 7 = 4998, which is 714 * 7. With no images it stays 0 and
                            // the modulo in the cap is never evaluated.
                            int startPos = images.size() * 1000;
                            startPos = startPos > 5000 ? (5000 - 5000 % images.size()) : startPos;
                            viewPager.setCurrentItem(startPos);
                        } else {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // One image means a single pager page, so there are no dots and no
                        // auto-scroll. Zero images empties the dot panel through
                        // setPointerCount(0); startAutoScroll still runs, but AutoScrollTask then
                        // returns at once.
                        if (images.size() == 1) {
                            clearPointers();
                            stopAutoScroll();
                        } else {
                            setPointerCount(images.size());
                            if (images.size() > 0) {
                                selectPointer(currentIndex % images.size());
                            }
                            startAutoScroll();
                        }
                    }
                } else {
                    // A non-success response resets the footer to Idle so reaching the end of the
                    // list can try again.
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
                listView.onRefreshComplete();
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Back to Idle so a later scroll to the end retries; pageNumber was not advanced.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
                listView.onRefreshComplete();
            }
        }), false);
    }

    /**
     * Selects only dot pageIndex, and leaves the dots unchanged when the index is out of range. It
     * loops over images.size(), so it relies on one dot per image, as setPointerCount sets up.
     */
    private void selectPointer(int pageIndex) {
        if (pointerPanel.getChildCount() > pageIndex && pageIndex >= 0) {
            for (int i = 0; i < images.size(); i++) {
                if (i == pageIndex) {
                    pointerPanel.getChildAt(i).setSelected(true);
                } else {
                    pointerPanel.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Builds the list with its loading footer and a header holding the pager and the dot panel,
     * and binds both lists to their adapters. images must exist before RecommendPagerAdapter is
     * constructed, because the adapter keeps that same list object.
     */
    private void initViews() {
        loadingFooter = new LoadingFooter(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        View headerView = layoutInflater.inflate(R.layout.header_recomm_word, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        pointerPanel = (LinearLayout) headerView.findViewById(R.id.pointerPanel);
        images = new ArrayList<>();
        pagerAdapter = new RecommendPagerAdapter(getSupportFragmentManager(), images);
        listView.getRefreshableView().addHeaderView(headerView);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks swipes as well as auto-scroll, so the next tick advances from wherever
                // the user left the pager.
                currentIndex = position;
                if (images.size() > 0) {
                    selectPointer(position % images.size());
                }
            }
        });
        // Touches on the pager pause auto-scroll; see onTouch.
        viewPager.setOnTouchListener(this);
        // Replaces ViewPager's private mScroller field with a SlowScroller through reflection, so
        // every page change animates over 500 ms with a fast-out-slow-in curve. If the field
        // cannot be found or set, the exception is only printed and the pager keeps its own
        // scroller.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SlowScroller scroller = new SlowScroller(viewPager.getContext(),
                    new android.support.v4.view.animation.FastOutSlowInInterpolator());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recommends = new ArrayList<>();
        recommendAdapter = new RecommendWordsAdapter(this, recommends);
        listView.setAdapter(recommendAdapter);
    }

    private void clearPointers() {
        pointerPanel.removeAllViews();
    }

    /**
     * Ignores any requested duration and always animates over 500 ms; both startScroll overloads
     * pass the duration field to the five-argument super call.
     */
    public class SlowScroller extends Scroller {
        private int duration = 500;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * Starts a fresh single-thread scheduler that runs AutoScrollTask every 5 seconds, the first
     * time after 5 seconds. The guard matters because onTouch calls this on every ACTION_UP and
     * ACTION_CANCEL, and a second live scheduler would double the speed.
     */
    private void startAutoScroll() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new AutoScrollTask(), 5, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * ACTION_MOVE calls this many times during a drag; the isShutdown check turns the repeats into
     * no-ops.
     */
    private void stopAutoScroll() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    private class RecommendPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> urls;

        public RecommendPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        /**
         * Maps a virtual position to an image index by modulo, e.g. 3 images and position 3001
         * give index 1. That index goes in as "id" and the image URL as "url". With exactly one
         * page, position is already 0 and is used unchanged.
         */
        @Override
        public Fragment getItem(int position) {
            if (getCount() != 1) {
                position = position % (urls.size());
            }
            RecommendImageFragment fragment = new RecommendImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", position);
            bundle.putString("url", urls.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Returns 10000 virtual pages for two or more images, 1 for one image and 0 for none;
         * images and urls are the same list, so both checks read one size.
         */
        @Override
        public int getCount() {
            return images.size() != 1 ? (urls.size() == 0 ? 0 : 10000) : 1;
        }

        /**
         * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a
         * refreshed image list never keeps old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Runs on the scheduler thread, so all pager work is posted to the UI thread.
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (images.size() == 0 || images.size() == 1) {
                        return;
                    }
                    // 9999 is the last of the 10000 virtual pages. The loop wraps to page 0, and
                    // only that jump skips smooth scrolling, because smoothScroll is currentIndex
                    // != 0.
                    if (currentIndex == 9999) {
                        currentIndex = 0;
                    } else {
                        currentIndex++;
                    }
                    viewPager.setCurrentItem(currentIndex, currentIndex != 0);
                }
            });
        }
    }

    /**
     * Public and static so the fragment manager can recreate it from its class; all its data comes
     * from the arguments set in RecommendPagerAdapter.getItem.
     */
    public static class RecommendImageFragment extends BaseFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = new ImageView(getActivity());
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(lp);
            // Real image index, not the virtual pager position, so the preview opens on the tapped
            // image.
            final int position = getArguments().getInt("id");
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getImages returns the activity's image list. The preview URLs use the
                    // same size as the carousel: screen width by 383.33 dp.
                    ArrayList<String> srcs = ((RecommendWordsActivity) getActivity()).getImages();
                    ArrayList<String> srces = new ArrayList<>();
                    for (int i = 0; i < srcs.size(); i++) {
                        srces.add(BarcodeLauncher.buildImageUrl(srcs.get(i), BarcodeLauncher.getDisplayMetrics
                                        (getActivity()).widthPixels,
                                ScreenUtils.dpToPx(383.33F)));
                    }
                    // The preview gets both the resized URLs and the original list, starting at
                    // the tapped index.
                    BarcodeLauncher.showImagePreview(getActivity(), srces, srcs, position, true);
                }
            });
            // Forwards touches to the activity so pressing an image also pauses auto-scroll;
            // onTouch returns false, so the click still fires.
            rootView.setOnTouchListener((RecommendWordsActivity) getActivity());
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String url = getArguments().getString("url");
            // Loads the same sized URL the preview builds, center-cropped, with Glide's ALL disk
            // cache strategy.
            Glide.with(this).
                    load(BarcodeLauncher.buildImageUrl(url, BarcodeLauncher.getDisplayMetrics
                                    (getActivity()).widthPixels,
                            ScreenUtils.dpToPx(383.33F))).centerCrop().
                    diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into((ImageView) view);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Skipped while a page is in flight or after the last page, so repeated end-of-list
        // callbacks send only one request at a time.
        if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State
                .TheEnd) {
            return;
        }
        loadingFooter.setState(LoadingFooter.State.Loading);
        loadRecommends(false);
    }

    /**
     * Marks the item as praised before the request returns, so the list updates at once. A
     * successful reply adds one to the cheer count; a non-success reply keeps the item praised
     * without counting; a network error clears the flag again. The parameter hides the recommends
     * field, so every use in this method is the single item.
     */
    public void praise(final RecommendWordsResponse.Recommends recommends) {
        recommends.setIsPraise(true);
        recommendAdapter.notifyDataSetChanged();
        PraiseParam param = new PraiseParam();
        UserRole role = AppApplication.getCurrentUserRole(interestId);
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setType("2");
        param.setKey(String.valueOf(recommends.getId()));
        sendRequest(new ApiRequest<>(param, new MyResponseListener<PraiseResponse>(this) {
            @Override
            public void onResponse(PraiseResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    recommends.setCheerCount(recommends.getCheerCount() + 1);
                    recommends.setIsPraise(true);
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    recommends.setIsPraise(true);
                    recommendAdapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                recommends.setIsPraise(false);
                recommendAdapter.notifyDataSetChanged();
            }
        }));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh reloads page 1 and the carousel images.
        loadRecommends(true);
    }

    /**
     * Returns the live list the pager uses, not a copy; RecommendImageFragment reads it to build
     * the preview.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_words);
        // Falls back to 0 when the "id" extra is missing, as when the screen is not opened through
        // start().
        goodsId = getIntent().getLongExtra("id", 0L);
        setTitle2("推荐语");
        initViews();
        // After 500 ms, puts the list into its refreshing state only while no recommendations are
        // loaded, and takes it out of that state otherwise.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.setRefreshing(recommends.size() == 0);
                }
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel while the screen is hidden; onResume restarts it.
        stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a scheduler that existed and was shut down, so a carousel that never
        // started, with one image or nothing loaded yet, stays still.
        if (scheduler != null && scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new AutoScrollTask(), 5, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press or drag stops auto-scroll, and lifting or cancelling restarts it, so the
        // 5-second wait starts over after each touch. Returning false leaves the event to the
        // pager and the click listeners.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 开始image轮换
                startAutoScroll();
                break;
            default:
                break;
        }
        return false;
    }
}
