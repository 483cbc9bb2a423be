/*
 * Shows a list of addresses in a RecyclerView through HeaderFooterAdapter, with one inflated row
 * per Address. createItemViewHolder inflates the row and the ViewHolder binds its views.
 * onBindViewHolder fills in the receiver name and phone and the full province, city, area and
 * street address. It also wires three taps: the edit icon starts NewAddressActivity with the
 * address as JSON under "data", while the default label and the whole row report to the listener
 * given to setListener.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.NewAddressActivity;
import com.zenvolio.core.bean.Address;
import com.google.gson.Gson;

import java.util.List;

public class AddressAdapter extends HeaderFooterAdapter{
    private Context context;
    private List<Address> addresses;
    private OnAddressActionListener listener;

    public AddressAdapter(Context context ,List<Address> addresses){
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getDataCount() {
        // The item count comes straight from the list, so a null list passed to the constructor
        // fails here.
        return addresses.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.R.layout.item_addrs,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listeners below capture this row's address and not one from a later
        // bind.
        final Address address = addresses.get(position);
        ((ViewHolder) holder).tvName.setText(String.format("%1s %2s",address.getReceiverName(),address.getMobile()));
        ((ViewHolder) holder).tvAddress.setText(String.format("%1s %2s %3s %4s", address.getProvinceName(), address.getCityName(), address.getAreaName(),address.getAddress()));
        ((ViewHolder) holder).ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen with the whole address serialized by Gson under the "data"
                // extra, so the receiving activity can rebuild it.
                Intent intent = new Intent(context, NewAddressActivity.class);
                intent.putExtra("data",new Gson().toJson(address));
                context.startActivity(intent);
            }
        });
        ((ViewHolder) holder).isDefault.setVisibility(View.VISIBLE);
        // Only the value 1 counts as default; any other value shows the label that offers to make
        // this address the default.
        if (address.getIsDefault()==1){
            ((ViewHolder) holder).isDefault.setText("默认");
        }else {
            ((ViewHolder) holder).isDefault.setText("设为默认");
        }
        ((ViewHolder) holder).isDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must have been
                // called before a row's default label is tapped.
                listener.onSetDefault(address);
            }
        });
        // A tap anywhere else on the row reports onEdit to the listener. The edit icon instead
        // opens the edit screen directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(address);
            }
        });
    }

    /**
     * Receives the set-default and edit taps from every row.
     */
    public void setListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views; ButterKnife fills the annotated fields during the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.observableScrollView)
        TextView tvName;
        @BindView(R.id.watch_user_list_view)
        TextView tvAddress;
        @BindView(R.id.tv_watch_num)
        ImageView ivEdit;
        @BindView(R.id.sendVerifyCodeBtn)
        TextView isDefault;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Row actions, each given the Address of the tapped row.
     */
    public interface OnAddressActionListener{
        void onSetDefault(Address address);
        void onEdit(Address address);
    }
}
