/*
 * Connects ProductDetailActivity's view fields to views found under a source view and routes
 * clicks on eight controls to its onViewClicked. The constructor looks up each required view by id
 * and casts it to the field's type. For each clickable control it also keeps the view in a private
 * field and installs a debouncing click listener. unbind reverses this: it clears the activity's
 * fields, detaches each listener, and drops the target, so a second call fails.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class ProductDetailActivity_ViewBinding<T extends ProductDetailActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Held separately so unbind can remove listeners after the target's fields are nulled; the QR
   * code view has no target field at all.
   */
  private View viewIvCart;
  private View viewTvService;
  private View viewTvCollection;
  private View viewTvAddToCart;
  private View viewTvBuyNow;
  private View viewBack;
  private View viewIvShare;
  private View viewIvQrcode;
  public ProductDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source; the description string names the field and method
    // for that error message.
    view = Utils.findRequiredView(source, ResourceIds.Id.iv_cart, "field 'ivCart' and method 'onViewClicked'");
    target.ivCart = Utils.castView(view, ResourceIds.Id.iv_cart, "field 'ivCart'", ImageView.class);
    viewIvCart = view;
    // A debouncing listener drops rapid repeat clicks, so one tap cannot start, for example, two
    // cart requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without a click handler are looked up and cast in one step.
    target.toolbar = Utils.findRequiredViewAsType(source, ResourceIds.Id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivProductImage = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_product_image, "field 'ivProductImage'", ImageView.class);
    target.tvProductName = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_name, "field 'tvProductName'", TextView.class);
    target.tvProductPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_price, "field 'tvProductPrice'", TextView.class);
    target.tvProductRetailPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_retail_price, "field 'tvProductRetailPrice'", TextView.class);
    target.tvProductRetailSale = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_retail_sale, "field 'tvProductRetailSale'", TextView.class);
    target.tvProductIntroduce = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_introduce, "field 'tvProductIntroduce'", TextView.class);
    target.tvProductDetailImage = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_detail_image, "field 'tvProductDetailImage'", TextView.class);
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_service, "field 'tvService' and method 'onViewClicked'");
    target.tvService = Utils.castView(view, ResourceIds.Id.tv_service, "field 'tvService'", TextView.class);
    viewTvService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_collection, "field 'tvCollection' and method 'onViewClicked'");
    target.tvCollection = Utils.castView(view, ResourceIds.Id.tv_collection, "field 'tvCollection'", TextView.class);
    viewTvCollection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_add_to_cart, "field 'tvAddToCart' and method 'onViewClicked'");
    target.tvAddToCart = Utils.castView(view, ResourceIds.Id.tv_add_to_cart, "field 'tvAddToCart'", TextView.class);
    viewTvAddToCart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, ResourceIds.Id.tv_buy_now, "field 'tvBuyNow' and method 'onViewClicked'");
    target.tvBuyNow = Utils.castView(view, ResourceIds.Id.tv_buy_now, "field 'tvBuyNow'", TextView.class);
    viewTvBuyNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.productImages = Utils.findRequiredViewAsType(source, ResourceIds.Id.ll_product_image, "field 'productImages'", LinearLayout.class);
    view = Utils.findRequiredView(source, ResourceIds.Id.iv_toolbar_back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, ResourceIds.Id.iv_toolbar_back, "field 'back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvActivityPrice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_activity_price, "field 'tvActivityPrice'", TextView.class);
    view = Utils.findRequiredView(source, ResourceIds.Id.iv_share, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, ResourceIds.Id.iv_share, "field 'ivShare'", ImageView.class);
    viewIvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only a click listener is bound here; no activity field receives this view, so it is kept
    // solely for unbind.
    view = Utils.findRequiredView(source, ResourceIds.Id.iv_qrcde, "method 'onViewClicked'");
    viewIvQrcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, after the fields and listeners are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the activity from holding views after unbinding.
    target.ivCart = null;
    target.toolbar = null;
    target.ivProductImage = null;
    target.tvProductName = null;
    target.tvProductPrice = null;
    target.tvProductRetailPrice = null;
    target.tvProductRetailSale = null;
    target.tvProductIntroduce = null;
    target.tvProductDetailImage = null;
    target.tvService = null;
    target.tvCollection = null;
    target.tvAddToCart = null;
    target.tvBuyNow = null;
    target.productImages = null;
    target.back = null;
    target.tvActivityPrice = null;
    target.ivShare = null;

    // Removing each listener stops the views from calling back into the target.
    viewIvCart.setOnClickListener(null);
    viewIvCart = null;
    viewTvService.setOnClickListener(null);
    viewTvService = null;
    viewTvCollection.setOnClickListener(null);
    viewTvCollection = null;
    viewTvAddToCart.setOnClickListener(null);
    viewTvAddToCart = null;
    viewTvBuyNow.setOnClickListener(null);
    viewTvBuyNow = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewIvShare.setOnClickListener(null);
    viewIvShare = null;
    viewIvQrcode.setOnClickListener(null);
    viewIvQrcode = null;

    // Marks this binding as cleared for the check at the top of unbind.
    this.target = null;
  }
}
