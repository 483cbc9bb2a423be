/*
 * Wraps a plain Dialog that lists strings and shows a checked box next to every item equal to the
 * current choice. create(activity) has to come first: it builds the dialog, attaches the adapter
 * and shows it, and setItemClick and setTitle use views that only exist after that. setChoose and
 * setChooses swap state and refresh the adapter, so they can be chained in either order. Clicks go
 * only to the caller's listener; the dialog updates no choice and does not close on a click.
 */
package com.zenvolio.core.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectListDialog {
    private LayoutInflater layoutInflater;
    private Dialog dialog;
    private ViewGroup contentView;
    private ListView limitList;
    /**
     * Compared with equals against each item, so every duplicate entry equal to it is drawn
     * checked.
     */
    private String choose = "";
    /**
     * setChooses keeps the caller's list object rather than a copy, so later edits to that list
     * appear on the next refresh.
     */
    private List<String> chooses = new ArrayList<>();
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return chooses.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the string, so getItemAtPosition in a click
            // listener yields an Integer; the text has to come from the caller's own list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = layoutInflater.inflate(ResourceIds.LayoutRes.list_item_roles_grade, null);
            TextView tvGrade = (TextView) view.findViewById(ResourceIds.Id.tvGrade);
            ImageView ivGrade = (ImageView) view.findViewById(ResourceIds.Id.ivGrade);
            tvGrade.setText(chooses.get(position));
            // equals is called on the item, so a null entry in chooses throws here.
            if (chooses.get(position).equals(choose)) {
                ivGrade.setImageResource(ResourceIds.DrawableRes.check_box_checked);
            } else {
                ivGrade.setImageResource(ResourceIds.DrawableRes.check_box_unchecked);
            }
            return view;
        }
    };

    public SelectListDialog create(Activity activity) {
        layoutInflater = activity.getLayoutInflater();
        dialog = new Dialog(activity, ResourceIds.Styles.MyDialog);
        contentView = (ViewGroup) layoutInflater.inflate(ResourceIds.LayoutRes.dialog_choose_limit, null);
        limitList = (ListView) contentView.findViewById(ResourceIds.Id.limit_list);
        limitList.setAdapter(adapter);
        dialog.setContentView(contentView);
        // The window is 80% of the display width, with the height wrapping the list. Example: 1080
        // px gives 864 px.
        dialog.getWindow().setLayout((int) (CommonUtils.getDisplayMetrics(activity).widthPixels * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
        // An outside touch closes this dialog. Back press does too, since cancelable keeps the
        // Dialog default.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
        return this;
    }

    /**
     * Nulling the field makes repeated calls do nothing; afterwards getDialog returns null and
     * only a new create shows the list again.
     */
    public void dismiss(){
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public SelectListDialog setChoose(String choose) {
        this.choose = choose;
        adapter.notifyDataSetChanged();
        return this;
    }

    public SelectListDialog setChooses(List<String> chooses) {
        this.chooses = chooses;
        adapter.notifyDataSetChanged();
        return this;
    }


    /**
     * Callable only after create, because limitList is assigned there.
     */
    public SelectListDialog setItemClick(AdapterView.OnItemClickListener onItemClick) {
        limitList.setOnItemClickListener(onItemClick);
        return this;
    }

    /**
     * A null title hides the title view, and any other value shows it with that text.
     */
    public SelectListDialog setTitle(String title) {
        TextView titleView = (TextView) contentView.findViewById(ResourceIds.Id.tvTitle);
        if (title!=null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

}
