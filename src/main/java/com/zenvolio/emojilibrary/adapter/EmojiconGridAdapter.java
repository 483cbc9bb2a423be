/*
 * Fills a grid with emoji images from a list or array of Emojicon, reusing each cell's inflated
 * view and its holder. Each emoji's code is mapped to a drawable through EmojiUtils. When the
 * array constructor turns showDelete on, the cell at position 20 shows a delete image instead.
 */
package com.zenvolio.emojilibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenvolio.emojilibrary.R2;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.util.EmojiUtils;

import java.util.List;

public class EmojiconGridAdapter extends ArrayAdapter<Emojicon> {

    private boolean compactMode = false;

    private boolean showDelete = false;


    public EmojiconGridAdapter(Context context, List<Emojicon> data, boolean compactMode) {
        super(context, R2.layout.emojicon_item, data);
        this.compactMode = compactMode;
    }

    /**
     * Only this constructor can turn showDelete on; the list constructor leaves it false.
     */
    public EmojiconGridAdapter(Context context, Emojicon[] data, boolean compactMode,boolean showDelete) {
        super(context, R2.layout.emojicon_item, data);
        this.compactMode = compactMode;
        this.showDelete = showDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is stored as the view's tag so that a recycled view skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R2.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.emojiIcon = (ImageView) convertView.findViewById(R2.id.emojicon_icon);
            holder.deleteIcon = (ImageView) convertView.findViewById(R2.id.delIv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Emojicon emojicon = getItem(position);
        // position 20 shows the delete button when enabled
        if (showDelete && position == 20) {
            holder.deleteIcon.setImageResource(R2.drawable.emoji_delete);
        } else if (emojicon != null){
            holder.emojiIcon.setImageResource(EmojiUtils.getDrawableRes(emojicon.getEmojiCode()));
        }

        return convertView;
    }

    class ViewHolder{
        ImageView emojiIcon;
        ImageView deleteIcon;
    }
}
