/*
 * Generic list adapter for area pickers. It inflates one shared row layout, caches a single-text
 * holder in the view tag, and leaves filling the row to bindViewHolder, which subclasses override
 * for their item type. The item list is held by reference and read directly for the count and the
 * items.
 */
package com.zenvolio.app.module.shopping.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.app3023.R;

import java.util.List;

public class AreaAdapter2<T> extends BaseAdapter {

    /**
     * Protected so that subclasses can read the item at a position inside bindViewHolder.
     */
    protected List<T> items;

    private LayoutInflater inflater;

    public AreaAdapter2(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }



    protected class AreaViewHolder{
        TextView titleView;
        public AreaViewHolder(View v){
            titleView = (TextView) v.findViewById(R.id.textView);
        }
    }

    private AreaViewHolder getViewHolder(View v){
        AreaViewHolder holder = (AreaViewHolder) v.getTag();
        if(holder == null){
            holder = new AreaViewHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    // subclasses fill the row for their own item type
    protected void bindViewHolder(AreaViewHolder holder, int position){

    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_select_city, null);
        }

        // Called for new and recycled views alike, so an override must set every field it uses;
        // the base version leaves a recycled row showing its old text.
        bindViewHolder(getViewHolder(convertView), position);

        return convertView;
    }
}
