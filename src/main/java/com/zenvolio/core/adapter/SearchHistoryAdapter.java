/*
 * Shows a list of search history strings, each row with the text and a delete control that reports
 * the row position to an OnItemDeleteListener. Rows are recycled through convertView, with a
 * ButterKnife-bound ViewHolder stored as the view's tag.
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

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so the count and rows follow the caller's list.
     */
    private List<String> items;
    private OnItemDeleteListener deleteListener;

    public SearchHistoryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is offered for reuse; the holder rides on the view
        // tag so reused rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_search_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvSearchContent.setText(items.get(position));
        // A fresh listener is set on every bind so a reused row reports its current position;
        // setOnItemDeleteListener must be called before any delete click.
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onItemDelete(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tvGoodsName)
        TextView tvSearchContent;
        @BindView(R.id.tvGoodsPrice)
        TextView tvDel;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int pos);
    }
}
