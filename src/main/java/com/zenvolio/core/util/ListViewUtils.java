/*
 * Sets a ListView's height to the sum of all its rows, so every row fits at once.
 */
package com.zenvolio.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int supports = 0;
            for (int index = 0; index < adapter.getCount(); index++) {
                View listItem = adapter.getView(index, null, listView);
                if (listItem != null) {
                    // measure(0, 0) means UNSPECIFIED in both directions, so each row reports its
                    // natural height. Three 100px rows with 2px dividers give 300 + 4 + 5 = 309px;
                    // an empty adapter gives 5 minus the divider height.
                    listItem.measure(0, 0);
                    supports += listItem.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = supports + (listView.getDividerHeight() * (adapter.getCount() - 1));
            params.height += 5;
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
}
