/*
 * Binds the six views of a "my auctions" row to the fields of AuctionAdapter.MineViewHolder by id,
 * and releases them on unbind. findRequiredViewAsType raises an error naming the quoted field if a
 * view is missing or of the wrong type. After unbind, target is null and a further unbind throws.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AuctionAdapter$MineViewHolder_ViewBinding<T extends AuctionAdapter.MineViewHolder> implements Unbinder {
    /**
     * Null once unbind has run.
     */
    protected T target;

    public AuctionAdapter$MineViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.ivProductPic = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.iv_product_pic, "field 'ivProductPic'", ImageView.class);
        target.tvProductDescription = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_product_description, "field 'tvProductDescription'", TextView.class);
        target.tvProductPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_product_price, "field 'tvProductPrice'", TextView.class);
        target.tvAuctionPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_auction_price, "field 'tvAuctionPrice'", TextView.class);
        target.tvGotoDetail = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_goto_detail, "field 'tvGotoDetail'", TextView.class);
        // tvGetAuction is the claim button, which AuctionAdapter makes visible only for won
        // auctions.
        target.tvGetAuction = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_get_auction, "field 'tvGetAuction'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against releasing the same binding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivProductPic = null;
        target.tvProductDescription = null;
        target.tvProductPrice = null;
        target.tvAuctionPrice = null;
        target.tvGotoDetail = null;
        target.tvGetAuction = null;

        this.target = null;
    }
}
