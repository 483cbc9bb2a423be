/*
 * Extends ItemTouchHelper.SimpleCallback with the drag and swipe directions given by the caller,
 * while dragging never moves a row. onChildDraw paints behind the sliding row before the
 * superclass moves it, and onSwiped passes the row's position to the listener.
 */
package com.zenvolio.core.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Swipe-to-delete for a RecyclerView: while a row is swiped, the uncovered strip is painted in
 * the background colour with the icon centred in it; a finished swipe reports the row's adapter
 * position.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

    public interface OnSwipedListener {
        void onSwipe(int position);
    }

    private final Paint backgroundPaint = new Paint();
    private final Drawable icon;
    private OnSwipedListener onSwipedListener;

    public ItemTouchHelperCallback(int dragDirs, int swipeDirs, int backgroundColor, Drawable icon) {
        super(dragDirs, swipeDirs);
        backgroundPaint.setColor(backgroundColor);
        this.icon = icon;
    }

    public void setOnSwipedListener(OnSwipedListener onSwipedListener) {
        this.onSwipedListener = onSwipedListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move, so rows are never reordered by drag.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (onSwipedListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION if the row has already left the
            // adapter. With no listener, the swipe is only drawn.
            onSwipedListener.onSwipe(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            View item = viewHolder.itemView;
            // A right swipe (dX > 0) uncovers the strip from the left edge to left + dX, and a
            // left swipe the strip from right + dX to the right edge. A 1080-wide row swiped by
            // -200 paints 880 to 1080.
            float left = dX > 0 ? item.getLeft() : item.getRight() + dX;
            float right = dX > 0 ? item.getLeft() + dX : item.getRight();
            c.drawRect(left, item.getTop(), right, item.getBottom(), backgroundPaint);
            if (icon != null) {
                // Falls back to the drawable's current bounds when it reports no intrinsic size.
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : icon.getBounds().width();
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : icon.getBounds().height();
                int cx = (int) ((left + right) / 2);
                int cy = (item.getTop() + item.getBottom()) / 2;
                // The icon is drawn only once the strip is wider than it, so it never sticks out
                // past the strip.
                if (right - left > w) {
                    icon.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
                    icon.draw(c);
                }
            }
        }
        // The superclass call does the row translation itself, after the background has been
        // painted underneath.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
