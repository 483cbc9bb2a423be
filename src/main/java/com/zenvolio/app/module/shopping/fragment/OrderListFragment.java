/*
 * Shows a paged list of shopping orders for one interest and role, either all orders or only those
 * with one status, and runs the action each order allows. onViewCreated reads the arguments set by
 * newInstance and builds the footer, adapter, empty view and pay-method dialog. Pull-to-refresh
 * and reaching the last row both call loadOrders, whose responses replace or append adapter items
 * and move the paging cursor lastCreateTime. OrderAdapter picks a button for each order status
 * that leads to paying by Alipay or WeChat Pay (through the shared selectedOrder), confirming
 * receipt, commenting, deleting or the balance-payment flow. Server updates and results from
 * started activities all end in updateOrderStatus.
 */
package com.zenvolio.app.module.shopping.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.CreateOrderActivity;
import com.zenvolio.app.module.shopping.activity.OrderCommentActivity;
import com.zenvolio.app.module.shopping.activity.OrderDetailActivity;
import com.zenvolio.app.module.shopping.bean.GoodsSerial;
import com.zenvolio.app.module.shopping.bean.Order;
import com.zenvolio.app.module.shopping.util.OrderBadgeUtils;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.AlipayOrderCreateResponse;
import com.zenvolio.app.network.restful.api.request.business.IndentListParam;
import com.zenvolio.app.network.restful.api.request.business.IndentListResponse;
import com.zenvolio.app.network.restful.api.request.business.IndentUpdateParam;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.network.restful.api.request.business.ShopSettleParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateParam;
import com.zenvolio.app.network.restful.api.request.business.WeixinPayOrderCreateResponse;
import com.zenvolio.app.util.JsonUtils;
import com.zenvolio.app.util.PayResult2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.fragment.LazyFragment;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.pay.WeixinPay;
import com.zenvolio.core.pay.WeixinResultListener;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.TextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class OrderListFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, WeixinResultListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Paging footer whose state gates load-more: Loading and TheEnd both block another request
     * from onLastItemVisible.
     */
    protected LoadingFooter footer;
    protected PullToRefreshListView listView;
    /**
     * Created by tryLoad in onViewCreated, so every method that touches it must run after the view
     * exists.
     */
    private DataListAdapter<Order> adapter;
    /**
     * Pay-method chooser built once in onViewCreated; its two buttons route back to onClick.
     */
    private AlertDialog dialog;
    /**
     * Order the pay dialog was opened for; read again after payment succeeds, so it must still be
     * that order when markOrderPaid runs.
     */
    private Order selectedOrder;
    private ImageTransformation cornerTransform;
    /**
     * Kept so onDestroyView can cancel a running Alipay call.
     */
    private AsyncTask<Object, Object, String> payTask;
    /**
     * Paging cursor: create_time of the last order received, sent as the query time of the next
     * load-more request.
     */
    private long lastCreateTime;
    /**
     * Status filter from the arguments; -1 means no filter, and it also decides whether status
     * changes edit a row or remove it.
     */
    private int status=-1;
    private long roleId;
    private long interestId;
    private View emptyView;

    /**
     * Argument keys written here must match those read in onViewCreated, including the
     * "intrest_id" spelling. Pass -1 as status to list orders of every status.
     */
    public static OrderListFragment newInstance(long intrestId,long roleId,int status){
        OrderListFragment fragment=new OrderListFragment();
        Bundle bundle=new Bundle();
        bundle.putLong("intrest_id",intrestId);
        bundle.putLong("role_id",roleId);
        bundle.putInt("status",status);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adapter factory called from onViewCreated; it is created without items, which arrive from
     * the first refresh result.
     */
    protected DataListAdapter<Order> tryLoad() {
        return new OrderAdapter(getActivity(),null);
    }

    @Override
    public void onWeixinPayResult(int status) {
        dismissLoading();
        if(status==0){
            markOrderPaid();
            CommonUtils.showToast(getActivity(),"支付成功");
        }
    }

    /**
     * Hides progress only when the host is a TitleBarActivity; any other host is left as is.
     */
    private void dismissLoading() {
        if(getActivity() instanceof TitleBarActivity)
            ((TitleBarActivity) getActivity()).hideProgress();
    }

    /**
     * Requests one page of at most 10 orders created before lastCreateTime, where 0 asks for the
     * newest page. The status field is only sent when a filter is set, so -1 lists all statuses.
     * loadType picks the success path (replace or append) and, on failure or network error, which
     * UI state to reset: the pull-to-refresh spinner for Refresh or the footer for LoadMore, so
     * neither stays stuck in a loading state.
     */
    public void loadOrders(final LoadType loadType, long roleId, long interestId, int status, long lastCreateTime) {
        IndentListParam param=new IndentListParam();
        param.setIid(String.valueOf(interestId));
        param.setRid(String.valueOf(roleId));
        param.setNum(String.valueOf(10));
        param.setQueryTime(String.valueOf(lastCreateTime));
        if(status!=-1){
            param.setStatus(String.valueOf(status));
        }
        ApiRequest request=new ApiRequest(param, new MyResponseListener<IndentListResponse>(getActivity()) {
            @Override
            public void onResponse(IndentListResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    if(loadType==LoadType.Refresh){
                        showRefreshResult(response);
                    }else if(loadType==LoadType.LoadMore){
                        onLoadMoreResult(response);
                    }
                }else{
                    if(loadType==LoadType.Refresh){
                        stopRefresh();
                    }else if(loadType==LoadType.LoadMore){
                        setFooterIdle();
                    }
                }
            }
        }, new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if(loadType==LoadType.Refresh){
                    stopRefresh();
                }else if(loadType==LoadType.LoadMore){
                    setFooterIdle();
                }
            }
        });
        sendRequest(request,false);
    }

    /**
     * Returns the footer to Idle after a failed load-more so reaching the last row can retry.
     */
    private void setFooterIdle() {
        footer.setState(LoadingFooter.State.Idle);
    }

    /**
     * The empty view is attached only here, so the empty image shows up only after a refresh has
     * actually returned. The result replaces all items, then the footer and paging cursor are set
     * from the same page.
     */
    protected void showRefreshResult(IndentListResponse response) {
        listView.setEmptyView(emptyView);
        listView.onRefreshComplete();
        adapter.setItems(response.getList());
        adapter.notifyDataSetChanged();
        updateFooterState(response);
        updateLastCreateTime(response);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
       loadOrders(LoadType.Refresh,roleId,interestId,status,0L);
    }

    public void updateEmptyView() {
        // Puts the list into its refreshing state only when there is no adapter or it holds no
        // rows.
        listView.setRefreshing(adapter == null || adapter != null && adapter.getCount()==0);
    }

    /**
     * Appends the next page and advances the cursor; with an empty page the cursor stays put and
     * the footer becomes TheEnd.
     */
    protected void onLoadMoreResult(IndentListResponse response) {
        adapter.addItems(response.getList());
        adapter.notifyDataSetChanged();
        updateFooterState(response);
        updateLastCreateTime(response);
    }

    @Override
    public void lazyLoad() {

    }

    /**
     * Tells loadOrders whether a response replaces the list or extends it.
     */
    enum LoadType{
        Refresh,LoadMore
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById. The constructor
     * also hides the rl_good_price container in every row.
     */
    static class OrderViewHolder {
        private final TextView priceText, typeText, descText, countText, actionButton, totalPriceText;
        private final ImageView imageView;
        private final View bottomLine;

        OrderViewHolder(View convertView) {
            priceText = (TextView)convertView.findViewById(R.id.tv_good_price);
            typeText = (TextView)convertView.findViewById(R.id.tv_good_type);
            descText = (TextView)convertView.findViewById(R.id.tv_good_desc);
            imageView = (ImageView)convertView.findViewById(R.id.iv_good);
            countText = (TextView)convertView.findViewById(R.id.tv_good_count);
            bottomLine = convertView.findViewById(R.id.bottom_line);
            actionButton = (TextView)convertView.findViewById(R.id.tv_action);
            totalPriceText = (TextView)convertView.findViewById(R.id.tv_all_price);
            convertView.findViewById(R.id.rl_good_price).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds one order per row: image, name, unit price, count and total of the first goods entry,
     * plus one status-dependent action button.
     */
    public class OrderAdapter extends DataListAdapter<Order> {
        /**
         * Pixel size of the goods image, used to request a sized image URL.
         */
        private int goodsImageSize;
        public OrderAdapter(Context context, List<Order> items) {
            super(context, items);
            goodsImageSize = (int)getResources().getDimension(R.dimen.good_image);
        }

        /**
         * Builds an HTML font tag for Html.fromHtml, for example wrapRed("￥88") gives <font
         * color="#ff5350">￥88</font>.
         */
        private String wrapColor(String text, String rgb){
            StringBuilder sb=new StringBuilder();
            sb.append("<font color=\"").append(rgb).append("\">")
                    .append(text).append("</font>");
            return sb.toString();
        }
        private String wrapRed(String text){
            return wrapColor(text,"#ff5350");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order=getItem(position);
            // Inflates and tags a new row only when none is recycled; otherwise the recycled
            // holder is reused and every field below must be reset, which is why each status case
            // sets visibility, text, colors and listener.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_order_list, null);
                convertView.setTag(new OrderViewHolder(convertView));
            }
            final OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
            // Uses only the first goods entry of the order. cornerTransform is set later in
            // onViewCreated but before any row is bound, since rows exist only after a list
            // response.
            Glide.with(context).load(CommonUtils.getImageUrl(order.getProperty()
                    .get(0).getImage(), goodsImageSize, goodsImageSize))
                    .placeholder(R.drawable.placeholder_rounded_corners_16px).
                    bitmapTransform(cornerTransform).into(holder.imageView);
            // Group-buy detection: an order counts as group buy when the first character of any
            // discount entry's "type" parses to 4, for example "41" gives "4" and so 4. A null
            // list, a missing key or a non-digit throws and is caught, leaving the order treated
            // as a normal one.
            List<HashMap<String, Object>> descs = order.getDiscountDesc();
            boolean isGroupBuy = false;
            try {
                for (HashMap<String, Object> desc : descs) {
                    int type = Integer.parseInt(desc.get("type").toString().substring(0, 1));
                    if (type == 4) {
                        isGroupBuy = true;
                        break;
                    }
                }
            } catch (Exception e) {
                isGroupBuy = false;
            }


            // Group-buy orders get a red "[团购]" (group buy) prefix before the goods name.
            if(isGroupBuy){
                holder.descText.setText(Html.fromHtml(wrapRed("[团购]")+
                        order.getProperty().get(0).getGoodsName()));
            }else{
                holder.descText.setText(order.getProperty().get(0).getGoodsName());
            }
            // Unit price shown is total price divided by total count.
            holder.priceText.setText(String.valueOf(order.getTotal_price() / order.getTotal_num()));
            holder.countText.setText("×" + String.valueOf(order.getTotal_num()));
            holder.totalPriceText.setText(Html.fromHtml("实付款："+wrapRed("￥" + String.valueOf(order.getTotal_price()))));
            holder.typeText.setText(JsonUtils.joinValues(order.getProperty().get(0).getProperty(),"  "));
            // Status 12 is a deposit order: both branches show a "pay balance" button, but an
            // ended one goes straight to CreateOrderActivity while an unfinished one first asks
            // the server whether paying is already allowed.
            switch (order.getStatus()) {
                case 12://定金订单预支付
                    holder.totalPriceText.setText(Html.fromHtml("实付定金："+wrapRed("￥" + String.valueOf(order.getTotal_price()))));
                    if(order.isEnd()){//已经结束，生成尾款订单
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("支付尾款");
                        holder.actionButton.setBackgroundResource(R.drawable.shopping_order_red_selector);
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.shopping_red));
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startCreateOrder(order.getId());
                            }
                        });
                    }else{
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("支付尾款");
                        holder.actionButton.setBackgroundResource(R.drawable.shopping_order_red_selector);
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.shopping_red));
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //下单前先请求结算信息，如果还不到支付时间，会给出提示
                                checkSettleAndPay(order.getId());
                            }
                        });
                    }
                    break;
                // Unpaid order: the pay button opens the pay-method dialog; for group buy the
                // total line and button speak of a deposit instead of an immediate payment.
                case 1:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    if(isGroupBuy) {
                        holder.totalPriceText.setText(Html.fromHtml("实付定金："+wrapRed("￥" + String.valueOf(order.getTotal_price()))));
                        holder.actionButton.setText("支付定金");
                    }else{
                        holder.actionButton.setText("立即支付");
                    }
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_red_selector);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.shopping_red));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPayDialog(order);
                        }
                    });
                    break;
                // Awaiting shipment: plain text with the listener cleared so a recycled row cannot
                // keep an earlier action.
                case 2:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("等待发货");
                    holder.actionButton.setOnClickListener(null);
                    holder.actionButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                // Awaiting receipt: a yes/no dialog must be confirmed before the status-4 update
                // is sent.
                case 3:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("确认收货");
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_red_selector);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.shopping_red));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final TextDialog dialog = new TextDialog().create(getActivity());
                            dialog.setTitle("是否确认收货");
                            dialog.addButton("否", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.addButton("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmReceipt(order);
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                // Received: opens the comment screen, whose result comes back under request code
                // 100.
                case 4:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("评价晒单");
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_red_selector);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.shopping_red));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCommentOrder(order);
                        }
                    });
                    break;
                // Statuses 6 and 11 mark the order as no longer valid in the total line; 6, 7, 9
                // and 11 all offer deletion.
                case 6:
                    holder.totalPriceText.setText(Html.fromHtml(wrapRed("订单已经失效")));
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("删除订单");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.black));
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder(order);
                        }
                    });
                    break;
                case 7:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("删除订单");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.black));
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder(order);
                        }
                    });
                    break;
                case 9:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("删除订单");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.black));
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder(order);
                        }
                    });
                    break;
                // Status 10 is the value markOrderPaid and the balance-order result set, shown as
                // awaiting shipment.
                case 10:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("等待发货");
                    holder.actionButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.new_tag));
                    holder.actionButton.setOnClickListener(null);
                    break;
                case 8:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("退款中");
                    holder.actionButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.new_tag));
                    holder.actionButton.setOnClickListener(null);
                    break;
                case 11:
                    holder.totalPriceText.setText(Html.fromHtml(wrapRed("订单已经失效")));
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("删除订单");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.black));
                    holder.actionButton.setBackgroundResource(R.drawable.shopping_order_gray_selector);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder(order);
                        }
                    });
                    break;
                // Any other status hides the button entirely.
                default:
                    holder.actionButton.setVisibility(View.GONE);
                    break;
            }
            // Only the last row shows the bottom divider.
            if (position == getCount() - 1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = layoutInflater.inflate(R.layout.layout_order_list, null);
        listView = (PullToRefreshListView) convertView.findViewById(R.id.list_view);
        // Turns off dividers around the header and footer so the loading footer added later has no
        // separator line.
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        return convertView;
    }

     /**
      * Request code 100 routes the comment screen's result to the first branch of
      * onActivityResult.
      */
     private void startCommentOrder(Order order){
         Intent intent= OrderCommentActivity.createIntent(getActivity(),order.getIid(),order.getRid(),order.getId());
         startActivityForResult(intent,100);
    }

    /**
     * Sends status 4 for the order using the fragment's own interest and role ids, and only on
     * success updates the row locally.
     */
    private void confirmReceipt(final Order order){
        final IndentUpdateParam param=new IndentUpdateParam();
        param.setId(order.getId());
        param.setIid(interestId);
        param.setRid(roleId);
        param.setStatus(4);
        ApiRequest request=new ApiRequest(param, new MyResponseListener<ApiResponse>(getActivity()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    CommonUtils.showToast(getActivity(),"确认成功");
                    updateOrderStatus(order,4);
                }
            }
        }, new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * Keeps the list in line with a new status. Status 5 (deleted) always removes the row.
     * Otherwise nothing happens if the status is unchanged; in a filtered list the row is removed
     * because it no longer matches, and in the unfiltered list (-1) the order's status is set so
     * the row is rebound. For example, paying in a status-1 list removes the order, while in the
     * all-orders list it stays and shows "awaiting shipment".
     */
    private void updateOrderStatus(Order order,int status){
        if(status==5){
            adapter.removeItem(order);
        }else{
            if(status!=order.getStatus()){
                if(this.status!=-1){
                    adapter.removeItem(order);
                }else{
                    order.setStatus(status);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, then sends status 5 with the order's own interest and role ids; the
     * row is removed only after the server reports success.
     */
    private void deleteOrder(final Order order){
        final TextDialog dialog = new TextDialog().create(getActivity());
        dialog.setTitle("是否删除订单");
        dialog.addButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IndentUpdateParam param = new IndentUpdateParam();
                param.setId(order.getId());
                param.setIid(order.getIid());
                param.setRid(order.getRid());
                param.setStatus(5);
                ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(getActivity()) {
                    @Override
                    public void onResponse(ApiResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            CommonUtils.showToast(getActivity(), "删除成功");
                            updateOrderStatus(order, 5);
                        }
                    }
                }, new MyResponseErrorListener(getActivity()));
                sendRequest(request);
            }
        });
    }

    private void stopRefresh(){
        listView.onRefreshComplete();
    }

    /**
     * Moves the cursor to the create_time of the last item, which the next load-more sends; an
     * empty page leaves it unchanged.
     */
    private void updateLastCreateTime(IndentListResponse indentListResponse) {
        if(indentListResponse.getList().size()>0){
            lastCreateTime=indentListResponse.getList()
                    .get(indentListResponse.getList().size()-1).getCreate_time();
        }
    }

    /**
     * A full page of 10 or more keeps load-more enabled; fewer, e.g. 7, sets TheEnd so reaching
     * the last row sends no more requests.
     */
    private void updateFooterState(IndentListResponse response) {
        if(response.getList().size()>=10){
            footer.setState(LoadingFooter.State.Idle);
        }else{
            footer.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * Stores the order before showing the dialog because the dialog's buttons only know which
     * method was chosen, not which order.
     */
    private void showPayDialog(Order order) {
        selectedOrder=order;
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Codes 100 (comment) and 102 (detail) both return an
        // updated order under "indent" and apply its status to the matching row by id. Code 101
        // (balance order) returns only an id string, and that row is moved to status 10.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==100&&data!=null&&data.getSerializableExtra("indent")!=null){
                Order order=(Order)data.getSerializableExtra("indent");
                for(Order item:adapter.getItems()){
                    if(item.getId()==order.getId()){
                        updateOrderStatus(item, order.getStatus());
                        break;
                    }
                }
            }else if(requestCode==102&&data!=null&&data.getSerializableExtra("indent")!=null){
                Order order=(Order)data.getSerializableExtra("indent");
                if(order!=null){
                    for(Order item:adapter.getItems()){
                        if(item.getId()==order.getId()){
                            updateOrderStatus(item, order.getStatus());
                            break;
                        }
                    }
                }
            }else if(requestCode==101){//团购预付款订单回调，生成对应的尾款订单
                String id=data.getStringExtra("order_id");
                if(!TextUtils.isEmpty(id)){
                    //更新订单的状态，如果是过滤状态则删除，否则更新。
                    long orderId=Long.parseLong(id);
                    for(Order item:adapter.getItems()){
                        if(item.getId()==orderId){
                            updateOrderStatus(item, 10);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the two buttons of the pay-method dialog; the dialog is closed before the pay
     * request starts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_ali:
                dialog.dismiss();
                payWithAlipay(selectedOrder);
                break;
            case R.id.pay_weixin:
                dialog.dismiss();
                payWithWeixin(selectedOrder);
                break;
        }
    }

    /**
     * Asks the server to create an Alipay order, using the order id as both gid and session; the
     * phone is sent only when non-empty. The returned string is handed to the Alipay SDK.
     */
    private void payWithAlipay(Order order) {
        AlipayOrderCreateParam param = new AlipayOrderCreateParam();
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setGid(String.valueOf(order.getId()));
        if(!TextUtils.isEmpty(order.getPhone()))
            param.setPhone(order.getPhone());
        param.setSession(String.valueOf(order.getId()));

        ApiRequest request = new ApiRequest(param, new MyResponseListener<AlipayOrderCreateResponse>(getActivity(),false) {
            @Override
            public void onResponse(AlipayOrderCreateResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    startAlipayPay(response.getRet());
                }
            }
        }, new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * Asks the server to create a WeChat Pay order and passes the returned prepay id, nonce,
     * timestamp and sign to startWeixinPay.
     */
    private void payWithWeixin(Order order) {
        WeixinPayOrderCreateParam param = new WeixinPayOrderCreateParam();
        param.setIid(order.getIid());
        param.setRid(order.getRid());
        param.setGid(String.valueOf(order.getId()));
        param.setPhone(order.getPhone());
        param.setSession(String.valueOf(order.getId()));
        ApiRequest request = new ApiRequest(param, new MyResponseListener<WeixinPayOrderCreateResponse>(getActivity()) {
            @Override
            public void onResponse(WeixinPayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    startWeixinPay(response.getRet1(), response.getRet(), response.getTimestamp(),
                            response.getSign());
                }
            }
        }, new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * Registers this fragment for the pay result before starting the payment, so onWeixinPayResult
     * receives the outcome; onDestroyView clears this registration.
     */
    private void startWeixinPay(String prepayId, String nonceStr, String timeStamp,
                              String sign) {
        WeixinPay pay = new WeixinPay();
        WeixinShare.getInstance().sendPayRequest(this);
        pay.payWithParams(null, null, prepayId, nonceStr,
                timeStamp, sign);
    }

    /**
     * Reports the order as paid (status 10), then on success lowers the unpaid badge count and
     * updates the row. It reads selectedOrder, so it must run before another pay dialog replaces
     * it.
     */
    private void markOrderPaid() {
        final IndentUpdateParam param = new IndentUpdateParam();
        param.setId(selectedOrder.getId());
        param.setIid(selectedOrder.getIid());
        param.setRid(selectedOrder.getRid());
        param.setStatus(10);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(getActivity()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    OrderBadgeUtils.deleteWaitPayCount();
                    updateOrderStatus(selectedOrder, 10);
                }
            }
        }, new MyResponseErrorListener(getActivity()));
        sendRequest(request);
    }

    /**
     * The SDK's pay call blocks, so it runs in doInBackground; onPostExecute runs on the main
     * thread and turns the result string into a status: "9000" marks the order paid, "8000" shows
     * a "result being confirmed" toast, and anything else shows a "payment failed" toast.
     */
    private void startAlipayPay(final String alipayId) {
        CommonUtils.executeTask(payTask = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                PayTask alipay = new PayTask(getActivity());
                return alipay.pay(alipayId, true);
            }

            @Override
            protected void onPostExecute(String s) {
                PayResult2 resultStatus = new PayResult2(s);
                String resultInfo = resultStatus.getResultStatus();
                dismissLoading();
                if (TextUtils.equals(resultInfo, "9000")){
                    markOrderPaid();
                    CommonUtils.showToast(getActivity(), "支付成功");
                } else {
                    if (TextUtils.equals(resultInfo, "8000")) {
                        Toast.makeText(getActivity(), "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Object[0]);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        roleId=getArguments().getLong("role_id");
        interestId=getArguments().getLong("intrest_id");
        status=getArguments().getInt("status");

        footer=new LoadingFooter(getActivity());
        listView.getRefreshableView().addFooterView(footer.getView());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips while a page is loading or after the last page, so one scroll cannot queue
                // duplicate requests.
                if (footer.getState() == LoadingFooter.State.Loading ||
                        footer.getState()== LoadingFooter.State.TheEnd) {
                    return;
                }
                footer.setState(LoadingFooter.State.Loading);
                loadOrders(LoadType.LoadMore,roleId,interestId,status,
                        lastCreateTime);
            }
        });
        adapter=tryLoad();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        String text ;
        // The unfiltered list and a filtered tab show different empty texts.
        if(status==-1){
            text = "居然没有订单 (\u02d8\u0329\u0329\u0329\u03b5\u02d8\u0329\u01aa)";
        }else{
            text = "什么都没有啊 (\u02d8\u0329\u0329\u0329\u03b5\u02d8\u0329\u01aa)";
        }
        emptyView = EmptyViewFactory.createEmptyView(getActivity().getLayoutInflater(),
                R.drawable.empty_ic_find, text);
        cornerTransform = new ImageTransformation(Glide.get(getActivity()).getBitmapPool(),
                (int)getResources().getDimension(R.dimen.good_ru_16px));

        View convertView = layoutInflater.inflate(R.layout.dialog_pay_order, null);
        convertView.findViewById(R.id.pay_weixin).setOnClickListener(this);
        convertView.findViewById(R.id.pay_ali).setOnClickListener(this);
        dialog = new AlertDialog.Builder(getActivity()).setView(convertView).create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WeixinShare.getInstance().sendPayRequest((WeixinResultListener) null);
        if(payTask!=null)
            payTask.cancel(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the list's own adapter, which returns null for the header and footer rows,
        // hence the null check. Request code 102 brings the detail screen's result back.
        Order order=(Order)parent.getAdapter().getItem(position);
        if(order==null)
            return;
        startActivityForResult(OrderDetailActivity.newIntent(getActivity(),order.getIid(),
                order.getRid(),order.getId()),102);
    }

    /**
     * Request code 101 makes the created balance order's id come back to onActivityResult.
     */
    private void startCreateOrder(long orderId) {
        startActivityForResult(CreateOrderActivity.createIntent(getActivity(), orderId), 101);
    }

     /**
      * Asks the server for settlement info (type 4, keyed by the order id) with the current user's
      * role for this interest. A remaining time of 0 means payment is open and the balance order
      * is created; otherwise a dialog shows the minutes left, how many have paid and the current
      * price.
      */
     private void checkSettleAndPay(final long orderId){
         ShopSettleParam param=new ShopSettleParam();
         UserRole role= AppApplication.getCurrentUserRole(interestId);
         param.setIid(role.getInterestId());
         param.setRid(role.getId());
         param.setKey(String.valueOf(orderId));
         param.setType(4);
         ApiRequest request=new ApiRequest(param, new MyResponseListener<OrderSettleResponse>(getActivity()) {
             @Override
             public void onResponse(OrderSettleResponse response) {
                 super.onResponse(response);
                 if(response.isSuccess()){
                     if(response.getRemainTime()==0){//可以支付
                         startCreateOrder(orderId);
                     }else{//时间未到，不能支付
                         final TextDialog d=new TextDialog().create(getActivity());
                         d.setTitle("还有"+ TimeUtils.getMinutesText(response.getRemainTime())+"分钟到达支付时间,当前已有"+response.getBuyRoleNum()+
                                 "人付款，当前售价为"+response.getTotlePrice()+"元");
                         d.addButton("我知道了", new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 d.dismiss();
                             }
                         });
                     }
                 }
             }
         }, new MyResponseErrorListener(getActivity()){
             @Override
             public void onErrorResponse(VolleyError error) {
                 super.onErrorResponse(error);
             }
         });
         sendRequest(request);
    }

}
