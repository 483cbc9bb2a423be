/*
 * Butter Knife binding for OrderRefundActivity. It assigns the two text inputs, the amount label
 * and the submit button, and gives the submit view a debouncing listener that forwards to
 * onViewClicked. unbind nulls all four fields, detaches that listener and drops the target, and a
 * second call throws IllegalStateException.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class OrderRefundActivity_ViewBinding<T extends OrderRefundActivity> implements Unbinder {
    protected T target;

    private View submitRefundView;

    public OrderRefundActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Plain field bindings with no listener; a missing id throws here.
        target.editTvRefundReason = Utils.findRequiredViewAsType(source, ResourceIds.Id.edit_tv_refund_reason, "field 'editTvRefundReason'", EditText.class);
        target.editTvRefundRemark = Utils.findRequiredViewAsType(source, ResourceIds.Id.edit_tv_refund_remark, "field 'editTvRefundRemark'", EditText.class);
        target.tvRefundMoney = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_refund_money, "field 'tvRefundMoney'", TextView.class);

        // The submit view is both a field and a click target, so it is also kept in
        // submitRefundView.
        view = Utils.findRequiredView(source, ResourceIds.Id.tv_submit_refund, "field 'tvSubmitRefund' and method 'onViewClicked'");
        target.tvSubmitRefund = Utils.castView(view, ResourceIds.Id.tv_submit_refund, "field 'tvSubmitRefund'", TextView.class);
        submitRefundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.editTvRefundReason = null;
        target.editTvRefundRemark = null;
        target.tvRefundMoney = null;
        target.tvSubmitRefund = null;

        // Detaching the listener stops the button from reaching the activity after unbind.
        submitRefundView.setOnClickListener(null);
        submitRefundView = null;

        this.target = null;
    }
}
