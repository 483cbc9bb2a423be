/*
 * Shows a list of image URLs as a swipeable banner with indicator dots and optional timed
 * auto-advance. setData builds two identical sets of ImageViews and re-attaches the shared
 * adapter. With two or more images the adapter makes the page count effectively endless and maps
 * each position to an image by modulo. While autoScrolling is true, a Handler reposts
 * AutoScrollTask every intervalMillis, and stopAutoPlay or detaching from the window ends it. The
 * context must be an Activity, because it is cast to one for display metrics and image loading.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.bumptech.glide.Glide;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.view.common.ThumbnailImageView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BnbItemAdvPager extends RelativeLayout {
    private ViewPager pager;
    private LinearLayout dotLayout;

    private List<String> imageUrls = new ArrayList<>();
    /**
     * Two sets of the same pages, each holding one ImageView per URL in order. setData fills them,
     * and the adapter picks a set by round.
     */
    private List<ImageView>[] pageViews = new List[2];
    private List<ImageView> dotViews = new ArrayList<>();

    private boolean autoScrolling = false;
    private long intervalMillis = 5000;

    private int scrollDuration = 300;//滚动速度,值越大滚动越慢
    private Context context;

    public BnbItemAdvPager(Context context) {
        this(context, null, 0);
    }

    public BnbItemAdvPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BnbItemAdvPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.home_banner_pager, this);
        pager = (ViewPager) findViewById(R.id.adv_pager);
        DisplayMetrics metrics = BarcodeLauncher.getDisplayMetrics((Activity) context);
        // The starting height is 0.6 of the screen width, so 1080 px gives 648 px. setData may
        // change it.
        int imageHeight = (int) (metrics.widthPixels * 0.6);
        ViewGroup.LayoutParams advLp = pager.getLayoutParams();
        advLp.height = imageHeight;
        pager.setLayoutParams(advLp);
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch with zero or one image blocks swiping. With two or more
                // images the event reaches the pager.
                if (imageUrls.size() == 0 || imageUrls.size() == 1) {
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
                if (imageUrls.size() > 0) {
                    // Positions grow without bound, so the modulo maps them back to a dot. With 3
                    // images, position 7 lights dot 1.
                    setChooseDot(position % imageUrls.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dotLayout = (LinearLayout) findViewById(R.id.current_choose_v);
        try {
            // Replaces the pager's private scroller through reflection, so every page change,
            // including auto play, animates over scrollDuration ms. If this throws, the message is
            // logged and the default scroller stays.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new
                    FixedDurationScroller(pager.getContext(),
                    new AccelerateInterpolator());
            mScroller.set(pager, scroller);
            scroller.setDuration(scrollDuration);
        } catch (Exception e) {
            LogUtil2.logError("", e.getMessage());
        }
    }


    /**
     * 自定义一个滚动速度
     */
    public class FixedDurationScroller extends Scroller {
        /**
         * Both startScroll overloads ignore the requested duration and use this value. initView
         * sets it to scrollDuration.
         */
        private int duration = 1500;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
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


    private Handler handler = new Handler();

    /**
     * Removing before posting keeps at most one pending task, so a second call restarts the
     * countdown instead of queueing another advance.
     */
    private void startAutoScroll() {
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask();
        }
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, intervalMillis);
    }


    private AutoScrollTask autoScrollTask;

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // After stopAutoPlay clears the flag, a task that still runs does nothing and does not
            // repost.
            if (autoScrolling) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                startAutoScroll();
            }
        }
    }

    // 两组视图按轮次交替使用,避免同一视图被重复添加
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // With more than one image the count is Integer.MAX_VALUE, so swiping never reaches an
            // end. A single image gives exactly one page, and no images give no pages.
            return imageUrls.size() <= 1 ? imageUrls.size() : Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With one image, the view is picked by the same expression instantiateItem used to
            // add it. Otherwise the object returned from instantiateItem is the view itself.
            if (imageUrls.size() == 1) {
                container.removeView(pageViews[(position / imageUrls.size()) % 2].get(0));
            } else {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (imageUrls.size() == 1) {
                container.addView(pageViews[(position / imageUrls.size()) % 2].get(0));
                return pageViews[position % 2].get(0);
            } else {
                // With 3 images, position 4 is round 1, so set 1 and image 1. Position 7 is round
                // 2, back to set 0 and image 1. Two positions that show the same image are a full
                // round apart, so they use different sets.
                container.addView(pageViews[(position / imageUrls.size()) % 2].get(position % imageUrls.size()));
                return pageViews[(position / imageUrls.size()) % 2].get(position % imageUrls.size());
            }
        }
    };

    /**
     * Does nothing with fewer than two images or while already running, so repeated binds post no
     * extra tasks. Call it after setData, because it checks imageUrls.
     */
    public void startAutoPlay() {
        if (imageUrls.size() > 1 && !autoScrolling) {
            autoScrolling = true;
            startAutoScroll();
        }
    }

    public void setData(List<String> images, float rate) {
        imageUrls.clear();
        if (images != null)
            imageUrls.addAll(images);
        // A rate of 0 falls back to 0.6. The banner height is the screen width times the rate.
        if (rate == 0) {
            rate = 0.6f;
        }
        DisplayMetrics metrics = BarcodeLauncher.getDisplayMetrics((Activity) context);
        int imageHeight = (int) (metrics.widthPixels * rate);
        ViewGroup.LayoutParams advLp = pager.getLayoutParams();
        if (imageHeight != advLp.height) {
            advLp.height = imageHeight;
            pager.setLayoutParams(advLp);
        }
        int imageWidth = BarcodeLauncher.getDisplayMetrics((Activity) context).widthPixels;
        if (imageUrls.size() > 0) {
            for (int i = 0; i < pageViews.length; i++) {
                List<ImageView> pages = new ArrayList<ImageView>();
                for (String url : imageUrls) {
                    ImageView img = new ThumbnailImageView(context);
                    String formattedUrl = BarcodeLauncher.getSizedImageUrl(url, imageWidth, imageHeight);
                    if (!((Activity) context).isFinishing()) {
                        Glide.with((Activity) context).load(formattedUrl).placeholder(R.color.default_img).centerCrop().into(img);
                    }
                    // Read before the add, so the index equals this image's position in imageUrls,
                    // and the gallery opens on that image.
                    final int index = pages.size();
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BarcodeLauncher.showImageGallery((Activity) context, imageUrls, imageUrls, index, false);
                        }
                    });
                    pages.add(img);
                }
                pageViews[i] = pages;
            }
        }
        pager.setAdapter(pagerAdapter);
        dotLayout.removeAllViews();
        dotViews.clear();
        // Dots exist only for two or more images. The first dot is highlighted to match the first
        // page.
        if (imageUrls.size() > 1) {
            for (String url : imageUrls) {
                ImageView dot = new ImageView(context);
                dot.setImageResource(R.drawable.banner_dot);
                dotViews.add(dot);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(ScreenUtils.dpToPx(8.0f), 0, 0, 0);
                dotLayout.addView(dot, lp);
            }
            dotViews.get(0).setImageResource(R.drawable.skin_banner_dot_on);
        }

    }

    /**
     * index must be below dotViews.size(). onPageSelected passes position % imageUrls.size(),
     * which meets this.
     */
    private void setChooseDot(int index) {
        if (imageUrls.size() != 1) {
            for (ImageView dot : dotViews) {
                dot.setImageResource(R.drawable.banner_dot);
            }
            dotViews.get(index).setImageResource(R.drawable.skin_banner_dot_on);
        }
    }

    /**
     * Also called from onDetachedFromWindow, so a detached banner keeps no posted task.
     */
    public void stopAutoPlay() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    public void setBannerVisible(boolean visible) {
        findViewById(R.id.banner).setVisibility(visible ? VISIBLE : GONE);
    }
}
