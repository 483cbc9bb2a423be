package com.zenvolio.core.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.core.util.ScreenUtils;

/**
 * Footer row of a paged list: empty while Idle, a spinner while Loading, and an end note at
 * TheEnd. Lists load the next page only while it is Idle.
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, TheEnd
    }

    private final LinearLayout view;
    private final ProgressBar progressBar;
    private final TextView textView;
    private State state = State.Idle;

    public LoadingFooter(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(44)));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        view.addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(0xFF999999);
        textView.setPadding(ScreenUtils.dpToPx(8), 0, 0, 0);
        view.addView(textView);
        // Taps on the footer must not reach the list's item click listener.
        view.setOnClickListener(null);
        view.setClickable(false);
        setState(State.Idle);
    }

    public View getView() {
        return view;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading:
                progressBar.setVisibility(View.VISIBLE);
                textView.setText("正在加载...");
                break;
            case TheEnd:
                progressBar.setVisibility(View.GONE);
                textView.setText("没有更多了");
                break;
            default:
                progressBar.setVisibility(View.GONE);
                textView.setText("");
                break;
        }
    }

    /**
     * Shows the state after delay ms, e.g. to let a finished refresh settle first. getState reports
     * Idle only after the delay, so no page loads while the list settles; other states at once.
     */
    public void setState(final State state, long delay) {
        if (state != State.Idle) {
            this.state = state;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }
}
