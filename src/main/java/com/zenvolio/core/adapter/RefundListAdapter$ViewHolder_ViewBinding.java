/*
 * Fills the six view fields of a refund row holder from its inflated item view and nulls them on
 * unbind. Each lookup throws if the id is missing under source or the view there is of another
 * class, so the layout and the field types must agree.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RefundListAdapter$ViewHolder_ViewBinding<T extends RefundListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RefundListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivProductImage = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.iv_product_image, "field 'ivProductImage'", ImageView.class);
    target.tvProductDescription = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_description, "field 'tvProductDescription'", TextView.class);
    target.tvProductNum = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_num, "field 'tvProductNum'", TextView.class);
    target.tvRefundTip = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_refund_tip, "field 'tvRefundTip'", TextView.class);
    // Both trRefund and trRefundPrice are TextViews. The adapter shows or hides trRefund per row
    // and writes the formatted price into trRefundPrice.
    target.trRefund = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_refund, "field 'trRefund'", TextView.class);
    target.trRefundPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_price, "field 'trRefundPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeat unbind fails here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivProductImage = null;
    target.tvProductDescription = null;
    target.tvProductNum = null;
    target.tvRefundTip = null;
    target.trRefund = null;
    target.trRefundPrice = null;

    this.target = null;
  }
}
