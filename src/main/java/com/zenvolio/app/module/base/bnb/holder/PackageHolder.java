/*
 * Binds one package card from a BnbPackBean: image, name, sales count and price. Tapping the card
 * opens the package details. Tapping the book button opens order confirmation. Both read the
 * check-in date from the BnbDetailFragment.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.bnb.activity.BnbPackageDetailActivity;
import com.zenvolio.app.module.base.bnb.bean.BnbPackBean;
import com.zenvolio.app.module.base.bnb.detail.BnbDetailFragment;
import com.zenvolio.app.module.base.order.activity.BnbOrderConfirmActivity;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PendingStore;

public class PackageHolder extends RecyclerView.ViewHolder {

    private View rootView, bookView;
    private ImageView imageView;
    private TextView nameView, salesView, priceView;

    public PackageHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.pack_img);
        nameView = (TextView) view.findViewById(R.id.pack_name);
        salesView = (TextView) view.findViewById(R.id.salesTv);
        priceView = (TextView) view.findViewById(R.id.price);
        rootView = view.findViewById(R.id.rootView);
        bookView = view.findViewById(R.id.bookHouse);
    }

    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_bnb_mating, parent, false);
        return new PackageHolder(view);
    }

    public void bind(final BnbPackBean pack, final BnbDetailFragment fragment) {
        // A null pack leaves the card as the previous bind left it.
        if (pack != null) {
            String imageUrl = CommonUtils.getSizedImageUrl(pack.getImage(), 133.4f, 100.0f);
            Glide.with(fragment).load(imageUrl).placeholder(R.color.default_img).centerCrop().into(imageView);
            nameView.setText(pack.getName());
            salesView.setText("销量：" + pack.getSaleCount());
            priceView.setText(String.valueOf(pack.getBasePrice()));
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check-in is read at tap time, not bind time, so a date change in the
                    // fragment applies without rebinding.
                    BnbPackageDetailActivity.start(fragment.getActivity(), pack.getId(), fragment.getCheckIn());
                }
            });
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order confirmation opens only when PendingStore.restartApp returns false. It
                    // passes the package id, check-in, 1 and pack.getNum().
                    if (!PendingStore.restartApp(fragment.getContext())) {
                        BnbOrderConfirmActivity.startForPackage(fragment.getActivity(), pack.getId(), fragment.getCheckIn(), 1, pack.getNum());
                    }
                }
            });
        }
    }
}
