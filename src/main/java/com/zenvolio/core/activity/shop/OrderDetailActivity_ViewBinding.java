/*
 * Binds OrderDetailActivity's expandable list and its three text buttons from the layout and
 * forwards clicks on all three buttons to onViewClicked, which tells them apart by view id. The
 * constructor fills the activity's fields and keeps the button views; unbind clears those fields,
 * removes the listeners and can run only once.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
    protected T target;

    private View firstView;
    private View secondView;
    private View thirdView;

    public OrderDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, ResourceIds.Id.elv_order, "field 'listView'", ExpandableListView.class);
        firstView = Utils.findRequiredView(source, ResourceIds.Id.tv_first, "field 'tvFirst' and method 'onViewClicked'");
        target.tvFirst = Utils.castView(firstView, ResourceIds.Id.tv_first, "field 'tvFirst'", TextView.class);
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // dispatched, so a fast double tap reaches onViewClicked once.
        firstView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        secondView = Utils.findRequiredView(source, ResourceIds.Id.tv_second, "field 'tvSecond' and method 'onViewClicked'");
        target.tvSecond = Utils.castView(secondView, ResourceIds.Id.tv_second, "field 'tvSecond'", TextView.class);
        secondView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        thirdView = Utils.findRequiredView(source, ResourceIds.Id.tv_third, "field 'tvThird' and method 'onViewClicked'");
        target.tvThird = Utils.castView(thirdView, ResourceIds.Id.tv_third, "field 'tvThird'", TextView.class);
        thirdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared last, so calling unbind again throws here instead of touching views
        // that are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.listView = null;
        target.tvFirst = null;
        target.tvSecond = null;
        target.tvThird = null;

        firstView.setOnClickListener(null);
        firstView = null;
        secondView.setOnClickListener(null);
        secondView = null;
        thirdView.setOnClickListener(null);
        thirdView = null;

        this.target = null;
    }
}
