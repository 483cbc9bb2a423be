/*
 * Binds the feed list and blank view of a RecommendFeedActivity layout into the activity and
 * clears both on unbind. Both lookups are required, so a missing view fails at bind time. After
 * unbind the target is dropped, and a second unbind throws.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.view.BlankView;

public class RecommendFeedActivity_ViewBinding<T extends RecommendFeedActivity> implements Unbinder {
  protected T target;

  public RecommendFeedActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lsFeed = Utils.findRequiredViewAsType(source, ResourceIds.Id.ls_feed, "field 'lsFeed'", ListView.class);
    target.blank = Utils.findRequiredViewAsType(source, ResourceIds.Id.blank, "field 'blank'", BlankView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lsFeed = null;
    target.blank = null;

    this.target = null;
  }
}
