/*
 * Lists, ten at a time, the second-level members who came from one first-level member, under a
 * header naming that member. The flow mirrors the first-level screen: onCreate reads four extras,
 * initListView builds headers, footer and adapter with the content hidden, and loadTeamInfo
 * fetches page 1. onFirstPageLoaded shows that page and sets pageNumber to 2. Later pages load
 * when the last item is visible while the LoadingFooter is Idle. Every request carries queryRid
 * from the query_rid extra alongside iid and rid.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.shopping.adapter.TeamMembersAdapter;
import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.app.network.restful.api.request.business.MyTeam1Param;
import com.zenvolio.app.network.restful.api.request.business.MyTeamResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.LoadMoreListView;
import com.zenvolio.core.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队（二级成员）
 */
public class MyTeamLevel2Activity extends TitleBarActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Read once in onCreate and reused by both request builders; each is -1 when its extra is
     * missing.
     */
    private long iid;
    private long rid;
    private long queryRid;
    private TextView teamCountView;  //我的一级成员总数
    private TextView hintView; //我的一级成员（%d）
    private TextView totalSalesView; //累计销售额
    private LoadingFooter loadingFooter;
    private LinearLayout hintLayout;
    private TextView emptyView;
    private View headerView;
    private View header1View;

    private int pageNumber;
    private TeamMembersAdapter adapter;

    /**
     * sourceName only feeds the header text, and queryRid is forwarded in every request.
     * MyTeamLevel1Activity passes the tapped member's rid as queryRid.
     */
    public static Intent newIntent(Activity activity, long iid, long rid, String sourceName, long queryRid) {
        Intent intent = new Intent(activity, MyTeamLevel2Activity.class);
        intent.putExtra("intrest_id", iid);
        intent.putExtra("role_id", rid);
        intent.putExtra("name", sourceName);
        intent.putExtra("query_rid", queryRid);
        return intent;
    }

    /**
     * Produces the same #ff5350 font markup as on the first-level screen, for Html.fromHtml.
     */
    private String wrapInRed(String s){
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"").append("#ff5350").append("\">")
                .append(s).append("</font>");
        return sb.toString();
    }

    private void initListView() {
        findViewById(R.id.content).setVisibility(View.GONE);
        LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list_view);
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint_team_member);
        emptyView = (TextView) findViewById(R.id.empty_view);
        loadingFooter = new LoadingFooter(this);
        // TheEnd keeps the last-item callback from loading until page 1 has loaded and
        // updateFooter has set the real state.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only Idle starts a load, and moving to Loading first stops a second request for
                // the same page while one is pending.
                if (loadingFooter.getState() == LoadingFooter.State.Idle) {
                    loadingFooter.setState(LoadingFooter.State.Loading);
                    loadNextPage();
                }
            }
        });
        listView.addFooterView(loadingFooter.getView());
        headerView = getLayoutInflater().inflate(R.layout.list_item_me_team_head, listView, false);
        TextView headhintText = (TextView) headerView.findViewById(R.id.tv_team_level);
        // If the name extra is missing, getStringExtra returns null and string concatenation puts
        // the text "null" inside the quotes.
        headhintText.setText("我的二级成员，来自于“" + getIntent().getStringExtra("name") + "”");
        teamCountView = (TextView) headerView.findViewById(R.id.tv_team_member_count);
        totalSalesView = (TextView) headerView.findViewById(R.id.tv_team_total_sales);

        header1View = getLayoutInflater().inflate(R.layout.list_item_me_team_head1, listView, false);
        hintView = (TextView) header1View.findViewById(R.id.tv_hint_team_member_count);
        // The count hint inside the second header is hidden on this screen, though loadTeamInfo
        // still sets its text.
        hintView.setVisibility(View.GONE);
        header1View.setVisibility(View.VISIBLE);

        // With two headers and a footer, list positions 0 and 1 are headers and the first member
        // sits at 2.
        listView.addHeaderView(headerView);
        listView.addHeaderView(header1View);

        List<BusinessUser> items = new ArrayList<>();
        adapter = new TeamMembersAdapter(this, items, 2);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds the same request as loadNextPage but fixed at page 1; queryRid comes from the field
     * rather than a parameter.
     */
    private void loadTeamInfo(long iid, long rid) {
        MyTeam1Param param = new MyTeam1Param();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));
        param.setPageSize(10);
        param.setPageNumber(1);
        param.setQueryRid(queryRid);
        ApiRequest apiRequest = new ApiRequest(param,
                new MyResponseListener<MyTeamResponse>(this) {
                    @Override
                    public void onResponse(MyTeamResponse response) {
                        super.onResponse(response);
                        // Summary views and the list are filled only on success with a
                        // distributor; otherwise the content stays hidden and the footer stays at
                        // TheEnd, so no paging starts.
                        if (response.isSuccess() && response.getDistributor() != null){
                            onFirstPageLoaded(response.getDistributors());
                            // Here the header count shows the first-level number, and the sales
                            // line puts the order count and the sales total in red through
                            // wrapInRed.
                            teamCountView.setText(String.valueOf(response.getDistributor().getTeam1Num()));
                            hintView.setText("我的一级成员("+String.valueOf(response.getDistributor().getTeam1Num())+")");
                            totalSalesView.setText(Html.fromHtml("团队累计成交"+wrapInRed(String.valueOf(response.getDistributor().getTotalSalesNum())) +"单，累计销售额"+wrapInRed("￥"+response.getDistributor().getTotalSales())));
                        }
                    }
                }, new MyResponseErrorListener(MyTeamLevel2Activity.this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(apiRequest);
    }

    /**
     * Replaces the list contents and sets pageNumber to 2. An empty first page shows the empty
     * hint and ends paging, since 0 is below 10.
     */
    private void onFirstPageLoaded(List<BusinessUser> items) {
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        if (items.size()==0){
            showEmptyHint();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        updateFooter(items);
        pageNumber =2;
    }

    /**
     * Uses the current pageNumber, which advances only in appendPage, so after a failure the
     * footer returns to Idle and the same page is tried again on the next scroll to the end.
     */
    private void loadNextPage() {
        MyTeam1Param param = new MyTeam1Param();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));
        param.setPageSize(10);
        param.setPageNumber(pageNumber);
        param.setQueryRid(queryRid);
        ApiRequest apiRequest = new ApiRequest(param,
                new MyResponseListener<MyTeamResponse>(this) {

                    @Override
                    public void onResponse(MyTeamResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess() && response.getDistributor() != null) {
                            appendPage(response.getDistributors());
                        } else {
                            loadingFooter.setState(LoadingFooter.State.Idle);
                        }
                    }

                }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
        });
        sendRequest(apiRequest);
    }

    private void appendPage(List<BusinessUser> items) {
        // Shows the empty hint only when no member has been loaded at all; an empty later page
        // only ends paging.
        if (items.size()==0 && adapter.getCount()==0){
            showEmptyHint();
        }
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        updateFooter(items);
        pageNumber++;
    }

    /**
     * With 12 members, page 1 brings 10 and leaves the footer Idle, then page 2 brings 2 and sets
     * TheEnd.
     */
    private void updateFooter(List<BusinessUser> items) {
        // 每页10条数据，如果返回的数据小于10，说明加载完了
        if (items.size() < 10) {
            loadingFooter.setState(LoadingFooter.State.TheEnd, 300);
        } else {
            loadingFooter.setState(LoadingFooter.State.Idle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("我的团队");
        setContentView(R.layout.actvity_business_my_team);
        iid = getIntent().getLongExtra("intrest_id", -1);
        rid = getIntent().getLongExtra("role_id", -1);
        queryRid = getIntent().getLongExtra("query_rid", -1);
        initListView();
        // queryRid is not checked here. Only iid or rid at -1 stops the load, shows a toast and
        // leaves the content hidden.
        if (iid != -1 && rid != -1) {
            loadTeamInfo(iid, rid);
        } else {
            CommonUtils.showToast(this, "数据加载失败");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // firstVisibleItem includes the headers, so the hint layout shows once the first header
        // has scrolled away and hides when it returns.
        if (firstVisibleItem >= 1) {
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        // Deferred with a post so the header heights are read after layout rather than possibly as
        // 0.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int headHeight, head1Height, hintHeight;
                headHeight = headerView.getHeight();
                head1Height = header1View.getHeight();
                hintHeight = headHeight + head1Height;
                RelativeLayout.LayoutParams emptyparm = (RelativeLayout.
                        LayoutParams) emptyView.getLayoutParams();
                // The top margin is both header heights plus 64 dp. Headers of 180 px and 100 px,
                // with 64 dp converting to 192 px, give 472 px.
                emptyparm.topMargin = hintHeight + ScreenUtils.dpToPx(64.0F);
                emptyView.setLayoutParams(emptyparm);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTextColor(MyTeamLevel2Activity.this.getResources().getColor(R.color.new_tag));
                emptyView.setLineSpacing(0, 1.5f);
                emptyView.setText("TA的魅力值不足，还没有团队");
            }
        });
    }
}
