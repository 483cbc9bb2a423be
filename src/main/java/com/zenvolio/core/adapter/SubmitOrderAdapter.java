/*
 * Lists the cart entries being ordered as product rows inside HeaderFooterAdapter, which adds any
 * header, footer or empty view. The base class gets the count from getDataCount and calls
 * createItemViewHolder for data rows. Its binding shifts positions past the header before
 * onBindViewHolder here receives them, so the position indexes cartItems directly.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.Cart;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;

import java.util.List;

public class SubmitOrderAdapter extends HeaderFooterAdapter {

    private Context context;
    private List<Cart> cartItems;

    public SubmitOrderAdapter(Context context, List<Cart> cartItems) {
        this.context = context;
        this.cartItems = cartItems;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header, footer and empty holders are bound here too; the instanceof check skips them.
        if (holder instanceof ViewHolder) {
            Cart cart = cartItems.get(position);
            ViewGroup.LayoutParams layoutParams = ((ViewHolder) holder).ivProductImage.getLayoutParams();
            // Product images are square at a fifth of the screen width, for example 216 pixels on
            // a 1080-pixel-wide screen.
            layoutParams.width = (int)(ScreenUtils.getScreenWidth()*0.2f);
            layoutParams.height = (int)(ScreenUtils.getScreenWidth()*0.2f);
            ImageLoader.loadImage(cart.getPimg(), ((ViewHolder) holder).ivProductImage);
            ((ViewHolder) holder).tvProductName.setText(cart.getPname());
            ((ViewHolder) holder).tvProductPrice.setText(String.format("%s元", cart.getPprice()));
            ((ViewHolder) holder).tvProductNum.setText(String.format("X%s", cart.getShoppingNum()));
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every data row, whatever viewType the base passes in.
        View itemView = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_submit_order_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getDataCount() {
        // An empty cart gives 0, which lets the base show the empty view if one is set.
        return cartItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_right_next)
        ImageView ivProductImage;
        @BindView(R.id.selectCheckBox)
        TextView tvProductName;
        @BindView(R.id.city)
        TextView tvProductPrice;
        @BindView(R.id.unselectedModeTv)
        TextView tvProductNum;

        /**
         * ButterKnife.bind fills the annotated fields at construction.
         */
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
