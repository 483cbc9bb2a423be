/*
 * RecyclerView decoration that reserves and paints a divider below each item, with an optional
 * divider above the first item and a separate bottom divider under the last. getItemOffsets
 * reserves the space and onDraw paints into it, using the same first/last tests based on adapter
 * position. All enabled dividers share one drawable, and a size of 0 falls back to its intrinsic
 * height.
 */
package com.zenvolio.core.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * topDivider and bottomDivider are either null (disabled) or the same object as
     * defaultDivider.
     */
    private Drawable defaultDivider;
    private Drawable bottomDivider;
    private Drawable topDivider;
    private int defaultSize;
    private int bottomSize;
    private int topSize;

    /**
     * Applies one height to every enabled divider: height 2 with top and bottom true gives 2px
     * below each item, 2px above the first and 2px under the last.
     */
    public ListDividerDecoration(@NonNull Context context, @DrawableRes int divider, int dividerHieght, boolean top, boolean bottom) {
        this(context, divider, top, bottom);
        this.defaultSize = dividerHieght;
        if (top) {
            topSize = dividerHieght;
        }
        if (bottom) {
            bottomSize = dividerHieght;
        }
    }

    public ListDividerDecoration(@NonNull Context context, @DrawableRes int divider, boolean top, boolean bottom) {
        defaultDivider = ContextCompat.getDrawable(context, divider);
        if (top) {
            topDivider = defaultDivider;
        }
        if (bottom) {
            bottomDivider = defaultDivider;
        }
    }

    private boolean isFirstItem(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            return true;
        }

        return false;
    }

    private boolean isLastItem(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Compares against the adapter's item count rather than the attached children, so only the
        // data set's true last item matches.
        return position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isFirst = isFirstItem(view, parent);
        boolean isLast = isLastItem(view, parent);

        // The last item takes the bottom divider height, and the return below keeps the default
        // height from replacing it.
        if (isLast) {
            if (bottomDivider != null) {
                int bottomHeight = bottomSize != 0 ? bottomSize : bottomDivider.getIntrinsicHeight();
                outRect.bottom = bottomHeight;
            }

            if (!isFirst) {
                return;
            }
        }

        // A single-item list is both first and last, so it falls through here: it gets the top
        // offset, and the default height then replaces the bottom height.
        if (topDivider != null && isFirst) {
            int topHeight = topSize != 0 ? topSize : topDivider.getIntrinsicHeight();
            outRect.top = topHeight;
        }

        if (defaultDivider != null) {
            int defaultHeight = this.defaultSize != 0 ? this.defaultSize : defaultDivider.getIntrinsicHeight();
            outRect.bottom = defaultHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's width inside its horizontal padding and are placed from each
        // child's edges plus its margins.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i <= childCount - 1; i++) {
            View view = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            boolean isFirstItem = isFirstItem(view, parent);
            boolean isLastItem = isLastItem(view, parent);

            if (isLastItem) {
                if (bottomDivider != null) {
                    final int bottom = view.getBottom() + params.bottomMargin;
                    int bottomSize = this.bottomSize == 0 ? bottomDivider.getIntrinsicHeight() : this.bottomSize;
                    final int lastBottom = bottom + bottomSize;
                    bottomDivider.setBounds(left, bottom, right, lastBottom);
                    bottomDivider.draw(c);
                }

                if (!isFirstItem) {
                    // Skips to the next child, so children after the last adapter item in child
                    // order still get their dividers drawn.
                    continue;
                }
            }

            if (!isLastItem && defaultDivider != null) {
                int top = view.getBottom() + params.bottomMargin;
                int defHeight = this.defaultSize == 0 ? defaultDivider.getIntrinsicHeight() : this.defaultSize;
                int bottom = top + defHeight;
                defaultDivider.setBounds(left, top, right, bottom);
                defaultDivider.draw(c);
            }

            if (topDivider != null && isFirstItem) {
                // Places the divider just above the first item: with view top 40, top margin 0 and
                // size 2, it covers y 38 to 40, the space reserved by outRect.top.
                int bottom = view.getTop() - params.topMargin;
                int topSize = this.topSize == 0 ? topDivider.getIntrinsicHeight() : this.topSize;
                final int top = bottom - topSize;
                topDivider.setBounds(left, top, right, bottom);
                topDivider.draw(c);
            }

        }
    }
}
