/*
 * Web view built on MyBridgeWebView that reports how far a finger travelled vertically to an
 * optional listener. On each down it records the Y position, and the first down also fixes
 * initialTouchY. On each up it passes the absolute distance since the last down as t and that
 * first-down Y as oldt. Every event still goes on to the superclass.
 */
package com.zenvolio.app.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenvolio.core.jsbridge.MyBridgeWebView;

public class CustomWebView extends MyBridgeWebView {

    private float lastTouchY;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Holds -1 until the first down; it is set only then, so later gestures keep the first
     * gesture's starting Y.
     */
    private int initialTouchY = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();

                if(initialTouchY < 0)
                    initialTouchY = (int) lastTouchY;

                break;
            case MotionEvent.ACTION_UP:
                if(null != listener) {
                    float y = ev.getY();
                    // For example, down at 400 and up at 250 gives offset 150; Math.abs drops the
                    // direction.
                    int offset = (int) Math.abs(y - lastTouchY);
                    // The l and oldl slots are always passed as 0.
                    listener.onScrolled(0, offset, 0, initialTouchY);
                }

                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Can be replaced at any time; the public field can also be assigned directly.
     */
    public void setOnScroolListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public OnScrollListener listener;

    public interface OnScrollListener {

        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
