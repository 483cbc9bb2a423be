/*
 * Binds the product image and the name, price and quantity text views of a SubmitOrderAdapter view
 * holder from its row view, and clears them again. Each lookup in the constructor is by id and
 * expected type and throws, naming the field, if the view is missing. unbind nulls all four fields
 * and then the target, so a second call throws.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.R;

public class SubmitOrderAdapter$ViewHolder_ViewBinding<T extends SubmitOrderAdapter.ViewHolder> implements
        Unbinder {

    protected T target;

    public SubmitOrderAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.ivProductImage = Utils.findRequiredViewAsType(source, R.id.iv_product_image, "field 'ivProductImage'", ImageView.class);
        target.tvProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tvProductName'", TextView.class);
        target.tvProductPrice = Utils.findRequiredViewAsType(source, R.id.tv_product_price, "field 'tvProductPrice'", TextView.class);
        target.tvProductNum = Utils.findRequiredViewAsType(source, R.id.tv_product_num, "field 'tvProductNum'", TextView.class);
    }

    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.ivProductImage = null;
        target.tvProductName = null;
        target.tvProductPrice = null;
        target.tvProductNum = null;

        this.target = null;
    }
}
