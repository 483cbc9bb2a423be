/*
 * Shows a caller-supplied list of saved note drafts in a RecyclerView, one card per draft.
 * onCreateViewHolder and onBindViewHolder pass straight on to createDraftViewHolder and bindDraft.
 * Each DraftViewHolder sets its tap and long-press listeners once, when it is built, and reads its
 * adapter position only when an event fires, so they stay correct after removals. A tap reopens
 * the draft in the editor through the fragment. A long press asks for confirmation, then deletes
 * the draft from the database on a background task and from the list, and calls the fragment's
 * showEmptyView when none are left.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.outdoors.activity.NoteInfoWriteActivity;
import com.zenvolio.app.module.outdoors.fragment.NoteDraftFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.database.bean.NoteDraft;
import com.zenvolio.core.database.handler.NoteDraftHelper;
import com.zenvolio.core.view.dialog.TextDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoteDraftAdapter extends RecyclerView.Adapter{
    private BaseActivity2 activity;
    /**
     * Kept by reference, so a removal here also changes the caller's list.
     */
    private ArrayList<NoteDraft> drafts;
    private LayoutInflater inflater;
    private NoteDraftFragment listener;
    /**
     * Formats draft times as year-month-day and 24-hour hours:minutes; one instance is shared by
     * all bindings on the main thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public NoteDraftAdapter(final BaseActivity2 activity, final NoteDraftFragment listener, ArrayList<NoteDraft> drafts) {
        this.activity = activity;
        this.drafts = drafts;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return drafts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is really the view type, and it is ignored because every row uses
        // one layout.
        return createDraftViewHolder(parent,position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindDraft((DraftViewHolder) viewHolder,position);
    }

    public void bindDraft(DraftViewHolder holder, int position) {

        NoteDraft draft =  drafts.get(position);
        // With no title, days gets 4dp of bottom padding instead; with a title, the padding goes
        // back to zero, because reused holders keep the old padding.
        if (TextUtils.isEmpty(draft.getTitle())) {
            holder.title.setVisibility(View.GONE);
            holder.days.setPadding(0,0,0, ScreenUtils.dpToPx(4.0f));
        }else{
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(draft.getTitle());
            holder.days.setPadding(0,0,0,0);
        }

        // Days is boxed, so null and zero both hide the view; 3 shows as "3天".
        if (draft.getDays() != null && draft.getDays() > 0) {
            holder.days.setVisibility(View.VISIBLE);
            holder.days.setText(draft.getDays()+"天");
        }else{
            holder.days.setVisibility(View.GONE);
        }

        // getTime is read as epoch milliseconds before it is formatted.
        holder.time.setText(dateFormat.format(new Date(draft.getTime())));

        // Without an image, the cover becomes INVISIBLE instead of GONE, so it keeps its space
        // while the placeholder panel shows.
        if (draft.getImage() != null) {
            holder.noImagePanel.setVisibility(View.GONE);
            holder.cover.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load(draft.getImage())
                    .placeholder(R.color.default_img)
                    .centerCrop()
                    .into(holder.cover);
        }else{
            holder.cover.setVisibility(View.INVISIBLE);
            holder.noImagePanel.setVisibility(View.VISIBLE);
        }

    }



    public DraftViewHolder createDraftViewHolder(ViewGroup parent,
                                             int viewType) {
        return new DraftViewHolder(inflater
                .inflate(R.layout.list_item_note_drafts, parent, false));

    }

    class DraftViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView title;
        private TextView days;
        private TextView time;
        private View noImagePanel;

        public DraftViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.titleTv);
            days = (TextView) itemView.findViewById(R.id.daysTv);
            time = (TextView) itemView.findViewById(R.id.timeTv);
            noImagePanel = itemView.findViewById(R.id.noImagePanel);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 means the holder has no current adapter position, e.g. during a removal,
                    // so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == -1) {
                        return;
                    }
                    NoteDraft draft = drafts.get(position);
                    // The fragment is the launcher with request code 100; null tags stay null
                    // rather than becoming an empty array, and null days becomes 0.
                    NoteInfoWriteActivity.launchForEdit(listener, 100,draft.getRid(), draft.getImage(),
                            draft.getTags() == null ? null : draft.getTags().split(","), draft.getTitle(),
                            draft.getDays() == null ? 0 : draft.getDays(), draft.getIntro(), draft.getContent(),
                            draft.getId());
                }
            });
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is fixed when the long press happens, and the confirm button
                    // uses it later.
                    final int position = getAdapterPosition();
                    if (position == -1) {
                        // Returning true consumes the long press even when it is ignored, so no
                        // normal tap follows it.
                        return true;
                    }
                    final TextDialog dialog = new TextDialog().create(activity);
                    dialog.setTitle("删除此草稿？");
                    dialog.addButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.addButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // read the id now, the item is removed from the list before the task runs
                            final Long draftId = drafts.get(position).getId();
                            // The database delete runs off the main thread, and the list update
                            // below does not wait for it.
                            CommonUtils.executeAsync(new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    NoteDraftHelper.deleteNoteDraft(draftId);
                                    return null;
                                }
                            });
                            dialog.dismiss();
                            // The item is removed from the list before notifyItemRemoved(position) runs.
                            drafts.remove(position);
                            notifyItemRemoved(position);
                            // Once the last draft is removed, the fragment is told to show its
                            // empty state.
                            if(drafts.size() == 0){
                                listener.showEmptyView();
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

}
