/*
 * Stacks a text view capped at six lines over a toggle label; tapping the label flips between the
 * cap and no limit. setText resets to the collapsed state and decides after layout whether the
 * toggle is needed at all.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A long text shown in at most six lines, with "全文" under it to open it and "收起" to close it
 * again.
 */
public class CollapsibleTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 6;

    private final TextView contentView;
    private final TextView toggleView;
    private boolean expanded;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        contentView.setMaxLines(COLLAPSED_LINES);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextColor(0xFF3F8FE6);
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                contentView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                toggleView.setText(expanded ? "收起" : "全文");
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        expanded = false;
        contentView.setMaxLines(COLLAPSED_LINES);
        contentView.setText(text);
        toggleView.setText("全文");
        // The line count is only known after the text is laid out, so the toggle's visibility is
        // decided in a runnable posted to the content view.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                toggleView.setVisibility(contentView.getLineCount() > COLLAPSED_LINES ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The same listener goes on the inner text view, so a long press on the text itself is
        // reported too.
        super.setOnLongClickListener(l);
        contentView.setOnLongClickListener(l);
    }
}
