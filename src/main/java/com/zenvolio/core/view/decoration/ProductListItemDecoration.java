/*
 * Spaces the items of a fixed-column grid in a RecyclerView so that each column loses about the
 * same width to gaps. getItemOffsets computes the item width and a per-item margin from the parent
 * width, then picks left and right offsets by the item's column, which it takes from the layout
 * position modulo the column count. Rows after the first get a top gap, and the bottom offset is
 * always 0.
 */
package com.zenvolio.core.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProductListItemDecoration extends RecyclerView.ItemDecoration {
    private int mSizeGridSpacingPx;
    private int mGridSize;
    /**
     * Set when the previous item was in the first column; offsets are derived from the item's
     * position, so layout order does not matter.
     */
    private boolean mNeedLeftSpacing = false;

    public ProductListItemDecoration(int mSizeGridSpacingPx, int
            mGridSize) {
        this.mSizeGridSpacingPx = mSizeGridSpacingPx;
        this.mGridSize = mGridSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        //得到item的宽度
        int width = (int) ((parent.getWidth() - (float) mSizeGridSpacingPx
                * (mGridSize
                - 1)) / mGridSize);
        //得到两列之间item的间隔
        int margin = parent.getWidth() / mGridSize - width;

        int childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams())
                .getViewLayoutPosition();
        if (childPosition < mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = mSizeGridSpacingPx;
        }
        // Example with parent 1000, spacing 20, four columns: width is 235 and margin 15, giving
        // left/right of 0/15, 5/10, 10/5 and 15/0, so every item gives up 15 pixels and each gap
        // between neighbours adds up to 20.
        if (childPosition % mGridSize == 0) {
            outRect.left = 0;
            outRect.right = margin;
            mNeedLeftSpacing = true;
        }
        else if ((childPosition + 1) % mGridSize == 0) {
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = margin;
        }

        else if (childPosition % mGridSize == 1) {
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx - margin;

            if ((childPosition + 2) % mGridSize == 0) {
                outRect.right = mSizeGridSpacingPx - margin;
            } else {
                outRect.right = mSizeGridSpacingPx / 2;
            }

        }

        else {
            if ((childPosition + 2) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx - margin;
            } else {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx / 2;
            }
        }
        outRect.bottom = 0;

    }
}
