/*
 * Lists refund records as rows, each showing a product image, title, quantity, price and a status
 * and type line. The adapter holds the list and an optional click listener. onBindViewHolder reads
 * refunds at the given position with no header offset, and getDataCount is the list size. When
 * showRefund is set, rows whose status is 1 get a tappable refund view that reports that row's
 * record to the listener.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.bean.RefundData;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class RefundListAdapter extends HeaderFooterAdapter {

    private List<RefundData.Refund> refunds;
    private OnRefundClickListener listener;
    private Context context;
    /**
     * Stays off unless the three-argument constructor sets it; only then can refund actions
     * appear.
     */
    private boolean showRefund = false;

    public RefundListAdapter(Context context, List<RefundData.Refund> refunds){
        this.context = context;
        this.refunds = refunds;
    }

    public RefundListAdapter(Context context, List<RefundData.Refund> refunds,
                             boolean showRefund){
        this.context = context;
        this.refunds = refunds;
        this.showRefund = showRefund;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // Only item rows are bound here; any other holder type is left as it is.
        if (vh instanceof ViewHolder){
            ViewGroup.LayoutParams layoutParams = ((ViewHolder)vh).ivProductImage.getLayoutParams();
            // The image is a square of 20% of screen width. For example, a 1080 px wide screen
            // gives 216 by 216 px.
            layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.2f);
            layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.2f);

            RefundData.Refund refund = refunds.get(position);
            ImageLoader.loadImage(refund.getPicPath(), ((ViewHolder) vh).ivProductImage);
            ((ViewHolder)vh).tvProductDescription.setText(refund.getTitle());
            ((ViewHolder) vh).tvProductNum.setText(String.format("x%s", refund.getNum()));
            ((ViewHolder) vh).trRefundPrice.setText(String.format("¥%s", refund.getPrice()));

            String status = "";
            // Statuses 1 to 3 map to a label. Status 0 and any unknown value leave it empty.
            switch (refund.getStatus()){
                case 0:
                    status = "";
                    break;
                case 1:
                    status = "退款中";
                    break;
                case 2:
                    status = "退款成功";
                    break;
                case 3:
                    status = "退款关闭";
                    break;
            }

            String type = "";
            // Types 1 and 2 map to a label. Type 0 and any other value leave it empty.
            switch (refund.getType()){
                case 0:
                    type = "";
                    break;
                case 1:
                    type = "仅退款";
                    break;
                case 2:
                    type = "退货退款";
                    break;
            }

            ((ViewHolder) vh).tvRefundTip.setText(String.format("%1s %2s", status, type));
            ((ViewHolder) vh).trRefund.setVisibility(View.GONE);
            // The refund view is hidden first, so a recycled row that once showed it is reset. It
            // reappears only when showRefund is on and the status is 1.
            if (showRefund && refund.getStatus() == 1){
                ((ViewHolder) vh).trRefund.setVisibility(View.VISIBLE);
                ((ViewHolder) vh).trRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at tap time, so it can be set after binding. With
                        // none set, the tap does nothing.
                        if (listener != null){
                            listener.onRefundClick(refunds.get(position));
                        }
                    }
                });
            }

        }
    }

    /**
     * Replaces any earlier listener; passing null turns refund taps into no-ops.
     */
    public void setOnRefundClickListener(OnRefundClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same refund row layout.
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.item_refund, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public int getDataCount() {
        return refunds.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_right_next)
        ImageView ivProductImage;
        @BindView(R.id.tvEditPwd)
        TextView tvProductDescription;
        @BindView(R.id.unselectedModeTv)
        TextView tvProductNum;
        @BindView(R.id.tv_user_label)
        TextView tvRefundTip;
        @BindView(R.id.add_phone_contacts)
        TextView trRefund;
        @BindView(R.id.city)
        TextView trRefundPrice;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Receives the record whose refund view was tapped.
     */
    public interface OnRefundClickListener{

        void onRefundClick(RefundData.Refund refund);
    }
}
