/*
 * Connects RefundOrderDetailActivity's view fields to views in the source hierarchy by ResourceIds
 * ids, and unbind undoes it. The constructor looks up each required view, checks its type and
 * stores it on the target. For the contact and confirm views it also keeps its own reference and
 * installs a debouncing click listener that forwards to target.onViewClicked. unbind nulls all
 * eleven fields, removes both listeners through the kept references and clears target, so a second
 * unbind throws IllegalStateException.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RefundOrderDetailActivity_ViewBinding<T extends RefundOrderDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's fields so unbind can still remove this listener after tvContact
   * has been nulled.
   */
  private View viewTvContact;

  private View viewTvConfirmRefund;

  /**
   * target is final because the click listeners below capture it.
   */
  public RefundOrderDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted text names the field in that error.
    target.tvRefundResult = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_refund_result, "field 'tvRefundResult'", TextView.class);
    target.tvRefundTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_refund_time, "field 'tvRefundTime'", TextView.class);
    target.tvRefundSumMoney = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_refund_sum_money, "field 'tvRefundSumMoney'", TextView.class);
    target.ivProductPic = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.iv_product_pic, "field 'ivProductPic'", ImageView.class);
    target.tvProductDetail = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_detail, "field 'tvProductDetail'", TextView.class);
    target.tvReason = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_reason, "field 'tvReason'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvProductNum = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_num, "field 'tvProductNum'", TextView.class);
    target.tvApplyTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_apply_time, "field 'tvApplyTime'", TextView.class);
    // Lookup and cast are separate here so the plain View can be kept and given a click listener.
    view = Utils.findRequiredView(source, com.zenvolio.core.ResourceIds.Id.tv_contact, "field 'tvContact' and method 'onViewClicked'");
    target.tvContact = Utils.castView(view, com.zenvolio.core.ResourceIds.Id.tv_contact, "field 'tvContact'", TextView.class);
    viewTvContact = view;
    // The debouncing listener ignores a click that follows another one before the main thread has
    // reset it, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.zenvolio.core.ResourceIds.Id.tv_confirm_refund, "field 'tvConfirmRefund' and method 'onViewClicked'");
    target.tvConfirmRefund = Utils.castView(view, com.zenvolio.core.ResourceIds.Id.tv_confirm_refund, "field 'tvConfirmRefund'", TextView.class);
    viewTvConfirmRefund = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvRefundResult = null;
    target.tvRefundTime = null;
    target.tvRefundSumMoney = null;
    target.ivProductPic = null;
    target.tvProductDetail = null;
    target.tvReason = null;
    target.tvMoney = null;
    target.tvProductNum = null;
    target.tvApplyTime = null;
    target.tvContact = null;
    target.tvConfirmRefund = null;

    // Removing the listeners stops later clicks from calling onViewClicked on an activity whose
    // views are already nulled.
    viewTvContact.setOnClickListener(null);
    viewTvContact = null;
    viewTvConfirmRefund.setOnClickListener(null);
    viewTvConfirmRefund = null;

    this.target = null;
  }
}
