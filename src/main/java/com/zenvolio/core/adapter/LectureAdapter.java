/*
 * Lists JZType entries in a RecyclerView as text rows and gives selected entries a distinct
 * background. The caller's list is held as given, so changes to its select flags appear once the
 * rows are bound again.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.video.bean.JZType;

import java.util.List;

public class LectureAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<JZType> lectures;

    public LectureAdapter(Context context, List<JZType> data){
        this.context = context;
        this.lectures = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only rows of this adapter's own holder type are filled; any other holder passed in is
        // left untouched.
        if (holder instanceof ViewHolder){
            ((ViewHolder)holder).tvLecture.setText(lectures.get(position).getName());
            // Both branches set a background, so a recycled row that showed a selected entry goes
            // back to white when it holds an unselected one.
            if (lectures.get(position).isSelect()){
                ((ViewHolder)holder).tvLecture.setBackgroundResource(com.zenvolio.core.ResourceIds.DrawableRes2.bg_selected_line);

            }else{
                ((ViewHolder)holder).tvLecture.setBackgroundColor(Color.WHITE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(com.zenvolio.core.ResourceIds.LayoutRes.item_lecture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getDataCount() {
        return lectures.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.showRMB)
        TextView tvLecture;
        ViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
