/*
 * Builds one text tab per page of a ViewPager's adapter and draws an underline that follows the
 * pager's scrolling. setViewPager must come first: it registers an inner page listener and builds
 * the tabs, and notifyDataSetChanged reads the pager again on each rebuild. The inner listener
 * copies the pager's page and scroll fraction into currentPosition and currentPositionOffset,
 * scrolls the row and recolours tabs on selection. It then passes each event to the listener set
 * through setOnPageChangeListener. onDraw reads those two fields to place the underline between
 * two tabs.
 */
package com.zenvolio.core.view.tabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.core.util.ScreenUtils;

/**
 * A row of tabs named by the pager adapter's page titles, with a line under the current page.
 * Tapping a tab turns the pager; the row scrolls to keep the current tab in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight = ScreenUtils.dpToPx(2);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedTextColor = 0xFF3F8FE6;
    private int textColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to at least the strip's width, and enabling drawing
        // makes sure onDraw runs to paint the underline.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The underline starts in the selected text colour; setTextColor does not change it later,
        // only setIndicatorColorResource does.
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    /**
     * Colour of the current tab's text; the other tabs stay grey.
     */
    public void setTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            // A pager without an adapter is rejected before any page listener is added or any tab
            // is built.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every tab from scratch, so call it after the adapter's page count or titles change;
     * it needs pager already set by setViewPager.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        int padding = ScreenUtils.dpToPx(12);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            // A final copy, so each click listener keeps its own page index rather than the loop
            // variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 makes the tabs share the row's width equally.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs to the pager's page so the right tab is highlighted before any scroll event
        // arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // Puts the tab's left edge at the left of the strip plus the offset: page 1 half scrolled
        // with 200 px tabs scrolls to tab 1's left plus 100.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Blends the current tab's edges toward the next tab's by the scroll fraction: at 0.25,
        // with tab 0 at 0–200 and tab 1 at 200–400, the underline spans 50 to 250.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the left page of the pair in view, so currentPosition follows the
            // scroll; tab colours wait for onPageSelected.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Skips scrolling when the pager reports a page with no tab built for it yet.
            if (tabsContainer.getChildCount() > position) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            // The delegate is called after the strip has updated itself, so it sees the new state.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
