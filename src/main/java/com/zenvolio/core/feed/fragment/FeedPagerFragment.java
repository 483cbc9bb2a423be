/*
 * Hosts a tabbed ViewPager of feed pages: a latest list, a followed list and, unless resetTabs(2)
 * is called, a live video list. TabPagerAdapter creates each child on first use and caches it in
 * pages by tab index. When a tab is selected, currentPage is updated and the child's
 * onRestoreState(null) is called. A child that attaches while it is the current page gets the same
 * call after a delay. Activity results are passed on to the two feed pages. resetTabs changes
 * values that onCreateView and the adapter read, so it matters when it is called relative to view
 * creation.
 */
package com.zenvolio.core.feed.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.HomeActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.video.player.LiveVideoListFragment;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

public class FeedPagerFragment extends BaseFragment implements BaseFragment.FragmentCallback {

    /**
     * Only sets the size of the initial pages array; the page count comes from titles.length.
     */
    private int tabCount = 3;
    private ViewPager viewPager;
    /**
     * Passed to setOffscreenPageLimit in onCreateView. With 2 and three tabs, every page stays
     * alive beside the current one.
     */
    private int offscreenLimit = 2;

    private String[] titles = new String[]{
            "最新",
            "关注",
            "直播"
    };

    /**
     * Indexed by tab position. An entry stays null until getItem or instantiateItem fills it.
     */
    private BaseFragment[] pages = new BaseFragment[tabCount];

    private Handler handler = new Handler();
    /**
     * Set in onPageSelected and read by onChildAttached to choose which child starts loading.
     */
    private int currentPage;

    public FeedListFragment getFeedFragment() {
        // Null until page 0 has been created; the cast holds because getItem puts a
        // FeedListFragment there.
        return (FeedListFragment) pages[0];
    }

    /**
     * With 2, the live tab title is dropped, the offscreen limit becomes 1 and pages is replaced
     * by an empty array of length 2. Any other value sets the field back to 3 and leaves titles,
     * the limit and pages as they are.
     */
    public void resetTabs(int tabCount) {
        if (tabCount == 2) {
            offscreenLimit = 1;
            titles = new String[] {
                    "最新",
                    "关注"
            };
            pages = new BaseFragment[tabCount];
        } else {
            this.tabCount = 3;
        }
    }

    public void selectPage(int index, boolean smoothScroll) {
        // Does nothing before onCreateView has built the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(index, smoothScroll);
        }
    }

    @Override
    public void onChildAttached(final BaseFragment child) {
        // Only the child at currentPage gets a start; others are started when their tab is
        // selected. The 500 ms delay runs the call after the attach has finished.
        if (child.equals(pages[currentPage])) {// Start loading the current page after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.onRestoreState(null);
                }
            }, 500);
        }
    }

    public void refreshFeed() {
        // Reads the pager's live position into a local that hides the currentPage field.
        int currentPage = viewPager.getCurrentItem();
        // The live tab is not a FeedListFragment, so refreshFeed does nothing there.
        if (pages[currentPage] instanceof FeedListFragment) {
            ((FeedListFragment)pages[currentPage]).scrollToTopAndRefresh();
        }
    }

    public void selectPage(int pageIdx) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIdx);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two feed pages receive results; page 2 is never sent them.
        if (pages[0] != null){
            pages[0].onActivityResult(requestCode, resultCode, data);
        }
        if (pages[1] != null){
            pages[1].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates with the fragment's own inflater field, not the inflater parameter.
        rootView = this.inflater.inflate(
                ResourceIds.LayoutRes.fragment_feed, container, false);
        viewPager = (ViewPager) rootView.findViewById(ResourceIds.Id.viewPager);
        // Inside HomeActivity on KitKat and later, the top padding grows by the status bar height.
        // Elsewhere the pager's bottom margin and the root's top margin are set to 0, which needs
        // RelativeLayout and FrameLayout layout params.
        if (activity instanceof HomeActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusHeight = CommonUtils.getStatusBarHeight(getActivity());
                rootView.setPadding(
                        rootView.getPaddingLeft(),
                        rootView.getPaddingTop() + statusHeight,
                        rootView.getPaddingRight(),
                        rootView.getPaddingBottom());
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            lp.bottomMargin = 0;
            FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            rootParams.topMargin = 0;
        }


        TabPagerAdapter myAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setPageMargin(ScreenUtils.dpToPx(3.33f));
        viewPager.setPageMarginDrawable(ResourceIds.ColorRes2.item_interest_bg_normal);
        viewPager.setOffscreenPageLimit(offscreenLimit);
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(
                ResourceIds.Id.tabs);
        tabs.setIndicatorColorResource(ResourceIds.ColorRes2.blue);
        tabs.setTextColor(getResources().getColor(ResourceIds.ColorRes2.blue));
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the position here lets onChildAttached start a child that is restored
                // later for this tab.
                currentPage = position;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the keyboard waits 100 ms after the tab change.
                        CommonUtils.hideKeyboard(activity);
                    }
                }, 100);
                // The length check covers a pages array that resetTabs(2) has shortened to 2.
                if (pages != null && pages.length > currentPage) {
                    if (pages[currentPage] != null) {
                        // Called every time the tab is selected, not only the first time; a page
                        // that has not been created yet is skipped.
                        pages[currentPage].onRestoreState(null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates each page once: 0 is a FeedListFragment with list type 3, 1 is one with type
            // 0, and 2 is a LiveVideoListFragment. Any other index stays null.
            if (pages[position] == null) {
                if (position == 0) {
                    pages[position] = new FeedListFragment();
                    ((FeedListFragment)pages[0]).setListType(3);
                } else if (position == 1) {
                    pages[position] = new FeedListFragment();
                    ((FeedListFragment)pages[1]).setListType(0);
                } else if (position == 2) {
                    pages[position] = new LiveVideoListFragment();
                }

            }
            return pages[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the manager already holds for this position, or
            // calls getItem for a new one.
            Object item = super.instantiateItem(container, position);
            // A fragment restored by the manager skips getItem, so keep it in pages here.
            if (pages[position] == null && item instanceof BaseFragment) {
                pages[position] = (BaseFragment) item;
                // A restored page also goes through the current-page check, so it starts loading
                // if it is the visible tab.
                onChildAttached(pages[position]);
            }
            return item;
        }

        @Override
        public int getCount() {
            // The count follows titles: 3 by default, or 2 after resetTabs(2).
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
