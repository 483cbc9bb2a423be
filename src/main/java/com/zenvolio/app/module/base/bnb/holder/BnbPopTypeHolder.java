/*
 * Shows a row of three tabs and keeps exactly one of them highlighted. A tap on a tab first
 * updates the highlighting through selectType and then reports the tab's number to the optional
 * listener given at construction. selectType can also be called directly to set the highlighting
 * without notifying anyone.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app3023.R;

public class BnbPopTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnTypeSelectedListener listener;

    /**
     * Receives 1, 2 or 3 for the info, house type and mating tabs respectively.
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }

    private View infoLayout;
    private View houseTypeLayout;
    private View matingLayout;

    public BnbPopTypeHolder(View itemView, OnTypeSelectedListener listener) {
        super(itemView);
        this.listener = listener;
        infoLayout = itemView.findViewById(R.id.infoLl);
        infoLayout.setOnClickListener(this);
        houseTypeLayout = itemView.findViewById(R.id.houseTypeLl);
        houseTypeLayout.setOnClickListener(this);
        matingLayout = itemView.findViewById(R.id.matingLl);
        matingLayout.setOnClickListener(this);
    }

    public static RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, OnTypeSelectedListener listener) {
        View itemView = inflater.inflate(R.layout.bnb_pop_type, parent, false);
        return new BnbPopTypeHolder(itemView, listener);
    }

    /**
     * Types 1 to 3 each select exactly one of the three layouts; any other value changes nothing,
     * so the previous highlight stays.
     */
    public void selectType(int type) {
        switch (type) {
            case 1:
                infoLayout.setSelected(true);
                houseTypeLayout.setSelected(false);
                matingLayout.setSelected(false);
                break;
            case 2:
                infoLayout.setSelected(false);
                houseTypeLayout.setSelected(true);
                matingLayout.setSelected(false);
                break;
            case 3:
                infoLayout.setSelected(false);
                houseTypeLayout.setSelected(false);
                matingLayout.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch highlights before it notifies, so a listener that reads the views sees the
        // new state; a null listener only skips the callback.
        switch (v.getId()) {
            case R.id.infoLl:
                selectType(1);
                if (listener != null) {
                    listener.onTypeSelected(1);
                }
                break;
            case R.id.houseTypeLl:
                selectType(2);
                if (listener != null) {
                    listener.onTypeSelected(2);
                }
                break;
            case R.id.matingLl:
                selectType(3);
                if (listener != null) {
                    listener.onTypeSelected(3);
                }
                break;
        }
    }
}
