/*
 * Binds the activity's user list RecyclerView from the given root view when constructed and clears
 * it in unbind. A second unbind throws, because target is already null by then.
 */
package com.zenvolio.core.chat.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class GXUserListActivity_ViewBinding<T extends GXUserListActivity> implements Unbinder {
  protected T target;

  public GXUserListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife throws here if the id is missing or is not a RecyclerView; the quoted text names
    // the field in that error.
    target.rvGxUser = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_gx_user, "field 'rvGxUser'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvGxUser = null;

    this.target = null;
  }
}
