/*
 * Assigns the filter row's text view to FilterAdapter.ViewHolder on construction and clears it
 * again in unbind.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FilterAdapter$ViewHolder_ViewBinding<T extends FilterAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public FilterAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvFilterContent = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_filter_content, "field 'tvFilterContent'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the holder reference already cleared and throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFilterContent = null;

    this.target = null;
  }
}
