/*
 * Lists the user's outdoor orders in a pull-to-refresh list and lets pending ones be paid for or
 * cancelled. The arguments fix the interest id, role id and status filter. onViewCreated builds
 * the footer, adapter, empty view and pay dialog; after that, a pull or a scroll to the end calls
 * loadOrders, which replaces or appends pages of 20 rows. Paying first asks the server to create
 * an Alipay or Weixin order for the row, then runs that SDK. A successful payment, like a cancel,
 * posts the new status, and only a successful post changes the row through updateItemStatus.
 */
package com.zenvolio.app.module.outdoors.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.outdoors.bean.OrderItem;
import com.zenvolio.app.module.outdoors.bean.OutdoorOrder;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.OutdoorListOrderResponse;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.fragment.LazyFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * The fragment itself is the click handler for both pay buttons, the list's item and refresh
 * listener, and the Weixin result listener that startWeixinPay registers.
 */
public class OutdoorOrderListFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, WeixinResultListener, PullToRefreshBase.OnRefreshListener {
    private long roleId;
    private long interestId;
    protected PullToRefreshListView listView;
    private View weixinPayButton;
    private View aliPayButton;
    private AlertDialog payDialog;
    private View emptyView;
    private DataListAdapter<OrderItem> adapter;
    /**
     * Kept in a field so onDestroyView can cancel an Alipay run that is still in flight.
     */
    private AsyncTask<Object,Object,String> payTask;
    /**
     * Status filter taken from the arguments and sent with every list request. With 0, rows whose
     * status changes stay and are updated in place; with any other value they are removed. The
     * value -1 also picks a different empty-list message.
     */
    private int status = 0;

    protected LoadingFooter footer;
    /**
     * Next page to request on load-more. showOrders resets it to 2 once page 1 is shown, and
     * appendOrders adds one for each appended page.
     */
    private int pageNumber = 1;

    /**
     * Tells the callbacks in loadOrders whether to replace the rows and end the pull, or to append
     * rows and reset the footer.
     */
    enum LoadType{
        Refresh,
        LoadMore
    }

    /**
     * accountId is stored under the interest-id key, which onViewCreated reads back into
     * interestId.
     */
    public static OutdoorOrderListFragment newInstance(long accountId,long roleId,int status){
        OutdoorOrderListFragment fragment = new OutdoorOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("intrest_id",accountId);
        bundle.putLong("role_id",roleId);
        bundle.putInt("status",status);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order id is sent both as gid and as session, and the channel is derived from the order
     * type. Only a successful response goes on to startAlipay; failures get only the listeners'
     * default handling.
     */
    private void createAlipayOrder(final OrderItem item) {
        AlipayOrderCreateParam param = new AlipayOrderCreateParam();
        param.setIid(interestId);
        param.setRid(roleId);
        param.setGid(String.valueOf(item.getId()));
        param.setChannel(OutdoorOrder.getPayChannel(item.getOrderType()));
        param.setSession(String.valueOf(item.getId()));
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<AlipayOrderCreateResponse>(getActivity(),false){
                    @Override
                    public void onResponse(AlipayOrderCreateResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            startAlipay(response.getRet(),item);
                        }
                    }
                },new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * Does nothing when the status is unchanged. With a non-zero filter the row no longer matches
     * the list and is removed; with filter 0 it keeps its place, and the redraw shows its new
     * status text and hides or shows its buttons. For example, with filter 1, a row paid from 1 to
     * 2 disappears.
     */
    private void updateItemStatus(OrderItem item, int newStatus) {
        if(item.getStatus() != newStatus){
            if(newStatus != item.getStatus() && status != 0){
                adapter.removeItem(item);
            }else{
                item.setStatus(newStatus);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * PayTask.pay blocks until the SDK finishes, so it runs in doInBackground. The result string
     * is then parsed in onPostExecute on the UI thread, after the host's progress indicator is
     * hidden.
     */
    private void startAlipay(String ret, final OrderItem item) {
        final String payInfo = ret;
        payTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(payInfo, true);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                PayResult2 payResult = new PayResult2(s);
                String resultStatus = payResult.getResultStatus();
                hideActivityProgress();
                // Only "9000" posts status 2 for the row. "8000" and every other code show a toast
                // and leave the order as it is.
                if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                    updateOrderStatus(item, 2);
                } else if(TextUtils.equals(resultStatus, "8000")){
                    Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                }else{
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        };

        CommonUtils.executeTask(payTask, new Object[]{});

    }

    /**
     * Registers this fragment with WeixinShare before launching the payment, so that
     * onWeixinPayResult receives the outcome. The row is not carried along; onWeixinPayResult
     * reads it back from weixinPayButton's tag.
     */
    private void startWeixinPay(String appId, String mch_id, String nonce, String p, OrderItem item) {
        WeixinPay weixinPay = new WeixinPay();
        WeixinShare.getInstance().sendPayRequest(this);
        weixinPay.payWithParams(null,null,appId,mch_id,nonce,p);
    }

    /**
     * Same request shape as the Alipay path. On success the response fields are passed in order:
     * getRet1 as the app id, getRet as the merchant id, getTimestamp as the nonce and getSign as
     * the last argument.
     */
    private void createWeixinOrder(final OrderItem item) {
        WeixinPayOrderCreateParam param = new WeixinPayOrderCreateParam();
        param.setIid(interestId);
        param.setRid(roleId);
        param.setGid(String.valueOf(item.getId()));
        param.setSession(String.valueOf(item.getId()));
        param.setChannel(OutdoorOrder.getPayChannel(item.getOrderType()));
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<WeixinPayOrderCreateResponse>(getActivity(),false){
                    @Override
                    public void onResponse(WeixinPayOrderCreateResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            startWeixinPay(response.getRet1(),response.getRet(),response.getTimestamp(),response.getSign(),item);
                        }
                    }
                },new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * Posts the order id and the new status to the order server, and changes the local row only on
     * success. The parameter shadows the status field; updateItemStatus still reads the field to
     * decide whether to remove the row.
     */
    private void updateOrderStatus(final OrderItem item, final int status) {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ORDER_SERVER_URL + "/v1/order/update/status");
        param.setResponseClazz(ApiResponse.class);
        param.putParam("iid", interestId);
        param.putParam("rid", roleId);
        param.putParam("orderId", item.getId());
        param.putParam("status", status);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<ApiResponse>(getActivity()) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            updateItemStatus(item, status);
                        }
                    }
                },new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * One dialog serves every row, so the chosen row is stored as the tag on both buttons. onClick
     * and onWeixinPayResult read it from there.
     */
    private void showPayDialog(OrderItem item) {
        aliPayButton.setTag(item);
        weixinPayButton.setTag(item);
        payDialog.show();
    }

    /**
     * A full page (20, the page size loadOrders sends) means more rows may exist, so the footer
     * goes to Idle and the next scroll loads again. A shorter page sets TheEnd, which
     * onLastItemVisible treats as the stop. For example, 20 rows give Idle and 7 give TheEnd; a
     * last page of exactly 20 costs one further request that returns fewer.
     */
    private void updateFooterState(OutdoorListOrderResponse payload) {
        if (payload.getT().size() >= 20) {
            footer.setState(LoadingFooter.State.Idle);
        } else {
            footer.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * After a failed load-more, going back to Idle lets the next scroll to the end retry the same
     * pageNumber.
     */
    private void setFooterIdle() {
        footer.setState(LoadingFooter.State.Idle);
    }

    /**
     * Posts status 3; the row changes only after the server accepts it.
     */
    private void cancelOrder(OrderItem orderItem) {
        updateOrderStatus(orderItem, 3);
    }

    private void completeRefresh() {
        listView.onRefreshComplete();
    }

    /**
     * Does nothing when the host is not a TitleBarActivity.
     */
    private void hideActivityProgress() {
        if (getActivity() instanceof TitleBarActivity) {
            ((TitleBarActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void lazyLoad() {

    }

    /**
     * Starts the adapter with no items; rows arrive through showOrders and appendOrders.
     */
    protected DataListAdapter<OrderItem> tryLoad() {
        return new OrderItemAdapter(getActivity(), null);

    }

    // Weixin pay result; 0 marks the order as paid
    @Override
    public void onWeixinPayResult(int errorCode) {
        // Only error code 0 posts status 2, for the row that showPayDialog stored on
        // weixinPayButton. Any other code just hides the progress indicator.
        hideActivityProgress();
        if (errorCode == 0) {
            updateOrderStatus((OrderItem)weixinPayButton.getTag(), 2);
        }
    }

    /**
     * The ids, filter and page come in as parameters rather than from the fields. A non-success
     * response and a network error are handled the same way: the pull is ended or the footer is
     * reset, so neither stays stuck in loading.
     */
    public void loadOrders(final LoadType loadType,long roleId,long interestId,int status,int pageNumber){
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.ORDER_SERVER_URL + "/v1/order/list");
        param.setResponseClazz(OutdoorListOrderResponse.class);
        param.putParam("iid", interestId);
        param.putParam("rid", roleId);
        param.putParam("status", status);
        param.putParam("pageSize", 20);
        param.putParam("pageNumber",pageNumber);
        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<OutdoorListOrderResponse>(getActivity()) {
                    @Override
                    public void onResponse(OutdoorListOrderResponse response) {
                        super.onResponse(response);
                        if(response.isSuccess()){
                            if(loadType == LoadType.Refresh) {
                                showOrders(response);
                            }else if(loadType == LoadType.LoadMore){
                                appendOrders(response);
                            }
                        }else{
                            if(loadType == LoadType.Refresh) {
                                completeRefresh();
                            }else if(loadType == LoadType.LoadMore){
                                setFooterIdle();
                            }
                        }
                    }
                },
                new MyResponseErrorListener(getActivity()){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if(loadType == LoadType.Refresh) {
                            completeRefresh();
                        }else if(loadType == LoadType.LoadMore){
                            setFooterIdle();
                        }
                    }
                });
        sendRequest(request,false);
    }


    /**
     * Replaces all rows with page 1. The empty view is attached only here, so the placeholder can
     * appear only after a first successful refresh.
     */
    protected void showOrders(OutdoorListOrderResponse response) {
        listView.setEmptyView(emptyView);
        listView.onRefreshComplete();
        adapter.setItems(response.getT());
        adapter.notifyDataSetChanged();
        updateFooterState(response);
        pageNumber = 2;

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull always asks for page 1 with Refresh, so it replaces rows rather than appending
        // them.
        loadOrders(LoadType.Refresh,roleId,interestId,status,1);
    }

    /**
     * Passes to setRefreshing whether the adapter is missing or has no rows.
     */
    public void updateEmptyView() {
        listView.setRefreshing(adapter == null || (adapter != null && adapter.getCount() == 0));
    }

    /**
     * Adds the page to the end and then advances pageNumber. For example, once page 2 is appended,
     * the next load-more asks for page 3.
     */
    protected void appendOrders(OutdoorListOrderResponse response) {
        adapter.addItems(response.getT());
        adapter.notifyDataSetChanged();
        updateFooterState(response);
        pageNumber++;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 matches the request made in onItemClick. The returned order is matched to a
        // loaded row by id, and only the first match is updated; with no match nothing changes.
        if(resultCode == Activity.RESULT_OK && requestCode == 102 && data!=null && data.getSerializableExtra("obj")!=null){
            OutdoorOrder order = (OutdoorOrder) data.getSerializableExtra("obj");
            for(OrderItem item:adapter.getItems()){
                if(item.getId() == order.getId()){
                    updateItemStatus(item, order.getStatus());
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button closes the shared dialog before starting order creation for the row stored
        // in its tag.
        switch (v.getId()){
            case R.id.pay_weixin:
                payDialog.dismiss();
                createWeixinOrder((OrderItem) v.getTag());
                break;
            case R.id.pay_ali:
                payDialog.dismiss();
                createAlipayOrder((OrderItem) v.getTag());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's inflater field, without a parent.
        View rootView = this.inflater.inflate(R.layout.layout_order_list, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
        (listView.getRefreshableView()).setFooterDividersEnabled(false);
        (listView.getRefreshableView()).setHeaderDividersEnabled(false);
        (listView.getRefreshableView()).setPadding(0,0,0,ScreenUtils.dpToPx(8.0f));
        (listView.getRefreshableView()).setClipToPadding(true);
        listView.setBackgroundColor(getResources().getColor(R.color.gray1));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from WeixinShare so a late Weixin result is not delivered here. Cancelling
        // the Alipay task makes AsyncTask skip onPostExecute, so the result handling no longer
        // runs after the view is gone.
        WeixinShare.getInstance().sendPayRequest((WeixinResultListener) null);
        if(payTask!= null)
            payTask.cancel(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Non-item rows such as the footer give a null item here, and the click is ignored.
        OrderItem item =(OrderItem) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        // Request code 102 is the one onActivityResult checks for a status change.
        startActivityForResult(OutdoorOrderDetailActivity.newIntent(getActivity(),roleId,interestId,item.getId()),102);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read here, so roleId, interestId and status hold their defaults until
        // the view is created.
        roleId = getArguments().getLong("role_id");
        interestId = getArguments().getLong("intrest_id");
        status = getArguments().getInt("status");
        footer = new LoadingFooter(getActivity());
        (listView.getRefreshableView()).addFooterView(footer.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Skips the request while one is in flight or after the last page, so a repeated
                // trigger cannot fetch the same page twice.
                if (footer.getState() == LoadingFooter.State.Loading || footer.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                footer.setState(LoadingFooter.State.Loading);
                loadOrders(LoadType.LoadMore,roleId,interestId,status,pageNumber);
            }
        });
        adapter = tryLoad();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // The message depends only on whether the filter is -1.
        String emptyViewMsg = status==-1?"居然没有订单 (\u02d8\u0329\u0329\u0329\u03b5\u02d8\u0329\u01aa)":"什么都没有啊 (\u02d8\u0329\u0329\u0329\u03b5\u02d8\u0329\u01aa)";
        emptyView = EmptyViewFactory
                .createEmptyView(getActivity().getLayoutInflater(),
                        R.drawable.empty_ic_find,
                        emptyViewMsg);

        // The pay dialog is built once and reused for every row; both of its buttons route to
        // onClick.
        View payDialogPanel = inflater.inflate(R.layout.dialog_pay_order,null);
        weixinPayButton = payDialogPanel.findViewById(R.id.pay_weixin);
        weixinPayButton.setOnClickListener(this);
        aliPayButton = payDialogPanel.findViewById(R.id.pay_ali);
        aliPayButton.setOnClickListener(this);
        payDialog = new AlertDialog.Builder(getActivity())
                .setView(payDialogPanel)
                .create();

    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class OrderItemHolder {

        private final ImageView typeIcon;
        private final TextView titleView;
        private final TextView timeView;
        private final TextView countView;
        private final TextView statusView;

        private TextView typeView;
        private TextView priceView;
        private TextView button1;
        private TextView button2;
        private View actionLayout;

        OrderItemHolder(View view) {
            typeIcon = (ImageView) view.findViewById(R.id.iv_type);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            countView = (TextView) view.findViewById(R.id.tv_count);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            typeView = (TextView) view.findViewById(R.id.tv_type);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            button1 = (TextView) view.findViewById(R.id.tv_order_button1);
            button2 = (TextView) view.findViewById(R.id.tv_order_button2);
            actionLayout = view.findViewById(R.id.rl_action);
        }
    }
    /**
     * Inner (non-static) class so the row buttons can call cancelOrder and showPayDialog on the
     * fragment.
     */
    public  class OrderItemAdapter extends DataListAdapter<OrderItem> {

        public OrderItemAdapter(Context context, List<OrderItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderItem item = getItem(position);

            // A fresh row view is inflated only when there is no recycled one; either way the
            // holder is read from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_order, null);
                convertView.setTag(new OrderItemHolder(convertView));
            }

            OrderItemHolder holder = (OrderItemHolder) convertView.getTag();


            holder.titleView.setText(item.getTitle());
            holder.timeView.setText(item.getDesc1());
            holder.countView.setText(item.getDesc2());
            // Types 1, 2 and any unlisted type get the same icon, 3 and 4 share another, and 5 and
            // 6 each have their own.
            if(item.getOrderType() == 1){
                holder.typeIcon.setImageResource(R.drawable.ic_bnb);
            }else if(item.getOrderType() == 2){
                holder.typeIcon.setImageResource(R.drawable.ic_bnb);
            }else if(item.getOrderType() == 3){
                holder.typeIcon.setImageResource(R.drawable.ic_activity);
            }else if(item.getOrderType() == 4){
                holder.typeIcon.setImageResource(R.drawable.ic_activity);
            }else if(item.getOrderType() == 6){
                holder.typeIcon.setImageResource(R.drawable.ic_integration);
            }else  if(item.getOrderType() == 5){
                holder.typeIcon.setImageResource(R.drawable.ic_vip);
            }else{
                holder.typeIcon.setImageResource(R.drawable.ic_bnb);
            }

            holder.typeView.setText(item.getOrderTypeName());
            holder.statusView.setText(item.getStatusName());
            // Only status 1 shows the cancel and pay buttons. Their listeners are bound again on
            // every bind, so a recycled view never acts on the row it showed before.
            if (item.getStatus() == 1) {
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(item);
                    }
                });
                holder.button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayDialog(item);
                    }
                });
            } else {
                holder.actionLayout.setVisibility(View.GONE);
            }
            // A price above 0 is shown with the currency sign; 0 or less shows fixed text instead.
            if (item.getTotalPrice() > 0) {
                holder.priceView.setText("￥" + String.valueOf(item.getTotalPrice()));
            } else {
                holder.priceView.setText("免费");
            }
            return convertView;
        }
    }
}
