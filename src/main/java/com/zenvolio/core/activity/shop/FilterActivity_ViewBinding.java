/*
 * Fills a FilterActivity's category list field from the rv_filter_type view of the given source
 * view, failing at construction if it is missing; unbind nulls the field and throws if called
 * again after the bindings are cleared.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class FilterActivity_ViewBinding<T extends FilterActivity> implements Unbinder {
  protected T target;

  public FilterActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rvFilterType = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_filter_type, "field 'rvFilterType'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvFilterType = null;

    this.target = null;
  }
}
