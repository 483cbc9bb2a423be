/*
 * Butter Knife binding for AuctionActivity. The constructor finds each of the ten bound views by
 * its ResourceIds.Id value, casts it to the field's type and assigns it to the activity. It also
 * routes taps on the action TextView to onClick. Utils.findRequiredView throws if a view is
 * missing from the layout, naming the field in the message. unbind nulls every field and the click
 * listener and refuses a second call.
 */
package com.zenvolio.core.activity.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvolio.core.ResourceIds;

public class AuctionActivity_ViewBinding<T extends AuctionActivity> implements Unbinder {
  protected T target;

  private View clickView;

  public AuctionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivProductImage = Utils.findRequiredViewAsType(source, ResourceIds.Id.iv_product_image, "field 'ivProductImage'", ImageView.class);
    target.tvProductDescription = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_description, "field 'tvProductDescription'", TextView.class);
    target.tvProductNprice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_nprice, "field 'tvProductNprice'", TextView.class);
    target.tvProductTime = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_time, "field 'tvProductTime'", TextView.class);
    target.tvProductBtime = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_btime, "field 'tvProductBtime'", TextView.class);
    target.tvProductBprice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_bprice, "field 'tvProductBprice'", TextView.class);
    target.tvProductEtime = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_etime, "field 'tvProductEtime'", TextView.class);
    target.tvProductSprice = Utils.findRequiredViewAsType(source, ResourceIds.Id.tv_product_sprice, "field 'tvProductSprice'", TextView.class);
    // The action view is kept in clickView so that unbind can remove the listener installed below.
    clickView = Utils.findRequiredView(source, ResourceIds.Id.tv_auction, "field 'tvAuction' and method 'onClick'");
    target.tvAuction = Utils.castView(clickView, ResourceIds.Id.tv_auction, "field 'tvAuction'", TextView.class);
    // Butter Knife's DebouncingOnClickListener drops extra clicks delivered before it re-enables
    // itself on the main thread, so a quick double tap reaches onClick only once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view is looked up after the click wiring; lookup order does not affect the result.
    target.rvAuctionHistory = Utils.findRequiredViewAsType(source, ResourceIds.Id.rv_auction_history, "field 'rvAuctionHistory'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null target marks a binding that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivProductImage = null;
    target.tvProductDescription = null;
    target.tvProductNprice = null;
    target.tvProductTime = null;
    target.tvProductBtime = null;
    target.tvProductBprice = null;
    target.tvProductEtime = null;
    target.tvProductSprice = null;
    target.tvAuction = null;
    target.rvAuctionHistory = null;

    // Removing the listener drops its reference to the activity before the target is forgotten.
    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
