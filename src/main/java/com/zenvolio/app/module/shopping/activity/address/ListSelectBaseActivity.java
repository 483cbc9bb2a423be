/*
 * Base for each level of the area picker. onCreate sets the list layout and title, builds an empty
 * item list bound to the subclass's adapter, then calls loadData, so subclasses fill items and
 * notify the adapter. Taps go to the subclass's onItemClick, which is expected to end in
 * returnResult.
 */
package com.zenvolio.app.module.shopping.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolio.app.module.shopping.adapter2.AreaAdapter2;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

import java.util.ArrayList;

public abstract class ListSelectBaseActivity<T> extends TitleBarActivity implements AdapterView.OnItemClickListener {
    protected ListView listView;
    protected ArrayList<T> items;
    protected AreaAdapter2<T> adapter;
    protected String[] ids;
    protected String[] names;
    /**
     * The request code expected back from a deeper level; it stays 0 unless a subclass sets it.
     */
    protected int requestCode;
    protected abstract AreaAdapter2<T> createAdapter(Context context, ArrayList<T> items);
    protected abstract void loadData();

    protected void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        items = new ArrayList<>();
        adapter = createAdapter(this, items);
        listView.setAdapter(adapter);
    }

    protected void returnResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    // A selection made on a deeper level is passed straight back
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this.requestCode is forwarded. Forwarding also closes this
        // level, so the choice travels back level by level to the form.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            returnResult(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        setTitle2("选择地区");
        initListView();
        loadData();
    }
}
