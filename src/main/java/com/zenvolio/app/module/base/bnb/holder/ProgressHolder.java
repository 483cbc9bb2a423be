/*
 * Holds a loading row for the listing's RecyclerView. create inflates holder_bnb_progress, and the
 * holder has no bind because it shows no data.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app3023.R;

public class ProgressHolder extends RecyclerView.ViewHolder {
    public ProgressHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_bnb_progress, parent, false);
        return new ProgressHolder(view);
    }
}
