/*
 * Holds one queued live-upload entry: a LiveUploadTask record plus the in-memory state the upload
 * thread tracks for it, which is the progress callback, the running OSS request, the upload state
 * and the URL returned once the file is on OSS.
 */
package com.zenvolio.core.video.live.upload;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import com.zenvolio.core.database.bean.LiveUploadTask;

public class QueuedUploadTask extends LiveUploadTask {
    private UploadCallback listener;
    private OSSAsyncTask ossTask;
    /**
     * Starts as WAITING, so a newly built or restored task is picked up for upload; the queue
     * thread moves it to UPLOADING and then to UPLOADED.
     */
    private UploadQueueThread.TaskState state = UploadQueueThread.TaskState.WAITING;
    private String url;

    public QueuedUploadTask(long uid, long rid, long iid, int fileType, int index, String roomNo, String filepath, int duration, int currentTotalVideoDuration, long fileLength, long currentTotalVideoFileLength, UploadCallback listener) {
        setUid(uid);
        setRid(rid);
        setIid(iid);
        setFileType(fileType);
        setRoomNo(roomNo);
        setFilePath(filepath);
        setDuration(duration);
        setCurrentTotalVideoDuration(currentTotalVideoDuration);
        setFileLength(fileLength);
        setCurrentTotalVideoFileLength(currentTotalVideoFileLength);
        this.listener = listener;
        // 只有ts分片保留序号
        if (fileType == 3) {
            setIndex(index);
        } else {
            setIndex(-1);
        }
    }

    public UploadQueueThread.TaskState getState() {
        return state;
    }

    public void setOssTask(OSSAsyncTask ossTask) {
        this.ossTask = ossTask;
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    public void setState(UploadQueueThread.TaskState state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UploadCallback getListener() {
        return listener;
    }

    public OSSAsyncTask getOssTask() {
        return ossTask;
    }

    public String getUrl() {
        return url;
    }
}
