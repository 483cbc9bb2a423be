/*
 * Watches its own height changes and reports keyboard show or hide to a single listener using the
 * two state codes; nothing is reported while no listener is set.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that reports the soft keyboard: KEYBOARD_STATE_SHOW (-3) when its height shrinks
 * by more than a quarter, KEYBOARD_STATE_HIDE (-2) when it grows back.
 */
public class KeyboardLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface KeyBoardChangeListener {
        void onKeyBoardStateChange(int keyBoardType);
    }

    private KeyBoardChangeListener listener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnkbdStateListener(KeyBoardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and width changes such as rotation are ignored.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Example: going from 1920 to 1200 drops by 720, more than 480, so SHOW is reported;
        // growing back to 1920 adds 720, more than a quarter of 1920, so HIDE is reported. Smaller
        // changes report nothing.
        if (oldh - h > oldh / 4) {
            listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > h / 4) {
            listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }
}
