/*
 * Lists the activities a role has joined, built from the ids that createIntent packs into the
 * intent. When the list belongs to someone else, or the role has no publish entry, it shows only a
 * MyActivityFragment page and hides the tab strip. Otherwise it adds a second page of published
 * activities with tab titles. The fragments list and titles map are filled in onCreate, and
 * TabPagerAdapter reads both to serve pages and titles.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.fragment.ActivityListFragment2;
import com.zenvolio.app.module.outdoors.fragment.MyActivityFragment;
import com.zenvolio.app.module.outdoors.fragment.PublishedActivityFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报过名的活动
 */

public class JoinedActivitiesActivity extends TitleBarActivity {

    /**
     * Pages in tab order; the adapter reads this list directly, so it is filled before setAdapter
     * in both branches.
     */
    private ArrayList<ActivityListFragment2> fragments;
    /**
     * Created only in the two-tab branch; in the single-page branch the tab strip is hidden and
     * never bound to the pager.
     */
    private HashMap<Integer, String> titles;

    /**
     * These extra keys, including the spelling "intrest_id", must match the ones onCreate reads.
     */
    public static Intent createIntent(Activity activity, long interestId,
                                      long rid, long uid, int sex,
                                      boolean isOtherPeople) {
        Intent intent = new Intent(activity, JoinedActivitiesActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", rid);
        intent.putExtra("user_id", uid);
        intent.putExtra("is_other_people", isOtherPeople);
        intent.putExtra("user_sex", sex);
        return intent;
    }


    /**
     * 是否显示可以访问活动或发布活动的入口
     */
    private boolean hasPublishEntry() {
        // Uses the inherited interestId, not the intent extra. For a flag of 0 or more it tests
        // CommonUtils.hasFlag(flag, 2); a negative flag falls back to isPro().
        long flag = AppApplication.getUserRole(interestId).getInterest().getFlag();
        return flag >= 0 ? CommonUtils.hasFlag(flag, 2) : AppApplication.getUserRole
                (interestId).getInterest().isPro();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_joined_activities);
        setTitle2(getString(R.string.company_event_name));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R
                .id.tabs);
        // A missing extra counts as someone else's list, so only one page shows; a missing sex
        // defaults to 1.
        boolean isOtherPeople = getIntent().getBooleanExtra
                ("is_other_people", true);
        long interest_id = getIntent().getLongExtra("intrest_id", 0);
        long rid = getIntent().getLongExtra("role_id", 0);
        long uid = getIntent().getLongExtra("user_id", 0);
        int sex = getIntent().getIntExtra("user_sex", 1);

        fragments = new ArrayList<>();

        TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager());

        // Because of short-circuiting, hasPublishEntry runs only when isOtherPeople is false.
        if (isOtherPeople || !hasPublishEntry()) {
            tabs.setVisibility(View.GONE);
            fragments.add(MyActivityFragment.newInstance(interest_id, rid,
                    uid, sex));
            viewPager.setAdapter(adapter);
        } else {
            titles = new HashMap<>();
            titles.put(0, "参加的");
            titles.put(1, "发布的");

            fragments.add(MyActivityFragment.newInstance(interest_id, rid, uid,
                    sex));
            fragments.add(PublishedActivityFragment.newInstance(interest_id,
                    rid, uid));

            // setViewPager comes after setAdapter so the strip can read the page count and the
            // titles map.
            viewPager.setAdapter(adapter);

            tabs.setVisibility(View.VISIBLE);
            tabs.setIndicatorColorResource(R.color.blue);
            tabs.setTextColor(getResources().getColor(R.color.blue));
            tabs.setViewPager(viewPager);


        }


    }


    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The list already holds ActivityListFragment2 items.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
