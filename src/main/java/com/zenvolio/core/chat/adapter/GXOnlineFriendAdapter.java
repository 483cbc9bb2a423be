/*
 * Shows member avatars in a grid and can size each avatar as a square that is a fraction of screen
 * width. The members list is held by reference, so callers update it in place and then notify the
 * adapter.
 */
package com.zenvolio.core.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.adapter.HeaderFooterAdapter;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.chat.bean.GroupChatMember;

import java.util.List;

public class GXOnlineFriendAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<GroupChatMember> members;
    /**
     * Fraction of screen width used for both avatar sides. A value of 0 keeps the layout's own
     * size.
     */
    private float logoScale;

    public GXOnlineFriendAdapter(Context context, List<GroupChatMember> members, float logoScale) {
        this.context = context;
        this.members = members;
        this.logoScale = logoScale;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Sizing is redone on every bind because holders are recycled. For example, a scale of
            // 0.15 on a 1080 px screen gives 162 px, truncated by the int cast.
            if (logoScale != 0) {
                ViewGroup.LayoutParams lp = ((ViewHolder) holder).ivUserLogo.getLayoutParams();
                lp.width = (int) (ScreenUtils.getScreenWidth() * logoScale);
                lp.height = (int) (ScreenUtils.getScreenWidth() * logoScale);
                ((ViewHolder) holder).ivUserLogo.setLayoutParams(lp);
            }
            ImageLoader.loadTransformedImage(members.get(position).avatar, ((ViewHolder) holder).ivUserLogo);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.item_join_gx, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getDataCount() {
        // Counts the live list, so in-place clear and addAll by the owner change the grid after
        // notifyDataSetChanged.
        return members.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_user_logo)
        ImageView ivUserLogo;

        ViewHolder(View itemView) {
            super(itemView);
            // Binds ivUserLogo through the generated ViewBinding for this holder.
            ButterKnife.bind(this, itemView);
        }
    }
}
