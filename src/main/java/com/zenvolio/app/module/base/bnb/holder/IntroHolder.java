/*
 * Shows a listing's description under a section title. create inflates the layout, and bind copies
 * BnbDetailBean.getDesc into the text view.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app3023.R;

public class IntroHolder extends RecyclerView.ViewHolder {

    private View titleLayout;
    private TextView titleView, introView;

    public IntroHolder(View v) {
        super(v);
        titleLayout = v.findViewById(R.id.title_layout);
        titleView = (TextView) v.findViewById(R.id.title);
        introView = (TextView) v.findViewById(R.id.introTv);
    }

    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_bnb_intro, parent, false);
        return new IntroHolder(view);
    }

    /**
     * Overwrites the text on every bind, so a recycled holder never keeps an earlier listing's
     * description.
     */
    public void bind(BnbDetailBean bnbDetailBean) {
        introView.setText(bnbDetailBean.getDesc());
    }
}
