/*
 * Adapter that renders the items of one home section, with every row in the same layout picked
 * from the section's type. setData stores the section and refreshes the list; getItemViewType
 * turns the section type into a view type, and getView inflates that layout when no recycled view
 * is given, loads the item image with Glide, fills the texts and binds a click that dispatches the
 * item's action. The context is cast to Activity for the screen width and every Glide call. View
 * types 5 and 7 pass the transformation from setTransformation to Glide.
 */
package com.zenvolio.app.module.base.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.view.common.AnimationRatioImageView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.view.CircleImageView;

public class HomeAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private HomeTypeContent data;
    private Context context;
    /**
     * 120 dp in pixels, the square size requested for the images of view types 1 to 5.
     */
    private int imageSize;
    /**
     * Display width in pixels, used to size the images of view types 6 and 7.
     */
    private int screenWidth;
    private ImageTransformation transformation;

    public HomeAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageSize = ScreenUtils.dpToPx(120.0F);
        // Throws ClassCastException when the context is not an Activity.
        screenWidth = CommonUtils.getDisplayMetrics((Activity) context).widthPixels;
    }

    private void bindClickListener(View v, final HomeItemContent content) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast at click time, so it must also be a BaseActivity2 for a
                // click to dispatch.
                ActionDispatcher.dispatch((BaseActivity2) context, content.getAction());
            }
        });
    }

    public void setData(HomeTypeContent data) {
        this.data = data;
        // Every row depends on the section type, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void setTransformation(ImageTransformation transformation){
        this.transformation = transformation;
    }

    @Override
    public int getCount() {
        // Zero rows when no section is set or its item list is null, so getView is not asked for
        // rows of a missing list.
        return data != null && data.getContent() != null ? data.getContent().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes data and its list are set, which holds for every position below a non-zero
        // count.
        return data.getContent().get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The result depends only on the section type, so every row of a section gets the same
        // one. For example, types 8 and 19 both map to 5, type 17 maps to 8, and any unlisted type
        // such as 2 is returned unchanged.
        int type ;
        if (data.getType() == 3) {
            type = 1;
        } else if (data.getType() == 4) {
            type = 2;
        }else if(data.getType() == 5){
            type = 3;
        }else if(data.getType() == 6){
            type = 4;
        }else if(data.getType() == 8 || data.getType() == 19){
            type = 5;
        }else if(data.getType() == 13){
            type = 6;
        }else if(data.getType() == 14){
            type = 7;
        }else if(data.getType() == 17){
            type = 8;
        }else {
            type = data.getType();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Nine slots cover the values 0 to 8 that the mapped types produce, letting ListView keep
        // a separate recycle pool per layout.
        return 9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Fetched before the switch so the click binding at the end sees the same item.
        final HomeItemContent content = data.getContent().get(position);
        switch (type) {
            case 1://circle
                // A recycled convertView already holds this layout, because ListView only hands
                // back views of the same view type.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_more_row_round, parent, false);

                CircleImageView img = (CircleImageView) convertView.findViewById(R.id.img_view);
                TextView circleTitle = (TextView) convertView.findViewById(R.id.txt_view);

                // Asks for a resized copy of the image at imageSize by imageSize.
                String url = CommonUtils.getResizedImageUrl(content.getImage(), imageSize,imageSize);
                circleTitle.setText(content.getTitle());

                Glide.with((Activity)context)
                        .load(url)
                        .placeholder(R.drawable.placeholder_circle)
                        .bitmapTransform(new Transformation[]{new GlideCircleTransform(context)})
                        .into(img);

                break;
            // Image-only cell: no text is set, and the image gets a light gray border of width 3.
            case 2://shop
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_sec_shop_rect, parent, false);

                String shopUrl = CommonUtils.getResizedImageUrl(content.getImage(), imageSize,imageSize);

                AnimationRatioImageView animationRatioImageView = (AnimationRatioImageView) convertView.findViewById(R.id.img);
                animationRatioImageView.setRx(0);
                animationRatioImageView.setRy(0);
                animationRatioImageView.setBorderColor(Color.parseColor("#E3E3E3"));
                animationRatioImageView.setBorderWidth(3);

                Glide.with((Activity)context)
                        .load(shopUrl)
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(animationRatioImageView);
                break;
            case 3:
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_rect_text_image_row, parent, false);

                AnimationRatioImageView shopImg = (AnimationRatioImageView) convertView.findViewById(R.id.shop_img);
                shopImg.setRx(0);
                shopImg.setRy(0);
                shopImg.setBorderColor(Color.parseColor("#D3D3D3"));
                shopImg.setBorderWidth(3);
                TextView shopName = (TextView) convertView.findViewById(R.id.shop_name);
                TextView shopDay = (TextView) convertView.findViewById(R.id.shop_day);

                String shopImgUrl = CommonUtils.getResizedImageUrl(content.getImage(), imageSize,imageSize);

                Glide.with((Activity)context)
                        .load(shopImgUrl)
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(shopImg);

                shopName.setText(content.getTitle());
                shopDay.setText(content.getDesc());
                break;
            case 4://普通列表
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_rect_row_more, parent, false);

                ImageView normalImage = (ImageView) convertView.findViewById(R.id.shop_img);
                TextView normalTitle = (TextView) convertView.findViewById(R.id.shop_name);
                TextView normalDay = (TextView) convertView.findViewById(R.id.shop_day);
                TextView normalPrice = (TextView) convertView.findViewById(R.id.price);
                TextView normalPriceUnit = (TextView) convertView.findViewById(R.id.unit);

                String normalImgUrl = CommonUtils.getResizedImageUrl(content.getImage(), imageSize,imageSize);

                Glide.with((Activity)context)
                        .load(normalImgUrl)
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(normalImage);


                normalTitle.setText(content.getTitle());
                normalDay.setText(content.getDesc());
                // An exact price of 0 shows the free label with an empty unit; otherwise price
                // 12.5 shows "￥12.5" and 12.0 shows "￥12.0", since the double is concatenated as
                // is, with the item's util as the unit.
                if(content.getPrice() == 0){
                    normalPrice.setText("免费");
                    normalPriceUnit.setText("");
                }else {
                    normalPrice.setText("￥" + content.getPrice());
                    normalPriceUnit.setText(content.getUtil());
                }
                break;
            // Inflates the same layout as view type 2 but uses the configurable transformation and
            // a different placeholder instead of a border.
            case 5:
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_sec_shop_rect, parent, false);

                ImageView labelImage = (ImageView) convertView.findViewById(R.id.img);

                String labelImageUrl = CommonUtils.getResizedImageUrl(content.getImage(), imageSize,imageSize);
                Glide.with((Activity)context)
                        .load(labelImageUrl)
                        .placeholder(R.drawable.placeholder_rounded_corners_16px)
                        .bitmapTransform(new Transformation[]{transformation})
                        .into(labelImage);

                break;
            // The browse count is shown through String.valueOf, so 0 prints as "0".
            case 6://周边 图片、文字、浏览数
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_home_circum, parent, false);

                ((TextView) convertView.findViewById(R.id.look_num_circum)).setText(String.valueOf(content.getBrowseCount()));//浏览记录
                ((TextView) convertView.findViewById(R.id.content_circum)).setText(content.getTitle());
                ImageView circumImg = (ImageView) convertView.findViewById(R.id.img_circum);

                // Half the screen width per side, for example 540 by 540 on a 1080 px wide
                // display.
                String circum = CommonUtils.getResizedImageUrl(content.getImage(), screenWidth / 2, screenWidth / 2);
                Glide.with((Activity) context)
                        .load(circum)
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(circumImg);

                break;
            case 7://热门俱乐部
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_hot_club, parent, false);

                AnimationRatioImageView clubHotImg = (AnimationRatioImageView) convertView.findViewById(R.id.club_img);

                // A third of the screen width per side, for example 360 by 360 on a 1080 px wide
                // display.
                String clubHotImgUrl = CommonUtils.getResizedImageUrl(content.getImage(), screenWidth / 3,screenWidth / 3);
                Glide.with((Activity) context)
                        .load(clubHotImgUrl)
                        .placeholder(R.drawable.placeholder_rounded_corners_16px)
                        .bitmapTransform(new Transformation[]{transformation})
                        .into(clubHotImg);


                // 热门俱乐部名称
                TextView clubNum = (TextView) convertView.findViewById(R.id.club_number);
                TextView clubName = (TextView)convertView.findViewById(R.id.club_name);
                TextView creater = (TextView)convertView.findViewById(R.id.club_create_name);
                // Both branches set visibility because a recycled view may still carry the
                // visibility left by its previous item.
                if (content.getJoinNumber()>0){
                    clubNum.setVisibility(View.VISIBLE);
                    clubNum.setText(String.valueOf(content.getJoinNumber()));
                }else {
                    clubNum.setVisibility(View.GONE);
                }
                clubName.setText(content.getTitle());
                creater.setText(content.getDesc());
                break;
            case 8://宽图
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item_home_widget_image, parent, false);
                ImageView ivCover = (ImageView) convertView.findViewById(R.id.img);
                // The wide image loads its original URL without resizing.
                String coverImage = content.getImage();
                Glide.with((Activity)context)
                        .load(coverImage)
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(ivCover);
                break;

        }

        // Rebound on every call so a recycled view dispatches the current item's action, not the
        // one from its previous item.
        bindClickListener(convertView, content);
        return convertView;
    }
}
