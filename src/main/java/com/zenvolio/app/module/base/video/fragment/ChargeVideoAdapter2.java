/*
 * Shows each charge video item as one row in a list built from the list_item_charge_video layout.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag. It then fills each
 * row with the item's duration in minutes, its creation time and title, a cover image and a
 * circular avatar loaded through Glide, and a lock badge that depends on the item's pay type.
 * Items are swapped in through setItems, which also refreshes the list.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app.module.base.video.bean.ChargeVideoItemBean;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.DateUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.PressedColorChangeImageView;

import java.text.DecimalFormat;
import java.util.List;

public class ChargeVideoAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ChargeVideoItemBean> items;
    private TitleBarActivity activity;
    private BaseFragment host;
    /**
     * "###.##" keeps at most two decimals and drops trailing zeros, so a dur of 90 gives "1.5",
     * 120 gives "2", and 100 (1.666…) rounds to "1.67".
     */
    private DecimalFormat durationFormat = new DecimalFormat("###.##");

    public ChargeVideoAdapter2(TitleBarActivity activity, BaseFragment host) {
        this.host = host;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Keeps the given list reference and tells the list to rebind every visible row from it.
     */
    public void setItems(List<ChargeVideoItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set yet the adapter reports zero rows, so getView and getItem are not asked
        // for any position.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across calls to setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Passing parent with false gives the row the parent's layout params without attaching it,
        // and the ViewHolder constructor stores itself as the row's tag for the cast below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_charge_video, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field of a recycled row is overwritten here, so nothing from the previous item it
        // showed may be left untouched.
        final ChargeVideoItemBean item = items.get(position);
        // Duration is shown in minutes
        holder.durationView.setText(durationFormat.format(item.getDur() / 60.0) + "分钟");
        holder.timeView.setText(DateUtil2.formatTime(item.getCreateTime()));
        holder.titleView.setText(item.getName());
        String cover;
        // The cover is requested at screen width by three quarters of it, a 4:3 box; on a 1080 px
        // wide screen that is 1080 by 810.
        cover = CommonUtils.buildImageUrl(item.getThumb(), CommonUtils.getDisplayMetrics(activity).widthPixels,
                CommonUtils.getDisplayMetrics(activity).widthPixels * 0.75f);
        // Binding the load to the host fragment ties the Glide request to that fragment's
        // lifecycle.
        Glide.with(host)
                .load(cover).placeholder(R.color.default_img).centerCrop()
                .into(holder.background);
        // Pay type 0 means a free item: a text label, no lock icon and a selected badge
        // background; for pay types other than 0, 1 or 2 the badge views keep whatever the
        // recycled row last showed.
        if (item.getPayType() == 0) {
            holder.lockLabel.setText("免费");
            holder.lockIcon.setVisibility(View.GONE);
            holder.lockBackground.setSelected(true);
        } else if (item.getPayType() == 1) {
            // Back to the freshly inflated state: the layout's lock, no label.
            holder.lockLabel.setText("");
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setBackgroundResource(0);
            holder.lockBackground.setSelected(false);
        } else if (item.getPayType() == 2) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            if (item.isBuy()) {
                holder.lockBackground.setSelected(true);
                holder.lockIcon.setBackgroundResource(R.drawable.ico_notlock);
            } else {
                holder.lockBackground.setSelected(false);
                holder.lockIcon.setBackgroundResource(R.drawable.ico_lock);
            }
            holder.lockLabel.setText(item.getCost() + "积分");
        }
        holder.nicknameView.setText(item.getNickname());
        // The avatar is fetched at 49 dp square, converted to pixels, and cropped into a circle by
        // the transform.
        int photoWidth = ScreenUtils.dpToPx(49.0F);
        String imgPath = CommonUtils.buildImageUrl(item.getImgPath(), photoWidth, photoWidth);
        Glide.with(host).load(imgPath).placeholder(R.color.default_img).centerCrop()
                .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
                .into(holder.avatarView);

        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups; the
     * constructor must run once per inflated row, since it sets the tag.
     */
    public class ViewHolder {
        PressedColorChangeImageView background;
        TextView lockLabel;
        TextView titleView;
        TextView nicknameView;
        TextView timeView;
        TextView durationView;
        CircleImageView avatarView;
        ImageView lockIcon;
        View lockBackground;

        public ViewHolder(View convertView) {
            background = (PressedColorChangeImageView) convertView.findViewById(R.id.bg_layout);
            lockLabel = (TextView) convertView.findViewById(R.id.lockTv);
            titleView = (TextView) convertView.findViewById(R.id.themeTv);
            nicknameView = (TextView) convertView.findViewById(R.id.nameTv);
            timeView = (TextView) convertView.findViewById(R.id.timeTv);
            durationView = (TextView) convertView.findViewById(R.id.videoTimeTv);
            avatarView = (CircleImageView) convertView.findViewById(R.id.avatarIv);
            lockIcon = (ImageView) convertView.findViewById(R.id.lockIv);
            lockBackground = convertView.findViewById(R.id.lockBg);
            convertView.setTag(this);
        }
    }

}
