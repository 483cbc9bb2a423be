/*
 * Lists counties in the area picker: the area name of each City.Cities.Counties item goes in the
 * shared row's single text view, read from the base class's items list.
 */
package com.zenvolio.app.module.shopping.adapter2;

import android.content.Context;

import com.zenvolio.app.module.shopping.bean.City;

import java.util.List;

public class CountiesAdapter extends AreaAdapter2<City.Cities.Counties> {

    public CountiesAdapter(Context context, List<City.Cities.Counties> items) {
        super(context, items);
    }

    @Override
    protected void bindViewHolder(AreaAdapter2<City.Cities.Counties>.AreaViewHolder holder, int position) {
        City.Cities.Counties county = items.get(position);
        holder.titleView.setText(county.getAreaName());
    }
}
