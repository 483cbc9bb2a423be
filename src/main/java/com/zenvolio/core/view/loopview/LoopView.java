/*
 * Draws a column of texts around a selected row and turns it by touch. The scroll state is two
 * fields: position, the item index on the centre row, and offset, the pixel shift of the whole
 * column while a finger drags. Each move turns every half row of offset into one step of position,
 * and onDraw renders the rows around position shifted by offset. Release clears offset, normalises
 * position and hands the index to the listener. In looping mode position may leave the list's
 * range during a drag, and indexAt folds it back; setArrayList resets both fields to zero.
 */
package com.zenvolio.core.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of texts. By default the list wraps around (after the last item comes the
 * first); setNotLoop() stops it at both ends. Dragging turns it; on release it settles on the
 * nearest item and tells the LoopListener.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    /**
     * Index on the centre row; while looping it can run past either end during a drag, and
     * getPosition returns that raw value until release folds it back.
     */
    private int position;
    /**
     * Pixel shift of the column, positive when dragged down; it stays within half a row except
     * when a non-looping list is pulled past its first or last item.
     */
    private float offset;
    private float lastY;
    private LoopListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFAFAFAF);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF313131);
        linePaint.setColor(0xFFD5D5D5);
        setTextSize(16);
    }

    public void setArrayList(List<String> items) {
        // A null list becomes an empty one, so onDraw and onTouchEvent need only their isEmpty
        // checks.
        this.items = items != null ? items : new ArrayList<String>();
        position = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        // Out-of-range indices are ignored, and the listener is not told of a change made here.
        if (position >= 0 && position < items.size()) {
            this.position = position;
            offset = 0;
            invalidate();
        }
    }

    public int getPosition() {
        return position;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setNotLoop() {
        loop = false;
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        textPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    private int itemHeight() {
        // Row height is 2.2 times the text size in pixels: 16sp on a density-3 screen is 48 px,
        // giving 105 px rows and a preferred height of 525 px for five rows.
        return (int) (centerPaint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    /**
     * Maps a row number to a list index. When looping it uses ((i % size) + size) % size, so with
     * 10 items -1 gives 9 and 12 gives 2; otherwise rows outside the list give -1 and are skipped.
     * Both callers check for an empty list first, which keeps size from being zero here.
     */
    private int indexAt(int i) {
        int size = items.size();
        if (loop) {
            return ((i % size) + size) % size;
        }
        return i >= 0 && i < size ? i : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text on y rather than sitting it on y.
        float shift = -(fm.ascent + fm.descent) / 2f;
        // 5 / 2 + 1 = 3, so seven rows are drawn, one beyond each visible edge, so a row sliding
        // in during a drag is already painted.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = position - range; i <= position + range; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            float y = centerY + (i - position) * h + offset;
            canvas.drawText(items.get(index), getWidth() / 2f, y + shift, i == position ? centerPaint : textPaint);
        }
        // The two lines bracket the centre row, one half row above and below the middle of the
        // view.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        int h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With 105 px rows, an offset of 60 moves to the item above and leaves -45, so the
                // text stays under the finger; without looping the step stops at index 0 and the
                // offset keeps growing instead.
                while (offset > h / 2f && (loop || position > 0)) {
                    position--;
                    offset -= h;
                }
                while (offset < -h / 2f && (loop || position < items.size() - 1)) {
                    position++;
                    offset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                // Folds a position that ran past either end back into the list, e.g. -1 becomes
                // the last index; without looping it is already in range.
                position = indexAt(position);
                invalidate();
                // Called on every release or cancel, including a tap that moved nothing.
                if (listener != null) {
                    listener.onItemSelect(position);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
