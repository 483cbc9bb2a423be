/*
 * Butter Knife binding for OrderPaySucceedActivity. It assigns tvSumPrice and keeps the
 * go-to-order-list view only so that unbind can detach that view's debouncing listener, which
 * forwards clicks to onClick. A second unbind throws IllegalStateException.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class OrderPaySucceedActivity_ViewBinding<T extends OrderPaySucceedActivity> implements Unbinder {
    protected T target;

    private View gotoOrderListView;

    public OrderPaySucceedActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvSumPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_sum_price, "field 'tvSumPrice'", TextView.class);

        View view;
        // This view has no field in the activity; only its click is bound.
        view = Utils.findRequiredView(source, ResourceIds.Id.tv_goto_order_list, "method 'onClick'");
        gotoOrderListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tvSumPrice = null;

        // Detaching the listener stops the button from reaching the activity after unbind.
        gotoOrderListView.setOnClickListener(null);
        gotoOrderListView = null;

        this.target = null;
    }
}
