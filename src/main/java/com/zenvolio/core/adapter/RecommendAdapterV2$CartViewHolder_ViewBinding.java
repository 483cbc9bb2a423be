/*
 * Binds the four views of a recommendation card holder. The constructor looks each one up by id
 * under the given item view and stores it on the holder, and unbind clears them again.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendAdapterV2$CartViewHolder_ViewBinding<T extends RecommendAdapterV2.CartViewHolder> implements Unbinder {
  protected T target;

  public RecommendAdapterV2$CartViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvGotoNext = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_goto_next, "field 'tvGotoNext'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call, or one made after the target was cleared, fails here instead of
    // touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivImage = null;
    target.tvDesc = null;
    target.tvGotoNext = null;

    this.target = null;
  }
}
