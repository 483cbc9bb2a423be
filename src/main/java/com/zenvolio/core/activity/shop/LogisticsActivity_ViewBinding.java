/*
 * Fills a LogisticsActivity's list and blank-view fields from the lv_logistics and blank views of
 * the given source view; both lookups are required, so a layout lacking either id fails in the
 * constructor. unbind nulls both fields and throws if it is called a second time.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.view.BlankView;

public class LogisticsActivity_ViewBinding<T extends LogisticsActivity> implements Unbinder {
  protected T target;

  public LogisticsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lvLogistics = Utils.findRequiredViewAsType(source, ResourceIds.Id.lv_logistics, "field 'lvLogistics'", ListView.class);
    target.blank = Utils.findRequiredViewAsType(source, ResourceIds.Id.blank, "field 'blank'", BlankView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvLogistics = null;
    target.blank = null;

    this.target = null;
  }
}
