/*
 * Binds each LiveUploadItem to a recycled list row: the cover from the room's cover file, the
 * title, the progress, the remaining size, and either a publish button or an upload/pause button,
 * depending on whether the room exists on the server. The row views get room-specific tags at
 * every bind. Clicks go to the Context when it is a View.OnClickListener, so the Activity both
 * handles the buttons and updates rows in place without going through the adapter.
 */
package com.zenvolio.core.video.live;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvolio.core.R;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.video.live.upload.UploadService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 待上传直播房间列表。进度条、已上传大小、上传速度的控件以 "progressBar"/"fileLengthTv"/"uploadSpeedTv"
 * 加房间号为 tag，供 LiveUploadActivity 直接刷新；删除、上传/暂停、发布的点击交给 Context（LiveUploadActivity）。
 */
public class LiveUploadAdapter extends BaseAdapter {

    private final Context context;
    private final List<LiveUploadItem> items;
    private final LayoutInflater inflater;
    private final DecimalFormat sizeFormat = new DecimalFormat("#0.0");

    public LiveUploadAdapter(Context context, List<LiveUploadItem> items) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show up on the next
        // getView.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_live_upload, parent, false);
            holder = new ViewHolder();
            holder.coverIv = (ImageView) convertView.findViewById(R.id.coverIv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.fileLengthTv = (TextView) convertView.findViewById(R.id.fileLengthTv);
            holder.uploadSpeedTv = (TextView) convertView.findViewById(R.id.uploadSpeedTv);
            holder.uploadOrStopIv = (ImageView) convertView.findViewById(R.id.uploadOrStopIv);
            holder.publishTv = (TextView) convertView.findViewById(R.id.publishTv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.deleteIv);
            // Listeners are set once per inflated row because they do not depend on position; when
            // the Context is not a listener, the buttons get none.
            if (context instanceof View.OnClickListener) {
                View.OnClickListener listener = (View.OnClickListener) context;
                holder.uploadOrStopIv.setOnClickListener(listener);
                holder.publishTv.setOnClickListener(listener);
                holder.deleteIv.setOnClickListener(listener);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LiveUploadItem item = items.get(position);
        LiveRoom room = item.getRoom();
        String roomNo = room.getRoomNo();
        holder.titleTv.setText(room.getTitle());
        File cover = new File(LiveRecorderActivity.getCoverPath(roomNo));
        if (cover.exists()) {
            holder.coverIv.setImageBitmap(BitmapFactory.decodeFile(cover.getAbsolutePath()));
        } else {
            // Clears a cover left over from the room this recycled row showed before.
            holder.coverIv.setImageDrawable(null);
        }
        // Tags are reset on each bind because a recycled row may have shown another room; a stale
        // tag would send that room's live updates to this row.
        holder.progressBar.setTag("progressBar" + roomNo);
        holder.progressBar.setProgress(item.getProgress());
        holder.fileLengthTv.setTag("fileLengthTv" + roomNo);
        // One decimal place: 12.36 shows as 12.4MB.
        holder.fileLengthTv.setText(sizeFormat.format(item.getSizeMb()) + "MB");
        // The speed text itself is not set here; it only changes when it is updated through its
        // tag.
        holder.uploadSpeedTv.setTag("uploadSpeedTv" + roomNo);
        // a room not yet created on the server is published first, then uploaded
        boolean created = room.getRoomCreated();
        holder.publishTv.setVisibility(created ? View.GONE : View.VISIBLE);
        holder.uploadOrStopIv.setVisibility(created ? View.VISIBLE : View.GONE);
        // The upload/pause state comes from one global flag, so every visible row shows the same
        // state.
        holder.uploadOrStopIv.setSelected(UploadService.isUploading());
        return convertView;
    }

    private static class ViewHolder {
        ImageView coverIv;
        TextView titleTv;
        ProgressBar progressBar;
        TextView fileLengthTv;
        TextView uploadSpeedTv;
        ImageView uploadOrStopIv;
        TextView publishTv;
        ImageView deleteIv;
    }
}
