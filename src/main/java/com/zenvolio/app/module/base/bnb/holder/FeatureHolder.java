/*
 * Renders a listing's rich content as a vertical stack of text and image views. parseContents
 * turns the bean's JSON string into CommonContent items. bind adds a TextView for each type 2 item
 * and a full-width ImageView for each type 3 item. It collects image URLs in contents, so a tap
 * opens the gallery at that image. Views are built once per holder.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.bean.CommonContent;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeatureHolder extends RecyclerView.ViewHolder {
    private View titleLayout;
    private TextView titleView;
    private LinearLayout featureLayout;
    /**
     * Holds the unsized URLs of the type 3 images in display order. Every image click handler
     * shares this list to build the gallery.
     */
    private List<String> contents;

    public FeatureHolder(View itemView) {
        super(itemView);

        titleLayout = itemView.findViewById(R.id.title_layout);
        titleView = (TextView) itemView.findViewById(R.id.title);
        featureLayout = (LinearLayout) itemView.findViewById(R.id.featureLL);
        contents = new ArrayList<>();
    }

    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_bnb_feature, parent, false);
        return new FeatureHolder(view);
    }

    /**
     * Returns null for null or empty input, and otherwise the Gson result for a JSON array.
     * Callers must handle the null.
     */
    public static ArrayList<CommonContent> parseContents(String content) {
        ArrayList<CommonContent> contents = null;
        if (!TextUtils.isEmpty(content)) {
            Type type = new TypeToken<ArrayList<CommonContent>>() {
            }.getType();
            contents = (ArrayList<CommonContent>) GsonUtil.fromJson(content, type);
        }
        return contents;
    }

    public void bind(BnbDetailBean bnbDetailBean, final BaseFragment fragment) {
        // Children in the layout mean an earlier bind built it, so this holder keeps its views and
        // ignores the new bean.
        if (featureLayout != null && featureLayout.getChildCount() == 0) {
            contents.clear();
            List<CommonContent> contentList = parseContents(bnbDetailBean.getContent());
            if (contentList == null) return;
            for (CommonContent content : contentList) {
                if (content.getType() == 1) {

                } else if (content.getType() == 2) {
                    TextView textView = new TextView(featureLayout.getContext());
                    textView.setTextColor(featureLayout.getResources().getColor(R.color.new_black));
                    // The dimension comes in pixels and is converted, because setTextSize takes
                    // sp.
                    textView.setTextSize(ScreenUtils.pxToSp(featureLayout.getResources().getDimensionPixelSize(R.dimen.new_text_size_small)));
                    textView.setLineSpacing(featureLayout.getResources().getDimension(R.dimen.chatting_vertical_padding), 1f);
                    textView.setText(content.getContent().getCon());
                    int start = ScreenUtils.dpToPx(13.3f);
                    textView.setPadding(start, 0, start, 0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    featureLayout.addView(textView, params);

                } else if (content.getType() == 3) {
                    ImageView imageView = new ImageView(featureLayout.getContext());
                    int width = ScreenUtils.getScreenWidth();
                    // Image height is 0.6 of the screen width, so 1080 px gives 648 px. The sized
                    // URL requests the same box.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.6));
                    params.bottomMargin = ScreenUtils.dpToPx(13.3f);
                    featureLayout.addView(imageView, params);
                    final String url = content.getContent().getCon();
                    String imgUrl = BarcodeLauncher.getSizedImageUrl(url, width, (int) (width * 0.6));
                    contents.add(url);
                    Glide.with(fragment).load(imgUrl).placeholder(R.color.default_img).centerCrop().into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (contents.size() > 0) {
                                // indexOf returns the first match, so duplicate URLs open the
                                // gallery at the first copy.
                                int index = contents.indexOf(url);
                                BarcodeLauncher.showImageGallery(fragment.getActivity(), contents, contents, index, false);
                            }
                        }
                    });

                } else if (content.getType() == 4) {

                }
            }

        }

    }
}
