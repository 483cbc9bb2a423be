/*
 * Horizontal strip of tabs kept in a single LinearLayout child. setCurrentItem hands the
 * HomeItemContent at an index to the listener, marks only that child as selected and schedules a
 * smooth scroll that centres it. onMeasure caps each TabView's width before the children are
 * measured. A pending centring scroll is reposted when the view is attached and cancelled when it
 * is detached.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.core.image.glide.transform.ImageTransformation;

import java.util.List;

public class TabPageIndicator extends HorizontalScrollView {

    protected TabPageIndicator(Context context) {
        super(context);
        tabContainer = new LinearLayout(context);
        // The container wraps its content horizontally and fills the height, so the tabs can run
        // wider than the view and scroll.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int currentIndex;
    private int childWidth;
    private LinearLayout tabContainer;
    private Handler handler = new Handler();

    private int tabWidthLimit; //tab宽度上限

    /**
     * Posts to the handler created with the view, then reads getScrollX every 50 ms until two
     * reads in a row match.
     */
    private void waitForScrollStop() {
        handler.post(new Runnable() {
            int scrollX;

            @Override
            public void run() {
                do {
                    scrollX = getScrollX();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (getScrollX() != scrollX);
            }
        });
    }

    /**
     * Holds the centring scroll that is waiting to run; it is non-null only between posting and
     * running.
     */
    private Runnable scrollRunnable;

    private void scrollToTab(final int index) {
        final View tab = tabContainer.getChildAt(index);
        // Cancels an earlier pending scroll, so only the most recently requested tab is centred.
        if (null != scrollRunnable) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {

            @Override
            public void run() {
                // Centres the tab. For example, view width 400 with a tab at left 600 and width
                // 100 gives 600 - 150 = 450, which shows the tab from 150 to 250.
                int scrollPos = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared after running, so onAttachedToWindow does not repost a scroll that has
                // already finished.
                scrollRunnable = null;
            }
        };

        // Posted rather than run directly, so the tab's left and width are read after a layout
        // pass.
        post(scrollRunnable);
    }

    public int getChildWidth() {
        return childWidth;
    }

    /**
     * One tab bound to a HomeItemContent and an index. parent must be non-null before measuring,
     * because onMeasure reads its tabWidthLimit.
     */
    public static class TabView extends LinearLayout {
        private HomeItemContent item;
        private Context context;
        private TabPageIndicator parent;

        private int index;

        public HomeItemContent getHic() {
            return item;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // A limit of 0 or less means no cap. A tab wider than the limit is measured again at
            // exactly the limit, while narrower tabs keep their natural width.
            if(parent.tabWidthLimit > 0) {
                if(getMeasuredWidth() > parent.tabWidthLimit) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(parent.tabWidthLimit, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            }
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    private List<HomeItemContent> items;
    private ImageTransformation transformation;

    public ImageTransformation getTransformation() {
        return transformation;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts a scroll that had not run before the view was detached.
        if (null != scrollRunnable) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != scrollRunnable) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Fills the viewport only for an exact width, so a few short tabs can stretch across the
        // full width.
        setFillViewport(widthMode == MeasureSpec.EXACTLY);

        int tabCount = tabContainer.getChildCount();

        if (tabCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if(tabCount > 2) {
                // Computed before super.onMeasure so that the TabViews see it. For example, a
                // width of 1000 gives a cap of 400 with three or more tabs, and 500 with two.
                tabWidthLimit = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidthLimit = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            // There is no cap with a single tab or with an UNSPECIFIED width.
            tabWidthLimit = -1;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Runs after each finger lift so the scroll is sampled until it settles.
                waitForScrollStop();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setChildWidth(int childWidth) {
        this.childWidth = childWidth;
    }

    public void setCurrentItem(int postion) {
        if (null != listener) {
            // The listener is called before any selection changes. items must hold postion, or get
            // throws.
            listener.onTabSelected(items.get(postion));
        }

        currentIndex = postion;

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View tab = tabContainer.getChildAt(i);
            // Only the child at postion becomes selected, and every other child is deselected.
            final boolean isSelected = i == postion;
            tab.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(postion);
            }
        }
    }

    private OnTabSelectedListener listener;

    public void setEvent(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(HomeItemContent item);
    }

    public void setTransformation(ImageTransformation transformation) {
        this.transformation = transformation;
    }

}
