/*
 * Feeds the picker grid from the list owned by VideoPickerActivity, using two cell layouts chosen
 * by each item's type. Type 0 cells show a Glide-loaded image of the video path and its length as
 * mm:ss. Type 1 cells use a fixed layout with no data bound. Views are recycled per type, and a
 * ViewHolder cached in each view's tag saves repeated view lookups. Taps are handled by the
 * activity, which reads items through getVideoItem.
 */
package com.zenvolio.core.video.videopicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.BaseApplication;

import java.util.ArrayList;

public class VideoPickerAdapter extends BaseAdapter {
    private VideoPickerActivity activity;
    private LayoutInflater inflater;
    /**
     * The same instance the activity fills, so changes appear only after the activity calls
     * notifyDataSetChanged.
     */
    private ArrayList<VideoItem> items;

    private class ViewHolder {
        private ImageView thumbnail;
        private TextView durationText;

        /**
         * Only type 0 layouts contain the image and text views; for any other type both fields
         * stay null, and getView never reads them.
         */
        public ViewHolder(int type, View view) {
            switch (type) {
                case 0:
                    this.thumbnail = (ImageView) view.findViewById(ResourceIds.Id.imageView);
                    this.durationText = (TextView) view.findViewById(ResourceIds.Id.textView);
                    return;
                default:
                    return;
            }
        }
    }

    public VideoPickerAdapter(VideoPickerActivity activity, ArrayList<VideoItem> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(BaseApplication.getContext());
        this.items = items;
    }

    private ViewHolder getViewHolder(int type, View view) {
        // A recycled view already carries the holder set at its first bind; recycling happens only
        // within one view type, so the holder matches the layout.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            return holder;
        }
        holder = new ViewHolder(type, view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds but prints only minutes and
     * seconds, each padded to two digits. For example, 125000 gives "02:05", and 3725000 (1 h 2
     * min 5 s) also gives "02:05".
     */
    public static String formatDuration(long duration) {
        long day = duration / 86400000;
        long hour = (duration - (day * 86400000)) / 3600000;
        long min = (duration - ((day * 86400000) + (3600000 * hour))) / 60000;
        long sec = (duration - (((day * 86400000) + (3600000 * hour)) + (60000 * min))) / 1000;
        StringBuilder sb = new StringBuilder();
        if (min < 10) {
            sb.append("0" + min);
        } else {
            sb.append(min + "");
        }
        sb.append(":");
        if (sec < 10) {
            sb.append("0" + sec);
        } else {
            sb.append(sec + "");
        }
        return sb.toString();
    }

    public VideoItem getVideoItem(int position) {
        return this.items.get(position);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return getVideoItem(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The type must be 0 or 1, below the count returned by getViewTypeCount.
     */
    public int getItemViewType(int position) {
        return (this.items.get(position)).getType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A new view is inflated only when there is nothing to reuse, choosing the layout by type
        // and passing no parent.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = this.inflater.inflate(ResourceIds.LayoutRes.list_item_picker_video, null);
                    break;
                case 1:
                    convertView = this.inflater.inflate(ResourceIds.LayoutRes.list_item_picker_video2, null);
                    break;
            }
        }
        ViewHolder holder = getViewHolder(type, convertView);
        VideoItem videoItem = this.items.get(position);
        switch (type) {
            case 0:
                // Durations are kept in seconds, so they are scaled back to milliseconds for
                // formatting.
                holder.durationText.setText(formatDuration((long) (videoItem.getDuration() * 1000)));
                // The load is tied to the activity's lifecycle, and the placeholder is shown until
                // the image is ready.
                Glide.with(this.activity).load(videoItem.getPath()).placeholder(ResourceIds.DrawableRes2.placeholder_video).centerCrop().into(holder.thumbnail);
                break;
        }
        return convertView;
    }

    public int getViewTypeCount() {
        // One layout for video cells and one for the recorder cell.
        return 2;
    }
}
