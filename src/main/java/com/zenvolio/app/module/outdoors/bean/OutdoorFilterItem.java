package com.zenvolio.app.module.outdoors.bean;

import com.zenvolio.app.module.outdoors.adapter.FilterAdapter2;

import java.util.List;

/**
 * One filter group of the outdoor lists (type, difficulty, trip days ...): a title and its
 * options. The group's filter is the names of its selected options joined with ",".
 */
public class OutdoorFilterItem {

    private String title;
    private List<FilterAdapter2.FilterItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FilterAdapter2.FilterItem> getItems() {
        return items;
    }

    public void setItems(List<FilterAdapter2.FilterItem> items) {
        this.items = items;
    }

    public boolean isHasItemSelect() {
        if (items != null) {
            for (FilterAdapter2.FilterItem item : items) {
                if (item.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getFilter() {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (FilterAdapter2.FilterItem item : items) {
                if (item.selected) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(item.name);
                }
            }
        }
        return builder.toString();
    }
}
