/*
 * Shows city search results as names, one per row, over a list the caller can replace through
 * changeData.
 */
package com.zenvolio.app.module.base.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.app.module.base.city.model.City;
import com.zenvolio.app3023.R;

import java.util.List;

/**
 * Search results of the city picker, one city name per row.
 */
public class CitySearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private List<City> cities;

    public CitySearchAdapter(Context context, List<City> cities) {
        this.inflater = LayoutInflater.from(context);
        this.cities = cities;
    }

    public void changeData(List<City> cities) {
        // Keeps the caller's list reference and redraws at once. Passing null clears the rows.
        this.cities = cities;
        notifyDataSetChanged();
    }

    /**
     * No bounds check, so position must come from a row currently shown.
     */
    public City getCity(int position) {
        return cities.get(position);
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public City getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, and only the name text is rebound on each call.
            convertView = inflater.inflate(R.layout.item_search_result_listview, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_item_result_listview_name);
        nameView.setText(cities.get(position).getName());
        return convertView;
    }
}
