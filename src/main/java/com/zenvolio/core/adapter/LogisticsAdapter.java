/*
 * Supplies logistics entries to a ListView-style widget through BaseAdapter, each row showing a
 * status text and a time. getView inflates a row only when none is offered for reuse. It keeps the
 * row's ViewHolder in the view's tag, so later reuses skip the view lookups.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.LogisticsData;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {
    private Context context;
    private List<LogisticsData.Logistics> logistics;

    public LogisticsAdapter(Context context, List<LogisticsData.Logistics> list){
        this.context = context;
        this.logistics = list;
    }

    @Override
    public int getCount() {
        return logistics.size();
    }

    @Override
    public Object getItem(int position) {
        return logistics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to entries and shift when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.zenvolio.core.ResourceIds.LayoutRes.item_logistics,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A reused view always carries a holder, because the branch above sets one as the tag
            // of every view it inflates.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LogisticsData.Logistics logistic = logistics.get(position);
        viewHolder.tvLogisticsDetail.setText(logistic.getStatus());
        viewHolder.tvLogisticsTime.setText(logistic.getTime());
        return convertView;
    }

    static class ViewHolder{
        @BindView(R.id.empty_view)
        TextView tvLogisticsDetail;
        @BindView(R.id.banner)
        TextView tvLogisticsTime;
        ViewHolder(View convertView){
            ButterKnife.bind(this,convertView);
        }
    }
}
