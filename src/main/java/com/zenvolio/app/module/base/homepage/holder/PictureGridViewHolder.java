/*
 * Shows up to eight images from a HomeTypeContent in fixed slots, each loading its picture with
 * Glide and dispatching its item's action on tap. bind first makes every slot invisible, then
 * fills slots in content order. The grid keeps its shape when fewer items arrive, and items past
 * the eighth are not shown.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app3023.R;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.activity.BaseActivity2;

public class PictureGridViewHolder extends HomeHeaderHolder{

    public final ImageView picture1;
    public final ImageView picture2;
    public final ImageView picture3;
    public final ImageView picture4;
    public final ImageView picture5;
    public final ImageView picture6;
    public final ImageView picture7;
    public final ImageView picture8;

    public PictureGridViewHolder(View view) {
        super(view);
        picture1 = (ImageView)view.findViewById(R.id.ivPicture);
        picture2 = (ImageView)view.findViewById(R.id.ivPicture2);
        picture3 = (ImageView)view.findViewById(R.id.ivPicture3);
        picture4 = (ImageView)view.findViewById(R.id.ivPicture4);
        picture5 = (ImageView)view.findViewById(R.id.ivPicture5);
        picture6 = (ImageView)view.findViewById(R.id.ivPicture6);
        picture7 = (ImageView)view.findViewById(R.id.ivPicture7);
        picture8 = (ImageView)view.findViewById(R.id.ivPicture8);
    }

    /**
     * Makes the slot visible and loads the image center-cropped over a default color. It also
     * replaces the slot's click listener with one for this item.
     */
    private void bindImage(final HomeItemContent item, final BaseActivity2 activity, ImageView imageView){
        imageView.setVisibility(View.VISIBLE);
        Glide.with((Activity) activity).load(item.getImage()).placeholder(R.color.default_img).centerCrop().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDispatcher.dispatchAction(activity, item.getAction());
            }
        });
    }


    /**
     * INVISIBLE rather than GONE keeps each empty slot's space, so the grid keeps its layout.
     */
    private void hideAll(){
        picture1.setVisibility(View.INVISIBLE);
        picture2.setVisibility(View.INVISIBLE);
        picture3.setVisibility(View.INVISIBLE);
        picture4.setVisibility(View.INVISIBLE);
        picture5.setVisibility(View.INVISIBLE);
        picture6.setVisibility(View.INVISIBLE);
        picture7.setVisibility(View.INVISIBLE);
        picture8.setVisibility(View.INVISIBLE);
    }


    /**
     * Null or empty content leaves all eight slots invisible.
     */
    public void bind(HomeTypeContent homeTypeContent, BaseActivity2 activity) {
        hideAll();

        if(homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0 ) {

            for(int i=0;i <homeTypeContent.getContent().size();i++) {
                HomeItemContent item = homeTypeContent.getContent().get(i);
                // Index i maps to slot i+1. Indexes of 8 and above match no case and are skipped.
                switch (i) {
                    case 0:
                        bindImage(item,activity, picture1);
                        break;
                    case 1:
                        bindImage(item,activity, picture2);
                        break;
                    case 2:
                        bindImage(item,activity, picture3);
                        break;
                    case 3:
                        bindImage(item,activity, picture4);
                        break;
                    case 4:
                        bindImage(item,activity, picture5);
                        break;
                    case 5:
                        bindImage(item,activity, picture6);
                        break;
                    case 6:
                        bindImage(item,activity, picture7);
                        break;
                    case 7:
                        bindImage(item,activity, picture8);
                        break;
                }

            }
        }
    }
}
