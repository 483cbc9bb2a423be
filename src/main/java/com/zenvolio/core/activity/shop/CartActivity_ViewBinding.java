/*
 * Attaches a CartActivity's cart list, checkbox, sum-price text and submit text to views looked up
 * in the given source view, and sends taps on the submit view to the activity's onClick; unbind
 * clears all of this again. Each lookup is required, so a layout missing any of these ids fails in
 * the constructor, and unbind may run only once.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class CartActivity_ViewBinding<T extends CartActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set in the constructor.
   */
  private View tvCartSubmitView;

  public CartActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.rvCart = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_cart, "field 'rvCart'", RecyclerView.class);
    target.cbSelector = Utils.findRequiredViewAsType(source, ResourceIds.Id.cb_selector, "field 'cbSelector'", CheckBox.class);
    target.tvCartSumPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_cart_sum_price, "field 'tvCartSumPrice'", TextView.class);
    View view;
    // Looked up as a plain View first because the same view both fills the field and receives the
    // listener.
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_cart_submit, "field 'tvCartSubmit' and method 'onClick'");
    target.tvCartSubmit = Utils.castView(view, ResourceIds.Id.tv_cart_submit, "field 'tvCartSubmit'", TextView.class);
    tvCartSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvCart = null;
    target.cbSelector = null;
    target.tvCartSumPrice = null;
    target.tvCartSubmit = null;

    tvCartSubmitView.setOnClickListener(null);
    tvCartSubmitView = null;

    this.target = null;
  }
}
