/*
 * Wraps a BnbItemAdvPager as a RecyclerView row. Each bind loads the image list at a 0.6 height
 * ratio and starts auto play only for position 0.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public class AdvPagerHolder extends RecyclerView.ViewHolder {
    public BnbItemAdvPager pager;

    public AdvPagerHolder(BnbItemAdvPager itemView) {
        super(itemView);
        pager = itemView;
    }

    public void bind(List<String> imgs, int position) {
        pager.setData(imgs, 0.6f);
        if (position == 0)
            pager.startAutoPlay();
    }
}
