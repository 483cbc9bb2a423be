/*
 * Lists the roles followed by the role given in "role_id", with pull-to-refresh, paging, and, on
 * the user's own list, a nickname search header. loadFollows serves both uses: a null keyword
 * pages through follows by role id and addTime cursor, and a keyword searches by nickname into the
 * separate searchResults list. The adapter shows follows until the search field has text, then
 * searchResults; clearing the field switches it back. searchInProgress allows one search in
 * flight, and when that search finishes, a new one starts if the field text changed meanwhile. The
 * header and the adapter are attached on the first successful response, header first.
 */
package com.zenvolio.core.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.adapter.FollowerListAdapter;
import com.zenvolio.core.contacts.bean.LocalRolesFollow;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsFollowListParam;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsFollowListResponse;
import com.zenvolio.core.network.restful.api.request.account.RolesFollower;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class FollowerListActivity extends TitleBarActivity implements
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private FollowerListAdapter adapter;
	private PullToRefreshListView listView;
	private LoadingFooter footer;
	private ArrayList<LocalRolesFollow> follows;

	private LinearLayout headerView;
	private EditText searchEditText;

	private long roleId;
	/**
	 * Records whether the last paged response was full, so clearing the search can put the footer
	 * back to Idle.
	 */
	private boolean hasMore;
	private boolean otherRole;
	/**
	 * Set by searchFollows and cleared when that search's response or error arrives; while it is
	 * true, typing starts no new request.
	 */
	private boolean searchInProgress;

	private boolean firstPage = true;
	/**
	 * Kept apart from follows so that search results never mix into the paged list.
	 */
	private ArrayList<LocalRolesFollow> searchResults;
	private Handler handler = new Handler();

	private void searchFollows(String key) {
		searchInProgress = true;
		loadFollows(key, 0);
	}

	/**
	 * keyword selects the mode: null pages through roleId's follows from timestamp, while non-null
	 * searches by nickname.
	 */
	private void loadFollows(final String keyword, long timestamp) {
		FriendshipsFollowListParam param = new FriendshipsFollowListParam(
				BaseApplication.getAccessToken());
		param.setApiNumber(20);
		// The current time stays as the cursor for searches; for paging it is overwritten with
		// timestamp, so the timestamp passed with a keyword is not used.
		param.setApiQueryTimestamp(System.currentTimeMillis());
		if (keyword != null)
			param.setApiNickname(keyword);
		else {
			param.setApiRid(roleId);
			param.setApiQueryTimestamp(timestamp);
		}

		ApiRequest request = new ApiRequest(param,
				new MyResponseListener<FriendshipsFollowListResponse>(this) {
					@Override
					public void onResponse(FriendshipsFollowListResponse response) {
						super.onResponse(response);
						if (response.isSuccess()) {
							// On the user's own list the search header is added, and setAdapter is
							// called after it so the header can be attached first; another role's
							// list gets only the adapter, once.
							if (!otherRole) {
								if (headerView == null) {
									addSearchHeader();
									listView.setAdapter(adapter);
								}
							} else if (headerView == null && listView.getRefreshableView().getAdapter() == null)
								listView.setAdapter(adapter);

							if (keyword != null) {
								// Each search response replaces the previous results instead of
								// adding to them.
								searchResults.clear();
								if (response.getFollows() != null) {
									if (response.getFollows().size() < 20)
										footer.setState(LoadingFooter.State.TheEnd, 500);
									else
										footer.setState(LoadingFooter.State.Idle);
								}
							} else {
								if (response.getFollows() != null) {
									// As in paging elsewhere, fewer than 20 rows means the end; a
									// full page of 20 sets hasMore and leaves the footer Idle.
									if (response.getFollows().size() < 20) {
										hasMore = false;
										footer.setState(LoadingFooter.State.TheEnd, 500);
									} else {
										hasMore = true;
										footer.setState(LoadingFooter.State.Idle);
									}

									// follows is cleared only when a first-page response actually
									// carries rows; a null list keeps the old rows.
									if (firstPage)
										follows.clear();

								}
								firstPage = false;
							}

							if (response.getFollows() != null) {
								for (RolesFollower follower : response.getFollows()) {
									LocalRolesFollow follow = new LocalRolesFollow(follower);
									// Search rows are kept only while the field still has text, so
									// a response arriving after the field was cleared adds
									// nothing.
									if (keyword == null)
										follows.add(follow);
									else if (!searchEditText.getText().toString().equals(""))
										searchResults.add(follow);
								}
							}

							// The adapter is switched to searchResults only for a search whose
							// field is still non-empty; otherwise it keeps its current list.
							if (keyword != null && !searchEditText.getText().toString().equals("")) {
								adapter.setFollows(searchResults);
							}
							adapter.notifyDataSetChanged();
						} else {
							footer.setState(LoadingFooter.State.Idle);
						}

						// Catches up with typing: if a search for "a" returns while the field
						// reads "ab", a search for "ab" starts, and this repeats until the
						// returned keyword matches the field.
						if (keyword != null) {
							searchInProgress = false;
							if (!keyword.equals(searchEditText.getText().toString()) && !searchEditText.getText().toString().equals(""))
								searchFollows(searchEditText.getText().toString());
						}

						listView.onRefreshComplete();
						// When the catch-up above has started a new search, searchInProgress is
						// true again and the empty view is skipped.
						if (!searchInProgress && (follows == null || follows.size() == 0)) {
							showEmptyView();
						}
					}
				}, new MyResponseErrorListener(this) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						if (!searchInProgress && (follows == null || follows.size() == 0)) {
							showEmptyView();
						}
						listView.onRefreshComplete();
						footer.setState(LoadingFooter.State.Idle, 500);
						// The error path repeats the catch-up, so a failed search does not block
						// later searches.
						if (keyword != null) {
							searchInProgress = false;
							if (!keyword.equals(searchEditText.getText().toString()) && !searchEditText.getText().toString().equals(""))
								searchFollows(searchEditText.getText().toString());
						}
					}
				});

		sendRequestWithProgress(request, false);
	}

	private void addSearchHeader() {
		headerView = (LinearLayout) LayoutInflater.from(FollowerListActivity.this).
				inflate(ResourceIds.LayoutRes.header_follower_search, null);
		searchEditText = (EditText) headerView.findViewById(ResourceIds.Id.editText);

		// The editor action searches only when no search is running and the field has text, and it
		// always consumes the action.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (!searchInProgress && !searchEditText.getText().toString().equals(""))
					searchFollows(searchEditText.getText().toString());
				return true;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// An empty field restores follows; the footer returns to Idle only if the last
				// paged response was full, otherwise it keeps whatever state the search left.
				if (searchEditText.getText().toString().equals("")) {
					adapter.setFollows(follows);
					adapter.notifyDataSetChanged();
					if (hasMore)
						footer.setState(LoadingFooter.State.Idle);
				} else if (!searchInProgress) {
					searchFollows(searchEditText.getText().toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.getRefreshableView().addHeaderView(headerView);
	}

	private void showEmptyView() {
		if (listView.getRefreshableView().getEmptyView() == null) {
			View emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
					ResourceIds.DrawableRes2.empty_ic_find,
					"木有关注 =\u035f\u035f\u035e\u035e(●⁰ꈊ⁰● |||)");
			((ViewGroup) listView.getParent()).addView(emptyView);
			listView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onLastItemVisible() {
		if (footer.getState() != LoadingFooter.State.Loading) {
			if (footer.getState() != LoadingFooter.State.TheEnd && !follows.isEmpty()) {
				footer.setState(LoadingFooter.State.Loading);
				// The cursor is the addTime of the last followed role. Nothing is loaded while
				// follows is empty.
				loadFollows(null, follows.get(follows.size() - 1).getRolesFollow().getAddTime());
			}
		}
	}

	/**
	 * Sets the followed flag on the first entry in follows whose role id matches, leaving
	 * searchResults untouched; nothing here refreshes the adapter.
	 */
	public void updateFollowState(long id, boolean isFollow) {
		if (follows == null || follows.size() <= 0)
			return;

		for (LocalRolesFollow follow : follows) {
			if (follow.getRolesFollow().getRole().getId() == id) {
				follow.setFollowed(isFollow);
				return;
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		firstPage = true;
		// Refresh always reloads the paged list from timestamp 0, never a search.
		loadFollows(null, 0);
	}

	public boolean isOtherRole() {
		return otherRole;
	}

	@Override
	public void onBackPressed() {
		// The first back press only clears the search text, which through onTextChanged restores
		// the paged list; a press with an empty field closes the screen.
		if (searchEditText != null && !searchEditText.getText().toString().equals("")) {
			searchEditText.setText("");
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutRes.activity_my_followers);
		setTitle2("关注");

		roleId = getIntent().getLongExtra("role_id", -1);
		listView = (PullToRefreshListView) findViewById(ResourceIds.Id.listView);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		footer = new LoadingFooter(this);

		// Added before any adapter is set, as with the header.
		listView.getRefreshableView().addFooterView(footer.getView());

		follows = new ArrayList<LocalRolesFollow>();
		searchResults = new ArrayList<LocalRolesFollow>();
		// The adapter shares follows, but it is attached to the list only after the first
		// successful response.
		adapter = new FollowerListAdapter(this, follows);

		firstPage = true;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				LocalRolesFollow item = (LocalRolesFollow) parent
						.getItemAtPosition(position);
				if (item == null)
					return;

				Intent intent = RoleIntentFactory.createRoleIntent(
						FollowerListActivity.this, item.getRolesFollow().getRole().getId());
				startActivity(intent);
			}
		});

		if (roleId != BaseApplication.getCurrentUserRole(interestId).getId())
			otherRole = true;

		// After 500 ms, the list enters the refreshing state only while follows is still empty.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null)
					listView.setRefreshing(follows.size() == 0);
			}
		}, 500);
	}

}
