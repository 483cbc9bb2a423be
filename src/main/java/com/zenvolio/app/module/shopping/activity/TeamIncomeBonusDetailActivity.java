/*
 * Shows a paged list of team bonus bills, 15 per page, for the interest id and role id passed in
 * the intent. onCreate reads the ids, and initBillList sets up the list, footer and empty text,
 * then requests page 1. Later pages load when the last row becomes visible while the footer is
 * Idle. The footer state serves as both paging lock and end marker: Loading blocks further
 * requests, TheEnd stops them, and pageNumber holds the next page to fetch. The title bar's right
 * text opens a web page for the same ids.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.BaseListActivity;
import com.zenvolio.app.module.shopping.bean.BonusBill;
import com.zenvolio.app.network.restful.api.request.business.BonusBillGetParam;
import com.zenvolio.app.network.restful.api.request.business.BonusBillGetResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamIncomeBonusDetailActivity extends BaseListActivity {

    /**
     * Both come from the intent and are -1 when an extra is missing, in which case no page is
     * requested.
     */
    private long roleId;
    private long interestId;

    /**
     * Next page to request: 2 once the first page is shown, then one more after each appended
     * page. Failed loads leave it unchanged, so a retry asks for the same page.
     */
    private int pageNumber;
    private BillAdapter adapter;

    private TextView emptyView;
    private LoadingFooter footer;

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static Intent createIntent(Activity activity, long interestId, long roleId) {
        Intent intent = new Intent(activity, TeamIncomeBonusDetailActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    private void initBillList() {
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
        footer = new LoadingFooter(this);
        // Starting at TheEnd keeps the scroll listener from loading before page 1 has answered;
        // updateFooter later sets the real state.
        footer.setState(LoadingFooter.State.TheEnd);
        listView.getRefreshableView().addFooterView(footer.getView());
        // Pull-to-refresh is off; only reaching the last row triggers loading.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Only an Idle footer starts a request, and it switches to Loading first, so this
                // listener keeps at most one page request in flight.
                if (footer.getState() == LoadingFooter.State.Idle) {
                    footer.setState(LoadingFooter.State.Loading);
                    loadPage(interestId, roleId, pageNumber);
                }
            }

        });
        adapter = new BillAdapter(this, new ArrayList<BonusBill>());
        listView.setAdapter(adapter);
        // Without both ids the list stays empty and a toast reports the error; the footer stays at
        // TheEnd, so no page is ever requested.
        if (interestId != -1 && roleId != -1) {
            loadFirstPage(interestId, roleId);
        } else {
            CommonUtils.showToast(this, getString(R.string.load_error_data));
        }
        // Built here but attached only when the first page comes back empty.
        emptyView = new TextView(this);
        emptyView.setText(getString(R.string.team_empty_alert));
        emptyView.setTextColor(getResources().getColor(R.color.new_tag));
        emptyView.setLineSpacing(0, 1.5f);
        emptyView.setTextSize(16);
        emptyView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * Requests page 1 of 15 bills. A success replaces the list; a failed answer only shows a toast
     * and leaves the footer at TheEnd.
     */
    private void loadFirstPage(long interestId, long roleId) {
        BonusBillGetParam requestParam = new BonusBillGetParam();
        requestParam.setRid(String.valueOf(roleId));
        requestParam.setIid(String.valueOf(interestId));
        requestParam.setPageNumber(1);
        requestParam.setPageSize(15);

        sendRequest(new ApiRequest(requestParam, new MyResponseListener<BonusBillGetResponse>(this) {

            @Override
            public void onResponse(BonusBillGetResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getBBills() != null) {
                    showBills(response.getBBills());
                } else {
                    CommonUtils.showToast(TeamIncomeBonusDetailActivity.this, getString(R.string.server_error));
                }
            }

        }, new MyResponseErrorListener(this)));
    }

    private void loadPage(long interestId, long roleId, int pageNumber) {
        BonusBillGetParam requestParam = new BonusBillGetParam();
        requestParam.setRid(String.valueOf(roleId));
        requestParam.setIid(String.valueOf(interestId));
        requestParam.setPageNumber(pageNumber);
        requestParam.setPageSize(15);

        sendRequest(new ApiRequest(requestParam, new MyResponseListener<BonusBillGetResponse>(this) {

            @Override
            public void onResponse(BonusBillGetResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getBBills() != null) {
                    appendBills(response.getBBills());
                } else {
                    CommonUtils.showToast(TeamIncomeBonusDetailActivity.this, getString(R.string.server_error));
                    // On failure the footer goes back to Idle, so reaching the last row again
                    // retries the same pageNumber.
                    footer.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A transport error frees the footer the same way.
                footer.setState(LoadingFooter.State.Idle);
            }
        }), false);
    }

    /**
     * An empty first page shows the empty text in place of the list.
     */
    private void showBills(List<BonusBill> bills) {
        if (bills.size() == 0) {
            listView.setEmptyView(emptyView);
        }
        adapter.setItems(bills);
        adapter.notifyDataSetChanged();
        updateFooter(bills);
        // Page 1 is loaded, so the scroll listener asks for page 2 next.
        pageNumber = 2;
    }

    private void appendBills(List<BonusBill> bills) {
        adapter.addItems(bills);
        adapter.notifyDataSetChanged();
        updateFooter(bills);
        pageNumber++;
    }

    // A page shorter than the page size means there is nothing more to load
    private void updateFooter(List<BonusBill> newItems) {
        // Example: a full page of 15 leaves the footer Idle, and a 7-bill page sets TheEnd. When
        // the last page holds exactly 15, one more request returns 0 bills and then sets TheEnd.
        if (newItems.size() < 15) {
            footer.setState(LoadingFooter.State.TheEnd);
        } else {
            footer.setState(LoadingFooter.State.Idle);
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // The query string carries the same interest and role ids as the bill requests.
        String url = "http://m.shop.example/app/page?pid=reward&iid=" + interestId + "&rid=" + roleId;
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.team_bonus_details));
        setRightTextOnly(getString(R.string.explain));
        // Reads the keys written by createIntent, using -1 for a missing extra, before
        // initBillList uses them.
        interestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        initBillList();
    }

    class BillAdapter extends DataListAdapter<BonusBill> {

        public BillAdapter(Context context, List<BonusBill> data) {
            super(context, data);
        }

        /**
         * Wraps the text in an HTML font element with color #ff5350, so Html.fromHtml shows it in
         * red after the plain label.
         */
        private String colorText(String text) {
            StringBuilder sb = new StringBuilder();
            String color = "#ff5350";
            sb.append("<font color=\"").append(color).append("\">").append(text).append("</font>");
            return sb.toString();
        }

        private void bindBill(BillViewHolder viewHolder, int position) {

            final BonusBill bill = getItem(position);
            // The label string is followed by the colored amount with a ￥ prefix; Html.fromHtml
            // turns the font element into a colored span.
            viewHolder.moneyView.setText(Html.fromHtml(getString(R.string.team_bonus) + colorText("￥" + bill.getBonus())));

            // Status codes 0 and 1 show the same text; 3 is the only one shown in shopping_red.
            switch (bill.getStatus()) {
                case 0:
                    viewHolder.statusView.setText(getString(R.string.enter_account));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    viewHolder.statusView.setOnClickListener(null);
                    break;
                case 1:
                    viewHolder.statusView.setText(getString(R.string.enter_account));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    viewHolder.statusView.setOnClickListener(null);
                    break;
                case 2:
                    viewHolder.statusView.setText(getString(R.string.processing));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    viewHolder.statusView.setOnClickListener(null);
                    break;
                case 3:
                    viewHolder.statusView.setText(getString(R.string.unbind_account));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.shopping_red));
                    break;
                case 4:
                    viewHolder.statusView.setText(getString(R.string.refund));
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    viewHolder.statusView.setOnClickListener(null);
                    break;
                default:
                    viewHolder.statusView.setText(getString(R.string.unknown));
                    viewHolder.statusView.setOnClickListener(null);
                    break;
            }
            // A missing or zero send time hides the time row; otherwise the value goes to new
            // Date, which reads it as milliseconds since the epoch.
            if (bill.getSendTime() == null || bill.getSendTime() == 0) {
                viewHolder.timeView.setVisibility(View.GONE);
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(getString(R.string.issued_time) + TimeUtils.DATE_FORMAT.format(new Date(bill.getSendTime())));
            }

        }

        /**
         * Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder and
         * are rebound by bindBill.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_income_team, parent, false);
                convertView.setTag(new BillViewHolder(convertView));
            }
            bindBill((BillViewHolder) convertView.getTag(), position);
            return convertView;
        }
    }

    /**
     * Row views, found once per inflated row.
     */
    class BillViewHolder {
        TextView moneyView;
        TextView timeView;
        TextView statusView;

        public BillViewHolder(View parent) {
            moneyView = (TextView) parent.findViewById(R.id.tv_money);
            timeView = (TextView) parent.findViewById(R.id.tv_time);
            statusView = (TextView) parent.findViewById(R.id.tv_status);
        }
    }
}
