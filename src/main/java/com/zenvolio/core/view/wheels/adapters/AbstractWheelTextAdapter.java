package com.zenvolio.core.view.wheels.adapters;

import android.content.Context;

import com.zenvolio.core.util.ScreenUtils;

/**
 * Items of a WheelView given as texts, and how the texts are drawn.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private int textColor = 0xFF585858;
    private int textSize = ScreenUtils.dpToPx(18);
    private int textMinHeight = ScreenUtils.dpToPx(40);

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Text size in pixels. */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Height of one item in pixels. */
    public int getTextMinHeight() {
        return textMinHeight;
    }

    public void setTextMinHeight(int textMinHeight) {
        this.textMinHeight = textMinHeight;
    }
}
