/*
 * Fills a CouponActivity's coupon list field from the rv_coupon view of the given source view,
 * failing at construction if that view is absent; unbind clears the field and may be called only
 * once, throwing on a second call.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class CouponActivity_ViewBinding<T extends CouponActivity> implements Unbinder {
  protected T target;

  public CouponActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rvCoupon = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_coupon, "field 'rvCoupon'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvCoupon = null;

    this.target = null;
  }
}
