/*
 * Lists the first-level members of the user's team ten at a time under a summary header, and opens
 * the second-level list for a tapped member. onCreate reads the ids, then initListView sets up
 * headers, footer and adapter with the content hidden, and loadTeamInfo fetches page 1.
 * onFirstPageLoaded shows the content and sets pageNumber to 2. Later pages are requested only
 * when the last item becomes visible while the LoadingFooter is Idle, so the footer state gates
 * paging, and appendPage and updateFooter move it on after each response.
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
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.module.shopping.adapter.TeamMembersAdapter;
import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.app.network.restful.api.request.business.MyTeamParam;
import com.zenvolio.app.network.restful.api.request.business.MyTeamResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.LoadMoreListView;
import com.zenvolio.core.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队（一级成员）
 */
public class MyTeamLevel1Activity extends TitleBarActivity
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private long interestId;
    private long roleId;
    private TextView teamCountView;  //团队总人数
    private TextView totalSalesView;
    private View headerView;
    private View header1View;
    private TextView level1HintView; //我的一级成员（%d）
    private TextView teamCountHintView; //我的一级成员（%d）
    private LinearLayout hintLayout;
    private TeamMembersAdapter adapter;
    private int pageNumber;
    private LoadingFooter loadingFooter;
    private TextView emptyView;

    public static Intent newIntent(Activity activity, long iid, long rid) {
        Intent intent = new Intent(activity, MyTeamLevel1Activity.class);
        intent.putExtra("intrest_id", iid);
        intent.putExtra("role_id", rid);
        return intent;
    }

    /**
     * Wraps the text in an HTML font tag of colour #ff5350 for Html.fromHtml, e.g. "￥12" becomes
     * <font color="#ff5350">￥12</font>.
     */
    private String wrapInRed(String s){
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"").append("#ff5350").append("\">")
                .append(s).append("</font>");
        return sb.toString();
    }

    private void initListView() {
        // The content stays hidden until the first page arrives successfully; if that request
        // fails it stays hidden.
        findViewById(R.id.content).setVisibility(View.GONE);
        LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        teamCountHintView = (TextView) findViewById(R.id.tv_hint_team_member_count);
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint_team_member);

        loadingFooter = new LoadingFooter(this);
        // Starting in TheEnd keeps the last-item callback from loading anything before page 1 has
        // arrived.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only the Idle state starts a load. Switching to Loading first stops repeated
                // callbacks from sending the same page twice while a request is in flight.
                if (loadingFooter.getState() == LoadingFooter.State.Idle) {
                    loadingFooter.setState(LoadingFooter.State.Loading);
                    loadNextPage();
                }
            }
        });
        listView.addFooterView(loadingFooter.getView());
        headerView = getLayoutInflater().inflate(R.layout.list_item_me_team_head, listView, false);
        TextView headhintText = (TextView) headerView.findViewById(R.id.tv_team_level);
        // The header text is built once, from the current time formatted by TimeUtils, and is not
        // refreshed while the screen stays open.
        headhintText.setText("截止至" + TimeUtils.formatDate(System.currentTimeMillis()) + "团队总人数");
        teamCountView = (TextView) headerView.findViewById(R.id.tv_team_member_count);
        totalSalesView = (TextView) headerView.findViewById(R.id.tv_team_total_sales);

        header1View = getLayoutInflater().inflate(R.layout.list_item_me_team_head1, listView, false);
        level1HintView = (TextView) header1View.findViewById(R.id.tv_hint_team_member_count);
        header1View.setVisibility(View.VISIBLE);

        // Two headers and one footer are added before setAdapter, so list positions include them:
        // 0 and 1 are the headers and the first member sits at 2.
        listView.addHeaderView(headerView);
        listView.addHeaderView(header1View);

        List<BusinessUser> items = new ArrayList<>();
        adapter = new TeamMembersAdapter(this, items, 1);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

    }

    /**
     * Requests page 1 with a page size of 10. The summary views are filled only when the response
     * succeeds and carries a distributor; otherwise nothing on screen changes and the footer stays
     * at TheEnd.
     */
    private void loadTeamInfo(long iid, long rid) {
        MyTeamParam param = new MyTeamParam();
        param.setIid(String.valueOf(iid));
        param.setRid(String.valueOf(rid));
        param.setPageSize(10);
        param.setPageNumber(1);
        ApiRequest apiRequest = new ApiRequest(param,
                new MyResponseListener<MyTeamResponse>(this) {
                    @Override
                    public void onResponse(MyTeamResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess() && response.getDistributor() != null){
                            onFirstPageLoaded(response.getDistributors());
                            teamCountView.setText(String.valueOf(response.getDistributor().getTeamNum()));
                            level1HintView.setText("我的一级成员("+String.valueOf(response.getDistributor().getTeam1Num())+")");
                            // The same first-level count goes into the header hint and into the
                            // fixed hint layout that onScroll shows once the headers scroll away.
                            teamCountHintView.setText("我的一级成员("+String.valueOf(response.getDistributor().getTeam1Num())+")");
                            // The bonus total is coloured red by wrapInRed and rendered by
                            // Html.fromHtml.
                            totalSalesView.setText(Html.fromHtml("收入团队奖金总计"+wrapInRed("￥"+response.getDistributor().getTotalBonus())));
                        }
                    }
                }, new MyResponseErrorListener(MyTeamLevel1Activity.this));
        sendRequest(apiRequest);
    }

    /**
     * Replaces the adapter contents rather than appending, then sets pageNumber to 2 so the next
     * scroll to the end asks for the second page.
     */
    private void onFirstPageLoaded(List<BusinessUser> items) {

        findViewById(R.id.content).setVisibility(View.VISIBLE);
        if (items.size() == 0) {
            showEmptyHint();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        updateFooter(items);
        pageNumber = 2;

    }

    /**
     * Sends the current pageNumber with the same ids and page size as page 1. pageNumber advances
     * only in appendPage, so after a failure the footer returns to Idle and the same page is
     * requested on the next scroll to the end.
     */
    private void loadNextPage() {
        MyTeamParam param = new MyTeamParam();
        param.setIid(String.valueOf(interestId));
        param.setRid(String.valueOf(roleId));
        param.setPageSize(10);
        param.setPageNumber(pageNumber);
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
        sendRequest(apiRequest, false);
    }

    private void appendPage(List<BusinessUser> items) {
        // The empty hint appears only when nothing has been loaded at all; an empty later page
        // just ends paging through updateFooter.
        if (items.size()==0 && adapter.getCount()==0){
            showEmptyHint();
        }
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        updateFooter(items);
        pageNumber++;
    }

    /**
     * With 25 members, pages 1 and 2 return 10 each and leave the footer Idle, and page 3 returns
     * 5 and sets TheEnd. With exactly 20, a third request returns 0 before TheEnd is set.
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
        // The extras default to -1. Either id at -1 skips loading and shows a toast instead,
        // leaving the content hidden.
        interestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        initListView();
        if (interestId != -1 && roleId != -1) {
            loadTeamInfo(interestId, roleId);
        } else {
            CommonUtils.showToast(this, "数据加载失败");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Once headers or footers are added, parent.getAdapter() returns the wrapping adapter, so
        // position maps directly. The header and footer views were added without data, so getItem
        // gives null for them and the check below ignores those taps.
        ListAdapter listAdapter = (ListAdapter) parent.getAdapter();
        BusinessUser user = (BusinessUser) listAdapter.getItem(position);
        if (user != null) {
            // The tapped member's iid and rid go to the next screen, the rid as its query rid,
            // while this user's roleId is passed on unchanged.
            startActivity(MyTeamLevel2Activity.newIntent(this, user.getIid(), roleId, user.getNickname(), user.getRid()));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts the headers, so the fixed hint layout appears once the first
        // header has scrolled off the top and hides again when it returns.
        if (firstVisibleItem >= 1) {
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        // Posting defers the work until after the current message, when the headers have had a
        // chance to be laid out; read directly, their heights may still be 0.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int headHeight, head1Height, hintHeight;
                headHeight = headerView.getHeight();
                head1Height = header1View.getHeight();
                hintHeight = headHeight + head1Height;
                RelativeLayout.LayoutParams emptyparm = (RelativeLayout.
                        LayoutParams) emptyView.getLayoutParams();
                // Places the empty text 64 dp below both headers. With headers of 200 px and 120
                // px, and dpToPx giving 192 px for 64 dp, the margin is 512 px. The cast requires
                // emptyView's parent to be a RelativeLayout.
                emptyparm.topMargin = hintHeight + ScreenUtils.dpToPx(64.0F);
                emptyView.setLayoutParams(emptyparm);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTextColor(MyTeamLevel1Activity.this.getResources().getColor(R.color.new_tag));
                emptyView.setLineSpacing(0, 1.5f);
                emptyView.setText("魅力值不足，赶快去组建自己的团队吧");
            }
        });
    }

}
