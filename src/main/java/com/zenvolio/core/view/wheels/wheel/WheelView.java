/*
 * Draws an adapter's texts as a column with the current item on the middle row between two lines,
 * with optional fades above and below. The state is currentItem and scrollOffset: drags turn each
 * half row of offset into one step of currentItem, held within the adapter's range, and onDraw
 * shifts the column by scrollOffset. Item height, text size and colour come from the adapter and
 * are read on every measure and draw. Until setViewAdapter is called nothing is drawn and touches
 * are ignored, and setting an adapter resets the selection to item 0.
 */
package com.zenvolio.core.view.wheels.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvolio.core.view.wheels.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker wheel: the adapter's texts in a column, the middle one selected. Dragging
 * turns the wheel; on release it settles on the nearest item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private float scrollOffset;
    private float lastY;
    private boolean drawShadows = true;
    /**
     * Pixels left blank at each side of the selection lines.
     */
    private int lineInset;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(1);
        // Near-opaque white fading to transparent; the top fade runs downward and the bottom one
        // upward, so both fade toward the centre.
        int[] colors = new int[]{0xEEFFFFFF, 0x00FFFFFF};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamped into range: with 6 items, 10 gives 5 and -3 gives 0.
        currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /**
     * Lines above and below the selected item: inset from the sides, colour and stroke width in
     * pixels.
     */
    public void setLineSelector(int inset, int color, int width) {
        lineInset = inset;
        linePaint.setColor(color);
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setWheelBackground(int resId) {
        setBackgroundResource(resId);
    }

    private int itemHeight() {
        // At least 1 px, so measuring and dragging work even with no adapter or a zero height.
        return adapter == null ? 1 : Math.max(1, adapter.getTextMinHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 40 dp items on a density-2 screen, five 80 px rows ask for 400 px plus padding.
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        // Colour and size are reloaded from the adapter on each draw, so adapter changes show at
        // the next invalidate.
        textPaint.setColor(adapter.getTextColor());
        textPaint.setTextSize(adapter.getTextSize());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int count = adapter.getItemsCount();
        // 5 / 2 + 1 = 3 rows each side of the current item, one more than fits, so rows sliding in
        // during a drag are drawn; indices outside the adapter are skipped.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - range; i <= currentItem + range; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(i);
            // Items whose text is null leave their row empty.
            if (text == null) {
                continue;
            }
            float y = centerY + (i - currentItem) * h + scrollOffset;
            canvas.drawText(text.toString(), getWidth() / 2f, y + baselineShift, textPaint);
        }
        float top = centerY - h / 2f;
        float bottom = centerY + h / 2f;
        canvas.drawLine(lineInset, top, getWidth() - lineInset, top, linePaint);
        canvas.drawLine(lineInset, bottom, getWidth() - lineInset, bottom, linePaint);
        if (drawShadows) {
            // The fades cover everything outside the selection band: in a 400 px view with 80 px
            // rows the band is 160–240, so the shadows span 0–160 and 240–400.
            int shadowHeight = (int) top;
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no adapter or when disabled, touches go to no one here and the wheel does not move.
        if (adapter == null || !isEnabled()) {
            return false;
        }
        int h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // With 80 px rows an offset of 50 selects the item above and leaves -30; at item 0
                // or the last item the step stops and the offset keeps growing.
                while (scrollOffset > h / 2f && currentItem > 0) {
                    currentItem--;
                    scrollOffset -= h;
                }
                while (scrollOffset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    scrollOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release only drops the leftover offset; currentItem already holds the nearest
                // item, because each move switched items once the offset passed half a row.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
