/*
 * Lists cities in the area picker, showing the area name of each City.Cities item in the shared
 * row's single text view.
 */
package com.zenvolio.app.module.shopping.adapter2;

import android.content.Context;

import com.zenvolio.app.module.shopping.bean.City;

import java.util.List;

public class CitiesAdapter extends AreaAdapter2<City.Cities> {

    public CitiesAdapter(Context context, List<City.Cities> items) {
        super(context, items);
    }

    @Override
    protected void bindViewHolder(AreaAdapter2<City.Cities>.AreaViewHolder holder, int position) {
        City.Cities city = items.get(position);
        holder.titleView.setText(city.getAreaName());
    }
}
