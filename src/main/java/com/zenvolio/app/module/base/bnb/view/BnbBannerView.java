/*
 * Shows a looping, swipeable image banner with page dots and a comment-notice strip. setBanners
 * builds two sets of image views and the dots, then attaches pagerAdapter, which reports a huge
 * page count and maps each page number back to a banner. startAutoPlay posts a runnable that moves
 * one page every five seconds and re-posts itself until stopAutoPlay clears the flag and the
 * handler queue. The context is cast to Activity, and banner clicks cast it to BaseActivity2, so
 * the view must live inside such an activity.
 */
package com.zenvolio.app.module.base.bnb.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.zenvolio.app3023.R;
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

public class BnbBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    private boolean autoPlaying = false;
    private Context context;
    private List<ArticleBanner> banners = new ArrayList();
    private List<ImageView> dotViews = new ArrayList();
    private LinearLayout dotContainer;
    // Two copies of the page views, used alternately so neighbouring pages never share a view
    private List<ImageView>[] pageViews = new List[2];
    private ViewPager viewPager;
    private Handler handler = new Handler();
    private TextView notifyCountText;
    private View commentNotifyView;
    private ImageView notifyIcon;
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // With two or more banners the pager gets Integer.MAX_VALUE pages to loop through;
            // exactly one banner gives a single fixed page. Zero banners would also give
            // MAX_VALUE, but setBanners does not attach the adapter in that case.
            return banners.size() != 1 ? Integer.MAX_VALUE : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int index = position / banners.size() % 2;
            if (banners.size() == 1) {
                container.removeView(pageViews[index].get(0));
            } else {
                container.removeView(pageViews[index].get(position % banners.size()));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The copy in use flips after each full round of banners. With 3 banners, positions 0
            // to 2 use copy 0 and positions 3 to 5 use copy 1. Position 4 takes view 4 % 3 = 1 of
            // copy 1.
            int index = position / banners.size() % 2;
            Object obj;
            if (banners.size() == 1) {
                container.addView(pageViews[index].get(0));
                // With one banner the page count is 1, so position is always 0 and position % 2
                // picks the same copy as index.
                obj = pageViews[position % 2].get(0);
            } else {
                container.addView(pageViews[index].get(position % banners.size()));
                obj = pageViews[index].get(position % banners.size());
            }

            return obj;
        }
    };

    public BnbBannerView(Context context) {
        this(context, null, 0);
    }

    public BnbBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initView();
    }

    private void initView() {
        LayoutInflater.from(this.context).inflate(R.layout.bnb_list_banner_pager, this);
        this.commentNotifyView = this.findViewById(R.id.llCommentNofity);
        this.notifyCountText = (TextView)this.findViewById(R.id.article_msg_count_tv);
        this.notifyIcon = (ImageView)this.findViewById(R.id.article_msg_icon);
        this.viewPager = (ViewPager)this.findViewById(R.id.adv_pager);
        // The pager is 60% as tall as the screen is wide, e.g. 648 px on a 1080 px screen.
        int bannerHeight = (int)((float)CommonUtils.getDisplayMetrics((Activity)this.context).widthPixels * 0.6F);
        ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
        layoutParams.height = bannerHeight;
        this.viewPager.setLayoutParams(layoutParams);
        this.viewPager.setOnTouchListener(this);
        this.viewPager.addOnPageChangeListener(this);
        this.dotContainer = (LinearLayout)this.findViewById(R.id.current_choose_v);

        // Swap in a scroller with a fixed duration for page switches
        try {
            // mScroller is a private ViewPager field reached by reflection. If it is absent or
            // inaccessible, the exception is only printed and the pager keeps its own scroll
            // timing.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            BnbBannerView.BannerScroller scroller = new BnbBannerView.BannerScroller(this.viewPager.getContext(), new AccelerateInterpolator());
            scrollerField.set(this.viewPager, scroller);
            scroller.setScrollDuration(300);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void scheduleAutoScroll() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked on each tick so stopAutoPlay also halts a run already
                // queued. Each tick posts the next one, giving one page step every 5000 ms.
                if (BnbBannerView.this.autoPlaying) {
                    BnbBannerView.this.viewPager.setCurrentItem(BnbBannerView.this.viewPager.getCurrentItem() + 1);
                    BnbBannerView.this.scheduleAutoScroll();
                }

            }
        }, 5000L);
    }

    /**
     * Resets every dot and lights the one at position, which must be a banner index, not a pager
     * position. With one banner there are no dots, so the size check avoids an index error.
     */
    private void setChooseDot(int position) {
        if (this.banners.size() != 1) {
            for (ImageView view : this.dotViews) {
                view.setImageResource(R.drawable.banner_dot);
            }

            this.dotViews.get(position).setImageResource(R.drawable.skin_banner_dot_on);
        }
    }

    public void startAutoPlay() {
        // The autoPlaying check keeps a second call from starting a second runnable chain, which
        // would make pages advance twice as often.
        if (this.banners.size() > 1 && !this.autoPlaying) {
            this.autoPlaying = true;
            this.scheduleAutoScroll();
        }

    }

    public void stopAutoPlay() {
        this.autoPlaying = false;
        // Clears every pending runnable and message on this handler, not only the scroll tick.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Folds the large pager position back to a banner index; e.g. position 7 with 3 banners
        // lights dot 1.
        this.setChooseDot(position % this.banners.size());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch before ViewPager sees it, so with zero or one banner
        // the pager cannot be swiped.
        return this.banners.size() <= 1;
    }

    public boolean isAutoPlaying() {
        return this.autoPlaying;
    }

    public int getCommentNotifyVisible() {
        return this.commentNotifyView.getVisibility();
    }

    public void setBannerVisible(boolean visibie) {
        this.findViewById(R.id.banner).setVisibility(visibie ? View.VISIBLE:View.GONE);
    }

    public void setBanners(List<ArticleBanner> banners) {
        // The adapter is detached first so the pager does not ask for views while the lists are
        // rebuilt. A null argument leaves the banner empty.
        this.viewPager.setAdapter(null);
        this.banners.clear();
        if (banners != null) {
            this.banners.addAll(banners);
        }

        int bannerWidth = CommonUtils.getDisplayMetrics((Activity) this.context).widthPixels;
        // Images are requested at the full screen width and 40% of it in height, e.g. 1080 x 432.
        int bannerHeight = (int) (CommonUtils.getDisplayMetrics((Activity) this.context).widthPixels * 0.4);
        if (this.banners.size() > 0) {
            // Builds one ImageView per banner for each of the two copies, so 3 banners make 6
            // views, each loading its own image and carrying its own click handler.
            for (int i = 0; i < this.pageViews.length; ++i) {
                List<ImageView> imageViews = new ArrayList();
                for (ArticleBanner banner : this.banners) {
                    ImageView imageView = new ImageView(this.context);
                    String imgUrl = CommonUtils.getImageUrlForSize(banner.getBannerimage(), bannerWidth, bannerHeight);
                    // No load starts once the activity is finishing; that view stays blank but is
                    // still added.
                    if (!((Activity) this.context).isFinishing()) {
                        Glide.with((Activity) this.context).load(imgUrl).placeholder(R.color.default_img).centerCrop().into(imageView);
                    }

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The banner's click field is parsed from JSON into an OperateAction
                            // on each tap and passed to ActionDispatcher.
                            ActionDispatcher.dispatch((BaseActivity2) BnbBannerView.this.context, GsonUtil.gson.fromJson(banner.getBannerclick(), OperateAction.class));
                        }
                    });
                    imageViews.add(imageView);
                }

                this.pageViews[i] = imageViews;
            }

            // The adapter is attached only when there is at least one banner, so an empty list
            // leaves the pager with no adapter.
            this.viewPager.setAdapter(this.pagerAdapter);
        }

        this.dotContainer.removeAllViews();
        this.dotViews.clear();
        // Dots appear only for two or more banners, matching setChooseDot. The first dot starts
        // lit because the pager starts at position 0.
        if (this.banners.size() > 1) {
            int size = this.banners.size();

            for (int i = 0; i < size; ++i) {
                ImageView dotView = new ImageView(this.context);
                dotView.setImageResource(R.drawable.banner_dot);
                this.dotViews.add(dotView);
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(ScreenUtils.dpToPx(8.0F), 0, 0, 0);
                this.dotContainer.addView(dotView, params);
            }

            this.dotViews.get(0).setImageResource(R.drawable.skin_banner_dot_on);
        }

    }

    public void setClickListener(OnClickListener listener) {
        this.commentNotifyView.setOnClickListener(listener);
    }

    public void setCommentNotifyVisible(boolean visible) {
        this.commentNotifyView.setVisibility(visible ? View.VISIBLE:View.GONE);
    }

    public void setNotifyCount(long count) {
        this.notifyCountText.setText(String.format(this.context.getString(R.string.new_comment_alert), new Object[]{Long.valueOf(count)}));
    }

    public void setNotifyIcon(String iconUrl) {
        // Loads the icon at 27 x 27 dp and crops it to a circle, showing the avatar placeholder
        // until the image arrives.
        Glide.with((Activity) this.context).load(CommonUtils.getImageUrlForDp(iconUrl, 27.0F, 27.0F)).placeholder(R.drawable.placeholder_avatar120).bitmapTransform(new Transformation[]{new GlideCircleTransform(this.context)}).into(this.notifyIcon);
    }

    /**
     * Both startScroll forms ignore the requested duration and use scrollDuration instead.
     * initView replaces the 1500 ms default with 300 ms, so every animated page change takes that
     * long, including auto play and the settle after a swipe.
     */
    public class BannerScroller extends Scroller {
        private int scrollDuration = 1500;

        public BannerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setScrollDuration(int scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.scrollDuration);
        }
    }
}
