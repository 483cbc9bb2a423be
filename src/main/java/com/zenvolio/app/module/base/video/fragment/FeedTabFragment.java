/*
 * Hosts a swipeable tab bar whose tab set depends on whether PendingStore reports the default
 * user: five tabs, or six with a leading RecommendFragment tab. TabPagerAdapter builds pages
 * lazily into the shared tabFragments array, which the selection listener, onChildAttached and
 * onActivityResult read back. The last two tabs hold empty placeholder pages and start an activity
 * when chosen: login for the default user, otherwise a contacts or feed screen. onResume then
 * moves the pager off those tabs. Choosing any other tab records currentPosition and asks that
 * page to refresh through onRestoreState.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenvolio.app.fragment.RecommendFragment;
import com.zenvolio.app.fragment.ShopFragment;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.HomeActivity;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.video.player.LiveVideoListFragment;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

public class FeedTabFragment extends BaseFragment implements BaseFragment.FragmentCallback {

    private ViewPager viewPager;
    private String[] tabTitles;
    private BaseFragment[] tabFragments;
    /**
     * currentPosition is the last page recorded by the selection listener, and it decides which
     * attaching child gets refreshed. tabCount and offscreenPageLimit both equal the number of
     * titles.
     */
    private int currentPosition,tabCount,offscreenPageLimit;
    private Handler handler = new Handler();

    @Override
    public void onChildAttached(final BaseFragment fragment) {
        // Only the currently selected page refreshes on attach, after 500 ms. Other tabs attach
        // silently and refresh later, when they are selected.
        if (fragment.equals(tabFragments[currentPosition])) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    fragment.onRestoreState(null);
                }
            }, 500);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only indexes 0 and 1 receive the result, and only once the adapter has created them.
        if (tabFragments[0] != null) {
            tabFragments[0].onActivityResult(requestCode, resultCode, data);
        }

        if (tabFragments[1] != null) {
            tabFragments[1].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_feed, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Inside HomeActivity on API 19 and above, the root gets extra top padding equal to the
        // status bar height. Hosted anywhere else, the pager's bottom margin and the root's top
        // margin are zeroed. That branch needs the pager inside a RelativeLayout and the root
        // inside a FrameLayout, or the casts throw.
        if (activity instanceof HomeActivity) {
            if (Build.VERSION.SDK_INT >= 19) {
                int statusBarHeight = CommonUtils.getStatusBarHeight(getActivity());
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusBarHeight, rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
        } else {
            ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin = 0;
            ((FrameLayout.LayoutParams) rootView.getLayoutParams()).topMargin = 0;

        }
        // Index layout for the default user: 0 and 1 are video lists, 2 is the shop, 3 and 4
        // launch activities. For other users: 0 is recommend, 1 and 2 are video lists, 3 is the
        // shop, 4 and 5 launch activities.
        if(PendingStore.isDefaultUser()){
            tabTitles = new String[]{"禅修","讲座","商城","共修","活动"};
        }else{
            tabTitles = new String[]{"推荐", "禅修","讲座","商城","共修","活动"};
        }
        tabCount = tabTitles.length;
        // Because the limit equals the tab count, every page stays attached once created, so the
        // tabFragments entries remain valid while the pager lives.
        offscreenPageLimit = tabTitles.length;
        tabFragments = new BaseFragment[tabCount];
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setPageMargin(ScreenUtils.dpToPx(3.33f));
        viewPager.setPageMarginDrawable(R.color.item_interest_bg_normal);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setIndicatorColorResource(R.color.blue);
        tabs.setTextColor(getResources().getColor(R.color.blue));
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Indexes length-2 and length-1 are the launch tabs in both layouts, for example 3
                // and 4 with five tabs or 4 and 5 with six. The default user goes to login with
                // from=4 instead.
                if (position == tabTitles.length - 2) {
                    if (PendingStore.isDefaultUser()) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("from", 4);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ContactsChooseActivity.class);
                        intent.putExtra("from",103);
                        startActivity(intent);
                    }
                } else if (position == tabTitles.length - 1) {
                    if (PendingStore.isDefaultUser()) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("from", 4);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, FeedListActivity.class);
                        intent.putExtra("type", 4);
                        intent.putExtra("subject", "活动栏");
                        intent.putExtra("id", 9L);
                        startActivity(intent);
                    }
                } else if(position == tabTitles.length-3&&PendingStore.restartApp(getActivity())){
                }
                else {
                    currentPosition	= position;
                    // The soft keyboard is hidden 100 ms after the switch. The refresh runs only
                    // if the index is within the array and that page has already been created.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            CommonUtils.hideSoftInput(activity);
                        }
                    }, 100);
                    if(tabFragments!=null&&tabFragments.length>currentPosition&&tabFragments[currentPosition]!=null){
                        tabFragments[currentPosition].onRestoreState(null);
                    }
                }
            }

        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return, leave the activity-launching tabs. These are the last two indexes in either
        // layout.
        if(viewPager.getCurrentItem()==tabTitles.length-1||viewPager.getCurrentItem()==tabTitles.length-2){
            viewPager.setCurrentItem(0);
        }
        Log.i(tag,"onResume: "+viewPager.getCurrentItem());
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions the child fragment manager does not
     * already hold, and each result is stored in tabFragments for the listeners to reach.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Worked types: for the default user, video indexes 0 and 1 get type position+1, which
            // is 1 and 2. For other users, indexes 1 and 2 get type position, also 1 and 2, so
            // both layouts show the same two lists. Shop and placeholder entries are rebuilt on
            // every call, while a video list already in the array is reused.
            if(PendingStore.isDefaultUser()){
                if (position == tabTitles.length - 3){
                    tabFragments[position] = new ShopFragment();
                }else if (position == tabTitles.length - 2 || position == tabTitles.length - 1) {
                    tabFragments[position] = new BaseFragment();
                } else {
                    if (tabFragments[position] == null) {
                        tabFragments[position] = new LiveVideoListFragment();
                        ((LiveVideoListFragment) tabFragments[position]).setType(position + 1);
                    }
                }
            }else{
                if (position == 0) {
                    tabFragments[position] = new RecommendFragment();
                } else if (position == tabTitles.length - 3){
                    tabFragments[position] = new ShopFragment();
                }else if (position == tabTitles.length - 2 || position == tabTitles.length - 1) {
                    tabFragments[position] = new BaseFragment();
                } else {
                    if (tabFragments[position] == null) {
                        tabFragments[position] = new LiveVideoListFragment();
                        ((LiveVideoListFragment) tabFragments[position]).setType(position);
                    }
                }
            }
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            // The count follows the titles fixed in onCreateView, so the adapter must be created
            // after tabTitles is assigned, as it is there.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
