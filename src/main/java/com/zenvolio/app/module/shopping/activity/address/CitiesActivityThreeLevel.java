/*
 * Third level of the area picker: it lists the counties passed in by the previous level. When one
 * is tapped, it writes that county's id and name into slot 2 of the id and name arrays it
 * received, then returns both arrays with RESULT_OK.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.app.module.shopping.adapter2.AreaAdapter2;
import com.zenvolio.app.module.shopping.adapter2.CountiesAdapter;
import com.zenvolio.app.module.shopping.bean.City;

import java.util.ArrayList;

public class CitiesActivityThreeLevel extends ListSelectBaseActivity<City.Cities.Counties> {
    @Override
    protected AreaAdapter2<City.Cities.Counties> createAdapter(Context context, ArrayList<City.Cities.Counties> items) {
        return new CountiesAdapter(context, items);
    }

    @Override
    protected void loadData() {
        // The county list is expected as a parcelable list under the extra "list".
        ArrayList<City.Cities.Counties> list = getIntent().getParcelableArrayListExtra("list");
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both arrays need at least three slots because slot 2 is written on tap. Slots 0 and 1
        // pass through as received.
        ids = getIntent().getStringArrayExtra("id");
        names = getIntent().getStringArrayExtra("name");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City.Cities.Counties item = (City.Cities.Counties) parent.getAdapter().getItem(position);
        ids[2] = item.getAreaId();
        names[2] = item.getAreaName();
        Intent intent = new Intent();
        intent.putExtra("id", ids);
        intent.putExtra("name", names);
        returnResult(intent);
    }
}
