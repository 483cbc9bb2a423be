/*
 * Binds the RecyclerView with id elv_refund_list from the source view into the target's
 * elvRefundList field. unbind clears that field and the target reference, so calling unbind a
 * second time throws IllegalStateException.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RefundListActivity_ViewBinding<T extends RefundListActivity> implements Unbinder {
  protected T target;

  public RefundListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.elvRefundList = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.elv_refund_list, "field 'elvRefundList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.elvRefundList = null;

    this.target = null;
  }
}
