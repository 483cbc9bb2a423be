/*
 * Connects the activity's view fields to views in its layout and routes taps on back, title and
 * the two sort tabs to onViewClicked. The constructor looks each view up by resource id, and
 * ButterKnife's Utils fails if a required view is missing. It then casts each view, and for the
 * four clickable ones keeps the view so unbind can detach its listener. unbind clears every field
 * and listener and may be called only once.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ProductListActivity_ViewBinding<T extends ProductListActivity> implements Unbinder {
  protected T target;

  /**
   * The four clickable views are held here only so unbind can remove their listeners.
   */
  private View viewIvBack;

  private View viewTvTitle;

  private View viewTvSortDefault;

  private View viewTvSortSale;

  public ProductListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, ResourceIds.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, ResourceIds.id.iv_back, "field 'ivBack'", ImageView.class);
    this.viewIvBack = view;
    // DebouncingOnClickListener drops rapid repeat taps before passing the view to onViewClicked,
    // which tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = Utils.castView(view, ResourceIds.id.tv_title, "field 'tvTitle'", TextView.class);
    this.viewTvTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvTitleCopy, rvProductGrid and llFilterType are bound without click listeners.
    target.tvTitleCopy = Utils.findRequiredViewAsType(source, ResourceIds.id.tv_title_copy, "field 'tvTitleCopy'", TextView.class);
    view = Utils.findRequiredView(source, ResourceIds.id.tv_sort_default, "field 'tvSortDefault' and method 'onViewClicked'");
    target.tvSortDefault = Utils.castView(view, ResourceIds.id.tv_sort_default, "field 'tvSortDefault'", TextView.class);
    this.viewTvSortDefault = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.id.tv_sort_sale, "field 'tvSortSale' and method 'onViewClicked'");
    target.tvSortSale = Utils.castView(view, ResourceIds.id.tv_sort_sale, "field 'tvSortSale'", TextView.class);
    this.viewTvSortSale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvProductGrid = Utils.findRequiredViewAsType(source, ResourceIds.id.rv_product_grid, "field 'rvProductGrid'", RecyclerView.class);
    target.llFilterType = Utils.findRequiredViewAsType(source, ResourceIds.id.ll_filter_type, "field 'llFilterType'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvTitle = null;
    target.tvTitleCopy = null;
    target.tvSortDefault = null;
    target.tvSortSale = null;
    target.rvProductGrid = null;
    target.llFilterType = null;

    // Removing the listeners drops the anonymous listeners' captured reference to target, so the
    // views no longer hold the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTvTitle.setOnClickListener(null);
    viewTvTitle = null;
    viewTvSortDefault.setOnClickListener(null);
    viewTvSortDefault = null;
    viewTvSortSale.setOnClickListener(null);
    viewTvSortSale = null;

    this.target = null;
  }
}
