/*
 * Shows a grid of the device's MP4 videos from the external media store, led by one cell that
 * opens the recorder, and returns the chosen or recorded file's path and duration in milliseconds
 * as the activity result. onCreate builds the list and the adapter, which share one list instance.
 * Each onResume cancels any pending load, resets the list to the recorder cell alone and starts a
 * background query whose results are appended on the main thread. A tap on a video checks an
 * optional size limit and whether a frame can be decoded before finishing. A recorded clip comes
 * back through onActivityResult under request code 2.
 */
package com.zenvolio.core.video.videopicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.video.activity.VideoRecorderActivity;
import com.zenvolio.core.video.thumbnail.VideoThumbnails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class VideoPickerActivity extends TitleBarActivity {
    /**
     * The query task most recently started by loadVideos, kept so that onResume and onDestroy can
     * cancel it.
     */
    private AsyncTask loadTask;
    private VideoPickerAdapter adapter;
    /**
     * Limit in megabytes read from the launching intent; a value of 0 or less turns the size check
     * off.
     */
    private int maxPickSize;
    /**
     * Position 0 holds the type 1 recorder cell and the queried videos follow it, so adapter
     * positions match this list's indexes.
     */
    private ArrayList<VideoItem> videoList;

    private void loadVideos() {
        // The query runs in doInBackground, off the main thread; onPostExecute runs on the main
        // thread, so the shared list is changed and the adapter notified there.
        CommonUtils.executeTask(loadTask = new AsyncTask<Object, Void, ArrayList<VideoItem>>() {
            protected ArrayList<VideoItem> doInBackground(Object... args) {
                return queryVideos();
            }

            protected void onPostExecute(ArrayList<VideoItem> items) {
                super.onPostExecute(items);
                // Appends after the recorder cell that onResume has already placed at index 0.
                VideoPickerActivity.this.videoList.addAll(items);
                VideoPickerActivity.this.adapter.notifyDataSetChanged();
            }
        }, new Object[0]);
    }

    /**
     * The duration must already be in milliseconds, because both callers convert
     * to that unit before calling.
     */
    private void finishWithResult(String path, int duration) {
        Intent data = new Intent();
        data.putExtra("extra_video_path", path);
        data.putExtra("extra_video_time", duration);
        setResult(RESULT_OK, data);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxPickSize = getIntent().getIntExtra("extra_max_pick_size", 0);
        setContentView(ResourceIds.LayoutRes.activity_video_picker);
        setTitle2("选择视频");
        GridView gridView = (GridView) findViewById(ResourceIds.Id.gridView);
        // The adapter keeps this same list instance, so later changes show up once
        // notifyDataSetChanged is called.
        videoList = new ArrayList();
        adapter = new VideoPickerAdapter(this, videoList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first cell opens the recorder instead of picking an existing video
                if (position == 0) {
                    Intent intent = new Intent(VideoPickerActivity.this, VideoRecorderActivity.class);
                    // Passes the caller's long-duration flag on to the recorder unchanged,
                    // defaulting to false.
                    boolean isLong = getIntent().getBooleanExtra("extra_capture_long_duration", false);
                    intent.putExtra("extra_capture_long_duration", isLong);
                    // Request code 2 is the only one onActivityResult acts on.
                    startActivityForResult(intent, 2);
                    return;
                }
                VideoItem videoItem = adapter.getVideoItem(position);
                // The limit is compared in bytes; for example, maxPickSize 20 gives 20 * 1024 *
                // 1024 = 20971520, so a 25 MB file shows the toast and is not returned.
                if (maxPickSize > 0 && videoItem.getSize() > (maxPickSize * 1024) * 1024) {
                    Toast.makeText(VideoPickerActivity.this, "请选择小于" + maxPickSize + "M的视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Decoding a frame serves only as a check that the file is readable, so the bitmap
                // is released right after the null test.
                Bitmap thumbnail = VideoThumbnails.createFrameThumbnail(videoItem.getPath(), 3);
                if (thumbnail == null) {
                    Toast.makeText(VideoPickerActivity.this, "无法识别此视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                thumbnail.recycle();
                // The item holds whole seconds, so a 12 second clip is returned as 12000 ms; any
                // fraction of a second was already dropped by queryVideos.
                finishWithResult(videoItem.getPath(), videoItem.getDuration() * 1000);
            }
        });
        // Gives the grid its recorder cell even before the first onResume, which clears the list
        // and adds the cell again.
        VideoItem videoItem = new VideoItem();
        videoItem.setType(1);
        videoList.add(videoItem);
    }

    protected void onDestroy() {
        // Cancelling keeps a query that is still running from touching the list and adapter after
        // the activity is gone.
        loadTask.cancel(true);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Without this, an earlier query's onPostExecute could append a second copy of the videos
        // after the clear below.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Reloads on every resume, so files added while the picker was in the background, such as
        // a new recording, appear.
        videoList.clear();
        VideoItem videoItem = new VideoItem();
        videoItem.setType(1);
        videoList.add(videoItem);
        loadVideos();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    int duration;
                    String videoPath = data.getStringExtra("extra_video_path");
                    // The player is prepared only to read the clip's length in milliseconds, and
                    // it is released on both the success and the failure path.
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(videoPath);
                        mediaPlayer.prepare();
                        duration = mediaPlayer.getDuration();
                        mediaPlayer.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        duration = 0;
                    }
                    // MediaPlayer reports -1 when the length is unknown, and 0 is set here on
                    // failure; either one falls back to the length the recorder put in its result.
                    if (duration == -1 || duration == 0) {
                        duration = data.getIntExtra("extra_video_time", 0);
                    }
                    finishWithResult(videoPath, duration);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private ArrayList<VideoItem> queryVideos() {
        ArrayList<VideoItem> list = new ArrayList();
        try {
            // Rows come sorted by ascending _id; the reverse at the end puts the highest ids
            // first.
            Cursor videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id", "duration", "_size"}, null, null, "_id");
            if (videoCursor != null && videoCursor.getCount() > 0) {
                while (videoCursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    int index = videoCursor.getColumnIndex("_data");
                    String path = videoCursor.getString(index);
                    // Keeps only paths ending in .mp4, in any letter case.
                    if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".mP4") || path.endsWith(".Mp4")) {
                        item.setPath(videoCursor.getString(index));
                        // The media store gives the duration in milliseconds, and it is truncated
                        // to whole seconds; for example, 65432 ms becomes 65.
                        int duration = (int) videoCursor.getLong(videoCursor.getColumnIndex("duration"));
                        if (duration != 0) {
                            duration /= 1000;
                        }
                        item.setDuration(duration);
                        // The size in bytes is narrowed to int, capped at the largest int value.
                        item.setSize((int) Math.min(videoCursor.getLong(videoCursor.getColumnIndex("_size")), Integer.MAX_VALUE));
                        list.add(item);
                    }
                }
                // Managed cursors are closed by the activity on newer platforms
                if (Build.VERSION.SDK_INT < 14) {
                    videoCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(list);
        return list;
    }
}
