/*
 * Lays a translucent black filter over the image while the view is pressed and removes it when the
 * press ends.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that darkens while it is pressed.
 */
public class PressedColorChangeImageView extends ImageView {

    /**
     * Alpha 0x40 is 64 of 255, about a quarter opacity.
     */
    private static final int PRESSED_COLOR = Color.argb(0x40, 0, 0, 0);

    public PressedColorChangeImageView(Context context) {
        super(context);
    }

    public PressedColorChangeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedColorChangeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every drawable state change, press and release included; SRC_ATOP tints only the
     * image's drawn pixels, so transparent areas stay clear.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
