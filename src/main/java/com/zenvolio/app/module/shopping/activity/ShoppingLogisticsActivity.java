/*
 * Shows the tracking history of one shipment as a list under a header. onCreate sets up the
 * inherited pull-to-refresh list and adds a header with the carrier, tracking number and order
 * number taken from the intent. It then calls loadLogistics, which requests track entries for that
 * carrier and tracking number under the shop interest id. A successful, non-null result replaces
 * the adapter's items. LogisticsAdapter2 renders each entry through a LogisticsViewHolder cached
 * in the row's tag, styling the first row apart from the others.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.activity.BaseListActivity;
import com.zenvolio.app.module.shopping.bean.LogisticsItem;
import com.zenvolio.app.network.restful.api.request.business.LogisticsDetailParam;
import com.zenvolio.app.network.restful.api.request.business.LogisticsDetailResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class ShoppingLogisticsActivity extends BaseListActivity {

    private LogisticsAdapter2 adapter;
    /**
     * Read from the intent in onCreate and sent as a string with the request. It is -1 when the
     * extra is missing.
     */
    private long shopInterestId;
    private String transportNumber;
    private String logisticsName;

    /**
     * logId is stored under logistics_id and later used as the tracking number. indentId is stored
     * under indent_id and shown as the order number.
     */
    public static Intent newIntent(Activity activity, long shopInterestId, String logId, String logName, String indentId) {
        Intent intent = new Intent(activity, ShoppingLogisticsActivity.class);
        intent.putExtra("intrest_id", shopInterestId);
        intent.putExtra("logistics_id", logId);
        intent.putExtra("logistics_name", logName);
        intent.putExtra("indent_id", indentId);
        return intent;
    }

    private void loadLogistics() {
        LogisticsDetailParam param = new LogisticsDetailParam();
        param.setIid(String.valueOf(shopInterestId));
        // The carrier name and tracking number come straight from the intent extras read in
        // onCreate.
        param.setCompany(logisticsName);
        param.setTransportNumber(transportNumber);
        sendRequest(new ApiRequest(param, new MyResponseListener<LogisticsDetailResponse>(this) {
            @Override
            public void onResponse(LogisticsDetailResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // A success response with no result leaves the list as it was, empty on the
                    // first load.
                    if (response.getResult() != null) {
                        adapter.setItems(response.getResult().getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.logistics_info_title));
        // Refresh is disabled, so the entries are requested once, from onCreate.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_logistics, null);
        TextView tvCom = (TextView) headerView.findViewById(R.id.tv_logistics_com);
        TextView tvId = (TextView) headerView.findViewById(R.id.tv_logistics_id);
        TextView orderIdView = (TextView) headerView.findViewById(R.id.tv_order_id);
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once a ListView has an adapter.
        listView.getRefreshableView().addHeaderView(headerView);
        // Starts without items. loadLogistics fills it when the response arrives.
        adapter = new LogisticsAdapter2(this, null);
        listView.setAdapter(adapter);

        shopInterestId = getIntent().getLongExtra("intrest_id", -1);
        transportNumber = getIntent().getStringExtra("logistics_id");
        logisticsName = getIntent().getStringExtra("logistics_name");
        String orderId = getIntent().getStringExtra("indent_id");

        // Java string concatenation turns a missing extra into the text "null" after the label.
        tvCom.setText("承运方：" + logisticsName);
        tvId.setText("快递单号：" + transportNumber);
        orderIdView.setText("订单号：" + orderId);
        loadLogistics();
    }

    /**
     * Binds one track entry per row. ListView wraps this adapter to account for the header, so
     * position 0 here is the first entry, not the header.
     */
    class LogisticsAdapter2 extends DataListAdapter<LogisticsItem> {
        public LogisticsAdapter2(Context context, List<LogisticsItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogisticsItem item = getItem(position);
            // A row view is inflated and given its holder only once. Recycled rows reuse the
            // holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_logistics, parent, false);
                convertView.setTag(new LogisticsViewHolder(convertView));
            }

            LogisticsViewHolder viewHolder = (LogisticsViewHolder) convertView.getTag();
            // Each row shows the entry's context text and its time string.
            viewHolder.contentView.setText(item.getContext());
            viewHolder.timeView.setText(item.getTime());

            // The latest entry is highlighted
            if (position == 0) {
                viewHolder.statusIcon.setImageResource(R.drawable.skin_circle_shape_pressed);
                viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.shopping_logistics));
            } else {
                viewHolder.statusIcon.setImageResource(R.drawable.shopping_order_pointy_normal);
                viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.black));
            }
            return convertView;
        }
    }

    class LogisticsViewHolder {
        TextView contentView;
        TextView timeView;
        ImageView statusIcon;

        LogisticsViewHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_logistics_content);
            timeView = (TextView) view.findViewById(R.id.tv_logistics_time);
            statusIcon = (ImageView) view.findViewById(R.id.iv_is_run);
        }
    }
}
