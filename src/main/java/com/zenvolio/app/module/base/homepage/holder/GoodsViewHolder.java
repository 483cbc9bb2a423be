/*
 * Binds a GoodsDetails product into a half-screen-width feed card: image, name, like count,
 * optional recommendation, original and current price, commission, and a badge for certain types.
 * The image size comes from a "WxH" suffix at the end of the image URL when it parses, and from a
 * default 6:5 height ratio otherwise. The computed height is written to the image's layout params
 * before Glide loads, so the card takes its final height at once. Tapping the card opens
 * GoodsDetailActivity; tapping the recommendation opens RecommendWordsActivity through
 * RecommendClickListener. The Context passed to bind must be an Activity, since it is cast for
 * Glide and for the recommendation screen.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.RecommendWordsActivity;
import com.zenvolio.app.module.shopping.bean.GoodsDetails;
import com.zenvolio.app3023.R;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.TimeUtils;

public class GoodsViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public ImageView goodsImage;
    public View primePriceLayout;
    public TextView primePriceText, goodsNameText, goodsPriceText;
    public ImageView remImage;
    public TextView remNameText, remTimeText, remContentText;
    public View recommendLayout, sellerLayout;
    public TextView priceText, favoriteSwitchText;
    public ImageView shareImage, seckillImage;
    public FrameLayout diggListLayout;//赞列表布局

    public GoodsViewHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.layout);
        goodsImage = (ImageView) view.findViewById(R.id.goods_img);
        primePriceLayout = view.findViewById(R.id.prime_price_layout);
        primePriceText = (TextView) view.findViewById(R.id.prime_price);
        // The original price is drawn struck through. The flags are set once because they belong
        // to this view's paint, which stays with the reused view.
        primePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        goodsNameText = (TextView) view.findViewById(R.id.goods_name);
        goodsPriceText = (TextView) view.findViewById(R.id.goods_price);
        remImage = (ImageView) view.findViewById(R.id.rem_img);
        remNameText = (TextView) view.findViewById(R.id.rem_name);
        remTimeText = (TextView) view.findViewById(R.id.rem_time);
        remContentText = (TextView) view.findViewById(R.id.rem_content);
        diggListLayout = (FrameLayout) view.findViewById(R.id.llDiggList);
        recommendLayout = view.findViewById(R.id.recomm_layout);
        sellerLayout = view.findViewById(R.id.seller_layout);
        priceText = (TextView) view.findViewById(R.id.price);
        favoriteSwitchText = (TextView) view.findViewById(R.id.tvFavoriteSwitch);
        shareImage = (ImageView) view.findViewById(R.id.share_goods);
        seckillImage = (ImageView) view.findViewById(R.id.seckill_img);
    }

    /**
     * The width is half of the screen width minus twice the vertical spacing. With a 1080 px
     * screen and 10 px spacing that is 530. Zero width uses a 6:5 height, giving 636. Otherwise
     * height is width divided by the aspect ratio, so 600x400 gives 530 / 1.5 = 353 after
     * truncation. A zero height with non-zero width makes the float ratio infinite and the height
     * 0.
     */
    private int[] computeImageSize(int originalWidth, int originalHeight, Context context) {
        int screenSize = ScreenUtils.getScreenSize((Activity) context)[0] -
                context.getResources().getDimensionPixelOffset(R.dimen.item_home_recycle_verticalSpacing) * 2;
        int imageWidth = screenSize / 2;
        int[] sizes = new int[2];
        //服务器没返回宽高
        if (originalWidth == 0) {
            sizes[0] = imageWidth;
            sizes[1] = imageWidth * 6 / 5;
        } else {
            sizes[0] = imageWidth;
            sizes[1] = (int) (imageWidth / ((float) originalWidth / (float) originalHeight));
        }
        return sizes;
    }

    /**
     * Reads the original size from the URL, falling back to the default ratio whenever it can't.
     */
    private int[] computeImageSizeFromUrl(String url, Context context) {
        String[] strings;
        // Only strings starting with "http" are parsed; anything else gets the default size. A
        // null URL throws here, outside the try.
        if(!url.startsWith("http")){
            return computeImageSize(0, 0, context);
        }
        strings = url.split("\\.");
        try {
            if (strings.length > 1) {
                // The last '.'-separated segment is split on 'x'. A URL ending in ".600x400"
                // yields 600 and 400, while one ending in ".jpg" has a single part and falls
                // through to the default.
                strings = strings[strings.length - 1].split("x");
                if (strings.length > 1) {
                    // Integer.parseInt throws on non-numeric parts. The exception is caught below,
                    // and the default size is returned.
                    return computeImageSize(Integer.parseInt(strings[0]), Integer
                            .parseInt(strings[1]), context);
                }
            }
        } catch (Exception e) {
        }
        return computeImageSize(0, 0, context);
    }


    public void bind(final GoodsDetails goods, final Context context, DisplayMetrics metrics, ImageTransformation transformation) {
        int[] ret = computeImageSizeFromUrl(goods.getImage(), context);
        String imageUrl = CommonUtils.buildImageUrl(goods.getImage(), ret[0], ret[1]);
        // The cast assumes goodsImage sits in a RelativeLayout. Setting the height before the load
        // reserves the image's final height while the placeholder shows.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) goodsImage.getLayoutParams();
        params.height = ret[1];
        goodsImage.setLayoutParams(params);
        // override makes Glide produce the image at exactly the computed size, with the caller's
        // transformation applied.
        Glide.with((Activity) context).load(imageUrl).placeholder(R.drawable.placeholder_rounded_corners_top_16px)
                .override(ret[0], ret[1]).bitmapTransform(new Transformation[]{transformation}).into(goodsImage);

        goodsNameText.setText(goods.getName());
        // A positive cheer count replaces the "喜欢" label with the number.
        if (goods.getCheer_count() > 0) {
            favoriteSwitchText.setText(String.valueOf(goods.getCheer_count()));
        } else {
            favoriteSwitchText.setText("喜欢");
        }

        // The selected state mirrors isPraise and is set both ways because the view is reused.
        if (goods.isPraise()) {
            favoriteSwitchText.setSelected(true);
        } else {
            favoriteSwitchText.setSelected(false);
        }

        //推荐语
        if (goods.getRecommendTextBean() != null) {
            recommendLayout.setVisibility(View.VISIBLE);
            remContentText.setText(goods.getRecommendTextBean().getContent());
            remNameText.setText(goods.getRecommendTextBean().getNickname());
            remTimeText.setText(TimeUtils.formatTime(goods.getRecommendTextBean().getCreateTime()));
            // The avatar is requested at 60.33 by 60.33, passed as floats, and then cropped to a
            // circle.
            String sellerAvatarImageUrl = CommonUtils.buildImageUrl(goods.getRecommendTextBean().getImg_path(), (float) 60.33, (float) 60.33);
            Glide.with((Activity) context).load(sellerAvatarImageUrl)
                    .placeholder(R.drawable.placeholder_avatar180)
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(context)})
                    .into(remImage);
            // The goods id serves both as the layout's tag and as the id handed to the
            // recommendation screen.
            recommendLayout.setTag(goods.getId());
            recommendLayout.setOnClickListener(new RecommendClickListener(goods.getId(), context));
        } else {
            recommendLayout.setVisibility(View.GONE);
        }

        // The original price row appears only for a positive price, formatted to two decimals. For
        // example, 12.5 becomes "￥12.50".
        if (goods.getPrice() > 0) {
            primePriceLayout.setVisibility(View.VISIBLE);
            primePriceText.setText(String.format("￥%.2f", goods.getPrice()));
        } else {
            primePriceLayout.setVisibility(View.GONE);
        }
        goodsPriceText.setText(String.format("￥%.2f", goods.getRealPrice()));

        // A commission of zero or less hides the seller block.
        if (goods.getCommission() <= 0) {
            sellerLayout.setVisibility(View.GONE);
        } else {
            sellerLayout.setVisibility(View.VISIBLE);
            priceText.setText(String.format("￥%.2f", goods.getCommission()));
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(GoodsDetailActivity.createIntent(context, goods.getId(), goods.getName()));

            }
        });
        // Type 2 shows the panic_running badge and type 4 the group-buy badge. Any other type
        // hides the view, so a reused view loses a badge from an earlier bind.
        if (goods.getType() == 2) {
            seckillImage.setVisibility(View.VISIBLE);
            seckillImage.setBackgroundResource(R.drawable.panic_running);
        }else if (goods.getType() == 4){
            seckillImage.setVisibility(View.VISIBLE);
            seckillImage.setBackgroundResource(R.drawable.ic_group_buy);
        }else{
            seckillImage.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the id and Context captured at bind time. The Context must be an Activity for the cast
     * in onClick.
     */
    class RecommendClickListener implements View.OnClickListener {

        long recommendId;
        Context context;

        public RecommendClickListener(long recommendId, Context context) {
            this.recommendId = recommendId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            RecommendWordsActivity.start(((Activity) context), recommendId);
        }
    }
}
