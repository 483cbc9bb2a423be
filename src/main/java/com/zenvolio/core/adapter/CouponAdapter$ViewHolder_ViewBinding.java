/*
 * Connects a coupon row's views to the fields of CouponAdapter.ViewHolder and later disconnects
 * them. The constructor looks up four views in the row by id and assigns them. unbind clears those
 * fields and the stored holder, so it must follow construction and may run only once.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CouponAdapter$ViewHolder_ViewBinding<T extends CouponAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws an exception naming the field if the view is absent or has another type, so
   * a layout without one of these ids cannot be bound.
   */
  public CouponAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvCouponPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_coupon_price, "field 'tvCouponPrice'", TextView.class);
    target.tvCouponDescription = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_coupon_description, "field 'tvCouponDescription'", TextView.class);
    target.tvValidTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_valid_time, "field 'tvValidTime'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.cb_coupon_select, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCouponPrice = null;
    target.tvCouponDescription = null;
    target.tvValidTime = null;
    target.checkBox = null;

    this.target = null;
  }
}
