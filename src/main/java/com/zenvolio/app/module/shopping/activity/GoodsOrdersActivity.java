/*
 * Shows the user's orders in five tabs. Each tab is an OrderListFragment for the same interest and
 * role ids, with a status filter of -1 or 1 to 4, matched by index to titles. Every page is kept
 * alive. After a short delay, the current page's updateEmptyView is called: tab 0 at startup, then
 * each newly selected page.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zenvolio.app.module.shopping.fragment.OrderListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class GoodsOrdersActivity extends TitleBarActivity implements ViewPager.OnPageChangeListener {
	/**
	 * These must stay in the same order and count as the fragments list, since getPageTitle
	 * indexes this array directly.
	 */
	private static final String[] titles = { "全部", "待付款", "待发货", "待收货", "待评价" };

	private ArrayList<OrderListFragment> fragments;

	public static Intent createIntent(Activity act, long interestId, long roleId){
		Intent intent = new Intent(act, GoodsOrdersActivity.class);
		intent.putExtra("intrest_id", interestId);
		intent.putExtra("role_id", roleId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle2("我的订单");
		setContentView(R.layout.activity_joined_activities);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		long roleId = getIntent().getLongExtra("role_id", -1);
		long interestId = getIntent().getLongExtra("intrest_id", -1);

		// -1 is the filter passed for the "all" tab.
		fragments = new ArrayList<OrderListFragment>(5);
		fragments.add(OrderListFragment.newInstance(interestId, roleId, -1));
		fragments.add(OrderListFragment.newInstance(interestId, roleId, 1));
		fragments.add(OrderListFragment.newInstance(interestId, roleId, 2));
		fragments.add(OrderListFragment.newInstance(interestId, roleId, 3));
		fragments.add(OrderListFragment.newInstance(interestId, roleId, 4));

		OrdersPagerAdapter activitiesPagerAdapter = new OrdersPagerAdapter(getSupportFragmentManager(), fragments);
		// A limit equal to the page count keeps every fragment alive while switching tabs.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(activitiesPagerAdapter);
		viewPager.addOnPageChangeListener(this);

		tabs.setViewPager(viewPager);
		tabs.setIndicatorColorResource(R.color.blue);
		tabs.setTextColor(getResources().getColor(R.color.blue));

		// 延迟刷新第一页的空视图
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				fragments.get(0).updateEmptyView();
			}
		}, 500);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		// The position is captured final, so the delayed run updates the page that was selected.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				fragments.get(position).updateEmptyView();
			}
		}, 300);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	class OrdersPagerAdapter extends FragmentPagerAdapter {

		private List<OrderListFragment> fragments;

		public OrdersPagerAdapter(FragmentManager fm, List<OrderListFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * This stores the fragment actually attached back into the list, which is the activity's
		 * own list. After a restore, that fragment is the one the FragmentManager re-created
		 * rather than the instance built in onCreate, so updateEmptyView reaches the fragment on
		 * screen.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			OrderListFragment fragment = (OrderListFragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

}
