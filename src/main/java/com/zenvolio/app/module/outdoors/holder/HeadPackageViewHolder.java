/*
 * Fills the header row of a package detail list from one BnbPackageDetailBean: a background image
 * loaded through Glide, the name, a sales count and the base price.
 */
package com.zenvolio.app.module.outdoors.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.bnb.bean.BnbPackageDetailBean;
import com.zenvolio.app3023.R;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

/**
 * 套餐列表头的viewholder
 */

public class HeadPackageViewHolder extends RecyclerView.ViewHolder{

    private ImageView backgroundImage;
    private TextView titleView;
    private TextView salesView;
    private TextView priceView;

    public HeadPackageViewHolder(View itemView) {
        super(itemView);
        backgroundImage = (ImageView) itemView.findViewById(R.id.bg_layout);
        titleView = (TextView) itemView.findViewById(R.id.packageTitle);
        salesView = (TextView) itemView.findViewById(R.id.salesTv);
        priceView = (TextView) itemView.findViewById(R.id.price);
    }

    public static RecyclerView.ViewHolder createHeadHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_head_package,parent,false);
        return new HeadPackageViewHolder(view);
    }


    public void bindHead(BnbPackageDetailBean bean,BaseFragment fragment){
        // A null bean leaves every view unchanged, so a reused holder keeps showing its earlier
        // values.
        if(bean != null){
            // Asks for a thumbnail as wide as the screen and half as tall; on a 1080 px wide
            // screen that is 1080 by 540.
            String imagePath = CommonUtils.getThumbnailUrl(bean.getImage(),ScreenUtils.getScreenWidth(),
                    (float)(ScreenUtils.getScreenWidth()*0.5));
            Glide.with(fragment).load(imagePath).placeholder(R.color.default_img)
                    .centerCrop().into(backgroundImage);
            titleView.setText(bean.getName());
            // The %d pattern needs an integer sale count, so a value of 12 shows as "销量12:".
            salesView.setText(String.format("销量%d:",bean.getSaleCount()));
            priceView.setText(String.valueOf(bean.getBasePrice()));
        }
    }

}
