/*
 * Shows one order as an expandable list with a single group: the group header shows a fixed shop
 * title, and the children are one row per order item followed by one summary row. getChildrenCount
 * adds one to the item count, and getChildView uses that to tell item rows from the final summary
 * row. Item rows show picture, name, price, quantity and a refund label chosen from the item's
 * refund status and the order status; clicking one opens the product page and finishes the current
 * Activity. The summary row totals quantities and price times quantity over all items.
 */
package com.zenvolio.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.util.MathUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;

public class OrderDetailAdapter extends BaseExpandableListAdapter {

    private OrderData.DataBean order;
    private RefundListener listener;
    private Context context;
    /**
     * When true, the refund label is hidden on every item row whatever its status.
     */
    private boolean hideRefund = false;

    public OrderDetailAdapter(Context context, OrderData.DataBean order) {
        this.order = order;
        this.context = context;
    }

    public void setOnRefundListener(RefundListener listener) {
        this.listener = listener;
    }

    public void setHideRefund(boolean hideRefund) {
        this.hideRefund = hideRefund;
    }

    @Override
    public Object getChild(final int groupPosition, int childPosition) {
        // The group position is ignored because there is only one group.
        return order.getOrderItemVOList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View itemView;
        // Every child but the last is an item row: with 3 items getChildrenCount is 4, so
        // positions 0 to 2 are items and 3 is the summary. A new view is inflated on every call
        // and convertView is not reused.
        if (childPosition < getChildrenCount(groupPosition) - 1) {//商品Item
            final OrderData.DataBean.OrderItemVOListBean item =
                    order.getOrderItemVOList().get(childPosition);
            itemView = LayoutInflater.from(context).inflate(R.layout.item_submit_order_product, parent, false);
            ImageView productImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            TextView productName = (TextView) itemView.findViewById(R.id.tv_product_name);
            TextView productPrice = (TextView) itemView.findViewById(R.id.tv_product_price);
            TextView productNum = (TextView) itemView.findViewById(R.id.tv_product_num);
            TextView tvRefund = (TextView) itemView.findViewById(R.id.tv_refund);

            if (hideRefund) {
                tvRefund.setVisibility(View.GONE);
            } else {
                // Refund statuses 2, 3 and 1 show fixed labels, and status 0 offers a refund
                // button only while the order status is 1; any other refund status leaves the
                // label as the layout defines it.
                if (item.getRefundStatus() == 2) {
                    tvRefund.setVisibility(View.VISIBLE);
                    tvRefund.setText("退款成功");
                } else if (item.getRefundStatus() == 3) {
                    tvRefund.setVisibility(View.VISIBLE);
                    tvRefund.setText("退款关闭");
                } else if (item.getRefundStatus() == 0) {
                    if (order.getStatus() == 1) {
                        tvRefund.setVisibility(View.VISIBLE);
                        tvRefund.setText("申请退款");
                        // The click goes straight to the RefundListener, so setOnRefundListener
                        // must be called before a status-0 item of a status-1 order is clicked.
                        tvRefund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onRefundApply(item);
                            }
                        });
                    } else {
                        tvRefund.setVisibility(View.GONE);
                    }
                } else if (item.getRefundStatus() == 1) {
                    tvRefund.setVisibility(View.VISIBLE);
                    tvRefund.setText("退款中");
                }
            }

            ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
            // The image is made square at a quarter of the screen width, for example 270 by 270 on
            // a 1080-pixel-wide screen.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.25);
            layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.25);

            ImageLoader.loadImage(item.getPicPath(), productImage);
            productName.setText(item.getTitle());
            productPrice.setText(String.format("%s元", item.getPrice()));
            productNum.setText(String.format("X%s", item.getNum()));

            // Clicking an item opens ProductDetailActivity with the item's pid under "productId"
            // and then finishes the host; the cast means the adapter must be built with an
            // Activity context.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("productId", item.getPid());
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });

        } else {//订单汇总Item
            itemView = LayoutInflater.from(context).inflate(R.layout.item_order_detail_summary, parent, false);
            TextView tvFreight = (TextView) itemView.findViewById(R.id.tv_freight);
            TextView tvSumNum = (TextView) itemView.findViewById(R.id.tv_sum_num);
            TextView tvPayMoney = (TextView) itemView.findViewById(R.id.tv_pay_money);
            // Totals run over all items, each product and running sum going through
            // MathUtil.multiply2 and add2; for example, items 1.5 × 2 and 3 × 1 give quantity 3
            // and money 6.00.
            int totalNum = 0;
            double totalMoney = 0;
            double itemMoney = 0;
            for (OrderData.DataBean.OrderItemVOListBean item : order.getOrderItemVOList()) {
                totalNum += item.getNum();
                itemMoney = MathUtil.multiply2(item.getNum(), item.getPrice());
                totalMoney = MathUtil.add2(totalMoney, itemMoney);
            }
            // Freight is shown as getExpressMoney returns it and is not added to the money total.
            tvFreight.setText(order.getExpressMoney());
            tvSumNum.setText(String.valueOf(totalNum));
            // The money total is printed with two decimals.
            tvPayMoney.setText(String.format("%.2f", totalMoney));

        }
        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One extra child for the summary row.
        return order.getOrderItemVOList().size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroupView does not read this value.
        return 0;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The header layout is shared with the order list; here its code field carries a fixed
        // shop title and the status view is hidden.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_order_list_header, parent, false);
        TextView tvOrderCode = (TextView) itemView.findViewById(R.id.tv_order_code);
        TextView tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
        tvOrderCode.setText("示例商店");
        tvOrderStatus.setVisibility(View.GONE);
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so item clicks come only from the listener set on each item
        // view.
        return false;
    }

    public interface RefundListener {
        void onRefundApply(OrderData.DataBean.OrderItemVOListBean item);
    }
}
