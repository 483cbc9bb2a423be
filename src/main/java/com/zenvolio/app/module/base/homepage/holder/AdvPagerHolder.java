/*
 * Holds a HomeAdvPager as the row view and passes it the section's content list and percent on
 * each bind.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.support.v7.widget.RecyclerView;

import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;

/**
 * 首页banner
 *
 */
public class AdvPagerHolder extends RecyclerView.ViewHolder{

    public HomeAdvPager advPager; // banner

    public AdvPagerHolder(HomeAdvPager itemView) {
        super(itemView);
        advPager = itemView;
    }

    public void bind(HomeTypeContent homeTypeContent, int position) {
        advPager.setData(homeTypeContent.getContent(),homeTypeContent.getPercent());

        // Auto-play is started only for the row at position 0. Rows at other positions never start
        // it here.
        if (position == 0) {
            advPager.startAutoPlay();
        }
    }
}
