/*
 * Sets up a title-bar activity whose content is the shared list layout and hands subclasses its
 * pull-to-refresh list through listView, which is looked up only after setContentView has inflated
 * that layout.
 */
package com.zenvolio.app.activity;

import android.os.Bundle;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BaseListActivity extends TitleBarActivity{

    protected PullToRefreshListView listView;

    private void initListView() {

        listView = (PullToRefreshListView) findViewById(R.id.list_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_list);

        initListView();
    }
}
