/*
 * A ListView adapter for bnb cards. Each row shows name, description and price, a host avatar
 * cropped to a circle, and a cover image half as tall as the screen is wide. Both images load
 * through Glide tied to the fragment's lifecycle. Rows are reused by keeping a ViewHolder as the
 * row view's tag. setItems replaces the list and redraws.
 */
package com.zenvolio.app.module.base.bnb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.module.base.bnb.bean.BnbListBean;
import com.zenvolio.app.module.base.bnb.detail.BnbListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;

import java.util.List;

public class BnbListAdapter extends BaseAdapter {

    private BnbListFragment fragment;
    private LayoutInflater inflater;
    private List<BnbListBean> items;
    private TitleBarActivity activity;

    public BnbListAdapter(TitleBarActivity activity, BnbListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);

    }

    public void setItems(List<BnbListBean> items) {
        // Kept by reference; null gives zero rows through getCount.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes items is non-null, which holds for any position below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not a bean id, so it changes when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A local class is still a single class across calls, so the tag set in its constructor
        // can be cast back on reuse.
        class ViewHolder {
            public ImageView imageView;
            public ImageView avatarView;
            public TextView titleView;
            public TextView descView;
            public TextView priceView;
            public View dividerView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.ivImage);
                avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
                titleView = (TextView) view.findViewById(R.id.tvTitle);
                descView = (TextView) view.findViewById(R.id.tvDesc);
                priceView = (TextView) view.findViewById(R.id.tvMinPrice);
                dividerView = view.findViewById(R.id.divider);
                view.setTag(this);
            }
        }
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned view itself.
            convertView = inflater.inflate(R.layout.list_item_bnb, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BnbListBean item = (BnbListBean) getItem(position);

        holder.titleView.setText(item.getName());
        holder.descView.setText(item.getDesc());
        // Appending "" makes the price a String, so setText never gets a number, which as an int
        // would be read as a resource id.
        holder.priceView.setText(item.getPrice() + "");

        // Requests a 60 by 60 avatar, caches it on disk, center-crops it, then applies the circle
        // transform.
        Glide.with(fragment)
                .load(CommonUtils.getResizedImageUrl(item.getHostImg(), 60f, 60f))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_me_avatar)
                .centerCrop()
                .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
                .into(holder.avatarView);

        // The requested height is half the screen width, rounded: 1080 gives 540, and 1081 gives
        // (int)(540.5+0.5) = 541.
        Glide.with(fragment)
                .load(CommonUtils.getResizedImageUrl(item.getImage(), ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() * 0.5+0.5)))
                .centerCrop()
                .placeholder(R.color.default_img)
                .into(holder.imageView);

        return convertView;
    }
}
