/*
 * Lists City entries in the area picker, putting the area name of each one in the single text view
 * of the shared row.
 */
package com.zenvolio.app.module.shopping.adapter2;

import android.content.Context;

import com.zenvolio.app.module.shopping.bean.City;

import java.util.List;

public class CityAdapter extends AreaAdapter2<City> {

    public CityAdapter(Context context, List<City> items) {
        super(context, items);
    }

    @Override
    protected void bindViewHolder(AreaAdapter2<City>.AreaViewHolder holder, int position) {
        City city = items.get(position);
        holder.titleView.setText(city.getAreaName());
    }
}
