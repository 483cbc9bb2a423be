/*
 * Receives OSS upload events and applies them to the task at the head of an UploadQueueThread.
 * Progress and success are credited to worker.getFirstTask(). On success the URL is stored on that
 * task and markCurrentUploaded() is called; on failure markCurrentWaiting() is called. The request
 * is never compared with the task, so every event is taken to belong to the first queued task.
 * Subclasses override the empty reportProgress and notifyUploaded hooks, and each event calls both
 * the short and the room-aware form of its hook.
 */
package com.zenvolio.core.video.live.upload;

import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;

import java.io.File;

/**
 * Describe: 从OSS库中分离出上传的回调处理
 */

public class UploadCallback extends OSSManager.UploadCallback<PutObjectRequest, PutObjectResult> {
    /**
     * 队列后台上传线程的实例
     */
    private UploadQueueThread worker;

    /**
     * worker may be null; every callback then returns early or skips the queue update.
     */
    public UploadCallback(UploadQueueThread worker) {
        this.worker = worker;
    }

    /**
     * 上传中调用，把当前的上传进度汇报给具体class处理
     * @param current 已上传的字节数
     * @param total 总字节数
     * @param index 文件序号
     */
    public void reportProgress(long current, long total, int index){}

    /**
     * 上传中调用，把当前的上传进度汇报给具体class处理，指明房间号、文件序号
     * @param current 已上传的字节数
     * @param total 总字节数
     * @param roomNo 房间号
     * @param index 文件序号
     */
    public void reportProgress(long current, long total, String roomNo, int index){}

    /**
     * 上传过程中回调
     * @param request 上传请求的参数
     * @param currentSize 当前已上传部分的字节数
     * @param totalSize   需上传文件的字节数
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        if (worker == null) {
            return;
        }
        // The task is looked up on each event rather than cached, so each report follows whichever
        // task is first in the queue at that moment.
        QueuedUploadTask task = worker.getFirstTask();
        if (task != null) {
            String roomNo = task.getRoomNo();
            int index = task.getIndex();
            reportProgress(currentSize, totalSize, index);
            reportProgress(currentSize, totalSize, roomNo, index);
        }
    }

    /**
     * 上传文件至OSS的成功回调
     * @param request 上传请求的参数
     * @param result 上传成功的结果
     * @param key 上传到OSS的文件名
     * @param url 上传到OSS后的url
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result, String key, final String url) {
        LogUtil2.logError("UploadCallBack", "uploadFile onSuccess, path=" + request.getUploadFilePath() + " url=" + url);
        if (worker == null) {
            return;
        }
        final QueuedUploadTask task = worker.getFirstTask();
        if (task == null) {
            return;
        }
        // 设置该任务记录的远程资源访问URL
        task.setUrl(url);
        String roomNo = task.getRoomNo();
        int index = task.getIndex();
        // These fields are copied to locals before markCurrentUploaded. The async delete and both
        // notify calls then use these copies rather than whatever task is first afterwards.
        final String filePath = task.getFilePath();
        int fileType = task.getFileType();
        worker.markCurrentUploaded();
        // Only tasks of file type 3 have their local file deleted after upload, and the delete
        // runs on a background task. Files of other types stay on disk, and a failed delete is
        // ignored.
        if (fileType == 3) {
            // 后台删除已上传的本地文件
            CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    File del = new File(filePath);
                    if (del.exists()) {
                        del.delete();
                    }
                    return null;
                }
            });
        }
        // Both hooks run on every success; the default bodies do nothing.
        notifyUploaded(key, url);
        notifyUploaded(key, url, roomNo, index);
    }

    /**
     * 上传成功后通知上传结果，由各自class在回调中覆盖实现
     * @param key 上传到OSS的文件名
     * @param url 上传到OSS后的url
     */
    public void notifyUploaded(String key, String url){}

    /**
     * 上传成功后通知上传结果，由各自class在回调中覆盖实现
     * @param key 上传到OSS的文件名
     * @param url 上传到OSS后的url
     * @param roomNo 房间号
     * @param index 文件序号
     */
    public void notifyUploaded(String key, String url, String roomNo, int index){}

    /**
     * 操作OSS库过程中发生的失败回调
     * @param request 上传请求的参数
     * @param clientException 客户端异常
     * @param serviceException 服务端异常
     */
    @Override
    public void onFailure(boolean isClientError, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        if (clientException != null) {
            LogUtil2.logError("UploadCallBack", "uploadFile onFailure, clientException=" + clientException.getMessage());
        }
        if (serviceException != null) {
            LogUtil2.logError("UploadCallBack", "uploadFile onFailure, ErrorCode="
                    + serviceException.getErrorCode() + " RequestId="
                    + serviceException.getRequestId() + " HostId="
                    + serviceException.getHostId() + " RawMessage="
                    + serviceException.getRawMessage());
        }
        // Either exception may be null. The current task is marked waiting in every case, whatever
        // isClientError says.
        handleUploadFailure();
    }

    /**
     * OSS库上传失败时，处理当前任务的后续方案
     */
    private void handleUploadFailure() {
        LogUtil2.logError("UploadCallBack", "handleUploadFailure");
        if (worker != null) {
            worker.markCurrentWaiting();
        }
    }
}
