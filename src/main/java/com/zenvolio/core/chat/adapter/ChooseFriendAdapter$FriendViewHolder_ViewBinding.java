/*
 * Binds a friend row's avatar, name, checkbox and root layout fields from the row view, and nulls
 * them again in unbind. Calling unbind twice throws, because target is cleared on the first call.
 */
package com.zenvolio.core.chat.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ChooseFriendAdapter$FriendViewHolder_ViewBinding<T extends ChooseFriendAdapter.FriendViewHolder> implements Unbinder {
  protected T target;

  public ChooseFriendAdapter$FriendViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has a different view type; the quoted text names
    // the field in that error.
    target.ivUserLogo = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_user_logo, "field 'ivUserLogo'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.cbFriend = Utils.findRequiredViewAsType(source, ResourceIds.Id.cb_friend, "field 'cbFriend'", CheckBox.class);
    target.llFriendMain = Utils.findRequiredViewAsType(source, ResourceIds.Id.ll_friend_main, "field 'llFriendMain'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivUserLogo = null;
    target.tvUserName = null;
    target.cbFriend = null;
    target.llFriendMain = null;

    // Clearing target is what makes a repeated unbind detectable above.
    this.target = null;
  }
}
