/*
 * Shows four order-list fragments, one per tab, in a view pager under a tab strip. The activity's
 * fragment list is shared with the adapter, which swaps in whatever instance the pager actually
 * attaches. After first load and after each page selection, a delayed call asks the shown fragment
 * to update its empty view.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.fragment.OutdoorOrderListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class OutdoorOrderPageActivity extends TitleBarActivity implements
		ViewPager.OnPageChangeListener {


	private ArrayList<OutdoorOrderListFragment> orderFragments;
	/**
	 * Read by position in getPageTitle, so it must match the four fragments in count and order.
	 */
	private static final String[] TAB_TITLES = new String[]{"全部","有效单","待支付","已取消"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle2("订单");
		setContentView(R.layout.activity_joined_activities);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		long userId = AppApplication.getMyUser(getInterestId2()).getId();
		long interestId = getInterestId2();

		// Each fragment gets the same interest and user plus its pager position, 0 to 3.
		orderFragments = new ArrayList<>(4);
		orderFragments.add(OutdoorOrderListFragment.newInstance(interestId, userId,0));
		orderFragments.add(OutdoorOrderListFragment.newInstance(interestId, userId,1));
		orderFragments.add(OutdoorOrderListFragment.newInstance(interestId, userId,2));
		orderFragments.add(OutdoorOrderListFragment.newInstance(interestId, userId,3));

		OrderPagerAdapter viewPagerAdapter = new OrderPagerAdapter(
				getSupportFragmentManager(), orderFragments);
		// Keeping all four pages alive means swiping never destroys and recreates a list.
		viewPager.setOffscreenPageLimit(orderFragments.size());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.addOnPageChangeListener(this);

		tabs.setViewPager(viewPager);
		tabs.setIndicatorColorResource(R.color.blue);
		tabs.setTextColor(getResources().getColor(R.color.blue));
		// Delayed because the pager attaches its fragments after setAdapter returns.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				orderFragments.get(0).updateEmptyView();
			}
		},500);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(final int position) {
		// position is captured as final, so the page selected at that moment is the one refreshed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				orderFragments.get(position).updateEmptyView();
			}
		},300);
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		private List<OutdoorOrderListFragment> fragments;

		public OrderPagerAdapter(FragmentManager fm, List<OutdoorOrderListFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * super may return a fragment the FragmentManager already holds, such as one restored
		 * after recreation; writing it into the shared list keeps the delayed updateEmptyView
		 * calls on the fragment actually shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			OutdoorOrderListFragment fragment =
					(OutdoorOrderListFragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_TITLES[position];
		}

	}


}
