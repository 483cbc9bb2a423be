/*
 * Feeds the address-management list, where each row shows a name, a phone number and an address
 * parsed from JSON, along with edit, delete and set-default controls. getView fills a new or
 * recycled row through a holder cached in the view tag and binds every listener again to the
 * current position. The default state lives in each address's isDefault flag. setDefaultPosition
 * leaves at most one flag set, and getDefaultPosition finds the first one that is set. The
 * checkbox listener calls both before passing the change to the owning activity, which also
 * carries out deletes.
 */
package com.zenvolio.app.module.shopping.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvolio.app.module.shopping.activity.address.AddressEditActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressManageActivity;
import com.zenvolio.app.network.restful.api.request.business.address.AddressListResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageAdapter extends BaseAdapter {

    private AddressManageActivity activity;

    /**
     * Held by reference from the caller; setDefaultPosition changes these objects in place.
     */
    private ArrayList<AddressListResponse.Address> addresses;

    private LayoutInflater inflater;

    public AddressManageAdapter(AddressManageActivity activity, ArrayList<AddressListResponse.Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
        inflater = LayoutInflater.from(activity);
    }

    private class AddressViewHolder{
        TextView addressView;
        TextView phoneView;
        TextView editView;
        CheckBox defaultCheckBox;
        TextView nameView;
        TextView deleteView;
        public AddressViewHolder(View v){
            addressView = (TextView) v.findViewById(R.id.addressTv);
            phoneView = (TextView) v.findViewById(R.id.phoneTv);
            editView = (TextView) v.findViewById(R.id.editTv);
            defaultCheckBox = (CheckBox) v.findViewById(R.id.isDefaultCb);
            nameView = (TextView) v.findViewById(R.id.nameTv);
            deleteView = (TextView) v.findViewById(R.id.deleteTv);

        }

    }

    /**
     * Creates the holder once per inflated view and keeps it in the tag, so recycled rows skip the
     * findViewById calls.
     */
    private AddressViewHolder getViewHolder(View v){
        AddressViewHolder holder = (AddressViewHolder) v.getTag();
        if(holder == null){
            holder = new AddressViewHolder(v);
            v.setTag(holder);
        }
        return holder;
    }

    public AddressListResponse.Address getAddressAt(int position) {
        return addresses.get(position);
    }

    /**
     * Clears isDefault on every address, then sets it on the given index; -1 leaves none set. Any
     * other index must be within the list or get throws. Ends with notifyDataSetChanged so that
     * rows redraw their checkbox state.
     */
    public void setDefaultPosition(int defaultPosition) {
        for(int i=0; i<addresses.size();i++) {
            addresses.get(i).setIsDefault(0);
        }
        if(defaultPosition != -1) {
            addresses.get(defaultPosition).setIsDefault(1);
        }
        notifyDataSetChanged();
    }

    /**
     * A linear scan that returns the first index with isDefault equal to 1, or -1 when none is set
     * or the list is empty.
     */
    private int getDefaultPosition(){
        for(int i=0; i<addresses.size();i++) {
            if(addresses.get(i).getIsDefault() == 1){
                return i;
            }
        }
        return -1;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_manage_address, null);
        }
        AddressViewHolder holder = getViewHolder(convertView);

        final AddressListResponse.Address address = addresses.get(position);

        holder.nameView.setText(address.getName());
        holder.phoneView.setText(address.getMobile());
        StringBuilder addressBuilder = new StringBuilder();
        String province = null;
        String city = null;
        String county = null;
        String detail = null;
        // Every key is read before anything is appended, so a parse failure leaves the text empty,
        // and any part not reached stays null in areas and detailText. The parts are joined with
        // no separator.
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
            // an unparsable address leaves the address text empty
        }

        holder.addressView.setText(addressBuilder.toString());

        // Built once per bind and shared by the edit listener and the default-checkbox listener.
        final String[] areas = new String[]{province, city, county};
        final String detailText = detail;
        // Listeners are assigned again on each bind because the row may be recycled; each one
        // captures this row's address and position.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressEditActivity.start(activity, 2,
                        address.getId(), address.getName(), address.getMobile(),
                        areas, detailText, address.getIsDefault() == 1);
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only dismisses the dialog; the confirm button dismisses it and
                // then asks the activity to delete by id and list position.
                final TextDialog dialog = new TextDialog().create(activity);
                dialog.setTitle("删除后不可恢复，确认删除？");
                dialog.addButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        activity.deleteAddress(address.getId(), position);
                    }
                });
            }
        });

        holder.defaultCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before setDefaultPosition, which clears every flag; after that call the
                // earlier default could no longer be found. Example: with the default at 2,
                // tapping row 4 gives lastDefaultPosition 2, row 4 becomes the default, and
                // updateAddress receives 2.
                final int lastDefaultPosition = getDefaultPosition();
                final long id = address.getId();
                final String name = address.getName();
                final String mobile = address.getMobile();
                setDefaultPosition(position);
                activity.updateAddress(id, name, mobile, areas, detailText, true, lastDefaultPosition);
            }
        });
        // Set on every bind because recycled checkboxes keep their old state; the current default
        // is made non-clickable, so only other rows can be made the default.
        if(address.getIsDefault() == 1){
            holder.defaultCheckBox.setChecked(true);
            holder.defaultCheckBox.setText("默认地址");
            holder.defaultCheckBox.setClickable(false);
        }else{
            holder.defaultCheckBox.setChecked(false);
            holder.defaultCheckBox.setText("设为默认");
            holder.defaultCheckBox.setClickable(true);
        }

        return convertView;
    }


}
