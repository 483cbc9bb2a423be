/*
 * Assigns TipDialog's tip and confirm views by id and fails if either is missing or not a
 * TextView. unbind clears both fields, and a second unbind throws.
 */
package com.zenvolio.core.view.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class TipDialog_ViewBinding<T extends TipDialog> implements Unbinder {
  protected T target;

  public TipDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTip = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvSure = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_sure, "field 'tvSure'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTip = null;
    target.tvSure = null;

    this.target = null;
  }
}
