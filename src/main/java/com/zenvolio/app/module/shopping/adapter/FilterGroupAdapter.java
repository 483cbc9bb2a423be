/*
 * Shows groups of filter options as a list, each group as a title plus a grid of choices. Within a
 * group only one choice can be selected at a time. setFilterItems must run before any other call,
 * since updateConfirmState, getView and joinFilters all read filterItems. After each selection
 * change the confirm button is enabled if at least one group has a selection. joinFilters returns
 * each group's filter string, separated by "|".
 */
package com.zenvolio.app.module.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.app.module.outdoors.adapter.FilterAdapter2;
import com.zenvolio.app.module.outdoors.bean.OutdoorFilterItem;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.view.MyGridView;

import java.util.List;

public class FilterGroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OutdoorFilterItem> filterItems;
    private TextView confirmButton;
    /**
     * Static, so it is shared by every instance of the adapter. joinFilters clears it at the start
     * of each call.
     */
    private static final StringBuffer filterBuilder = new StringBuffer();

    public FilterGroupAdapter(Context context, TextView confirmButton) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.confirmButton = confirmButton;
    }

    /**
     * Stops at the first group that reports a selection. It returns false and disables the button
     * only when no group does.
     */
    private boolean updateConfirmState() {
        for(OutdoorFilterItem item : filterItems) {
            if(item.isHasItemSelect()) {
                confirmButton.setEnabled(true);
                return true;
            }
        }
        confirmButton.setEnabled(false);
        return false;
    }

    /**
     * Appends a "|" after each group and then trims the last one. Groups "a", "b" and "c" give
     * "a|b|c", and an empty list gives "".
     */
    public String joinFilters() {
        filterBuilder.setLength(0);
        for(OutdoorFilterItem item : filterItems) {
            filterBuilder.append(item.getFilter());
            filterBuilder.append("|");
        }
        if (filterBuilder.length() > 0)
            filterBuilder.setLength(filterBuilder.length() - 1);
        String filterString = filterBuilder.toString();
        LogUtil2.logInfo("Filter", filterString);
        return filterString;
    }

    public void setFilterItems(List<OutdoorFilterItem> items) {
        this.filterItems = items;
        updateConfirmState();
    }

    public void clearSelections(boolean notify) {
        for(OutdoorFilterItem item : this.filterItems) {
            if(notify) {
                for(FilterAdapter2.FilterItem subItem : item.getItems()) {
                    subItem.selected = false;
                }
            }
        }
        updateConfirmState();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while filterItems is null, so the list shows nothing before setFilterItems is
        // called.
        return filterItems != null && filterItems.size() > 0 ? filterItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return filterItems.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final OutdoorFilterItem groupItem = filterItems.get(position);
        final GroupViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.list_item_filter_together, viewGroup, false);
            holder = new GroupViewHolder(view, groupItem, this);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.titleView.setText(groupItem.getTitle());
        // A new grid adapter and click listener are attached on every bind, so a recycled row
        // always shows the group at this position.
        final FilterAdapter2 adapter = new FilterAdapter2(context);
        adapter.setItems(groupItem.getItems());
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears every choice in the group before marking the clicked one, which keeps the
                // selection to one per group.
                for(FilterAdapter2.FilterItem item : groupItem.getItems()) {
                    item.selected = false;
                }
                FilterAdapter2.FilterItem item = (FilterAdapter2.FilterItem) adapterView.getAdapter().getItem(position);
                item.selected = true;

                adapter.notifyDataSetChanged();
                updateConfirmState();
            }
        });
        return view;
    }

    public class GroupViewHolder {
        public final TextView titleView;
        public final MyGridView gridView;
        public final View rootView;

        public GroupViewHolder(View view, final OutdoorFilterItem groupItem, FilterGroupAdapter parent) {
            titleView = (TextView) view.findViewById(R.id.group_title);
            gridView = (MyGridView) view.findViewById(R.id.filter_grid);
            view.setTag(this);
            rootView = view;
        }
    }
}
