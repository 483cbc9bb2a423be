package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that notices the soft keyboard: when its height shrinks by more than a quarter
 * the keyboard is taken as shown, when it grows back as hidden.
 */
public class KeyBoardListenerView extends RelativeLayout {

    public interface OnKeyBoardListener {
        void onKeyBoardShow();

        void onKeyBoardHide();
    }

    private OnKeyBoardListener onKeyBoardListener;

    public KeyBoardListenerView(Context context) {
        super(context);
    }

    public KeyBoardListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyBoardListener(OnKeyBoardListener listener) {
        this.onKeyBoardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onKeyBoardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > oldh / 4) {
            onKeyBoardListener.onKeyBoardShow();
        } else if (h - oldh > h / 4) {
            onKeyBoardListener.onKeyBoardHide();
        }
    }
}
