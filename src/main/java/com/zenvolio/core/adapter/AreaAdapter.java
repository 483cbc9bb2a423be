/*
 * Supplies area rows to a list view. setData replaces the backing list and notifies observers, and
 * getView reuses recycled rows, setting only the name text on each call.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.bean.AreaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Area names (province, city or district) of the area picker, one per row.
 */
public class AreaAdapter extends BaseAdapter {

    private final Context context;
    private List<AreaData.Area> areas;

    public AreaAdapter(Context context, List<AreaData.Area> areas) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.areas = areas != null ? areas : new ArrayList<AreaData.Area>();
    }

    /**
     * The given list is kept as is, not copied, so later changes to it show up on the next redraw.
     */
    public void setData(List<AreaData.Area> areas) {
        this.areas = areas != null ? areas : new ArrayList<AreaData.Area>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public AreaData.Area getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it is not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row; the text is then overwritten every time, so
        // stale names never remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.item_area, parent, false);
        }
        ((TextView) convertView.findViewById(ResourceIds.Id.tv_area_name)).setText(getItem(position).getName());
        return convertView;
    }
}
