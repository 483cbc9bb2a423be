/*
 * Lists the current user's recorded live rooms whose video parts are still stored locally, and
 * drives their upload through a started and bound UploadService and its UploadQueueThread. On
 * creation it starts and binds the service, then checks in the background whether any rooms and
 * upload tasks remain. It loads one LiveUploadItem per room, with a progress and remaining size
 * computed from that room's first and last stored task. Row buttons publish a room to the server,
 * start, pause or queue its upload, or delete it with its files, and UploadService.class is the
 * lock around the shared waiting-room list. Progress arrives through UploadProgressCallback, which
 * writes the pending megabytes into a field that a one-second Handler tick turns into a speed
 * label, and completion callbacks drop finished rooms from the list.
 */
package com.zenvolio.core.video.live;

import com.alibaba.sdk.android.oss.ServiceException;

import com.alibaba.sdk.android.oss.ClientException;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.video.live.db.DbLiveRoomUtils;
import com.zenvolio.core.video.live.db.DbLiveUploadTaskUtils;
import com.zenvolio.core.video.live.request.CreateRoomParam;
import com.zenvolio.core.video.live.request.CreateRoomResponse;
import com.zenvolio.core.video.live.upload.QueuedUploadTask;
import com.zenvolio.core.video.live.upload.UploadCallback;
import com.zenvolio.core.video.live.upload.UploadQueueThread;
import com.zenvolio.core.video.live.upload.UploadService;
import com.zenvolio.core.view.dialog.TextDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上传直播房间的视频
 */
public class LiveUploadActivity extends TitleBarActivity implements UploadQueueThread.UploadListener {

    private static final String TAG = "LiveUploadActivity";

    private LiveUploadAdapter adapter;
    /**
     * Backs the adapter and is the list every room lookup scans by room number; loadRooms fills it
     * once, and it shrinks on delete or when a room finishes uploading.
     */
    private ArrayList<LiveUploadItem> rooms;

    private ListView listView;
    /**
     * Last looked-up row views, cached so repeated updates for the same room skip findViewWithTag;
     * each getter refetches when the cached view's tag names a different room.
     */
    private TextView uploadSpeedTextView;
    private ProgressBar progressBar;
    private TextView fileLengthTextView;
    private RoomProgressHandler progressHandler;

    /**
     * 是否自动发布并上传，通过Intent传入
     */
    private boolean autoUpload;

    //尚未上传的文件大小，MB
    private float pendingMb;
    /**
     * Pattern "#0.0" keeps one decimal and at least one integer digit, so 3.14159 MB shows as
     * "3.1".
     */
    public DecimalFormat sizeFormat;

    /**
     * Kept after onServiceConnected unbinds, so the activity holds a direct reference rather than
     * a live binding; it stays null until the first connection.
     */
    private UploadService uploadService;
    /**
     * Set on the first connection only, so checkAllUploaded and therefore loadRooms run once even
     * though the service is rebound after a pause or delete.
     */
    private boolean serviceInitialized;
    private ServiceConnection serviceConnection;

    /**
     * startUploadOnBind, currentRoomNo and pendingView carry a deferred start across a rebind:
     * they are set before bindService and consumed in onServiceConnected, which calls
     * resumeUploadTasks for currentRoomNo and re-enables pendingView.
     */
    private boolean startUploadOnBind;
    private String currentRoomNo;
    private View pendingView;

    /**
     * Measures upload speed once per second from how much pendingMb shrank since the previous
     * tick.
     */
    private class RoomProgressHandler extends Handler {

        /**
         * pendingMb at the previous tick; it starts at 0, so the first tick sees a negative
         * difference and only records the baseline.
         */
        private float lastMb;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Rescheduling before the checks keeps the tick running even when this tick
                    // shows nothing; only removeCallbacksAndMessages stops it.
                    sendEmptyMessageDelayed(1, 1000);
                    float m = lastMb - pendingMb;
                    lastMb = pendingMb;
                    // A negative change means more is pending than a second ago, as on the first
                    // tick or after a larger room starts, so no speed is shown for that second.
                    if (m < 0) return;
                    // This value is in kilobytes per second. An upload of 0.5 MB during one tick
                    // gives 512, which showUploadSpeed shows as "512KB/S".
                    int bytes = (int) (m * 1024f / 1.0);
                    showUploadSpeed(bytes);
                    break;
            }
        }
    }

    /**
     * Shows the KB/S value in the row of the room the upload thread is on, switching to MB/S at
     * 1024 and above. It reads uploadService without a null check, so the tick must only be
     * started after the service has connected, as both callers do.
     */
    private void showUploadSpeed(int bytes) {
        if (bytes >= 1024) {
            // Adding 0.05 before cutting to one decimal rounds to the nearest tenth: 1536 gives
            // 1.55, cut to "1.5"; 2048 gives 2.05, and since the digit after the point is 0 the
            // text becomes "2".
            String text = String.valueOf((bytes / 1024f + 0.05f));
            if (text.contains(".")) {
                int index = text.lastIndexOf(".");
                if (text.substring(index + 1, index + 2).equals("0")) {
                    text = text.substring(0, index);
                } else {
                    text = text.substring(0, index + 2);
                }
            }
            // 获取当前正在上传的房间
            String roomNo = uploadService.getUploadThread().getCurrentRoomNo();
            // Null when that room's row is not currently laid out, and then nothing is updated.
            TextView textView = getSpeedTextView(roomNo);
            if (textView != null) textView.setText(text + "MB/S");
        } else {
            String roomNo = uploadService.getUploadThread().getCurrentRoomNo();
            TextView textView = getSpeedTextView(roomNo);
            if (textView != null) textView.setText(bytes + "KB/S");
        }
    }

    /**
     * The extra key must match the one read in onCreate; true makes the screen publish and start
     * the first listed room as soon as rooms load.
     */
    public static void start(Activity activity, boolean autoUpload) {
        Intent intent = new Intent(activity, LiveUploadActivity.class);
        intent.putExtra("extra_auto_upload", autoUpload);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoUpload = getIntent().getBooleanExtra("extra_auto_upload", false);
        setContentView(R.layout.activity_live_upload);
        setTitle2("发布直播");
        sizeFormat = new DecimalFormat("#0.0");
        listView = (ListView) findViewById(R.id.listView);
        rooms = new ArrayList<>();
        adapter = new LiveUploadAdapter(this, rooms);
        listView.setAdapter(adapter);

        progressHandler = new RoomProgressHandler();
        // The same connection object is reused for every bind in this class, so this callback
        // handles both the first connection and every later restart of the service.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil2.logError(TAG, "onServiceConnected");
                uploadService = ((UploadService.LocalBinder) service).getService();
                // Unbinding at once leaves the service running only because startService was also
                // called; the reference taken above stays usable.
                unbindService(serviceConnection);

                //只需要检查一次
                if (!serviceInitialized) {
                    serviceInitialized = true;
                    checkAllUploaded();
                }
                // A pending start is honoured only when the thread has no tasks; if tasks remain
                // from an earlier session, the activity instead reattaches its listener and a
                // fresh progress callback to the running thread.
                if (uploadService.getUploadThread().getTaskCount() == 0 && startUploadOnBind) {
                    startUploadOnBind = false;
                    resumeUploadTasks(null);
                } else if (uploadService.getUploadThread().getTaskCount() > 0) {
                    uploadService.getUploadThread().setListener(LiveUploadActivity.this);
                    UploadProgressCallback callback = new UploadProgressCallback(uploadService.getUploadThread());
                    uploadService.getUploadThread().setProgressListener(callback);
                    //开始一秒一次的流量衡量
                    progressHandler.removeCallbacksAndMessages(null);
                    progressHandler.sendEmptyMessage(1);
                }
                // pendingView is the button disabled while waiting for the restart; it is not
                // cleared here.
                if (pendingView != null) {
                    pendingView.setEnabled(true);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil2.logError(TAG, "onServiceDisconnected");
            }
        };

        // Flag 0 does not create the service on bind, so the connection arrives only after
        // startService has brought the service up.
        Intent intent = new Intent(this, UploadService.class);
        bindService(intent, serviceConnection, 0);
        startService(intent);

    }

    @Override
    protected void onDestroy() {
        // Stops the speed tick and detaches this activity from the upload thread, but does not
        // stop the service, so uploads started here keep running after the screen closes.
        progressHandler.removeCallbacksAndMessages(null);
        if (uploadService != null) {
            LogUtil2.logError(TAG, "onDestroy, upload service not null");
            if (uploadService.getUploadThread() != null) {
                uploadService.getUploadThread().setListener(null);
                uploadService.getUploadThread().attachProgressListener();
            }
        } else {
            LogUtil2.logError(TAG, "onDestroy, upload service is null");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch disables the tapped view first to block repeated taps and re-enables it once
        // the action settles.
        if (v.getId() == R.id.deleteTv || v.getId() == R.id.deleteIv) {
            v.setEnabled(false);
            //删除
            final int position = listView.getPositionForView(v);
            // The room number is captured now because the confirm handler searches rooms by number
            // rather than by position, which can change while the dialog is open.
            final String roomNo = ((LiveUploadItem) listView.getAdapter().getItem(position)).getRoom().getRoomNo();
            final View view = v;
            final TextDialog dialog = new TextDialog().create(this);
            dialog.setTitle("确定删除？");
            dialog.addButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setEnabled(true);
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    int index = -1;
                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getRoom().getRoomNo().equals(roomNo)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        // The row goes from the list at once; service changes and file removal
                        // follow on a background thread in deleteRoomFiles.
                        rooms.remove(index);
                        adapter.notifyDataSetChanged();
                        deleteRoomFiles(roomNo);
                        view.setEnabled(true);
                        // Deleting the last room closes the screen.
                        if (rooms.size() == 0) {
                            finish();
                        }
                    }
                }
            });
            dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    view.setEnabled(true);
                }
            });
        } else if (v.getId() == R.id.uploadOrStopIv) {//上传或者暂停
            v.setEnabled(false);
            int position = listView.getPositionForView(v);
            LiveRoom room = ((LiveUploadItem) listView.getAdapter().getItem(position)).getRoom();
            String roomNo = room.getRoomNo();
            boolean uploading;
            // Reading the flag and changing the waiting list under the same lock used by
            // createRoom and deleteRoomFiles keeps the check and the change consistent.
            synchronized (UploadService.class) {
                uploading = UploadService.isUploading();
                // While another room is uploading, a tap toggles this room in or out of the
                // waiting list instead of touching the running upload.
                if (uploading && !roomNo.equals(uploadService.getUploadThread().getCurrentRoomNo())) {//正在上传，但不是正在上传当前这个房间
                    if (uploadService.getUploadThread().getWaitingRooms().contains(roomNo)) {
                        uploadService.getUploadThread().getWaitingRooms().remove(roomNo);
                        adapter.notifyDataSetChanged();
                        v.setEnabled(true);
                    } else {
                        uploadService.getUploadThread().getWaitingRooms().add(roomNo);
                        adapter.notifyDataSetChanged();
                        v.setEnabled(true);
                    }
                    return;
                }
            }
            // Reached when this room is the one uploading; marking the service destroyed sends the
            // next start through the rebind path in uploadOrStop.
            if (uploading) {
                //直接暂停
                progressHandler.removeCallbacksAndMessages(null);
                stopService(new Intent(this, UploadService.class));
                UploadService.setUploading(false);
                UploadService.destroyed = true;
                adapter.notifyDataSetChanged();
                v.setEnabled(true);
            } else {
                //开始上传
                uploadOrStop(v, room.getRoomNo());
            }
        } else if (v.getId() == R.id.publishTv) {
            v.setEnabled(false);
            int position = listView.getPositionForView(v);
            LiveRoom room = ((LiveUploadItem) listView.getAdapter().getItem(position)).getRoom();
            // Publishing registers the room with the server first; createRoom then starts or
            // queues its upload.
            createRoom(v, room);
        }
    }

    /**
     * Sends the room's stored metadata to the server and, on success, records it as created and
     * either queues it behind the running upload or starts it. pendingView is null for automatic
     * uploads, so every use of it is guarded.
     */
    private void createRoom(final View pendingView, final LiveRoom room) {
        long rid = room.getRid();
        long iid = room.getIid();
        final String roomNo = room.getRoomNo();
        String title = room.getTitle();
        String location = room.getLocation();
        double longitude = room.getLongitude();
        double latitude = room.getLatitude();
        // videoSize is stored as width x height: "720x1280" splits to 720 and 1280, which are sent
        // back in the same form; a value without an x or with non-numeric parts throws here.
        String[] videoSize = room.getVideoSize().split("x");
        int width = Integer.valueOf(videoSize[0]);
        int height = Integer.valueOf(videoSize[1]);

        LogUtil2.logError(TAG, "create room start");
        CreateRoomParam createRoomParam = new CreateRoomParam();
        // A stored id of 0 falls back to the current user role for interestId.
        createRoomParam.setRid(rid == 0 ? BaseApplication.getCurrentUserRole(interestId).getId() : rid);
        createRoomParam.setIid(iid == 0 ? BaseApplication.getCurrentUserRole(interestId).getInterestId() : iid);
        createRoomParam.setRoomNo(roomNo);
        createRoomParam.setTitle(title);
        createRoomParam.setCover("");
        createRoomParam.setArea(location);
        createRoomParam.setLongitude(longitude);
        createRoomParam.setLatitude(latitude);
        createRoomParam.setVideoSize(width + "x" + height);
        sendRequest(new ApiRequest(createRoomParam, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleCreateRoomResponse((CreateRoomResponse) response);
            }
            private void handleCreateRoomResponse(CreateRoomResponse response) {
                super.onResponse(response);
                // Only a success flag leads on; any other response re-enables the button and shows
                // a retry toast.
                if (response.isSuccess()) {
                    if (autoUpload) {
                        showProgress2();
                    }
                    room.setRoomCreated(true);
                    DbLiveRoomUtils.updateRoom(room);
                    LogUtil2.logError(TAG, "create room success");
                    //通知列表更新状态
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST"));
                    // If an upload is already running the room is appended to the waiting list and
                    // this call ends; the autoUpload progress is hidden here because
                    // resumeUploadTasks, which would otherwise hide it, is not reached.
                    synchronized (UploadService.class) {
                        if (UploadService.isUploading()) {
                            uploadService.getUploadThread().getWaitingRooms().add(roomNo);
                            adapter.notifyDataSetChanged();
                            if (pendingView != null) {
                                pendingView.setEnabled(true);
                            }
                            if (autoUpload) {
                                hideProgress();
                            }
                            return;
                        }
                    }
                    uploadOrStop(pendingView, roomNo);
                } else {
                    if (pendingView != null) {
                        pendingView.setEnabled(true);
                    }
                    Toast.makeText(LiveUploadActivity.this, "直播房间创建失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only re-enables the button; the room stays unpublished and can
                // be published again.
                super.onErrorResponse(error);
                if (pendingView != null) {
                    pendingView.setEnabled(true);
                }
            }
        }));
    }

    /**
     * Picks one of three paths from the service's static state: destroyed means restart and
     * rebind, deferring the start until onServiceConnected; uploading means stop; otherwise the
     * room's tasks are queued straight away.
     */
    private void uploadOrStop(View v, String roomNo) {
        if (UploadService.destroyed) {
            LogUtil2.logError(TAG, "uploadOrStop, uploadService is destroyed");
            startUploadOnBind = true;
            this.currentRoomNo = roomNo;
            pendingView = v;
            Intent intent = new Intent(this, UploadService.class);
            bindService(intent, serviceConnection, 0);
            startService(intent);
        } else {
            if (UploadService.isUploading()) {
                LogUtil2.logError(TAG, "uploadOrStop, uploadService is uploading");
                progressHandler.removeCallbacksAndMessages(null);
                stopService(new Intent(this, UploadService.class));
                // Setting both flags here, rather than waiting for the service, lets the next tap
                // take the restart path.
                UploadService.setUploading(false);
                UploadService.destroyed = true;
                adapter.notifyDataSetChanged();
                if (v != null) {
                    v.setEnabled(true);
                }
            } else {
                LogUtil2.logError(TAG, "uploadOrStop, uploadService not uploading and not destroyed");
                // Must be set before resumeUploadTasks, which reads it on its background thread.
                currentRoomNo = roomNo;
                resumeUploadTasks(v);
            }
        }
    }

    /**
     * One instance is shared by all tasks of a resumed room. It turns per-file byte counts into a
     * room-wide per-mille progress and remaining megabytes, using the stored tasks' cumulative
     * file lengths.
     */
    public class UploadProgressCallback extends UploadCallback {

        /**
         * Starts below every index, including -1, so the first report always loads startTask.
         */
        private int lastIndex = -2;
        private LiveUploadTask startTask;
        private LiveUploadTask currentTask;
        private int roomProgress;

        public UploadProgressCallback(UploadQueueThread uploadQueueThread) {
            super(uploadQueueThread);
        }

        @Override
        public void reportProgress(long current, long total, String roomNo, int index) {
            if (total > 0L) {
                // Index -1 resets the tracking and reloads the room's last task, whose cumulative
                // length is the room's total.
                if (index == -1) {
                    lastIndex = -2;
                    currentTask = DbLiveUploadTaskUtils.getLastTaskByRoomNo(roomNo);
                }
                // startTask is refetched only when the index moves forward, not on every byte
                // report, keeping database reads to about one per file.
                if (index > lastIndex) {
                    startTask = DbLiveUploadTaskUtils.getFirstTaskByRoomNo(roomNo);
                    if (currentTask == null) {
                        currentTask  = DbLiveUploadTaskUtils.getLastTaskByRoomNo(roomNo);
                    }
                }
                if (startTask != null && currentTask != null) {
                    // Example: last task cumulative 100 MB, first stored task cumulative 40 MB
                    // with own length 10 MB, 5 MB of it sent: (40 - 10 + 5) / 100 * 1000 = 350,
                    // and pending is 100 - 40 + 10 - 5 = 65 MB.
                    roomProgress = (int) (((float) (startTask.getCurrentTotalVideoFileLength() - startTask.getFileLength() + current) / currentTask.getCurrentTotalVideoFileLength()) * 1000);
                    // Writes the activity's pendingMb field, which the speed tick compares between
                    // seconds.
                    pendingMb = (currentTask.getCurrentTotalVideoFileLength()
                            - startTask.getCurrentTotalVideoFileLength()
                            + startTask.getFileLength() - current)
                            / 1024f / 1024f;
                    LogUtil2.logError(TAG, "upload onProgress roomNo="
                            + roomNo + ", progress=" + roomProgress + ", fileLength not upload="
                            + pendingMb + ", current=" + current + ", total=" + total + ", index=" + index);
                    // Storing the values in the item keeps them when the row is rebuilt; the
                    // direct view updates below change the visible row without notifying the
                    // adapter.
                    LiveUploadItem item = findRoomItem(roomNo);
                    if (item != null) {
                        item.setProgress(roomProgress);
                        item.setSizeMb(pendingMb);
                    }
                    ProgressBar progressBar = getProgressBar(roomNo);
                    if (progressBar != null) {
                        progressBar.setProgress(roomProgress);
                    }
                    TextView uploadedFileLengthTextView = getFileLengthTextView(roomNo);
                    if (uploadedFileLengthTextView != null) {
                        uploadedFileLengthTextView.setText(sizeFormat.format(pendingMb) + "MB");
                    }
                }
            }
            // Recorded even when total is 0, so a repeated index does not reload startTask.
            lastIndex = index;
        }

        /**
         * Only logs; finished rooms are removed through onRoomUploadComplete.
         */
        @Override
        public void notifyUploaded(final String localPath, String remoteUrl, final String roomNo, int index) {
            LogUtil2.logError(TAG, "upload onReallySuccess, roomNo=" + roomNo + ", index=" + index + ", path=" + localPath + ", url=" + remoteUrl);
        }

        @Override
        public void onFailure(boolean b, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
            super.onFailure(b, request, clientException, serviceException);
            LogUtil2.logError(TAG, "upload failed, clientException=" + clientException + ", serviceException=" + serviceException);
        }
    }

    /**
     * Linear search by room number; null once the room has been removed.
     */
    private LiveUploadItem findRoomItem(String roomNo) {
        LiveUploadItem item = null;
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getRoom().getRoomNo().equals(roomNo)) {
                item = rooms.get(i);
                break;
            }
        }
        return item;
    }

    /**
     * Rows are found by tags built from a prefix and the room number; a null result for an unlaid
     * row is cached, and the next call retries because the cache is null.
     */
    private TextView getSpeedTextView(String roomNo) {
        if (uploadSpeedTextView == null || !uploadSpeedTextView.getTag().equals("uploadSpeedTv" + roomNo)) {
            uploadSpeedTextView = (TextView) listView.findViewWithTag("uploadSpeedTv" + roomNo);
        }
        return uploadSpeedTextView;
    }

    private ProgressBar getProgressBar(String roomNo) {
        if (progressBar == null || !progressBar.getTag().equals("progressBar" + roomNo)) {
            progressBar = (ProgressBar) listView.findViewWithTag("progressBar" + roomNo);
        }
        return progressBar;
    }

    private TextView getFileLengthTextView(String roomNo) {
        if (fileLengthTextView == null || !fileLengthTextView.getTag().equals("fileLengthTv" + roomNo)) {
            fileLengthTextView = (TextView) listView.findViewWithTag("fileLengthTv" + roomNo);
        }
        return fileLengthTextView;
    }

    public UploadService getUploadService() {
        return uploadService;
    }

    /**
     * Runs on the first service connection. Loads rooms only when the user has at least one stored
     * room and at least one stored upload task; otherwise shows a dialog that only its button
     * dismisses, which closes the screen.
     */
    private void checkAllUploaded() {
        CommonUtils.executeTask(new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                // The task count is not filtered by user.
                return DbLiveRoomUtils.getRoomCount(BaseApplication.getUserId()) > 0
                        && DbLiveUploadTaskUtils.getTaskCount() > 0;
            }

            @Override
            protected void onPostExecute(Boolean notUpdated) {
                super.onPostExecute(notUpdated);
                if (notUpdated) {
                    loadRooms();
                } else {
                    final TextDialog dialog = new TextDialog().create(LiveUploadActivity.this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setTitle("直播视频已全部上传");
                    dialog.addButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }

        }, new Object[0]);
    }

    /**
     * Builds one item per stored room off the UI thread, then appends them to rooms on the UI
     * thread.
     */
    private void loadRooms() {
        CommonUtils.executeTask(new AsyncTask<Object, Object, List<LiveUploadItem>>() {

            @Override
            protected List<LiveUploadItem> doInBackground(Object... params) {
                List<LiveUploadItem> loadRooms = new ArrayList<>();
                List<LiveRoom> allRooms = DbLiveRoomUtils.getAllRooms(BaseApplication.getUserId());
                for (LiveRoom room : allRooms) {
                    LiveUploadTask firstUncompleteTask = DbLiveUploadTaskUtils.getFirstTaskByRoomNo(room.getRoomNo());
                    LiveUploadTask lastTask = DbLiveUploadTaskUtils.getLastTaskByRoomNo(room.getRoomNo());
                    int progress = 0;
                    float pendingMb = 0f;
                    // Rooms without stored tasks keep progress 0 and 0 MB pending.
                    if (firstUncompleteTask != null && lastTask != null) {
                        // Same formula as the progress callback with nothing of the current file
                        // sent: cumulative 40 MB, own length 10 MB, last task 100 MB gives (40 -
                        // 10) / 100 * 1000 = 300 and 100 - 40 + 10 = 70 MB pending.
                        progress = (int) (((float) (firstUncompleteTask.getCurrentTotalVideoFileLength() - firstUncompleteTask.getFileLength())
                                / lastTask.getCurrentTotalVideoFileLength()) * 1000);
                        pendingMb = (lastTask.getCurrentTotalVideoFileLength()
                                - firstUncompleteTask.getCurrentTotalVideoFileLength()
                                + firstUncompleteTask.getFileLength())
                                / 1024f / 1024f;
                        LogUtil2.logError(TAG, "initView for() roomNo="
                                + room.getRoomNo() + ", progress=" + progress
                                + ", total file length=" + lastTask.getCurrentTotalVideoFileLength()
                                + ", uploaded file length=" + (firstUncompleteTask.getCurrentTotalVideoFileLength()
                                - firstUncompleteTask.getFileLength())
                                + ", total video duration=" + lastTask.getCurrentTotalVideoDuration());
                    }
                    LiveUploadItem item = new LiveUploadItem(room);
                    item.setProgress(progress);
                    item.setSizeMb(pendingMb);
                    loadRooms.add(item);
                }
                return loadRooms;
            }

            @Override
            protected void onPostExecute(List<LiveUploadItem> list) {
                super.onPostExecute(list);
                if (list != null) {
                    // Reversing puts rooms in the opposite order to getAllRooms; with autoUpload
                    // the room published is the first after reversing, which is the last one the
                    // database returned.
                    Collections.reverse(list);
                    rooms.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (autoUpload) {
                        createRoom(null, list.get(0).getRoom());
                    }
                }
            }
        }, new Object[0]);
    }

    /**
     * Runs on a background thread after the row is gone. If the deleted room is the one uploading,
     * the service is stopped and, when rooms wait, the first is taken off the waiting list and
     * started through the rebind path; otherwise the room is only removed from the waiting list.
     */
    private void deleteRoomFiles(final String roomNo) {
        CommonUtils.executeTask(new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                if (uploadService.getUploadThread().getCurrentRoomNo().equals(roomNo)) {//删除的是正在上传的直播房间
                    progressHandler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent(LiveUploadActivity.this, UploadService.class);
                    stopService(intent);
                    synchronized (UploadService.class) {
                        if (uploadService.getUploadThread().getWaitingRooms().size() > 0) {
                            String newRoomNo = uploadService.getUploadThread().getWaitingRooms().get(0);
                            uploadService.getUploadThread().getWaitingRooms().remove(newRoomNo);
                            currentRoomNo = newRoomNo;
                            startUploadOnBind = true;
                            // startUploadOnBind and currentRoomNo are set before binding so
                            // onServiceConnected resumes the next room.
                            bindService(intent, serviceConnection, 0);
                            startService(intent);
                        }
                    }
                } else {//删除的是等待上传的直播房间
                    synchronized (UploadService.class) {
                        if (uploadService.getUploadThread().getWaitingRooms().contains(roomNo)) {
                            uploadService.getUploadThread().getWaitingRooms().remove(roomNo);
                        }
                    }
                }
                // Database rows go before the files, so the room is absent from later loads even
                // if a file delete fails.
                DbLiveRoomUtils.deleteRoom(roomNo);
                DbLiveUploadTaskUtils.deleteTasksByRoomNo(roomNo);
                File file = new File(LiveRecorderActivity.getCoverPath(roomNo));
                if (file.exists()) {
                    file.delete();
                }
                file = new File(LiveRecorderActivity.getPartDir(roomNo));
                if (file.exists()) {
                    // Each part file is deleted before the directory, since File.delete only
                    // removes an empty directory; if listing fails the directory is left in place.
                    File[] partFiles = file.listFiles();
                    if (partFiles == null) {
                        LogUtil2.logError(TAG, "ts dir listFiles() is null");
                    } else {
                        for (File f : partFiles) {
                            f.delete();
                        }
                        file.delete();
                    }
                }
                // The result is unused; onPostExecute does nothing beyond the superclass.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean isAllUploaded) {
                super.onPostExecute(isAllUploaded);
            }
        }, new Object[0]);
    }

    /**
     * Reads the stored tasks of currentRoomNo in the background and wraps each as a
     * QueuedUploadTask; on the UI thread it hands them to the upload thread with one shared
     * progress callback and restarts the speed tick. v is re-enabled and the autoUpload progress
     * hidden whether or not any tasks were found.
     */
    private void resumeUploadTasks(final View v) {
        CommonUtils.executeTask(new AsyncTask<Object, Object, List<QueuedUploadTask>>() {

            @Override
            protected List<QueuedUploadTask> doInBackground(Object... params) {
                List<LiveUploadTask> tasksByRoomNo = DbLiveUploadTaskUtils.getTasksByRoomNo(currentRoomNo);
                List<QueuedUploadTask> uploadTasks = null;
                // Returns null, not an empty list, when the room has no tasks, so nothing is
                // queued and the tick is not started.
                if (tasksByRoomNo != null && tasksByRoomNo.size() > 0) {
                    uploadTasks = new ArrayList<>();
                    for (LiveUploadTask uploadTask : tasksByRoomNo) {
                        QueuedUploadTask task = new QueuedUploadTask(uploadTask.getUid(),
                                uploadTask.getRid(),
                                uploadTask.getIid(),
                                uploadTask.getFileType(),
                                uploadTask.getIndex(),
                                uploadTask.getRoomNo(),
                                uploadTask.getFilePath(),
                                uploadTask.getDuration(),
                                uploadTask.getCurrentTotalVideoDuration(),
                                uploadTask.getFileLength(),
                                uploadTask.getCurrentTotalVideoFileLength(),
                                null);
                        // The stored row's id is copied onto the queued task.
                        task.setId(uploadTask.getId());
                        uploadTasks.add(task);
                    }
                }
                return uploadTasks;
            }

            @Override
            protected void onPostExecute(List<QueuedUploadTask> uploadTasks) {
                super.onPostExecute(uploadTasks);
                if (uploadTasks != null) {
                    uploadService.getUploadThread().setListener(LiveUploadActivity.this);
                    UploadProgressCallback callback = new UploadProgressCallback(uploadService.getUploadThread());
                    for (QueuedUploadTask task : uploadTasks) {
                        if (task != null) {
                            task.setListener(callback);
                        }
                    }
                    uploadService.getUploadThread().addTasks(uploadTasks);
                    uploadService.getUploadThread().setClosed(true);
                    //重新刷新一下界面
                    adapter.notifyDataSetChanged();
                    //开始一秒一次的流量衡量
                    progressHandler.removeCallbacksAndMessages(null);
                    progressHandler.sendEmptyMessage(1);
                }

                if (v != null) {
                    v.setEnabled(true);
                }
                if (autoUpload) {
                    hideProgress();
                }
            }
        }, new Object[0]);
    }

    @Override
    public void onAllLiveUploadComplete() {
        LogUtil2.logError(TAG, "onAllLiveUploadComplete");
        stopService(new Intent(this, UploadService.class));
    }

    /**
     *
     * @param roomNo 完成上传的roomNo
     */
    @Override
    public void onRoomUploadComplete(final String roomNo) {
        // Switches to the UI thread because rooms and the adapter are only changed there. A room
        // already removed, for example by delete, is skipped, but the empty-list check still runs.
        LogUtil2.logError(TAG, "onOneLiveUploadComplete roomNo=" + roomNo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getRoom().getRoomNo().equals(roomNo)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    rooms.remove(index);
                    adapter.notifyDataSetChanged();
                }
                if (rooms.size() == 0) {//全部上传完成
                    progressHandler.removeCallbacksAndMessages(null);
                    showAllUploadedDialog();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by touch or back; its only button closes the screen.
     */
    private void showAllUploadedDialog() {
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("直播已全部上传");
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

}
