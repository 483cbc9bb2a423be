/*
 * Lets the user pick a city from an indexed list, a text search or the current location, and
 * returns it to the caller. onCreate only starts a background load of the city data. Once that
 * finishes, onPostExecute builds both adapters, wires the views and starts locating, so no view,
 * adapter or locationHelper exists before then. A chosen city goes back with RESULT_OK in the
 * result Intent under "extra_picked_city". The destroyed flag is shared between onDestroy and the
 * async callback to stop late setup after the activity is gone.
 */
package com.zenvolio.app.module.base.city;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenvolio.app.module.base.city.adapter.CityListAdapter;
import com.zenvolio.app.module.base.city.adapter.CitySearchAdapter;
import com.zenvolio.app.module.base.city.data.CityDataManager;
import com.zenvolio.app.module.base.city.model.City;
import com.zenvolio.app.module.base.city.model.LocateState;
import com.zenvolio.app.module.base.city.view.SideLetterBar;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LocationHelper;

import java.util.List;

public class CityPickerActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Created on the main thread in loadCities, initialized in the background, then queried by the
     * search and location code.
     */
    private CityDataManager dataManager;

    private EditText searchEditText;
    private ImageView clearButton;
    private ViewGroup emptyView;

    /**
     * 城市列表
     */
    private List<City> cities;
    private ListView cityListView;
    private CityListAdapter cityListAdapter;

    /**
     * 搜索结果列表
     */
    private ListView searchResultList;
    private CitySearchAdapter searchAdapter;

    // 定位相关
    private LocationHelper locationHelper;
    /**
     * Set in onDestroy and read in onPostExecute, both on the main thread, so a load that finishes
     * after destruction builds nothing.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city_list);
        setTitle2("选择城市");

        loadCities();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // 定位对象在城市数据加载完成后才创建
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
        super.onDestroy();
    }


    private void loadCities() {
        dataManager = new CityDataManager(this);
        // init and getAllCities run off the main thread; everything that touches views waits for
        // onPostExecute.
        CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, List<City>>() {
            @Override
            protected List<City> doInBackground(Void... params) {
                dataManager.init();
                return dataManager.getAllCities();
            }

            @Override
            protected void onPostExecute(List<City> list) {
                super.onPostExecute(list);
                // Skipping setup here also means locating never starts for a destroyed activity.
                if (destroyed) {
                    return;
                }
                cities = list;

                cityListAdapter = new CityListAdapter(CityPickerActivity.this, cities);
                cityListAdapter.setOnCityClickListener(new CityListAdapter.CityListAdapterListener() {
                    @Override
                    public void onLocateClick() {
                        // 开始定位
                        cityListAdapter.updateLocateState(LocateState.LOCATING, null);
                        // Reuses the helper made in startLocation. The row already shows LOCATING
                        // and keeps it until a callback sends SUCCESS or FAILED, or keeps it for
                        // good when a coordinate is not positive.
                        requestLocation();
                    }

                    @Override
                    public void onCityClick(City city) {
                        finishWithCity(city);
                    }
                });
                searchAdapter = new CitySearchAdapter(CityPickerActivity.this, null);

                // Order matters: the adapters must exist before initViews attaches them.
                // startLocation creates locationHelper, which onLocateClick relies on.
                initViews();
                startLocation();
            }

        }, new Void[]{});
    }

    /**
     * Serves both the main list and the search results; the City goes in as an Intent extra, so it
     * has to be a Parcelable or Serializable type.
     */
    private void finishWithCity(City city) {
        Intent data = new Intent();
        data.putExtra("extra_picked_city", city);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initViews() {

        cityListView = (ListView) findViewById(R.id.listview_all_city);
        cityListView.setAdapter(cityListAdapter);

        TextView tvOverlay = (TextView) findViewById(R.id.tv_letter_overlay);
        SideLetterBar sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(tvOverlay);
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String letter) {
                // getLetterPosition maps the touched index letter to a row position, and
                // setSelection jumps the list there.
                int position = cityListAdapter.getLetterPosition(letter);
                cityListView.setSelection(position);
            }
        });

        searchEditText = (EditText) findViewById(R.id.et_search);
        // The watcher is added before emptyView, searchResultList and clearButton are looked up
        // below. This works because it only runs on a text change, and none can happen until
        // initViews returns.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // An empty query hides the clear button, the empty view and the search result
                // list.
                if (TextUtils.isEmpty(key)) {
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);

                    //这里开始过滤
                    List<City> results = dataManager.searchCity(key);
                    // A null or empty result shows emptyView and passes nothing to searchAdapter;
                    // otherwise the results replace the adapter's data.
                    if (results == null || results.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        searchAdapter.changeData(results);
                    }
                }
            }
        });

        emptyView = (ViewGroup) findViewById(R.id.empty_view);

        searchResultList = (ListView) findViewById(R.id.listview_search_result);
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWithCity(searchAdapter.getCity(position));
            }
        });

        clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        clearButton.setOnClickListener(this);
    }


    private void startLocation() {
        // A single helper is created here and reused by every later requestLocation from the
        // locate row.
        locationHelper = new LocationHelper();
        requestLocation();
    }

    private void requestLocation() {
        locationHelper.startLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {

                // Stopping on the first callback makes each request deliver one fix.
                locationHelper.stopLocation();

                if(location == null){
                    // FAILED is sent both for a missing location and, below, for a city code with no
                    // matching city.
                    cityListAdapter.updateLocateState(LocateState.FAILED, null);
                }else{
                    // 获取定位结果
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // A fix counts only when both coordinates are above zero; otherwise no state
                    // is sent, and the adapter keeps its last state, such as LOCATING.
                    if(latitude>0&&longitude>0) {
                        // The city is matched against the loaded data by the location's city code,
                        // not by its coordinates.
                        City city = dataManager.getCityByCode(location.getCityCode());
                        if (city != null) {
                            cityListAdapter.updateLocateState(LocateState.SUCCESS, city);
                        } else {
                            cityListAdapter.updateLocateState(LocateState.FAILED, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear:
                // Clearing the text also runs afterTextChanged with an empty key, which hides the
                // same views these lines hide.
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                break;
        }
        // Every click, including one on the clear button, is also passed to the TitleBarActivity
        // handler.
        super.onClick(v);
    }
}
