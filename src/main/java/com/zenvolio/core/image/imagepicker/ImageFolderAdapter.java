/*
 * Feeds a list view with one row per image folder, binding each ImageBucket's name, optional
 * count, selected tick and cover thumbnail. The list given to the constructor is kept as the
 * adapter's data, so rows change when the caller changes that list and notifies the adapter. Row
 * views are inflated once and reused, and getHolder caches the child views in the row's tag so
 * getView only binds data.
 */
package com.zenvolio.core.image.imagepicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.ResourceIds;

import java.io.File;
import java.util.ArrayList;

public class ImageFolderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ImageBucket> folders;
    private Activity activity;

    public ImageFolderAdapter(Activity activity, ArrayList<ImageBucket> folders,
                              LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        this.folders = folders;
    }

    private class ViewHolder {
        private ImageView thumbnail;
        private ImageView selectedIcon;
        private TextView nameView;
        private TextView countView;

        public ViewHolder(View itemRoot) {
            thumbnail = (ImageView) itemRoot.findViewById(ResourceIds.Id.imageView);
            selectedIcon = (ImageView) itemRoot.findViewById(ResourceIds.Id.imageView2);
            nameView = (TextView) itemRoot.findViewById(ResourceIds.Id.textView);
            countView = (TextView) itemRoot.findViewById(ResourceIds.Id.textView2);
        }
    }

    /**
     * Returns the holder stored in the row's tag, creating and attaching one the first time a row
     * view is seen, so findViewById runs once per inflated view rather than on every bind.
     */
    private ViewHolder getHolder(View itemRoot) {
        ViewHolder holder = (ViewHolder) itemRoot.getTag();
        if (holder == null) {
            holder = new ViewHolder(itemRoot);
            itemRoot.setTag(holder);
        }
        return holder;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null root the inflater does not apply the layout attributes of the item's
            // root element against the list.
            convertView = inflater.inflate(ResourceIds.LayoutRes.list_item_folder_image, null);
        }

        ViewHolder holder = getHolder(convertView);
        ImageBucket folder = folders.get(position);
        holder.nameView.setText(folder.getName());
        // A null count hides the count view. Both branches set visibility because a recycled row
        // may still show the previous folder's state.
        if (folder.getCount() == null) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setText(folder.getCount() + "张");
            holder.countView.setVisibility(View.VISIBLE);
        }
        // The tick is shown only for the selected folder and hidden otherwise, so a reused row
        // does not keep a stale tick.
        if (folder.isSelected()) {
            holder.selectedIcon.setImageResource(ResourceIds.DrawableRes2.skin_tick_orange);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        // The cover is loaded from a local file path through Glide, tied to the activity, with a
        // placeholder shown until it loads and center-cropped to fill the thumbnail.
        Glide.with(activity).load(new File(folder.getCoverPath())).placeholder(ResourceIds.DrawableRes2.placeholder_picture_medium).centerCrop().into(holder.thumbnail);
        return convertView;
    }
}
