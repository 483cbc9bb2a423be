/*
 * Shows a list of coupons in a RecyclerView, each row with its price, use condition and validity
 * dates, and optionally a checkbox for picking one coupon. The adapter keeps the caller's list
 * itself, not a copy, so flag changes made by the checkbox listener land in that list and the
 * caller can read them. createItemViewHolder inflates rows, getDataCount counts them and
 * onBindViewHolder fills them. A selection change rebinds every row through notifyDataSetChanged.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.CouponData;
import com.zenvolio.core.util.DateUtil;

import java.util.List;

public class CouponAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<CouponData.Coupon> coupons;
    /**
     * Off unless the three-argument constructor turns it on; when off, checkboxes are hidden and
     * no selection can be made.
     */
    private boolean showCheckBox = false;
    public CouponAdapter(Context context, List<CouponData.Coupon> coupons){
        this.context = context;
        this.coupons = coupons;
    }

    public CouponAdapter(Context context, List<CouponData.Coupon> coupons,boolean showCheckbox){
        this.context = context;
        this.coupons = coupons;
        this.showCheckBox = showCheckbox;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are skipped, so only coupon rows read from the list.
        if (holder instanceof ViewHolder){
            // Final so the checkbox listener created below can capture this row's coupon.
            final CouponData.Coupon coupon = coupons.get(position);
            ((ViewHolder) holder).tvCouponDescription.setText(String.format("使用条件：%s元",coupon.getCouponDes()));
            ((ViewHolder) holder).tvCouponPrice.setText(String.format("\u00A5%s元",coupon.getCouponMoney()));
            ((ViewHolder) holder).tvValidTime.setText(String.format("有效期：%1s - %2s",
                    DateUtil.formatDate(coupon.getValidStartTime(),"yyyy-MM-dd"),
                    DateUtil.formatDate(coupon.getValidEndTime(),"yyyy-MM-dd")));
            if (showCheckBox){
                ((ViewHolder) holder).checkBox.setVisibility(View.VISIBLE);

                // a recycled view still carries the listener of its previous item
                ((ViewHolder) holder).checkBox.setOnCheckedChangeListener(null);
                // The check state comes from the coupon's flag, not from the reused view, and it
                // is set while no listener is attached, so it does not count as a user change.
                if(coupon.isSelect()){
                    ((ViewHolder) holder).checkBox.setChecked(true);
                }else{
                    ((ViewHolder) holder).checkBox.setChecked(false);
                }


                // only one coupon stays selected
                ((ViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking a row clears every flag, so no coupon is selected. The rows
                        // are bound again, so a row checked before shows its cleared flag.
                        for(CouponData.Coupon item:coupons){
                            item.setSelect(false);
                        }
                        // Example: with A flagged and the user checking B, the loop clears A and
                        // B, this line flags B, and the rebind shows only B checked.
                        coupon.setSelect(isChecked);
                        notifyDataSetChanged();
                    }
                });

            }else{
                ((ViewHolder) holder).checkBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.ResourceIds.LayoutRes.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getDataCount() {
        return coupons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.videoContainer)
        CheckBox checkBox;
        @BindView(R.id.topRightBtn)
        TextView tvCouponDescription;
        @BindView(R.id.progressTv)
        TextView tvCouponPrice;
        @BindView(R.id.ivCenter)
        TextView tvValidTime;

        ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

    }
}
