/*
 * Shows a selectable friend list in which each row displays a member's avatar, nickname and a
 * checkbox for their isSelect flag. Tapping a row flips isSelect on the shared member object, so
 * the choice survives view recycling and is visible to whoever owns the list.
 */
package com.zenvolio.core.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.adapter.HeaderFooterAdapter;
import com.zenvolio.core.util.ImageLoader;
import com.zenvolio.core.chat.bean.GroupChatMember;

import java.util.List;

public class ChooseFriendAdapter extends HeaderFooterAdapter {
    private Context context;
    /**
     * Held by reference, so the caller's changes show up after a notify call and selection changes
     * here show up in the caller's list.
     */
    private List<GroupChatMember> friends;

    public ChooseFriendAdapter(Context context, List<GroupChatMember> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendViewHolder) {
            // The member is captured as final so the click listener toggles this exact object,
            // even if the list is reordered later.
            final GroupChatMember member = friends.get(position);
            ImageLoader.loadTransformedImage(friends.get(position).avatar, ((FriendViewHolder) holder).ivUserLogo);
            ((FriendViewHolder) holder).tvUserName.setText(friends.get(position).nick_name);
            ((FriendViewHolder) holder).cbFriend.setChecked(member.isSelect);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is derived from the model, not the checkbox, so the view and
                    // the isSelect flag always stay in step.
                    boolean isChoose = !member.isSelect;
                    ((FriendViewHolder) holder).cbFriend.setChecked(isChoose);
                    member.isSelect = isChoose;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.item_choose_friend, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public int getDataCount() {
        // Read from the live list on each call, so the item count follows any changes the caller
        // makes.
        return friends.size();
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_friend)
        CheckBox cbFriend;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.iv_user_logo)
        ImageView ivUserLogo;
        @BindView(R.id.ll_friend_main)
        LinearLayout llFriendMain;

        FriendViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields through the generated ViewBinding for this holder.
            ButterKnife.bind(this, itemView);
        }
    }
}
