/*
 * Shows goods in list_item_goods_info rows and changes each row depending on the current user's
 * permission. Rows for permitted users show seller tools. Their clicks call the owning
 * GoodsListFragment to share an item or to add it to or remove it from the store, or they open
 * DownLoadGoodsImageActivity. Other rows show the crossed-out price next to the real price.
 * setGoods replaces the list and redraws it, and the context is cast to both BaseActivity2 and
 * Activity.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.DownLoadGoodsImageActivity;
import com.zenvolio.app.module.shopping.bean.Goods;
import com.zenvolio.app.module.shopping.fragment.GoodsListFragment;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Goods> goods;
    /**
     * Receives the share and store actions fired by row clicks.
     */
    private final GoodsListFragment callback;
    private ImageTransformation transform;

    public GoodsAdapter(Context context , GoodsListFragment callback) {
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        // One rounding transform with a value of 16 is built here and shared by the image load of
        // every row.
        transform = new ImageTransformation(Glide.get(context).getBitmapPool(), 16);
    }

    /**
     * Keeps the list reference it is given and calls notifyDataSetChanged so the list redraws.
     * Passing null leaves the adapter with no rows.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and getItem are not called before setGoods
        // supplies data.
        return goods != null ? goods.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is attached at inflation, so the tag read below always holds a
        // GoodsInfoHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_goods_info , parent, false);
            convertView.setTag(new GoodsInfoHolder(convertView));
        }

        GoodsInfoHolder holder = (GoodsInfoHolder) convertView.getTag();

        // Final so the click listeners below capture the item of this bind.
        final Goods item = goods.get(position);
        holder.nameView.setText(item.getName());
        holder.countView.setText("" + item.getSale_count());

        {
            // The permission check runs on every bind with the activity's interest id, so a
            // recycled row switches between the seller and buyer layouts as needed.
            if (ShoppingCartUtils.hasPermissionForUser(((BaseActivity2) context).getInterestId2())) {
                holder.sellerTool.setVisibility(View.VISIBLE);

                // Listeners are set again on each bind; otherwise a recycled row would act on the
                // item it showed before.
                convertView.findViewById(R.id.share_goods).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.showShareDialog(item);
                    }
                });

                convertView.findViewById(R.id.goods_imgs).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user role is looked up twice with the same interest id, once for its
                        // id and once for its interest id. Both values go with the item id to the
                        // image activity.
                        Intent intent = DownLoadGoodsImageActivity.newIntent((Activity) context, AppApplication.getUserRole(((BaseActivity2) context).getInterestId2()).getId(), AppApplication.getUserRole(((BaseActivity2) context).getInterestId2()).getInterestId(), item.getId());
                        context.startActivity(intent);
                    }
                });
                convertView.findViewById(R.id.join_goods_store).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's isInShop value at click time decides whether the click
                        // removes or adds.
                        if (item.isInShop()) {
                            callback.removeFromStore(item);
                        } else {
                            callback.addToStore(item);
                        }
                    }
                });

                holder.priceView.setText(String.format("", item.getRealPrice()));
                holder.commissionView.setVisibility(View.VISIBLE);
                holder.costView.setText(String.format("", item.getCommission()));
                if (item.isInShop()) {
                    holder.joinFlagView.setText("");
                } else {
                    holder.joinFlagView.setText("");
                }

            } else {
                holder.sellerTool.setVisibility(View.GONE);
                holder.commissionView.setVisibility(View.GONE);
                holder.priceView.setText(String.format("", item.getPrice()));
                holder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.DITHER_FLAG|Paint.ANTI_ALIAS_FLAG);
                holder.costView.setText(String.format("", item.getRealPrice()));
            }

            Glide.with((Activity)context)
                    .load(
                            CommonUtils.getResizedImageUrl(
                                    item.getImage(),
                                    120f, 120f))
                    .placeholder(R.drawable.placeholder_rounded_corners_16px)

                    .bitmapTransform(transform)
                    .into(holder.imageView);
        }
        // Every branch sets the icon's visibility, so a recycled row never keeps the icon of a
        // previous item. Type 2 marks a flash sale, type 4 a group buy, and all other types hide
        // the icon.
        if(item.getType() == 2){//秒杀
            holder.hotIcon.setVisibility(View.VISIBLE);
            holder.hotIcon.setImageResource(R.drawable.panic_running);
        }else if(item.getType() == 4){//拼团
            holder.hotIcon.setVisibility(View.VISIBLE);
            holder.hotIcon.setImageResource(R.drawable.ic_group_buy);
        }else {
            holder.hotIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Static holder whose final fields are filled once per inflated row.
     */
    static class GoodsInfoHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView priceView;
        private final TextView costView;
        private final TextView countView;
        private final TextView joinFlagView;
        private final View sellerTool;
        private final TextView commissionView;
        private final ImageView hotIcon;


        public GoodsInfoHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.goods_img);
            nameView = (TextView) view.findViewById(R.id.goods_name);
            priceView = (TextView) view.findViewById(R.id.goods_price);
            costView = (TextView) view.findViewById(R.id.goods_cost);
            countView = (TextView) view.findViewById(R.id.goods_count);
            joinFlagView = (TextView) view.findViewById(R.id.join_goods_flag);
            sellerTool = view.findViewById(R.id.seller_tool);
            commissionView = (TextView) view.findViewById(R.id.yongjin_tv);
            hotIcon = (ImageView) view.findViewById(R.id.iv_hot_running);
        }
    }
}
