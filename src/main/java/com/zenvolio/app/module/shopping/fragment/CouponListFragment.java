/*
 * Shows the coupons of one status as a pull-to-refresh list filled from a paged coupon API. A
 * refresh, started by pulling, by lazyLoad or by onRestoreState through setRefreshing, fetches
 * page 1 of 20 and replaces the rows. Reaching the last row while the footer is Idle fetches
 * pageNumber and appends it. setCoupons resets pageNumber to 2 and raises listGeneration, and each
 * page request keeps the generation it was sent under, so its reply is dropped if a refresh result
 * lands first. The footer state also acts as the paging lock: Idle allows a load, Loading blocks
 * repeats, TheEnd stops paging.
 */
package com.zenvolio.app.module.shopping.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.shopping.adapter.CouponAdapter2;
import com.zenvolio.app.network.restful.api.request.business.CouponListParam;
import com.zenvolio.app.network.restful.api.request.business.CouponListResponse;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.fragment.LazyFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListFragment extends LazyFragment {

    /**
     * Maps status 1, 2 and 3 to the string naming that coupon state in the empty-list message; for
     * any other status get returns null, and onViewCreated then fails unboxing it for getString.
     */
    static final Map<Integer,Integer> statusTitles = new HashMap<>();
    static {
        statusTitles.put(1,R.string.coupons_un_used);
        statusTitles.put(2,R.string.coupons_overdue);
        statusTitles.put(3,R.string.coupons_used);
    }

    private long roleId;
    private long interestId;
    private int status;
    /**
     * Next page to request: 2 after each refresh, one higher after each appended page, and
     * unchanged when a page fails, so the same page is asked for again.
     */
    private int pageNumber;
    /**
     * Raised each time a refresh result replaces the list, so page responses requested before it
     * are ignored.
     */
    private int listGeneration;

    private PullToRefreshListView listView;
    private LoadingFooter footer;
    private DataListAdapter<OrderSettleResponse.Coupons> adapter;
    private View emptyView;

    /**
     * onViewCreated reads these three argument keys back by the same strings, so a key changed
     * here must be changed there too.
     */
    public static CouponListFragment newInstance(long roleId,long interestId,int status){
        CouponListFragment listFragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("role_id",roleId);
        bundle.putLong("intrest_id",interestId);
        bundle.putInt("status",status);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    private void loadCouponPage(long roleId,long iid,int status,int pageNumber) {
        CouponListParam param = new CouponListParam();
        param.setIid(iid);
        param.setRid(roleId);
        param.setStatus(status);
        param.setPageNumber(pageNumber);
        param.setPageSize(20);
        final int generation = listGeneration;
        sendRequest(new ApiRequest(param, new MyResponseListener<CouponListResponse>(getActivity()) {
            @Override
            public void onResponse(CouponListResponse response) {
                super.onResponse(response);
                // Example: page 3 is in flight at generation 4 when the user pulls to refresh, and
                // setCoupons makes it 5; the page 3 reply still carries 4, so it is dropped rather
                // than appended after the fresh page 1, and the footer set by the refresh is kept.
                if (generation != listGeneration){
                    return;
                }
                if (response.isSuccess()){
                    appendCoupons(response.getCoupon());
                }else {
                    // Back to Idle without raising pageNumber, so reaching the end again retries
                    // the same page; the error handler below does the same.
                    footer.setState(LoadingFooter.State.Idle,300);
                }
            }
        },new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (generation != listGeneration){
                    return;
                }
                footer.setState(LoadingFooter.State.Idle,300);
            }
        }),false);
    }

    /**
     * Asks for page 1 at the paging size of 20. The refresh header is closed on every outcome, and
     * only a successful result replaces the rows, so a failed refresh keeps the old rows, page and
     * footer.
     */
    private void refreshCoupons(long roleId,long iid,int status){
        CouponListParam param = new CouponListParam();
        param.setIid(iid);
        param.setRid(roleId);
        param.setStatus(status);
        param.setPageNumber(1);
        param.setPageSize(20);
        sendRequest(new ApiRequest(param, new MyResponseListener<CouponListResponse>(getActivity()) {
            @Override
            public void onResponse(CouponListResponse response) {
                super.onResponse(response);
                listView.onRefreshComplete();
                if (response.isSuccess()){
                    setCoupons(response.getCoupon());
                }
            }
        },new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
            }
        }),false);
    }


    /**
     * Example: after a refresh pageNumber is 2; appending page 2 makes it 3, so the next scroll
     * requests page 3.
     */
    protected void appendCoupons(List<OrderSettleResponse.Coupons> coupons){
        pageNumber++;
        adapter.addItems(coupons);
        adapter.notifyDataSetChanged();
        updateFooterState(coupons);
    }

    // A page shorter than the page size means there is nothing more to load
    private void updateFooterState(List<OrderSettleResponse.Coupons> coupons){
        // Example: a page of 20 leaves the footer Idle for another load, while a page of 7 or a
        // null list sets TheEnd; a last page of exactly 20 needs one more request before TheEnd is
        // reached.
        if (coupons == null || coupons.size()<20){
            footer.setState(LoadingFooter.State.TheEnd,300);
        }else {
            footer.setState(LoadingFooter.State.Idle,300);
        }
    }

    /**
     * The empty view is attached only here, so an empty adapter shows no placeholder before the
     * first refresh result. pageNumber becomes 2 because page 1 is what was just loaded, and
     * raising listGeneration discards every page reply requested before this result.
     */
    protected void setCoupons(List<OrderSettleResponse.Coupons> coupons){
        listView.setEmptyView(emptyView);
        listView.onRefreshComplete();
        adapter.setItems(coupons);
        adapter.notifyDataSetChanged();
        updateFooterState(coupons);
        pageNumber = 2;
        listGeneration++;
    }

    /**
     * With neither an adapter nor saved state, this calls setRefreshing(true) at once, the same
     * call lazyLoad makes. Otherwise it waits 500 ms and passes true only when the adapter holds
     * no rows.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (adapter == null && savedInstanceState == null){
            listView.setRefreshing(true);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(adapter.getCount()==0);
                }
            },500);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_coupons,null);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
        listView.setBackgroundColor(getResources().getColor(R.color.gray1));
        return view;
    }

    @Override
    protected void lazyLoad() {
        // setRefreshing(true) shows the refresh header, and the pull-to-refresh library then calls
        // the listener set in onViewCreated, which runs refreshCoupons.
        listView.setRefreshing(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.interestId = getArguments().getLong("intrest_id");
        this.roleId = getArguments().getLong("role_id");
        this.status = getArguments().getInt("status");
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
        int margin = (int) getResources().getDimension(R.dimen.margin_horizontal);
        listView.getRefreshableView().setPadding(margin, 0, margin, 0);
        listView.setBackgroundColor(getResources().getColor(R.color.gray1));
        listView.getRefreshableView().setDividerHeight(ScreenUtils.dpToPx(11.33f));
        listView.getRefreshableView().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        adapter = new CouponAdapter2(getActivity(), new ArrayList<OrderSettleResponse.Coupons>());

        emptyView = EmptyViewFactory.createEmptyView(getActivity().getLayoutInflater(),
                R.drawable.empty_ic_find, "暂无"+getString(statusTitles.get(status))+"滴优惠券 (°\u0f40°)");

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCoupons(roleId,interestId,status);
            }
        });

        footer = new LoadingFooter(getActivity());
        // The footer starts at TheEnd, so the last-item listener ignores scrolling until the first
        // refresh result sets Idle or TheEnd.
        footer.setState(LoadingFooter.State.TheEnd);
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Setting Loading before sending keeps repeated last-item callbacks from
                // requesting the same page twice; only a page reply or a refresh result moves the
                // footer out of Loading.
                if (footer.getState() == LoadingFooter.State.Idle){
                    footer.setState(LoadingFooter.State.Loading);
                    loadCouponPage(roleId,interestId,status,pageNumber);
                }
            }
        });
    }
}
