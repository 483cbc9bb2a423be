/*
 * Runs one background worker that uploads queued live-room files to OSS one at a time and reports
 * each to the server. The head task moves from WAITING to UPLOADING to UPLOADED: processQueue
 * starts its upload and blocks, and after markCurrentUploaded wakes it, the loop sends a blocking
 * notify request with retries and removes the task. When the queue is empty and closed, the room
 * is ended on the server and its files and rows are deleted. Then either the next waiting room is
 * restored or the service stops. Every wait uses one lock, condition and signalled flag, which
 * addTask, the mark methods, release and the network receiver set.
 */
package com.zenvolio.core.video.live.upload;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.video.live.LiveRecorderActivity;
import com.zenvolio.core.video.live.db.DbLiveRoomUtils;
import com.zenvolio.core.video.live.db.DbLiveUploadTaskUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * UploadService任务队列处理线程，依次处理任务队列
 * 1.先将上传任务上传OSS，得到返回的url
 * 2.然后调用服务器，告知分段{id,rid,roomno,duration,url}
 */
public class UploadQueueThread extends Thread {

    /**
     * WAITING means not yet sent to OSS; UPLOADING means an OSS request is running and the loop
     * waits for a wake-up; UPLOADED means only the server notification remains before removal.
     */
    static enum TaskState {
        UPLOADING, WAITING, UPLOADED
    }

    /**
     * Static and shared by every instance; buildHttpClient creates it once, then it is reused for
     * each notify request, all made synchronously on the worker thread.
     */
    private static OkHttpClient httpClient;
    private static final long RETRY_PAUSE_MS = 3000;///< 通知失败后重发前的间隔
    /**
     * While true, addTask and addTasks ignore new tasks; an empty queue with closed set is what
     * ends the current room in processQueue.
     */
    private boolean closed;
    /**
     * Ends the run loop; set by release or when the last room finishes.
     */
    private boolean released;
    /**
     * While true, each processQueue pass only waits for a wake-up and does nothing else.
     */
    private boolean paused;
    //等待上传的房间号
    private static Vector<String> waitingRooms = new Vector<>();
    /**
     * Room of the last head task taken; when the queue empties and closes, it names the room to
     * end, clean up and report as complete.
     */
    private String currentRoomNo = "";
    /**
     * These rid and iid values belong to the same room as currentRoomNo and are sent with its
     * end-live request.
     */
    private long currentRid;
    private long currentIid;
    /**
     * FIFO queue: only the head is processed, and it stays queued until its upload and server
     * notification both finish or its file turns out to be missing.
     */
    private Vector<QueuedUploadTask> tasks;
    /**
     * lock, condition and signalled form one wake-up channel: waiters loop while signalled is
     * false and clear it on waking, so a signal sent before the wait starts is not lost, and
     * several signals before one wait collapse into a single wake-up.
     */
    private Lock lock;
    private Condition condition;
    private boolean signalled;///< 有未处理的唤醒，在lock内置位后signal
    /**
     * Head task of the latest pass; restoreTasks copies its listener onto restored tasks.
     */
    private QueuedUploadTask currentTask;
    /**
     * The OSS request last started by uploadAsync; the listener attach and detach methods rebind
     * its callback.
     */
    private OSSAsyncTask uploadHandle;
    private UploadListener listener;

    private UploadQueueThread() {
    }

    /**
     * The Handler binds to the looper of the constructing thread, which must therefore have one;
     * run registers and unregisters the network receiver through it.
     */
    public UploadQueueThread(UploadService service) {
        if (service == null)
            throw new IllegalArgumentException("uploadService must not be null!");
        lock = new ReentrantLock();
        condition = lock.newCondition();
        tasks = new Vector<>();
        handler = new Handler();
        this.service = service;
        httpClient = buildHttpClient();
    }

    /**
     * Builds the authenticated POST to /online/update used by both the cover and end-live notices;
     * cover and status are added only when non-null, so the cover notice carries a cover without a
     * status and the end notice carries a status without a cover.
     */
    private Request buildOnlineUpdateRequest(long iid, long rid,
                                       String roomNo,
                                       String coverUrl, String status) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("", String.valueOf(iid))
                .add("", String.valueOf(rid))
                .add("roomNo", roomNo);
        if (coverUrl != null) {
            builder.add("cover", coverUrl);
        }
        if (status != null) {
            builder.add("status", status);
        }

        return new Request.Builder()
                .url(Url.YUN_SERVER_URL + "/online/update")
                .post(builder.build())
                .addHeader("Authorization", "bearer " + BaseApplication.getAccessToken())
                .build();
    }

    public static void clearWaitingRooms() {
        waitingRooms.clear();
    }

    /**
     * Writes the room to the database on a background task; null is ignored.
     */
    public static synchronized void saveLiveRoom(LiveRoom room) {
        if (room != null) {
            CommonUtils.executeAsyncTask(new SaveLiveRoomTask(), new Object[]{room});
        }
    }

    private static class SaveLiveRoomTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            DbLiveRoomUtils.addRoom((LiveRoom) params[0]);
            return null;
        }
    }

    private class DeleteLiveRoomTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // params[0] is the room number whose database row is deleted.
            String roomNo = params[0];
            DbLiveRoomUtils.deleteRoom(roomNo);
            return null;
        }
    }

    private class DeleteUploadTaskTask extends AsyncTask<String, Object, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // params[0] is the room number and params[1] the file path; together they identify the
            // task row to delete.
            String roomNo = params[0];
            String filepath = params[1];
            DbLiveUploadTaskUtils.deleteTask(roomNo, filepath);
            return null;
        }
    }

    private static class SaveUploadTaskTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            LiveUploadTask task = (LiveUploadTask) params[0];
            DbLiveUploadTaskUtils.addTask(task);
            return null;
        }
    }

    /**
     * Loads the stored tasks of a waiting room, rebuilds each as a WAITING queue entry keeping its
     * database id, gives them the current task's listener and queues them. Closed is cleared on
     * this thread first; the tasks go in through the service's upload thread, and that thread is
     * then set closed again. addTasks is used, so nothing is written to the database twice. If the
     * room has no rows, the queue is left unchanged.
     */
    private void restoreTasks(final String roomNo) {
        List<LiveUploadTask> dbTasks = DbLiveUploadTaskUtils.getTasksByRoomNo(roomNo);
        List<QueuedUploadTask> reversedTasks = null;
        if (dbTasks != null && dbTasks.size() > 0) {
            reversedTasks = new ArrayList<>();
            for (LiveUploadTask dbTask : dbTasks) {
                QueuedUploadTask task = new QueuedUploadTask(
                        dbTask.getUid(),
                        dbTask.getRid(),
                        dbTask.getIid(),
                        dbTask.getFileType(),
                        dbTask.getIndex(),
                        dbTask.getRoomNo(),
                        dbTask.getFilePath(),
                        dbTask.getDuration(),
                        dbTask.getCurrentTotalVideoDuration(),
                        dbTask.getFileLength(),
                        dbTask.getCurrentTotalVideoFileLength(),
                        null);
                task.setId(dbTask.getId());
                reversedTasks.add(task);
            }
        }
        if (reversedTasks != null) {
            for (QueuedUploadTask task : reversedTasks) {
                if (task != null) {
                    task.setListener(currentTask.getListener());
                }
            }
            setClosed(false);
            service.getUploadThread().addTasks(reversedTasks);
            service.getUploadThread().setClosed(true);
        }
    }

    /**
     * Blocking request on the worker thread: returns true only for a 2xx response, and false for
     * any other status or an IOException, so callers can loop until it succeeds.
     */
    private boolean notifyServerEndLive(long iid, long rid, String roomNo) {
        Request request = buildOnlineUpdateRequest(iid, rid, roomNo, null, "");
        boolean success = false;
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                success = true;
            } else {
                LogUtil2.logError("UploadQueuedThread", "notifyServerEndLive error=" + response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil2.logError("UploadQueuedThread", "notifyServerEndLive IOException=" + e.getMessage());
        }
        return success;
    }

    /**
     * Persists a task without queueing it; restoreTasks later reads a room's tasks through the
     * same DbLiveUploadTaskUtils.
     */
    public static synchronized void saveTaskToDb(QueuedUploadTask task) {
        if (task != null) {
            LogUtil2.logError("UploadQueuedThread", "db addTaskNotToQueue, filepath " + task.getFilePath());
            CommonUtils.executeAsyncTask(new SaveUploadTaskTask(), new Object[]{task});
        }
    }

    /**
     * Reports one uploaded ts segment with its index, ids, room and OSS url; duration is sent in
     * seconds, so 2500 ms becomes 2.5.
     */
    private boolean notifyServerTsUploaded(QueuedUploadTask task) {
        FormBody requestBody = new FormBody.Builder()
                .add("index", String.valueOf(task.getIndex()))
                .add("", String.valueOf(task.getIid()))
                .add("", String.valueOf(task.getRid()))
                .add("roomNo", task.getRoomNo())
                .add("", String.valueOf(task.getDuration() / (float) 1000))
                .add("url", task.getUrl())
                .build();
        Request request = new Request.Builder()
                .url(Url.YUN_SERVER_URL + "/online/uploadIndex")
                .post(requestBody)
                .addHeader("Authorization", "bearer " + BaseApplication.getAccessToken())
                .build();
        boolean success = false;
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                success = true;
            } else {
                LogUtil2.logError("UploadQueuedThread", "notifyServerTsUploaded error=" + response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil2.logError("UploadQueuedThread", "notifyServerTsUploaded IOException=" + e.getMessage());
        }
        return success;
    }

    /**
     * Reports the uploaded cover url through the shared update request, with no status field.
     */
    private boolean notifyServerCoverUploaded(QueuedUploadTask task) {
        Request request = buildOnlineUpdateRequest(task.getIid(), task.getRid(), task.getRoomNo(), task.getUrl(), null);
        boolean success = false;
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                success = true;
            } else {
                LogUtil2.logError("UploadQueuedThread", "notifyServerCoverUploaded error=" + response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil2.logError("UploadQueuedThread", "notifyServerCoverUploaded IOException=" + e.getMessage());
        }
        return success;
    }

    /**
     * 上传ts及封面，均是上传成功才能继续下一步
     */
    private boolean uploadAsync(QueuedUploadTask task) {
        // Object key: a ts segment goes under online/<roomNo>/index<index>, so room 12 with index
        // 4 gives online/12/index4; any other type gets a key generated from the current user role
        // for the task's iid.
        String type;
        if (task.getFileType() == 3) {
            type = "online/" + task.getRoomNo() + "/index" + task.getIndex() + "";
        } else {
            type = CommonUtils.generateObjectKey(BaseApplication.getCurrentUserRole(task.getIid()).getId());
        }
        boolean success;
        //检查文件是否存在，不存在则放弃上传
        File file = new File(task.getFilePath());
        // Starts the OSS upload and returns at once: true only means the request was started, and
        // its outcome goes to the listener passed to OSSManager. A missing path or a directory
        // returns false, and processQueue then drops the task.
        if (file.exists() && !file.isDirectory()) {
            LogUtil2.logError("UploadQueuedThread", "uploadAsync, roomNo=" + task.getRoomNo() + ", filepath=" + task.getFilePath());
            uploadHandle = OSSManager.uploadFile(task.getUid(), task.getFileType(), task.getFilePath(), type, task.getListener());
            task.setOssTask(uploadHandle);
            success = true;
        } else {
            LogUtil2.logError("UploadQueuedThread", "uploadAsync, roomNo=" + task.getRoomNo() + ", filepath=" + task.getFilePath() + ", file not exists");
            success = false;
        }
        return success;
    }

    /**
     * 懒加载共享的HTTP客户端，超时均为15秒
     */
    private OkHttpClient buildHttpClient() {
        // Checked twice, with the second check under the class lock, so concurrent constructors
        // build only one client; the 15-second timeouts bound each blocking notify call.
        if (httpClient == null) {
            synchronized (UploadQueueThread.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .readTimeout(15L, TimeUnit.SECONDS)
                            .writeTimeout(15L, TimeUnit.SECONDS)
                            .connectTimeout(15L, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return httpClient;
    }

    private UploadService service;
    private Handler handler;///< 主线程Handler

    /**
     * 服务器未确认通知时，隔RETRY_PAUSE_MS再重发，免得连续请求；返回true，循环继续
     */
    private static boolean pauseBeforeRetry() throws InterruptedException {
        // Sleeps on the worker thread; an interrupt propagates out of processQueue to run, which
        // logs it and keeps looping.
        Thread.sleep(RETRY_PAUSE_MS);
        return true;
    }

    /**
     * One pass of the worker loop, which run calls until released. A pass either finishes one step
     * for the head task or blocks on the condition until a wake-up. Steps run in this order:
     * end-of-room handling when the queue is empty and closed, then the notification for an
     * UPLOADED head, then starting or awaiting the head's upload.
     */
    private void processQueue() throws InterruptedException {
        if (paused) {
            lock.lock();
            while (!signalled) condition.await();//阻塞
            signalled = false;
            lock.unlock();
        } else {
            // An empty, closed queue means the current room has nothing more to send: end it on
            // the server, delete its files and row, then start the next waiting room or stop the
            // service.
            if (tasks.size() == 0 && closed) {
                boolean uploadCompleted = false;//是否所有直播上传完毕
                //已关闭的话，就不能有其他任务再加入了，所以不用锁tasks
                synchronized (UploadService.class) {
                    //没有等待上传的房间，则退出本服务
                    if (waitingRooms.size() == 0) {
                        // Last room: stops the service and sets released so run exits after this
                        // pass; the end-of-room work below still runs first.
                        LogUtil2.logError("UploadQueuedThread", "stop UploadService");
                        service.stopSelf();
                        UploadService.destroyed = true;
                        UploadService.setUploading(false);
                        released = true;
                        uploadCompleted = true;
                    }
                }
                if (currentRoomNo != null) {//有待notifyServerEndLive的任务，也就是上一个房间需要通知房间已结束
                    // Retries until the server accepts the end notice: with no network it waits
                    // for a wake-up such as the connectivity receiver's, and after each failed
                    // request it pauses three seconds.
                    do {
                        if (!NetworkReceiver.isNetworkAvailable()) {
                            lock.lock();
                            while (!signalled) condition.await();//阻塞
                            signalled = false;
                            lock.unlock();
                        }
                    } while (!notifyServerEndLive(currentIid, currentRid, currentRoomNo) && pauseBeforeRetry());
                }
                //清理数据库，清理文件
                File avatar = new File(LiveRecorderActivity.getCoverPath(currentRoomNo));
                // Cover and segment files are deleted only after the end notice has succeeded,
                // because the retry loop above does not exit before that.
                if (avatar.exists()) {
                    avatar.delete();
                }
                File partDir = new File(LiveRecorderActivity.getPartDir(currentRoomNo));
                if (partDir.exists()) {
                    File[] partFiles = partDir.listFiles();//目录非空时delete会失败，先删其中的分片
                    if (partFiles != null) {
                        for (File partFile : partFiles) {
                            partFile.delete();
                        }
                    }
                    partDir.delete();
                }
                // Removes the room's database row in the background and broadcasts so the live
                // list refreshes.
                CommonUtils.executeAsyncTask(new DeleteLiveRoomTask(), new String[]{currentRoomNo});
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.core.video.fragment.UPDATE_LIVE_LIST"));
                if (listener != null) {
                    LogUtil2.logError("UploadQueuedThread", "OnUploadListener onOneLiveUploadComplete roomNo=" + currentRoomNo);
                    listener.onRoomUploadComplete(currentRoomNo);
                }
                if (uploadCompleted) {
                    //所有直播上传完毕
                    LogUtil2.logError("UploadQueuedThread", "all live upload complete");
                    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("com.zenvolio.core.video.fragment.UPDATE_LIVE_UPLOAD_VIEW"));
                    if (listener != null) {
                        LogUtil2.logError("UploadQueuedThread", "OnUploadListener onAllLiveUploadComplete");
                        listener.onAllLiveUploadComplete();
                    }
                    // Returns without touching the queue; released is already true, so run stops.
                    return;
                } else {
                    LogUtil2.logError("UploadQueuedThread", "one live upload complete");
                    // waitingRooms was non-empty at the check above; the first room's tasks are
                    // restored and only that entry is removed, so any later rooms wait their turn.
                    restoreTasks(waitingRooms.get(0));
                    waitingRooms.remove(0);//只移除第一个
                    LogUtil2.logError("UploadQueuedThread", "add tasks from waiting room");
                }
            }
            // The head is peeked, not removed; it stays in the queue and database until removeTask
            // runs after its work ends.
            QueuedUploadTask task = getFirstTask();
            if (task != null) {
                // Records the head's room and ids so a later empty, closed pass knows which room
                // to end.
                currentTask = task;
                currentRoomNo = task.getRoomNo();
                currentRid = task.getRid();
                currentIid = task.getIid();
                // Uploaded head: notify the server, blocking with retries until it is accepted,
                // then remove the task and recurse at once to handle the next head without waiting
                // for a signal.
                if (task.getState() == TaskState.UPLOADED) {
                    // Type 3 segments use the uploadIndex notice; every other type is reported as
                    // the cover.
                    if (task.getFileType() == 3) {
                        do {
                            if (!NetworkReceiver.isNetworkAvailable()) {
                                lock.lock();
                                while (!signalled) condition.await();
                                signalled = false;
                                lock.unlock();
                            }
                        } while (!notifyServerTsUploaded(task) && pauseBeforeRetry());//因为是串行执行的所以，加了此循环就是阻塞send，直到上传完毕而不会想pause。
                        removeTask(task);
                        processQueue();
                        return;
                    } else {
                        do {
                            if (!NetworkReceiver.isNetworkAvailable()) {
                                lock.lock();
                                while (!signalled) condition.await();
                                signalled = false;
                                lock.unlock();
                            }
                        } while (!notifyServerCoverUploaded(task) && pauseBeforeRetry());
                        removeTask(task);
                        processQueue();
                        return;
                    }
                }
            }
            // Needs both a queued entry and a network; otherwise the pass falls through to wait
            // for a wake-up.
            if (tasks.size() > 0 && NetworkReceiver.isNetworkAvailable()) {
                if (task != null) {
                    if (task.getState() == TaskState.WAITING) {
                        // Marked UPLOADING before the request starts, so later passes wait for the
                        // result instead of uploading it again.
                        task.setState(TaskState.UPLOADING);
                        currentRoomNo = task.getRoomNo();
                        // After the upload starts, the pass waits; markCurrentUploaded or
                        // markCurrentWaiting then sets the head's state for the next pass. A
                        // missing file drops the task instead.
                        if (uploadAsync(task)) {
                            lock.lock();
                            while (!signalled) condition.await();
                            signalled = false;
                            lock.unlock();
                        } else {
                            removeTask(task);
                        }
                    } else if (task.getState() == TaskState.UPLOADING) {
                        //上传中，等待结果
                        lock.lock();
                        while (!signalled) condition.await();
                        signalled = false;
                        lock.unlock();
                    }
                } else {
                    // A null head in a non-empty queue: tasks.remove(null) drops the first null
                    // entry.
                    removeTask(task);//移除队列中的空任务
                }
            } else {
                // No network, or an empty queue that is still open: sleep until addTask, the
                // network receiver or another signal wakes the loop.
                lock.lock();
                while (!signalled) condition.await();
                signalled = false;
                lock.unlock();
            }
        }
    }

    /**
     * Rebinds the running OSS request and every queued task to one callback; it is synchronized on
     * this, like addTask and removeTask, so the queue does not change during the loop.
     */
    public synchronized void setProgressListener(UploadCallback listener) {
        if (uploadHandle != null) {
            OSSManager.setCallback(uploadHandle, listener);
        }

        for (QueuedUploadTask task : tasks) {
            if (task != null) {
                task.setListener(listener);
            }
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored when the task is null or the queue is closed. Otherwise it queues the task, marks
     * the service as uploading, wakes the loop, and only then saves the row in the background, so
     * processing can start before the write lands.
     */
    public synchronized void addTask(QueuedUploadTask task) {
        if (task != null) {
            if (!closed) {
                UploadService.setUploading(true);
                tasks.add(task);
                lock.lock();
                signalled = true;
                condition.signal();//唤醒处理线程
                lock.unlock();
                LogUtil2.logError("UploadQueuedThread", "db addTask, filepath " + task.getFilePath());
                CommonUtils.executeAsyncTask(new SaveUploadTaskTask(), new Object[]{task});
            }
        }
    }

    /**
     * Bulk variant that skips the database write, for tasks already stored, as in restoreTasks.
     */
    public synchronized void addTasks(List<QueuedUploadTask> list) {
        if (list != null && list.size() > 0) {
            if (!closed) {
                UploadService.setUploading(true);
                tasks.addAll(list);
                LogUtil2.logError("UploadQueuedThread", "addTasksWithout2DB, tasks size " + list.size());
                lock.lock();
                signalled = true;
                condition.signal();//唤醒处理线程
                lock.unlock();
            }
        }
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Returns the static shared vector itself, so changes made through it affect every instance.
     */
    public Vector<String> getWaitingRooms() {
        return waitingRooms;
    }

    public String getCurrentRoomNo() {
        return currentRoomNo;
    }

    /**
     * Drops the task from the queue and deletes its row by room and path; an OSS request is
     * cancelled only when the task is UPLOADING.
     */
    public synchronized void removeTask(QueuedUploadTask task) {
        tasks.remove(task);
        if (task != null) {
            if (task.getState() == TaskState.UPLOADING && task.getOssTask() != null) {
                if (task.getOssTask() != null) {
                    task.getOssTask().cancel();
                }
            }
            LogUtil2.logError("UploadQueuedThread", "db removeTask, filepath " + task.getFilePath());
            CommonUtils.executeAsyncTask(new DeleteUploadTaskTask(), new String[]{task.getRoomNo(), task.getFilePath()});
        }
    }

    public int getTaskCount() {
        return tasks != null ? tasks.size() : 0;
    }

    /**
     * Returns null for an empty queue.
     */
    public QueuedUploadTask getFirstTask() {
        return tasks.size() > 0 ? tasks.get(0) : null;
    }

    /**
     * Empties the queue but leaves database rows in place, unlike removeTask; UPLOADING tasks have
     * their OSS request cancelled and are reset to WAITING.
     */
    public synchronized void clearTasks() {
        Iterator<QueuedUploadTask> it = tasks.iterator();
        while (it.hasNext()) {
            QueuedUploadTask task = it.next();
            it.remove();
            if (task != null) {
                if (task.getState() == TaskState.UPLOADING) {
                    if (task.getOssTask() != null) {
                        task.getOssTask().cancel();
                    }
                    task.setState(TaskState.WAITING);
                }
            }
        }
    }

    /**
     * Sets the head, the task processQueue uploaded, to UPLOADED and wakes the loop, which then
     * sends the server notification.
     */
    public void markCurrentUploaded() {
        QueuedUploadTask task = getFirstTask();
        if (task != null) {
            task.setState(TaskState.UPLOADED);
        }
        lock.lock();
        signalled = true;
        condition.signal();
        lock.unlock();
    }

    /**
     * Resets the head to WAITING and wakes the loop, so the next pass starts its upload again if
     * the network is up.
     */
    public void markCurrentWaiting() {
        QueuedUploadTask task = getFirstTask();
        if (task != null) {
            task.setState(TaskState.WAITING);
        }
        lock.lock();
        signalled = true;
        condition.signal();
        lock.unlock();
    }

    /**
     * Same rebinding as setProgressListener, but with a new UploadCallback built on this thread.
     */
    public synchronized void attachProgressListener() {
        UploadCallback callback = new UploadCallback(this);

        if (uploadHandle != null) {
            OSSManager.setCallback(uploadHandle, callback);
        }

        for (QueuedUploadTask task : tasks) {
            if (task != null) {
                task.setListener(callback);
            }
        }
    }

    /**
     * Removes the callback from the running OSS request and clears each queued task's listener.
     */
    public void detachProgressListener() {
        if (uploadHandle != null) {
            OSSManager.removeCallback(uploadHandle);
        }

        for (QueuedUploadTask task : tasks) {
            if (task != null) {
                task.setListener((UploadCallback) null);
            }
        }
    }

    /**
     * Sets released, empties the queue while keeping the rows, and wakes the loop so run can exit
     * after the current pass.
     */
    public void release() {
        LogUtil2.logError("UploadQueuedThread", "release");
        released = true;
        clearTasks();
        lock.lock();
        signalled = true;
        condition.signal();
        lock.unlock();
    }

    /**
     * Both callbacks are invoked on the worker thread from processQueue.
     */
    public interface UploadListener {

        void onAllLiveUploadComplete();

        void onRoomUploadComplete(String roomNo);
    }

    @Override
    public void run() {
        // Receiver registration and removal are posted to the Handler's thread, while the loop
        // itself runs here.
        final NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        handler.post(new Runnable() {
            @Override
            public void run() {
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                BaseApplication.getContext().registerReceiver(receiver, mFilter);
            }
        });
        // An InterruptedException is logged and the loop continues, so only released stops it.
        while (!released) {
            try {
                processQueue();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getContext().unregisterReceiver(receiver);
            }
        });
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Only a connected state wakes the loop; disconnects are ignored because
                // processQueue checks NetworkReceiver itself before each request.
                if (NetworkUtils.isConnected()) {
                    LogUtil2.logError("UploadQueuedThread", "onNetworkStatusChanged is connected " + Thread.currentThread().toString());
                    lock.lock();
                    signalled = true;
                    condition.signal();
                    lock.unlock();
                }
            }
        }
    }
}
