/*
 * Shows a grid of facility icons and names for a listing. bind turns the bean's flag into two
 * parallel lists, with a name and its icon at the same index. FacilityAdapter reads those lists to
 * fill a MyGridView with one icon-and-text cell per facility.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FacilityHolder extends RecyclerView.ViewHolder {

    private LayoutInflater inflater;
    private MyGridView gridView;
    private List<String> facilityNames;
    private List<Integer> facilityIcons;
    private FacilityAdapter facilityAdapter;

    /**
     * Entry i is the icon for entry i of R.array.bnb_facility. bind reads it for every index below
     * that array's length, so this array needs at least as many entries.
     */
    private int[] facilityIconRes = {
            R.drawable.icon_wifi,
            R.drawable.icon_air_condition,
            R.drawable.icon_hot_water,
            R.drawable.icon_toiletries,
            R.drawable.icon_washer,
            R.drawable.icon_bathtub,
            R.drawable.icon_kitchen,
            R.drawable.icon_swimming,
            R.drawable.icon_restaurant,
            R.drawable.icon_card,
            R.drawable.icon_invoices,
            R.drawable.icon_airport,
            R.drawable.icon_tourism,
            R.drawable.icon_luggage,
            R.drawable.icon_parking,
            R.drawable.icon_relaxation,
            R.drawable.icon_bicycles,
            R.drawable.icon_pets

    };

    private String[] facilityNamesArray;
    private View titleLayout;
    private TextView titleView;

    public FacilityHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        this.inflater = inflater;
        titleLayout = itemView.findViewById(R.id.title_layout);
        titleView = (TextView) itemView.findViewById(R.id.title);
        gridView = (MyGridView) itemView.findViewById(R.id.gridView);
        facilityAdapter = new FacilityAdapter();
        gridView.setAdapter(facilityAdapter);
        facilityNamesArray = itemView.getResources().getStringArray(R.array.bnb_facility);
    }

    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_bnb_facillity, parent, false);
        return new FacilityHolder(view, inflater);
    }

    public void bind(BnbDetailBean bnbDetailBean) {
        // The lists are built only on the first bind with a positive flag, and later binds leave
        // them unchanged. A flag of zero or less leaves the grid empty.
        if (bnbDetailBean.getFlag() > 0 && facilityNames == null) {
            facilityNames = new ArrayList<>();
            facilityIcons = new ArrayList<>();
            for (int i = 0; i < facilityNamesArray.length; i++) {
                // Each index for which CommonUtils.hasFlag reports a hit adds both name i and icon
                // i, so the two lists always have the same length.
                if (CommonUtils.hasFlag(bnbDetailBean.getFlag(), i)) {
                    facilityNames.add(facilityNamesArray[i]);
                    facilityIcons.add(facilityIconRes[i]);
                }
            }
            facilityAdapter.notifyDataSetChanged();
        }
    }

    class FacilityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero until bind has built the lists, so the grid draws nothing before then.
            return facilityNames != null ? facilityNames.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return facilityNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row the grid passes in and inflates a new one only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.holder_bnb_child_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.facilltyTv);
            // Draws the icon to the left of the text.
            textView.setCompoundDrawablesWithIntrinsicBounds(facilityIcons.get(position), 0, 0, 0);
            textView.setText(facilityNames.get(position));
            return convertView;
        }
    }
}
