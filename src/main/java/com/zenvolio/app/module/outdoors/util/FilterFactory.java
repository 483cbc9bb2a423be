/*
 * Builds lists of titled filter groups, each holding FilterItem choices, for filter screens. The
 * typeFilters methods and allFilters look up the tag list of one module for the interest id
 * returned by the user role of the activity's getInterestId2, and make one "类型" group with one
 * choice per tag. allFilters then adds difficulty and trip-length groups built from string arrays.
 * Every call builds new lists, so callers can change the result freely.
 */
package com.zenvolio.app.module.outdoors.util;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.adapter.FilterAdapter2.FilterItem;
import com.zenvolio.app.module.outdoors.bean.OutdoorFilterItem;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.InterestUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterFactory {

    /**
     * 按模块14的标签生成类型筛选项
     */
    public static ArrayList<OutdoorFilterItem> typeFilters14(BaseActivity2 activity) {
        ArrayList<OutdoorFilterItem> items = new ArrayList<>();
        OutdoorFilterItem item = new OutdoorFilterItem();
        item.setTitle("类型");
        List<FilterItem> typeItems = new ArrayList<>();
        // A null tag list leaves the result empty; a non-null but empty list still adds a "类型"
        // group that has no choices.
        List<String> tags = InterestUtil.getModuleTags(AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), 14);
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                FilterItem typeItem = new FilterItem();
                // For tag choices the label and the value are the same string.
                typeItem.tagText = tags.get(i);
                typeItem.name = tags.get(i);
                typeItems.add(typeItem);
            }
            item.setItems(typeItems);
            items.add(item);
        }
        return items;
    }

    /**
     * 按模块11的标签生成类型筛选项
     */
    public static ArrayList<OutdoorFilterItem> typeFilters11(BaseActivity2 activity) {
        ArrayList<OutdoorFilterItem> items = new ArrayList<>();
        OutdoorFilterItem item = new OutdoorFilterItem();
        item.setTitle("类型");
        List<FilterItem> typeItems = new ArrayList<>();
        List<String> tags = InterestUtil.getModuleTags(AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), 11);
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                FilterItem typeItem = new FilterItem();
                typeItem.tagText = tags.get(i);
                typeItem.name = tags.get(i);
                typeItems.add(typeItem);
            }
            item.setItems(typeItems);
            items.add(item);
        }

        return items;
    }

    /**
     * 按模块13的标签生成类型筛选项
     */
    public static ArrayList<OutdoorFilterItem> typeFilters13(BaseActivity2 activity) {
        ArrayList<OutdoorFilterItem> items = new ArrayList<>();
        OutdoorFilterItem item = new OutdoorFilterItem();
        item.setTitle("类型");
        List<FilterItem> typeItems = new ArrayList<>();
        List<String> tags = InterestUtil.getModuleTags(AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), 13);
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                FilterItem typeItem = new FilterItem();
                typeItem.tagText = tags.get(i);
                typeItem.name = tags.get(i);
                typeItems.add(typeItem);
            }
            item.setItems(typeItems);
            items.add(item);
        }
        return items;
    }

    /**
     * Gives the module 9 type group, if there are tags, followed by the difficulty group and then
     * the trip-days group, so the result holds either two or three groups.
     */
    public static ArrayList<OutdoorFilterItem> allFilters(BaseActivity2 activity) {
        ArrayList<OutdoorFilterItem> items = new ArrayList<>();
        OutdoorFilterItem item = new OutdoorFilterItem();
        item.setTitle("类型");

        List<FilterItem> typeItems = new ArrayList<>();
        List<String> tags = InterestUtil.getModuleTags(AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), 9);
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                FilterItem filterItem = new FilterItem();
                filterItem.tagText = tags.get(i);
                filterItem.name = tags.get(i);
                typeItems.add(filterItem);
            }
            item.setItems(typeItems);
            items.add(item);
        }
        // 难易程度
        item = new OutdoorFilterItem();
        item.setTitle("难易程度");
        String[] difficultys = activity.getResources().getStringArray(R.array.event_level);
        List<FilterItem> difficultyitems = new ArrayList<>();
        for (int i = 0; i < difficultys.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.tagText = difficultys[i];
            // Difficulty values are 1-based positions in the event_level array: its second entry
            // is sent as "2", whatever its label.
            filterItem.name = String.valueOf(i + 1);
            difficultyitems.add(filterItem);
        }
        item.setItems(difficultyitems);
        items.add(item);
        // 行程天数
        item = new OutdoorFilterItem();
        item.setTitle("行程天数");
        String[] days = activity.getResources().getStringArray(R.array.event_day);
        List<FilterItem> daysitems = new ArrayList<>();
        for (int i = 0; i < days.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.tagText = days[i];
            // Day values follow the same 1-based position rule as difficulty, so the first label
            // in event_day maps to "1".
            filterItem.name = String.valueOf(i + 1);
            daysitems.add(filterItem);
        }
        item.setItems(daysitems);
        items.add(item);

        return items;
    }

    /**
     * 按模块10的标签生成类型筛选项，无标签时不添加
     */
    public static ArrayList<OutdoorFilterItem> typeFilters10(BaseActivity2 activity) {
        ArrayList<OutdoorFilterItem> items = new ArrayList<>();
        OutdoorFilterItem item = new OutdoorFilterItem();
        item.setTitle("类型");
        List<FilterItem> typeItems = new ArrayList<>();
        List<String> tags = InterestUtil.getModuleTags(AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), 10);
        // Unlike the other type filters, an empty tag list here adds no group, so the result has
        // either one group with choices or none.
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                FilterItem typeItem = new FilterItem();
                typeItem.tagText = tags.get(i);
                typeItem.name = tags.get(i);
                typeItems.add(typeItem);
            }
            item.setItems(typeItems);
            items.add(item);
        }
        return items;
    }
}
