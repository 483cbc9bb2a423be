/*
 * Binds SubmitOrderActivity's list, price text and submit button from a source view and forwards
 * submit taps, after Butter Knife's debounce, to onViewClicked. unbind clears the three fields and
 * detaches the button's listener, and it can run only once, because it nulls target.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds.Id;

public class SubmitOrderActivity_ViewBinding<T extends SubmitOrderActivity> implements Unbinder {
  protected T target;

  private View viewTvSubmitOrder;

  public SubmitOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    target.rvProduct = Utils.findRequiredViewAsType(source, Id.rv_product, "field 'rvProduct'", RecyclerView.class);
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, Id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
    // The submit view is kept in a private field as well as in the target, so unbind can still
    // remove its listener after tvSubmitOrder is cleared.
    view = Utils.findRequiredView(source, Id.tv_submit_order, "field 'tvSubmitOrder' and method 'onViewClicked'");
    target.tvSubmitOrder = Utils.castView(view, Id.tv_submit_order, "field 'tvSubmitOrder'", TextView.class);
    viewTvSubmitOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvProduct = null;
    target.tvOrderPrice = null;
    target.tvSubmitOrder = null;

    viewTvSubmitOrder.setOnClickListener(null);
    viewTvSubmitOrder = null;

    this.target = null;
  }
}
