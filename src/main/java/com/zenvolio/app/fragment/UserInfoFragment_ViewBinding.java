/*
 * Binds UserInfoFragment's views for ButterKnife. The constructor finds the three tab TextViews,
 * the ListView and the BlankView in the inflated view and assigns them to the fragment's fields,
 * and it routes clicks on each tab to onViewClicked. unbind reverses this by clearing the fields
 * and listeners, and it may run only once.
 */
package com.zenvolio.app.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.app3023.R;
import com.zenvolio.core.view.BlankView;

public class UserInfoFragment_ViewBinding<T extends UserInfoFragment> implements Unbinder {
  protected T target;

  private View cxClickView;

  private View jzClickView;

  private View wzClickView;

  public UserInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description, which names the field and click method, if the
    // id is not in the layout.
    view = Utils.findRequiredView(source, R.id.tv_cx, "field 'tvCx' and method 'onViewClicked'");
    target.tvCx = Utils.castView(view, R.id.tv_cx, "field 'tvCx'", TextView.class);
    cxClickView = view;
    // The debouncing listener drops rapid repeated clicks, so a quick double tap does not start
    // two loads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jz, "field 'tvJz' and method 'onViewClicked'");
    target.tvJz = Utils.castView(view, R.id.tv_jz, "field 'tvJz'", TextView.class);
    jzClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wz, "field 'tvWz' and method 'onViewClicked'");
    target.tvWz = Utils.castView(view, R.id.tv_wz, "field 'tvWz'", TextView.class);
    wzClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.rvUserInfo = Utils.findRequiredViewAsType(source, R.id.rv_user_info, "field 'rvUserInfo'", ListView.class);
    target.blankView = Utils.findRequiredViewAsType(source, R.id.blanView, "field 'blankView'", BlankView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, so unbinding is single-use; the fragment calls it once, from
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCx = null;
    target.tvJz = null;
    target.tvWz = null;
    target.rvUserInfo = null;
    target.blankView = null;

    // Removing the listeners means the views no longer reference the fragment after unbinding.
    cxClickView.setOnClickListener(null);
    cxClickView = null;
    jzClickView.setOnClickListener(null);
    jzClickView = null;
    wzClickView.setOnClickListener(null);
    wzClickView = null;

    this.target = null;
  }
}
