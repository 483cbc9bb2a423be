/*
 * Shows products as cells of a two-column RecyclerView grid, each with a square image, a title,
 * prices and monthly sales. onBindViewHolder sets per-column margins, sizes and loads the image,
 * then picks between an activity-price and a plain-price display. createItemViewHolder inflates
 * the grid cell, and getDataCount reports the size of the caller's list.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;

import java.util.List;

public class ProductListAdapter extends HeaderFooterAdapter {
    private List<Product> products;
    private Context context;

    public ProductListAdapter(List<Product> data,Context context){
        this.products = data;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The margin casts assume the RecyclerView uses a GridLayoutManager, whose cells carry
        // GridLayoutManager.LayoutParams.
        if (holder instanceof ViewHolder){
            // left column items get a right gap, every item a bottom gap
            if (position%2 == 0){
                ((GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams()).setMargins(0,0, ScreenUtils.dpToPx(5.0F),ScreenUtils.dpToPx(5.0F));
            }else{
                ((GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams()).setMargins(0,0,0, ScreenUtils.dpToPx(5.0F));
            }
            // The column comes from position parity: position 4 gets a 5 dp right and bottom
            // margin, position 5 only the bottom one. Margins are set in both cases, so a reused
            // cell drops its old ones.
            Product product = products.get(position);
            ViewGroup.LayoutParams layoutParams = ((ViewHolder)holder).ivProductImage.getLayoutParams();
            // Each side is 45% of the screen width, cut to whole pixels: a screen 1080 pixels wide
            // gives a 486-pixel square.
            layoutParams.width= (int) (ScreenUtils.getScreenWidth()*0.45);
            layoutParams.height= (int) (ScreenUtils.getScreenWidth()*0.45);
            ImageLoader.loadImage(product.getProductImg(),((ViewHolder)holder).ivProductImage);
            ((ViewHolder)holder).tvProductDescription.setText(product.getTitle());
            // With an activity price, both price views show, the activity one styled by
            // setSpannedText and the sales price as plain text. Otherwise the activity view is
            // hidden and the sales price gets the styling. Amounts print to two decimals, so 9.9
            // shows as ¥9.90.
            if (product.getActivityPrice() != null){
                ((ViewHolder)holder).tvActivityPrice.setVisibility(View.VISIBLE);
                String activityPrice = String.format("\u00A5%.2f",product.getActivityPrice());
                ScreenUtils.setSpannedText(((ViewHolder)holder) .tvActivityPrice,activityPrice,0,activityPrice.length());
                ((ViewHolder)holder).tvProductPrice.setText(String.format("\u00A5%.2f",product.getSalesPrice()));
            }else{
                ((ViewHolder)holder).tvActivityPrice.setVisibility(View.GONE);;
                String activityPrice = String.format("\u00A5%.2f",product.getSalesPrice());
                ScreenUtils.setSpannedText(((ViewHolder)holder) .tvProductPrice,activityPrice,0,activityPrice.length());
            }
            ((ViewHolder)holder).tvProductSale.setText(String.format("月销%s笔",product.getSales()));
        }

    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.ResourceIds.LayoutRes.item_product_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getDataCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_right_next)
        ImageView ivProductImage;
        @BindView(R.id.index)
        TextView tvActivityPrice;
        @BindView(R.id.tvEditPwd)
        TextView tvProductDescription;
        @BindView(R.id.city)
        TextView tvProductPrice;
        @BindView(R.id.ivCardAvatar)
        TextView tvProductSale;

        ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
