/*
 * Lists the goods of an order being confirmed, one list_item_order_confirm row each, from a list
 * given at construction. getView fills in the name, the sell price with two decimals, the quantity
 * and a rounded image. It also adds a spec line built from the values of the goods' property JSON.
 * Rows reuse an OrderGoodsHolder kept in the view tag.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGoodsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is used as it is; getCount and getGoods read it with no null check.
     */
    private List<OrderSettleResponse.GoodsDisplay> goods;

    private BaseActivity2 context;

    public OrderGoodsAdapter(BaseActivity2 context, List<OrderSettleResponse.GoodsDisplay> goods) {
        this.context = context;
        this.goods = goods;
        inflater= LayoutInflater.from(context);
    }

    /**
     * Builds a holder only when the view has none and caches it in the tag for later binds.
     */
    private OrderGoodsHolder getHolder(View convertView) {
        OrderGoodsHolder holder = (OrderGoodsHolder) convertView.getTag();
        if (holder == null) {
            holder = new OrderGoodsHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    public OrderSettleResponse.GoodsDisplay getGoods(int position) {
        return goods.get(position);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_order_confirm, null);
        OrderGoodsHolder holder = getHolder(convertView);

        // The local name hides the field, so the list is reached through this.
        OrderSettleResponse.GoodsDisplay goods = this.goods.get(position);
        holder.nameView.setText(goods.getName());
        // All four type branches format getSellPrice the same way, with two decimals.
        if (goods.getType() == 2) {
            holder.priceView.setText("" + DecimalFormatter.formatNumber(goods.getSellPrice(), DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        } else if (goods.getType() == 4) {
            holder.priceView.setText("" + DecimalFormatter.formatNumber(goods.getSellPrice(), DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        } else if (goods.getType() == 5) {
            holder.priceView.setText("" + DecimalFormatter.formatNumber(goods.getSellPrice(), DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        } else {
            holder.priceView.setText("" + DecimalFormatter.formatNumber(goods.getSellPrice(), DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO));
        }
        holder.countView.setText("" + goods.getNum());
        // A null property sets empty text, so a recycled row does not keep the previous goods'
        // spec line.
        if (goods.getProperty() != null) {
            StringBuilder sb = new StringBuilder();
            try {
                // Joins the values of the property object in the order its keys iterator returns
                // them, with two spaces between values and none after the last. For example,
                // values red and L give "red  L". Keys are not shown.
                JSONObject jsonObject = new JSONObject(goods.getProperty());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    sb.append(jsonObject.opt(keys.next()));
                    if (keys.hasNext()) sb.append("  ");
                }
            } catch (JSONException e) {}
            holder.descriptionView.setText(sb.toString());
        } else {
            holder.descriptionView.setText("");
        }

        Glide.with(context)
                .load(CommonUtils.getResizedImageUrl(goods.getImage(), 68f, 68f))
                .placeholder(R.drawable.placeholder_rounded_corners_16px)
                .bitmapTransform(new ImageTransformation(context, ScreenUtils.dpToPx(5.33f)))
                .into(holder.imageView);

        return convertView;
    }

    private class OrderGoodsHolder {

        ImageView imageView;
        TextView nameView;
        TextView descriptionView;
        TextView priceView;
        TextView countView;

        public OrderGoodsHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            nameView = (TextView) convertView.findViewById(R.id.nameTv);
            descriptionView = (TextView) convertView.findViewById(R.id.descriptionTv);
            priceView = (TextView) convertView.findViewById(R.id.priceTv);
            countView = (TextView) convertView.findViewById(R.id.countTv);
        }
    }
}
