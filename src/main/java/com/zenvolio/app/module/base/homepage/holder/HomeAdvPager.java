/*
 * Shows a looping banner of images in a ViewPager, with a row of dots and a title line that follow
 * the selected item. setData copies the items and sizes the pager from the screen width. It then
 * builds two sets of image views and attaches the adapter, which maps its very large virtual
 * position range back onto those views. The page-change listener updates the dot and the title.
 * startAutoPlay posts AutoScrollTask on a Handler, which moves ahead one page every scrollDelayMs
 * and reposts itself until stopAutoPlay or detaching from the window clears the flag and the
 * pending post. The constructor and setData cast the context to Activity, so the view has to be
 * created from an Activity.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.view.common.ThumbnailImageView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页的广告轮播banner图片
 */
public class HomeAdvPager extends RelativeLayout {

    /**
     * Holds a copy of the list given to setData; every virtual pager position is reduced into it
     * with position % size.
     */
    private List<HomeItemContent> items = new ArrayList<>();
    /**
     * Holds two parallel copies of the image views. The adapter switches copy on each full lap, so
     * neighbouring live pages never share one view instance. Example with 2 items: positions 1, 2
     * and 3 map to copy0[1], copy1[0] and copy1[1], all distinct. Without the second copy,
     * positions 1 and 3 would reuse one view.
     */
    private List<ImageView> pageViews[] = new List[2];
    private ViewPager pager;
    private LinearLayout chooseDotLayout;
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * True while auto play runs; AutoScrollTask checks it before it advances or reschedules.
     */
    private boolean isScrolled = false;
    private AutoScrollTask autoScrollTask;
    private long scrollDelayMs = 5000;
    /**
     * Duration of each animated page change, handed to DurationScroller once reflection has
     * installed it.
     */
    private int scrollDurationMs = 300;
    private Context context;
    private TextView titleView;
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // A single item has only one page, so its only view is the one to remove.
            if (items.size() == 1) {
                container.removeView(pageViews[position
                        / items.size() % 2].get(0));
            } else {
                container.removeView(pageViews[position
                        / items.size() % 2].get(position
                        % items.size()));
            }
        }

        @Override
        public int getCount() {
            // Two or more items get Integer.MAX_VALUE pages, which acts as an endless loop; a
            // single item gets one page, so there is nothing to scroll to.
            if (items.size() == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (items.size() == 1) {
                container.addView(pageViews[position
                        / items.size() % 2].get(0));
                return pageViews[position % 2].get(0);
            } else {
                // Example with 3 items at position 4: the copy is 4 / 3 % 2 = 1 and the index is 4
                // % 3 = 1, so copy 1 view 1 is added and returned.
                container.addView(pageViews[position
                        / items.size() % 2].get(position
                        % items.size()));
                return pageViews[position / items.size() % 2].get(position
                        % items.size());
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };
    private Handler handler = new Handler();

    public HomeAdvPager(Context context) {
        this(context, null);
    }

    public HomeAdvPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAdvPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.home_banner_pager, this);
        pager = (ViewPager) findViewById(R.id.adv_pager);
        titleView = (TextView) findViewById(R.id.module_name_tv);

        DisplayMetrics dm = CommonUtils.getDisplayMetrics((Activity) context);
        // Sets the starting height to 60% of the screen width, e.g. 1080 px wide gives 648 px;
        // setData may change it later.
        int imgHeight = (int) (dm.widthPixels * 0.6);
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        layoutParams.height = imgHeight;
        pager.setLayoutParams(layoutParams);

        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming touches when there are zero or one items stops any swipe in the pager.
                if (items.size() == 0 || items.size() == 1) {
                    return true;
                }
                return false;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (items.size() == 0) {
                    return;
                }
                // Reduces the virtual position to an item index, e.g. position 7 with 3 items
                // selects item 1.
                setChooseDot(position % items.size());

                if (!TextUtils.isEmpty(items.get(position % items.size()).getTitle())) {
                    titleView.setText(items.get(position % items.size()).getTitle());
                    titleView.setVisibility(VISIBLE);
                } else {
                    titleView.setVisibility(GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        chooseDotLayout = (LinearLayout) findViewById(R.id.current_choose_v);

        // Replaces ViewPager's private mScroller through reflection so page changes use
        // scrollDurationMs. If the field cannot be found or set, the error is logged and the
        // default scroller stays in place.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(pager.getContext(), new AccelerateInterpolator());
            mScroller.set(pager, scroller);
            scroller.setDuration(scrollDurationMs);
        } catch (Exception e) {
            LogUtil2.logError("", e.getMessage());
        }
    }

    /**
     * 自动循环播放
     * 定时切换到下一个Item
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            if (isScrolled) {
                // Moves one virtual position ahead; because the count is endless, this wraps back
                // to the first item visually.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                scheduleNext();
            }
        }
    }

    /**
     * Forces every scroll to the stored duration, whichever startScroll overload ViewPager calls
     * and whatever duration it asks for; the default is 1500 ms until setDuration is called.
     */
    public class DurationScroller extends Scroller {
        private int duration = 1500;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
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
     * 延时切换到下一个Item
     */
    private void scheduleNext() {
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask();
        }
        // Removing any pending post first keeps at most one AutoScrollTask queued, so repeated
        // calls do not speed up the rotation.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, scrollDelayMs);
    }

    /**
     * 更新当前选中点
     *
     * @param index 更新的位置
     */
    private void setChooseDot(int index) {
        // With one item no dots were created, so dotViews is empty and indexing it would fail.
        if (items.size() == 1) {
            return;
        }

        for (ImageView origin : dotViews) {
            origin.setImageResource(R.drawable.banner_dot);
        }
        dotViews.get(index).setImageResource(R.drawable.skin_banner_dot_on);
    }

    /**
     * 自动播放开始
     */
    public void startAutoPlay() {
        // Auto play needs at least two items; the isScrolled check below makes repeated starts
        // harmless.
        if (items.size() <= 1) {
            return;
        }
        if (!isScrolled) {
            isScrolled = true;
            scheduleNext();
        }
    }

    /**
     * 赋值
     *
     * @param items         item集合
     * @param heightPercent 高度的比例
     */
    public void setData(List<HomeItemContent> items, float heightPercent) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // With no items the next advance would index the empty list, so auto play stops.
        if (this.items.size() == 0) {
            stopAutoPlay();
        }

        // A height ratio of 0 falls back to 0.6, the same as the constructor default.
        if (heightPercent == 0) {
            heightPercent = (float) 0.6;
        }

        DisplayMetrics dm = CommonUtils.getDisplayMetrics((Activity) context);
        int imgHeight = (int) (dm.widthPixels * heightPercent);
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // The layout params are reassigned only when the computed height differs, which avoids a
        // needless layout request.
        if (imgHeight != layoutParams.height) {
            layoutParams.height = imgHeight;
            pager.setLayoutParams(layoutParams);
        }

        int width = CommonUtils.getDisplayMetrics((Activity) context).widthPixels;

        // With no items the view copies and the adapter are left as they were, and only the dots
        // are cleared below.
        if (this.items.size() > 0) {
            for (int i = 0; i < pageViews.length; i++) {
                List<ImageView> imageViews = new ArrayList<>();
                for (final HomeItemContent item : this.items) {
                    ImageView imageView = new ThumbnailImageView(context);
                    String url = CommonUtils.getThumbnailUrl(
                            item.getImage(), width, imgHeight);
                    // Image loading is skipped while the activity is finishing; the view still
                    // gets its click listener.
                    if (!((Activity) context).isFinishing()) {
                        Glide.with(((Activity) context))
                                .load(url)
                                .placeholder(R.color.default_img)
                                .centerCrop()
                                .into(imageView);
                    }
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.getAction() != null) {
                                // Clicks dispatch the item's action through the context cast to
                                // BaseActivity2; items without an action ignore taps.
                                ActionDispatcher.dispatch((BaseActivity2) context, item.getAction());
                            }
                        }
                    });
                    imageViews.add(imageView);
                }
                pageViews[i] = imageViews;
            }
            // Setting the adapter again makes the pager drop its old pages and instantiate from
            // the new view copies.
            pager.setAdapter(pagerAdapter);
            //重置当前要显示的标题
            if (pager.getCurrentItem() >= 0) {
                if (!TextUtils.isEmpty(this.items.get(pager.getCurrentItem()).getTitle())) {
                    titleView.setText(this.items.get(pager.getCurrentItem()).getTitle());
                    titleView.setVisibility(VISIBLE);
                } else {
                    titleView.setVisibility(GONE);
                }
            }
        }

        chooseDotLayout.removeAllViews();
        dotViews.clear();

        // Dots are built from the caller's list, which has the same entries as this.items; one dot
        // per item, and only when there are at least two.
        if (items != null && items.size() > 1) {
            for (HomeItemContent img : items) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.banner_dot);
                dotViews.add(imageView);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(ScreenUtils.dp2px(8.0F), 0, 0, 0);
                chooseDotLayout.addView(imageView, lp);
            }
            // The first dot starts highlighted to match the page shown after a new adapter is set.
            dotViews.get(0).setImageResource(R.drawable.skin_banner_dot_on);
        }
    }

    /**
     * 自动轮播停止
     */
    public void stopAutoPlay() {
        isScrolled = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the Handler from advancing a pager that is no longer on screen.
        stopAutoPlay();
    }

    public void setBannerVisible(boolean visible) {
        // Visibility is applied to the banner child found in the inflated layout, not to this view
        // itself.
        findViewById(R.id.banner).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
