/*
 * Lists the users who liked the item identified by the "id" extra, paged from the server. A single
 * method, loadLikers, serves both pull-to-refresh, which requests page 1 and replaces the list,
 * and scroll-to-end, which requests pageNum and appends. Both paths mutate likers in place and
 * then notify the adapter built on it. The LoadingFooter state gates paging. Tapping a row opens
 * that liker's role page.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.adapter.GoodsLikerAdapter;
import com.zenvolio.app.network.restful.api.request.business.GoodsLikerParam;
import com.zenvolio.app.network.restful.api.request.business.GoodsLikerResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 查看喜欢列表
 * 
 */
public class GoodsLikerActivity extends TitleBarActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView refreshList;
	private ArrayList<GoodsLikerResponse.PraiseInfos> likers;
	private GoodsLikerAdapter adapter;
	private String keyword;
	private LoadingFooter loadingFooter;
	private int pageNum;

	/**
	 * The keyword travels in the "id" extra and is read back in onCreate.
	 */
	public static void start(Activity context, String keyword) {
		Intent intent = new Intent(context, GoodsLikerActivity.class);
		intent.putExtra("id", keyword);
		context.startActivity(intent);
	}

	private void loadLikers(final boolean refresh) {
		GoodsLikerParam param = new GoodsLikerParam();
		param.setIid(AppApplication.getRole(interestId).getInterestId());
		param.setRid(AppApplication.getRole(interestId).getId());
		param.setKey(keyword);
		// For example, a successful refresh sets pageNum to 2, and each successful append then
		// raises it by one. A failed request leaves it unchanged, so a retry asks for the same
		// page.
		param.setPageNum(refresh ? 1 : pageNum);
		sendRequest(new ApiRequest(param, new MyResponseListener<GoodsLikerResponse>(this) {
			@Override
			public void onResponse(GoodsLikerResponse apiResponse) {
				super.onResponse(apiResponse);
				if (apiResponse.isSuccess()) {
					if (!refresh) {
						pageNum++;
					} else {
						pageNum = 2;
					}
					if (refresh) {
						likers.clear();
					}
					if (apiResponse.getPraiseInfos() != null) {
						likers.addAll(apiResponse.getPraiseInfos());
						// A page of 10 or more items keeps paging Idle. A shorter page, or a null
						// list, ends paging after 500.
						if (apiResponse.getPraiseInfos().size() >= 10) {
							loadingFooter.setState(LoadingFooter.State.Idle);
						} else {
							loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
						}
						// The empty view is installed only when a refresh returns zero items.
						if (refresh && apiResponse.getPraiseInfos().size() == 0) {
							installEmptyView();
						}
					} else {
						loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A non-success response sets Idle so a later scroll can retry.
					loadingFooter.setState(LoadingFooter.State.Idle);
				}
				// The pull-to-refresh indicator is completed whether or not the call succeeded.
				refreshList.onRefreshComplete();
			}
		}, new MyResponseErrorListener(this) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				loadingFooter.setState(LoadingFooter.State.Idle, 500);
				refreshList.onRefreshComplete();
			}
		}), false);
	}

	/**
	 * The empty view is installed at most once: it is skipped when the list already has one.
	 */
	private void installEmptyView() {
		ListView lv = refreshList.getRefreshableView();
		if (lv.getEmptyView() == null) {
			View emptyview = EmptyViewFactory.createEmptyView(layoutInflater, getString(R.string.like_goods_empty_alert));
			refreshList.setEmptyView(emptyview);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Paging is skipped while a load is running or after the last page.
		if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
			return;
		}
		loadingFooter.setState(LoadingFooter.State.Loading);
		loadLikers(false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadLikers(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liker);

		keyword = getIntent().getStringExtra("id");
		setTitle2(getString(R.string.like));

		loadingFooter = new LoadingFooter(this);
		refreshList = (PullToRefreshListView) findViewById(R.id.listView);
		refreshList.setOnRefreshListener(this);
		refreshList.setOnLastItemVisibleListener(this);
		refreshList.getRefreshableView().addFooterView(loadingFooter.getView());
		refreshList.getRefreshableView().setOnItemClickListener(this);

		likers = new ArrayList<>();
		adapter = new GoodsLikerAdapter(this, likers);
		refreshList.setAdapter(adapter);

		// After 500 ms, the refreshing indicator is shown only if nothing has loaded yet. The null
		// check guards the delayed callback.
		refreshList.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (refreshList != null) {
					refreshList.setRefreshing(likers.size() == 0);
				}
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted first, so the footer row maps to likers.size() and is
		// ignored.
		int index = position - refreshList.getRefreshableView().getHeaderViewsCount();
		// 点击的是加载更多的底部视图时不处理
		if (index >= 0 && index < likers.size()) {
			startActivity(RoleIntentFactory.createRoleIntent(this, likers.get(index).getRid()));
		}
	}
}
