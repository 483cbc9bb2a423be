/*
 * Binds the video holder's single list view, looked up by the lv_video id but stored in the field
 * named lvFeed, and releases it in unbind.
 */
package com.zenvolio.core.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.view.MyListView;

public class RecommendAdapter$VideoViewHolder_ViewBinding<T extends RecommendAdapter.VideoViewHolder> implements Unbinder {
  protected T target;

  public RecommendAdapter$VideoViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.lvFeed = Utils.findRequiredViewAsType(source, ResourceIds.Id.lv_video, "field 'lvFeed'", MyListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.lvFeed = null;

    this.target = null;
  }
}
