/*
 * Connects the eighteen views of the profile header holder to its fields and later releases them.
 * The constructor looks up each view by its ResourceIds id in the inflated source and casts it to
 * the field's type. unbind nulls every one of those fields and then the target, so the holder
 * keeps no references to the views.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

public class RecommendAdapter$HeaderViewHolder_ViewBinding<T extends RecommendAdapter.HeaderViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: findRequiredViewAsType throws if source lacks the id or the view is
   * not of the given class, and the quoted field name goes into that error message. A failure
   * part-way leaves the earlier fields already set.
   */
  public RecommendAdapter$HeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatarIv = Utils.findRequiredViewAsType(source, ResourceIds.Id.avatarIv, "field 'avatarIv'", CircleImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, ResourceIds.Id.nameTv, "field 'nameTv'", EmojiconTextView.class);
    target.tvLable = Utils.findRequiredViewAsType(source, ResourceIds.Id.tvLable, "field 'tvLable'", TextView.class);
    target.signature = Utils.findRequiredViewAsType(source, ResourceIds.Id.signature, "field 'signature'", EmojiconTextView.class);
    target.point = Utils.findRequiredViewAsType(source, ResourceIds.Id.point, "field 'point'", TextView.class);
    target.tvUserRange = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_user_range, "field 'tvUserRange'", TextView.class);
    target.tvUserJf = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_user_jf, "field 'tvUserJf'", TextView.class);
    target.tvUserLh = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_user_lh, "field 'tvUserLh'", TextView.class);
    target.llUserJf = Utils.findRequiredViewAsType(source, ResourceIds.Id.ll_user_jf, "field 'llUserJf'", LinearLayout.class);
    target.tvCkTime = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_ck_time, "field 'tvCkTime'", TextView.class);
    target.vipTime = Utils.findRequiredViewAsType(source, ResourceIds.Id.vipTime, "field 'vipTime'", TextView.class);
    target.topPanel = Utils.findRequiredViewAsType(source, ResourceIds.Id.topPanel, "field 'topPanel'", LinearLayout.class);
    target.fans = Utils.findRequiredViewAsType(source, ResourceIds.Id.fans, "field 'fans'", TextView.class);
    target.fansLL = Utils.findRequiredViewAsType(source, ResourceIds.Id.fansLL, "field 'fansLL'", LinearLayout.class);
    target.followers = Utils.findRequiredViewAsType(source, ResourceIds.Id.followers, "field 'followers'", TextView.class);
    target.followersLL = Utils.findRequiredViewAsType(source, ResourceIds.Id.followersLL, "field 'followersLL'", LinearLayout.class);
    target.feedsCountTv = Utils.findRequiredViewAsType(source, ResourceIds.Id.feedsCountTv, "field 'feedsCountTv'", TextView.class);
    target.feedsCountLL = Utils.findRequiredViewAsType(source, ResourceIds.Id.feedsCountLL, "field 'feedsCountLL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks a binding that was already released, so calling unbind twice throws here
    // instead of quietly succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.avatarIv = null;
    target.nameTv = null;
    target.tvLable = null;
    target.signature = null;
    target.point = null;
    target.tvUserRange = null;
    target.tvUserJf = null;
    target.tvUserLh = null;
    target.llUserJf = null;
    target.tvCkTime = null;
    target.vipTime = null;
    target.topPanel = null;
    target.fans = null;
    target.fansLL = null;
    target.followers = null;
    target.followersLL = null;
    target.feedsCountTv = null;
    target.feedsCountLL = null;

    // Clearing the target last is what makes the check above fire on any later call.
    this.target = null;
  }
}
