/*
 * Shows a list of JZType names in a dialog sized to 80% of the screen width and half its height.
 * The inner Adapter reads the list given to the constructor each time the ListView asks for rows,
 * so the list must be non-null before the dialog is shown. onCreate creates the ListView and its
 * adapter. setOnItemClickListener attaches the caller's listener to that ListView, so it must be
 * called after show(). Nothing here dismisses the dialog when a row is chosen.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.video.bean.JZType;

import java.util.List;

public class TypeDialog extends AlertDialog {

    private ListView lv;
    private Context mContext;
    private List<JZType> typeList;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Adapter adapter;

    public TypeDialog(Context context, int themeResId, List<JZType> list) {
        super(context, themeResId);
        mContext=context;
        typeList=list;
    }

    public TypeDialog(Context context, List<JZType> list) {
        super(context);
        mContext=context;
        typeList=list;
    }

    public TypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, List<JZType> list) {
        super(context, cancelable, cancelListener);
        mContext=context;
        typeList=list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.layout_jz_type);
        // For example, a 1080 by 1920 screen gives an 864 by 960 px window. The transparent
        // background lets the layout's own drawables show.
        getWindow().setLayout((int)(ScreenUtils.getScreenWidth()*0.8f),(int)(ScreenUtils.getScreenHeight()*0.5f));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        lv= (ListView) findViewById(ResourceIds.Id.lv_jz_type);
        lv.setAdapter(new Adapter());
    }


    class Adapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its TextView cached in a tag only when
            // convertView is null.
            if(convertView==null)
            {
                convertView= LayoutInflater.from(mContext).inflate(ResourceIds.LayoutRes.item_jz_type,parent,false);
                holder=new ViewHolder();
                holder.tv= (TextView) convertView.findViewById(ResourceIds.Id.tv_type);
                convertView.setTag(holder);
            }else
            {
                holder= (ViewHolder) convertView.getTag();
            }
            // Each row shows only the type's name.
            holder.tv.setText(typeList.get(position).getName());
            return convertView;
        }

        class ViewHolder
        {
            TextView tv;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        onItemClickListener=listener;
        lv.setOnItemClickListener(onItemClickListener);
    }
}
