/*
 * Shows logistics business messages. Each row has a title, a description, an optional tracking id,
 * a time and a goods image. getView inflates a row once, stores a LogisticsMsgHolder in its tag
 * and hands the holder to bindView. bindView styles read messages with gray text and a grayscale
 * image, and unread ones with black text and a full-colour image. The data list, inflater and
 * context come from DataListAdapter.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;

import java.util.List;

public class LogisticsMsgAdapter extends DataListAdapter<BusinessMessage> {

    /**
     * Built once in the constructor and shared by every image load.
     */
    private final ImageTransformation transform;

    public LogisticsMsgAdapter(Context context, List<BusinessMessage> data) {
        super(context, data);
        // The dimension is read in pixels and cast to int, so any fraction is dropped.
        transform = new ImageTransformation(context, (int) (context.getResources().getDimension(R.dimen.good_ru_16px)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_logistics_msg, parent, false);
            convertView.setTag(new LogisticsMsgHolder(convertView));
        }
        // The tag was set when the row was inflated, so the cast always finds a holder.
        bindView(position, (LogisticsMsgHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Sets every property it touches in both branches, so a recycled row never keeps the previous
     * message's colours, filter or id visibility.
     */
    public void bindView(int position, LogisticsMsgHolder holder) {
        BusinessMessage msg = getItem(position);
        holder.titleView.setText(msg.getTitle());
        holder.descView.setText(msg.getDesc());
        if (TextUtils.isEmpty(msg.getBusinessDetailId())) {
            // INVISIBLE rather than GONE keeps the id's space, so the layout stays the same
            // whether or not a message has an id.
            holder.logisticsIdView.setVisibility(View.INVISIBLE);
        } else {
            holder.logisticsIdView.setVisibility(View.VISIBLE);
            holder.logisticsIdView.setText(msg.getBusinessDetailId());
        }
        holder.timeView.setText(TimeUtils.formatTime(msg.getTime().longValue()));
        // isRead 0 counts as unread, and any other value counts as read.
        if (msg.getIsRead().intValue() == 0) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            holder.detailView.setTextColor(context.getResources().getColor(R.color.black));
            // Clearing the filter is needed because a recycled row may still carry the gray filter
            // from a read message.
            holder.goodImageView.clearColorFilter();
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.shopping_gray_text));
            holder.detailView.setTextColor(context.getResources().getColor(R.color.shopping_gray_text));
            //设置成黑白图片
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 removes all colour, so the image is drawn in grayscale.
            cm.setSaturation(0);
            ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
            holder.goodImageView.setColorFilter(grayColorFilter);
        }

        Glide.with(context)
                .load(CommonUtils.getResizedImageUrl(msg.getGoodImg(),
                        68f, 68f))
                .placeholder(R.drawable.placeholder_rounded_corners_16px)
            .bitmapTransform(transform)

                .into(holder.goodImageView);
    }

    protected class LogisticsMsgHolder {
        TextView timeView;
        TextView titleView;
        TextView descView;
        TextView logisticsIdView;
        ImageView goodImageView;
        TextView detailView;

        LogisticsMsgHolder(View rootView) {
            timeView=(TextView)rootView.findViewById(R.id.tv_time);
            titleView=(TextView)rootView.findViewById(R.id.tv_title);
            descView=(TextView)rootView.findViewById(R.id.tv_desc);
            logisticsIdView=(TextView)rootView.findViewById(R.id.tv_logistics_id);
            goodImageView=(ImageView)rootView.findViewById(R.id.iv_good);
            detailView=(TextView)rootView.findViewById(R.id.tv_detail);
        }
    }
}
