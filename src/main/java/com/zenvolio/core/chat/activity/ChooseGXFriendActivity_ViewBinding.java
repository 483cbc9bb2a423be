/*
 * Butter Knife binding that wires ChooseGXFriendActivity's list and start button from the inflated
 * layout, routes start-button clicks to onViewClicked through a debouncing listener, and undoes
 * all of it on unbind.
 */
package com.zenvolio.core.chat.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ChooseGXFriendActivity_ViewBinding<T extends ChooseGXFriendActivity> implements Unbinder {
    protected T target;

    private View viewTvStart;

    public ChooseGXFriendActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.rvFriends = Utils.findRequiredViewAsType(source, ResourceIds.IdRes.rv_friends, "field 'rvFriends'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, ResourceIds.IdRes.tv_start, "field 'tvStart' and method 'onViewClicked'");
        target.tvStart = Utils.castView(view, ResourceIds.IdRes.tv_start, "field 'tvStart'", TextView.class);
        viewTvStart = view;
        // DebouncingOnClickListener drops clicks that follow within the same frame, so a fast
        // double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvFriends = null;
        target.tvStart = null;

        // The listener is removed so the view no longer refers to the activity after unbinding.
        viewTvStart.setOnClickListener(null);
        viewTvStart = null;

        this.target = null;
    }
}
