/*
 * Connects SearchActivity's four view fields to views in the source hierarchy by ResourceIds ids.
 * The search and clean-history views also get debouncing click listeners that forward to
 * target.onViewClicked, and their raw views are kept here. unbind nulls the fields, removes both
 * listeners and clears target, so a second unbind throws IllegalStateException.
 */
package com.zenvolio.core.activity.shop;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener after the target's tvSearch field is nulled.
   */
  private View viewTvSearch;

  private View viewTvCleanHistory;

  public SearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editSearch = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.edit_search, "field 'editSearch'", EditText.class);
    view = Utils.findRequiredView(source, com.zenvolio.core.ResourceIds.Id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
    target.tvSearch = Utils.castView(view, com.zenvolio.core.ResourceIds.Id.tv_search, "field 'tvSearch'", TextView.class);
    viewTvSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.lvSearchList = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.lv_search_list, "field 'lvSearchList'", ListView.class);
    view = Utils.findRequiredView(source, com.zenvolio.core.ResourceIds.Id.tv_clean_history, "field 'tvCleanHistory' and method 'onViewClicked'");
    target.tvCleanHistory = Utils.castView(view, com.zenvolio.core.ResourceIds.Id.tv_clean_history, "field 'tvCleanHistory'", TextView.class);
    viewTvCleanHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editSearch = null;
    target.tvSearch = null;
    target.lvSearchList = null;
    target.tvCleanHistory = null;

    // Clearing the listeners stops further clicks from reaching onViewClicked after the fields are
    // nulled.
    viewTvSearch.setOnClickListener(null);
    viewTvSearch = null;
    viewTvCleanHistory.setOnClickListener(null);
    viewTvCleanHistory = null;

    this.target = null;
  }
}
