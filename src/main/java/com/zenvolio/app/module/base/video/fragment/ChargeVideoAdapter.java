/*
 * Binds a list of ChargeVideoBean items to list rows that show a cover image, title, description,
 * lesson count and cost. setVideos swaps in a new list and refreshes the rows. getView reuses each
 * row through a holder kept in the row's tag. Cover images load through Glide, tied to the owning
 * fragment.
 */
package com.zenvolio.app.module.base.video.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.video.bean.ChargeVideoBean;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class ChargeVideoAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private BaseFragment fragment;
    private TitleBarActivity activity;

    /**
     * Set by reference in setVideos, not copied. A null list counts as zero rows, so getItem and
     * getView must only be called for positions below getCount.
     */
    private List<ChargeVideoBean> videos;

    public ChargeVideoAdapter(TitleBarActivity activity, BaseFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setVideos(List<ChargeVideoBean> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != videos ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeVideoViewHolder holder;
        // A recycled row already carries its holder as its tag, set in the holder constructor, so
        // only newly inflated rows search for their child views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_charge_video, parent, false);
            holder = new ChargeVideoViewHolder(convertView);
        } else {
            holder = (ChargeVideoViewHolder) convertView.getTag();
        }

        ChargeVideoBean video = videos.get(position);
        // Count and cost are shown as the raw number followed by a fixed unit suffix.
        holder.timeView.setText(video.getNum()+"课时");
        holder.coinView.setText(video.getCost()+"积分");
        holder.descView.setText(video.getDesc());
        holder.titleView.setText(video.getTitle());

        // The URL asks for an image sized to 100dp by 100dp in pixels. Tying Glide to the fragment
        // ends the load with that fragment's lifecycle, and the placeholder colour fills the cover
        // until the image arrives.
        Glide.with(fragment).load(CommonUtils.getResizedImageUrl(video.getImage(),
                ScreenUtils.dpToPx(100f),ScreenUtils.dpToPx(100f))).placeholder(R.color.default_img).centerCrop().into(holder.coverView);

        return convertView;
    }

    public class ChargeVideoViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView coinView;

        /**
         * Each child view is looked up once per inflated row, using the ids from
         * list_charge_video.
         */
        public ChargeVideoViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.bg_layout);
            titleView = (TextView) view.findViewById(R.id.themeTv);
            descView = (TextView) view.findViewById(R.id.contentTv);
            timeView = (TextView) view.findViewById(R.id.timeTv);
            coinView = (TextView) view.findViewById(R.id.coinNum);
            view.setTag(this);
        }
    }
}
