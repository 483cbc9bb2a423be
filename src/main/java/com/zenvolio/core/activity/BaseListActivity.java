package com.zenvolio.core.activity;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.view.LoadingFooter;

/**
 * A title-bar screen holding one pull-to-refresh list (listView). A subclass that returns an
 * adapter from createAdapter() also gets a loading footer and loadNextPage() called to load more
 * when the last row shows; other subclasses set up the list themselves.
 */
public class BaseListActivity<T> extends TitleBarActivity {

    protected PullToRefreshListView listView;
    protected DataListAdapter<T> adapter;
    protected LoadingFooter loadingFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_base_list);
        listView = (PullToRefreshListView) findViewById(ResourceIds.Id.list_view);
        adapter = createAdapter();
        if (adapter != null) {
            loadingFooter = new LoadingFooter(this);
            listView.getRefreshableView().addFooterView(loadingFooter.getView());
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.setAdapter(adapter);
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    if (loadingFooter.getState() == LoadingFooter.State.Idle && adapter.getCount() > 0) {
                        loadingFooter.setState(LoadingFooter.State.Loading);
                        loadNextPage();
                    }
                }
            });
        }
    }

    /**
     * The list's adapter; null when the subclass sets up the list itself.
     */
    protected DataListAdapter<T> createAdapter() {
        return null;
    }

    /**
     * Loads the next page; called when the last row shows and the footer is Idle.
     */
    protected void loadNextPage() {
    }
}
