/*
 * Shows a titled list dialog whose adapter and item-click handling come from the caller. The two
 * nested adapters render addresses or activity groups into the same row layout through one shared
 * ViewHolder, and each row's icon is marked selected from the item's isSelect flag. The window is
 * 80% of the screen width, wraps its height and closes on a touch outside it.
 */
package com.zenvolio.app.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.module.outdoors.bean.ActivityAddress;
import com.zenvolio.app.module.outdoors.bean.ActivityGroupInfo;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.util.CommonUtils;

import java.util.List;

public class SelectionPopup extends Dialog {
    private ListView listView;
    private TextView titleTv;
    private BaseAdapter adapter;

    public SelectionPopup(Activity activity) {
        this(activity, R.style.MyDialog);
        initView(activity);
    }

    public SelectionPopup(Activity activity, int theme) {
        super(activity, theme);
        initView(activity);
    }

    private void initView(Activity activity) {
        View view = getLayoutInflater().inflate(R.layout.dialog_choose_address, null);
        titleTv = (TextView) view.findViewById(R.id.tv_title);
        listView = (ListView) view.findViewById(R.id.lv_address);
        setContentView(view);
        // The window size is set after the content view; the width is 0.8 of the display width, so
        // 1080 px gives 864 px.
        getWindow().setLayout((int) (CommonUtils.getDisplayMetrics(activity).widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * The adapter is also kept in a field so the dialog holds a reference to it while the list
     * uses it.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    public static class AddressAdapter extends DataListAdapter<ActivityAddress> {
        public AddressAdapter(Context context, List<ActivityAddress> list) {
            super(context, list);
        }

        public AddressAdapter(Context context) {
            super(context);
        }

        /**
         * Inflates a row only when there is no recycled view, storing its holder in the view's tag
         * so later binds skip the lookups. Every call rewrites both the text and the selected
         * state, so a recycled row never keeps the previous item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_dialog_default, parent, false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ActivityAddress address = getItem(position);
            viewHolder.gradeTv.setText(address.getAddress());
            viewHolder.gradeIv.setSelected(address.isSelect());
            return convertView;
        }
    }

    public static class ActivityGroupAdapter extends DataListAdapter<ActivityGroupInfo> {

        public ActivityGroupAdapter(Context context, List<ActivityGroupInfo> list) {
            super(context, list);
        }

        /**
         * Same recycling scheme as AddressAdapter, showing the group name instead of the address.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_dialog_default, parent, false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ActivityGroupInfo info = getItem(position);
            viewHolder.gradeTv.setText(info.getName());
            viewHolder.gradeIv.setSelected(info.isSelect());
            return convertView;
        }
    }


    /**
     * Both adapters share this holder because they inflate the same row layout, so the IDs tvGrade
     * and ivGrade must exist in it.
     */
    static class ViewHolder {
        TextView gradeTv;
        ImageView gradeIv;

        ViewHolder(View view) {
            gradeTv = (TextView) view.findViewById(R.id.tvGrade);
            gradeIv = (ImageView) view.findViewById(R.id.ivGrade);
        }
    }

}
