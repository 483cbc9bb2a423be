package com.zenvolio.core.chat.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

/**
 * Binds and clears the single avatar ImageView of an online-friend row. A repeated unbind throws
 * because target is already null.
 */
public class GXOnlineFriendAdapter$ViewHolder_ViewBinding<T extends GXOnlineFriendAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public GXOnlineFriendAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if iv_user_logo is missing or is not an ImageView.
    target.ivUserLogo = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_user_logo, "field 'ivUserLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivUserLogo = null;

    this.target = null;
  }
}
