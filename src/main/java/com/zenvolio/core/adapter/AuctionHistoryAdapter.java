/*
 * Shows an auction's bid history, one row per bidder entry, with the name, price, formatted time,
 * status text and message. The constructor swaps a null list for an empty one, so counting and
 * binding work even with no data. Rows have no click handling.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.AuctionData;
import com.zenvolio.core.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AuctionHistoryAdapter extends HeaderFooterAdapter{

    private Context context;
    private List<AuctionData.DataBean.MkUserBiddingInfoListBean> bidders;

    public AuctionHistoryAdapter(Context context, List<AuctionData.DataBean.MkUserBiddingInfoListBean> bidders) {
        this.context = context;
        // A null list becomes an empty list so getDataCount never calls size() on null. Otherwise
        // the caller's list is kept by reference.
        if (bidders==null) {
            this.bidders = new ArrayList<>();
        } else {
            this.bidders = bidders;
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_auction_history,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        // Binds only this adapter's own ViewHolder type; any other holder passed here is left
        // untouched.
        if (holder instanceof ViewHolder) {
            // Only createTime is transformed, through DateUtil.formatDateTime; the other fields
            // are shown as they come from the bean.
            AuctionData.DataBean.MkUserBiddingInfoListBean bean = bidders.get(position);
            ((ViewHolder) holder).tvUserName.setText(bean.getUsername());
            ((ViewHolder) holder).tvApplyPrice.setText(bean.getPrice());
            ((ViewHolder) holder).tvApplyTime.setText(DateUtil.formatDateTime(bean.getCreateTime()));
            ((ViewHolder) holder).tvStatus.setText(bean.getStatusStr());
            ((ViewHolder) holder).tvMsg.setText(bean.getMessage());
        }
    }

    @Override
    public int getDataCount() {
        // The number of bidder entries, which is zero when the adapter was built with null.
        return bidders.size();
    }

    /**
     * Row holder whose fields ButterKnife fills in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.video_comment_layout)
        TextView tvUserName;
        @BindView(R.id.comment_edit)
        TextView tvApplyPrice;
        @BindView(R.id.debugPanel)
        TextView tvApplyTime;
        @BindView(R.id.heart_fly_view)
        TextView tvStatus;
        @BindView(R.id.giftLl)
        TextView tvMsg;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

}
