/*
 * Binds a titled section as a grid. The header is bound first and a new HomeAdapter2 is attached;
 * then columns, spacing and padding are set by section type before the data is handed over, so the
 * adapter fills a grid whose layout is already set.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.text.TextUtils;
import android.view.View;

import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter2;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.MyGridView;

public class GridHolder extends HomeHeaderHolder {

    public MyGridView gridView;

    private int spacing; // item边距

    private int defaultVerticalSpacing;

    public GridHolder(View itemView) {
        super(itemView);

        gridView = (MyGridView) itemView.findViewById(R.id.gridView);
        spacing = ScreenUtils.dpToPx(11.0F);
        // The layout's own vertical spacing is kept here so that each bind can restore it after
        // type 17 has set it to 1 on a reused holder.
        defaultVerticalSpacing = gridView.getVerticalSpacing();

        itemRootView.setTag(this);
    }

    public void bind(HomeTypeContent homeTypeContent, BaseActivity2 activity, ImageTransformation transformation) {
        bindHeader(homeTypeContent, activity);

        HomeAdapter2 adapter = new HomeAdapter2(activity);
        adapter.setTransformation(transformation);
        gridView.setAdapter(adapter);

        // Types 3, 6 and 14 get three columns, types 4, 5 and 8 get four, and type 17 gets two.
        // Any other type keeps whatever column count the view already had.
        if (homeTypeContent.getType() == 3 ||
                homeTypeContent.getType() == 6 ||
                homeTypeContent.getType() == 14) {
            gridView.setNumColumns(3);
        } else if (homeTypeContent.getType() == 4 ||
                homeTypeContent.getType() == 5 ||
                homeTypeContent.getType() == 8) {
            gridView.setNumColumns(4);
        } else if (homeTypeContent.getType() == 17) {
            gridView.setNumColumns(2);
        }

        // 第14种类型要重新布局计算
        gridView.setVerticalSpacing(defaultVerticalSpacing);
        // Spacing values here are raw pixels, not dp. Padding set in this chain always leaves top
        // and bottom at 0, which the two checks below may then raise to spacing.
        if (homeTypeContent.getType() == 14) {
            gridView.setHorizontalSpacing(18);
            gridView.setPadding(spacing, 0, spacing, 0);
        } else if (homeTypeContent.getType() == 17) {
            gridView.setHorizontalSpacing(1);
            // Vertical spacing is set only for type 17; other types use the value from the layout.
            gridView.setVerticalSpacing(1);
            gridView.setPadding(0, 0, 0, 0);
        } else {
            gridView.setHorizontalSpacing(4);
            gridView.setPadding(spacing, 0, spacing, 0);
        }

        // 没有title，设置顶部padding为spacing
        if (homeTypeContent.getTitle() == null) {
            gridView.setPadding(gridView.getPaddingLeft(), spacing, gridView.getPaddingRight(), gridView.getPaddingBottom());
        }

        // 没有尾部，设置底部padding为spacing
        if (homeTypeContent.getTail() == null || TextUtils.isEmpty(homeTypeContent.getTail().getDesc())) {
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), spacing);
        }

        // Data is set last, after the layout values it is drawn with.
        adapter.setData(homeTypeContent);
    }
}
