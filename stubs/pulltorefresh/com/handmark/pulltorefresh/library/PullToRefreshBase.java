// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): only the
// members this project calls, written from its callers. It does the work as a view: it holds the
// refreshable view under a small header, a pull down at the top edge (Mode PULL_FROM_START) and
// setRefreshing(...) start a refresh that calls the OnRefreshListener, and onRefreshComplete()
// ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Where a pull may start: from the top edge, or nowhere. */
    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    /** The stages of a refresh: at rest, pulled (not yet / far enough to refresh), refreshing. */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Pulled distance counts half the finger's way. */
    private static final float FRICTION = 2f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout header;
    private final FrameLayout content;
    private final T refreshableView;
    private final int headerHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = headerHeight / 2;
        header.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        header.setVisibility(GONE);

        content = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        content.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(content, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The view that scrolls and is refreshed (the subclass's list). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** The frame that holds the refreshable view (and an empty view a subclass adds). */
    protected FrameLayout getRefreshableViewWrapper() {
        return content;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        this.onPullEventListener = listener;
    }

    /**
     * Starts a refresh as a pull does: the listener is called (right after this returns); the
     * header shows while refreshing when showHeader. Nothing happens while a refresh runs.
     */
    public final void setRefreshing(boolean showHeader) {
        if (isRefreshing()) {
            return;
        }
        startRefresh(showHeader);
    }

    /** Ends the refresh: the header goes and the view is at rest again. */
    public final void onRefreshComplete() {
        if (state != State.RESET) {
            showHeader(0);
            setState(State.RESET);
        }
    }

    private void startRefresh(boolean showHeader) {
        showHeader(showHeader ? headerHeight : 0);
        setState(State.REFRESHING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing() && onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
        }
    }

    private void showHeader(int height) {
        header.getLayoutParams().height = height;
        header.setVisibility(height > 0 ? VISIBLE : GONE);
        header.requestLayout();
    }

    private boolean canPull() {
        return mode == Mode.PULL_FROM_START && !isRefreshing() && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && event.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && event.getY() - downY > touchSlop) {
                    pulling = true;
                }
                if (pulling) {
                    int pulled = (int) Math.max(0, (event.getY() - downY) / FRICTION);
                    showHeader(pulled);
                    setState(pulled >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        startRefresh(true);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
            default:
                return pulling;
        }
    }
}
