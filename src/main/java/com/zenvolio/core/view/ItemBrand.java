/*
 * A LinearLayout that inflates the brand item layout into itself in every constructor and binds
 * its image and two text fields with ButterKnife. setData makes the image a square one fifth of
 * the screen wide, hands the image string to ImageLoader for that image view, and fills in the
 * name and detail texts.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;

public class ItemBrand extends LinearLayout {

    @BindView(R.id.giftFour)
    TextView tvBrandDetail;
    @BindView(R.id.giftThree)
    TextView tvBrandName;
    @BindView(R.id.giftTwo)
    ImageView ivBrandPic;

    public ItemBrand(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout's views as children here, so
        // the bind call that follows can find them.
        inflate(context, ResourceIds.LayoutRes.item_brand,this);
        ButterKnife.bind(this);
    }

    public ItemBrand(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceIds.LayoutRes.item_brand,this);
        ButterKnife.bind(this);
    }

    public ItemBrand(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceIds.LayoutRes.item_brand,this);
        ButterKnife.bind(this);
    }

    public void setData(String img, String brandName, String brandDetail){
        // Edits the existing layout params object in place; e.g. a 1080 px screen gives (int)(1080
        // * 0.2) = 216 px each way.
        ViewGroup.LayoutParams layoutParams = ivBrandPic.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.2F);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.2F);
        ImageLoader.loadImage(img, ivBrandPic);
        tvBrandName.setText(brandName);
        tvBrandDetail.setText(brandDetail);
    }
}
