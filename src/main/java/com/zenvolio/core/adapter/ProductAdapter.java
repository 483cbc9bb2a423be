/*
 * Fills a list-type widget with product rows through BaseAdapter: a square image, a title, price
 * texts and monthly sales. getView reuses a row and its tagged ViewHolder when one is offered. It
 * then resizes the image, loads it with ImageLoader and chooses between an activity-price display
 * and a plain-price display.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.Product;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.ImageLoader;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    private List<Product> products;

    public ProductAdapter(Context context, List<Product> list){
        this.context = context;
        this.products = list;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.zenvolio.core.ResourceIds.LayoutRes.item_product,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Product product = products.get(position);
        // The image becomes a square 30% of the screen width, cut to whole pixels; on a screen
        // 1080 pixels wide that is 324 by 324.
        ViewGroup.LayoutParams layoutParams = viewHolder.ivProductImage.getLayoutParams();
        layoutParams.width= (int) (ScreenUtils.getScreenWidth()*0.3);
        layoutParams.height= (int) (ScreenUtils.getScreenWidth()*0.3);
        ImageLoader.loadImage(product.getProductImg(),viewHolder.ivProductImage);
        viewHolder.tvProductDescription.setText(product.getTitle());
        // With an activity price, the row shows it through setSpannedText over the whole string
        // and puts the sales price beside it as plain text. Both amounts are formatted to two
        // decimals, so 12.5 becomes ¥12.50.
        if (product.getActivityPrice() != null){
            viewHolder.tvActivityPrice.setVisibility(View.VISIBLE);
            String activityPrice = String.format("\u00A5%.2f",product.getActivityPrice());
            ScreenUtils.setSpannedText(viewHolder.tvActivityPrice,activityPrice,0,activityPrice.length());
            viewHolder.tvProductPrice.setText(String.format("\u00A5%.2f",product.getSalesPrice()));
        }else{
            // Without an activity price, the activity view is hidden and the sales price goes
            // through setSpannedText in the price view. Setting visibility in both branches keeps
            // a reused row from showing the previous product's state.
            viewHolder.tvActivityPrice.setVisibility(View.GONE);;
            String activityPrice = String.format("\u00A5%.2f",product.getSalesPrice());
            ScreenUtils.setSpannedText(viewHolder.tvProductPrice,activityPrice,0,activityPrice.length());
        }
        // The sales value fills the %s slot of a fixed label, so a null prints as the text null.
        viewHolder.tvProductSale.setText(String.format("月销%s笔",product.getSales()));
        return convertView;
    }

    static class ViewHolder{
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
        ViewHolder(View convertView){
            ButterKnife.bind(this,convertView);
        }
    }
}
