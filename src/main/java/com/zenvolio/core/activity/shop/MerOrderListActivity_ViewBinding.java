/*
 * Binds the activity's three tab views, the order ExpandableListView and the refund RecyclerView
 * by ResourceIds ids, and routes clicks on all three tabs to onViewClicked. unbind reverses this:
 * it clears the activity's fields, removes the click listeners and drops the target, so a second
 * unbind throws.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class MerOrderListActivity_ViewBinding<T extends MerOrderListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listeners set in the constructor.
   */
  private View tvAllView;
  private View tvWaitShipmentsView;
  private View tvRefundView;

  public MerOrderListActivity_ViewBinding(final T activity, View view) {
    this.target = activity;

    // findRequiredView throws, quoting this description, when the layout lacks the view.
    View tvAll = Utils.findRequiredView(view, ResourceIds.Id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    activity.tvAll = Utils.castView(tvAll, ResourceIds.Id.tv_all, "field 'tvAll'", TextView.class);
    tvAllView = tvAll;
    // The debouncing listener drops a click that arrives before the main thread has re-enabled
    // clicks after the previous one, so a quick double tap does not run two tab loads.
    tvAll.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    View tvWaitShipments = Utils.findRequiredView(view, ResourceIds.Id.tv_wait_shipments, "field 'tvWaitShipments' and method 'onViewClicked'");
    activity.tvWaitShipments = Utils.castView(tvWaitShipments, ResourceIds.Id.tv_wait_shipments, "field 'tvWaitShipments'", TextView.class);
    tvWaitShipmentsView = tvWaitShipments;
    tvWaitShipments.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    View tvRefund = Utils.findRequiredView(view, ResourceIds.Id.tv_refund, "field 'tvRefund' and method 'onViewClicked'");
    activity.tvRefund = Utils.castView(tvRefund, ResourceIds.Id.tv_refund, "field 'tvRefund'", TextView.class);
    tvRefundView = tvRefund;
    tvRefund.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onViewClicked(p0);
      }
    });
    activity.listView = Utils.findRequiredViewAsType(view, ResourceIds.Id.elv_order_list, "field 'listView'", ExpandableListView.class);
    activity.refundRv = Utils.findRequiredViewAsType(view, ResourceIds.Id.rv_refund_list, "field 'refundRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAll = null;
    target.tvWaitShipments = null;
    target.tvRefund = null;
    target.listView = null;
    target.refundRv = null;

    tvAllView.setOnClickListener(null);
    tvAllView = null;
    tvWaitShipmentsView.setOnClickListener(null);
    tvWaitShipmentsView = null;
    tvRefundView.setOnClickListener(null);
    tvRefundView = null;

    this.target = null;
  }
}
