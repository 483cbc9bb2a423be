/*
 * Turns a package's JSON content string into a vertical run of views inside one list row.
 * parseContents decodes the string into CommonContent entries, and bindFeatures walks them in
 * order, adding a text block for type 2, a full-width image for type 3 and a tappable link line
 * for type 5, then stops. Every image's click handler reads the shared imageUrls list, so a tap
 * opens a gallery over all images added by that build, starting at the tapped one.
 */
package com.zenvolio.app.module.outdoors.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.bnb.bean.BnbPackageDetailBean;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.action.ActionDispatcher;
import com.zenvolio.core.bean.CommonContent;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 简介的viewholder
 */

public class FeatureViewHolder extends RecyclerView.ViewHolder{

    private View titleLayout;
    private TextView titleView;
    private LinearLayout featureLayout;
    /**
     * Original image URLs in the order their views were added; the position of a URL here is the
     * gallery start index.
     */
    private List<String> imageUrls;

    public FeatureViewHolder(View itemView) {
        super(itemView);
        titleLayout = itemView.findViewById(R.id.title_layout);
        titleView = (TextView) itemView.findViewById(R.id.title);
        featureLayout = (LinearLayout) itemView.findViewById(R.id.featureLL);
        imageUrls = new ArrayList<>();
    }

    /**
     * Inflates with the parent but without attaching, so the row gets the parent's layout params
     * while RecyclerView does the attaching itself.
     */
    public static RecyclerView.ViewHolder createFeatureHolder(LayoutInflater inflaterd, ViewGroup parent) {
        View view = inflaterd.inflate(R.layout.holder_bnb_feature,parent,false);
        return new FeatureViewHolder(view);
    }

    /**
     * 解析内容
     */
    public static ArrayList<CommonContent> parseContents(String con){
        // A null or empty string gives null rather than an empty list; bindFeatures checks for
        // that and then adds nothing.
        if(TextUtils.isEmpty(con)){
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CommonContent objects instead of plain maps.
        Type type = new TypeToken<ArrayList<CommonContent>>(){}.getType();
        return (ArrayList) GsonUtil.fromJson(con,type);
    }

    /**
     * 填充简介信息
     */
    public void bindFeatures(BnbPackageDetailBean model,BaseFragment fragment){
        // Builds only once per holder: as soon as the layout has any child, later calls return at
        // once, so both the views and imageUrls from the first build are kept.
        if(featureLayout == null || featureLayout.getChildCount()>0){
            return;
        }
        imageUrls.clear();
        ArrayList<CommonContent> contents = parseContents(model.getContent());
        if(contents != null){
            // Views are appended in the same order as the decoded entries, so the JSON order is
            // the on-screen order.
            for(CommonContent content:contents){
                if(content.getType() == 1){
                }else if(content.getType() == 2){
                    TextView tv = new TextView(featureLayout.getContext());
                    tv.setTextColor(featureLayout.getResources().getColor(R.color.new_black));
                    // setTextSize(float) expects sp, so the pixel dimension is converted back to
                    // sp to avoid scaling it twice.
                    tv.setTextSize(ScreenUtils.px2sp(featureLayout.getResources().getDimensionPixelSize(R.dimen.new_text_size_small)));
                    tv.setLineSpacing(featureLayout.getResources().getDimension(R.dimen.chatting_vertical_padding),1);
                    tv.setText(content.getContent().getCon());
                    int dp13_3 = ScreenUtils.dp2px(13.3f);
                    tv.setPadding(dp13_3,0,dp13_3,0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    featureLayout.addView(tv,params);
                }else if(content.getType() == 3){
                    ImageView iv = new ImageView(featureLayout.getContext());
                    int width = ScreenUtils.getScreenWidth();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,(int)(width*0.6));
                    params.bottomMargin = ScreenUtils.dp2px(13.3f);
                    featureLayout.addView(iv,params);
                    final String url = content.getContent().getCon();
                    // The loader requests a variant sized to the view, but the gallery list stores
                    // the original url.
                    String imageUrl = BarcodeLauncher.getImageUrl(url,width,(int)(width*0.6));
                    imageUrls.add(url);
                    Glide.with(fragment).load(imageUrl).placeholder(R.color.default_img)
                            .centerCrop().into(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(imageUrls.size()>0){
                                // indexOf gives the first match, so if the same URL appears twice,
                                // tapping either copy opens the gallery at the first one.
                                int position = imageUrls.indexOf(url);
                                BarcodeLauncher.showImageGallery(fragment.getActivity(),imageUrls,imageUrls,position,false);
                            }
                        }
                    });
                }else if(content.getType() == 4){

                }else if(content.getType() == 5){
                    TextView tv = new TextView(featureLayout.getContext());
                    tv.setTextColor(featureLayout.getResources().getColor(R.color.blue_link_color));
                    tv.setTextSize(ScreenUtils.px2sp(featureLayout.getResources().getDimensionPixelSize(R.dimen.new_text_size_small)));
                    tv.setLineSpacing(featureLayout.getResources().getDimension(R.dimen.chatting_vertical_padding),1);
                    tv.setText(content.getContent().getExt().getName());
                    int dp13_3 = ScreenUtils.dp2px(13.3f);
                    tv.setPadding(dp13_3,0,dp13_3,0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The stored string is only parsed as an OperateAction JSON when the link is
                    // tapped, not while binding.
                    final String con =  content.getContent().getCon();
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionDispatcher.dispatch(fragment.activity, GsonUtil.fromJson(con, OperateAction.class));
                        }
                    });
                    featureLayout.addView(tv,params);
                }
            }

        }
    }


}
