/*
 * Backs the city picker's list with one extra leading row. Position 0 is the located-city row, and
 * every position p from 1 on shows cities[p - 1]. The constructor precomputes, for each pinyin
 * initial, the row of the first city with it, so an index bar can jump there through
 * getLetterPosition. getView shows a letter header on a city row whose initial differs from the
 * previous city's. Both produce one entry per letter only when cities is grouped by initial.
 * updateLocateState changes the first row's text and what a tap on it does.
 */
package com.zenvolio.app.module.base.city.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.app.module.base.city.model.City;
import com.zenvolio.app.module.base.city.model.LocateState;
import com.zenvolio.app3023.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * City list of the picker: row 0 shows the located city, then every city with a letter header
 * wherever the first pinyin letter changes.
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * Two view types keep the list view from recycling the locate row's layout into a city row or
     * the other way round.
     */
    private static final int TYPE_LOCATE = 0;
    private static final int TYPE_CITY = 1;

    private LayoutInflater inflater;
    private List<City> cities;
    /**
     * Maps a letter to an adapter row, already shifted by one for the locate row.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    /**
     * Starts in the locating state, so row 0 shows the in-progress text until updateLocateState is
     * called.
     */
    private int locateState = LocateState.LOCATING;
    private City locatedCity;
    private CityListAdapterListener listener;

    public CityListAdapter(Context context, List<City> cities) {
        this.inflater = LayoutInflater.from(context);
        this.cities = cities;
        if (cities != null) {
            for (int i = 0; i < cities.size(); i++) {
                String letter = getLetter(cities.get(i));
                if (!letterPositions.containsKey(letter)) {
                    // The first occurrence wins, and i + 1 skips the locate row. For example,
                    // [Anqing, Beijing, Baoding] maps A to 1 and B to 2.
                    letterPositions.put(letter, i + 1);
                }
            }
        }
    }

    public void setOnCityClickListener(CityListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * With SUCCESS but a null city, the row falls back to the locating text and a tap does
     * nothing.
     */
    public void updateLocateState(int state, City city) {
        this.locateState = state;
        this.locatedCity = city;
        notifyDataSetChanged();
    }

    /**
     * Row of the first city under the letter; "定位" and "热门" lead to the locate row. -1 when no
     * city starts with the letter.
     */
    public int getLetterPosition(String letter) {
        if ("定位".equals(letter) || "热门".equals(letter)) {
            return 0;
        }
        Integer position = letterPositions.get(letter);
        return position == null ? -1 : position;
    }

    /**
     * Empty or null pinyin puts a city under #. Otherwise the first character is upper-cased with
     * Locale.US, so a Turkish device locale cannot turn i into a dotted capital.
     */
    private static String getLetter(City city) {
        String pinyin = city.getPinyin();
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        return pinyin.substring(0, 1).toUpperCase(Locale.US);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_LOCATE : TYPE_CITY;
    }

    @Override
    public int getCount() {
        // A null list still yields the locate row, so the count is never below 1.
        return cities == null ? 1 : cities.size() + 1;
    }

    @Override
    public City getItem(int position) {
        // Row 0 returns locatedCity, which can be null.
        return position == 0 ? locatedCity : cities.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_city_locate, parent, false);
            }
            TextView locatedView = (TextView) convertView.findViewById(R.id.tv_located_city);
            // The text and the tap action test the same state. A tap picks the city when located,
            // retries when locating failed, and does nothing while still locating.
            if (locateState == LocateState.SUCCESS && locatedCity != null) {
                locatedView.setText(locatedCity.getName());
            } else if (locateState == LocateState.FAILED) {
                locatedView.setText("定位失败，点击重试");
            } else {
                locatedView.setText("正在定位…");
            }
            locatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (locateState == LocateState.SUCCESS && locatedCity != null) {
                        listener.onCityClick(locatedCity);
                    } else if (locateState == LocateState.FAILED) {
                        listener.onLocateClick();
                    }
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_city_listview, parent, false);
        }
        TextView letterView = (TextView) convertView.findViewById(R.id.tv_item_city_letter);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_item_city_name);
        final City city = cities.get(position - 1);
        String letter = getLetter(city);
        // For example, rows 1 to 3 holding Anqing, Beijing and Baoding show headers A, B and none.
        // Row 1 always gets a header because it has no predecessor.
        if (position == 1 || !letter.equals(getLetter(cities.get(position - 2)))) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setText(letter);
        } else {
            // GONE rather than INVISIBLE, so a recycled row without a header takes no space.
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(city.getName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCityClick(city);
                }
            }
        });
        return convertView;
    }

    public interface CityListAdapterListener {
        void onLocateClick();

        void onCityClick(City city);
    }
}
