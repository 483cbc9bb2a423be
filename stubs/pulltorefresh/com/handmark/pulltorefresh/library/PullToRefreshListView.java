// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): only the
// members this project calls, written from its callers. A ListView under the pull-to-refresh
// header; it hands the list calls on and tells when the user has scrolled to the last item.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private AbsListView.OnScrollListener onScrollListener;
    private View emptyView;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // the user has scrolled (or flung) the list to its end
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        // the list inside is found under the platform's list id
        list.setId(android.R.id.list);
        // like the library (its list "extras"), the list's first header row is the pull header's
        // frame, added before any header of the caller: item positions count it
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        // the pull header's frame (position 0) is 0 high: a list laid out from the row after it
        // leaves it out, and shows its top all the same
        return list.getFirstVisiblePosition() <= 1 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public final void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.onLastItemVisibleListener = listener;
    }

    /**
     * Shows newView over the list while the list is empty; a view not placed elsewhere yet is put
     * in the list's frame (the one set before it leaves).
     */
    public final void setEmptyView(View newView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (emptyView != null && emptyView != newView && emptyView.getParent() == wrapper) {
            wrapper.removeView(emptyView);
        }
        if (newView != null && newView.getParent() == null) {
            wrapper.addView(newView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyView = newView;
        getRefreshableView().setEmptyView(newView);
    }
}
