/*
 * Shows a content list as a single-row grid inside a horizontal scroll view whose left and right
 * arrows are wired once in the constructor. Each bind builds a new HomeAdapter2, gives the grid
 * one column per item and sizes it so about four cells span the screen width while the rest
 * scroll. Top and bottom padding switch between the layout's own values and 11 dp depending on
 * whether the content has a title and tail text.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter2;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.view.common.ScrollListenerHorizontalScrollView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.MyGridView;

public class HomeGridHolder extends HomeHeaderHolder {

    public final ScrollListenerHorizontalScrollView scrollView;

    public final ImageView leftArrow;

    public final ImageView rightArrow;

    public final MyGridView gridView;

    /**
     * Padding used where there is no title above, or no tail text below, the grid.
     */
    private int defaultPadding;

    private int baseTopPadding;

    private int baseBottomPadding;

    public HomeGridHolder(View itemView) {
        super(itemView);
        gridView = (MyGridView) itemView.findViewById(R.id.gridView);
        leftArrow = (ImageView) itemView.findViewById(R.id.leftIv);
        rightArrow = (ImageView) itemView.findViewById(R.id.rightIv);
        scrollView = (ScrollListenerHorizontalScrollView) itemView.findViewById(R.id.scrollView);
        scrollView.setLeftArrow(leftArrow);
        scrollView.setRightArrow(rightArrow);
        itemRootView.setTag(this);
        defaultPadding = ScreenUtils.dpToPx(11.0F);
        // Read before any bind changes the padding, so these keep the layout's own values and can
        // be restored when a title or tail comes back.
        baseTopPadding = gridView.getPaddingTop();
        baseBottomPadding = gridView.getPaddingBottom();
    }

    public void bindData(HomeTypeContent homeTypeContent, BaseActivity2 activity, DisplayMetrics metrics, ImageTransformation imageTransformation) {
        bindHeader(homeTypeContent, activity);
        HomeAdapter2 adapter = new HomeAdapter2(activity);
        gridView.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        // With a null list the width and column count stay as the previous bind left them.
        if (homeTypeContent.getContent() != null) {
            int size = homeTypeContent.getContent().size();
            // A quarter of the screen width less the spacing dimension, times the item count; with
            // 1080 pixels, 40 pixels of spacing and 5 items that is 1040 / 4 * 5 = 1300 pixels,
            // the integer division coming before the multiply.
            layoutParams.width = (metrics.widthPixels - activity.getResources().getDimensionPixelOffset(R.dimen.item_home_recycle_verticalSpacing)) / 4 * size;
            gridView.setLayoutParams(layoutParams);
            gridView.setNumColumns(size);
        }
        // Top and bottom are set in separate calls, each keeping the other side's current padding,
        // so a titled card with no tail gets the base top and 11 dp at the bottom.
        if (homeTypeContent.getTitle() == null)
            gridView.setPadding(gridView.getPaddingLeft(), defaultPadding, gridView.getPaddingRight(), gridView.getPaddingBottom());
        else
            gridView.setPadding(gridView.getPaddingLeft(), baseTopPadding, gridView.getPaddingRight(), gridView.getPaddingBottom());
        if (homeTypeContent.getTail() == null || TextUtils.isEmpty(homeTypeContent.getTail().getDesc()))
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), defaultPadding);
        else
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), baseBottomPadding);
        adapter.setTransformation(imageTransformation);
        adapter.setData(homeTypeContent);
    }
}
