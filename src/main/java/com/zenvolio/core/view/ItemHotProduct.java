/*
 * A RelativeLayout item that inflates the hot product layout into itself, binds an image and three
 * price texts with ButterKnife, and fills them in setData. The image becomes a square one fifth of
 * the screen wide. With an activity price, that price goes into both the activity and main price
 * views. Without one, the activity view becomes invisible and the main view shows wsPrice. The
 * retail price is shown struck through in both cases.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;

public class ItemHotProduct extends RelativeLayout {

    @BindView(R.id.index)
    TextView tvActivityPrice;
    @BindView(R.id.maxTimeTv)
    TextView tvPrice;
    @BindView(R.id.progressBarPanel)
    ImageView ivProductImg;
    @BindView(R.id.recordBtn)
    TextView tvRetailPrice;

    public ItemHotProduct(Context context) {
        super(context);
        inflate(context,ResourceIds.LayoutRes.item_hot_product,this);
        ButterKnife.bind(this);
    }

    public ItemHotProduct(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context,ResourceIds.LayoutRes.item_hot_product,this);
        ButterKnife.bind(this);
    }

    public ItemHotProduct(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context,ResourceIds.LayoutRes.item_hot_product,this);
        ButterKnife.bind(this);
    }

    public void setData(String img,float wsPrice,float retailPrice,Float activityPrice){
        // The cast requires the image's parent in the inflated layout to be a LinearLayout; any
        // other parent type throws a ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivProductImg.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.2F);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 0.2F);

        ImageLoader.loadImage(img, ivProductImg);
        if (activityPrice != null){
            tvActivityPrice.setVisibility(VISIBLE);
            // %s on a Float uses its toString, so 12.5 gives "¥12.5" and 12 gives "¥12.0".
            String text = String.format("¥%s",activityPrice);
            ScreenUtils.setSpanText(tvActivityPrice,text,0,text.length());
            tvPrice.setText(String.format("¥%s",activityPrice));
        }else {
            // INVISIBLE rather than GONE keeps the space of the activity price in the layout.
            tvActivityPrice.setVisibility(INVISIBLE);
            String text = String.format("¥%s",wsPrice);
            ScreenUtils.setSpanText(tvPrice, text, 0,  text.length());
        }
        tvRetailPrice.setText(String.format("¥%s",retailPrice));
        // ORing in the strike-through flag leaves the paint's other flags unchanged.
        tvRetailPrice.getPaint().setFlags(tvRetailPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

}
