/*
 * A centered horizontal pair of a small spinner and a gray text line; setLoadingText changes the
 * text and shows or hides the spinner, and a new view starts in the loading state.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.core.util.ScreenUtils;

/**
 * Footer of a paged list: a line of text, with a spinner while more is loading.
 */
public class LoadingMoreView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingMoreView(Context context) {
        this(context, null);
    }

    public LoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // At least 44dp tall, so the footer keeps a steady height even when the text is empty and
        // the spinner hidden.
        setMinimumHeight(ScreenUtils.dpToPx(44));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setPadding(ScreenUtils.dpToPx(8), 0, 0, 0);
        addView(textView);
        setLoadingText("正在加载...", true);
    }

    /**
     * Passing loading false hides the spinner with GONE, so the text alone is centered, e.g. for
     * an end-of-list note.
     */
    public void setLoadingText(String text, boolean loading) {
        textView.setText(text);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }
}
