/*
 * Lists commission bills for a role and interest pair page by page, ten per page, grouped under
 * day headers. onCreate builds the empty view and the footer, wires the adapter, and fetches page
 * 1 as a refresh; later pages load when the last row becomes visible while the footer is idle.
 * setBills replaces the list and sets pageNumber to 2, appendBills adds rows and increments it,
 * and both let updateFooter decide whether more pages may exist. The LoadingFooter state is the
 * shared gate: Loading blocks duplicate fetches and TheEnd stops paging. The right title-bar text
 * opens an explanation web page for the same ids.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.BaseListActivity;
import com.zenvolio.app.module.shopping.bean.CommissionBill;
import com.zenvolio.app.network.restful.api.request.business.CommissionBillGetParam;
import com.zenvolio.app.network.restful.api.request.business.CommissionBillGetResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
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

public class CommissionDetailActivity extends BaseListActivity {

    private long roleId;
    private long interestId;

    private LoadingFooter loadingFooter;
    private TextView emptyView;
    private DataListAdapter<CommissionBill> billAdapter;
    private ImageTransformation roundedTransform;
    /**
     * Next page to request, counted from 1: it is set to 2 after the first page and increased once
     * per appended page.
     */
    private int pageNumber;

    public static Intent createIntent(Activity activity, long interestId, long roleId) {
        Intent intent = new Intent(activity, CommissionDetailActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    /**
     * Example: with pageNumber at 2, the page-2 rows are added and pageNumber becomes 3 for the
     * next scroll. updateFooter sees only this page's size.
     */
    private void appendBills(List<CommissionBill> list){
        billAdapter.addItems(list);
        billAdapter.notifyDataSetChanged();
        updateFooter(list);
        pageNumber++;
    }

    /**
     * isRefresh decides both which loading indicator to stop and whether the rows replace or
     * extend the list.
     */
    private void loadBills(final boolean isRefresh, long interestId, long roleId, int p) {
        CommissionBillGetParam param = new CommissionBillGetParam();
        param.setRid(String.valueOf(roleId));
        param.setIid(String.valueOf(interestId));
        param.setPageNumber(p);
        param.setPageSize(10);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<CommissionBillGetResponse>(this) {
            @Override
            public void onResponse(CommissionBillGetResponse response) {
                super.onResponse(response);
                // The indicator is reset before the data is handled, so that setBills or
                // appendBills can then move the footer to TheEnd through updateFooter; in the
                // reverse order the footer would end up Idle and paging would continue.
                if (isRefresh){
                    listView.onRefreshComplete();
                }else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
                // A failed response, or one with null bills, leaves the rows and pageNumber
                // untouched with the footer Idle, so the next last-item-visible event retries the
                // same page.
                if (response.isSuccess() && response.getCBills() != null){
                    if (isRefresh){
                        setBills(response.getCBills());
                    }else {
                        appendBills(response.getCBills());
                    }
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (isRefresh){
                    listView.onRefreshComplete();
                }else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        });
        sendRequest(request);
    }


    private void setBills(List<CommissionBill> bills) {
        // The empty view is attached only when the replacing list has no rows.
        if (bills.size() == 0){
            listView.setEmptyView(emptyView);
        }
        billAdapter.setItems(bills);
        billAdapter.notifyDataSetChanged();
        updateFooter(bills);
        // Page 1 is what was just shown, so paging restarts from page 2 after any refresh.
        pageNumber = 2;
    }

    private void updateFooter(List<CommissionBill> bills) {
        // A short page marks the end: 7 bills set TheEnd, while exactly 10 leave the footer Idle
        // so another page is tried. If the total is a multiple of 10, the next fetch returns an
        // empty page, and only then is TheEnd reached.
        if (bills.size() < 10) {
            loadingFooter.setState(LoadingFooter.State.TheEnd, 300L);
        }else {
            loadingFooter.setState(LoadingFooter.State.Idle);
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        String url = "http://m.shop.example/app/page?pid=commission&iid=" + interestId + "&rid=" + roleId;
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.commission_info));
        interestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        setRightTextOnly(getString(R.string.explain));

        // Built in code with full-size frame layout params; only setBills attaches it.
        emptyView = new TextView(this);
        emptyView.setText(getString(R.string.team_empty_alert));
        emptyView.setTextColor(getResources().getColor(R.color.new_tag));
        emptyView.setLineSpacing(0, 1.5F);
        emptyView.setTextSize(16F);
        emptyView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);

        loadingFooter = new LoadingFooter(this);
        // The footer starts at TheEnd, so the last-item listener does nothing until the first page
        // arrives and updateFooter resets it.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        // Pull-to-refresh is turned off, so the initial call is the only refresh and paging is
        // driven only by the last-item listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only the Idle state starts a load. Moving to Loading first makes repeated
                // last-item events fall through while a request is in flight.
                if (loadingFooter.getState() == LoadingFooter.State.Idle){
                    loadingFooter.setState(LoadingFooter.State.Loading);
                    loadBills(false, interestId, roleId, pageNumber);
                }
            }
        });

        billAdapter = new BillAdapter(this, new ArrayList<CommissionBill>());
        listView.setAdapter(billAdapter);
        // Rounded-corner transform shared by every row's thumbnail, with its radius taken from the
        // good_ru_16px dimension.
        roundedTransform =new ImageTransformation(Glide.get((Context) this).getBitmapPool(),
                (int) this.getResources().getDimension(R.dimen.good_ru_16px));

        // -1 means an id was missing from the intent; in that case nothing loads and the footer
        // stays at TheEnd.
        if (interestId != -1 && roleId != -1){
            loadBills(true, interestId, roleId, 1);
        }else {
            CommonUtils.showToast(this,getString(R.string.load_error_data) );
        }
    }

    /**
     * Binds each CommissionBill to a list_item_commission_business row. getView also reads the
     * previous item, so the day grouping follows the order in which pages were appended.
     */
    class BillAdapter extends DataListAdapter<CommissionBill>{

        public BillAdapter(Context context, List<CommissionBill> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and listener below is set on each bind; the holder
            // caches the row's child views.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_item_commission_business, parent, false);
                convertView.setTag(new BillViewHolder(convertView));
            }
            BillViewHolder holder = (BillViewHolder) convertView.getTag();
            CommissionBill bill = getItem(position);
            // A row shows the day header when there is no previous item or the previous item falls
            // on a different day; otherwise it shows only the thin divider. For example, two bills
            // at 09:00 and 15:00 on the same day give one header above the first and a divider
            // above the second.
            CommissionBill preBill = getItem(position - 1);
            String curDay = TimeUtils.formatDay(bill.getOrderTime());
            if (preBill != null && curDay.equals(TimeUtils.formatDay(preBill.getOrderTime()))){
                holder.timeDivider.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }else {
                holder.timeDivider.setVisibility(View.VISIBLE);
                holder.timeDivider.setText(curDay);
                holder.divider.setVisibility(View.GONE);
            }
            holder.goodsName.setText(bill.getGoodsName());
            holder.orderTime.setText(TimeUtils.DATE_FORMAT.format(new Date(bill.getOrderTime())));
            // Html.fromHtml renders the label followed by the amount wrapped in red; for example,
            // a commission of 12.5 appears as "￥12.5" in red after the label text.
            holder.commissionText.setText(Html.fromHtml(getString(R.string.comission) + wrapInRed("￥" + bill.getCommission())));
            // Every branch sets the text, color and listener, so a recycled row never keeps the
            // previous bill's status; only status 3 is drawn in red and given a listener.
            switch (bill.getStatus()){
                case 0:
                    holder.statusText.setText(getString(R.string.wait_enter_account));
                    holder.statusText.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    holder.statusText.setOnClickListener(null);
                    break;
                case 1:
                    holder.statusText.setText(getString(R.string.enter_account));
                    holder.statusText.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    holder.statusText.setOnClickListener(null);
                    break;
                case 2:
                    holder.statusText.setText(getString(R.string.processing));
                    holder.statusText.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    holder.statusText.setOnClickListener(null);
                    break;
                case 3:
                    holder.statusText.setText(getString(R.string.unbind_account));
                    holder.statusText.setTextColor(getResources().getColor(R.color.shopping_red));
                    View.OnClickListener statusClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    };

                    holder.statusText.setOnClickListener(statusClickListener);
                    break;
                case 4:
                    holder.statusText.setText(getString(R.string.refund));
                    holder.statusText.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    holder.statusText.setOnClickListener(null);
                    break;
                default:
                    holder.statusText.setText(getString(R.string.unknown));
                    holder.statusText.setTextColor(getResources().getColor(R.color.shopping_gray_text));
                    holder.statusText.setOnClickListener(null);
                    break;
            }
            // The thumbnail URL is requested at 113 by 113, with a rounded placeholder shown while
            // it loads.
            Glide.with(context).load(CommonUtils.getThumbnailUrl(bill.getImage(), 113.0F, 113.0F))
                    .placeholder(R.drawable.placeholder_rounded_corners_16px)
                    .bitmapTransform(roundedTransform)
                    .into(holder.goodsImage);
            return convertView;
        }

        /**
         * Wraps s in a font tag with color #ff5350 for Html.fromHtml to render.
         */
        private String wrapInRed(String s){
            StringBuilder sb = new StringBuilder();
            sb.append("<font color=\"").append("#ff5350").append("\">").append(s).append("</font>");
            return sb.toString();
        }

    }

    /**
     * Holds one row's child views, looked up once at inflate time and reused through the view's
     * tag.
     */
    class BillViewHolder {
        ImageView goodsImage;
        TextView goodsName;
        TextView orderTime;
        TextView statusText;
        View divider;
        TextView timeDivider;
        TextView commissionText;

        public BillViewHolder(View convertView) {
            this.goodsImage = (ImageView) convertView.findViewById(R.id.iv_good);
            this.goodsName = (TextView) convertView.findViewById(R.id.tv_good_name);
            this.orderTime = (TextView) convertView.findViewById(R.id.tv_time);
            this.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            this.divider = convertView.findViewById(R.id.tv_spit);
            this.timeDivider = (TextView) convertView.findViewById(R.id.tv_time_spit);
            this.commissionText = (TextView) convertView.findViewById(R.id.tv_commission);
        }
    }
}
