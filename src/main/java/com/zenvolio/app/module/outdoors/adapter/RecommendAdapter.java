/*
 * Shows recommended items in search as cards with a cover, author avatar, read count, title,
 * author line and praise count. setItems replaces the list and redraws it. A tap on the cover uses
 * the item's type to pick the screen it opens. Every card uses one layout and one holder class.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.fragment.GlobalSearchFragment;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.network.restful.api.request.outdoors.HotObj;
import com.zenvolio.app3023.R;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.PressedColorChangeImageView;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private GlobalSearchFragment fragment;
    /**
     * Null until setItems is called, and getItemCount treats null as zero rows.
     */
    private List<HotObj> items;
    public RecommendAdapter(LayoutInflater inflater, GlobalSearchFragment fragment) {
        this.inflater = inflater;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder comes from createRecommendHolder, so the cast to RecommendViewHolder always
        // matches.
        bindItem((RecommendViewHolder)holder,position);
    }


    @Override
    public int getItemCount() {
        return items == null? 0:items.size();
    }


    public void bindItem(final RecommendViewHolder holder, int position) {
        final HotObj hotObj = items.get(position);
        // The cover is requested at the pixel size given by the search_recommend width and height
        // dimensions.
        Glide.with(fragment).load(CommonUtils.getImageUrl(hotObj.getImg(),
                fragment.getResources().getDimensionPixelOffset(R.dimen.search_recommend_width),
                fragment.getResources().getDimensionPixelOffset(R.dimen.search_recommend_height)))
                .placeholder(R.color.default_img).centerCrop().into(holder.imageView);

        // The avatar is requested as a 23.3dp square and cropped to a circle.
        Glide.with(fragment)
                .load(CommonUtils.getImageUrl(hotObj.getImgPath(),
                        ScreenUtils.dp2px(23.3f),
                        ScreenUtils.dp2px(23.3f)))
                .placeholder(R.drawable.placeholder_avatar108)
                .transform(new GlideCircleTransform(fragment.getActivity())).into(holder.avatarView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Type 1 opens EventInfoActivity with the id and title. Types 2 and 3 open
                // OutdoorsDetailActivity with modes 2 and 1. Any other type does nothing.
                switch (hotObj.getType()){
                    case 1://推荐活动

                        // Only the id and title of this bean go into the intent. The share
                        // description and poster are set on it but never read afterwards.
                        ActivityInfo bean = new ActivityInfo();
                        bean.setTitle(hotObj.getTitle());
                        bean.setId(Long.valueOf(hotObj.getId()));
                        bean.setShareDesc(hotObj.getDesc());
                        bean.setPoster(hotObj.getImg());
                        intent = new Intent(fragment.getActivity(), EventInfoActivity.class);
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("extra_title", bean.getTitle());
                        fragment.startActivity(intent);
                        break;
                    case 2://推荐玩法

                        OutdoorsDetailActivity.start(fragment.getActivity(), 2,
                                String.valueOf(hotObj.getId()), hotObj.getTitle(), 0);
                        break;
                    case 3://推荐活动

                        OutdoorsDetailActivity.start(fragment.getActivity(), 1,
                                String.valueOf(hotObj.getId()), hotObj.getTitle(), 0);
                        break;
                }
            }
        });
        holder.lookNumView.setGravity(Gravity.CENTER);
        holder.lookNumView.setText(String.valueOf(hotObj.getReadNum()));
        holder.titleView.setText(hotObj.getTitle());
        // The author line is "By " followed by the nickname.
        holder.contentView.setText("By "+hotObj.getNickName());
        holder.likeNumView.setText(String.valueOf(hotObj.getPraiseNum()));
    }

    public void setItems(List<HotObj> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored because there is only one row type. Inflating with attachToRoot false
     * lets RecyclerView attach the view itself while the parent still supplies layout params.
     */
    public RecommendViewHolder createRecommendHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_recommend_info, parent, false);
        return new RecommendViewHolder(itemView);
    }

    class RecommendViewHolder  extends RecyclerView.ViewHolder {
        PressedColorChangeImageView imageView;
        CircleImageView avatarView;
        TextView lookNumView;
        TextView titleView;
        TextView contentView;
        TextView likeNumView;
        public RecommendViewHolder(View itemView) {
            super(itemView);
            imageView = (PressedColorChangeImageView) itemView.findViewById(R.id.recommend_img);
            lookNumView = (TextView) itemView.findViewById(R.id.look_num_tv);
            titleView = (TextView) itemView.findViewById(R.id.recomment_title_tv);
            contentView = (TextView) itemView.findViewById(R.id.recomment_content_tv);
            likeNumView = (TextView) itemView.findViewById(R.id.like_num_tv);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
