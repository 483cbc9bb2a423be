package com.zenvolio.app.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomGridLayoutManager extends LinearLayoutManager {

    /**
     * Defaults to true; while false, canScrollVertically() returns false without consulting the superclass.
     */
    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public CustomGridLayoutManager(Context context) {
        super(context);
    }

    // Scrolling is only allowed while it is enabled
    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
