package com.zenvolio.core.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A fragment in a pager that loads its data (lazyLoad) only once its view is set up and the user
 * can see it.
 */
public abstract class LazyFragment extends BaseFragment {

    private boolean prepared;

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && prepared) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepared = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        prepared = false;
        super.onDestroyView();
    }
}
