/*
 * Pairs a TextView with a LinkMovementMethod subclass that marks the view when a touch lands on a
 * ClickableSpan. The view's onTouchEvent clears that mark, lets TextView pass the event to its
 * movement method, and then reports the event as consumed only if the mark was set, unless
 * asTextView is on, in which case TextView's own answer is returned. The effect needs
 * LocalLinkMovementMethod as the movement method, since only it sets the mark.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with clickable links that, inside a list row, takes only the taps that hit a link;
 * other taps go on to the row. setAsTextView(true) makes it take every tap like a plain TextView.
 */
public class TextViewFixTouchConsume extends TextView {

    /**
     * Written by LocalLinkMovementMethod during super.onTouchEvent and read right after it.
     */
    private boolean linkHit;
    private boolean asTextView;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAsTextView(boolean asTextView) {
        this.asTextView = asTextView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset for every event so a link hit on an earlier event does not mark this one.
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        return asTextView ? handled : linkHit;
    }

    /**
     * Handles taps on ClickableSpans only, so a tap elsewhere is not swallowed.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * Created on the first getInstance call and then shared by every caller.
         */
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are checked against links; other actions, such as moves, go
            // straight to Touch for scrolling.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Turns view coordinates into text-layout coordinates: subtract the padding, add
                // the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                // The line under y, then the character offset nearest x on it, then the
                // ClickableSpans covering that offset.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // Up runs the link; down only selects its text range as pressed feedback.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                // A miss clears any earlier selection, still lets Touch scroll, and returns false.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
