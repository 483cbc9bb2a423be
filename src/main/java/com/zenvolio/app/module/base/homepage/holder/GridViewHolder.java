/*
 * Binds one home-page section into a two-column grid: bindHeader fills the inherited header, and a
 * new HomeAdapter2 receives the section content.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.view.View;
import android.widget.GridView;

import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter2;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;

/**
 * 首页栏目ITEM的视图holder
 */
public class GridViewHolder extends HomeHeaderHolder {

    public GridView gridView;

    public GridViewHolder(View itemView) {
        super(itemView);
        gridView = (GridView) itemView.findViewById(R.id.gridView);
    }

    public void bindItems(HomeTypeContent homeTypeContent, BaseActivity2 activity) {
        gridView.setNumColumns(2);
        // Each bind creates and attaches a fresh adapter, so a recycled holder drops the previous
        // one; with null content the header is not rebound and the adapter receives no data.
        HomeAdapter2 adapter = new HomeAdapter2(activity);
        gridView.setAdapter(adapter);
        if (homeTypeContent != null) {
            bindHeader(homeTypeContent, activity);
            adapter.setData(homeTypeContent);
        }
    }
}
