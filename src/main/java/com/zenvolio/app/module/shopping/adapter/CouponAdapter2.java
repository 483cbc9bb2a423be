/*
 * Binds settlement coupons into list_item_coupon rows. Each row reuses the CouponHolder stored in
 * its view tag. getView fills in the title, the code text, the trimmed discount price, the end
 * date and a circular image. It then picks the top panel background, either from the coupon's
 * status or from its id. The list, inflater and context come from DataListAdapter, so items are
 * read through its typed getItem.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app.util.DecimalFormatter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;

import java.util.Date;
import java.util.List;

public class CouponAdapter2 extends DataListAdapter<OrderSettleResponse.Coupons> {

    public CouponAdapter2(Context c, List<OrderSettleResponse.Coupons> data) {
        super(c, data);
    }

    /**
     * Reuses the holder cached in the view tag and builds one only for a view that has none, so
     * findViewById runs once per inflated row.
     */
    private CouponHolder getHolder(View convertView) {
        CouponHolder holder = (CouponHolder) convertView.getTag();
        if (holder == null) {
            holder = new CouponHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views skip inflation. New rows are inflated with a null root, so the layout's
        // own root layout parameters are not applied.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_coupon, null);
        CouponHolder holder = getHolder(convertView);

        OrderSettleResponse.Coupons coupons = getItem(position);

        holder.titleView.setText(coupons.getName());
        // The empty-string prefix turns the code into text whatever type getCode returns. Type 1
        // coupons get the storewide note and the description appended after the code.
        String name = "" + coupons.getCode();
        if (coupons.getType() == 1) {
            name = name + "（全场可用）" + coupons.getDesc();
        }
        holder.codeView.setText(name);
        // Trims a trailing .00 so whole amounts show without decimals. For example, 12.00 becomes
        // 12, while 12.50 stays as it is.
        String price = DecimalFormatter.formatNumber(coupons.getMinusPrice(), DecimalFormatter.DecimalPattern.ZERO_POINT_ZERO_ZERO);
        if (price.endsWith(".00")) {
            price = price.substring(0, price.length() - 3);
        }
        holder.priceView.setText("" + price);
        // getEndTime is taken as epoch milliseconds for the Date and then formatted with the
        // shared date format.
        String validDate = TimeUtils.dateFormat.format(new Date(coupons.getEndTime()));
        holder.validDateView.setText("使用时间：截止至" + validDate);

        // The image is requested at the resized size and cropped to a circle, with a circular
        // placeholder shown while it loads.
        Glide.with(context)
                .load(
                        CommonUtils.getResizedImageUrl(coupons.getImage(),
                                46.67f, 46.47f))
                .placeholder(R.drawable.placeholder_circle)
                .bitmapTransform(new GlideCircleTransform(context))
                .into(holder.imageView);

        // Status 2 always uses the overdue background. Every other status picks one of seven
        // colour backgrounds from the id.
        if(coupons.getStatus() == 2) {
            holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_overdue);
        } else {
            // The id modulo 7 keeps a coupon's colour the same on every rebind; for example, id 15
            // gives 1 and the _2 drawable. A negative id gives a negative remainder that matches
            // no case, so the panel keeps the background it had from its previous use.
            int r = (int) (coupons.getId() % 7);
            switch (r) {
                case 0:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_1);
                    break;
                case 1:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_2);
                    break;
                case 2:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_3);
                    break;
                case 3:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_4);
                    break;
                case 4:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_5);
                    break;
                case 5:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_6);
                    break;
                case 6:
                    holder.topPanel.setBackgroundResource(R.drawable.shopping_shape_coupon_top_corners_16px_7);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views, looked up once when getHolder first sees the row.
     */
    private class CouponHolder {

        View topPanel;
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        TextView codeView;
        TextView validDateView;

        public CouponHolder(View convertView) {
            topPanel = convertView.findViewById(R.id.topPanel);
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            titleView = (TextView) convertView.findViewById(R.id.titleTv);
            priceView = (TextView) convertView.findViewById(R.id.priceTv);
            codeView = (TextView) convertView.findViewById(R.id.codeTv);
            validDateView = (TextView) convertView.findViewById(R.id.validDateTv);
        }
    }
}
