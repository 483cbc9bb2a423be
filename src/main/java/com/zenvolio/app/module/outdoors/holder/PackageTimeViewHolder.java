/*
 * Shows the package check-in date in a row and opens a calendar dialog when the row's date area is
 * tapped. bindDate stores the PackageDetailFragment that both supplies the date and is passed on
 * to the calendar launch.
 */
package com.zenvolio.app.module.outdoors.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.app.module.base.bnb.activity.BnbCalendarDialogActivity;
import com.zenvolio.app.module.outdoors.fragment.PackageDetailFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.DateUtil2;

/**
 *  套餐内部日期view holder
 */

public class PackageTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private View selectDateView;
    private TextView dateView;
    private PackageDetailFragment dateItem;

    public PackageTimeViewHolder(View itemView) {
        super(itemView);
        selectDateView = itemView.findViewById(R.id.selectDate);
        // The holder is its own click listener, set once here; onClick reads dateItem, so it
        // relies on bindDate having run first.
        selectDateView.setOnClickListener(this);
        dateView = (TextView) itemView.findViewById(R.id.dateTv);
    }


    public static RecyclerView.ViewHolder createDateHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_package_time,parent,false);
        return new PackageTimeViewHolder(view);
    }

    /**
     * The displayed date and the one sent to the calendar both come from the same getCheckInTime,
     * which is read again when the tap happens.
     */
    public void bindDate(PackageDetailFragment dateItem){
        dateView.setText(DateUtil2.formatDate(dateItem.getCheckInTime()));
        this.dateItem = dateItem;
    }

    @Override
    public void onClick(View v) {
        // Starts the calendar from the current check-in time and hands it the fragment, together
        // with fixed arguments.
        BnbCalendarDialogActivity.startCalendarForResult(dateItem.getCheckInTime(), 0L, dateItem,
                3, 103);
    }

}
