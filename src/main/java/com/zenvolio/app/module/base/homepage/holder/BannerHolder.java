/*
 * Shows a section's items as a swipeable banner of grid pages, with three items per page, or four
 * for type 23, and a row of dots marking the current page. bind inflates two copies of every page
 * and gives them to an endless PagerAdapter, which maps each position to a page and a copy. The
 * page-change listener keeps the dots in step with the pager. While autoScrolling is set, a
 * Handler task moves the pager one page forward every five seconds.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.view.common.AnimationRatioImageView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图
 */
public class BannerHolder extends HomeHeaderHolder {

    private ViewPager pager; // banner viewpager

    private LinearLayout dotContainer; // 底部轮播图索引容器

    /**
     * Number of pages for the current content, rounded up. It stays 0 until the first bind with
     * items, and both the adapter and the dot logic read it.
     */
    private int pageCount;
    private List<ImageView> dotViews = new ArrayList(); // 轮播图索引

    /**
     * Two copies of the page views, chosen by position / pageCount % 2. For example, with 2 pages,
     * positions 1 and 3 both show page 1 but fall in cycles 0 and 1, so they use different copies
     * and one View is not added to the pager twice.
     */
    private List<View>[] pageViews = new List[2];
    private final long scrollDelay = 5000L;
    private Handler handler = new Handler();
    private AutoScrollTask autoScrollTask;
    private boolean autoScrolling = false;

    public BannerHolder(final View itemView) {
        super(itemView);
        pager = (ViewPager) itemView.findViewById(R.id.grid_pager);
        dotContainer = (LinearLayout) itemView.findViewById(R.id.current_choose_v);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                if (pageCount > 0) {
                    // Positions keep growing, so the remainder gives the page index: position 7
                    // with 3 pages selects dot 1. The guard avoids dividing by zero before any
                    // content is bound.
                    updateDots(position % pageCount);
                }
            }
        });
    }

    /**
     * Banner轮播
     */
    private void scheduleNext() {
        // The task is created once and reused, so removeCallbacks can find and drop the run
        // already queued. This leaves at most one pending scroll.
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask();
        }
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, scrollDelay);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        public void destroyItem(ViewGroup container, int position, Object object) {
            if (pageCount == 1) {
                container.removeView(pageViews[position / pageCount % 2].get(0));
            } else {
                container.removeView(pageViews[position / pageCount % 2]
                        .get(position % pageCount));
            }
        }

        // With one page the pager has a single position. Otherwise the count is effectively
        // endless, so swiping forward keeps cycling through the pages.
        public int getCount() {
            if (pageCount == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        // Position p shows page p % pageCount from copy p / pageCount % 2. With 3 pages, position
        // 4 is page 1 of copy 1, and position 7 is page 1 of copy 0.
        public Object instantiateItem(ViewGroup container, int position) {
            if (pageCount == 1) {
                container.addView(pageViews[position / pageCount % 2].get(0));
                return pageViews[position % 2].get(0);
            } else {
                container.addView(pageViews[position / pageCount % 2]
                        .get(position % pageCount));
                return pageViews[position / pageCount % 2].get(position
                        % pageCount);
            }
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };

    /**
     * 绑定每项item数据
     *
     * @param view     宫格布局view
     * @param item     首页实体
     * @param activity 宿主
     */
    private void bindItem(View view, final HomeItemContent item, final BaseActivity2 activity, ImageTransformation transformation) {
        View childRootView = view.findViewById(R.id.child_root_view);
        AnimationRatioImageView gridImg = (AnimationRatioImageView) childRootView.findViewById(R.id.grid_img);
        TextView gridName = (TextView) childRootView.findViewById(R.id.grid_name);
        String imgUrl = CommonUtils.getImageUrl(item.getImage(), 304, 216);
        Glide.with(activity).load(imgUrl)
                .placeholder(R.drawable.placeholder_rounded_corners_16px).bitmapTransform(transformation).into(gridImg);
        gridName.setText(item.getTitle());
        childRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDispatcher.dispatch(activity, item.getAction());
            }
        });
    }

    /**
     * 更新指示器
     */
    private void updateDots(int pageIndex) {
        // With a single page no dots exist, so dotViews.get would fail. Otherwise every dot is
        // reset, and then only pageIndex is highlighted.
        if (pageCount != 1) {
            for (ImageView dotView : dotViews) {
                dotView.setImageResource(R.drawable.home_banner_pointer);
            }
            dotViews.get(pageIndex).setImageResource(R.drawable.skin_banner_dot_on);
        }
    }

    public void bind(HomeTypeContent homeTypeContent, final BaseActivity2 activity, DisplayMetrics dm, ImageTransformation transformation) {
        // Pager height is 30% of the screen width, so a 1080 px wide screen gives 324 px. The
        // layout params are reassigned only when the height actually changes.
        int height = (int) (dm.widthPixels * 0.30);
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            pager.setLayoutParams(layoutParams);
        }
        int gridNum;
        if (homeTypeContent.getType() == 23) {
            gridNum = 4;
        } else {
            gridNum = 3;
        }
        if (homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
            // Page count is the content size divided by items per page, rounded up: 10 items at 3
            // per page gives 3, plus 1 for the remainder, so 4 pages.
            pageCount = homeTypeContent.getContent().size() / gridNum;
            if (homeTypeContent.getContent().size() % gridNum != 0) {
                pageCount++;
            }
            for (int i = 0; i < pageViews.length; i++) {

                List<View> pageList = new ArrayList<>();
                for (int j = 0; j < pageCount; j++) {
                    ViewGroup grid = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.list_item_home_grid_child_page, null, false);
                    pageList.add(grid);
                    int start = j * gridNum; // 数据起始点
                    // end is capped at the content size. On the last page of the 10-item example,
                    // start is 9 and end is 10, so only the first cell is bound.
                    int end = (j + 1) * gridNum > homeTypeContent.getContent().size() ? homeTypeContent.getContent().size() : (j + 1) * gridNum; // 数据的结束点

                    // 四宫格时显示最后一格
                    if (homeTypeContent.getType() == 23) {
                        grid.getChildAt(gridNum - 1).setVisibility(View.VISIBLE);
                    }
                    // 设值
                    for (int x = start; x < end; x++) {
                        bindItem(grid.getChildAt(x - start), homeTypeContent.getContent().get(x), activity, transformation);
                    }
                }
                pageViews[i] = pageList;
            }
            pager.setAdapter(pagerAdapter);

            // Dots are rebuilt from scratch on every bind that has items; with one page the
            // container stays empty. If content is null or empty this block is skipped, and the
            // previous pages, count and dots remain.
            dotContainer.removeAllViews();
            dotViews.clear();
            if (pageCount > 1) {
                // Each dot is a 6dp square with a 4dp left margin. The first dot starts
                // highlighted to match the pager, which starts at position 0 after setAdapter.
                int margin = ScreenUtils.dpToPx(6.0F);
                for (int i = 0; i < pageCount; i++) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.home_banner_pointer);
                    dotViews.add(imageView);

                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                            margin, margin);
                    ll.setMargins(ScreenUtils.dpToPx(4.0F), 0, 0, 0);
                    dotContainer.addView(imageView, ll);
                }
                dotViews.get(0).setImageResource(R.drawable.skin_banner_dot_on);
            }
        }

        if (homeTypeContent.isSlide()) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        // Stopping first clears the flag and any queued run, so the check below always passes and
        // a fresh five-second delay starts. A single page never auto-scrolls.
        stopAutoScroll();
        if (pageCount > 1 && !autoScrolling) {
            autoScrolling = true;
            scheduleNext();
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        if (autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            if (autoScrolling) {
                // Advances by one position. With the endless count, this moves past the last page
                // to the first page of the next cycle.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                // Stops rescheduling once the host activity is finishing. The pager's context is
                // cast to Activity, so it must be one.
                if (((Activity) pager.getContext()).isFinishing()) {
                    stopAutoScroll();
                } else {
                    scheduleNext();
                }
            }
        }
    }
}
