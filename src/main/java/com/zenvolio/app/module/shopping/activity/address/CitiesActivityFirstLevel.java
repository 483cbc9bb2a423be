/*
 * First step of a three-step area picker: lists provinces parsed from the city_json string
 * resource. Picking a province creates new three-slot ids and names arrays, fills slot 0 and opens
 * the second level with that province's cities, using the same requestCode. getNames reads the
 * names array from an intent under the "name" extra.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.app.module.shopping.adapter2.AreaAdapter2;
import com.zenvolio.app.module.shopping.adapter2.CityAdapter;
import com.zenvolio.app.module.shopping.bean.City;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择地区 -- 省
 */
public class CitiesActivityFirstLevel extends ListSelectBaseActivity<City> {

    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity , CitiesActivityFirstLevel.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String[] getNames(Intent intent){
        return intent.getStringArrayExtra("name");
    }

    @Override
    protected AreaAdapter2<City> createAdapter(Context context, ArrayList<City> items) {
        return new CityAdapter(context , items);
    }

    @Override
    protected void loadData() {
        // Parses the JSON on each call into a list of City objects and appends them to items.
        ArrayList<City> cities = (ArrayList<City>) GsonUtil.fromJson(getString(R.string.city_json),new TypeToken<ArrayList<City>>(){}.getType());
        items.addAll(cities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City city = (City) parent.getAdapter().getItem(position);
        // New arrays are made for each pick, so values from an earlier pick do not carry over.
        ids = new String[3];
        names = new String[3];
        ids[0] = city.getAreaId();
        names[0] = city.getAreaName();
        Intent intent = new Intent(this , CitiesActivitySecondLevel.class);
        intent.putExtra("id",ids);
        intent.putExtra("name",names);
        intent.putParcelableArrayListExtra("list",(ArrayList<? extends Parcelable>) city.getCities());
        startActivityForResult(intent,requestCode);
    }
}
