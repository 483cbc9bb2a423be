/*
 * Binds the seven views of a cart row onto CartAdapter.ViewHolder: the select checkbox, image,
 * name, plus and minus buttons, quantity and price. unbind nulls them again. Every lookup is
 * required, so the row view passed in must contain every id. After unbind, target is null and a
 * second call throws.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CartAdapter$ViewHolder_ViewBinding<T extends CartAdapter.ViewHolder> implements Unbinder {
    /**
     * Null after unbind.
     */
    protected T target;

    public CartAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.cbCartSelector = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.cb_cart_selector, "field 'cbCartSelector'", CheckBox.class);
        target.ivProductImage = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.iv_product_image, "field 'ivProductImage'", ImageView.class);
        target.tvProductName = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_product_name, "field 'tvProductName'", TextView.class);
        target.tvCartAdd = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_cart_add, "field 'tvCartAdd'", TextView.class);
        target.tvCartNumber = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_cart_number, "field 'tvCartNumber'", TextView.class);
        target.tvCartMinus = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_cart_minus, "field 'tvCartMinus'", TextView.class);
        target.tvProductPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_product_price, "field 'tvProductPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.cbCartSelector = null;
        target.ivProductImage = null;
        target.tvProductName = null;
        target.tvCartAdd = null;
        target.tvCartNumber = null;
        target.tvCartMinus = null;
        target.tvProductPrice = null;

        this.target = null;
    }
}
