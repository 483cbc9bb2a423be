/*
 * A banner carousel: a ViewPager whose height is 0.4 of the screen width shows one image per
 * ArticleBanner. It adds dots for the current banner, a caption with the banner name and a
 * separate comment-notice row. setBanners builds two identical sets of image views and attaches an
 * adapter that reports Integer.MAX_VALUE pages when there are two or more banners. Each page
 * position maps to a banner by modulo and to a view set by alternating blocks. startRoll and
 * stopRoll drive automatic advance through a Handler every SHOW_TIME, and a scroller put in by
 * reflection fixes each slide's duration. Tapping an image parses the banner's click JSON into an
 * OperateAction and dispatches it.
 */
package com.zenvolio.core.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.config.ArticleBanner;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdvPager extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Height-to-width ratio of the pager; for example, a 1080 px wide screen gives a 432 px tall
     * pager.
     */
    private static final float PERCENT = 0.4f;
    /**
     * Milliseconds between automatic advances.
     */
    private static final long SHOW_TIME = 5000;
    /**
     * Milliseconds each slide takes, applied to the FixedSpeed scroller.
     */
    private static final int SLIDE_TIME = 300;
    private View bannerBg;
    private View commentNotify;
    private Context context;
    private LinearLayout currentChooseLayout;
    /**
     * One dot per banner, built only when there are two or more banners; otherwise it stays empty.
     */
    private List<ImageView> dots = new ArrayList();
    private Handler handler = new Handler();
    private boolean isRoll = false;
    /**
     * A copy of the list last passed to setBanners; the adapter and the page callbacks index into
     * it.
     */
    private List<ArticleBanner> banners = new ArrayList();
    // Two alternating sets of image views let the pager loop through the banners endlessly
    private List<ImageView>[] imgList = new List[2];
    private TextView moduleTv;
    private TextView msgCountTv;
    private ImageView msgIcon;
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With n banners, position p uses view p % n from set (p / n) % 2. For n = 2,
            // positions 1 and 3 both show banner 1 but come from sets 0 and 1, so both can be
            // attached at once, because a view can have only one parent.
            int listPos = (position / AdvPager.this.banners.size()) % 2;
            // With one banner the count is 1, so only position 0 occurs and set 0's single view is
            // used.
            if (AdvPager.this.banners.size() == 1) {
                container.removeView((View) AdvPager.this.imgList[listPos].get(0));
            } else {
                container.removeView((View) AdvPager.this.imgList[listPos].get(position % AdvPager.this.banners.size()));
            }
        }

        public Object instantiateItem(ViewGroup container, int position) {
            if (AdvPager.this.banners.size() == 1) {
                // With one banner the position is 0, so both indexes resolve to set 0 and the view
                // added is the one returned.
                container.addView((View) AdvPager.this.imgList[(position / AdvPager.this.banners.size()) % 2].get(0));
                return AdvPager.this.imgList[position % 2].get(0);
            }
            // The object returned must be the very view added, because isViewFromObject compares
            // by identity.
            container.addView((View) AdvPager.this.imgList[(position / AdvPager.this.banners.size()) % 2].get(position % AdvPager.this.banners.size()));
            return AdvPager.this.imgList[(position / AdvPager.this.banners.size()) % 2].get(position % AdvPager.this.banners.size());
        }

        public int getCount() {
            // A single banner gets one page and cannot scroll; two or more get an effectively
            // endless forward run.
            if (AdvPager.this.banners.size() == 1) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
    private ViewPager pager;

    /**
     * A Scroller that ignores any requested duration and always uses its own, 1500 ms by default
     * and set to SLIDE_TIME by initView.
     */
    public class FixedSpeed extends Scroller {
        private int duration = 1500;

        public FixedSpeed(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int time) {
            this.duration = time;
        }

        public void startScroll(int x, int y, int dx, int dy) {
            super.startScroll(x, y, dx, dy, this.duration);
        }

        /**
         * The ViewPager passes its own computed duration here, including for setCurrentItem, so
         * overriding this overload is what makes the speed fixed.
         */
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    public AdvPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AdvPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AdvPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(this.context).inflate(ResourceIds.LayoutRes.info_banner_pager, this);
        this.moduleTv = (TextView) findViewById(ResourceIds.Id.module_name_tv);
        this.bannerBg = findViewById(ResourceIds.Id.bannerBg);
        this.commentNotify = findViewById(ResourceIds.Id.llCommentNofity);
        this.msgCountTv = (TextView) findViewById(ResourceIds.Id.article_msg_count_tv);
        this.msgIcon = (ImageView) findViewById(ResourceIds.Id.article_msg_icon);
        this.pager = (ViewPager) findViewById(ResourceIds.Id.adv_pager);
        // The context must be an Activity, because of the cast used to read the display width.
        int height = (int) (((float) CommonUtils.getDisplayMetrics((Activity) this.context).widthPixels) * PERCENT);
        ViewGroup.LayoutParams para = this.pager.getLayoutParams();
        para.height = height;
        this.pager.setLayoutParams(para);
        // onTouch consumes touches when there are fewer than two banners.
        this.pager.setOnTouchListener(this);
        this.pager.addOnPageChangeListener(this);
        this.currentChooseLayout = (LinearLayout) findViewById(ResourceIds.Id.current_choose_v);
        // Swap in a scroller with a fixed slide duration
        try {
            // Replaces ViewPager's private scroller field; if the lookup or the assignment throws,
            // the error is printed and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeed mScroller = new FixedSpeed(this.pager.getContext(), new AccelerateInterpolator());
            mField.set(this.pager, mScroller);
            mScroller.setDuration(SLIDE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reschedules itself every SHOW_TIME while isRoll is true. stopRoll removes the pending tick.
     */
    private void roll() {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (AdvPager.this.isRoll) {
                    // The test is false only when the current item is Integer.MAX_VALUE, where
                    // adding 1 wraps to a negative number; the pager then stays put but the next
                    // tick is still scheduled.
                    if (AdvPager.this.pager.getCurrentItem() + 1 > 0) {
                        AdvPager.this.pager.setCurrentItem(AdvPager.this.pager.getCurrentItem() + 1);
                    }
                    // Rescheduling only while isRoll is true means clearing the flag ends the
                    // chain at the next tick even if the callback was not removed.
                    AdvPager.this.roll();
                }
            }
        }, SHOW_TIME);
    }

    private void setChooseDot(int location) {
        // With a single banner there are no dots to update.
        if (this.banners.size() != 1) {
            for (ImageView imageView : this.dots) {
                imageView.setImageResource(ResourceIds.DrawableRes2.banner_dot);
            }
            this.dots.get(location).setImageResource(ResourceIds.DrawableRes2.skin_banner_dot_on);
        }
    }

    public int getCommentNotifyVisible() {
        return this.commentNotify.getVisibility();
    }

    public boolean isRoll() {
        return this.isRoll;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // The position is reduced modulo the banner count, and that index is used both for the dot
        // and for the caption text.
        setChooseDot(position % this.banners.size());
        // An empty banner name hides the caption and its background instead of showing a blank
        // bar.
        if (TextUtils.isEmpty(this.banners.get(position % this.banners.size()).getBannername())) {
            this.moduleTv.setVisibility(View.GONE);
            this.bannerBg.setVisibility(View.GONE);
            return;
        }
        this.moduleTv.setText(this.banners.get(position % this.banners.size()).getBannername());
        this.moduleTv.setVisibility(View.VISIBLE);
        this.bannerBg.setVisibility(View.VISIBLE);
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the pager handle swipes; returning true keeps its own touch
        // handling from ever seeing them.
        if (this.banners.size() > 1) {
            return false;
        }
        return true;
    }

    public void setBannerVisible(boolean visible) {
        findViewById(ResourceIds.Id.banner).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds both view sets and the dots. A null or empty list clears the dots and detaches the
     * pager's adapter.
     */
    public void setBanners(List<ArticleBanner> banners) {
        // The adapter is detached before the list is cleared, so the pager is not left querying an
        // empty list.
        if (banners == null || banners.isEmpty()) {
            this.pager.setAdapter(null);
        }
        this.banners.clear();
        if (banners != null) {
            this.banners.addAll(banners);
        }
        // Images are requested at the screen width and 0.4 of it as height, the same ratio as the
        // pager.
        int screenWidth = CommonUtils.getDisplayMetrics((Activity) this.context).widthPixels;
        int height = (int) (((double) CommonUtils.getDisplayMetrics((Activity) this.context).widthPixels) * 0.4d);
        if (this.banners.size() > 0) {
            // Builds imgList.length sets, each holding one view per banner in list order.
            for (int i = 0; i < this.imgList.length; i++) {
                List<ImageView> imageViewList = new ArrayList();
                for (final ArticleBanner banner : this.banners) {
                    ImageView imageView = new ImageView(this.context);
                    String imgUrl = CommonUtils.getScaledImageUrl(banner.getBannerimage(), screenWidth, height);
                    // Skips the image load once the activity is finishing, leaving that view
                    // empty.
                    if (!((Activity) this.context).isFinishing()) {
                        Glide.with((Activity) this.context).load(imgUrl).placeholder(ResourceIds.ColorRes2.default_img).crossFade().into(imageView);
                    }
                    imageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            // The click JSON is parsed on every tap, and the context must be a
                            // BaseActivity2 for the dispatch.
                            OperateAction action = GsonUtil.gson.fromJson(banner.getBannerclick(), OperateAction.class);
                            ActionDispatcher.dispatch((BaseActivity2) AdvPager.this.context, action);
                        }
                    });
                    imageViewList.add(imageView);
                }
                this.imgList[i] = imageViewList;
            }
            this.pager.setAdapter(this.pagerAdapter);
            // Mirrors onPageSelected for the page shown right after the adapter is attached,
            // indexing banners directly by the current item.
            if (this.pager.getCurrentItem() >= 0) {
                if (TextUtils.isEmpty(this.banners.get(this.pager.getCurrentItem()).getBannername())) {
                    this.bannerBg.setVisibility(View.GONE);
                    this.moduleTv.setVisibility(View.GONE);
                } else {
                    this.moduleTv.setText(this.banners.get(this.pager.getCurrentItem()).getBannername());
                    this.moduleTv.setVisibility(View.VISIBLE);
                    this.bannerBg.setVisibility(View.VISIBLE);
                }
            }
        }
        // Dots are rebuilt from scratch on every call and created only for two or more banners.
        this.currentChooseLayout.removeAllViews();
        this.dots.clear();
        if (this.banners.size() > 1) {
            int count = this.banners.size();
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(this.context);
                dot.setImageResource(ResourceIds.DrawableRes2.banner_dot);
                this.dots.add(dot);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.setMargins(ScreenUtils.dipToPx(4.0f), 0, 0, 0);
                this.currentChooseLayout.addView(dot, lParams);
            }
            // The first dot starts highlighted.
            this.dots.get(0).setImageResource(ResourceIds.DrawableRes2.skin_banner_dot_on);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.commentNotify.setOnClickListener(clickListener);
    }

    public void setCommentNotifyVisible(boolean visible) {
        this.commentNotify.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNotifyCount(long count) {
        // The string resource is formatted with the count as its only argument.
        this.msgCountTv.setText(String.format(this.context.getString(ResourceIds.StringRes.new_comment_alert), new Object[]{Long.valueOf(count)}));
    }

    public void setNotifyIcon(String url) {
        // Requests a 27 by 27 scaled image and crops it to a circle.
        Glide.with((Activity) this.context).load(CommonUtils.getScaledImageUrl(url, 27.0f, 27.0f)).placeholder(ResourceIds.DrawableRes2.placeholder_avatar120).bitmapTransform(new Transformation[]{new GlideCircleTransform(this.context)}).into(this.msgIcon);
    }

    public void startRoll() {
        // The isRoll check keeps a second call from starting a parallel chain of ticks, and a
        // single banner never rolls.
        if (this.banners.size() > 1 && !this.isRoll) {
            this.isRoll = true;
            roll();
        }
    }

    public void stopRoll() {
        this.isRoll = false;
        // This handler is private to the view, so removing all its messages cancels only pending
        // roll ticks.
        this.handler.removeCallbacksAndMessages(null);
    }
}
