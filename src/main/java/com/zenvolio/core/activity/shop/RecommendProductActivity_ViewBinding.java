/*
 * Binds the product RecyclerView of a RecommendProductActivity layout into the activity and nulls
 * it on unbind. The lookup is required, and a second unbind throws because the target is already
 * cleared.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class RecommendProductActivity_ViewBinding<T extends RecommendProductActivity> implements Unbinder {
  protected T target;

  public RecommendProductActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rvProduct = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_product, "field 'rvProduct'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvProduct = null;

    this.target = null;
  }
}
