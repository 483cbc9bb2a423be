/*
 * Assigns the detail and time text views of a logistics row to LogisticsAdapter.ViewHolder. unbind
 * sets both fields and the holder reference to null.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LogisticsAdapter$ViewHolder_ViewBinding<T extends LogisticsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public LogisticsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvLogisticsDetail = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_logistics_detail, "field 'tvLogisticsDetail'", TextView.class);
    target.tvLogisticsTime = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_logistics_time, "field 'tvLogisticsTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null check makes a second unbind throw, since the first one already dropped the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLogisticsDetail = null;
    target.tvLogisticsTime = null;

    this.target = null;
  }
}
