/*
 * Lists filter tags, turning each FilterItem's tagText into a tag label plus, when present, a bold
 * hot badge. setItems replaces the list and refreshes the view, and each item's selected flag sets
 * the label's selected state.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.app3023.R;

import java.util.List;

public class FilterAdapter2 extends BaseAdapter {

    private List<FilterItem> items;
    private LayoutInflater inflater;

    /**
     * No list is set here; getCount reports 0 until setItems supplies one.
     */
    public FilterAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public FilterItem getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_second_filter, parent, false);
            viewHolder = new FilterViewHolder(convertView);
        } else {
            // The holder constructor stores itself as the view's tag, so a recycled view always
            // carries its holder.
            viewHolder = (FilterViewHolder) convertView.getTag();
        }
        FilterItem filterItem = items.get(position);
        viewHolder.itemTv.setSelected(filterItem.selected);
        // Splitting on # picks the format: exactly two parts mean label and badge, so hiking#HOT
        // shows hiking with badge HOT. Anything else shows #tagText with no badge, so hiking gives
        // #hiking and a#b#c gives #a#b#c. A leading #, as in #new, yields an empty label and badge
        // new; a trailing one, as in a#, splits into one part and shows #a#.
        String[] tagArray = filterItem.tagText.split("#");
        if (tagArray.length == 2) {
            viewHolder.hotTagTv.setVisibility(View.VISIBLE);
            viewHolder.hotTagTv.getPaint().setFakeBoldText(true);
            viewHolder.hotTagTv.setText(tagArray[1]);
            viewHolder.itemTv.setText(tagArray[0]);
        } else {
            viewHolder.hotTagTv.setVisibility(View.GONE);
            viewHolder.itemTv.setText("#" + filterItem.tagText);
        }
        return convertView;
    }

    public class FilterViewHolder {
        public final TextView itemTv;
        public final TextView hotTagTv;
        public final View rootView;

        public FilterViewHolder(View rootView) {
            itemTv = (TextView) rootView.findViewById(R.id.one_item);
            hotTagTv = (TextView) rootView.findViewById(R.id.tv_hot_tag);
            this.rootView = rootView;
            rootView.setTag(this);
        }
    }

    public static class FilterItem {
        public String tagText;
        public boolean selected;
        public String name;
    }
}
