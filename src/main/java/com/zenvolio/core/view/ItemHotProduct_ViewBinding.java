/*
 * Looks up the four views of a hot-product item in source by resource id and stores them in the
 * target's fields; unbind later clears those fields and drops the target reference.
 */
package com.zenvolio.core.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ItemHotProduct_ViewBinding<T extends ItemHotProduct> implements Unbinder {
  protected T target;

  public ItemHotProduct_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted text names the field in the error Butter Knife raises when the id is missing or
    // the view has another type.
    target.ivProductImg = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_hot_product_image, "field 'ivProductImg'", ImageView.class);
    target.tvActivityPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_hot_activity_price, "field 'tvActivityPrice'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_hot_price, "field 'tvPrice'", TextView.class);
    target.tvRetailPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_hot_retail_price, "field 'tvRetailPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivProductImg = null;
    target.tvActivityPrice = null;
    target.tvPrice = null;
    target.tvRetailPrice = null;

    // With target null, a second unbind call fails at the check above instead of clearing again.
    this.target = null;
  }
}
