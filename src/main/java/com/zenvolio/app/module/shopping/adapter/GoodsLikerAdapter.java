/*
 * Lists the users who liked a goods item, one list_item_goods_liker row each, from a list passed
 * in at construction. getView fills in the nickname, signature, formatted time and circular
 * avatar. It adds a sex badge to the avatar's lower right and hides the world tag. Rows reuse a
 * LikerHolder kept in the view tag, created on first use by getHolder.
 */
package com.zenvolio.app.module.shopping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.network.restful.api.request.business.GoodsLikerResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.view.CircleImageView;

import java.util.ArrayList;

public class GoodsLikerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is used directly; getCount and getLiker read it without a null check.
     */
    private ArrayList<GoodsLikerResponse.PraiseInfos> likers;
    private BaseActivity2 context;

    public GoodsLikerAdapter(BaseActivity2 context, ArrayList<GoodsLikerResponse.PraiseInfos> likers) {
        this.context = context;
        this.likers = likers;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Creates a holder only for a view whose tag is empty, so recycled rows skip the findViewById
     * lookups.
     */
    private LikerHolder getHolder(View convertView) {
        LikerHolder holder = (LikerHolder) convertView.getTag();
        if (holder == null) {
            holder = new LikerHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    public GoodsLikerResponse.PraiseInfos getLiker(int position) {
        return likers.get(position);
    }

    @Override
    public int getCount() {
        return likers.size();
    }

    @Override
    public Object getItem(int position) {
        return getLiker(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the row root's layout parameters are not applied.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_goods_liker, null);
        LikerHolder holder = getHolder(convertView);

        GoodsLikerResponse.PraiseInfos liker = likers.get(position);
        holder.nicknameView.setText(liker.getNickname());
        holder.signatureView.setText(liker.getSignature());
        holder.timeView.setText(TimeUtils.formatDateTime(liker.getCreateTime()));
        // Sex 1 gets the man badge, and any other value gets the woman badge.
        holder.avatarView.setDrawableRightBottomResource(liker.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);
        // Glide ties the load to the activity's lifecycle, and the avatar is cropped to a circle
        // at the resized size.
        Glide.with(context)
                .load(
                        CommonUtils.getResizedImageUrl(liker.getImg_path(),
                                36.67f, 36.67f))
                .placeholder(R.drawable.placeholder_circle)
                .bitmapTransform(new GlideCircleTransform(context))
                .into(holder.avatarView);
        // Hidden on every bind, so rows in this list never show the tag, even when recycled.
        holder.worldTagView.setVisibility(View.GONE);

        return convertView;
    }

    private class LikerHolder {

        CircleImageView avatarView;
        TextView nicknameView;
        TextView signatureView;
        TextView timeView;
        TextView worldTagView;

        public LikerHolder(View convertView) {
            avatarView = (CircleImageView) convertView.findViewById(R.id.avatarIv);
            nicknameView = (TextView) convertView.findViewById(R.id.nicknameTv);
            signatureView = (TextView) convertView.findViewById(R.id.signatureTv);
            timeView = (TextView) convertView.findViewById(R.id.timeTv);
            worldTagView = (TextView) convertView.findViewById(R.id.tv_world_tag);
        }
    }
}
