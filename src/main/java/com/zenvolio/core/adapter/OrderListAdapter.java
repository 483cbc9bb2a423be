/*
 * Shows orders in an ExpandableListView: each order is a group with a header row giving its number
 * and status. Its children are one row per ordered product, followed by one extra footer row with
 * totals and action buttons. Clicks on product rows and footer buttons go to the
 * OrderActionListener as group and child positions. The one exception is the logistics button,
 * which starts LogisticsActivity directly. The listener must be set with setListener before any of
 * these clicks happen.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.shop.LogisticsActivity;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.MathUtil;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class OrderListAdapter extends BaseExpandableListAdapter {
    /**
     * Each element's order item list supplies the children of one group.
     */
    private List<OrderData.DataBean> orders;
    private OrderActionListener listener;
    private Context context;

    /**
     * Takes a raw List, so the element type is not checked here. It must hold OrderData.DataBean
     * objects, or the implicit casts in getGroupView and getChildView throw ClassCastException.
     */
    public OrderListAdapter(Context context, List orders){
        this.orders = orders;
        this.context = context;
    }

    public void setListener(OrderActionListener listener){
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only valid for product positions; the footer position is one past the end of the item
        // list.
        return orders.get(groupPosition).getOrderItemVOList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        final OrderData.DataBean orderData = orders.get(groupPosition);
        // Positions below the last index are product rows, and the last position is the footer.
        // For an order with 2 items getChildrenCount is 3, so children 0 and 1 are products and
        // child 2 is the footer.
        if(childPosition < getChildrenCount(groupPosition) - 1){
            final OrderData.DataBean.OrderItemVOListBean orderItem = (OrderData.DataBean.OrderItemVOListBean) getChild(groupPosition, childPosition);
            // A new row is inflated on every call; convertView is not reused.
            view =  LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.item_submit_order_product, parent, false);
            ImageView ivProductImage = (ImageView) view.findViewById(ResourceIds.Id.iv_product_image);
            TextView tvProductName = (TextView) view.findViewById(ResourceIds.Id.tv_product_name);
            TextView tvProductPrice = (TextView) view.findViewById(ResourceIds.Id.tv_product_price);
            TextView tvProductNum = (TextView) view.findViewById(ResourceIds.Id.tv_product_num);
            ViewGroup.LayoutParams layoutParams = ivProductImage.getLayoutParams();
            // The product image is made square at a quarter of the screen width, e.g. 270 by 270
            // pixels on a screen 1080 pixels wide.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.25);
            layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.25);
            ImageLoader.loadImage(orderItem.getPicPath(), ivProductImage);
            tvProductName.setText(orderItem.getTitle());
            tvProductPrice.setText(String.format("%s元", orderItem.getPrice()));
            tvProductNum.setText(String.format("X%s", orderItem.getNum()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the listener without a null check, so setListener must have been
                    // called before the row is tapped.
                    listener.openProductDetail(groupPosition, childPosition);
                }
            });
        }else {
            view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.item_order_list_footer, parent, false);
            final TextView tvFirst = view.findViewById(ResourceIds.Id.tv_first);
            final TextView tvSecond = view.findViewById(ResourceIds.Id.tv_second);
            TextView tvOrderSummary = view.findViewById(ResourceIds.Id.tv_order_summary);
            // Totals are recomputed from the order's items each time the footer is drawn.
            // Quantities are summed, and each line's price times quantity is added through the
            // MathUtil helpers.
            int totalNum = 0;
            double totalPrice = 0;
            for(OrderData.DataBean.OrderItemVOListBean orderItem : orderData.getOrderItemVOList()){
                totalNum += orderItem.getNum();
                totalPrice = MathUtil.add2(totalPrice, MathUtil.multiply2(orderItem.getNum(), orderItem.getPrice()));
            }
            String summary = String.format("共%1s件商品 合计%2s元", totalNum, totalPrice);
            SpannableString spannableString = new SpannableString(summary);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // Colours the count and the 件 after it. In "共3件商品 合计59.8元", indexOf("件") is 2, so the
            // span runs from 1 to 3 and covers "3件".
            spannableString.setSpan(span, 1, summary.indexOf("件") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Colours the amount and 元: the span starts just after 计 and ends after the first 元,
            // which for the example covers "59.8元".
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), summary.indexOf("计") + 1, summary.indexOf("元") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvOrderSummary.setText(spannableString);
            // Both buttons start visible; the status cases below hide the ones they do not use.
            tvFirst.setVisibility(View.VISIBLE);
            tvSecond.setVisibility(View.VISIBLE);
            // The status picks the footer buttons. 0 offers pay and cancel, 1 only contact seller,
            // 2 confirm receipt and view logistics, and 3 contact seller and view logistics. 4, 5
            // and any other value show no buttons.
            switch (orderData.getStatus()){
                case 0:
                    tvFirst.setText("支付");
                    tvSecond.setText("取消订单");
                    tvFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.pay(groupPosition, childPosition);
                        }
                    });
                    tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.cancelOrder(groupPosition, childPosition);
                        }
                    });
                    break;
                case 1:
                    tvFirst.setVisibility(View.GONE);
                    tvSecond.setText("联系卖家");
                    tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.contactSeller(groupPosition, childPosition);
                        }
                    });
                    break;
                case 2:
                    tvFirst.setText("确认收货");
                    tvSecond.setText("查看物流");
                    tvFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.confirmReceipt(groupPosition, childPosition);

                        }
                    });
                    tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logistics are opened here rather than through the listener, with the
                            // order's logistics code passed as the "data" extra.
                            Intent intent =new Intent(context, LogisticsActivity.class);
                            intent.putExtra("data", orderData.getLogisticsCode());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    tvFirst.setText("联系卖家");
                    tvFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.contactSeller(groupPosition, childPosition);
                           
                        }
                    });
                    tvSecond.setText("查看物流");
                    tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same logistics launch as in status 2, passing this order's logistics
                            // code.
                            Intent intent =new Intent(context, LogisticsActivity.class);
                            intent.putExtra("data", orderData.getLogisticsCode());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    tvFirst.setVisibility(View.GONE);
                    tvSecond.setVisibility(View.GONE);
                    tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.requestRefund(groupPosition, childPosition);
                        }
                    });
                    break;
                case 5:
                    tvFirst.setVisibility(View.GONE);
                    tvSecond.setVisibility(View.GONE);
                    tvSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.requestRefund(groupPosition, childPosition);
                        }
                    });
                    break;
                default:
                    tvFirst.setVisibility(View.GONE);
                    tvSecond.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 外加一个orderSummary
        return orders.get(groupPosition).getOrderItemVOList().size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // One group per order, so an empty list shows no rows.
        return orders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OrderData.DataBean orderData = orders.get(groupPosition);
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.item_order_list_header, parent, false);
        View lineView = view.findViewById(ResourceIds.Id.line);
        // The divider line is hidden on the first header, so it only appears between one order and
        // the one before it.
        if(groupPosition == 0){
            lineView.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.VISIBLE);
        }
        TextView tvOrderCode = view.findViewById(ResourceIds.Id.tv_order_code);
        TextView tvOrderStatus = view.findViewById(ResourceIds.Id.tv_order_status);
        tvOrderCode.setText(String.format("订单号：%s", orderData.getSn()));
        // The header text comes from the order's status string, while the footer buttons are
        // chosen from the numeric status.
        tvOrderStatus.setText(orderData.getOrderStatusStr());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps on product rows are handled by the click listener set
        // on each row instead.
        return false;
    }

    /**
     * Every callback gets the group position of the order and the child position of the row that
     * was tapped. For footer buttons that child position is the footer's, one past the last
     * product.
     */
    public interface OrderActionListener{
        void pay(int groupPosition, int childPosition);
        void cancelOrder(int groupPosition, int childPosition);
        void contactSeller(int groupPosition, int childPosition);
        void confirmReceipt(int groupPosition, int childPosition);
        void openProductDetail(int groupPosition, int childPosition);
        void requestRefund(int groupPosition, int childPosition);
    }
}
