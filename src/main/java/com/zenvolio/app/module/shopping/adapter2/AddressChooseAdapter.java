/*
 * Feeds a ListView of addresses to choose from, drawing each entry with one of two row layouts
 * picked by the address's type value. getView reads the row type, inflates the matching layout
 * only when no recycled view is given, and fills it through a view holder cached in the view's
 * tag. Type 0 rows parse a JSON address into parts, both for display and for the edit screen. Type
 * 1 rows show the address string as it is. The list passed in is held by reference, so later
 * changes to it appear after notifyDataSetChanged.
 */
package com.zenvolio.app.module.shopping.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.module.shopping.activity.address.AddressEditActivity;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressChooseAdapter extends BaseAdapter {

    private BaseActivity2 activity;

    /**
     * Shared with the caller; the count, the items and every row read straight from this list.
     */
    private ArrayList<AddressListResponse.Address> addresses;

    private LayoutInflater inflater;

    public AddressChooseAdapter(BaseActivity2 activity, ArrayList<AddressListResponse.Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
        inflater = LayoutInflater.from(activity);
    }

    private class AddressChooseViewHolder{
        TextView tagView;
        ImageView checkIcon;
        TextView nameView;
        TextView phoneView;
        ImageView editIcon;
        TextView addressView;
        public AddressChooseViewHolder(View v){
            tagView = (TextView) v.findViewById(R.id.tagTv);
            checkIcon = (ImageView) v.findViewById(R.id.checkIv);
            nameView = (TextView) v.findViewById(R.id.nameTv);
            phoneView = (TextView) v.findViewById(R.id.phoneTv);
            editIcon = (ImageView) v.findViewById(R.id.editIv);
            addressView = (TextView) v.findViewById(R.id.addressTv);

        }

    }

    /**
     * Builds the holder once per inflated view and stores it as the tag, so a recycled view skips
     * the findViewById lookups; both layouts use this same holder class.
     */
    private AddressChooseViewHolder getViewHolder(View v){
        AddressChooseViewHolder holder = (AddressChooseViewHolder) v.getTag();
        if(holder == null){
            holder = new AddressChooseViewHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    public AddressListResponse.Address getAddressAt(int position) {
        return addresses.get(position);
    }


    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddressAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so getItemViewType must return 0 or 1 for every address; ListView recycles
        // a view only into rows of the same type, which keeps a recycled view's layout matching
        // its row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return addresses.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final AddressListResponse.Address address = addresses.get(position);
        if(type == 0){
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_address_choose, null);
            }
            AddressChooseViewHolder holder = getViewHolder(convertView);
            holder.nameView.setText(address.getName());
            holder.phoneView.setText(address.getMobile());
            if (address.getIsDefault() == 1) {
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            if (address.isChecked()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            StringBuilder addressBuilder = new StringBuilder();
            String province = null;
            String city = null;
            String county = null;
            String detail = null;
            // All four fields are read before any is appended, so a missing key or bad JSON leaves
            // the text empty, while fields read before the failure keep their values. Example:
            // {"province":"A","city":"B","county":"C","detail":"D"} shows ABCD with no separators.
            try {
                JSONObject addressJson = new JSONObject(address.getAddress());
                province = addressJson.getString("province");
                city = addressJson.getString("city");
                county = addressJson.getString("county");
                detail = addressJson.getString("detail");
                addressBuilder.append(province);
                addressBuilder.append(city);
                addressBuilder.append(county);
                addressBuilder.append(detail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.addressView.setText(addressBuilder.toString());

            // Copied into finals so the click listener can capture them; any field the parse did
            // not reach stays null and goes to the edit screen as null.
            final String provinceValue = province;
            final String cityValue = city;
            final String countyValue = county;
            final String detailValue = detail;
            // Set again on every bind because the view may be recycled from another row; the new
            // listener captures this row's address.
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] areas = new String[]{provinceValue, cityValue, countyValue};
                    AddressEditActivity.start(activity, 2,
                            address.getId(),
                            address.getName(),
                            address.getMobile(),
                            areas,
                            detailValue,
                            address.getIsDefault() == 1);
                }
            });
        }else if(type == 1){
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_address_default, null);
            }

            AddressChooseViewHolder holder = getViewHolder(convertView);
            // Type 1 rows show the raw address string, with no JSON parsing.
            holder.addressView.setText(address.getAddress());
            if (address.isChecked()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            // The tag shows only on a type 1 row whose next row exists and is not type 1. Example:
            // types [1, 1, 0] give gone at position 0 and visible at position 1, and the last row
            // never shows it.
            if(position < addresses.size()-1 && addresses.get(position+1).getType() != 1){
                holder.tagView.setVisibility(View.VISIBLE);
            }else{
                holder.tagView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

}
