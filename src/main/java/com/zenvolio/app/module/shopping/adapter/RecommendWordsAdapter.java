/*
 * Shows recommendation comments in a list, each with an avatar, nickname, time, content and a
 * praise count. Row holders are cached in the view tag. Praise taps go to the activity's praise
 * method. Avatar taps open the intent built by RoleIntentFactory for the comment's rid.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.shopping.activity.RecommendWordsActivity;
import com.zenvolio.app.network.restful.api.request.business.RecommendWordsResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.CircleImageView;

import java.util.ArrayList;

public class RecommendWordsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RecommendWordsResponse.Recommends> recommends;
    private RecommendWordsActivity activity;

    public RecommendWordsAdapter(RecommendWordsActivity activity, ArrayList<RecommendWordsResponse.Recommends> recommends) {
        this.recommends = recommends;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Reuses the holder stored in the view's tag and creates one only on first use. This lets
     * recycled views skip the findViewById lookups.
     */
    private RecommendViewHolder getHolder(View view){
        RecommendViewHolder holder = (RecommendViewHolder) view.getTag();
        if(holder == null){
            holder = new RecommendViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public RecommendWordsResponse.Recommends getRecommend(int position){
        return recommends.get(position);
    }

    @Override
    public int getCount() {
        return recommends.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecommend(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            view = inflater.inflate(R.layout.list_item_search_recommend_words, null);
        }
        RecommendViewHolder holder = getHolder(view);
        final RecommendWordsResponse.Recommends recommend = recommends.get(position);
        holder.nicknameView.setText(recommend.getNickname());
        holder.timeView.setText(TimeUtils.formatTime(recommend.getCreateTime()));
        holder.contentView.setText(recommend.getContent());
        // Sex 1 gets the man badge. Any other value gets the woman badge.
        holder.avatarView.setDrawableRightBottomResource(recommend.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);

        // A count of zero shows no text instead of "0".
        if(recommend.getCheerCount() == 0){
            holder.praiseView.setText("");
        }else {
            holder.praiseView.setText(String.valueOf(recommend.getCheerCount()));
        }

        // An already praised comment disables the praise view and shows the fixed praised icon.
        // Otherwise the selector icon is shown and taps are allowed. Both branches are needed
        // because views are recycled.
        if(recommend.isPraise()){
            holder.praiseView.setEnabled(false);
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_recommend_words_praise_already, 0, 0, 0);
        }else {
            holder.praiseView.setEnabled(true);
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recommend_words_list_praise_selector, 0, 0, 0);
        }

        // The listeners are set again on every bind, so each one captures the comment now shown at
        // this position and not one from an earlier use of the view.
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.praise(recommend);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = RoleIntentFactory.createRoleIntent(activity, recommend.getRid());
                activity.startActivity(intent);
            }
        });

        // Loads the avatar at 36.67 by 36.67 and crops it to a circle. A circular placeholder is
        // shown while it loads.
        Glide.with(activity)
                .load(BarcodeLauncher.getImageUrl(recommend.getImg_path(), 36.67f, 36.67f))
                .placeholder(R.drawable.placeholder_circle)
                .bitmapTransform(new GlideCircleTransform(activity))
                .into(holder.avatarView);

        return view;
    }

    private class RecommendViewHolder{
        TextView nicknameView;
        CircleImageView avatarView;
        TextView contentView;
        TextView praiseView;
        TextView timeView;

        public RecommendViewHolder(View itemView) {
            nicknameView = (TextView) itemView.findViewById(R.id.nicknameTv);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatarIv);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
            praiseView = (TextView) itemView.findViewById(R.id.praiseTv);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
        }
    }
}
