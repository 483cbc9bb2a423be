/*
 * Shows recommended users and clubs in a three-column grid, each section under a full-width title
 * row, with every item preselected; tapping an avatar toggles it. The adapter's positions run as
 * the user title, the users, the club title, then the clubs, and a section is left out when its
 * list is null or empty. The selected IDs live in two lists that setData resets to all given IDs
 * and that the avatar clicks then update. The close icon dismisses the dialog, but an outside
 * touch does not.
 */
package com.zenvolio.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.circle.Club;
import com.zenvolio.emojilibrary.view.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeDialog extends Dialog {
    private TextView titleTv;
    private TextView sureTv;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private RecommendAdapter adapter;
    private List<UserRole> users;
    private List<Club> clubs;
    private List<Long> selectedUserIds;
    private List<Long> selectedClubIds;
    private final int TYPE_TITLE = 1;
    private final int TYPE_ITEM = 2;
    private View contentView;
    private Context context;
    private float widthRatio = 0.9f;

    public WelcomeDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        initView(context);
        selectedUserIds = new ArrayList<>();
        selectedClubIds = new ArrayList<>();
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_recommend_list_v2, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rem_grid);
        titleTv = (TextView) contentView.findViewById(R.id.rem_title_tv);
        sureTv = (TextView) contentView.findViewById(R.id.rem_sure_tv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new RecommendAdapter();
        recyclerView.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Titles take the whole row of three columns
            @Override
            public int getSpanSize(int position) {
                // Title rows span all 3 columns, and items take 1 each, so each section starts on
                // a fresh row.
                return adapter != null && adapter.getItemViewType(position) == TYPE_TITLE ? 3 : 1;
            }
        });

        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Keeps the list free of duplicates. Because id is a Long, remove calls remove(Object) and
     * drops the matching value, not an index.
     */
    private void setUserSelected(Long id, boolean selected) {
        if (selected) {
            if (!selectedUserIds.contains(id))
                selectedUserIds.add(id);
        } else {
            selectedUserIds.remove(id);
        }
    }

    private void setClubSelected(Long id, boolean selected) {
        if (selected) {
            if (!selectedClubIds.contains(id))
                selectedClubIds.add(id);
        } else {
            selectedClubIds.remove(id);
        }
    }

    public void setSureListener(View.OnClickListener listener) {
        sureTv.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
        titleTv.getPaint().setFakeBoldText(true);
    }

    /**
     * Replaces both data sets, clears the previous selections and reselects every new ID, so
     * everything starts checked. Null lists are allowed and simply hide their section.
     */
    public void setData(List<UserRole> users, List<Club> clubs) {
        this.users = users;
        this.clubs = clubs;
        selectedUserIds.clear();
        selectedClubIds.clear();
        if (users != null) {
            for (UserRole u : users) {
                setUserSelected(u.getId(), true);
            }
        }

        if (clubs != null) {
            for (Club c : clubs) {
                setClubSelected(c.getId(), true);
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is 90% of the display width, so 1080 px gives 972 px.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        getWindow().setAttributes(lp);
    }

    class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each non-empty section adds one title plus its items; for example, 2 users and 3 clubs
         * give 3 + 4 = 7 positions.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (users != null && users.size() > 0)
                count += 1 + users.size();
            if (clubs != null && clubs.size() > 0) {
                count += 1 + clubs.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always a title: the user title, or the club title when there are no
            // users. With users present, the club title sits at users.size() + 1; for example, 2
            // users put the titles at 0 and 3.
            if (position == 0 || (users != null && users.size() > 0 && users.size() + 1 == position))
                return TYPE_TITLE;
            else
                return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view = null;
            switch (viewType) {
                case TYPE_TITLE:
                    view = inflater.inflate(R.layout.list_item_recommend_title, parent, false);
                    viewHolder = new TitleHolder(view);
                    break;
                case TYPE_ITEM:
                    view = inflater.inflate(R.layout.list_item_recommend, parent, false);
                    viewHolder = new ItemHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleHolder) {
                TitleHolder titleHolder = (TitleHolder) holder;
                // Only position 0 with users present gets the user heading; every other title row
                // gets the club heading.
                if (users != null && users.size() > 0 && position == 0)
                    titleHolder.bind("推荐用户");
                else
                    titleHolder.bind("推荐圈子");
            } else if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                // Without users, clubs start at position 1. With users, they start after the club
                // title at users.size() + 1, so with 2 users, position 4 maps to clubs.get(4 - 2 -
                // 2) = clubs.get(0).
                if (users == null || users.size() == 0) {
                    itemHolder.bindClub(clubs.get(position - 1), context);
                } else if (position > users.size()) {
                    itemHolder.bindClub(clubs.get(position - users.size() - 2), context);
                } else
                    itemHolder.bindUser(users.get(position - 1), context);
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        ImageView selIv;

        public ItemHolder(View view) {
            super(view);
            avatarIv = (ImageView) view.findViewById(R.id.item_iv);
            selIv = (ImageView) view.findViewById(R.id.item_sel);
            nameTv = (TextView) view.findViewById(R.id.item_name_tv);
        }

        /**
         * The check mark is read from the selected list on every bind, and a fresh listener is
         * attached, so a recycled holder toggles the user it currently shows.
         */
        public void bindUser(final UserRole u, Context context) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal);
            Glide.with(context).
                    load(BarcodeLauncher.resizeImageUrl(u.getImgPath(), size, size))
                    .placeholder(R.drawable.placeholder_avatar144)
                    .bitmapTransform(new GlideCircleTransform(context))
                    .into(avatarIv);
            nameTv.setText(u.getNickname());
            selIv.setSelected(selectedUserIds.contains(u.getId()));
            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is flipped first, and its new state is then recorded, which keeps
                    // the icon and selectedUserIds in step.
                    selIv.setSelected(!selIv.isSelected());
                    setUserSelected(u.getId(), selIv.isSelected());
                }
            });
        }

        /**
         * Mirrors bindUser but records the change in selectedClubIds and shows the club name.
         */
        public void bindClub(final Club c, Context context) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal);
            Glide.with(context).load(BarcodeLauncher.resizeImageUrl(c.getImgPath(), size, size))
                    .placeholder(R.drawable.placeholder_avatar144)
                    .bitmapTransform(new GlideCircleTransform(context))
                    .into(avatarIv);
            nameTv.setText(c.getClubName());
            selIv.setSelected(selectedClubIds.contains(c.getId()));
            avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selIv.setSelected(!selIv.isSelected());
                    setClubSelected(c.getId(), selIv.isSelected());
                }
            });
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        private EmojiconTextView titleTv;

        public TitleHolder(View view) {
            super(view);
            titleTv = (EmojiconTextView) view.findViewById(R.id.title_tv);
        }

        public void bind(String title) {
            titleTv.setText(title);
        }
    }

}
