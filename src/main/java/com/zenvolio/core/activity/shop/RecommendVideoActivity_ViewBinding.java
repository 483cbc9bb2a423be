/*
 * Binds the video list and blank view of a RecommendVideoActivity layout into the activity and
 * clears both on unbind. Both lookups are required, so a missing view fails at bind time. The
 * target is then dropped, and a second unbind throws.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.view.BlankView;

public class RecommendVideoActivity_ViewBinding<T extends RecommendVideoActivity> implements Unbinder {
  protected T target;

  public RecommendVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lsVideo = Utils.findRequiredViewAsType(source, ResourceIds.Id.ls_video, "field 'lsVideo'", ListView.class);
    target.blank = Utils.findRequiredViewAsType(source, ResourceIds.Id.blank, "field 'blank'", BlankView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lsVideo = null;
    target.blank = null;

    this.target = null;
  }
}
