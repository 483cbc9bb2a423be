/*
 * Lists recommended users for the current interest in a paged list, ten per request. onCreate
 * builds the list with a loading footer and loads page 1 behind a progress cover; reaching the
 * last row loads the next page while the footer is neither Loading nor TheEnd. Each successful
 * page is appended to users, which the adapter displays, and tapping a row opens that user's role
 * screen.
 */
package com.zenvolio.core.contacts.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.adapter.NearbyFriendsAdapter2;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.RecommendUsersListResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendUsersActivity extends TitleBarActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {

    private PullToRefreshListView listView;
    private int pageNumber=1; //下一次要加载的页码
    private NearbyFriendsAdapter2 adapter;
    private LoadingFooter loadingFooter;
    private List<UserRole> users = new ArrayList<>();

    /**
     * Requests page pageNumber for the current interest and role. A full page of 10 advances
     * pageNumber and leaves the footer Idle for the next scroll, while a shorter page marks
     * TheEnd. Example: 10 rows on page 1 set pageNumber to 2, then 4 rows on page 2 end paging. A
     * failed or unsuccessful response leaves pageNumber unchanged, so the next scroll retries the
     * same page.
     */
    private void loadPage(boolean withProgress) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.USER_RECOMMEND_LIST);
        param.setResponseClazz(RecommendUsersListResponse.class);
            param.putParam("iid",interestId);
            param.putParam("rid", BaseApplication.getCurrentUserRole(interestId).getId());
            param.putParam("pageSize", 10);
            param.putParam("pageNumber", pageNumber);

        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<RecommendUsersListResponse>(this) {
            @Override
            public void onResponse(RecommendUsersListResponse response) {
                super.onResponse(response);
                // Called on every response; it attaches the empty view only the first time.
                showEmptyView();
                hideProgress();

                if (response.isSuccess() && response.getData() != null) {
                    if (response.getData().size() >= 10) {
                        //加载满一页，则可以加载下一页
                        pageNumber++;
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    } else {
                        //加载的数量小于10个则加载到底了
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    }
                    users.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                showEmptyView();
                hideProgress();
                super.onErrorResponse(error);
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), withProgress);
    }

    @Override
    public void onLastItemVisible() {
        // Skips while a page is in flight or after the last page, so scrolling cannot start
        // overlapping loads or ask past the end.
        if (loadingFooter.getState() == LoadingFooter.State.Loading
                || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        loadingFooter.setState(LoadingFooter.State.Loading);
        loadPage(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearby_friends);
        setTitle2("达人推荐");

        initViews();
        loadFirstPage();
    }

    private void initViews() {
        listView = (PullToRefreshListView)findViewById(R.id.lv);

        //设置脚布局
        loadingFooter = new LoadingFooter(this);
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        // Pull-to-refresh is off; paging happens only through onLastItemVisible.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        listView.setOnLastItemVisibleListener(this);

        //初始化适配器
        adapter = new NearbyFriendsAdapter2(this, 0, users);
        listView.setAdapter(adapter);
    }

    private void loadFirstPage() {
        //加载第一页
        showProgress2();
        loadPage(false);
    }



    /**
     * Adds one empty view to the list's parent and registers it with the list, returning early
     * once one is already set.
     */
    private void showEmptyView() {
        if (listView.getRefreshableView().getEmptyView() != null) {
            return;
        }
        View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, R.drawable.empty_ic_find,"你是在火星吗");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is a row before the users, so position n maps to users[n - 1]; positions past
        // the data, such as the footer, are ignored.
        if (position ==0 || position - 1 >= users.size()) {
            return;
        }
        startActivity(RoleIntentFactory.createRoleIntent(this, users.get(position - 1).getId()));
    }
}
