/*
 * Butter Knife binding for AddressActivity. The constructor looks up the address RecyclerView and
 * the add-address TextView by ResourceIds.Id value, assigns them to the activity's fields, and
 * routes taps on the TextView to onViewClicked. unbind undoes all of this and may run only once.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class AddressActivity_ViewBinding<T extends AddressActivity> implements Unbinder {
  protected T target;

  private View clickView;

  public AddressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.rvAddressList = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_address_list, "field 'rvAddressList'", RecyclerView.class);
    // The clickable view is kept in a field so that unbind can remove the listener installed here.
    clickView = Utils.findRequiredView(source, ResourceIds.Id.tv_add_addrs, "field 'tvAddAddrs' and method 'onViewClicked'");
    target.tvAddAddrs = Utils.castView(clickView, ResourceIds.Id.tv_add_addrs, "field 'tvAddAddrs'", TextView.class);
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvAddressList = null;
    target.tvAddAddrs = null;

    // Removing the listener drops its reference to the activity.
    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
