/*
 * Binds four views of a plain auction row onto AuctionAdapter.ViewHolder and nulls them on unbind.
 * Unlike the mine row, it has no sale price view and no claim button.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AuctionAdapter$ViewHolder_ViewBinding<T extends AuctionAdapter.ViewHolder> implements Unbinder {
    /**
     * Null after unbind.
     */
    protected T target;

    public AuctionAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.ivProductPic = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.iv_product_pic, "field 'ivProductPic'", ImageView.class);
        target.tvProductDescription = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_product_description, "field 'tvProductDescription'", TextView.class);
        target.tvAuctionPrice = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_auction_price, "field 'tvAuctionPrice'", TextView.class);
        target.tvGotoDetail = Utils.findRequiredViewAsType(source, com.zenvolio.core.R.id.tv_goto_detail, "field 'tvGotoDetail'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivProductPic = null;
        target.tvProductDescription = null;
        target.tvAuctionPrice = null;
        target.tvGotoDetail = null;

        this.target = null;
    }
}
