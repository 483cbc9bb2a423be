/*
 * Assigns the five views of a product row, an image and four text views, to
 * ProductAdapter.ViewHolder, and clears them in unbind. unbind must follow the constructor and can
 * run once, since it drops the holder reference and throws when called again.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProductAdapter$ViewHolder_ViewBinding<T extends ProductAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ProductAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another type stops binding with an
    // exception naming the field, such as tvActivityPrice.
    target.ivProductImage = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.iv_product_image, "field 'ivProductImage'", ImageView.class);
    target.tvProductDescription = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_description, "field 'tvProductDescription'", TextView.class);
    target.tvActivityPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_activity_price, "field 'tvActivityPrice'", TextView.class);
    target.tvProductPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_price, "field 'tvProductPrice'", TextView.class);
    target.tvProductSale = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_product_sale, "field 'tvProductSale'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivProductImage = null;
    target.tvProductDescription = null;
    target.tvActivityPrice = null;
    target.tvProductPrice = null;
    target.tvProductSale = null;

    this.target = null;
  }
}
