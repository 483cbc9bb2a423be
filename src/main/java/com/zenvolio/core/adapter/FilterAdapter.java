/*
 * Shows a list of Filter items in a RecyclerView as one text row each, holding the item's getCname
 * value. createItemViewHolder inflates the rows, getDataCount counts them from the caller's list,
 * and onBindViewHolder fills each one from the same position index.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.Filter;

import java.util.List;

public class FilterAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<Filter> filters;

    public FilterAdapter(Context context, List<Filter> data){
        this.context = context;
        this.filters = data;
    }

    /**
     * Sets the row's single text view to the name of the filter at the same index; nothing else in
     * the row changes with position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).tvFilterContent.setText(filters.get(position).getCname());
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.ResourceIds.LayoutRes.item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getDataCount() {
        return filters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.chooseBtn)
        TextView tvFilterContent;

        ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
