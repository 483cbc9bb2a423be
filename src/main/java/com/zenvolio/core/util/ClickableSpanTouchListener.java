/*
 * Touch listener for a TextView that finds the ClickableSpan under the finger, fires it on
 * release, and consumes the DOWN and UP events that land on a span.
 */
package com.zenvolio.core.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableSpanTouchListener implements View.OnTouchListener{
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        TextView widget = (TextView) v;
        Object text = widget.getText();
        if (text instanceof Spanned) {
            Spanned buffer = (Spanned)text;

            int action = event.getAction();

            // Only DOWN and UP are handled; MOVE, CANCEL and other actions return false. Returning
            // true for both stops the view's own onTouchEvent from seeing them, and the click
            // fires only on UP.
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Maps view coordinates into layout coordinates: a touch at x=120, with 20px total
                // left padding and scrollX 30, becomes x=130.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    ret = true;
                }
            }
        }

        return ret;
    }
}
