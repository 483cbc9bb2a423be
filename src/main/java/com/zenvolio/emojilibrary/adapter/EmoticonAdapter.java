/*
 * Lists emoticon thumbnails, loading each image with Glide from a PNG file under the directory
 * given by setDirectory. The caller sets the directory and the emoticon list before the view asks
 * for items. setEmoticons only replaces the reference, so showing a new list needs a
 * notifyDataSetChanged call from outside.
 */
package com.zenvolio.emojilibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolio.emojilibrary.R2;
import com.zenvolio.emojilibrary.bean.EmoticonBean;
import com.zenvolio.emojilibrary.ui.EmojiHost;

import java.io.File;
import java.util.List;

public class EmoticonAdapter extends BaseAdapter {

    private List<EmoticonBean.Emoticon> emoticons;

    private String directory;

    private EmojiHost host;

    private Context context;

    public EmoticonAdapter (Context context, EmojiHost emojiHost) {
        this.context = context;
        this.host = emojiHost;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setEmoticons(List<EmoticonBean.Emoticon> emoticons) {
        this.emoticons = emoticons;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty, so the view asks for no positions from it.
        return emoticons != null ? emoticons.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return emoticons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R2.layout.emoticon_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R2.id.emoticon_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmoticonBean.Emoticon emoticon = (EmoticonBean.Emoticon) getItem(i);
        if (emoticon != null){
            Glide.with(host).load("file://" + directory + File.separator + "thumbnail" + File.separator + emoticon.getId()
                    + ".png").override(emoticon.getWidth(), emoticon.getHeight()).into(holder.icon);
        }

        return convertView;
    }

    class ViewHolder{
        ImageView icon;
    }
}
