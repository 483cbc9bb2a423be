/*
 * Binds the invitation screen's list, buttons, logo and name views from the root view, and routes
 * accept and reject clicks to onViewClicked. Both buttons use a debouncing listener, which drops
 * rapid repeat clicks. unbind nulls every bound field and removes both click listeners through the
 * kept acceptView and rejectView references. It throws if called a second time.
 */
package com.zenvolio.core.chat.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ReceiveGXActivity_ViewBinding<T extends ReceiveGXActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener, because the target's field is nulled first.
   */
  private View acceptView;
  private View rejectView;

  public ReceiveGXActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.rvOnlineFriend = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_online_friend, "field 'rvOnlineFriend'", RecyclerView.class);
    View view;
    // Each button is looked up once and used both for the field cast and the click listener. The
    // quoted text names both in ButterKnife's missing-view error.
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_accept, "field 'tvAccept' and method 'onViewClicked'");
    target.tvAccept = Utils.castView(view, ResourceIds.Id.tv_accept, "field 'tvAccept'", TextView.class);
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // target is final so the anonymous listener can capture it. It stays reachable through the
        // listener until unbind clears the listener.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_reject, "field 'tvReject' and method 'onViewClicked'");
    target.tvReject = Utils.castView(view, ResourceIds.Id.tv_reject, "field 'tvReject'", TextView.class);
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivInviteLogo = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_invite_logo, "field 'ivInviteLogo'", ImageView.class);
    target.tvInviteName = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_invite_name, "field 'tvInviteName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvOnlineFriend = null;
    target.tvAccept = null;
    target.tvReject = null;
    target.ivInviteLogo = null;
    target.tvInviteName = null;

    // Removing the listeners drops the views' references to the target, so the views no longer
    // keep the activity reachable after unbind.
    acceptView.setOnClickListener(null);
    acceptView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;

    this.target = null;
  }
}
