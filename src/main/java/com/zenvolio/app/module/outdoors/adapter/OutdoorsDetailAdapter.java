/*
 * Shows a package detail page as a fixed sequence of three RecyclerView rows: header, dates, then
 * features. Each position maps to its own view type and holder class. setDetail supplies the data,
 * and until then the list is empty. Every holder binds against the presenter fragment, and all but
 * the date row also bind against the detail.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenvolio.app.module.base.bnb.bean.BnbPackageDetailBean;
import com.zenvolio.app.module.outdoors.fragment.PackageDetailFragment;
import com.zenvolio.app.module.outdoors.holder.FeatureViewHolder;
import com.zenvolio.app.module.outdoors.holder.HeadPackageViewHolder;
import com.zenvolio.app.module.outdoors.holder.PackageTimeViewHolder;

public class OutdoorsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * getItemViewType returns position + 1, so positions 0, 1 and 2 map to these types 1, 2 and 3.
     */
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private final int viewTypeThree = 3;
    private BnbPackageDetailBean detail;
    private PackageDetailFragment presenter;

    public OutdoorsDetailAdapter(LayoutInflater inflater, PackageDetailFragment presenter) {
        this.inflater = inflater;
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setDetail gives a non-null detail, then exactly three.
        return detail ==null? 0:3;
    }

    @Override
    public int getItemViewType(int position) {
        return position +1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1–3 can occur, since the count never exceeds three.
        RecyclerView.ViewHolder holder =null;

        switch (viewType){
            case viewTypeOne:
                holder = HeadPackageViewHolder.createHeadHolder(inflater,parent);
                break;
            case viewTypeTwo:
                holder = PackageTimeViewHolder.createDateHolder(inflater,parent);
                break;
            case viewTypeThree:

                holder = FeatureViewHolder.createFeatureHolder(inflater,parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on holder class rather than position. The date row reads only from
        // the presenter, not from detail.
        if(holder instanceof PackageTimeViewHolder){
            ((PackageTimeViewHolder)holder).bindDate(presenter);
        }else if(holder instanceof HeadPackageViewHolder){
            ((HeadPackageViewHolder)holder).bindHead(detail,presenter);
        }else if(holder instanceof FeatureViewHolder){
            ((FeatureViewHolder)holder).bindFeatures(detail,presenter);
        }

    }

    public void setDetail(BnbPackageDetailBean detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the date row (row 1) after the check-in date changed.
     */
    public void refreshCheckInTime() {
        // Position 1 has view type 2, so only the PackageTimeViewHolder rebinds here.
        notifyItemChanged(1);
    }
}
