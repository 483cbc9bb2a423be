/*
 * Lists many orders as an expandable list, one group per order, whose children are that order's
 * item rows followed by one summary row. The group header shows the order number and status text,
 * with the divider line hidden above the first group. Item rows show picture, name, price and
 * quantity and report clicks by group and child position. The summary row totals quantity and
 * price with BigDecimal, highlights the numbers in red, and offers a ship button only for status-1
 * orders. Both actions go through the OrderActionListener, which must be set before a row is
 * clicked.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.bean.OrderData;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class OrderExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<OrderData.DataBean> orders;
    private OrderActionListener listener;

    /**
     * The raw list must hold OrderData.DataBean elements; it is kept by reference, so the caller's
     * later changes to it are seen by the adapter.
     */
    public OrderExpandableAdapter(Context context, List orders) {
        this.orders = orders;
        this.context = context;
    }

    public void setOnOrderActionListener(OrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return orders.get(groupPosition).getOrderItemVOList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final OrderData.DataBean order = orders.get(groupPosition);
        View itemView;
        // Every child but the last is an item row: an order with 2 items has 3 children, positions
        // 0 and 1 being items and 2 the summary.
        if (childPosition < getChildrenCount(groupPosition) - 1) {//商品Item
            OrderData.DataBean.OrderItemVOListBean item =
                    order.getOrderItemVOList().get(childPosition);
            itemView = LayoutInflater.from(context).inflate(R.layout.item_submit_order_product, parent, false);
            ImageView productImage = (ImageView) itemView.findViewById(R.id.iv_product_image);
            TextView productName = (TextView) itemView.findViewById(R.id.tv_product_name);
            TextView productPrice = (TextView) itemView.findViewById(R.id.tv_product_price);
            TextView productNum = (TextView) itemView.findViewById(R.id.tv_product_num);

            ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
            // Same square sizing as the order detail, a quarter of the screen width per side.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.25);
            layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.25);

            ImageLoader.loadImage(item.getPicPath(), productImage);
            productName.setText(item.getTitle());
            productPrice.setText(String.format("%s元", item.getPrice()));
            productNum.setText(String.format("X%s", item.getNum()));

            // Clicks pass only group and child positions; getChild maps them back to the item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(groupPosition, childPosition);
                }
            });
        } else {//订单汇总Item
            itemView = LayoutInflater.from(context).inflate(R.layout.item_order_list_footer, parent, false);
            TextView tvFirst = (TextView) itemView.findViewById(R.id.tv_first);
            TextView tvSecond = (TextView) itemView.findViewById(R.id.tv_second);
            TextView tvOrderSummary = (TextView) itemView.findViewById(R.id.tv_order_summary);
            // Totals are recomputed from the items on every summary bind, and the price sum uses
            // BigDecimal.
            int totalNum = 0;
            BigDecimal totalPrice = BigDecimal.ZERO;
            for (OrderData.DataBean.OrderItemVOListBean item : order.getOrderItemVOList()) {
                totalNum += item.getNum();
                // The BigDecimal is built from the price's string form; for example, items 0.1 × 3
                // and 2.5 × 2 sum to 5.3.
                totalPrice = totalPrice.add(new BigDecimal(String.valueOf(item.getPrice()))
                        .multiply(BigDecimal.valueOf(item.getNum())));
            }
            // %1s and %2s are minimum widths, not argument indexes, so 3 items totalling 5.3 print
            // as 共3件商品 合计5.3元, while a total of 0 gains a leading space.
            String summary = String.format("共%1s件商品 合计%2s元", totalNum, totalPrice.toPlainString());
            SpannableString spannable = new SpannableString(summary);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // The first span runs from index 1, just after 共, through 件, so in 共3件商品 it covers 3件;
            // the second runs from just after 计 through 元, covering the amount and 元.
            spannable.setSpan(colorSpan, 1, summary.indexOf("件") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.RED), summary.indexOf("计") + 1, summary.indexOf("元") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvOrderSummary.setText(spannable);
            // Visibility is reset on every bind: the second button is always hidden, and the
            // switch hides the first too unless the order status is 1, where it becomes a 发货
            // button reporting to onShip.
            tvFirst.setVisibility(View.VISIBLE);
            tvSecond.setVisibility(View.GONE);
            switch (order.getStatus()) {
                case 1:
                    tvFirst.setText("发货");
                    tvFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onShip(groupPosition, childPosition);
                        }
                    });
                    break;
                default:
                    tvFirst.setVisibility(View.GONE);
                    break;
            }

        }
        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return orders.get(groupPosition).getOrderItemVOList().size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final OrderData.DataBean order = orders.get(groupPosition);
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_order_list_header, parent, false);
        View line = itemView.findViewById(R.id.line);
        // Only the first group hides its divider, so groups are separated but the list has no
        // leading line.
        if (groupPosition == 0) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        TextView tvOrderCode = (TextView) itemView.findViewById(R.id.tv_order_code);
        TextView tvOrderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
        tvOrderCode.setText(String.format("订单号：%s", order.getSn()));
        tvOrderStatus.setText(order.getOrderStatusStr());

        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public interface OrderActionListener {
        void onItemClick(int groupPos, int childPos);

        void onShip(int groupPos, int childPos);
    }



}
