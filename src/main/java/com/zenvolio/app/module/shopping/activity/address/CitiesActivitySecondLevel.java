/*
 * Second step of the area picker. It shows the cities passed from the first level under "list". It
 * fills slot 1 of the ids and names arrays it received, and opens the third level with the chosen
 * city's counties.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.app.module.shopping.adapter2.AreaAdapter2;
import com.zenvolio.app.module.shopping.adapter2.CitiesAdapter;
import com.zenvolio.app.module.shopping.bean.City;

import java.util.ArrayList;

/**
 * 选择地区 -- 市
 */
public class CitiesActivitySecondLevel extends ListSelectBaseActivity<City.Cities> {

    @Override
    protected AreaAdapter2<City.Cities> createAdapter(Context context, ArrayList<City.Cities> items) {
        return new CitiesAdapter(context,items);
    }

    @Override
    protected void loadData() {
        ArrayList<City.Cities> cities = getIntent().getParcelableArrayListExtra("list");
        items.addAll(cities);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The arrays are read before super.onCreate, so they are already set for anything the base
        // class does during creation.
        ids = getIntent().getStringArrayExtra("id");
        names = getIntent().getStringArrayExtra("name");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City.Cities city = (City.Cities) parent.getAdapter().getItem(position);
        // Slot 0 from the first level is kept, and only slot 1 is written here.
        ids[1] = city.getAreaId();
        names[1] = city.getAreaName();
        Intent intent = new Intent(this , CitiesActivityThreeLevel.class);
        intent.putExtra("id",ids);
        intent.putExtra("name",names);
        intent.putParcelableArrayListExtra("list",(ArrayList<? extends Parcelable>) city.getCounties());
        startActivityForResult(intent,requestCode);
    }

}
