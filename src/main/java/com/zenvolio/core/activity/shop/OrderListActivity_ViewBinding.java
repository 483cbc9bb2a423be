/*
 * Butter Knife binding for OrderListActivity. The constructor finds the five tab views and the
 * expandable list in the source view by ResourceIds ids, assigns them to the activity's fields,
 * and gives each tab a debouncing click listener that forwards to onViewClicked. unbind undoes
 * this: it nulls the fields, detaches the listeners and drops the target, and a second unbind
 * throws IllegalStateException.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class OrderListActivity_ViewBinding<T extends OrderListActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can detach their click listeners after the activity fields are
     * nulled.
     */
    private View tvAllView;
    private View tvWaitPayView;
    private View tvWaitShipmentsView;
    private View tvWaitReceiveView;
    private View tvCompleteView;

    public OrderListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent from the source view; the description string names the field
        // and method in that error.
        view = Utils.findRequiredView(source, ResourceIds.Id.tv_all, "field 'tvAll' and method 'onViewClicked'");
        target.tvAll = Utils.castView(view, ResourceIds.Id.tv_all, "field 'tvAll'", TextView.class);
        tvAllView = view;
        // A debouncing listener ignores a click that follows another one too closely, so a double
        // tap does not reload twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, ResourceIds.Id.tv_wait_pay, "field 'tvWaitPay' and method 'onViewClicked'");
        target.tvWaitPay = Utils.castView(view, ResourceIds.Id.tv_wait_pay, "field 'tvWaitPay'", TextView.class);
        tvWaitPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, ResourceIds.Id.tv_wait_shipments, "field 'tvWaitShipments' and method 'onViewClicked'");
        target.tvWaitShipments = Utils.castView(view, ResourceIds.Id.tv_wait_shipments, "field 'tvWaitShipments'", TextView.class);
        tvWaitShipmentsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, ResourceIds.Id.tv_wait_receive, "field 'tvWaitReceive' and method 'onViewClicked'");
        target.tvWaitReceive = Utils.castView(view, ResourceIds.Id.tv_wait_receive, "field 'tvWaitReceive'", TextView.class);
        tvWaitReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, ResourceIds.Id.tv_complete, "field 'tvComplete' and method 'onViewClicked'");
        target.tvComplete = Utils.castView(view, ResourceIds.Id.tv_complete, "field 'tvComplete'", TextView.class);
        tvCompleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // The list is bound without a listener; its listeners are set in initViews.
        target.listView = Utils.findRequiredViewAsType(source, ResourceIds.Id.elv_order_list, "field 'listView'", ExpandableListView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tvAll = null;
        target.tvWaitPay = null;
        target.tvWaitShipments = null;
        target.tvWaitReceive = null;
        target.tvComplete = null;
        target.listView = null;

        // Detaching the listeners stops the views from reaching back into the activity.
        tvAllView.setOnClickListener(null);
        tvAllView = null;
        tvWaitPayView.setOnClickListener(null);
        tvWaitPayView = null;
        tvWaitShipmentsView.setOnClickListener(null);
        tvWaitShipmentsView = null;
        tvWaitReceiveView.setOnClickListener(null);
        tvWaitReceiveView = null;
        tvCompleteView.setOnClickListener(null);
        tvCompleteView = null;

        this.target = null;
    }
}
