/*
 * Shows a paged, pull-to-refresh list of the followers of the role given by the "role_id" extra.
 * onCreate builds the list with a loading footer and an adapter over the followers list, then 500
 * ms later puts the list into its refreshing state when nothing is loaded yet. A pull calls
 * onRefresh, which requests the first page with timestamp 0, and reaching the last row requests
 * the next page using the last follower's addTime as the cursor. The response handler uses
 * firstPage to decide between replacing and appending, and the footer state (Idle, Loading,
 * TheEnd) both reports progress and gates further paging.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.adapter.FansListAdapter;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsFollowersListParam;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsFollowersListResponse;
import com.zenvolio.core.network.restful.api.request.account.RolesFollower;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class FansListActivity extends TitleBarActivity implements
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private FansListAdapter adapter;
	private PullToRefreshListView listView;
	private LoadingFooter footer;
	/**
	 * Starts as the same instance the adapter is built with; a first-page response replaces it
	 * with the response's own list, which is why the handler passes it back through setFans.
	 */
	private ArrayList<RolesFollower> followers;

	private long roleId;
	private boolean otherRole;

	/**
	 * While true, the next successful response replaces the list instead of appending to it;
	 * onRefresh sets it and each successful response clears it.
	 */
	private boolean firstPage = true;
	private Handler handler = new Handler();

	/**
	 * Requests up to 20 followers of rid, with timestamp as the paging cursor; onRefresh passes 0
	 * for the first page.
	 */
	private void loadFollowers(long rid, long timestamp) {
		FriendshipsFollowersListParam param = new FriendshipsFollowersListParam(
				BaseApplication.getAccessToken());
		param.setApiNumber(20);
		param.setApiRid(rid);
		param.setApiQueryTimestamp(timestamp);
		ApiRequest request = new ApiRequest(param,
				new MyResponseListener<FriendshipsFollowersListResponse>(this) {
					@Override
					public void onResponse(
							FriendshipsFollowersListResponse response) {
						super.onResponse(response);
						// Runs on every response, but the view is created only once; the list
						// shows it only while it has no data.
						showEmptyView();
						listView.onRefreshComplete();
						if (response.isSuccess()) {
							if (response.getFollowers() != null) {
								// A page shorter than the 20 requested is taken as the last one; 7
								// rows set TheEnd so onLastItemVisible stops paging, while exactly
								// 20 keep Idle and allow one more request.
								if (response.getFollowers().size() < 20)
									footer.setState(
											LoadingFooter.State.TheEnd, 500);
								else
									footer.setState(LoadingFooter.State.Idle);

								if (firstPage)
									followers = (ArrayList<RolesFollower>) response
											.getFollowers();
								else if (followers != null)
									followers.addAll(response.getFollowers());
								else
									followers = (ArrayList<RolesFollower>) response
											.getFollowers();

								if (adapter != null) {
									adapter.setFans(followers);
								}
							} else {
								// A first-page response with no followers empties what an earlier
								// load showed, so a refresh can clear the list.
								if (firstPage && followers != null) {
									followers.clear();
									adapter.notifyDataSetChanged();
								}

								footer.setState(LoadingFooter.State.TheEnd, 500);
							}

							// Only a successful response clears this flag, so after a failed
							// refresh the next success still replaces the list.
							firstPage = false;
						} else {
							// A failed response returns the footer to Idle, so the next scroll to
							// the end retries the same page.
							footer.setState(LoadingFooter.State.Idle);
						}
					}
				}, new MyResponseErrorListener(this) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						showEmptyView();
						listView.onRefreshComplete();
						// Network errors also leave the footer Idle, letting a later scroll retry.
						footer.setState(LoadingFooter.State.Idle, 500);
					}
				});

		sendRequestWithProgress(request, false);
	}

	private void showEmptyView() {
		// The emptiness check keeps repeated calls from adding a second empty view to the parent.
		if (listView.getRefreshableView().getEmptyView() == null) {
			View emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
					ResourceIds.DrawableRes2.empty_ic_find,
					"木有粉丝 =\u035f\u035f\u035e\u035e(●⁰ꈊ⁰● |||)");
			((ViewGroup) listView.getParent()).addView(emptyView);
			listView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Skips the request while one is loading or after the last page. With no follower loaded
		// the first page is requested, because the cursor is read from the last item.
		if (footer.getState() != LoadingFooter.State.Loading) {
			if (footer.getState() != LoadingFooter.State.TheEnd) {
				footer.setState(LoadingFooter.State.Loading);
				loadFollowers(roleId, followers == null || followers.isEmpty() ? 0
						: followers.get(followers.size() - 1).getAddTime());
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting firstPage before the request makes the fresh first page replace the current
		// rows.
		firstPage = true;
		loadFollowers(roleId, 0);
	}

	/**
	 * True only when viewing another role's fans.
	 */
	public boolean isOtherRole() {
		return otherRole;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutRes.activity_my_fans);
		setTitle2("粉丝");

		// Created before the adapter so that both start out holding the same list.
		followers = new ArrayList<RolesFollower>();
		adapter = new FansListAdapter(this, followers);
		listView = (PullToRefreshListView) findViewById(ResourceIds.Id.fans_listView);
		footer = new LoadingFooter(this);

		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footer
				.getView());
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		listView.setAdapter(adapter);

		firstPage = true;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RolesFollower item = (RolesFollower) parent
						.getItemAtPosition(position);
				if (item == null)
					return;

				Intent intent = RoleIntentFactory.createRoleIntent(
						FansListActivity.this, item.getRole().getId());
				startActivity(intent);
			}
		});

		roleId = getIntent().getLongExtra("role_id", -1);

		// otherRole is true whenever role_id differs from the current user's role id for
		// interestId.
		if (roleId != BaseApplication.getCurrentUserRole(interestId).getId())
			otherRole = true;

		// After 500 ms the list enters the refreshing state only if no follower has arrived;
		// otherwise refreshing is set to false.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null)
					listView.setRefreshing(followers.size() == 0);
			}
		}, 500);
	}
}
