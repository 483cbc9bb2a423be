/*
 * Bound Android service that owns one UploadQueueThread, which is created and started in onCreate
 * and released in onDestroy. Bound clients receive a LocalBinder, whose getService() returns this
 * service, and reach the thread through getUploadThread(). Two static flags hold service-wide
 * state: uploading, accessed through methods that lock on the class, and destroyed, a public field
 * set on create and on destroy.
 */
package com.zenvolio.core.video.live.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zenvolio.core.util.LogUtil2;

/**
 * Describe: 直播视频后台上传服务
 */

public class UploadService extends Service {
    /**
     * 服务是否已销毁
     */
    public static boolean destroyed;

    /**
     * 是否正在上传
     */
    private static boolean uploading;

    public static boolean isUploading() {
        // Locking on UploadService.class pairs with setUploading, so a value set on one thread is
        // seen by readers on another.
        synchronized (UploadService.class) {
            return uploading;
        }
    }

    public static void setUploading(boolean uploading) {
        synchronized (UploadService.class) {
            UploadService.uploading = uploading;
        }
    }

    /**
     * 队列后台上传线程的实例，服务销毁时释放
     */
    private UploadQueueThread uploadThread;

    public UploadQueueThread getUploadThread() {
        return uploadThread;
    }

    public class LocalBinder extends Binder{
        public UploadService getService(){
            return UploadService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.logError("UploadService", "onBind");
        // Each bind gets a new LocalBinder, but every binder returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.logError("UploadService", "onCreate");
        // Both flags are reset on each create, so a new instance starts as not uploading and not
        // destroyed.
        uploading = false;
        destroyed = false;
        // The thread is built with this service and started at once, so it exists before any
        // client binds.
        uploadThread = new UploadQueueThread(this);
        uploadThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.logError("UploadService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logError("UploadService", "onDestroy");
        uploading = false;
        destroyed = true;
        if (uploadThread != null) {
            // The progress listener is detached first, then the thread is released. uploadThread
            // itself is not cleared.
            uploadThread.detachProgressListener();
            uploadThread.release();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil2.logError("UploadService", "onUnbind");
        return super.onUnbind(intent);
    }
}
