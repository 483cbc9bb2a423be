/*
 * ButterKnife binder for CouponDialog: the constructor looks up the coupon list and close text in
 * the source view and assigns them to the dialog, and unbind sets them back to null.
 */
package com.zenvolio.core.view.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class CouponDialog_ViewBinding<T extends CouponDialog> implements Unbinder {
    protected T target;

    public CouponDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.rvCoupon = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_coupon, "field 'rvCoupon'", RecyclerView.class);
        target.tvClose = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_coupon_close, "field 'tvClose'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once; a second call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rvCoupon = null;
        target.tvClose = null;

        this.target = null;
    }
}
