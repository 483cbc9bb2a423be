/*
 * Wires AreaDialog's list view from an inflated layout: the constructor sets target.lvArea, and
 * unbind() clears it and the target, so a second unbind() throws.
 */
package com.zenvolio.core.view.wheels;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class AreaDialog_ViewBinding<T extends AreaDialog> implements Unbinder {
  protected T target;

  public AreaDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when source holds no view with this id, or one that is not a ListView.
    target.lvArea = Utils.findRequiredViewAsType(source, ResourceIds.Id.lv_area, "field 'lvArea'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvArea = null;

    this.target = null;
  }
}
